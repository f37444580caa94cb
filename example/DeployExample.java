/*
 * Reads each file named on the command line, hands its text to the program manager to parse and
 * deploy, and prints the new segment's qualified name, the segment it replaced if there was one,
 * and each onEvent with its statements. The print method walks a statement list and recurses into
 * fanOut statements with a deeper indent. After all files are handled, the manager is asked for
 * all deployed segments and their names are listed.
 */
import com.ibm.wbimonitor.ice.machine.DeploymentException;
import com.ibm.wbimonitor.ice.machine.IProgramMgr;
import com.ibm.wbimonitor.ice.machine.programMgr.ProgramMgrFactory;
import com.ibm.wbimonitor.ice.program.Assign;
import com.ibm.wbimonitor.ice.program.Branch;
import com.ibm.wbimonitor.ice.program.Emit;
import com.ibm.wbimonitor.ice.program.FanOut;
import com.ibm.wbimonitor.ice.program.OnEvent;
import com.ibm.wbimonitor.ice.program.ProgramSegment;
import com.ibm.wbimonitor.ice.program.Statement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Deploys the Ice program segment files named on the command line, prints what each deploy
 * gave, then the names of all deployed segments.
 */
public class DeployExample
{
    /**
     * Deploys each file in turn; a file that fails is reported and the next one is tried.
     */
    public static void main(String[] args) throws IOException
    {
        IProgramMgr programMgr = ProgramMgrFactory.getProgramMgr();
        for (String file : args)
        {
            try
            {
                ProgramSegment[] deployed = programMgr.addProgramSegment(
                    Files.readString(Path.of(file)));
                // By the manager's contract, index 0 holds the new segment and index 1 holds the
                // segment it replaced, or null, in which case nothing about a replacement is
                // printed.
                System.out.println(file + ": deployed " + deployed[0].getQualifiedName()
                    + (deployed[1] == null ? "" : ", replacing " + deployed[1].getQualifiedName()));
                for (OnEvent onEvent : deployed[0].getOnEvents())
                {
                    System.out.println("  onEvent " + onEvent.getRootElement() + " filter "
                        + onEvent.getFilter());
                    print(onEvent.getStatements(), "    ");
                }
            }
            catch (DeploymentException e)
            {
                // A DeploymentException ends only this file's attempt, but an IOException from
                // reading the file is not caught here and stops main.
                System.out.println(file + ": not deployed: " + e.getMessage());
            }
        }
        System.out.println("Deployed segments:");
        // Passing null asks for every deployed segment, in deployment order.
        for (ProgramSegment segment : programMgr.getProgramSegments(null))
        {
            System.out.println("  " + segment.getQualifiedName());
        }
    }

    private static void print(List<Statement> statements, String indent)
    {
        for (Statement statement : statements)
        {
            if (statement instanceof Assign assign)
            {
                System.out.println(indent + "assign " + assign.getTarget() + " = "
                    + assign.getValue());
            }
            else if (statement instanceof Branch branch)
            {
                // A branch may have no distance or condition, and string concatenation then prints
                // "null".
                System.out.println(indent + "branch " + branch.getDistance() + " if "
                    + branch.getCondition());
            }
            else if (statement instanceof Emit emit)
            {
                System.out.println(indent + "emit " + emit.getEvent());
            }
            else if (statement instanceof FanOut fanOut)
            {
                System.out.println(indent + "fanOut " + fanOut.getTargetRootElement() + " where "
                    + fanOut.getCorrelationPredicate() + " (" + fanOut.getNoMatches() + ", "
                    + fanOut.getOneMatch() + ", " + fanOut.getMultipleMatches() + ")");
                // A fanOut holds its own statement list, which is printed two spaces deeper
                // beneath the fanOut line.
                print(fanOut.getStatements(), indent + "  ");
            }
            else
            {
                // Any statement that is not one of the four types checked above is printed as
                // terminate.
                System.out.println(indent + "terminate");
            }
        }
    }
}
