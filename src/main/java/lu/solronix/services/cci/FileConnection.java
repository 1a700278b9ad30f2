package lu.solronix.services.cci;

import java.io.File;

/**
 * Connexion sur un répertoire (noeud <code>&lt;dir&gt;</code> de la connexion)
 */
public class FileConnection extends ConnectionImpl {

    public static final String FIELD_DIR_CONNECTION = "dir";

    public File getDirectory() {
        return new File(getProperty(FIELD_DIR_CONNECTION));
    }

    /**
     * Crée le répertoire s'il manque
     *
     * @throws Exception
     *             si ce n'est pas un répertoire
     */
    @Override
    public void init() throws Exception {
        File dir = getDirectory();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new Exception("Le répertoire " + dir.getAbsolutePath() + " de la connexion " + getId()
                    + " n'est pas un répertoire.");
        }
    }
}
