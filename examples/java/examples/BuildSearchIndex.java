/*
 * Library example: builds the full-text index of a knowledge base, search.idx, beside its topic
 * pages, which is where the search pane and the helper applet look for it.
 *
 *   examples.BuildSearchIndex <kb folder> [toc file] [addresses file]
 *
 * Every toc entry with a Local url is indexed as one topic (its Name is the title). The topic pages
 * must be well-formed XML. Without an addresses file the index has the single address
 * "All Content".
 */
package examples;

import com.bratator.kb.index.IKBTopicSource;
import com.bratator.kb.index.impl.KBAddresses;
import com.bratator.kb.index.impl.KBIndexer;
import com.bratator.kb.index.impl.StartAddressAdjuster;
import com.bratator.kb.index.impl.StartAddressBuilder;
import com.bratator.kb.parsers.TocItem;
import com.bratator.kb.parsers.TocParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;

public class BuildSearchIndex {
    public static void main(String[] args) throws Exception {
        File kb = new File(args[0]);
        TocItem root = (TocItem) new TocParser()
            .parse(new File(kb, args.length > 1 ? args[1] : "toc.hhc").toURI().toURL(), "UTF8")
            .getLeadingItem();
        KBIndexer indexer = new KBIndexer(new File(kb, "search.idx").getPath());
        indexer.setAddresses(new KBAddresses(new File(kb, args.length > 2 ? args[2] : "addresses.xml").getPath()));
        index(indexer, kb, root);
        indexer.flushToDisk();
        System.out.println("Written " + new File(kb, "search.idx"));
    }

    private static void index(KBIndexer indexer, File kb, TocItem item) throws Exception {
        for (Enumeration<TocItem> e = item.getChildren(); e.hasMoreElements();) {
            TocItem child = e.nextElement();
            if (child.getParam("Local") != null) {
                indexer.index(new Topic(kb, child.getParam("Name"), child.getParam("Local")));
            }
            index(indexer, kb, child);
        }
    }

    private static class Topic implements IKBTopicSource {
        private final File file_;
        private final String title_;
        private final String url_;

        Topic(File kb, String title, String url) {
            // The page is read without the "#part" of its url; the searcher picks the part again.
            int pos = url.indexOf('#');
            file_ = new File(kb, pos < 0 ? url : url.substring(0, pos));
            title_ = title;
            url_ = url;
        }

        public String getTitle() { return title_; }
        public String getUrl() { return url_; }
        public StartAddressAdjuster getAddress() { return StartAddressBuilder.EMPTY_ADJUSTER; }
        public InputStream getInputStream() throws java.io.IOException { return new FileInputStream(file_); }
        public String getSystemId() { return file_.toURI().toString(); }
    }
}
