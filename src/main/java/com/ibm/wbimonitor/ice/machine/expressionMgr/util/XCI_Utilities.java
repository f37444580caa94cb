package com.ibm.wbimonitor.ice.machine.expressionMgr.util;

import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.xml.xci.Cursor;
import com.ibm.xml.xci.RequestInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Helpers for reading XML through cursors.
 */
public class XCI_Utilities
{
    /**
     * Parses XML text into a cursor positioned at its document, so that the root element is
     * found among its children.
     * @throws DeploymentException If the text is not well-formed XML.
     */
    public static Cursor getCursorFromString(String xml, RequestInfo requestInfo)
        throws DeploymentException
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        try
        {
            DocumentBuilder builder = factory.newDocumentBuilder();
            // The parser's errors come back in the exception, not printed on standard error.
            builder.setErrorHandler(new DefaultHandler());
            return new Cursor(builder.parse(new InputSource(new StringReader(xml))));
        }
        catch (SAXException | IOException | ParserConfigurationException e)
        {
            throw new DeploymentException(e.getMessage(), e);
        }
    }

    /**
     * Returns the namespace declarations made on the cursor's element itself, as a new map
     * from prefix to namespace name, with "" as the prefix of a default namespace.
     */
    public static Map<String, String> getLocalNamespaceDeclarations(Cursor cursor)
    {
        Map<String, String> declarations = new HashMap<String, String>();
        NamedNodeMap attributes = cursor.getNode().getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attribute = (Attr) attributes.item(i);
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(attribute.getNamespaceURI()))
            {
                // xmlns="..." has no prefix; xmlns:p="..." has p as its local name.
                declarations.put(attribute.getPrefix() == null ? "" : attribute.getLocalName(),
                    attribute.getValue());
            }
        }
        return declarations;
    }

    /**
     * Returns the value of an attribute of the cursor's element.
     * @return <code>null</code> when the attribute is absent, an empty list when its value is
     * empty, else a list holding the value as written; values are XPath expressions that may
     * hold spaces, so they are not split.
     */
    public static List<String> getAttributeValue(Cursor cursor, QName attributeName)
    {
        String namespaceName = attributeName.getNamespaceURI();
        Attr attribute = ((Element) cursor.getNode()).getAttributeNodeNS(
            namespaceName.isEmpty() ? null : namespaceName, attributeName.getLocalPart());
        if (attribute == null)
        {
            return null;
        }
        String value = attribute.getValue();
        return value.isEmpty() ? Collections.<String>emptyList()
            : Collections.singletonList(value);
    }
}
