package com.ibm.wbimonitor.ice.program;

import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An Ice program segment: the unit that is deployed, holding macros and onEvent statements.
 */
public class ProgramSegment
{
    private final String text;

    private final String id;

    private final String version;

    private final String targetNamespace;

    private final String variableNamespace;

    private final NamespaceContextImpl namespaceContext;

    private final List<OnEvent> onEvents;

    private final Map<QName, Macro> macros;

    /**
     * Creates a program segment.
     * @param text The XML text of the segment element.
     * @param version The version, or <code>null</code>.
     * @param variableNamespace The variable namespace, or <code>null</code>.
     * @param onEvents The onEvent statements, in document order.
     * @param macros The macros, keyed by their qualified names.
     */
    public ProgramSegment(String text, String id, String version, String targetNamespace,
            String variableNamespace, NamespaceContextImpl namespaceContext,
            List<OnEvent> onEvents, Map<QName, Macro> macros)
    {
        this.text = text;
        this.id = id;
        this.version = version;
        this.targetNamespace = targetNamespace;
        this.variableNamespace = variableNamespace;
        this.namespaceContext = namespaceContext;
        this.onEvents = onEvents;
        this.macros = macros;
    }

    /**
     * Returns the qualified name that identifies the segment, {targetNamespace}id.
     */
    public QName getQualifiedName()
    {
        return new QName(targetNamespace, id);
    }

    /**
     * Returns the XML text of the segment element.
     */
    public String getText()
    {
        return text;
    }

    /**
     * Returns the id.
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns the version, or <code>null</code>.
     */
    public String getVersion()
    {
        return version;
    }

    /**
     * Returns the target namespace.
     */
    public String getTargetNamespace()
    {
        return targetNamespace;
    }

    /**
     * Returns the variable namespace, or <code>null</code>.
     */
    public String getVariableNamespace()
    {
        return variableNamespace;
    }

    /**
     * Returns the namespace context of the segment element.
     */
    public NamespaceContextImpl getNamespaceContext()
    {
        return namespaceContext;
    }

    /**
     * Returns the onEvent statements, in document order.
     */
    public List<OnEvent> getOnEvents()
    {
        return onEvents;
    }

    /**
     * Returns the macros, keyed by their qualified names.
     */
    public Map<QName, Macro> getMacros()
    {
        return macros;
    }
}
