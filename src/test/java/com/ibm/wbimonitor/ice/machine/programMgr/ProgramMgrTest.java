/*
 * Exercises the program manager as a caller would: segment text goes in through addProgramSegment,
 * is parsed into ProgramSegment, OnEvent and Statement trees, and can then be listed, replaced or
 * removed by qualified name. The manager comes from the factory and keeps its deployed segments
 * between calls, so removeAll must run before each test. The helper methods build segment text in
 * the urn:test namespace, deploy it, and pull out statements, so that each test states only the
 * body it checks. The tests also cover macro inlining, default delivery options and the messages
 * of rejected deployments.
 */
package com.ibm.wbimonitor.ice.machine.programMgr;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.wbimonitor.ice.machine.IProgramMgr;
import com.ibm.wbimonitor.ice.program.Assign;
import com.ibm.wbimonitor.ice.program.Branch;
import com.ibm.wbimonitor.ice.program.Emit;
import com.ibm.wbimonitor.ice.program.EventDeliveryOptionMultipleMatches;
import com.ibm.wbimonitor.ice.program.EventDeliveryOptionNoMatches;
import com.ibm.wbimonitor.ice.program.EventDeliveryOptionOneMatch;
import com.ibm.wbimonitor.ice.program.FanOut;
import com.ibm.wbimonitor.ice.program.OnEvent;
import com.ibm.wbimonitor.ice.program.ProgramSegment;
import com.ibm.wbimonitor.ice.program.Statement;
import com.ibm.wbimonitor.ice.program.Terminate;

import java.util.List;

import javax.xml.namespace.QName;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The program manager's jobs, run as a caller runs them, through ProgramMgrFactory.
 */
public class ProgramMgrTest
{
    private static final String NS = "urn:test";

    private final IProgramMgr programMgr = ProgramMgrFactory.getProgramMgr();

    // The manager is a shared singleton, so each test starts from an empty one.
    @BeforeEach
    public void removeAll()
    {
        // A null name array means every deployed segment; the returned array of removed segments
        // is not needed here.
        programMgr.removeProgramSegments(null);
    }

    private static String segment(String id, String body)
    {
        // The ice prefix is bound to the language namespace and t to NS, so bodies write
        // statements as ice:... and names as t:...; for example, segment("a", "") is an empty
        // segment named {urn:test}a.
        return "<ice:iceProgramSegment xmlns:ice='urn:ice:language' xmlns:t='" + NS + "' id='"
            + id + "' targetNamespace='" + NS + "'>" + body + "</ice:iceProgramSegment>";
    }

    private static QName name(String id)
    {
        return new QName(NS, id);
    }

    private ProgramSegment deploy(String id, String body) throws DeploymentException
    {
        // Element 0 of the returned array is the segment just deployed; the redeploy test shows
        // that element 1 is the segment it replaced.
        return programMgr.addProgramSegment(segment(id, body))[0];
    }

    private static List<Statement> statements(ProgramSegment segment, int onEvent)
    {
        // The index counts onEvent elements in document order, so 1 is the second onEvent.
        return segment.getOnEvents().get(onEvent).getStatements();
    }

