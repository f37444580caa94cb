package com.ibm.wbimonitor.ice.program;

import javax.xml.namespace.QName;

/**
 * The names of the Ice language: its elements, in the Ice language namespace, and their
 * attributes, which are unqualified; and the defaults of the fanOut delivery options.
 */
public class Constants
{
    private static final String ICE =
        com.ibm.wbimonitor.ice.Constants.getIceLanguageNamespaceName();

    /**
     * Returns the name of the Ice program segment root element.
     */
    public static QName getProgramSegmentRootElementQName()
    {
        return new QName(ICE, "iceProgramSegment");
    }

    /**
     * Returns the name of the onEvent (event subscription) element.
     */
    public static QName getOnEventQName()
    {
        return new QName(ICE, "onEvent");
    }

    /**
     * Returns the name of the macro element.
     */
    public static QName getMacroQName()
    {
        return new QName(ICE, "macro");
    }

    /**
     * Returns the name of the assign statement element.
     */
    public static QName getAssignQName()
    {
        return new QName(ICE, "assign");
    }

    /**
     * Returns the name of the branch statement element.
     */
    public static QName getBranchQName()
    {
        return new QName(ICE, "branch");
    }

    /**
     * Returns the name of the emit statement element.
     */
    public static QName getEmitQName()
    {
        return new QName(ICE, "emit");
    }

    /**
     * Returns the name of the fanOut statement element.
     */
    public static QName getFanOutQName()
    {
        return new QName(ICE, "fanOut");
    }

    /**
     * Returns the name of the terminate statement element.
     */
    public static QName getTerminateQName()
    {
        return new QName(ICE, "terminate");
    }

    /**
     * Returns the name of the id attribute of the program segment element.
     */
    public static QName getProgramSegmentIdAttributeQName()
    {
        return new QName("id");
    }

    /**
     * Returns the name of the version attribute of the program segment element.
     */
    public static QName getProgramSegmentVersionAttributeQName()
    {
        return new QName("version");
    }

    /**
     * Returns the name of the targetNamespace attribute of the program segment element.
     */
    public static QName getProgramSegmentTargetNamespaceAttributeQName()
    {
        return new QName("targetNamespace");
    }

    /**
     * Returns the name of the variableNamespace attribute of the program segment element.
     */
    public static QName getProgramSegmentVariableNamespaceAttributeQName()
    {
        return new QName("variableNamespace");
    }

    /**
     * Returns the name of the id attribute of the macro element.
     */
    public static QName getMacroIdAttributeQName()
    {
        return new QName("id");
    }

    /**
     * Returns the name of the rootElement attribute of the onEvent element.
     */
    public static QName getOnEventRootElementAttributeQName()
    {
        return new QName("rootElement");
    }

    /**
     * Returns the name of the filter attribute of the onEvent element.
     */
    public static QName getOnEventFilterAttributeQName()
    {
        return new QName("filter");
    }

    /**
     * Returns the name of the type attribute of the onEvent element.
     */
    public static QName getOnEventTypeAttributeQName()
    {
        return new QName("type");
    }

    /**
     * Returns the name of the target attribute of the assign element.
     */
    public static QName getAssignTargetAttributeQName()
    {
        return new QName("target");
    }

    /**
     * Returns the name of the value attribute of the assign element.
     */
    public static QName getAssignValueAttributeQName()
    {
        return new QName("value");
    }

    /**
     * Returns the name of the condition attribute of the branch element.
     */
    public static QName getBranchConditionAttributeQName()
    {
        return new QName("condition");
    }

    /**
     * Returns the name of the distance attribute of the branch element.
     */
    public static QName getBranchDistanceAttributeQName()
    {
        return new QName("distance");
    }

    /**
     * Returns the name of the macro attribute of the branch element.
     */
    public static QName getBranchMacroAttributeQName()
    {
        return new QName("macro");
    }

    /**
     * Returns the name of the event attribute of the emit element.
     */
    public static QName getEmitEventAttributeQName()
    {
        return new QName("event");
    }

    /**
     * Returns the name of the targetRootElement attribute of the fanOut element.
     */
    public static QName getFanOutTargetRootElementAttributeQName()
    {
        return new QName("targetRootElement");
    }

    /**
     * Returns the name of the correlationPredicate attribute of the fanOut element.
     */
    public static QName getFanOutCorrelationPredicateAttributeQName()
    {
        return new QName("correlationPredicate");
    }

    /**
     * Returns the name of the noMatches attribute of the fanOut element.
     */
    public static QName getFanOutNoMatchesAttributeQName()
    {
        return new QName("noMatches");
    }

    /**
     * Returns the name of the oneMatch attribute of the fanOut element.
     */
    public static QName getFanOutOneMatchAttributeQName()
    {
        return new QName("oneMatch");
    }

    /**
     * Returns the name of the multipleMatches attribute of the fanOut element.
     */
    public static QName getFanOutMultipleMatchesAttributeQName()
    {
        return new QName("multipleMatches");
    }

    /**
     * Returns the noMatches option used when a fanOut gives none.
     */
    public static EventDeliveryOptionNoMatches getNoMatchesDefaultSetting()
    {
        return EventDeliveryOptionNoMatches.ignore;
    }

    /**
     * Returns the oneMatch option used when a fanOut gives none.
     */
    public static EventDeliveryOptionOneMatch getOneMatchDefaultSetting()
    {
        return EventDeliveryOptionOneMatch.deliverEvent;
    }

    /**
     * Returns the multipleMatches option used when a fanOut gives none.
     */
    public static EventDeliveryOptionMultipleMatches getMultipleMatchesDefaultSetting()
    {
        return EventDeliveryOptionMultipleMatches.deliverToAll;
    }
}
