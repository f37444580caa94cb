/*
 * Stand-in for the XML cursor API, which no registry serves: a small working replacement over
 * the JDK's namespace-aware DOM, holding only the members that the program manager calls.
 */
package com.ibm.xml.xci.dp.util;

import com.ibm.xml.xci.Cursor;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;

/**
 * A test that matches elements by namespace and local name.
 */
public class SimpleNameTest
{
    private final String namespaceName;

    // Null matches any local name in the namespace.
    private final String localName;

    private SimpleNameTest(String namespaceName, String localName)
    {
        this.namespaceName = namespaceName == null ? "" : namespaceName;
        this.localName = localName;
    }

    /**
     * Returns a test for elements of the namespace with the given local name, or with any
     * local name when it is null.
     */
    public static SimpleNameTest element(String namespaceName, String localName)
    {
        return new SimpleNameTest(namespaceName, localName);
    }

    /**
     * Returns a test for elements with the qualified name that the data item holds.
     */
    public static SimpleNameTest element(Cursor.Item name)
    {
        QName qname = name.getQName(1, null);
        return new SimpleNameTest(qname.getNamespaceURI(), qname.getLocalPart());
    }

    /**
     * Tells whether the node is an element that this test matches.
     */
    public boolean matches(Node node)
    {
        String nodeNamespaceName = node.getNamespaceURI() == null ? "" : node.getNamespaceURI();
        return node.getNodeType() == Node.ELEMENT_NODE
            && namespaceName.equals(nodeNamespaceName)
            && (localName == null || localName.equals(node.getLocalName()));
    }
}
