package lu.solronix.services.jca;

import static lu.solronix.services.jca.ApiTest.init;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import lu.solronix.services.cci.FileRecord;
import lu.solronix.services.workflow.Space;

import org.junit.Test;

public class ApiFileListenerTest {

    static final String CONFIG = "src/test/resources/listener-test.xml";

    static final File INBOX = new File("target/test-inbox");

    static final File EFILE = new File("target/test-efile");

    /** Dépose le fichier d'un bloc dans la boîte de réception, après avoir effacé celui du dépôt EFile */
    static void drop(String name, String content) throws Exception {
        new File(EFILE, name).delete();
        File tmp = new File("target", name);
        Files.write(tmp.toPath(), content.getBytes("UTF-8"));
        Files.move(tmp.toPath(), new File(INBOX, name).toPath());
    }

    static void await(File file, boolean exists) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists() != exists; i++) {
            Thread.sleep(100);
        }
        assertEquals(file.getPath(), exists, file.exists());
    }

    @Test
    public void groupesCompletsTraitesSelonLeurEvenement() throws Exception {
        Api api = init(CONFIG);
        new File(INBOX, "y.xml").delete();
        api.start();
        drop("y.xml", "<doc><event>deposit</event></doc>");
        drop("x.pdf", "pdf");
        drop("x.xml", "<doc><event>deposit</event></doc>");
        drop("z.pdf", "pdf");
        drop("z.xml", "<doc/>");
        await(new File(EFILE, "x.xml"), true);
        await(new File(EFILE, "x.pdf"), true);
        // sans tag : le workflow par défaut "purge" supprime le groupe sans le déposer
        await(new File(INBOX, "z.xml"), false);
        assertFalse(new File(EFILE, "z.xml").exists());
        assertFalse(new File(INBOX, "z.pdf").exists());
        assertTrue(new File(INBOX, "y.xml").exists());
        // DTD externe ignorée : l'évènement est lu
        drop("d.pdf", "pdf");
        drop("d.xml", "<!DOCTYPE doc SYSTEM \"absente.dtd\"><doc><event>deposit</event></doc>");
        await(new File(EFILE, "d.xml"), true);
        // le rechargement arrête les anciens listeners ; start() lance les nouveaux
        api.init();
        drop("r.pdf", "pdf");
        drop("r.xml", "<doc><event>deposit</event></doc>");
        Thread.sleep(500);
        assertTrue(new File(INBOX, "r.xml").exists());
        api.start();
        await(new File(EFILE, "r.xml"), true);
    }

    @Test
    public void listenersEtEspaceGlobalApresInit() throws Exception {
        Api api = init(CONFIG);
        assertEquals("inbox", api.getConnectionByIdListener("scan").getId());
        assertNull(api.getConnectionByIdListener("inconnu"));

        FileRecord ax = new FileRecord(new File("a.xml")), ap = new FileRecord(new File("a.pdf"));
        FileRecord bx = new FileRecord(new File("b.xml"));
        assertEquals(Arrays.asList(Arrays.asList(ax, ap), Arrays.asList(bx)),
                api.getGroupingCriteriaByIdListener("scan").group(Arrays.asList(ax, bx, ap)));
        assertEquals(Arrays.asList(Arrays.asList(ax, bx, ap)),
                api.getGroupingCriteriaByIdListener("brut").group(Arrays.asList(ax, bx, ap)));

        assertArrayEquals(new String[] { ".*\\.xml", ".*\\.pdf" }, api.getMadatoryFileterByIdListener("scan"));
        assertNull(api.getMadatoryFileterByIdListener("brut"));

        assertEquals(Api.getExternalConfigFileUrl(), Space.get().read(Api.URL_CONFIG_FILE));
        assertEquals("EFILE", ((ApiEnvironmentProperties) Space.get().read(Api.PROP_ENV)).getEfileApplicationName(true));
    }

    @Test
    public void initEchoueSurListenerSansDelaiOuConnexionSansRepertoire() {
        try {
            init("src/test/resources/listener-no-delay.xml");
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Paramètres insuffisants"));
        }
        try {
            init("src/test/resources/connection-no-dir.xml");
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("depot"));
        }
    }
}
