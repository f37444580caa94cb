package com.ibm.wbimonitor.ice.program;

/**
 * An emit statement: sends out an event.
 */
public class Emit extends Statement
{
    private final String event;

    /**
     * Creates an emit statement.
     * @param event The reference to the event to emit, as written.
     */
    public Emit(Statement parent, NamespaceContextImpl namespaceContext, String event)
    {
        super(parent, namespaceContext);
        this.event = event;
    }

    /**
     * Returns the reference to the event to emit, as written.
     */
    public String getEvent()
    {
        return event;
    }
}
