/*
 * Converts between Date values and text. Static helpers format a Date as an RFC 1123 GMT string,
 * render it for a language and a minute offset, and turn amounts such as "5m" into milliseconds.
 * Instances from createDateFormat or createTimeFormat hold a shared pattern array; parse tries
 * those patterns in order and, when all fail, throws a message listing the matching examples.
 */
package util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Dates
{
    private Dates() {}


    private static final String[] weekdays = new String[] {
        "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"
    };

    private static final String[] months = new String[] {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Computes every field by hand from epoch milliseconds. Example: new Date(0) gives day count
     * 719162, year 1970 and day 0, and prints "Thu, 01 Jan 1970 00:00:00 GMT".
     */
    public static String getRfc1123(Date date) {
        long s = date.getTime();
        if( s >= 0 ) {
            s = s/1000;
        }
        else {
            // Floors negative milliseconds to whole seconds: -1 ms becomes (-1000)/1000 = -1 s,
            // not 0.
            s = (s - 999)/1000;
        }

        int dn = (int)(s / 86400);
        s = s % 86400;
        // Keeps seconds-of-day in 0..86399 for times before 1970: -1 s becomes 86399 on the
        // previous day.
        if( s < 0 ) {
            s += 86400;
            dn -= 1;
        }
        dn += 719162;

        // Peels off 400-year cycles of 146097 days, then centuries, 4-year groups and single
        // years. The last day of a 400-year or 4-year cycle is a leap day that plain division
        // would roll into the next year, so it is pinned to day 365.
        int y = 400 * (dn / 146097) + 1;
        int d = dn % 146097;
        if( d == 146096 ) {
            y += 399;
            d = 365;
        }
        else {
            y += 100 * ( d / 36524 );
            d = d % 36524;
            y += 4 * ( d / 1461 );
            d = d % 1461;
            if( d == 1460 ) {
                y += 3;
                d = 365;
            }
            else {
                y += d / 365;
                d = d % 365;
            }
        }

        boolean isleap = ((y % 4 == 0) && (y % 100 != 0)) || (y % 400 == 0);
        // Pads the day of year so that February always takes 30 slots. In a common year March 1
        // (day 59) moves to 61, in a leap year day 60 moves to 61, and February 29 stays 59.
        if( !isleap && d >= 59 )
            ++d;
        if( d >= 60 )
            ++d;   // insert leap day

        // months are grouped in pairs of 61 days (31 + 30) inside blocks of 214 days
        int mon = d % 214
                / 61;
        // After that padding, January to July fill 214 slots as 31/30 pairs, and August to
        // December repeat the pattern. Example: December 31 of a common year is 366; 366 % 214 =
        // 152, and 152 / 61 = 2 pairs gives month 4; 30 / 31 adds 0, and d > 213 adds 7, giving
        // 11; the day is 30 + 1 = 31.
        mon *= 2;
        mon += (d % 214
                % 61
                / 31);
        if(d > 213) {
            mon += 7;
        }
        d = d % 214 % 61 % 31 + 1;

        int m = (int)(s / 60);
        int h = m / 60;
        m = m % 60;
        s = s % 60;
        // Day count 0 is a Monday, which maps to index 1 because weekdays starts at Sunday.
        int w = (dn + 1)%7;

        StringBuilder buff = new StringBuilder(32);

        buff.append(weekdays[w]).append(", ");
        buff.append((char)(d / 10 + '0')).append((char)(d % 10 + '0')).append(' ');
        buff.append(months[mon]).append(' ').append(y).append(' ');

        buff.append((char)(h / 10 + '0')).append((char)(h % 10 + '0')).append(':');
        buff.append((char)(m / 10 + '0')).append((char)(m % 10 + '0')).append(':');
        buff.append((char)(s / 10 + '0')).append((char)(s % 10 + '0'));
        buff.append(" GMT");

        return buff.toString();
    }


    /**
     * Uses a two-letter language or a five-character form such as "en-US". Any other form falls
     * back to the default locale with a long time style. A negative timeZoneOffset prints "+", so
     * -120 yields "GMT+2".
     */
    public static String getLocalTime(int timeZoneOffset, String language, Date timeStamp) {
        Locale locale = null;
        if( language.length() == 2 ) {
            locale = new Locale(language);
        }
        else if( language.length() == 5 && language.indexOf('-') == 2 ) {
            String country = language.substring(3);
            language = language.substring(0,2);
            locale = new Locale(language, country);
        }

        DateFormat df;
        if (locale != null) {
            df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, locale);
        }
        else {
            df = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG);
        }

        TimeZone tz = df.getTimeZone();

        StringBuilder sb = new StringBuilder();
        sb.append("GMT");

        String sign = ((timeZoneOffset < 0) ? "+" : "-");
        sb.append(sign);
        int h = Math.abs(timeZoneOffset) / 60;
        int m = Math.abs(timeZoneOffset % 60);
        sb.append(h);
        if( m > 0 ) {
            sb.append(":").append(m);
        }

        // Converts minutes to milliseconds. The formatter's zone receives the negated offset, plus
        // the DST savings when that zone, before the change, is in daylight time at timeStamp.
        timeZoneOffset = timeZoneOffset * 60 * 1000;

        if (tz.inDaylightTime(timeStamp)) {
                 timeZoneOffset += tz.getDSTSavings();
        }
        tz.setRawOffset(-timeZoneOffset);

        return df.format(timeStamp) + " " + sb.toString();
    }


    /**
     * Accepts only digits followed by an optional unit (s, m, h, d or w, in any case); no unit
     * means milliseconds. Example: "2h" gives 2 × 3600000 = 7200000.
     */
    public static long parseDateString(String str) {
        Pattern pattern = Pattern.compile("^(\\d+)(s|m|h|d|w|)$", Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(str);
        if( !matcher.matches() ) {
            throw new RuntimeException("string '" + str + "' cannot be parsed as data amount");
        }

        String m = matcher.group(1);
        String f = matcher.group(2);

        long amount = Long.parseLong(m);
        long factor = 1;
        if( "s".equalsIgnoreCase(f) ) {
            factor = 1000;
        }
        if( "m".equalsIgnoreCase(f) ) {
            factor = 60000;
        }
        if( "h".equalsIgnoreCase(f) ) {
                factor = 3600000;
        }
        if( "d".equalsIgnoreCase(f) ) {
                factor = 86400000;
        }
        if( "w".equalsIgnoreCase(f) ) {
                factor = 604800000;
        }

        return amount * factor;
    }





    public static Dates createDateFormat()
    {
        return new Dates(DATE_FORMATS, "Date");
    }


    public static Dates createTimeFormat()
    {
        return new Dates(TIME_FORMATS, "Time");
    }




    private SimpleDateFormat[] formats_;
    private String type_;


    private Dates(SimpleDateFormat[] formats, String type)
    {
        formats_ = formats;
        type_ = type;
    }


    /**
     * Formats are tried in array order with lenient parsing off, so "2001.13.40" is rejected
     * rather than rolled over. Each SimpleDateFormat is shared by every instance of its kind,
     * which is why the code locks on it.
     */
    public Date parse(String value)
    {
        for(int i=0; i<formats_.length;i++)
        {
            try
            {
                synchronized (formats_[i]) {
                    formats_[i].setLenient(false);
                    return formats_[i].parse(value);
                }
            }
            catch (ParseException e)
            {
                // try the next format
            }
        }

        StringBuilder errorFormat = new StringBuilder();
        errorFormat.append("Incorrect " + type_ + " format '" + value + "'\n\n");
        errorFormat.append("Use one of the acceptable formats below:\n");
        for(int i=0; i<formats_.length;i++)
        {
            // The example arrays are read by the same index as formats_, so each must stay in step
            // with its pattern array.
            if (type_.equals("Date")) { errorFormat.append(DATE_RESULT_FORMATS[i]); }
            else { errorFormat.append(TIME_RESULT_FORMATS[i]); }
            errorFormat.append("\n");
        }
        throw new RuntimeException(errorFormat.toString());
    }




    private static final SimpleDateFormat[] DATE_FORMATS = new SimpleDateFormat[] {
        new SimpleDateFormat("yyyy.MM.dd"),
        new SimpleDateFormat("yyyy MMM dd"),
        new SimpleDateFormat("dd.MM.yyyy"),
        new SimpleDateFormat("dd MMM yyyy")
    };

    private static final String[] DATE_RESULT_FORMATS = new String[] {
        "2001.12.31",
        "2001 Dec 31",
        "31.12.2001",
        "31 Dec 2001"
    };


    private static final SimpleDateFormat[] TIME_FORMATS = new SimpleDateFormat[] {
        new SimpleDateFormat("HH:mm:ss")
    };

    private static final String[] TIME_RESULT_FORMATS = new String[] {
        "12:08:56"
    };


}
