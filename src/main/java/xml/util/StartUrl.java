package xml.util;

import com.bratator.util.Strings;
import com.bratator.util.Urls;

import java.io.Serializable;

/**
 * Данный объект предназначен для того, чтобы хранить в себе начальный url,
 * и представлять удобные операции по сравнению с другими url'ами.
 */

public class StartUrl implements Serializable
{
    private static final String FAKE_PREFIX = "file:///c:";

    /**
     * Конструктор.
     */

    private StartUrl(IStartUrlImpl impl)
    {
        impl_ = impl;
    }

    /**
     * Возвращает фиктивный объект startUrl. Таковым считается объект с адресом
     * file:///c:.
     */

    public static StartUrl createFakeStartUrl()
    {
        // Always the one shared object.
        return FAKE;
    }

    /**
     * Возвращает объект с пустым адресом.
     */

    public static StartUrl createEmptyStartUrl()
    {
        // Always the one shared object. A deserialized copy is a different object, so test with
        // isEmpty(), not ==.
        return EMPTY;
    }

    /**
     * Возвращает фиктивный объект для корня потока с адресом "/".
     */
    
    public static StartUrl createStreamRootFakeUrl()
    {
        // Built without normalization, because normalizing "/" would strip it to an empty string
        // and yield EMPTY.
        return new StartUrl(new UrlImpl("/"));
    }

    /**
     * Возвращает startUrl, созданный по строке. Строка нормализуется. Если
     * в результате нормализации получилась пустая строка, возвращается пустой
     * объект.
     */

    public static StartUrl createStartUrl(String url)
    {
        // Backslashes become slashes and trailing slashes are removed. "C:\docs\" becomes
        // "C:/docs", and "/" becomes empty, which gives EMPTY.
        url = normalizeUrl(url);
        if (Strings.isEmpty(url))
        {
            return EMPTY;
        }
        else
        {
            return new StartUrl(new UrlImpl(url));
        }
    }

    /** Вернуть дочерний адрес */
    public StartUrl getChildUrl(String childName)
    {
        childName = childName.replace('\\', '/');
        while (childName.startsWith("/"))
        {
            childName = childName.substring(1);
        }

        // An empty base yields the child alone, with no leading slash.
        return StartUrl.createStartUrl(Strings.isEmpty(getString()) ? childName : 
                                              getString().endsWith("/") ? getString() + childName :
                                              getString() + "/" + childName);
    }
    
    /**
     * Возвращает строку, из которой получился данный startUrl.
     */
    
    public String getString()
    {
        return impl_.getString();
    }

    /**
     * Возвращает кодированную для передачи как URL.
     */
    
    public String getEncodedString()
    {
        return Urls.encodeFullUrl(impl_.getString());
    }

    /** Возвращает true, если адрес пуст. */

    public boolean isEmpty()
    {
        return impl_.isEmpty();
    }

    /**
     * Возвращает true, если этот объект описывает префикс в отношении
     * {@code systemId}. Иначе, если не говорить строго, возвращает {@code true},
     * если этот объект можно удалить из других адресов методом removePrefix().
     * Если этот startUrl пустой, возвращает true, так как всё является его
     * потомками.
     */
    
    public boolean isPrefixFor(String systemId)
    {
        return impl_.isPrefixFor(systemId);
    }

    /**
     * Удаляет из заданного полного пути префикс, описанный данным объектом.
     * Если данный адрес не является префиксом другого адреса, кидает исключение.
     * @see #isPrefixFor(String)
     */    
    
    public String removePrefix(String systemId)
    {
        return impl_.removePrefix(systemId);
    }
    
    public String toString()
    {
        return getString();
    }

    public boolean canBeBaseFor(String uri)
    {
        return impl_.canBeBaseFor(uri);
    }
    
    //
    // Внутренние реализации.
    //
    
    private static String normalizeUrl(String url)
    {
        if (Strings.hasContent(url))
        {
            url = url.replace('\\', '/');
            
            // Удаляем последний слэш
            
            while (url.endsWith("/"))
            {
                url = url.substring(0, url.length() - 1);
            }
        }
        
        return url;
    }
    
