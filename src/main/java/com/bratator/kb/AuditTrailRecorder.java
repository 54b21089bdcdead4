/*
 * Keeps an HTML audit log of navigation and performance-session events, with one file per user per
 * day. The constructor creates the folder, writes the page head only when the day's file is new,
 * and copies at.css. Each event then formats a row through one appending writer, which is opened
 * lazily and kept open until closeFile. Starting a session stores the session id that later rows
 * show, and completing or aborting the session resets it.
 */
package com.bratator.kb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Every navigation callback routes to writeData, which appends one table row to the user's file
 * of the day in home + AT_FOLDER, beside at.css.
 */
public class AuditTrailRecorder implements IAuditTrailRecorder{
    public AuditTrailRecorder(IETMShell shell, String home, String userName, IKbNavigator navigator, URL codeBase) throws IOException, KBException {
        shell_ = shell;
        userName_ = userName;
        // date_ is fixed at construction, so a recorder that is still alive past midnight keeps
        // writing to the file named for the day it started, while row timestamps use the current
        // time.
        date_ = new Date();
        navigator_ = navigator;
        // The HTML entity &nbsp; marks "no session" so that an empty table cell still renders.
        sessionId_ = "&nbsp;";
        File folder = new File(home + AT_FOLDER);
        folder.mkdirs();
        file_ = new File(folder, makeFileName());
        // The head is written only for a new file, so a second recorder on the same day appends
        // its rows after the existing ones instead of writing the head again.
        if (!file_.exists()) {
            makeBaseContentInFile();
        }
        // The stylesheet is copied on every construction and overwrites any at.css already in the
        // folder, because FileOutputStream truncates the file.
        copyFile(codeBase, new File(folder, "at.css"));
    }
    
    /**
     * For example, user name AbC gives _ab_c.yyyy-MM-dd.ietm-audit.html, with the pattern replaced
     * by the construction day's date.
     */
    private String makeFileName() {
        return convertUpperCase(userName_) + new SimpleDateFormat(".yyyy-MM-dd").format(date_) + ".ietm-audit.html";
    }
    
    /**
     * Each uppercase character becomes an underscore followed by its lowercase form, and all other
     * characters pass through unchanged; for example, AbC gives _ab_c.
     */
    private static String convertUpperCase(String text) {
        char[] chars = text.toCharArray();
        StringBuilder out = new StringBuilder();
        for(char ch : chars){
            if(Character.isUpperCase(ch)){
                out.append("_").append(Character.toLowerCase(ch));
            }else{
                out.append(ch);
            }
        }
        return out.toString();
    }
    
    /**
     * Finds the source of a file with the target's name through KBUtils.findFilePath against the
     * code base, then copies it in 1 KB chunks. The output stream is closed before the input
     * stream.
     */
    private static void copyFile(URL codebase, File to) throws IOException, KBException{
        to.createNewFile();
        String fromPath = KBUtils.findFilePath(to.getName(), codebase);
        InputStream in = new FileInputStream(fromPath);
        try{
            OutputStream out = new FileOutputStream(to);
            try{
                byte[] buf = new byte[1024];
                // read returns -1 at end of stream, and the count > 0 test also ends the loop on a
                // zero-length read.
                for(int count = in.read(buf); count > 0; count = in.read(buf)){
                    out.write(buf, 0, count);
                }
            }finally{
                out.close();
            }
        }finally{
            in.close();
        }
    }
    
    public void navigatedToNext(String topicId, String itemId, String itemText) {
        writeData("NEXT", topicId, itemId, itemText);
    }

    public void navigatedToPreviousWithRollback(String topicId, String itemId, String itemText) {
        writeData("PREV ROLLBACK", topicId, itemId, itemText);
    }

    public void navigatedToPrevious(String topicId, String itemId, String itemText) {
        writeData("PREV", topicId, itemId, itemText);
    }

    /**
     * The id is stored before the write, so the START row itself already carries the new session
     * id.
     */
    public void startedPerformanceSession(String sessionId, String topicId, String itemId, String itemText) {
        sessionId_ = sessionId;
        writeData("START", topicId, itemId, itemText);
    }

    public void completedPerformanceSession(String topicId, String itemId, String itemText) {
        // The reset happens before the write, so the COMPLETE row shows the blank cell rather than
        // the id of the session that is ending.
        sessionId_ = "&nbsp;";
        writeData("COMPLETE", topicId, itemId, itemText);
    }

    public void abortedPerformanceSession(String topicId, String itemId, String itemText) {
        sessionId_ = "&nbsp;";
        writeData("ABORT", topicId, itemId, itemText);
    }

    public void browseModeEntered(String topicId, String itemId, String itemText) {
        writeData("BROWSE", topicId, itemId, itemText);
    }

    public void browseModeExited(String topicId, String itemId, String itemText) {
        writeData("BROWSE END", topicId, itemId, itemText);
    }

    public void performanceBranchEntered(String topicId, String itemId, String itemText) {
        writeData("BRANCH", topicId, itemId, itemText);
    }

    public void performanceBranchExited(String topicId, String itemId, String itemText) {
        writeData("RETURN", topicId, itemId, itemText);
    }

