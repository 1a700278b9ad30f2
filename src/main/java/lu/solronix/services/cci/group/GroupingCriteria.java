package lu.solronix.services.cci.group;

import java.util.List;

/**
 * Regroupe des éléments selon des critères, en groupes limités en nombre de fichiers et en taille
 */
public interface GroupingCriteria<T> {

    void setMaxSizeMeg(int maxSizeMeg);

    void setMaxFile(int maxFile);

    void add(GroupingCriterion<T> criterion);

    List<List<T>> group(List<T> elements);
}
