package lu.solronix.services.jca;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import lu.solronix.services.util.StringExtended;

/**
 * Propriétés de l'environnement de l'API (fichier properties désigné par <code>&lt;environnement url&gt;</code>)
 */
public abstract class ApiEnvironmentProperties {

    /* Clés nécessaires à l'API */
    private static final String EFILE_APPLICATION_NAME = "efileApplicationName";

    private static final String EFILE_CONNECTION_NAME = "efileConnectionName";

    private Properties properties = new Properties();

    /**
     * Charge le fichier de propriétés, qui remplace les propriétés chargées auparavant
     *
     * @param url
     *            emplacement du fichier
     * @throws IOException
     */
    public void load(URL url) throws IOException {
        Properties loaded = new Properties();
        InputStream in = url.openStream();
        try {
            loaded.load(in);
        } finally {
            in.close();
        }
        properties = loaded;
    }

    /**
     * @return la valeur de la propriété, null si elle est absente
     */
    public String getEnvironmentProperty(String key) {
        return properties.getProperty(key);
    }

    public abstract String getEnvironmentProperty(String key, boolean throwException) throws ApiException;

    /**
     * @return vrai si les propriétés nécessaires à l'API sont définies
     * @throws ApiException
     *             si l'une d'elles manque et que <code>throwException</code> est vrai
     */
    public boolean checkProperties(boolean throwException) throws ApiException {
        return !StringExtended.isStringNull(getEfileApplicationName(throwException))
                & !StringExtended.isStringNull(getEfileConnectionName(throwException));
    }

    /**
     * @return le nom de l'adaptateur de la connexion EFile
     */
    public String getEfileApplicationName(boolean throwException) throws ApiException {
        return getEnvironmentProperty(EFILE_APPLICATION_NAME, throwException);
    }

    /**
     * @return le nom de la connexion EFile
     */
    public String getEfileConnectionName(boolean throwException) throws ApiException {
        return getEnvironmentProperty(EFILE_CONNECTION_NAME, throwException);
    }
}
