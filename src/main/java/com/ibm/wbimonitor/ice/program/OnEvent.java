package com.ibm.wbimonitor.ice.program;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * An onEvent statement: a subscription to events, with the statements run for each event.
 */
public class OnEvent extends Statement
{
    private final ProgramSegment programSegment;

    private final QName rootElement;

    private final String filter;

    private final QName type;

    private final List<Statement> statements;

    /**
     * Creates an onEvent statement.
     * @param programSegment The segment that holds it.
     * @param rootElement The root element of the events subscribed to, or <code>null</code>.
     * @param filter The filter expression, as written, or <code>null</code>.
     * @param type The type of the events subscribed to, or <code>null</code>.
     * @param statements The statements, in document order, with macros inlined.
     */
    public OnEvent(ProgramSegment programSegment, NamespaceContextImpl namespaceContext,
            QName rootElement, String filter, QName type, List<Statement> statements)
    {
        super(null, namespaceContext);
        this.programSegment = programSegment;
        this.rootElement = rootElement;
        this.filter = filter;
        this.type = type;
        this.statements = statements;
    }

    /**
     * Returns the segment that holds this statement.
     */
    public ProgramSegment getProgramSegment()
    {
        return programSegment;
    }

    /**
     * Returns the root element of the events subscribed to, or <code>null</code>.
     */
    public QName getRootElement()
    {
        return rootElement;
    }

    /**
     * Returns the filter expression, as written, or <code>null</code>.
     */
    public String getFilter()
    {
        return filter;
    }

    /**
     * Returns the type of the events subscribed to, or <code>null</code>.
     */
    public QName getType()
    {
        return type;
    }

    /**
     * Returns the statements, in document order, with macros inlined.
     */
    public List<Statement> getStatements()
    {
        return statements;
    }
}
