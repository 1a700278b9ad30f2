package lu.solronix.services.log;

import java.net.URL;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Fabrique des journaux
 */
public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> c) {
        return new Log(Logger.getLogger(c));
    }

    /**
     * Configure log4j à partir d'un fichier de propriétés
     */
    public static void setLoggerProperties(URL url) {
        PropertyConfigurator.configure(url);
    }
}
