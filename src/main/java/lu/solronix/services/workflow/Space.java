package lu.solronix.services.workflow;

import java.util.HashMap;
import java.util.Map;

/**
 * Les entrées d'une exécution de workflow. Chaque exécution part d'une copie de l'espace global.
 */
public class Space {

    private static Space globalSpace = new Space();

    private final Map<Entry, Object> entries = new HashMap<Entry, Object>();

    public synchronized void write(Entry entry, Object value) {
        entries.put(entry, value);
    }

    public synchronized Object read(Entry entry) {
        return entries.get(entry);
    }

    /**
     * @return un nouvel espace, qui contient une copie des entrées de l'espace global
     */
    public static synchronized Space get() {
        Space space = new Space();
        synchronized (globalSpace) {
            space.entries.putAll(globalSpace.entries);
        }
        return space;
    }

    public static synchronized void setGlobalSpace(Space space) {
        globalSpace = space;
    }
}
