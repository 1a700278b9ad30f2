/*
 * On each tick of its own Timer, lists the connection directory, wraps the regular files in
 * FileRecords sorted by path, groups them, and runs a workflow for each group that passes
 * mandatoryFilter. The workflow name is the eventIdTag text of the first XML file in the group
 * that has it, or else eventIdByDefault. The group reaches the activities in a fresh Space under
 * FILE_RECORDS. startListener must run before stopListener has a timer to cancel.
 */
package lu.solronix.services.cci;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import lu.solronix.services.cci.group.CompositeGroupingCriteria;
import lu.solronix.services.cci.group.GroupingCriteria;
import lu.solronix.services.log.Log;
import lu.solronix.services.log.LogFactory;
import lu.solronix.services.util.StringExtended;
import lu.solronix.services.workflow.Entry;
import lu.solronix.services.workflow.EntryImpl;
import lu.solronix.services.workflow.Space;
import lu.solronix.services.xml.XMLUtility;

import org.w3c.dom.Element;

/**
 * Listener sur le répertoire d'une FileConnection : toutes les <code>delay</code> ms, regroupe ses fichiers et remet
 * chaque groupe complet au workflow de son évènement. Après une exécution sans erreur, les fichiers du groupe encore
 * dans le répertoire sont supprimés ; après une erreur, ils restent.
 */
public class FileListener extends ConnectionListener {

    /** les FileRecord du groupe traité */
    public static Entry FILE_RECORDS = new EntryImpl("FILE_RECORDS");

    private static final Log log = LogFactory.getLog(FileListener.class);

    private Timer timer;

    @Override
    public void startListener() throws ListenerStartingException {
        // Only a FileConnection gives a directory to list, so any other connection stops the start
        // here.
        if (!(connection instanceof FileConnection)) {
            throw new ListenerStartingException("La connexion du listener " + id + " n'est pas une FileConnection : "
                    + connection);
        }
        final File dir = ((FileConnection) connection).getDirectory();
        // Runs the first poll at once and then every delay ms on this thread; Timer rejects a
        // period that is not positive, which isCorrect rules out.
        timer = new Timer("FileListener-" + id);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                poll(dir);
            }
        }, 0, delay);
    }

    @Override
    public void stopListener() throws ListenerStoppingException {
        // The timer is null if the listener was never started; a cancelled Timer cannot be reused,
        // so a new start creates a new one.
        if (timer != null) {
            timer.cancel();
        }
    }

    private void poll(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null if the directory is missing or cannot be read; that tick then does
        // nothing.
        if (files == null) {
            return;
        }
        // Sorting by path keeps the groups and their order the same from one poll to the next.
        Arrays.sort(files);
        List<FileRecord> records = new ArrayList<FileRecord>();
        for (File file : files) {
            if (file.isFile()) {
                records.add(new FileRecord(file));
            }
        }
        GroupingCriteria<FileRecord> criteria = groupingCriteria;
        // With no criterion and no limits, every file shares the same empty key list, so all files
        // form one group. An empty directory gives no group at all.
        if (criteria == null) {
            criteria = new CompositeGroupingCriteria<FileRecord>();
        }
        for (List<FileRecord> group : criteria.group(records)) {
            // An incomplete group is skipped and its files stay for a later poll.
            if (isComplete(group)) {
                process(group);
            }
        }
    }

    /**
     * @return vrai si chaque expression de mandatoryFilter correspond au nom d'un des fichiers du groupe
     */
    private boolean isComplete(List<FileRecord> group) {
        if (mandatoryFilter == null) {
            return true;
        }
        // Example: with {".*\\.xml", ".*\\.pdf"} and a group holding only a.pdf, the first
        // expression finds nothing, so the result is false. matches needs the whole name to match.
        for (String regex : mandatoryFilter) {
            boolean found = false;
            for (FileRecord record : group) {
                found |= record.getName().matches(regex);
            }
            if (!found) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return le texte du premier élément eventIdTag des fichiers xml du groupe, sinon eventIdByDefault
     */
    private String getEventId(List<FileRecord> group) {
        if (!StringExtended.isStringNull(eventIdTag)) {
            for (FileRecord record : group) {
                try {
                    // A file that does not parse as XML throws and is skipped. The first file that
                    // has the element wins, and its text is trimmed.
                    Element tag = XMLUtility.getElement(XMLUtility.xml2Dom(new FileInputStream(record.getFile())),
                            eventIdTag, 0);
                    if (tag != null) {
                        return tag.getTextContent().trim();
                    }
                } catch (Exception e) {
                    // fichier non xml
                }
            }
        }
        return eventIdByDefault;
    }

    private void process(List<FileRecord> group) {
        String eventId = getEventId(group);
        // Space.get starts from a copy of the global space, so these entries stay within this run.
        Space space = Space.get();
        space.write(Entry.LOG, log);
        space.write(Entry.WORKFLOW, eventId);
        space.write(FILE_RECORDS, group);
        try {
            // Runs on the timer thread, so later ticks wait until this run ends.
            workflowManager.executeWorkflow(space);
            log.info(space.read(Entry.TRACE));
            for (FileRecord record : group) {
                record.getFile().delete();
            }
        } catch (Exception e) {
            // The files are not deleted, so the same group is tried again on the next poll.
            log.error("Echec du workflow " + eventId + " du listener " + id + " : " + e.getMessage(), e);
        }
    }
}
