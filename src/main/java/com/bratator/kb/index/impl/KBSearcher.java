/*
 * Searches a knowledge-base index and confirms each candidate topic by reading its page from disk.
 * The index file's directory becomes the root against which topic URLs are resolved. A search asks
 * the index for topics under one address, then parses each topic's page with the query's proximity
 * matcher. Topics the matcher accepts get their contexts and target id and go to the collector,
 * with progress reported per topic.
 */
package com.bratator.kb.index.impl;

import com.bratator.kb.FakeTopic;
import com.bratator.kb.IAddress;
import com.bratator.kb.ITopic;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBSearchQuery;
import com.bratator.kb.index.IKBSearcher;
import com.bratator.kb.index.IKBTopicsCollector;
import com.bratator.kb.index.impl.html.KbHtmlParser;
import com.bratator.kb.index.impl.read.ReadKBIndexFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class KBSearcher implements IKBSearcher {

    public KBSearcher(String pathToFile) throws Exception {
        // Platform separators become '/', so on Windows "kb\index.dat" is opened as
        // "kb/index.dat".
        this(new File(pathToFile.replace(File.separatorChar, '/')));
    }

    public KBSearcher(File file) throws Exception {
        // Topic URLs found by search are resolved relative to this directory.
        root_ = file.getAbsoluteFile().getParentFile();
        file_ = ReadKBIndexFile.create(file.getPath());
        parser_ = new KbHtmlParser();
    }

    public void close() throws IOException {
        file_.close();
    }

    public void enumerateAddresses(Vector addresses) throws Exception {
        file_.enumerateAddresses(addresses);
    }

    public java.util.Vector getExistingWords(java.util.Vector texts) throws Exception {
        return file_.getExistingWords(texts);
    }

    public void search(IKBSearchQuery query, IKBTopicsCollector collector,IKBProgressMessenger progress) throws Exception
    {
        try {
            // These early returns add nothing to the collector, unlike the no-match case below,
            // which adds a FakeTopic.
            if (file_.isEmpty()) {
                return;
            }

            boolean hasResults=false;

            IAddress address = file_.findAddress(query.getAddressId());
            if (address == null) {
                return;
            }

            Vector topics = new Vector();
            IKBSearchProximity proximity = query.getProximity();

            file_.search(query.getAddressId(), query.enumerateSubwords(), topics, proximity.isMatchWholeWord());

            // setWords also resets the proximity, and it must run before matchProximity, whose
            // reset reads the word list.
            proximity.setWords(query.enumerateSubwords());

            progress.setTotalTopicsCount(topics.size());

            // Cancellation is checked before each topic; topics already handed to the collector
            // stay there.
            for (Enumeration i = topics.elements(); i.hasMoreElements() && !collector.isCanceled();) {
                ITopic topic = (ITopic)i.nextElement();
                String url = topic.getUrl();
                // The URL is split at its first '#': "guide/a.html#intro" gives file
                // "guide/a.html" and target "intro", while "a.html" gives target "".
                int pos = url.indexOf('#');
                String fileUrl;
                String topicId;
                if (pos != -1)
                {
                    fileUrl = url.substring(0,pos);
                    topicId = url.substring(pos+1);
                }
                else {
                    fileUrl = url;
                    topicId = "";
                }
                System.out.print("Checking '" + topic.getUrl() + "' - ");

                boolean matched;
                try {
                    InputStream in = new FileInputStream(new File(root_,fileUrl));
                    matched = matchProximity(proximity, in,topicId);
                } catch (IOException e) {
                    e.printStackTrace();
                    matched = false;
                }
                if (matched) {
                    // The contexts are copied because the proximity clears its own vector on the
                    // next reset.
                    topic.setContexts(new Vector(proximity.getContexts()));
                    topic.setTargetId(proximity.getTargetId());
                    collector.addTopic(topic);
                    System.out.println("MATCHES");
                    hasResults=true;
                } else {
                    System.out.println("NOT MATCHES");
                }
                progress.incrementProgress();
            }
            // This also runs when the search was cancelled before any match.
            if (!hasResults)
            {
                collector.addTopic(new FakeTopic());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean matchProximity(IKBSearchProximity proximity, InputStream in,String targetId) throws IOException {
        if (in != null) {
            try {
                // The reset clears results from the previous topic. The parser then feeds this
                // page's words into the proximity, and the verdict is read only after parsing
                // ends. The finally block closes the stream even if parsing throws.
                proximity.reset();
                parser_.set(proximity);
                parser_.parse(in,targetId);
                return proximity.isMatchedTopic();
            } finally {
                in.close();
            }
        }
        return false;
    }

    private File root_;
    private ReadKBIndexFile file_;
    private KbHtmlParser parser_;
}
