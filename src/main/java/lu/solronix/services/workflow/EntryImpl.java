/*
 * Names a Space key. Without equals or hashCode, only the same instance reads back a written
 * value.
 */
package lu.solronix.services.workflow;

/**
 * Une clé nommée d'un Space
 */
public class EntryImpl implements Entry {

    private final String name;

    public EntryImpl(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