    /**
     * Clearing writer_ makes the next event reopen the file in append mode, and a second call does
     * nothing.
     */
    public void closeFile() throws IOException {
        if (writer_ != null) {
            writer_.close();
            writer_ = null;
        }
    }

    /**
     * IOExceptions are rethrown unchecked because the recorder interface's event methods declare
     * no checked exceptions.
     */
    private void writeData(String action, String topicId, String itemId, String itemText) {
        try {
            Writer writer = getWriter();
            writer.write(makeTableRow(action, sessionId_, topicId, itemId, itemText));
            // Each row is flushed so that the file on disk stays current while the writer is kept
            // open between events.
            writer.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    
    private Writer getWriter() throws IOException {
        if(writer_ == null) {
            writer_ = createWriter();
        }
        return writer_;
    }

    /**
     * Append mode puts new rows after the head and after any rows already in the file; any failure
     * is printed and rethrown unchecked.
     */
    private Writer createWriter() {
        try{
            return new FileWriter(file_, true);
        }catch (Throwable e) {
            e.printStackTrace();
            throw new RuntimeException (e);
        }
    }
    
    /**
     * Writes the shell's getMOW text first and then the HTML head. It then closes the writer, so
     * the first event reopens the file for appending.
     */
    private void makeBaseContentInFile()throws IOException {

        String title = "Audit Trail for " + userName_ + " on " + new SimpleDateFormat("yyyy.MM.dd").format(date_);
        
        Writer writer = getWriter();
        try{
            writer.write(shell_.getMOW());
            // The same title fills both the title element and the H1 heading.
            writer.write(String.format(HTML_TEMPLATE_BEGIN, title, title));
        }finally{
            closeFile();
        }
    }
    
    /**
     * Fills the nine slots of TR_TEMPLATE in order: action, current time in the default locale
     * format, user, session id, link class, quoted topic id and item id as the gotoTopic
     * arguments, topic path text, and item text. A null topic gives class no-link and
     * gotoTopic(null, …), which the page script ignores, and a null item text becomes &nbsp;.
     */
    private String makeTableRow(String action, String sessionId, String topicId, String itemId, String itemText) {
        return String.format(TR_TEMPLATE, action, new SimpleDateFormat().format(new Date()), userName_,
                sessionId, topicId == null ? "no-link" : "link", topicId == null ? "null" : "'" + topicId + "'",
                itemId == null ? "null" : "'" + itemId + "'", makeTopicPath(topicId, itemId),
                itemText == null ? "&nbsp;" : itemText);
    }
    
    /**
     * For example, a topic whose URL is a.html with item i1 gives a.html#i1. The navigator must
     * resolve every non-null topicId, because its result is used without a null check.
     */
    private String makeTopicPath(String topicId, String itemId) {
        if (topicId == null) {
            return "No Topic";
        } else {
            IKbTopic topic = navigator_.getTopicById(topicId);
            return topic.getUrl() + (itemId == null ? "" : "#" + itemId);
        }
    }
    
    private final IETMShell shell_;
    private String userName_;
    private String sessionId_;
    private Date date_;
    private Writer writer_;
    private IKbNavigator navigator_;
    private File file_;
    
    /**
     * Shared with AuditTrailController, so that recording and viewing use the same folder under
     * home.
     */
    public final static String AT_FOLDER = ".audit-trail";
    
    private final static String TR_TEMPLATE =
            "      <tr>\n" +
            "        <td>%s</td>\n" +
            "        <td>%s</td>\n" +
            "        <td>%s</td>\n" +
            "        <td>%s</td>\n" +
            "        <td><a class=\"%s\" href=\"#\" onclick=\"gotoTopic(%s, %s);\">%s</a></td>\n" +
            "        <td>%s</td>\n" +
            "      </tr>\n";
    
    /**
     * Written once per file, this template ends with the open table body that rows are appended
     * to. Its gotoTopic script reaches the viewer through window.opener, so links work only when
     * the page was opened from the viewer.
     */
    private final static String HTML_TEMPLATE_BEGIN = 
            "<html>\n" +
            "<head>\n" +
            "<title>%s</title>\n" +
            "<link href=\"at.css\" rel=\"stylesheet\" type=\"text/css\"/>\n" +
            "<script language=\"JavaScript\">\n" +
            "  function gotoTopic(topicId, itemId)\n" +
            "  {\n" +
            "    if(!topicId){\n" +
            "      return false;\n" +
            "    }\n" +
            "    if(window.opener){\n" +
            "      window.opener.top.getAppletInterface().gotoTopic(topicId, itemId);\n" +
            "      window.opener.top.focus();" + 
            "    } else {\n" +
            "      alert(\"To be able to navigate to the target of the link, please open this trail via IETM viewer using View Audit Trail command.\");\n" +
            "    }\n" +
            "  }\n" +
            "</script>\n" +
            "</head>\n" +
            "<body>\n" +
            "  <H1>%s</H1>\n" +
            "  <table cellspacing=\"0\">\n" +
            "    <thead>\n" +
            "      <tr>\n" +
            "        <td>Action</td><td>Timestamp</td><td>User id</td><td>Session id</td><td>Topic path</td><td>Topic text</td>\n" +
            "      </tr>\n" +
            "    </thead>\n" +
            "    <tbody>\n";
}
