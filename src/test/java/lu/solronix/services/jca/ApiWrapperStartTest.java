/*
 * Checks start and stop in the form the wrapper calls them. A start with no arguments returns 1. A
 * start with the configuration path as its only argument returns null. Two files dropped
 * afterwards are awaited in EFILE, and stop(0) returns 0.
 */
package lu.solronix.services.jca;

import static lu.solronix.services.jca.ApiFileListenerTest.EFILE;
import static lu.solronix.services.jca.ApiFileListenerTest.await;
import static lu.solronix.services.jca.ApiFileListenerTest.drop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.Test;

/** Démarrage et arrêt tels que le wrapper les appelle */
public class ApiWrapperStartTest {

    @Test
    public void startAvecLaConfigurationPourSeulParametre() throws Exception {
        Api api = Api.getInstance(ApiFileListenerTest.CONFIG);
        assertEquals(Integer.valueOf(1), api.start(new String[0]));
        assertNull(api.start(new String[] { ApiFileListenerTest.CONFIG }));
        // The files are dropped only after the successful start, so they arrive while the started
        // Api is running.
        drop("w.pdf", "pdf");
        drop("w.xml", "<event>deposit</event>");
        await(new File(EFILE, "w.xml"), true);
        await(new File(EFILE, "w.pdf"), true);
        assertEquals(0, api.stop(0));
    }
}