    @Test
    public void deploysSegment() throws DeploymentException
    {
        // The root uses a default namespace instead of the ice prefix, so the language elements
        // are recognised by namespace, not by prefix.
        ProgramSegment segment = programMgr.addProgramSegment(
            "<iceProgramSegment xmlns='urn:ice:language' xmlns:t='urn:test' id='s' version='2'"
            + " targetNamespace='urn:test' variableNamespace='urn:vars'>"
            + "<onEvent rootElement='t:order' filter=\"t:order/@kind = 'a b'\" type='t:Order'>"
            + "<assign target='x' value='x + 1'/><t:note/><emit event='t:done'/>"
            + "<branch condition='x = 1' distance='2'/>"
            + "<fanOut xmlns:c='urn:c' targetRootElement='c:customer' correlationPredicate='p'"
            + " noMatches='createNewContext' oneMatch='raiseException' multipleMatches='deliverToAny'>"
            + "<fanOut xmlns:t='urn:inner' targetRootElement='t:item' noMatches=''><terminate/>"
            + "</fanOut></fanOut>"
            + "</onEvent><onEvent/></iceProgramSegment>")[0];

        assertEquals(new QName("urn:test", "s"), segment.getQualifiedName());
        assertEquals("2", segment.getVersion());
        assertEquals("urn:vars", segment.getVariableNamespace());
        OnEvent onEvent = segment.getOnEvents().get(0);
        // The prefix t in rootElement and type resolves through xmlns:t to urn:test, while the
        // filter is kept as plain text.
        assertEquals(new QName("urn:test", "order"), onEvent.getRootElement());
        assertEquals("t:order/@kind = 'a b'", onEvent.getFilter());
        assertEquals(new QName("urn:test", "Order"), onEvent.getType());
        // An onEvent with no attributes yields a null root element rather than a failure.
        assertNull(segment.getOnEvents().get(1).getRootElement());

        List<Statement> statements = onEvent.getStatements();
        // Four statements, not five: the foreign t:note element between assign and emit is
        // skipped.
        assertEquals(4, statements.size());
        Assign assign = (Assign) statements.get(0);
        assertEquals("x", assign.getTarget());
        assertEquals("x + 1", assign.getValue());
        assertEquals("t:done", ((Emit) statements.get(1)).getEvent());
        Branch branch = (Branch) statements.get(2);
        assertEquals("x = 1", branch.getCondition());
        assertEquals(2, branch.getDistance());
        FanOut fanOut = (FanOut) statements.get(3);
        // The prefix c is declared on the fanOut element itself, so resolution uses each element's
        // own declarations.
        assertEquals(new QName("urn:c", "customer"), fanOut.getTargetRootElement());
        assertEquals("p", fanOut.getCorrelationPredicate());
        assertEquals(EventDeliveryOptionNoMatches.createNewContext, fanOut.getNoMatches());
        assertEquals(EventDeliveryOptionOneMatch.raiseException, fanOut.getOneMatch());
        assertEquals(EventDeliveryOptionMultipleMatches.deliverToAny, fanOut.getMultipleMatches());

        FanOut nested = (FanOut) fanOut.getStatements().get(0);
        // Statements inside a fanOut get that exact FanOut instance as their parent.
        assertSame(fanOut, nested.getParent());
        // The nearest declaration of t wins, and an empty option counts as absent.
        assertEquals(new QName("urn:inner", "item"), nested.getTargetRootElement());
        assertEquals(EventDeliveryOptionNoMatches.ignore, nested.getNoMatches());
        // With oneMatch and multipleMatches absent, the defaults are deliverEvent and
        // deliverToAll.
        assertEquals(EventDeliveryOptionOneMatch.deliverEvent, nested.getOneMatch());
        assertEquals(EventDeliveryOptionMultipleMatches.deliverToAll, nested.getMultipleMatches());
        assertTrue(nested.getStatements().get(0) instanceof Terminate);
    }

    @Test
    public void redeployReplacesInPlace() throws DeploymentException
    {
        ProgramSegment a = deploy("a", "");
        ProgramSegment b = deploy("b", "");
        // Redeploying id a returns two segments: the new one at index 0 and the replaced one at
        // index 1.
        ProgramSegment[] redeployed = programMgr.addProgramSegment(segment("a", "<ice:onEvent/>"));

        assertSame(a, redeployed[1]);
        // The new a stays in first place ahead of b, so a redeploy takes the old segment's
        // position instead of being appended.
        assertArrayEquals(new ProgramSegment[] {redeployed[0], b},
            programMgr.getProgramSegments(null));
    }

    @Test
    public void listsByName() throws DeploymentException
    {
        ProgramSegment a = deploy("a", "");
        ProgramSegment b = deploy("b", "");
        ProgramSegment c = deploy("c", "");

        // A null name array lists every segment in deployment order.
        assertArrayEquals(new ProgramSegment[] {a, b, c}, programMgr.getProgramSegments(null));
        // The names are asked in the order c, unknown, a, but the result follows deployment order,
        // a then c, and unknown names are skipped.
        assertArrayEquals(new ProgramSegment[] {a, c}, programMgr.getProgramSegments(
            new QName[] {name("c"), name("unknown"), name("a")}));
    }

    @Test
    public void removesByNameOrAll() throws DeploymentException
    {
        ProgramSegment a = deploy("a", "");
        ProgramSegment b = deploy("b", "");
        ProgramSegment c = deploy("c", "");

        // Only b is returned, because the unknown name removes nothing and is not reported.
        assertArrayEquals(new ProgramSegment[] {b},
            programMgr.removeProgramSegments(new QName[] {name("b"), name("unknown")}));
        assertArrayEquals(new ProgramSegment[] {a, c}, programMgr.getProgramSegments(null));
        // Removing with null returns all remaining segments, in deployment order.
        assertArrayEquals(new ProgramSegment[] {a, c}, programMgr.removeProgramSegments(null));
        assertEquals(0, programMgr.getProgramSegments(null).length);
    }

