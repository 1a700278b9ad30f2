package lu.solronix.services.jca;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import lu.solronix.services.cci.FileConnection;
import lu.solronix.services.cci.FileListener;
import lu.solronix.services.cci.FileRecord;
import lu.solronix.services.workflow.Activity;
import lu.solronix.services.workflow.Space;

/**
 * Déplace les fichiers du groupe (FileListener.FILE_RECORDS) dans le répertoire de la connexion EFile, en remplaçant
 * un fichier de même nom
 */
public class MoveToEFileActivity implements Activity {

    @SuppressWarnings("unchecked")
    public void execute(Space space) throws Exception {
        File dir = ((FileConnection) Api.getInstance().getEFileConnection(true)).getDirectory();
        for (FileRecord record : (List<FileRecord>) space.read(FileListener.FILE_RECORDS)) {
            Files.move(record.getFile().toPath(), new File(dir, record.getName()).toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
