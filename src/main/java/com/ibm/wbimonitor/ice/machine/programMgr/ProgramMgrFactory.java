package com.ibm.wbimonitor.ice.machine.programMgr;

import com.ibm.wbimonitor.ice.machine.IProgramMgr;

/**
 * A factory for creating <code>IProgramMgr</code> instances.
 *
 */
public class ProgramMgrFactory
{
    public static final String COPYRIGHT =
        "Copyright IBM Corporation 2008.";
    
	/**
	 * Returns the singleton program manager instance.
	 */
	public static IProgramMgr getProgramMgr()
	{
        // Every call returns the same shared instance held by InMemoryProgramMgr.
        return InMemoryProgramMgr.INSTANCE;
	}
}
