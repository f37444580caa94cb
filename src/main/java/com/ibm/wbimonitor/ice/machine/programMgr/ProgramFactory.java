package com.ibm.wbimonitor.ice.machine.programMgr;

import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.wbimonitor.ice.machine.expressionMgr.util.XCI_Utilities;
import com.ibm.wbimonitor.ice.machine.util.Utilities;
import com.ibm.wbimonitor.ice.program.Assign;
import com.ibm.wbimonitor.ice.program.Branch;
import com.ibm.wbimonitor.ice.program.Constants;
import com.ibm.wbimonitor.ice.program.Emit;
import com.ibm.wbimonitor.ice.program.EventDeliveryOptionMultipleMatches;
import com.ibm.wbimonitor.ice.program.EventDeliveryOptionNoMatches;
import com.ibm.wbimonitor.ice.program.EventDeliveryOptionOneMatch;
import com.ibm.wbimonitor.ice.program.FanOut;
import com.ibm.wbimonitor.ice.program.Macro;
import com.ibm.wbimonitor.ice.program.NamespaceContextImpl;
import com.ibm.wbimonitor.ice.program.OnEvent;
import com.ibm.wbimonitor.ice.program.ProgramSegment;
import com.ibm.wbimonitor.ice.program.Statement;
import com.ibm.wbimonitor.ice.program.Terminate;
import com.ibm.xml.xci.Cursor;
import com.ibm.xml.xci.dp.util.SimpleNameTest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * This is a utility class for the <code>Program</code> class hierarchy.  It's
 * used, for example, when creating the program model from Ice Language segments.
 *
 */
public class ProgramFactory
{
    public static final String COPYRIGHT =
        "Copyright IBM Corporation 2008.";
    
    
    /**
     * Create an assign statement.
     * @param parent The parent for this statement within the program model
     * being created, or <code>null</code> for a top-level statement.
     * @param input An input cursor positioned at the <code>assign</code> element.
     * @param namespaceContext The context of the enclosing Ice program segment.
     * This is the root namespace context for top-level statements (e.g., triggered
     * by an onEvent statement), but is the namespace context of the enclosing parent
     * (fanOut statement) for nested statements.
     * @throws DeploymentException If a parsing error is encountered.
     */
    public static Assign makeAssign(Statement parent, Cursor input,
            NamespaceContextImpl namespaceContext)
        throws DeploymentException
    {
        // Each Ice Language statement establishes a new context for resolving namespace
        // prefixes transitively used within the statement and/or its children.
        NamespaceContextImpl lclNamespaceContext = new NamespaceContextImpl(
                XCI_Utilities.getLocalNamespaceDeclarations(input), namespaceContext);
        
        // Obtain the mandatory target attribute for this statement, and value attribute.
        List<String> targetAttrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getAssignTargetAttributeQName());
        // The lookup gives null when the attribute is absent and a list otherwise. A target is
        // required, so null is rejected, and so is any list that does not hold exactly one value,
        // including an empty list.
        if (targetAttrVal == null)
        {
            throw new DeploymentException("No target attribute found in assign statement:\r\n" +
                    input.serialize(null));
            
        }
        else if (targetAttrVal.size() != 1)
        {
            throw new DeploymentException("Invalid target attribute " + targetAttrVal +
                    " in assign statement:\r\n" + input.serialize(null));
        }
        // Index 0 is read only after both checks have passed.
        String targetAttributeValue = targetAttrVal.get(0);
        