    @Test
    public void inlinesReferencedMacro() throws DeploymentException
    {
        // A macro reference such as t:seg.m resolves to {urn:test}seg.m, that is, the segment id
        // and the macro id joined by a dot.
        ProgramSegment segment = deploy("seg",
            "<ice:macro id='m'><ice:assign target='a' value='1'/><ice:assign target='b' value='2'/>"
            + "</ice:macro><ice:macro id='empty'/>"
            + "<ice:onEvent><ice:branch condition='x = 1' macro='t:seg.m'/></ice:onEvent>"
            + "<ice:onEvent><ice:branch macro='t:seg.m' xmlns:fn='urn:other'/>"
            + "<ice:branch macro='t:seg.empty'/><ice:emit event='e'/></ice:onEvent>");

        List<Statement> statements = statements(segment, 0);
        assertEquals(3, statements.size());
        Branch branch = (Branch) statements.get(0);
        // The distance of 3 runs from the branch at index 0 to the first statement after the two
        // inlined assigns, at index 3.
        assertEquals(3, branch.getDistance());
        // The given condition is wrapped in fn:not, with fn bound to a function namespace that is
        // in scope.
        assertEquals("fn:not(x = 1)", branch.getCondition());
        assertEquals("a", ((Assign) statements.get(1)).getTarget());
        assertEquals("b", ((Assign) statements.get(2)).getTarget());

        // The fn prefix is taken on the branch, so another is chosen; the empty macro's branch
        // is dropped.
        statements = statements(segment, 1);
        // A branch with no condition gets false() as its condition.
        assertEquals("fn1:false()", ((Branch) statements.get(0)).getCondition());
        // The branch and the two assigns of m, then the emit, make four; the branch that
        // referenced the empty macro is not there.
        assertEquals(4, statements.size());
        assertTrue(statements.get(3) instanceof Emit);
    }

    private void assertRejected(String text, String message)
    {
        DeploymentException e = assertThrows(DeploymentException.class,
            () -> programMgr.addProgramSegment(text));
        // The actual message is passed as the failure text, so a mismatch shows what the manager
        // reported.
        assertTrue(e.getMessage().contains(message), e.getMessage());
    }

    private void assertRejectedStatement(String onEventBody, String message)
    {
        // The body is wrapped in one onEvent of a segment with the valid id s.
        assertRejected(segment("s", "<ice:onEvent>" + onEventBody + "</ice:onEvent>"), message);
    }

    @Test
    public void rejectsInvalidSegments() throws DeploymentException
    {
        // The unterminated text fails in the XML parser, whose message is passed through.
        assertRejected("<ice:iceProgramSegment", "XML document structures must start and end");
        // The root element is in no namespace, so no segment element is found.
        assertRejected("<other/>", "Ice program segment root element not found");
        // An id starting with a digit is not an NCName.
        assertRejected(segment("1s", ""), "Invalid id '1s' (not an NCName)");
        // A missing id is reported with the value null in the message.
        assertRejected("<iceProgramSegment xmlns='urn:ice:language' targetNamespace='urn:t'/>",
            "Invalid id attribute null");
        assertRejected("<iceProgramSegment xmlns='urn:ice:language' id='s'/>",
            "Invalid targetNamespace attribute null");
        // The prefix u has no declaration in scope.
        assertRejected(segment("s", "<ice:onEvent rootElement='u:x'/>"), "Unbound prefix 'u'");
        assertRejectedStatement("<ice:assign value='1'/>", "No target attribute");
        assertRejectedStatement("<ice:emit/>", "No event reference");
        assertRejectedStatement("<ice:fanOut/>", "No targetRootElement attribute");
        assertRejectedStatement("<ice:branch distance='two'/>", "Non-numeric distance 'two'");
        assertRejectedStatement("<ice:fanOut targetRootElement='t:c' oneMatch='often'/>",
            "Invalid option 'often'");
        // A terminate placed directly in an onEvent, and not inside a fanOut, is rejected.
        assertRejectedStatement("<ice:terminate/>", "Unexpected child element");
        assertRejectedStatement("<ice:branch macro='t:s.missing'/>", "Unknown macro");
        // A macro whose own body references that macro is also reported as unknown.
        assertRejected(segment("s", "<ice:onEvent><ice:branch macro='t:s.m'/></ice:onEvent>"
            + "<ice:macro id='m'><ice:branch macro='t:s.m'/></ice:macro>"), "Unknown macro");
        // A branch may name a distance or a macro, not both.
        assertRejected(segment("s", "<ice:macro id='m'/><ice:onEvent>"
            + "<ice:branch distance='1' macro='t:s.m'/></ice:onEvent>"),
            "having both a distance and a macro reference");
        // A failed deploy leaves the deployed segments as they were.
        assertEquals(0, programMgr.getProgramSegments(null).length);
    }
}
