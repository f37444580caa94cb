package com.ibm.wbimonitor.ice.program;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A macro: a named list of statements that branches inline.
 */
public class Macro
{
    private final NamespaceContextImpl namespaceContext;

    private final QName qualifiedName;

    private final List<Statement> statements;

    /**
     * Creates a macro.
     * @param qualifiedName {targetNamespace}segmentId.macroId
     * @param statements The macro's statements, in document order.
     */
    public Macro(NamespaceContextImpl namespaceContext, QName qualifiedName,
            List<Statement> statements)
    {
        this.namespaceContext = namespaceContext;
        this.qualifiedName = qualifiedName;
        this.statements = statements;
    }

    /**
     * Returns the namespace context of the macro element.
     */
    public NamespaceContextImpl getNamespaceContext()
    {
        return namespaceContext;
    }

    /**
     * Returns the qualified name, {targetNamespace}segmentId.macroId.
     */
    public QName getQualifiedName()
    {
        return qualifiedName;
    }

    /**
     * Returns the macro's statements, in document order.
     */
    public List<Statement> getStatements()
    {
        return statements;
    }
}
