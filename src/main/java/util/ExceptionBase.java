package util;

public class ExceptionBase extends java.lang.Exception
{
    /**
     * Creates ExceptionBase object.
     *
     * Creates ExceptionBase object and stores references to its base exception
     *
     * @param msg_ message of this ExceptionBase
     * @param next_ base exception
     */
    public ExceptionBase(String msg_, java.lang.Exception next_)
    {
        super(msg_);
        _next = next_;
    }


    /**
     * Returns base exception
     *
     * @return base exception
     */
    public java.lang.Exception getNext()
    {
        return _next;
    }


    private java.lang.Exception _next;
}
