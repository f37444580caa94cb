/*
 * Stand-in for the XML cursor API, which no registry serves: a small working replacement over
 * the JDK's namespace-aware DOM, holding only the members that the program manager calls.
 */
package com.ibm.xml.xci;

/**
 * What a caller asks of the cursors it gets. The stand-in always gives DOM cursors with random
 * access, which is what its caller asks for, so it keeps nothing of the request.
 */
public class RequestInfo
{
    /**
     * Creates a request for cursors with the given profile.
     */
    public RequestInfo(Cursor.Profile profile)
    {
    }

    /**
     * Takes hints on how the cursors should be backed, such as "DOM".
     */
    public void setHints(String[] hints)
    {
    }
}
