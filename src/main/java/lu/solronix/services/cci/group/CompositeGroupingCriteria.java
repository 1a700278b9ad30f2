package lu.solronix.services.cci.group;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lu.solronix.services.cci.FileRecord;

/**
 * Les éléments qui ont les mêmes clés pour tous les critères forment un groupe (dans l'ordre de leur premier
 * élément). Chaque groupe est ensuite découpé, dans l'ordre, en groupes d'au plus <code>maxFile</code> fichiers et
 * d'au plus <code>maxSizeMeg</code> mégaoctets (un fichier plus gros forme un groupe à lui seul). 0 : pas de limite.
 */
public class CompositeGroupingCriteria<T extends FileRecord> implements GroupingCriteria<T> {

    private static final long MEGA = 1024L * 1024L;

    private final List<GroupingCriterion<T>> criteria = new ArrayList<GroupingCriterion<T>>();

    private int maxSizeMeg;

    private int maxFile;

    public void setMaxSizeMeg(int maxSizeMeg) {
        this.maxSizeMeg = maxSizeMeg;
    }

    public void setMaxFile(int maxFile) {
        this.maxFile = maxFile;
    }

    public void add(GroupingCriterion<T> criterion) {
        criteria.add(criterion);
    }

    public List<List<T>> group(List<T> elements) {
        Map<List<String>, List<T>> groupsByKeys = new LinkedHashMap<List<String>, List<T>>();
        for (T element : elements) {
            List<String> keys = new ArrayList<String>();
            for (GroupingCriterion<T> criterion : criteria) {
                keys.add(criterion.getKey(element));
            }
            List<T> group = groupsByKeys.get(keys);
            if (group == null) {
                group = new ArrayList<T>();
                groupsByKeys.put(keys, group);
            }
            group.add(element);
        }
        List<List<T>> result = new ArrayList<List<T>>();
        for (List<T> group : groupsByKeys.values()) {
            List<T> current = new ArrayList<T>();
            long size = 0;
            for (T element : group) {
                boolean full = (maxFile > 0 && current.size() >= maxFile)
                        || (maxSizeMeg > 0 && size + element.getSize() > maxSizeMeg * MEGA);
                if (full && !current.isEmpty()) {
                    result.add(current);
                    current = new ArrayList<T>();
                    size = 0;
                }
                current.add(element);
                size += element.getSize();
            }
            result.add(current);
        }
        return result;
    }
}
