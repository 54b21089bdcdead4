package com.bratator.util.xml;

import com.bratator.util.SsfStack;

import org.gjt.xpp.XmlPullParserException;
import org.gjt.xpp.XmlPullParserFactory;
import org.gjt.xpp.impl.PullParserFactoryFullImpl;

/**
 * This class encapsulate concrete XML parser implementation.
 * Parser states are stored in pool and used when needed.
 * The unique instance is created on the first call to instance().
 */
public class XmlParserStatePool {
    private XmlPullParserFactory factory_;
    private SsfStack<XmlParserState> states_;
    private static XmlParserStatePool instance_;

    /**
     * The pool is built on the first call and shared by all later callers.
     */
    public static synchronized XmlParserStatePool instance() throws XmlPullParserException {
        if (instance_ == null) {
            instance_ = new XmlParserStatePool();
        }
        return instance_;
        }

    /**
    * Gets parser state from pool.
    * Takes thread-safety into consideration.
    */
    public XmlParserState getParserState() throws XmlPullParserException {
        // states_ is the lock for both taking and returning states.
        synchronized (states_) {
            // An empty pool never blocks; a fresh state is built from the factory instead.
            if (states_.empty()) {
                return new XmlParserState(factory_.newPullParser(),
                                          factory_.newStartTag(),
                                          factory_.newEndTag());
                }
            else {
                XmlParserState state = states_.peek();
                states_.pop();
                return state;
                }
            }
        }

    /**
     * Releases parser.
     * It is possible that state is invalid or corrupted by some reason,
     * so in case of some exception, we will simply ignore this state.
     */
    public void releaseParserState(XmlParserState state) {
        synchronized (states_) {
            try {
                // A state goes back to the pool only after reset() succeeds, so the next borrower
                // starts with a clean parser.
                state.parser.reset();
                states_.push(state);
                }
            catch(XmlPullParserException e) {
                //ignore it, the broken state is not returned to the pool
                }
            }
        }

    // cannot instantiate outside of this class
    private XmlParserStatePool() throws XmlPullParserException {
        states_ = new SsfStack<XmlParserState>();

        factory_ = XmlPullParserFactory.newInstance();

        // touch the parser factory classes so the JVM loads them here
        PullParserFactoryFullImpl.class.getName();
        }
}
