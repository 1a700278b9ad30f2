package lu.solronix.services.util;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Construction d'URL à partir d'un emplacement
 */
public final class URLBuilder {

    private URLBuilder() {
    }

    /**
     * @param location
     *            une URL (<code>file:/...</code>) ou le chemin d'un fichier, relatif au répertoire de travail
     * @return l'URL, null si <code>location</code> est nul ou n'est ni une URL ni un chemin
     */
    public static URL urlFile(String location) {
        if (location == null) {
            return null;
        }
        try {
            return new URL(location);
        } catch (MalformedURLException e) {
            try {
                return new File(location).getAbsoluteFile().toURI().toURL();
            } catch (MalformedURLException e2) {
                return null;
            }
        }
    }
}
