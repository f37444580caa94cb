/*
 * Stand-in for the XML cursor API, which no registry serves: a small working replacement over
 * the JDK's namespace-aware DOM, holding only the members that the program manager calls.
 */
package com.ibm.xml.xci;

import com.ibm.xml.xci.dp.util.SimpleNameTest;

import java.util.Map;

import javax.xml.namespace.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSSerializer;

/**
 * A cursor on a node of a DOM tree, moved from element to element by name tests.
 */
public class Cursor
{
    /**
     * The ways a cursor may be asked to move; this stand-in always gives random access.
     */
    public enum Profile
    {
        RANDOM_ACCESS
    }

    /**
     * A data item holding one qualified name.
     */
    public static class Item
    {
        private final QName name;

        Item(QName name)
        {
            this.name = name;
        }

        /**
         * Returns the qualified name of the item at the given index; index 1 is the first
         * item, and this stand-in's items hold only one.
         */
        public QName getQName(int index, Object context)
        {
            return name;
        }
    }

    /**
     * Makes data items for cursors.
     */
    public static class Factory
    {
        /**
         * Returns a data item holding the given qualified name.
         */
        public Item data(QName name)
        {
            return new Item(name);
        }
    }

    private static final Factory FACTORY = new Factory();

    private Node node;

    // The test of the last toChildren, which toNext applies again to the following siblings.
    private SimpleNameTest test;

    /**
     * Creates a cursor positioned at the given node, usually a parsed document.
     */
    public Cursor(Node node)
    {
        this.node = node;
    }

    /**
     * Returns the DOM node the cursor is positioned at.
     */
    public Node getNode()
    {
        return node;
    }

    /**
     * Moves to the first child element that matches the test. Returns false, and stays where
     * it was, when none does.
     */
    public boolean toChildren(SimpleNameTest test)
    {
        return moveToMatch(node.getFirstChild(), test);
    }

    /**
     * Moves to the next sibling that matches the test of the last <code>toChildren</code>.
     * Returns false, and stays where it was, when none does.
     */
    public boolean toNext()
    {
        return moveToMatch(node.getNextSibling(), test);
    }

    private boolean moveToMatch(Node candidate, SimpleNameTest nameTest)
    {
        for (; candidate != null; candidate = candidate.getNextSibling())
        {
            if (nameTest.matches(candidate))
            {
                node = candidate;
                test = nameTest;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns an independent cursor at the same place. The fork always shares the document,
     * which is what its callers ask for by passing false.
     */
    public Cursor fork(boolean copyDocument)
    {
        Cursor fork = new Cursor(node);
        fork.test = test;
        return fork;
    }

    /**
     * Lets go of the node, so that a released cursor cannot be used by mistake.
     */
    public void release()
    {
        node = null;
    }

    /**
     * Returns the XML text of the current node; the stand-in takes no options.
     */
    public String serialize(Map<String, Object> options)
    {
        Document document = node.getNodeType() == Node.DOCUMENT_NODE
            ? (Document) node : node.getOwnerDocument();
        LSSerializer serializer =
            ((DOMImplementationLS) document.getImplementation()).createLSSerializer();
        serializer.getDomConfig().setParameter("xml-declaration", Boolean.FALSE);
        return serializer.writeToString(node);
    }

    /**
     * Returns a data item holding the qualified name of the current element.
     */
    public Item itemName()
    {
        String namespaceName = node.getNamespaceURI();
        String prefix = node.getPrefix();
        return new Item(new QName(namespaceName, node.getLocalName(),
            prefix == null ? "" : prefix));
    }

    /**
     * Returns the factory for data items.
     */
    public Factory factory()
    {
        return FACTORY;
    }
}
