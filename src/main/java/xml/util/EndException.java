package xml.util;

/**
 * Класс исключений, которые сигнализируют о том, что пришло время закончить
 * разбор.
 */

class EndException extends xml.Exception
{
    /** Создать */
    EndException()
    {
        // The type, not the fixed message, tells that parsing is to stop.
        super("end");
    }
}
