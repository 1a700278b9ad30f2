package lu.solronix.services.cci.group;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import lu.solronix.services.cci.FileRecord;

import org.junit.Test;

public class CompositeGroupingCriteriaTest {

    private static final long KO = 1024L;

    private static FileRecord record(String name, final long size) {
        return new FileRecord(new File(name)) {
            @Override
            public long getSize() {
                return size;
            }
        };
    }

    @Test
    public void decoupageParNombreDeFichiers() {
        FileRecord a = record("a", 1), b = record("b", 1), c = record("c", 1);
        CompositeGroupingCriteria<FileRecord> criteria = new CompositeGroupingCriteria<FileRecord>();
        criteria.setMaxFile(2);
        assertEquals(Arrays.asList(Arrays.asList(a, b), Arrays.asList(c)), criteria.group(Arrays.asList(a, b, c)));
    }

    @Test
    public void decoupageParTailleUnFichierTropGrosEstSeul() {
        FileRecord a = record("a", 512 * KO), b = record("b", 512 * KO), c = record("c", 2048 * KO), d = record("d", 1);
        CompositeGroupingCriteria<FileRecord> criteria = new CompositeGroupingCriteria<FileRecord>();
        criteria.setMaxSizeMeg(1);
        List<List<FileRecord>> groups = criteria.group(Arrays.asList(a, b, c, d));
        assertEquals(Arrays.asList(Arrays.asList(a, b), Arrays.asList(c), Arrays.asList(d)), groups);
    }

    @Test
    public void clesDuCritereSurLeNomDeFichier() {
        FileNameGroupingCriterion criterion = new FileNameGroupingCriterion();
        criterion.init(Collections.singletonMap("pattern", "_(\\d+)\\."));
        assertEquals("42", criterion.getKey(record("scan_42.pdf", 1)));
        assertEquals("", criterion.getKey(record("scan.pdf", 1)));
        criterion.init(Collections.singletonMap("pattern", "^[^.]+"));
        assertEquals("scan_42", criterion.getKey(record("scan_42.pdf", 1)));
    }
}
