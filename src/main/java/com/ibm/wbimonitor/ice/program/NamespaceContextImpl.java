package com.ibm.wbimonitor.ice.program;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * The namespace declarations in scope at one element of an Ice program segment: those made on
 * the element itself, then those of its enclosing elements through the parent context.
 */
public class NamespaceContextImpl implements NamespaceContext
{
    private final Map<String, String> namespaces;

    private final NamespaceContextImpl parent;

    /**
     * Creates a context.
     * @param namespaces The declarations made on the element, as prefix to namespace name,
     * with "" as the prefix of a default namespace.
     * @param parent The context of the enclosing element, or <code>null</code> for the root.
     */
    public NamespaceContextImpl(Map<String, String> namespaces, NamespaceContextImpl parent)
    {
        this.namespaces = namespaces;
        this.parent = parent;
    }

    /**
     * Returns the namespace name bound to the prefix by the nearest declaration, or
     * <code>null</code> when the prefix is not bound. The empty prefix with no default
     * namespace declared gives "", no namespace.
     */
    public String getNamespaceURI(String prefix)
    {
        String namespaceName = namespaces.get(prefix);
        if (namespaceName != null)
        {
            return namespaceName;
        }
        if (parent != null)
        {
            return parent.getNamespaceURI(prefix);
        }
        return prefix.isEmpty() ? XMLConstants.NULL_NS_URI : null;
    }

    /**
     * Returns the nearest prefix bound to the namespace name, or <code>null</code> when none is.
     */
    public String getPrefix(String namespaceURI)
    {
        for (Map.Entry<String, String> declaration : namespaces.entrySet())
        {
            if (declaration.getValue().equals(namespaceURI))
            {
                return declaration.getKey();
            }
        }
        return parent == null ? null : parent.getPrefix(namespaceURI);
    }

    /**
     * Returns the nearest prefix bound to the namespace name, the only one this context tells.
     */
    public Iterator<String> getPrefixes(String namespaceURI)
    {
        String prefix = getPrefix(namespaceURI);
        return (prefix == null ? Collections.<String>emptyList()
            : Collections.singletonList(prefix)).iterator();
    }
}
