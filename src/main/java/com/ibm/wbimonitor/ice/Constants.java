package com.ibm.wbimonitor.ice;

/**
 * Namespace names shared by the Ice language and the machine that runs it.
 */
public class Constants
{
    /**
     * Returns the namespace name of the Ice language elements.
     */
    public static String getIceLanguageNamespaceName()
    {
        return "urn:ice:language";
    }

    /**
     * Returns the namespace name of the XPath functions, used for conditions that the
     * program factory writes itself.
     */
    public static String getXPathFunctionsNamespaceName()
    {
        return "http://www.w3.org/2005/xpath-functions";
    }

    /**
     * Returns the prefix tried first for the XPath functions namespace.
     */
    public static String getXPathFunctionsNamespacePrefix()
    {
        return "fn";
    }
}
