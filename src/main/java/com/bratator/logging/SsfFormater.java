/*
 * Formats each record as one line of date, time to milliseconds, level initial and message,
 * followed by any stack trace.
 */
package com.bratator.logging;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

public class SsfFormater extends Formatter {
    private static final String FORMAT = "{0,date,yyyy-MM-dd} {0,time,HH:mm:ss.SSS}";

    public SsfFormater() {
    }

    @Override
    public String format(LogRecord record) {
        StringBuffer sb = new StringBuffer();
        // args_ holds this same Date, so setting its time updates the value that the reused
        // MessageFormat prints.
        date_.setTime(record.getMillis());

        formatter_.format(args_, sb, null);

        String level = record.getLevel().getName();
        // Only the level's first letter is shown: SEVERE gives [S], while FINE, FINER and FINEST
        // all give [F].
        sb.append(" [").append(level.substring(0, 1)).append("]: ");
        sb.append("  ");

        // formatMessage applies any localisation and record parameters to the message text.
        String message = formatMessage(record);

        sb.append(message).append('\n');
        // The stack trace is printed into a string and added after the message line.
        if (record.getThrown() != null) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                record.getThrown().printStackTrace(pw);
                pw.close();
                sb.append(sw.toString()).append('\n');
            } catch (Exception ex) {
            }
        }

        return sb.toString();
    }

    private final Date date_ = new Date();
    private final Object[] args_ = {date_};
    private final MessageFormat formatter_ = new MessageFormat(FORMAT);
}
