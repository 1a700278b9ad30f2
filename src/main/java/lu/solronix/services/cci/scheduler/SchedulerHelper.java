package lu.solronix.services.cci.scheduler;

import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.quartz.Scheduler;
import org.quartz.impl.StdSchedulerFactory;

/**
 * Le scheduler Quartz de l'API
 */
public final class SchedulerHelper {

    private static Scheduler scheduler;

    private SchedulerHelper() {
    }

    /**
     * Lit les propriétés Quartz, arrête le scheduler chargé auparavant, puis construit et démarre le nouveau
     *
     * @param url
     *            emplacement des propriétés Quartz
     * @throws Exception
     */
    public static synchronized void loadResource(URL url) throws Exception {
        Properties properties = new Properties();
        InputStream in = url.openStream();
        try {
            properties.load(in);
        } finally {
            in.close();
        }
        if (scheduler != null) {
            scheduler.shutdown();
        }
        scheduler = new StdSchedulerFactory(properties).getScheduler();
        scheduler.start();
    }

    /**
     * @return le scheduler chargé, null s'il n'y en a pas
     */
    public static synchronized Scheduler getScheduler() {
        return scheduler;
    }
}
