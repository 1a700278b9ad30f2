package lu.solronix.services.workflow;

/**
 * Une clé d'un Space
 */
public interface Entry {

    /** le journal de l'exécution */
    Entry LOG = new EntryImpl("LOG");

    /** le nom du workflow à exécuter */
    Entry WORKFLOW = new EntryImpl("WORKFLOW");

    /** la trace de l'exécution */
    Entry TRACE = new EntryImpl("TRACE");

    String getName();
}
