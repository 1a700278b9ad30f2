/*
 * Runs workflows loaded from workflows-a.xml through a WorkflowManager, each time with a Space
 * carrying the workflow name and a shared list. The activities either append their name to that
 * list or cancel every workflow. This lets the tests check execution order, trace lines, unknown
 * names, replacement by an appended file and cancellation from inside a running workflow. A new
 * manager is built before each test.
 */
package lu.solronix.services.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class WorkflowManagerTest {

    /**
     * Key of the list the activities append to; a List<String> must be written under it before
     * execution.
     */
    private static final Entry FAIT = new EntryImpl("FAIT");

    /**
     * Static so that Annulation can reach the manager of the current test; setUp replaces it each
     * time.
     */
    private static WorkflowManager manager;

    public static class Premiere implements Activity {
        @SuppressWarnings("unchecked")
        public void execute(Space space) {
            ((List<String>) space.read(FAIT)).add("premiere");
        }
    }

    public static class Seconde implements Activity {
        @SuppressWarnings("unchecked")
        public void execute(Space space) {
            ((List<String>) space.read(FAIT)).add("seconde");
        }
    }

    public static class Annulation implements Activity {
        public void execute(Space space) {
            manager.cancelWorkflows();
        }
    }

    @Before
    public void setUp() throws Exception {
        manager = new WorkflowManager("workflows-a.xml");
    }

    /**
     * Writes the workflow name and a fresh empty list, runs the workflow, then returns the same
     * space so callers read FAIT and TRACE from it.
     */
    private static Space run(String workflow) throws Exception {
        Space space = Space.get();
        space.write(Entry.WORKFLOW, workflow);
        space.write(FAIT, new ArrayList<String>());
        manager.executeWorkflow(space);
        return space;
    }

    @Test
    public void activitesExecuteesDansLOrdreAvecUneLigneDeTraceChacune() throws Exception {
        Space space = run("ordre");
        assertEquals(Arrays.asList("premiere", "seconde"), space.read(FAIT));
        // One trace line per activity, separated by newlines: the two activities of ordre give two
        // lines, in execution order.
        String[] trace = ((String) space.read(Entry.TRACE)).split("\n");
        assertEquals(2, trace.length);
        assertTrue(trace[0].contains("Premiere"));
        assertTrue(trace[1].contains("Seconde"));
    }

    @Test
    public void workflowInconnu() throws Exception {
        try {
            run("absent");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("absent"));
        }
    }

    @Test
    public void workflowAjouteRemplaceCeluiDeMemeNom() throws Exception {
        manager.appendWorkflows("src/test/resources/workflows-b.xml");
        // workflows-b.xml redefines ordre to run only Seconde, so after appending, ordre yields
        // just that name.
        assertEquals(Arrays.asList("seconde"), run("ordre").read(FAIT));
    }

    @Test
    public void annulationArreteLExecutionEnCoursSeulement() throws Exception {
        Space space = Space.get();
        space.write(Entry.WORKFLOW, "annule");
        List<String> fait = new ArrayList<String>();
        space.write(FAIT, fait);
        try {
            manager.executeWorkflow(space);
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage().contains("annulé"));
        }
        // The empty list shows that no activity of annule appended a name before execution
        // stopped.
        assertTrue(fait.isEmpty());
        // A later run of ordre on the same manager still completes both activities, so
        // cancellation affects only the execution in progress.
        assertEquals(Arrays.asList("premiere", "seconde"), run("ordre").read(FAIT));
    }
}
