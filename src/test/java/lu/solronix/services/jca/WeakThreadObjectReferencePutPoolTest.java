/*
 * Checks that the pool gives one object per key and per thread, keeps references in a separate
 * map, and builds anew after clear empties it.
 */
package lu.solronix.services.jca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Collection;

import org.junit.Test;

public class WeakThreadObjectReferencePutPoolTest {

    /**
     * Each buildObject call returns a new Object, so object identity alone shows whether the pool
     * reused an object or built another.
     */
    private final WeakThreadObjectReferencePutPool<String, Object> pool = new WeakThreadObjectReferencePutPool<String, Object>() {
        @Override
        protected Object buildObject(String key) {
            return new Object();
        }
    };

    /**
     * Written by the worker thread and read only after join, which makes the write visible to the
     * test thread.
     */
    private Object autreThread;

    @Test
    public void unObjetParThreadEtReferences() throws Exception {
        Object obj = pool.get("k");
        assertSame(obj, pool.get("k"));
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    autreThread = pool.get("k");
                } catch (ObjectCreationException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        thread.start();
        thread.join();
        assertNotSame(obj, autreThread);

        pool.putReference("ref", "valeur");
        assertEquals("valeur", pool.getReference("ref"));
        // Taken before a second put under another key; the asserted size of 1 pins that this put
        // does not grow the collection already obtained.
        Collection<Object> valeurs = pool.getReferenceValues();
        pool.putReference("autre", "valeur");
        assertEquals(1, valeurs.size());
        pool.clear();
        assertTrue(pool.isEmpty());
        // After clear, the same key on the same thread gets a newly built object rather than the
        // earlier one.
        assertNotSame(obj, pool.get("k"));
    }
}
