/*
 * Wraps another Throwable as next_ and exposes it through the message and stack-trace methods. It
 * is never passed to the superclass, so getCause stays null.
 */
package util;

import com.bratator.debug.Debug;

import java.io.PrintStream;
import java.io.PrintWriter;

public class Exception extends java.lang.Exception
{
    public static final boolean DEBUG = Debug.DEBUG;

    private Throwable next_;


    public Exception()
    {
        super();
    }


    public Exception(String msg)
    {
        super(msg);
    }


    public Exception(Throwable next)
    {
        super("");
        next_ = next;
    }


    public Exception(String msg, Throwable next)
    {
        super(msg);
        next_ = next;
    }


    public String getMessage()
    {
        String superMessage = super.getMessage();
        // Joins the two messages with ": " unless this one is exactly "". Example: message "read
        // failed" with next "disk full" gives "read failed: disk full", while the Throwable-only
        // constructor gives just "disk full".
        StringBuilder msg = new StringBuilder(superMessage != null ? superMessage : "null");
        if( next_ != null )
        {
            if( !"".equals(superMessage) )
            {
                msg.append(": ");
            }

            String nextMessage = next_.getMessage();
            msg.append(nextMessage != null ? nextMessage : "null");
        }

        return msg.toString();
    }


    /**
     * When a throwable is wrapped, only its trace is printed, not the point where this exception
     * was thrown. The two overloads below behave the same way.
     */
    public void printStackTrace()
    {
        if( next_ != null )
        {
            next_.printStackTrace();
        }
        else
        {
            super.printStackTrace();
        }
    }


    public void printStackTrace(PrintWriter s)
    {
        if( next_ != null )
        {
            next_.printStackTrace(s);
        }
        else
        {
            super.printStackTrace(s);
        }
    }


    public void printStackTrace(PrintStream s)
    {
        if( next_ != null )
        {
            next_.printStackTrace(s);
        }
        else
        {
            super.printStackTrace(s);
        }
    }
}