        List<String> valueAttrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getAssignValueAttributeQName());
        // The value attribute follows the same rule as the target: it must be present and hold
        // exactly one value.
        if (valueAttrVal == null)
        {
            throw new DeploymentException("No value attribute found in assign statement:\r\n" +
                    input.serialize(null));
            
        }
        else if (valueAttrVal.size() != 1)
        {
            throw new DeploymentException("Invalid value attribute " + valueAttrVal +
                    " in assign statement:\r\n" + input.serialize(null));
        }
        String valueAttributeValue = valueAttrVal.get(0);
        
        // Target and value are passed as the raw attribute strings, with no prefix resolution
        // here. The statement gets lclNamespaceContext, not the inherited context.
        return new Assign(parent, lclNamespaceContext, targetAttributeValue,
                valueAttributeValue);
    }
    
    
    /**
     * Create a branch statement.
     * @param parent The parent for this statement within the program model
     * being created, or <code>null</code> for a top-level statement.
     * @param input An input cursor positioned at the <code>branch</code> element.
     * @param macros The collection of macros in effect, as a <code>Map</code> keyed by the
     * macro name and with the <code>Macro</code> object as value.
     * @param namespaceContext The context of the enclosing Ice program segment.
     * This is the root namespace context for top-level statements (e.g., triggered
     * by an onEvent statement), but is the namespace context of the enclosing parent
     * (fanOut statement) for nested statements.
     * @throws DeploymentException If a parsing error is encountered.
     */
    public static Branch makeBranch(Statement parent, Cursor input,
            Map<QName, Macro> macros, NamespaceContextImpl namespaceContext)
        throws DeploymentException
    {
        // First, make sure the XPath functions namespace has a prefix among the local
        // namespace declarations of the statement.
        Map<String, String> namespaces = XCI_Utilities.getLocalNamespaceDeclarations(input);
        if (!namespaces.containsValue(com.ibm.wbimonitor.ice.Constants.getXPathFunctionsNamespaceName()))
        {
            // Find an unused prefix to use for the XPath functions namespace
            String prefix = com.ibm.wbimonitor.ice.Constants.getXPathFunctionsNamespacePrefix();
            int suffix = 1;
            
            while (namespaces.containsKey(prefix))
            {
                prefix = prefix + suffix;
                suffix++;
            }
            namespaces.put(prefix, com.ibm.wbimonitor.ice.Constants.getXPathFunctionsNamespaceName());
        }
        
        // Each Ice Language statement establishes a new context for resolving namespace
        // prefixes transitively used within the statement and/or its children.
        NamespaceContextImpl lclNamespaceContext = new NamespaceContextImpl(
                namespaces, namespaceContext);
        
        // Obtain the optional condition, distance and macro reference attributes
        // for this statement.
        String condition;
        // A null condition or distance means the attribute was not given, and it is passed on to
        // Branch that way.
        Integer distance;
        List<String> condAttrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getBranchConditionAttributeQName());
        if (condAttrVal == null)
        {
            condition = null;
        }
        else if (condAttrVal.size() != 1)
        {
            throw new DeploymentException("Invalid condition " + condAttrVal +
                    " found in branch statement:\r\n" + input.serialize(null));
        }
        else
        {
            condition = condAttrVal.get(0);
        }
        
        List<String> distAttrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getBranchDistanceAttributeQName());
        if (distAttrVal == null)
        {
            distance = null;
        }
        else if (distAttrVal.size() != 1)
        {
            throw new DeploymentException("Invalid distance " + distAttrVal +
                    " found in branch statement:\r\n" + input.serialize(null));
        }
        else
        {
            try
            {
                // Integer.valueOf accepts a leading sign, so "-2" or "+3" parse here, and this
                // method checks no range or sign. A value beyond the int range, such as
                // "3000000000", also throws NumberFormatException and is reported as non-numeric.
                distance = Integer.valueOf(distAttrVal.get(0));
            }
            catch (NumberFormatException e)
            {
                throw new DeploymentException("Non-numeric distance '" + distAttrVal.get(0) +
                        "' found in branch statement:\r\n" + input.serialize(null),
                        e);               
            }
        }
        
        Macro referencedMacro;
        QName referencedMacroName;
        // The distance is parsed before this point so that a macro reference can be checked
        // against it. A branch may give a distance or a macro reference, but not both.
        List<String> macroAttrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getBranchMacroAttributeQName());
        if (macroAttrVal == null)
        {
            referencedMacro = null;
            referencedMacroName = null;
        }       
        else if (macroAttrVal.size() != 1)
        {
            throw new DeploymentException("Invalid macro reference " + macroAttrVal +
                    " found in branch statement:\r\n" + input.serialize(null));
        }
        else
        {
            // Verify the distance property is not also specified
            if (distance != null)
            {
                throw new DeploymentException("Invalid branch statement, having both a " +
                        "distance and a macro reference:\r\n" + input.serialize(null));
            }
            
            // Split the macro reference into prefix and localpart, and lookup the referenced
            // macro.
            String[] prefixAndLocalPart = Utilities.getPrefixAndLocalPart(macroAttrVal.get(0));
            // The prefix is resolved against the branch's own context, so a namespace declared on
            // the branch element itself can be used in the reference.
            String namespaceName = lclNamespaceContext.getNamespaceURI(prefixAndLocalPart[0]);
            
            if (namespaceName == null)
            {
                throw new DeploymentException("Unbound prefix '" + prefixAndLocalPart[0] +
                        "' used in the macro reference of branch statement:\r\n" +
                        input.serialize(null));
            }
            
            // QName equality compares only the namespace URI and the local part. The prefix kept
            // here does not affect the map lookup below, so references with different prefixes
            // bound to the same namespace find the same macro.
            referencedMacroName = new QName(namespaceName, prefixAndLocalPart[1],
                    prefixAndLocalPart[0]);
            // Only macros already in the map can be found. makeProgramSegment adds each macro
            // after it is built, so a branch inside a macro can reference only macros defined
            // earlier in the segment, and a macro cannot reference itself.
            referencedMacro = macros.get(referencedMacroName);
            if (referencedMacro == null)
            {
                throw new DeploymentException("Unknown macro '" + referencedMacroName +
                        "' referenced in branch statement:\r\n" + input.serialize(null));
            }
            
            // The distance and condition logic for a branch referencing a macro is as follows:
            // The distance will get set in the run-time instantiated branch statement as the
            // length of the referenced macro's statement list + 1, so that the branch will skip
            // over the inlined statements for the referenced macro.
            // The condition is set in the run-time instantiated branch statement as the negation
            // of the macro branch's condition (if one is specified), or to 'false()' if there's
            // no condition on the macro branch.
            String prefix = lclNamespaceContext.getPrefix(com.ibm.wbimonitor.ice.Constants.
                    getXPathFunctionsNamespaceName());
            // An empty prefix means the XPath functions namespace is the default namespace, so
            // function names stay unprefixed. Otherwise a colon is added; for example, prefix "f"
            // gives "f:".
            String funcPrefix = (prefix.length() == 0 ? prefix : prefix + ':');
            // Example: a macro with 3 statements gives a distance of 4. A distance on the element
            // was rejected above, so the derived value is always the one used.
            distance = referencedMacro.getStatements().size() + 1;
            if ((condition != null) && (condition.length() > 0))
            {
                // Example: condition "a = b" with prefix "f" becomes "f:not(a = b)", so the branch
                // skips the inlined statements when the original condition is false.
                condition = funcPrefix + "not(" + condition + ")";
            }
            else
            {
                // An empty condition string counts as absent. Since false() never holds, the
                // branch never skips, and the inlined statements always run.
                condition = funcPrefix + "false()";
            }
        }
        
        // For a plain branch the macro name and macro are both null. For a macro branch, condition
        // and distance are the derived values, not the attribute values.
        return new Branch(parent, lclNamespaceContext, condition, distance,
                referencedMacroName, referencedMacro);
    }
    
    
    /**
     * Create an emit statement.
     * @param parent The parent for this statement within the program model
     * being created, or <code>null</code> for a top-level statement.
     * @param input An input cursor positioned at the <code>emit</code> element.
     * @param namespaceContext The context of the enclosing Ice program segment.
     * This is the root namespace context for top-level statements (e.g., triggered
     * by an onEvent statement), but is the namespace context of the enclosing parent
     * (fanOut statement) for nested statements.
     * @throws DeploymentException If a parsing error is encountered.
     */
    public static Emit makeEmit(Statement parent, Cursor input,
            NamespaceContextImpl namespaceContext)
        throws DeploymentException
    {
        // Each Ice Language statement establishes a new context for resolving namespace
        // prefixes transitively used within the statement and/or its children.
        NamespaceContextImpl lclNamespaceContext = new NamespaceContextImpl(
                XCI_Utilities.getLocalNamespaceDeclarations(input), namespaceContext);
        
        // Obtain the mandatory event reference attribute for this statement.
        List<String> attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getEmitEventAttributeQName());
        // The event reference is required and must hold exactly one value; an empty list is
        // rejected as well.
        if (attrVal == null)
        {
            throw new DeploymentException("No event reference found in emit statement:\r\n" +
                    input.serialize(null));
            
        }
        else if (attrVal.size() != 1)
        {
            throw new DeploymentException("Invalid event reference " + attrVal +
                    " found in emit statement:\r\n" + input.serialize(null));
        }
        
        // The event reference is passed as the raw string, and its prefix is not resolved here.
        return new Emit(parent, lclNamespaceContext, attrVal.get(0));
    }

    
    /**
     * Create a fanOut statement.
     * @param parent The parent for this statement within the program model
     * being created, or <code>null</code> for a top-level statement.
     * @param input An input cursor positioned at the <code>fanOut</code> element.
     * @param macros The collection of macros in effect, as a <code>Map</code> keyed by the
     * macro name and with the <code>Macro</code> object as value.
     * @param namespaceContext The context of the enclosing Ice program segment.
     * This is the root namespace context for top-level statements (e.g., triggered
     * by an onEvent statement), but is the namespace context of the enclosing parent
     * (fanOut statement) for nested statements.
     * @throws DeploymentException If a parsing error is encountered.
     */
    public static FanOut makeFanOut(Statement parent, Cursor input,
            Map<QName, Macro> macros, NamespaceContextImpl namespaceContext)
        throws DeploymentException
    {
        // Each Ice Language statement establishes a new context for resolving namespace
        // prefixes transitively used within the statement and/or its children.
        NamespaceContextImpl lclNamespaceContext = new NamespaceContextImpl(
                XCI_Utilities.getLocalNamespaceDeclarations(input), namespaceContext);
        
        // Obtain the mandatory and optional attributes for this statement.
        List<String> attrVal;
        QName targetRootElement;
        String correlationPredicate;
        EventDeliveryOptionNoMatches noMatches; 
        EventDeliveryOptionOneMatch oneMatch;
        EventDeliveryOptionMultipleMatches multipleMatches;
        
        // Get the target root element for this fanOut statement.
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getFanOutTargetRootElementAttributeQName());
        if (attrVal == null)
        {
            throw new DeploymentException("No targetRootElement attribute specified for " +
                    "fanOut statement:\r\n" + input.serialize(null));
        }
        else if (attrVal.size() != 1)
        {
            throw new DeploymentException("Invalid targetRootElement attribute " +
                    attrVal + " found in fanOut statement:\r\n" + input.serialize(null));
        }
        // Now resolve the QName for this root element, resolving the namespace prefix from the
        // namespace context bound to the fanOut statement.
        String[] prefixAndLocalPart = Utilities.getPrefixAndLocalPart(attrVal.get(0));
        // The prefix is resolved against the fanOut's own context, so a namespace declared on the
        // fanOut element can be used in its targetRootElement.
        String namespaceName = lclNamespaceContext.getNamespaceURI(prefixAndLocalPart[0]);
        if (namespaceName == null)
        {
            throw new DeploymentException("Unbound prefix '" + prefixAndLocalPart[0] +
                    "' found in targetRootElement of fanOut statement:\r\n" + input.serialize(null));
        }
        targetRootElement = new QName(
                namespaceName, prefixAndLocalPart[1], prefixAndLocalPart[0]);
        
        // Get the correlation predicate for narrowing down processes corresponding to this business
        // data found in the event, if specified.
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getFanOutCorrelationPredicateAttributeQName());
        if (attrVal == null)
        {
            correlationPredicate = null;
        }
        else if (attrVal.size() != 1)
        {
            // An empty list means the attribute is present but empty. Here that is treated like
            // absence, whereas in makeAssign and makeEmit it is an error.
            if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid correlationPredicate attribute " +
                        attrVal + " found in fanOut statement:\r\n" + input.serialize(null));
            }
            
            // They specified an empty correlationPredicate string - that's okay.
            correlationPredicate = null;
        }
        else
        {
            correlationPredicate = attrVal.get(0);
        }
        
        // Get the noMatches event delivery option for this fanOut statement. 
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getFanOutNoMatchesAttributeQName());
        if (attrVal == null)
        {
            // Each delivery option falls back to its Constants default both when the attribute is
            // absent and when it is empty.
            noMatches = Constants.getNoMatchesDefaultSetting();
        }
        else if (attrVal.size() != 1)
        {
            if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid noMatches attribute " +
                        attrVal + " found in fanOut statement:\r\n" + input.serialize(null));
            }
            
            // They specified an empty noMatches string - that's okay.
            noMatches = Constants.getNoMatchesDefaultSetting();
        }
        else
        {
            // fromString decides which strings are accepted, and nothing it throws is caught here.
            noMatches = EventDeliveryOptionNoMatches.fromString(attrVal.get(0));
        } 

        // Get the oneMatch event delivery option for this fanOut statement.
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getFanOutOneMatchAttributeQName());
        if (attrVal == null)
        {
            oneMatch = Constants.getOneMatchDefaultSetting();
        }
        else if (attrVal.size() != 1)
        {
            if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid oneMatch attribute " +
                        attrVal + " found in fanOut statement:\r\n" + input.serialize(null));
            }
            
            // They specified an empty oneMatch string - that's okay.
            oneMatch = Constants.getOneMatchDefaultSetting();
        }
        else
        {
            oneMatch = EventDeliveryOptionOneMatch.fromString(attrVal.get(0));
        } 

        // Get the multipleMatches event delivery option for this fanOut statement.
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getFanOutMultipleMatchesAttributeQName());
        if (attrVal == null)
        {
            multipleMatches = Constants.getMultipleMatchesDefaultSetting();
        }
        else if (attrVal.size() != 1)
        {
            if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid multipleMatches attribute " +
                        attrVal + " found in fanOut statement:\r\n" + input.serialize(null));
            }
            
            // They specified an empty multipleMatches string - that's okay.
            multipleMatches = Constants.getMultipleMatchesDefaultSetting();
        }
        else
        {
            multipleMatches = EventDeliveryOptionMultipleMatches.fromString(attrVal.get(0));
        } 

        
        // The FanOut is built before its children so that they can name it as their parent. The
        // list is handed over empty and filled below in document order.
        ArrayList<Statement> fanOutStatements = new ArrayList<Statement>();
        FanOut fanOutStatement = new FanOut(parent, lclNamespaceContext,
                targetRootElement, correlationPredicate, noMatches, oneMatch, multipleMatches,
                fanOutStatements);
        
        // Now iterate through the child statements
        Cursor childStatements = input.fork(false);
        try
        {
            // Only child elements matching the Ice Language namespace are visited. When there are
            // none, the statement list stays empty.
            if (childStatements.toChildren(SimpleNameTest.element(
                    com.ibm.wbimonitor.ice.Constants.getIceLanguageNamespaceName(), null)))
            {
                do {
                    QName statement = childStatements.itemName().getQName(1, null);
                    Statement aStatement = null;
                
                    if (Constants.getAssignQName().equals(statement))
                    {
                        aStatement = ProgramFactory.makeAssign(fanOutStatement, childStatements,
                                lclNamespaceContext);
                        fanOutStatements.add(aStatement);
                    }
                    else if (Constants.getBranchQName().equals(statement))
                    {
                        Branch branch = ProgramFactory.makeBranch(fanOutStatement, childStatements,
                                macros, lclNamespaceContext);
                    
                        // If this branch statement will never be taken due to referencing a macro
                        // that contains zero statements (because all statements were deleted or the macro
                        // was empty), don't include it in the statements - it would never branch anyway, so
                        // that it doesn't skip anything.
                        if (!branch.willNeverBeTaken())
                        {
                            fanOutStatements.add(branch);
                        }
                    
                        // If the branch references a macro, also incorporate the referenced macro statements
                        List<Statement> macroStatements = branch.getReferencedMacroStatements();
                        if (macroStatements != null)
                        {
                            // Inlined statements are appended right after their branch, so they fall
                            // within the branch's distance. They are appended whether or not the
                            // branch itself was kept.
                            fanOutStatements.addAll(macroStatements);
                        }
                    }
                    else if (Constants.getEmitQName().equals(statement))
                    {
                        aStatement = ProgramFactory.makeEmit(fanOutStatement, childStatements,
                                lclNamespaceContext);
                        fanOutStatements.add(aStatement);
                    }
                    else if (Constants.getFanOutQName().equals(statement))
                    {
                        // A nested fanOut recurses with this fanOut as parent and this fanOut's
                        // context as the enclosing context.
                        aStatement = ProgramFactory.makeFanOut(fanOutStatement, childStatements,
                                macros, lclNamespaceContext);
                        fanOutStatements.add(aStatement);
                    }               
                    else if (Constants.getTerminateQName().equals(statement))
                    {
                        // terminate is accepted here and inside macros, but not directly under
                        // onEvent.
                        aStatement = ProgramFactory.makeTerminate(fanOutStatement, childStatements,
                                lclNamespaceContext);
                        fanOutStatements.add(aStatement);
                    }
                    else
                    {
                        // Any other element in the Ice Language namespace aborts the whole deployment.
                        throw new DeploymentException("Unexpected child element '" + statement +
                                "' found in fanOut statement:\r\n" + childStatements.serialize(null));
                    }
                
                } while (childStatements.toNext());
            }
        }
        finally
        {
            childStatements.release();
        }
        
        return fanOutStatement;
    }
    

    /**
     * Create a macro.
     * @param input A <code>Cursor</code> positioned at the macro element to create the
     * macro representation from.
     * @param macros A collection of macros already created, used for resolving macro
     * references of branch statements within this macro.
     * @param programSegmentId The qualified name of the enclosing program segment.
     * @param namespaceContext The context of the enclosing Ice program segment.
     * This is the root namespace context for top-level statements (e.g., triggered
     * by an onEvent statement), but is the namespace context of the enclosing parent
     * (fanOut statement) for nested statements.
     * @throws DeploymentException If a parsing error is encountered.
     */
    public static Macro makeMacro(Cursor input, Map<QName, Macro> macros, QName programSegmentId,
            NamespaceContextImpl namespaceContext)
        throws DeploymentException
    {
        // Each Ice Language statement establishes a new context for resolving namespace
        // prefixes transitively used within the statement and/or its children.
        NamespaceContextImpl lclNamespaceContext = new NamespaceContextImpl(
                XCI_Utilities.getLocalNamespaceDeclarations(input), namespaceContext);
        
        // Obtain the mandatory id attribute for this statement.
        List<String> attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getMacroIdAttributeQName());
        // The id is required and must hold exactly one value; an empty list is rejected.
        if (attrVal == null)
        {
            throw new DeploymentException("No id attribute found for macro:\r\n" +
                    input.serialize(null));
            
        }
        else if (attrVal.size() != 1)
        {
            throw new DeploymentException("Invalid id attribute " + attrVal +
                    " found in macro:\r\n" + input.serialize(null));
        }
        // An empty id passes the check below without an NCName test.
        String id = attrVal.get(0);
        
        // An id property, if specified, must be a valid NCName, since it will be used
        // as a local name in the macro qualified name.
        if ((id.length() > 0) && !Utilities.isNCName(id))
        {
            throw new DeploymentException("Invalid id '" + id + "' (not an NCName) found for macro:\r\n" +
                    input.serialize(null));            
        }   
        
        // The macro is identified by the id and the qualified name of the containing Ice Language
        // program segment.
        QName macroName = new QName(programSegmentId.getNamespaceURI(),
                programSegmentId.getLocalPart() + '.' + id);
        
        // Now iterate through the child statements of this macro
        ArrayList<Statement> macroStatements = new ArrayList<Statement>();
        
        Cursor childStatements = input.fork(false);
        try
        {
            if (childStatements.toChildren(SimpleNameTest.element(
                    com.ibm.wbimonitor.ice.Constants.getIceLanguageNamespaceName(), null)))
            {
                do {
                    QName statement = childStatements.itemName().getQName(1, null);
                    Statement aStatement = null;
    
                    if (Constants.getAssignQName().equals(statement))
                    {
                        // Macro statements are built with a null parent because they are later inlined
                        // into whichever statement list references the macro.
                        aStatement = ProgramFactory.makeAssign(null, childStatements,
                                lclNamespaceContext);
                        macroStatements.add(aStatement);
                    }
                    else if (Constants.getBranchQName().equals(statement))
                    {
                        // A branch inside a macro inlines an earlier macro's statements here, once, at
                        // the time this macro is built.
                        Branch branch = ProgramFactory.makeBranch(null, childStatements,
                                macros, lclNamespaceContext); 
                    
                        // If this branch statement will never be taken due to referencing a macro
                        // that contains zero statements (because all statements were deleted or the macro
                        // was empty), don't include it in the statements - it would never branch anyway, so
                        // that it doesn't skip anything.
                        if (!branch.willNeverBeTaken())
                        {
                            macroStatements.add(branch);
                        }
                    
                        // If the branch references a macro, also incorporate the referenced macro statements
                        List<Statement> branchMacroStatements = branch.getReferencedMacroStatements();
                        if (branchMacroStatements != null)
                        {
                            macroStatements.addAll(branchMacroStatements);
                        }
                    }
                    else if (Constants.getEmitQName().equals(statement))
                    {
                        aStatement = ProgramFactory.makeEmit(null, childStatements,
                                lclNamespaceContext);
                        macroStatements.add(aStatement);
                    }
                    else if (Constants.getFanOutQName().equals(statement))
                    {
                        aStatement = ProgramFactory.makeFanOut(null, childStatements,
                                macros, lclNamespaceContext);
                        macroStatements.add(aStatement);
                    }               
                    else if (Constants.getTerminateQName().equals(statement))
                    {
                        // terminate is accepted in a macro even though makeTerminate's parameter is
                        // typed FanOut, since null is passed.
                        aStatement = ProgramFactory.makeTerminate(null, childStatements,
                                lclNamespaceContext);
                        macroStatements.add(aStatement);
                    }
                    else
                    {
                        throw new DeploymentException("Unexpected child element '" + statement +
                                "' found in macro:\r\n" + childStatements.serialize(null));
                    }
                
                } while (childStatements.toNext());
            }
        }
        finally
        {
            childStatements.release();
        }
       
        // The macro keeps its own local context, which derives from the segment's root context.
        return new Macro(lclNamespaceContext, macroName, macroStatements);
    }
    
    
    /**
     * Create an on event statement.
     * @param parent The program segment containing this statement.
     * @param input An input cursor positioned at the <code>onEvent</code> element.
     * @param macros The collection of macros in effect, as a <code>Map</code> keyed by the
     * macro name and with the <code>Macro</code> object as value.
     * @param namespaceContext The context of the enclosing Ice program segment.
     * This is the root namespace context for top-level statements (e.g., triggered
     * by an onEvent statement), but is the namespace context of the enclosing parent
     * (fanOut statement) for nested statements.
     * @throws DeploymentException If a parsing error is encountered.
     */
    public static OnEvent makeOnEvent(ProgramSegment parent, Cursor input,
            Map<QName, Macro> macros, NamespaceContextImpl namespaceContext)
        throws DeploymentException
    {
        // Each Ice Language statement establishes a new context for resolving namespace
        // prefixes transitively used within the statement and/or its children.
        NamespaceContextImpl lclNamespaceContext = new NamespaceContextImpl(
                XCI_Utilities.getLocalNamespaceDeclarations(input), namespaceContext);
        
        // Obtain the optional rootElement, filter, and type attributes for this statement.
        // (If none specified, just process all events of all types.)
        // Need to resolve all of the namespace prefixes specified in these attributes to their
        // resolved namespace Names.
        QName rootElementQName;
        List<String> attrVal;
        
        attrVal = XCI_Utilities.getAttributeValue(input, Constants.getOnEventRootElementAttributeQName());
        if (attrVal == null)
        {
            rootElementQName = null;
        }
        else if (attrVal.size() != 1)
        {
            if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid rootElement '" + attrVal +
                        "' found in event subscription:\r\n" + input.serialize(null));
            }
            
            // They specified an empty root element string - that's okay
            rootElementQName = null;
        }
        else // Exactly one rootElement attribute specified
        {
            // Now resolve the QName for this root element, resolving the namespace prefix from the
            // namespace context bound to the onEvent statement.
            String[] prefixAndLocalPart = Utilities.getPrefixAndLocalPart(attrVal.get(0));
            // The prefix is resolved against the onEvent's own context, so a namespace declared on
            // the onEvent element can be used.
            String namespaceName = lclNamespaceContext.getNamespaceURI(prefixAndLocalPart[0]);
            if (namespaceName == null)
            {
                throw new DeploymentException("Unbound prefix '" + prefixAndLocalPart[0] +
                        "' used for rootElement of event subscription:\r\n" + input.serialize(null));
            }
            rootElementQName = new QName(namespaceName, prefixAndLocalPart[1], prefixAndLocalPart[0]);
        }
        
        String pathexpr;
        attrVal = XCI_Utilities.getAttributeValue(input, Constants.getOnEventFilterAttributeQName());
        if (attrVal == null)
        {
            pathexpr = null;
        }
        else if (attrVal.size() != 1)
        {
            if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid filter '" + attrVal +
                        "' found in event subscription:\r\n" + input.serialize(null));
            }
            
            // They specified an empty filter string - that's okay
            pathexpr = null;
        }
        else
        {
            // No error checking to be done here, except maybe to critically analyze the XPath
            // expression.  If it has errors, the exception will get thrown from the expression
            // parsing logic at run-time.
            pathexpr = attrVal.get(0);
        }
        
        QName typeQName;
        attrVal = XCI_Utilities.getAttributeValue(input, Constants.getOnEventTypeAttributeQName());
        if (attrVal == null)
        {
            typeQName = null;
        }
        else if (attrVal.size() != 1)
        {
            if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid type attribute '" + attrVal +
                        "' found in event subscription:\r\n" + input.serialize(null));
            }
            
            // They specified an empty type string - that's okay
            typeQName = null;
        }
        else // Exactly one type attribute specified
        {
            // Now resolve the QName for this type, resolving the namespace prefix from the
            // namespace context bound to the onEvent statement.
            String[] prefixAndLocalPart = Utilities.getPrefixAndLocalPart(attrVal.get(0));
            String namespaceName = lclNamespaceContext.getNamespaceURI(prefixAndLocalPart[0]);
            if (namespaceName == null)
            {
                throw new DeploymentException("Unbound prefix '" + prefixAndLocalPart[0] +
                        "' used for type of event subscription:\r\n" + input.serialize(null));
            }
            typeQName = new QName(namespaceName, prefixAndLocalPart[1], prefixAndLocalPart[0]);
        }
        
        // Now iterate through the child statements
        ArrayList<Statement> onEventStatements = new ArrayList<Statement>();
        // The OnEvent is built before its children, which name it as their parent; its list is
        // filled below in document order.
        OnEvent onEvent = new OnEvent(parent, lclNamespaceContext, rootElementQName, pathexpr,
                typeQName, onEventStatements);
        
        // The children are walked on a fork so that the caller's cursor, which is still iterating
        // over onEvent siblings, is not moved.
        Cursor childStatements = input.fork(false);
        try
        {
            if (childStatements.toChildren(SimpleNameTest.element(
                    com.ibm.wbimonitor.ice.Constants.getIceLanguageNamespaceName(), null)))
            {
                do {
                    QName statement = childStatements.itemName().getQName(1, null);
                    Statement aStatement = null;
    
                    if (Constants.getAssignQName().equals(statement))
                    {
                        aStatement = ProgramFactory.makeAssign(onEvent, childStatements,
                                lclNamespaceContext);
                        onEventStatements.add(aStatement);
                    }
                    else if (Constants.getBranchQName().equals(statement))
                    {
                        Branch branch = ProgramFactory.makeBranch(onEvent, childStatements,
                                macros, lclNamespaceContext);
                    
                        // If this branch statement will never be taken due to referencing a macro
                        // that contains zero statements (because all statements were deleted or the macro
                        // was empty), don't include it in the statements - it would never branch anyway, so
                        // that it doesn't skip anything.
                        if (!branch.willNeverBeTaken())
                        {
                            onEventStatements.add(branch);
                        }
                    
                        // If the branch references a macro, also incorporate the referenced macro statements
                        List<Statement> macroStatements = branch.getReferencedMacroStatements();
                        if (macroStatements != null)
                        {
                            onEventStatements.addAll(macroStatements);
                        }
                    }
                    else if (Constants.getEmitQName().equals(statement))
                    {
                        aStatement = ProgramFactory.makeEmit(onEvent, childStatements,
                                lclNamespaceContext);
                        onEventStatements.add(aStatement);
                    }
                    else if (Constants.getFanOutQName().equals(statement))
                    {
                        aStatement = ProgramFactory.makeFanOut(onEvent, childStatements,
                                macros, lclNamespaceContext);
                        onEventStatements.add(aStatement);
                    }
                    else
                    {
                        // terminate is not accepted directly under onEvent; it can only appear inside
                        // a fanOut or an inlined macro.
                        throw new DeploymentException("Unexpected child element '" + statement +
                                "' found in event subscription:\r\n" + childStatements.serialize(null));
                    }
                
                } while (childStatements.toNext());
            }
        }
        finally
        {
            childStatements.release();
        }
        
        return onEvent;
    }
    

    /**
     * Create a program segment.
     * @param input An input cursor positioned at the <code>iceProgramSegment</code> element.
     * @throws DeploymentException If a parsing error is encountered.
     */
    public static ProgramSegment makeProgramSegment(Cursor input) 
      throws DeploymentException
    {
        // The whole element is serialized once up front. The ProgramSegment keeps this text, and
        // every error message in this method reuses it.
        String origProgram = input.serialize(null).toString();
        // This is the root context; its null parent means no outer context is consulted.
        NamespaceContextImpl namespaceContext =
            new NamespaceContextImpl(
                XCI_Utilities.getLocalNamespaceDeclarations(input), null);
        
        // Obtain the mandatory id property.  This forms the local name portion of the
        // qualified Name that is for this Ice Language program segment.
        String localname;
        List<String> attrVal = XCI_Utilities.getAttributeValue(input,
            Constants.getProgramSegmentIdAttributeQName());
        // Unlike the optional attributes, an id with an empty or multi-valued list is rejected.
        if ((attrVal == null) || (attrVal.size() != 1))
        {
            throw new DeploymentException("Invalid id attribute " + attrVal +
                " found in Ice program segment:\r\n" + origProgram);
        }
        localname = attrVal.get(0);
        
        // An id attribute, if specified, must be a valid NCName, since it will be used
        // as a local name in the program segment qualified name.
        if ((localname.length() > 0) && !Utilities.isNCName(localname))
        {
            throw new DeploymentException("Invalid id '" + localname + "' (not an NCName) found in " +
                "Ice program segment:\r\n" + origProgram);            
        }
        
        // Obtain the optional version property. 
        String version;
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getProgramSegmentVersionAttributeQName());
        // The version never fails: an absent, empty or multi-valued attribute all give null.
        if ((attrVal == null) || (attrVal.size() != 1))
        {
            version = null;
        }
        else
        {
            version = attrVal.get(0);
        }
        
        // Obtain the mandatory targetNamespace property.  This forms the namespace portion of the 
        // qualified Name that is for this Ice Language program segment, and also of each child
        // macro created.
        String namespaceName;
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getProgramSegmentTargetNamespaceAttributeQName());
        // targetNamespace is required and must hold exactly one value.
        if ((attrVal == null) || (attrVal.size() != 1))
        {
            throw new DeploymentException("Invalid targetNamespace attribute " + attrVal +
                " found in Ice program segment:\r\n" + origProgram);
        }
        namespaceName = attrVal.get(0);
        
        // Obtain the optional variableNamespace property.
        String variableNamespace;
        attrVal = XCI_Utilities.getAttributeValue(input,
                Constants.getProgramSegmentVariableNamespaceAttributeQName());
        if (attrVal == null)
        {
            variableNamespace = null;
        }
        else
        {
            // Only more than one value is an error here; an empty list gives null.
            if (attrVal.size() == 1)
            {
                variableNamespace = attrVal.get(0);
            }
            else if (attrVal.size() > 1)
            {
                throw new DeploymentException("Invalid variableNamespace attribute " + attrVal +
                    " found in Ice program segment:\r\n" + origProgram);
            }
            else
            {
                // Empty property is fine, nothing further to do here.
                variableNamespace = null;
            }
        }
        
        // Construct a qualified name {namespace-name}local-name for this Ice program segment
        QName progSegQualifiedName = new QName(namespaceName, localname);
        
        // Construct a map of the macros for this program segment, keyed by their qualified name.
        // Simple names cannot be used as the key, because the simple name of a macro may be applied
        // to program segments in different namespaces.
        Map<QName, Macro> macros = new HashMap<QName, Macro>();
        
        // First create the macro(s) of this program segment, which are children of the
        // 'iceProgramSegment' parent element.  This allows statements within this segment forward
        // reference them, and also allows for macros to be shared across all of the onEvent
        // statements in the segment.
        Cursor macroChildren = input.fork(false);
        try
        {
            // Only macro children are matched in this pass. onEvent children are matched in a second
            // pass on a separate fork, so the order of macros and onEvents in the document does not
            // matter.
            if (macroChildren.toChildren(SimpleNameTest.element(
                Constants.getMacroQName().getNamespaceURI(),
                Constants.getMacroQName().getLocalPart())))
            {
                do {
                    Macro newMacro =
                        ProgramFactory.makeMacro(macroChildren, macros, progSegQualifiedName,
                            namespaceContext);
                    // A later macro with the same qualified name replaces the earlier one in the map,
                    // but branches that were already built keep the earlier object.
                    macros.put(newMacro.getQualifiedName(), newMacro);
                }
                while (macroChildren.toNext());
            }
        }
        finally
        {
            macroChildren.release();
        }
        
        // Now create the onEvent statements
        ArrayList<OnEvent> onEvents = new ArrayList<OnEvent>();    
        // The segment is given the empty onEvent list before the onEvents are built, because each
        // OnEvent needs the segment as its parent.
        ProgramSegment progSeg = new ProgramSegment(origProgram, localname, version, namespaceName,
            variableNamespace, namespaceContext, onEvents, macros);
        
        // Iterate through all onEvent statements in this program segment.
        Cursor onEventChildren = input.fork(false);
        try
        {
            if (onEventChildren.toChildren(SimpleNameTest.element(
                    Constants.getOnEventQName().getNamespaceURI(),
                    Constants.getOnEventQName().getLocalPart())))
            {
                do {
                    // Every onEvent starts from the segment's root context and sees the complete macro
                    // map.
                    OnEvent onEventStatement =
                        ProgramFactory.makeOnEvent(progSeg, onEventChildren, macros, namespaceContext);
                    onEvents.add(onEventStatement);
                }
                while (onEventChildren.toNext());
            }
        }
        finally
        {
            onEventChildren.release();
        }
        
        return progSeg;
    }


    /**
     * Create a terminate statement.
     * @param parent The parent for this statement within the program model
     * being created, or <code>null</code> for a top-level statement.
     * @param input An input cursor positioned at the <code>terminate</code> element.
     * @param namespaceContext The context of the enclosing Ice program segment.
     * This is the root namespace context for top-level statements (e.g., triggered
     * by an onEvent statement), but is the namespace context of the enclosing parent
     * (fanOut statement) for nested statements.
     */
    public static Terminate makeTerminate(FanOut parent, Cursor input,
            NamespaceContextImpl namespaceContext)
    {
        // Each Ice Language statement establishes a new context for resolving namespace
        // prefixes transitively used within the statement and/or its children.
        NamespaceContextImpl lclNamespaceContext = new NamespaceContextImpl(
                XCI_Utilities.getLocalNamespaceDeclarations(input), namespaceContext);
        
        // No attributes are read; only the local namespace context is captured.
        return new Terminate(parent, lclNamespaceContext);
    }
}
