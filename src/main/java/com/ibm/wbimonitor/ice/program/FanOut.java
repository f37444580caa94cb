package com.ibm.wbimonitor.ice.program;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A fanOut statement: runs its statements for each process that the event correlates with.
 */
public class FanOut extends Statement
{
    private final QName targetRootElement;

    private final String correlationPredicate;

    private final EventDeliveryOptionNoMatches noMatches;

    private final EventDeliveryOptionOneMatch oneMatch;

    private final EventDeliveryOptionMultipleMatches multipleMatches;

    private final List<Statement> statements;

    /**
     * Creates a fanOut statement.
     * @param targetRootElement The root element of the target processes.
     * @param correlationPredicate The correlation predicate, as written, or <code>null</code>.
     * @param statements The statements, in document order, with macros inlined.
     */
    public FanOut(Statement parent, NamespaceContextImpl namespaceContext,
            QName targetRootElement, String correlationPredicate,
            EventDeliveryOptionNoMatches noMatches, EventDeliveryOptionOneMatch oneMatch,
            EventDeliveryOptionMultipleMatches multipleMatches, List<Statement> statements)
    {
        super(parent, namespaceContext);
        this.targetRootElement = targetRootElement;
        this.correlationPredicate = correlationPredicate;
        this.noMatches = noMatches;
        this.oneMatch = oneMatch;
        this.multipleMatches = multipleMatches;
        this.statements = statements;
    }

    /**
     * Returns the root element of the target processes.
     */
    public QName getTargetRootElement()
    {
        return targetRootElement;
    }

    /**
     * Returns the correlation predicate, as written, or <code>null</code>.
     */
    public String getCorrelationPredicate()
    {
        return correlationPredicate;
    }

    /**
     * Returns what is done when no process matches.
     */
    public EventDeliveryOptionNoMatches getNoMatches()
    {
        return noMatches;
    }

    /**
     * Returns what is done when exactly one process matches.
     */
    public EventDeliveryOptionOneMatch getOneMatch()
    {
        return oneMatch;
    }

    /**
     * Returns what is done when more than one process matches.
     */
    public EventDeliveryOptionMultipleMatches getMultipleMatches()
    {
        return multipleMatches;
    }

    /**
     * Returns the statements, in document order, with macros inlined.
     */
    public List<Statement> getStatements()
    {
        return statements;
    }
}
