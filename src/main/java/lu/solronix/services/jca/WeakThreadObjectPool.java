package lu.solronix.services.jca;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Pool d'objets par thread : les objets d'un thread mort disparaissent avec lui
 */
public abstract class WeakThreadObjectPool<K, V> {

    private final Map<Thread, Map<K, V>> threadMaps = new WeakHashMap<Thread, Map<K, V>>();

    /**
     * @return les objets du thread courant (créés au premier appel)
     */
    protected synchronized Map<K, V> getThreadMap() {
        Map<K, V> map = threadMaps.get(Thread.currentThread());
        if (map == null) {
            map = new HashMap<K, V>();
            threadMaps.put(Thread.currentThread(), map);
        }
        return map;
    }

    /**
     * @return l'objet du thread courant, null s'il n'y en a pas
     */
    public synchronized V get(K key) throws ObjectCreationException {
        return getThreadMap().get(key);
    }

    public synchronized V put(K key, V value) {
        return getThreadMap().put(key, value);
    }

    /**
     * Vide le pool de tous les threads
     */
    public synchronized void clear() {
        threadMaps.clear();
    }

    public synchronized boolean isEmpty() {
        for (Map<K, V> map : threadMaps.values()) {
            if (!map.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
