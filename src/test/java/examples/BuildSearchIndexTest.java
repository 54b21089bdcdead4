/*
 * Copies the sample manual, without its search.idx, into a temporary folder, runs
 * BuildSearchIndex.main on it, and reads the new index back with ReadKBIndexFile, checking its
 * addresses, its topic list and searches under two address ids.
 */
package examples;

import static org.junit.Assert.assertEquals;

import com.bratator.kb.IAddress;
import com.bratator.kb.ITopic;
import com.bratator.kb.index.impl.read.ReadKBIndexFile;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BuildSearchIndexTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void indexesEveryTocTopicUnderEachAddress() throws Exception {
        Path kb = tmp.getRoot().toPath(), sample = Paths.get("examples/kb");
        for (Path p : (Iterable<Path>)Files.walk(sample)::iterator) {
            // Skipping search.idx makes the index read below the one main builds; each file's
            // parent folders are created as needed.
            if (!Files.isDirectory(p) && !p.endsWith("search.idx")) {
                Files.createDirectories(kb.resolve(sample.relativize(p)).getParent());
                Files.copy(p, kb.resolve(sample.relativize(p)));
            }
        }
        BuildSearchIndex.main(new String[] {kb.toString()});

        ReadKBIndexFile index = ReadKBIndexFile.create(new File(kb.toFile(), "search.idx").getPath());
        Vector<Object> found = new Vector<Object>();
        index.enumerateAddresses(found);
        assertEquals("Headings", ((IAddress)found.get(1)).getTitle());
        found.clear();
        index.enumerateTopics(found);
        assertEquals("topics/safety.htm#warnings", ((ITopic)found.get(4)).getUrl());
        found.clear();
        // "filter" is in the text of three topics and in one heading
        index.search(1, new Vector<String>(Arrays.asList("filter")), found, true);
        assertEquals(3, found.size());
        found.clear();
        // Under address id 2 only the topic whose heading holds "filter" is found.
        index.search(2, new Vector<String>(Arrays.asList("filter")), found, true);
        assertEquals("Filter replacement", ((ITopic)found.get(0)).getTitle());
        assertEquals(1, found.size());
        index.close();
    }
}
