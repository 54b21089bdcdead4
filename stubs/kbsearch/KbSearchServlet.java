/*
 * Stand-in for the kbsearch server that KBRemoteSearcher talks to, which the repository does not
 * hold. Plain GET, answered in UTF-8 from the project's KBSearcher over <path>/search.idx of this
 * web application:
 *   ?action=1&path=P                               the addresses, an id line and a title line each;
 *   ?text=T&prox=Anywhere|Phrase|Words&wcnt=N&addr=A&path=P
 *                                                  the number of candidate topics, then one block
 *                                                  "candidates:hits" with id, title, url,
 *                                                  CTAMOUNT=n and n context lines for each hit.
 */
package kbsearch;

import com.bratator.kb.FakeTopic;
import com.bratator.kb.IAddress;
import com.bratator.kb.ITopic;
import com.bratator.kb.index.IKBProgressMessenger;
import com.bratator.kb.index.IKBSearchProximity;
import com.bratator.kb.index.IKBTopicsCollector;
import com.bratator.kb.index.impl.AnywhereProximity;
import com.bratator.kb.index.impl.KBSearchQuery;
import com.bratator.kb.index.impl.KBSearcher;
import com.bratator.kb.index.impl.PhraseProximity;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KbSearchServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        String index = getServletContext().getRealPath("/" + req.getParameter("path") + "/search.idx");
        KBSearcher searcher;
        try {
            searcher = new KBSearcher(index);
        } catch (Exception e) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no search index " + index);
            return;
        }
        resp.setContentType("text/plain; charset=UTF-8");
        PrintWriter out = resp.getWriter();
        try {
            if ("1".equals(req.getParameter("action"))) {
                Vector addresses = new Vector();
                searcher.enumerateAddresses(addresses);
                for (Object a : addresses) {
                    out.print(((IAddress)a).getId() + "\n" + ((IAddress)a).getTitle() + "\n");
                }
                return;
            }
            Collector hits = new Collector();
            searcher.search(new KBSearchQuery(req.getParameter("text"), Long.parseLong(req.getParameter("addr")),
                proximity(req.getParameter("prox"), Integer.parseInt(req.getParameter("wcnt")))), hits, hits);
            out.print(hits.total_ + "\n" + hits.total_ + ":" + hits.topics_.size() + "\n");
            for (ITopic topic : hits.topics_) {
                Vector contexts = topic.getContexts();
                out.print(topic.getId() + "\n" + topic.getTitle() + "\n" + topic.getUrl() + "\n");
                out.print("CTAMOUNT=" + contexts.size() + "\n");
                for (Object context : contexts) {
                    out.print(String.valueOf(context).replaceAll("[\r\n]+", " ") + "\n"); // one line each
                }
            }
        } catch (Exception e) {
            throw new ServletException(e);
        } finally {
            searcher.close();
        }
    }

    // as the search pane's proximity choice
    private static IKBSearchProximity proximity(String prox, int wordsCount) {
        if ("Phrase".equals(prox)) {
            return new PhraseProximity();
        } else if ("Words".equals(prox)) {
            return new PhraseProximity(wordsCount);
        }
        return new AnywhereProximity();
    }

    private static class Collector implements IKBTopicsCollector, IKBProgressMessenger {
        private final Vector<ITopic> topics_ = new Vector<ITopic>();
        private int total_;

        public boolean isCanceled() {
            return false;
        }

        public void addTopic(ITopic topic) {
            // KBSearcher adds a FakeTopic when nothing matched; the client adds its own
            if (!(topic instanceof FakeTopic)) {
                topics_.addElement(topic);
            }
        }

        public void setTotalTopicsCount(int count) {
            total_ = count;
        }

        public void incrementProgress() {
        }
    }
}
