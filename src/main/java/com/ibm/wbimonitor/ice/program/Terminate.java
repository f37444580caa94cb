package com.ibm.wbimonitor.ice.program;

/**
 * A terminate statement: ends the process that the enclosing fanOut delivered to.
 */
public class Terminate extends Statement
{
    /**
     * Creates a terminate statement.
     * @param parent The enclosing fanOut, or <code>null</code> for one in a macro.
     */
    public Terminate(FanOut parent, NamespaceContextImpl namespaceContext)
    {
        super(parent, namespaceContext);
    }
}
