/*
 * Keeps two stores per key: a shared reference map written by put and putReference, and the parent
 * pool's thread map, which get fills through buildObject when the parent returns null. clear
 * empties both, and isEmpty needs both empty.
 */
package lu.solronix.services.jca;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class WeakThreadObjectReferencePutPool<K, V> extends
                                                             WeakThreadObjectPool<K, V> {

    private final Map<K, V> referenceMap;

    protected abstract V buildObject(K key) throws ObjectCreationException;


    public WeakThreadObjectReferencePutPool() {
        super();
        this.referenceMap = new HashMap<K, V>();
    }

    @Override
    public final synchronized V put(K key, V value) {
        // Writes only to the reference map, never the thread map, and returns the value the key
        // held before, or null.
        return putReference(key, value);
    }

    @Override
    public final synchronized void clear() {
        super.clear();
        this.referenceMap.clear();
    }

    @Override
    public boolean isEmpty() {
        return this.referenceMap.isEmpty() && super.isEmpty();
    }

    public final synchronized Collection<V> getReferenceValues() {
        // The copy is taken under the lock, so later puts or clear leave the returned snapshot
        // unchanged.
        return Collections.unmodifiableCollection(new ArrayList<V>(this.referenceMap.values()));
    }

    public final synchronized V putReference(K key, V value) {
        return this.referenceMap.put(key, value);
    }

    public final synchronized V getReference(K key) {
        return this.referenceMap.get(key);
    }

    @Override
    public final synchronized V get(K key) throws ObjectCreationException {
        // If buildObject throws, the exception propagates and nothing is stored for the key.
        V value = super.get(key);
        if (value == null) {
            // Not yet pooled for this thread: build it and cache it in the thread map
            value = buildObject(key);
            getThreadMap().put(key, value);
        }
        return value;
    }
}
