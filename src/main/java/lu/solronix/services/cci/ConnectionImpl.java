package lu.solronix.services.cci;

import java.util.LinkedHashMap;
import java.util.Map;

import lu.solronix.services.util.StringExtended;

/**
 * Connexion dont les propriétés sont lues dans la configuration. Utilisée telle quelle, c'est une connexion sans
 * propriété (la connexion EFile par exemple).
 */
public class ConnectionImpl implements Connection {

    private String id;

    private final Map<String, String> properties = new LinkedHashMap<String, String>();

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public String getProperty(String key) {
        return properties.get(key);
    }

    /**
     * @return vrai si chaque propriété a une valeur
     * @throws IllegalStateException
     *             nommant la propriété sans valeur si <code>throwException</code> est vrai
     */
    public boolean isCorrect(boolean throwException) {
        for (Map.Entry<String, String> property : properties.entrySet()) {
            if (StringExtended.isStringNull(property.getValue())) {
                if (throwException) {
                    throw new IllegalStateException("La propriété '" + property.getKey() + "' de la connexion " + id
                            + " n'a pas de valeur.");
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Prépare la ressource de la connexion : rien ici, une sous-classe prépare la sienne
     *
     * @throws Exception
     */
    public void init() throws Exception {
    }

    @Override
    public String toString() {
        return getClass().getName() + " " + id + " " + properties;
    }
}
