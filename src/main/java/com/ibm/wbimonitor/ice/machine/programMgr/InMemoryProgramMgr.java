/*
 * Keeps one shared, ordered list of program segments in memory, each built from an XML string.
 * addProgramSegment parses the string with a cursor and builds a segment. It then either replaces
 * the stored segment with an equal qualified name, keeping its position, or appends the new one.
 * getProgramSegments and removeProgramSegments pick segments by qualified name, where a null array
 * means all of them. A cached array of the whole list is built on demand and cleared by every add
 * or remove, and all public methods lock the instance so the list and cache change together.
 */
package com.ibm.wbimonitor.ice.machine.programMgr;

import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.wbimonitor.ice.machine.IProgramMgr;
import com.ibm.wbimonitor.ice.machine.expressionMgr.util.XCI_Utilities;
import com.ibm.wbimonitor.ice.program.Constants;
import com.ibm.wbimonitor.ice.program.ProgramSegment;
import com.ibm.xml.xci.Cursor;
import com.ibm.xml.xci.RequestInfo;
import com.ibm.xml.xci.dp.util.SimpleNameTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;

/**
 * In memory version of an IProgramMgr.
 * 
 * This class implements an in memory version of IProgramMgr
 * 
 */
public class InMemoryProgramMgr implements IProgramMgr
{
    public static final String COPYRIGHT = "Copyright Sample Vendor 2008.";
    /**
     * Single shared instance; the constructor is private, so this is the only one.
     */
    public static InMemoryProgramMgr INSTANCE = new InMemoryProgramMgr();
    
    /**
     * One parse request shared by all calls: random-access cursors with a DOM hint, set up once in
     * the static block before any parse.
     */
    private static RequestInfo reqInfo = new RequestInfo( Cursor.Profile.RANDOM_ACCESS );
    static { 
        reqInfo.setHints( new String[] { "DOM" } );
    }
    private List<ProgramSegment> segments;
    
    /**
     * Cached array of segments used when getProgramSegments gets null; null means stale, and
     * getProgram rebuilds it.
     */
    private ProgramSegment[] program = null;
    
    private InMemoryProgramMgr()
    {
        this.segments = new ArrayList<ProgramSegment>();
    }
    
    /**
     * Returns two elements: the new segment, then the segment it replaced, or null in the second
     * slot if its name was new. On a missing root element or a failed build it throws
     * DeploymentException, releasing the cursor first.
     */
    public synchronized ProgramSegment[] addProgramSegment( String programSegmentString ) throws DeploymentException
    {
        // Cleared before parsing, so even a failed deployment only forces a rebuild of the cache.
        program = null;
        Cursor cursor = XCI_Utilities.getCursorFromString( programSegmentString, reqInfo );
        // Moves the cursor to the first child matching the root element name; false means the
        // input has no such element.
        if ( cursor.toChildren( SimpleNameTest.element(  cursor.factory().data( Constants.getProgramSegmentRootElementQName() ) ) ) )
        {
            ProgramSegment programSegment;
            try
            {
                programSegment = ProgramFactory.makeProgramSegment( cursor );
            }
            catch (DeploymentException e)
            {
                cursor.release();
                throw e;
            }
            
            ProgramSegment replacedProgramSegment = null;
            QName pQname = programSegment.getQualifiedName();
            // Only the first segment with an equal name is replaced, and the new one takes its
            // index, so an existing segment keeps its order.
            for (int i = 0; i < segments.size(); i++)
            {
                ProgramSegment ps = segments.get(i);
                QName qname = ps.getQualifiedName();
                if( qname.equals( pQname ) )
                {
                    replacedProgramSegment = segments.get( i );
                    segments.remove( i );
                    segments.add( i, programSegment );
                    break;
                }
            }
            if( replacedProgramSegment == null )
            {
                segments.add( programSegment );
            }
            cursor.release();
            
            return new ProgramSegment[]{programSegment, replacedProgramSegment};
        }
        else
        {
            cursor.release();
            throw new DeploymentException("Ice program segment root element not found in input:\r\n" + programSegmentString );
        }

    }

    /**
     * Null gives a copy of the whole list; otherwise returns, in list order, segments whose names
     * are in the array. Unknown names are skipped, and an empty array gives an empty result.
     */
    public synchronized ProgramSegment[] getProgramSegments( QName[] pSegmentIdentifiers )
    {
        if( pSegmentIdentifiers == null )
        {
            return getProgram();
        }
        else
        {
            List<ProgramSegment> programSegments = new ArrayList<ProgramSegment>();
            for( ProgramSegment ps : this.segments )
            {
                if( pSegmentIdentifiers != null )
                {
                    if( Arrays.asList( pSegmentIdentifiers ).contains( ps.getQualifiedName() ) )
                    {
                        programSegments.add( ps );
                    }
                }
                else
                {
                    programSegments.add( ps );
                }
            }
            return programSegments.toArray( new ProgramSegment[0] );
        }
    }

    
    /**
     * Null removes every segment; returns the removed segments in list order.
     */
    public synchronized ProgramSegment[] removeProgramSegments( QName[] pSegmentIdentifiers )
    {
        program = null;
        List<ProgramSegment> segmentsToRemove = new ArrayList<ProgramSegment>();
        for( ProgramSegment ps : this.segments )
        {
            if( pSegmentIdentifiers != null )
            {
                if( Arrays.asList( pSegmentIdentifiers ).contains( ps.getQualifiedName() ) )
                {
                    segmentsToRemove.add( ps );
                }
            }
            else
            {
                segmentsToRemove.add( ps );
            }
        }
        segments.removeAll( segmentsToRemove );
        return segmentsToRemove.toArray( new ProgramSegment[0] );
    }
    
    private ProgramSegment[] getProgram()
    {
        if( program == null )
        {
            program = this.segments.toArray( new ProgramSegment[0] );
        }
        // Callers get a fresh copy, so changing the returned array cannot alter the cache.
        ProgramSegment[] ret = new ProgramSegment[program.length];
        System.arraycopy( program, 0, ret, 0, program.length );
        return ret;
    }
}
