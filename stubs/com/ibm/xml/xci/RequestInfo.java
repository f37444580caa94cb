/*
 * Stand-in for the XML cursor API, which no registry serves: a small working replacement over
 * the JDK's namespace-aware DOM, holding only the members that the program manager calls.
 */
package com.ibm.xml.xci;

/**
 * What a caller asks of the cursors it gets. The stand-in always gives DOM cursors with random
 * access, so it only keeps what it is told.
 */
public class RequestInfo
{
    private final Cursor.Profile profile;

    private String[] hints;

    /**
     * Creates a request for cursors with the given profile.
     */
    public RequestInfo(Cursor.Profile profile)
    {
        this.profile = profile;
    }

    /**
     * Sets hints on how the cursors should be backed, such as "DOM".
     */
    public void setHints(String[] hints)
    {
        this.hints = hints;
    }
}
