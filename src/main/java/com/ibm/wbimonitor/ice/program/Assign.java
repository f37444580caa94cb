package com.ibm.wbimonitor.ice.program;

/**
 * An assign statement: sets a target to the value of an expression.
 */
public class Assign extends Statement
{
    private final String target;

    private final String value;

    /**
     * Creates an assign statement.
     * @param target The target expression, as written.
     * @param value The value expression, as written.
     */
    public Assign(Statement parent, NamespaceContextImpl namespaceContext, String target,
            String value)
    {
        super(parent, namespaceContext);
        this.target = target;
        this.value = value;
    }

    /**
     * Returns the target expression, as written.
     */
    public String getTarget()
    {
        return target;
    }

    /**
     * Returns the value expression, as written.
     */
    public String getValue()
    {
        return value;
    }
}
