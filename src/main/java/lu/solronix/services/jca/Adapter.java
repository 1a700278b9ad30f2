/*
 * Holds an adapter's connections, keyed by id, and its listeners in the order they were added.
 * Each listener receives the adapter's WorkflowManager when it is added. setWorkflowManager must
 * therefore come before addConnectionListener, or the listener keeps a null manager.
 */
package lu.solronix.services.jca;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lu.solronix.services.cci.Connection;
import lu.solronix.services.cci.ConnectionImpl;
import lu.solronix.services.cci.ConnectionListener;
import lu.solronix.services.workflow.WorkflowManager;

/**
 * Un adaptateur (noeud <code>&lt;adapter&gt;</code>) : ses connexions, indexées par leur identifiant, et ses listeners
 */
public class Adapter {

    private final String id;

    private final Map<String, ConnectionImpl> connections = new LinkedHashMap<String, ConnectionImpl>();

    private final List<ConnectionListener> connectionListeners = new ArrayList<ConnectionListener>();

    private WorkflowManager workflowManager;

    public Adapter(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addConnection(ConnectionImpl connection) {
        // A second connection with the same id replaces the first and keeps the first one's place
        // in iteration order.
        connections.put(connection.getId(), connection);
    }

    /**
     * @return la connexion, null si elle est inconnue
     */
    public Connection getConnection(String connectionId) {
        return connections.get(connectionId);
    }

    public void setWorkflowManager(WorkflowManager workflowManager) {
        this.workflowManager = workflowManager;
    }

    /**
     * Ajoute un listener, qui reçoit le WorkflowManager de l'adaptateur
     */
    public void addConnectionListener(ConnectionListener listener) {
        // Only the manager set at this moment is passed on; a later setWorkflowManager does not
        // reach listeners already added.
        listener.setWorkflowManager(workflowManager);
        connectionListeners.add(listener);
    }

    public Collection<ConnectionListener> getConnectionListeners() {
        // Returns the internal list itself, so changes made through it change the adapter.
        return connectionListeners;
    }

    /**
     * @return le premier listener de cet identifiant, null s'il n'y en a pas
     */
    public ConnectionListener getConnectionListener(String listenerId) {
        for (ConnectionListener listener : connectionListeners) {
            if (listener.getId().equals(listenerId)) {
                return listener;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        // One indented line per connection, then one per listener, after the header line.
        StringBuffer sb = new StringBuffer("Adapter " + id + "\n");
        for (ConnectionImpl connection : connections.values()) {
            sb.append("  ").append(connection).append("\n");
        }
        for (ConnectionListener listener : connectionListeners) {
            sb.append("  ").append(listener).append("\n");
        }
        return sb.toString();
    }
}