    public static boolean isAbsoluteUrl(String url)
    {
        if (url == null)
        {
            return false;
        }
        else
        {
            if (url.startsWith("file:"))
            {
                return true;
            }
            else
            if (url.matches(ABS_URL_START))
            {
                return true;
            }
            else
            if (url.startsWith("mailto:"))
            {
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    /**
     * Приводит URL к виду для сравнения: весь URL приводится к нижнему регистру, а у URL со схемой file
     * начальные косые слеши заменяются на 3 косых слеша.
     */
    public static String prepareUrlForCmp(String url)
    {
        // приведение к нижнему регистру

        if (url.startsWith("file:"))
        {
            // заменить начальные слэши тремя
            return url.replaceFirst("^file:/*", "file:///").toLowerCase();
        }
        else
        {
            return url.toLowerCase();
        }
    }

    /**
     * Возвращает результат сравнения url и данного StartUrl.
     */
    public boolean equalsToUrl(String url)
    {
        return impl_.equalsToUrl(url);
    }
    
    /** Базовый класс реализации внутреннего состояния */

    private interface IStartUrlImpl extends Serializable
    {
        /**
         * Возвращает строку, описывающую url.
         */

        String getString();

        /**
         * Возвращает true, если этот объект пуст, т.е. как бы описывает пустую
         * строку.
         */

        boolean isEmpty();

        /**
         * Удаляет из заданного полного пути префикс, описанный данным объектом.
         * Если данный адрес не является префиксом другого адреса, кидает исключение.
         * @see #isPrefixFor(String)
         */

        String removePrefix(String systemId);

        /**
         * Возвращает true, если этот объект описывает префикс в отношении
         * {@code systemId}. Иначе, если не говорить строго, возвращает {@code true},
         * если этот объект можно удалить из других адресов методом removePrefix().
         * Если этот startUrl пустой, возвращает true, так как всё является его
         * потомками.
         */

        boolean isPrefixFor(String systemId);

        /**
         * Сообщает, может ли этот объект быть базовым для документа с заданным
         * системным ид (uri).
         */

        boolean canBeBaseFor(String uri);

        /**
         * Вернет результат сравнения url и данного StartUrl. При сравнении регистр букв игнорируется,
         * число начальных слэшей после file: тоже, например file:// == file:////
         */
        boolean equalsToUrl(String url);

    }

    /**
     * Пустая реализация startUrl.
     */

    private static class EmptyImpl implements IStartUrlImpl
    {
        public String getString()
        {
            return "";
        }

        public boolean isEmpty()
        {
            return true;
        }

        public boolean isPrefixFor(String systemId)
        {
            // При любом url возвращает true.
            return true;
        }

        public String removePrefix(String systemId)
        {
            return systemId;
        }

        public boolean canBeBaseFor(String uri)
        {
            // An empty base can only resolve relative uris.
            return !isAbsoluteUrl(uri);
        }

        public boolean equalsToUrl(String url)
        {
            // Equal only to an empty url.
            return Strings.isEmpty(url);
        }

    }

    /**
     * Реализация StartUrl в виде URL.
     */

    private static class UrlImpl implements IStartUrlImpl
    {
        public UrlImpl(String url)
        {
            url_ = url;
            // The compared form is computed once; url_ never changes afterwards.
            urlPreparedForCmp_ = prepareUrlForCmp(url_);
        }

        public String getString()
        {
            return url_;
        }

        public boolean isEmpty()
        {
            return false;
        }

        public boolean isPrefixFor(String systemId)
        {
            String prepared = prepareUrlForCmp(systemId);
            return prepared.startsWith(urlPreparedForCmp_)
                    && (prepared.length() == urlPreparedForCmp_.length()
                        || urlPreparedForCmp_.endsWith("/")
                        || prepared.charAt(urlPreparedForCmp_.length()) == '/');
        }

        public String removePrefix(String systemId)
        {
            if (!isPrefixFor(systemId))
                throw new IllegalArgumentException(
                        "cannot remove prefix: '" + systemId + "' is not in '" + url_ + "'");

            String prepared = prepareUrlForCmp(systemId);
            // The separator after the prefix is skipped, unless the prefix ends with it.
            int start = systemId.length() - (prepared.length() - urlPreparedForCmp_.length())
                    + (urlPreparedForCmp_.endsWith("/") ? 0 : 1);
            return systemId.substring(Math.min(start, systemId.length()));
        }

        public boolean canBeBaseFor(String uri)
        {
            // A relative uri can always be resolved against this base; an absolute one only if it
            // lies under it.
            if (isAbsoluteUrl(uri))
                return isPrefixFor(uri);
            else
                return true;
        }

        public boolean equalsToUrl(String url)
        {
            return prepareUrlForCmp(url).equals(urlPreparedForCmp_);
        }


        //
        // Данные
        //

        private String url_;
        private String urlPreparedForCmp_;
    }

    //
    // Данные
    //

    private static final StartUrl EMPTY = new StartUrl(new EmptyImpl());
    /**
     * Must stay below EMPTY. Static fields are set in order, and createStartUrl may return EMPTY.
     */
    private static final StartUrl FAKE = createStartUrl(FAKE_PREFIX);

    private IStartUrlImpl impl_;
    
    /** Шаблон абсолютного url со схемой */
    public static final String ABS_URL_START = "^\\w[\\w|\\d]*://.*";
}
