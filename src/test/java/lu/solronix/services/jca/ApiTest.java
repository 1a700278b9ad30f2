package lu.solronix.services.jca;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import lu.solronix.services.cci.ConnectionImpl;

import org.junit.Test;

public class ApiTest {

    static Api init(String config) throws ApiException {
        Api.setExternalConfigFileUrl(config);
        Api api = Api.getInstance();
        api.init();
        return api;
    }

    @Test
    public void initChargeProprietesEtAdaptateurs() throws Exception {
        Api api = init("src/test/resources/api-test.xml");
        assertEquals("Luxembourg", Api.getEnvironnementProperty("region"));
        assertEquals("depot", api.getEFileConnection(true).getId());
        assertSame(api.getEFileConnection(true), api.getAdapterConnection("EFILE", "depot"));
        assertNull(api.getAdapterConnection("OLD", "archive"));

        ConnectionImpl ajout = new ConnectionImpl();
        ajout.setId("ajout");
        api.addAdapterConnection("EFILE", ajout);
        assertSame(ajout, api.getAdapterConnection("EFILE", "ajout"));
        try {
            api.addAdapterConnection("OLD", ajout);
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage().contains("OLD"));
        }
        assertTrue(api.description().contains("Adapter EFILE"));
        assertTrue(!api.description().contains("OLD"));
    }

    @Test
    public void initEchoueSansConnexionEFileDefinie() {
        try {
            init("src/test/resources/api-missing-key.xml");
            fail();
        } catch (ApiException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("efileConnectionName"));
        }
    }
}
