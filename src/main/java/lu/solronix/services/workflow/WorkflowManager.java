package lu.solronix.services.workflow;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lu.solronix.services.util.URLBuilder;
import lu.solronix.services.xml.XMLUtility;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Charge les workflows et les exécute. Format :
 *
 * <pre>
 * &lt;workflows&gt;&lt;workflow name=&quot;deposit&quot;&gt;&lt;activity type=&quot;a.Class&quot;/&gt;...&lt;/workflow&gt;&lt;/workflows&gt;
 * </pre>
 */
public class WorkflowManager {

    /** les classes des activités de chaque workflow, par nom de workflow */
    private final Map<String, List<String>> workflows = new HashMap<String, List<String>>();

    /** incrémenté à chaque annulation */
    private volatile int cancellations;

    public WorkflowManager(String location) throws Exception {
        appendWorkflows(location);
    }

    /**
     * Ajoute les workflows ; un workflow de même nom qu'un workflow connu le remplace
     *
     * @param location
     *            ressource du class path, ou sinon URL ou chemin d'un fichier
     */
    public synchronized void appendWorkflows(String location) throws Exception {
        URL url = WorkflowManager.class.getClassLoader().getResource(location);
        if (url == null) {
            url = URLBuilder.urlFile(location);
        }
        Document doc = XMLUtility.xml2Dom(url.openStream());
        Element workflow;
        for (int i = 0; (workflow = XMLUtility.getElement(doc, "workflow", i)) != null; i++) {
            List<String> activities = new ArrayList<String>();
            Node activity;
            for (int j = 0; (activity = XMLUtility.getSubElement(workflow, "activity", j)) != null; j++) {
                activities.add(XMLUtility.getAttributeValue(activity, "type").trim());
            }
            workflows.put(XMLUtility.getAttributeValue(workflow, "name"), activities);
        }
    }

    /**
     * Exécute dans l'ordre une nouvelle instance de chaque activité du workflow nommé par Entry.WORKFLOW, et écrit
     * la trace, une ligne par activité, dans Entry.TRACE
     *
     * @throws Exception
     *             si le workflow est inconnu, si une activité échoue ou si l'exécution est annulée
     */
    public void executeWorkflow(Space space) throws Exception {
        int started = cancellations;
        String name = (String) space.read(Entry.WORKFLOW);
        List<String> activities;
        synchronized (this) {
            activities = workflows.get(name);
        }
        if (activities == null) {
            throw new Exception("Le workflow '" + name + "' est inconnu.");
        }
        StringBuffer trace = new StringBuffer();
        for (String type : activities) {
            if (cancellations != started) {
                throw new Exception("Le workflow '" + name + "' a été annulé.");
            }
            ((Activity) Class.forName(type).newInstance()).execute(space);
            trace.append("Workflow ").append(name).append(" : activité ").append(type).append(" exécutée\n");
        }
        space.write(Entry.TRACE, trace.toString());
    }

    /**
     * Les exécutions en cours s'arrêtent avant leur activité suivante
     */
    public synchronized void cancelWorkflows() {
        cancellations++;
    }
}
