package com.ibm.wbimonitor.ice.machine;

import com.ibm.wbimonitor.ice.program.ProgramSegment;

import javax.xml.namespace.QName;

/**
 * The program manager: it holds the Ice program segments deployed to the machine.
 */
public interface IProgramMgr
{
    /**
     * Parses and deploys an Ice program segment, replacing a deployed segment of the same
     * qualified name.
     * @param programSegmentString The XML text of the segment.
     * @return The new segment, then the one it replaced or <code>null</code>.
     * @throws DeploymentException If the text is not a valid Ice program segment.
     */
    ProgramSegment[] addProgramSegment(String programSegmentString) throws DeploymentException;

    /**
     * Returns the deployed segments with the given qualified names, in deployment order.
     * @param pSegmentIdentifiers The qualified names, or <code>null</code> for all segments.
     */
    ProgramSegment[] getProgramSegments(QName[] pSegmentIdentifiers);

    /**
     * Removes the deployed segments with the given qualified names.
     * @param pSegmentIdentifiers The qualified names, or <code>null</code> for all segments.
     * @return The removed segments.
     */
    ProgramSegment[] removeProgramSegments(QName[] pSegmentIdentifiers);
}
