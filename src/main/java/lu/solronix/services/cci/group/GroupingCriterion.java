package lu.solronix.services.cci.group;

import java.util.Map;

/**
 * Un critère de regroupement : donne la clé d'un élément
 */
public interface GroupingCriterion<T> {

    /**
     * @param parameters
     *            les paramètres (noeuds <code>&lt;parameter name value&gt;</code>) du critère
     */
    void init(Map<String, String> parameters);

    String getKey(T element);
}
