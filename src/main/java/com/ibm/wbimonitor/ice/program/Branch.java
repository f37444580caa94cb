package com.ibm.wbimonitor.ice.program;

import java.util.List;

import javax.xml.namespace.QName;

/**
 * A branch statement: when its condition holds, skips the given number of statements. A branch
 * that references a macro has its statements inlined right after it.
 */
public class Branch extends Statement
{
    private final String condition;

    private final Integer distance;

    private final QName referencedMacroName;

    private final Macro referencedMacro;

    /**
     * Creates a branch statement.
     * @param condition The condition, or <code>null</code> when none is given.
     * @param distance The distance, or <code>null</code> when none is given.
     * @param referencedMacroName The name of the referenced macro, or <code>null</code>.
     * @param referencedMacro The referenced macro, or <code>null</code>.
     */
    public Branch(Statement parent, NamespaceContextImpl namespaceContext, String condition,
            Integer distance, QName referencedMacroName, Macro referencedMacro)
    {
        super(parent, namespaceContext);
        this.condition = condition;
        this.distance = distance;
        this.referencedMacroName = referencedMacroName;
        this.referencedMacro = referencedMacro;
    }

    /**
     * Returns the condition, or <code>null</code> when none is given.
     */
    public String getCondition()
    {
        return condition;
    }

    /**
     * Returns the distance, or <code>null</code> when none is given.
     */
    public Integer getDistance()
    {
        return distance;
    }

    /**
     * Returns the name of the referenced macro, or <code>null</code>.
     */
    public QName getReferencedMacroName()
    {
        return referencedMacroName;
    }

    /**
     * Returns the referenced macro, or <code>null</code>.
     */
    public Macro getReferencedMacro()
    {
        return referencedMacro;
    }

    /**
     * Tells whether the branch references a macro that holds no statements, so that it has
     * nothing to skip.
     */
    public boolean willNeverBeTaken()
    {
        return referencedMacro != null && referencedMacro.getStatements().isEmpty();
    }

    /**
     * Returns the statements of the referenced macro, or <code>null</code> when no macro is
     * referenced.
     */
    public List<Statement> getReferencedMacroStatements()
    {
        return referencedMacro == null ? null : referencedMacro.getStatements();
    }
}
