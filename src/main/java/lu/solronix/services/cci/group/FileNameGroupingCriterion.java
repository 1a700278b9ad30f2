package lu.solronix.services.cci.group;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lu.solronix.services.cci.FileRecord;

/**
 * Regroupe les fichiers par une partie de leur nom : le paramètre <code>pattern</code> est une expression régulière
 * cherchée dans le nom, la clé est son premier groupe (toute la correspondance s'il n'en a pas), "" si elle n'est pas
 * trouvée. <code>^[^.]+</code> regroupe <code>a.xml</code> avec <code>a.pdf</code>.
 */
public class FileNameGroupingCriterion implements GroupingCriterion<FileRecord> {

    private Pattern pattern;

    public void init(Map<String, String> parameters) {
        pattern = Pattern.compile(parameters.get("pattern"));
    }

    public String getKey(FileRecord element) {
        Matcher matcher = pattern.matcher(element.getName());
        if (!matcher.find()) {
            return "";
        }
        return matcher.groupCount() > 0 ? matcher.group(1) : matcher.group();
    }
}
