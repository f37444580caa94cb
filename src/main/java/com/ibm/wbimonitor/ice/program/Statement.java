package com.ibm.wbimonitor.ice.program;

/**
 * A statement of an Ice program.
 */
public abstract class Statement
{
    private final Statement parent;

    private final NamespaceContextImpl namespaceContext;

    /**
     * Creates a statement.
     * @param parent The enclosing statement, or <code>null</code> for an onEvent or a statement
     * of a macro.
     * @param namespaceContext The namespace context of the statement's element.
     */
    protected Statement(Statement parent, NamespaceContextImpl namespaceContext)
    {
        this.parent = parent;
        this.namespaceContext = namespaceContext;
    }

    /**
     * Returns the enclosing statement, or <code>null</code> for an onEvent or a statement of a
     * macro.
     */
    public Statement getParent()
    {
        return parent;
    }

    /**
     * Returns the namespace context in which the statement's names and expressions resolve.
     */
    public NamespaceContextImpl getNamespaceContext()
    {
        return namespaceContext;
    }
}
