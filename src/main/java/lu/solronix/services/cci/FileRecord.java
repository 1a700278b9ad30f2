package lu.solronix.services.cci;

import java.io.File;

/**
 * Un fichier vu par un listener
 */
public class FileRecord {

    private final File file;

    public FileRecord(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }

    /**
     * @return la taille du fichier en octets
     */
    public long getSize() {
        return file.length();
    }
}
