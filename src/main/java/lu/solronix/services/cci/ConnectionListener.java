/*
 * Base of the listeners that watch one connection and hand what they find to a WorkflowManager.
 * Configuration fills the fields through the setters, and isCorrect checks them before a subclass
 * polls with startListener and stops with stopListener. eventIdTag, or else eventIdByDefault,
 * gives the name of the workflow to run. groupingCriteria and mandatoryFilter decide which items
 * go together and when a group is ready.
 */
package lu.solronix.services.cci;

import lu.solronix.services.cci.group.GroupingCriteria;
import lu.solronix.services.util.StringExtended;
import lu.solronix.services.workflow.WorkflowManager;

/**
 * Un listener (noeud <code>&lt;listener&gt;</code>) sur l'une de ses connexions : il écoute la connexion toutes les
 * <code>delay</code> ms et remet ce qu'il trouve au WorkflowManager de son adaptateur
 */
public abstract class ConnectionListener {

    protected String id;

    /**
     * Milliseconds between two polls; isCorrect requires it to be non-null and greater than zero.
     */
    protected Long delay;

    /**
     * Name of the XML element whose text gives the event id; when it is blank, only
     * eventIdByDefault is used.
     */
    protected String eventIdTag;

    protected String eventIdByDefault;

    protected Connection connection;

    /**
     * May be null; FileListener then falls back to an empty CompositeGroupingCriteria.
     */
    protected GroupingCriteria<FileRecord> groupingCriteria;

    /**
     * Regular expressions that must each match a name in the group; null means no requirement.
     */
    protected String[] mandatoryFilter;

    /**
     * Normally set by Adapter.addConnectionListener.
     */
    protected WorkflowManager workflowManager;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setDelay(Long delay) {
        this.delay = delay;
    }

    public void setEventIdTag(String eventIdTag) {
        this.eventIdTag = eventIdTag;
    }

    public void setEventIdByDefault(String eventIdByDefault) {
        this.eventIdByDefault = eventIdByDefault;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    public GroupingCriteria<FileRecord> getGroupingCriteria() {
        return groupingCriteria;
    }

    public void setGroupingCriteria(GroupingCriteria<FileRecord> groupingCriteria) {
        this.groupingCriteria = groupingCriteria;
    }

    public String[] getMandatoryFilter() {
        return mandatoryFilter;
    }

    public void setMandatoryFilter(String[] mandatoryFilter) {
        this.mandatoryFilter = mandatoryFilter;
    }

    public void setWorkflowManager(WorkflowManager workflowManager) {
        this.workflowManager = workflowManager;
    }

    /**
     * @return vrai si le listener a un identifiant, un délai positif et un tag ou un identifiant d'évènement par
     *         défaut
     */
    public boolean isCorrect() {
        // Example: with id "in", delay 500, a blank eventIdTag and eventIdByDefault "deposit", the
        // result is true; with both event fields blank, or with delay 0, it is false.
        return !StringExtended.isStringNull(id) && delay != null && delay > 0
                && !(StringExtended.isStringNull(eventIdTag) && StringExtended.isStringNull(eventIdByDefault));
    }

    public abstract void startListener() throws ListenerStartingException;

    public abstract void stopListener() throws ListenerStoppingException;

    @Override
    public String toString() {
        return getClass().getName() + " " + id + " delay=" + delay + " eventIdTag=" + eventIdTag
                + " eventIdByDefault=" + eventIdByDefault;
    }
}
