package lu.solronix.services.cci;

/**
 * Une connexion d'un adaptateur
 */
public interface Connection {

    String getId();

    String getProperty(String key);
}
