package org.belletra.java.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Random;
import java.util.Vector;

import org.belletra.java.streams.PrintWriterOrStream;

import sun.net.InetAddressCachePolicy;

/**
 * Utility class with useful static functions.
 */
public class General {

    /**
     * Should comprise chars which _never_ should be replaced in a filename
     */
    public static final String VALID_NON_ALPHANUM_FILE_CHARS = " -_.";

    /** Full-on string replace utility */
    public static String sReplace(String s, String f, String r) {
        if (s == null || f == null || r == null)
            return null;
        int i = 0;
        while ((i = s.indexOf(f, i)) >= 0) {
            s = s.substring(0, i) + r + s.substring(i + f.length());
            // Skipping past the inserted text stops r from being searched again, so r may contain
            // f. Matches do not overlap: "aaa" with f "aa" is replaced once.
            i += r.length();
        }
        return s;
    }

    /** Converts an integer to a string with 0s padded to the length given */
    public static String toZeroedString(int val, int len) {
        String s = Integer.toString(val);
        while (s.length() < len)
            s = "0" + s;
        return s;
    }

    /** Converts a long to a string with 0s padded to the length given */
    public static String toZeroedString(long val, int len) {
        String s = Long.toString(val);
        while (s.length() < len)
            s = "0" + s;
        return s;
    }

    /**
     * Returns a valid filename made from the given string.
     * <p>
     * All starting characters which are not letters or digits are eaten. Of the remaining characters, only valid
     * characters are kept; all others are dropped.
     * <p>
     * Valid characters are defined by
     * <ol>
     * <li> [Character.isLetterOrDigit]
     * <li> VALID_NON_ALPHANUM_FILE_CHARS
     * </ol>
     * 
     * @throws WrappedException - if the string is null or has no letters or digits
     */
    public static String makeValidFilename(String s) {
        if (s == null) {
            throw new WrappedException("Cannot make valid filename from null string");
        }
        StringBuffer s2 = new StringBuffer();
        char[] s1 = s.toCharArray();
        int i = 0;
        // skip to first alpha num
        while ((i < s1.length) && (!Character.isLetterOrDigit(s1[i])))
            i++;
        if (i >= s1.length)
            throw new WrappedException("Cannot make valid filename from string '" + s + "'");
        for (; i < s1.length; i++) {
            if (Character.isLetterOrDigit(s1[i]))
                s2.append(s1[i]);
            else if (VALID_NON_ALPHANUM_FILE_CHARS.indexOf(s1[i]) >= 0)
                s2.append(s1[i]);
        }
        return s2.toString();
    }

    /**
     * Cuts the start part of inherstart. If instart or inherstart are null OR inherstart is not beginning substring of
     * instart, then instart is returned unchanged. Otherwise, the beginning substring of instart which matches
     * inherstart is cut from the string, and that value is returned.
     */
    public static String cutFromStartOfString(String instart, String inherstart) {
        if (inherstart == null || instart == null) {
            return instart;
        }
        if (instart.startsWith(inherstart)) {
            // Only one leading occurrence is removed.
            return instart.substring(inherstart.length());
        }
        return instart;
    }

    /**
     * Checks whether parentheses/brackets/braces match (e.g. as in java file braces && double/single quotes).
     * 
     * @param stop end one before the stop point if a value >= 0. if -1 just goes to end of string
     */
    public static boolean parenthesesMatch(String str, int stop) {
        if (str == null)
            return true;
        if (stop == -1)
            stop = str.length();
        int e1 = 0, e2 = 0, e3 = 0;
        char bq2 = 0;
        for (int i = 0; i < stop; i++) {
            char c = str.charAt(i);
            // A backslash skips the next char, both inside and outside quotes.
            if (c == '\\') {
                // assumes escapes are meant to apply
                i++;
                continue;
            }
            // Inside a quote only the same quote char closes it, so brackets within "..." or '...'
            // are not counted.
            if (bq2 != 0) {
                // in quotes, only look for end quote
                if (c == bq2)
                    bq2 = 0;
                continue;
            }
            switch (c) {
            case '{':
                e3++;
                break;
            case '}':
                e3--;
                break;
            case '(':
                e1++;
                break;
            case ')':
                e1--;
                break;
            case '[':
                e2++;
                break;
            case ']':
                e2--;
                break;
            case '\"':
            case '\'':
                bq2 = c;
                break;

            default:
                break;
            }
        }
        // Only the net count of each bracket kind is checked, not the order they appear in.
        if ((bq2 != 0) || (e2 != 0) || (e3 != 0) || (e1 != 0))
            return false;
        return true;
    }

    /**
     * Turns a Vector into a reverse direction enumeration
     */
    public static Enumeration makeReverseEnumeration(Vector v) {
        if (v == null)
            return null;
        class ReverseVectorEnumeration implements Enumeration {
            int count = 0;
            Vector vr = null;

            public ReverseVectorEnumeration(Vector v2) {
                vr = v2;
            }

            public boolean hasMoreElements() {
                if (count < vr.size())
                    return true;
                return false;
            }

            public Object nextElement() {
                // Size check and fetch happen under the vector's lock together. count is an offset
                // from the current end, so changes to the vector during iteration shift which
                // elements come back.
                synchronized (vr) {
                    if (count < vr.size()) {
                        return vr.elementAt(vr.size() - (++count));
                    }
                }
                throw new NoSuchElementException("Vector Enumeration");
            }
        }
        return new ReverseVectorEnumeration(v);
    }

    public static <E> Enumeration makeReverseEnumeration(Enumeration<E> e) {
        // Drains the whole enumeration before returning; a live source is read once, up front.
        List<E> l = new ArrayList<E>();
        while (e.hasMoreElements()) {
            l.add(0, e.nextElement());
        }
        return new IteratorEnumeration(l.iterator());
    }

    public static <E> Iterator makeReverseIterator(Iterator<E> i) {
        List<E> v = new ArrayList<E>();
        while (i.hasNext())
            v.add(0, i.next());
        return v.iterator();
    }

    public static <E> Iterator makeReverseIterator(List<E> v) {
        return new ReverseVectorIterator<E>(v);
    }

    protected static class ReverseVectorIterator<E> implements Iterator<E> {
        List<E> v;
        int i = 0;

        public ReverseVectorIterator(List<E> v) {
            // Reads the given list directly; the start position is fixed to its size at
            // construction.
            this.v = v;
            i = v.size();
        }

        public boolean hasNext() {
            if (i > 0)
                return true;
            return false;
        }

        public E next() {
            if (i == 0)
                throw new NoSuchElementException();
            return v.get(--i);
        }

        /**
         * Throws Error rather than UnsupportedOperationException, so catch (Exception) will not
         * catch it.
         */
        public void remove() {
            throw new Error("not supported");
        }
    }

    static Random random = new Random();
    static String idCharsStart = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    static String idCharsSubseq = idCharsStart + "1234567890";

    /**
     * Generates a random id, with the first character required to be a letter
     */
    public static String makeRandomId(int len) {
        if (len <= 0)
            return "";
        char[] id = new char[len];
        // The first draw covers the leading letter and four more characters: 52 * 62^4 =
        // 768,369,472, which still fits in an int. Later draws cover five characters each: 62^5 =
        // 916,132,832.
        int d = random.nextInt(52 * 62 * 62 * 62 * 62);
        int i = 0;
        id[i] = idCharsStart.charAt(d % 52);
        d = d / 52;
        if (++i < len) {
            while (true) {
                id[i] = idCharsSubseq.charAt(d % 62);
                if (++i >= len) {
                    break;
                }
                // Indexes 5, 10, 15 and so on start a fresh draw, because by then the earlier
                // value has been divided down to one character's worth of choices.
                if (i % 5 == 0) {
                    // after 5 chars, get another number
                    d = random.nextInt(62 * 62 * 62 * 62 * 62);
                } else {
                    // otherwise, divide by 62
                    d = d / 62;
                }
            }
        }
        return new String(id);
    }

    /**
     * Converts a string to a hex string of its characters, each shown with at least 2 digits.
     */
    public static String makeHexString(String v) {
        char[] c = v.toCharArray();
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < c.length; i++) {
            // Hex digits are lowercase and chars above 0xFF give more than two digits: 'A' gives
            // "41", '\n' gives "0a".
            result.append(makePaddedString(Integer.toString(c[i], 16), 2, "0", ""));
        }
        return result.toString();
    }

    public static class IteratorEnumeration implements Enumeration {
        Iterator i;

        public IteratorEnumeration(Iterator i) {
            this.i = i;
        }

        public boolean hasMoreElements() {
            return i.hasNext();
        }

        public Object nextElement() {
            return i.next();
        }
    }

    public static class EnumerationIterator implements Iterator {
        Enumeration e;

        public EnumerationIterator(Enumeration e) {
            this.e = e;
        }

        public boolean hasNext() {
            return e.hasMoreElements();
        }

        public Object next() {
            return e.nextElement();
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /** Thread sleep function */
    public static void sleep(int millis) {
        try {
            // An interrupt ends the sleep early and is swallowed; the thread's interrupt flag
            // stays cleared.
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // does nothing
        }
    }

    /**
     * Returns index of first occurrence of either character, or -1
     */
    public static int getFirstOccurrence(String s, int start, char sub1, char sub2) {
        int i = s.indexOf(sub1, start);
        int j = s.indexOf(sub2, start);
        // Returns -1 only when neither char occurs at or after start.
        if (i == -1)
            return j;
        if (j == -1 || (i < j))
            return i;
        return j;
    }

    /**
     * Turn the given string into a java string. I.e., escape apostrophes, quotation marks, backslashes and line breaks
     */
    public static String toJavaString(String s) {
        StringBuffer sb = new StringBuffer();
        int len = s.length();
        for (int i = 0; i < len; i++) {
            char c = s.charAt(i);
            switch (c) {
            case '\"':
                sb.append("\\\"");
                break;
            case '\'':
                sb.append("\\\'");
                break;
            case '\\':
                sb.append("\\\\");
                break;
            case '\n':
                sb.append("\\n");
                break;
            case '\r':
                sb.append("\\r");
                break;
            // Other control chars, such as tab, pass through unescaped.
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** Turns off DNS caching in the VM */
    public static void turnOffDnsCaching() {
        System.setProperty("sun.net.inetaddr", "0");
        System.setProperty("sun.net.inetaddr.ttl", "0");
        System.setProperty("java.net.namelookup.cache", "0");
        System.setProperty("networkaddress.cache.ttl", "0");
        System.setProperty("networkaddress.cache.negative.ttl", "2");
        // Any Throwable from the internal cache policy class is swallowed, so this method never
        // fails its caller.
        try {
            InetAddressCachePolicy.setIfNotSet(0);
        } catch (Throwable e) {
            if (e.toString().toLowerCase().indexOf("more lax") > 0) {}
        }
    }

    public static String DATE_FORMAT_PREFERRED = "yyyy-MM-dd HH:mm:ss.SSS";

    public static String makeDateString() {
        return (new SimpleDateFormat(DATE_FORMAT_PREFERRED)).format(new Date());
    }

    /**
     * Compares the dates, checks whether date1 is newer than date2; if one is "never", returns false (never is older)
     * the diff_day parameter gives the lookback for the compare
     * e.g. date1 newer than date2 if (date2 + diff_day) before date1
     */
    public static boolean compareDateDifference(String date1, String date2, int diff_days) {
        try {
            // "never" is matched case-insensitively before any parsing. Null or unparseable dates
            // end up as a WrappedException.
            if (date1.equalsIgnoreCase("never") || date2.equalsIgnoreCase("never")) {
                return false;
            }
            SimpleDateFormat ddf = new SimpleDateFormat(DATE_FORMAT_PREFERRED);
            // A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
            // DATE_FORMAT_PREFERRED is not final, so changing it affects parsing here as well.
            Date dd1 = ddf.parse(date1);
            Date dd2 = ddf.parse(date2);
            Calendar c1 = new GregorianCalendar();
            c1.setTime(dd1);
            Calendar c2 = new GregorianCalendar();
            c2.setTime(dd2);
            // The comparison is strict: with diff_days 1, date1 must be more than one calendar day
            // after date2. diff_days may be negative.
            c2.add(Calendar.DATE, diff_days);
            return (c1.after(c2));
        } catch (Exception ex) {
            throw new WrappedException(ex, "General: invalid dates to compare, " + date1 + " with " + date2 + " (" + ex
                    + "); returning false");
        }
    }

    /**
     * checks whether date1 (in millis since epoch) is newer than date2; the diff_millis is added to date2 before
     * comparison eg date1 newer than date2 if (date2 + diff_millis) before date1
     */
    public static boolean compareTimeDifference(long date1, long date2, long diff_millis) {
        // Strictly later: equal after adding diff_millis gives false.
        if ((date2 + diff_millis) < date1)
            return true;
        return false;
    }

    /**
     * Makes a zero-padded string from a number.
     */
    public static String makeZeroPaddedString(int num, int len) {
        return makePaddedString("" + num, len, "0", "");
    }

    /**
     * Takes a string and returns a pad string. Can also do other paddings. <b>Does not truncate longer strings<b>.
     */
    public static String makePaddedString(String str, int width, String pad_char_before, String pad_char_after) {
        String s = "";
        if (str != null)
            s = str;
        // Each round adds both pads, so with both non-empty the result can pass width by one.
        // Longer input is returned as is.
        while (s.length() < width)
            s = pad_char_before + s + pad_char_after;
        return s;
    }

    /**
     * Makes a readable time string from milliseconds
     */
    public static String makeTimeString(String is) {
        // Non-numeric or null input throws NumberFormatException.
        return makeTimeString((new Long(is)).longValue());
    }

    /**
     * Makes a readable time string from milliseconds
     */
    public static String makeTimeString(long i) {
        // Only the two largest units are shown, and ms only below 10s. 3,723,004 gives "1h 2m";
        // 5,250 gives "5s 250ms"; 0 gives "0ms".
        long d = i / 1000 / 60 / 60 / 24;
        long h = (i % (1000 * 60 * 60 * 24)) / 1000 / 60 / 60;
        long m = (i % (1000 * 60 * 60)) / 1000 / 60;
        long s = (i % (1000 * 60)) / 1000;
        long ms = (i % (1000)) / 1;
        String result = "";
        if (d > 0)
            result += "" + d + "d ";
        if ((d > 0) || (h > 0))
            result += "" + h + "h ";
        if ((d == 0) && ((h > 0) || (m > 0)))
            result += "" + m + "m ";
        if ((d == 0) && (h == 0) && ((m > 0) || (s > 0)))
            result += "" + s + "s ";
        if ((d == 0) && (h == 0) && (m == 0) && (s < 10))
            result += "" + ms + "ms ";
        if (result.endsWith(" "))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Makes a readable time string from nanoseconds. Display decimal places for small times.
     */
    public static String makeTimeStringNano(long ns) {
        long nsm = ns % 1000000;
        long i = ns / 1000000;
        String result = "";
        // Times under 100ms that are not whole millis get decimals. 12,345,678ns gives "12.35ms";
        // 3,000ns gives "0.003ms"; 500ns gives "500ns".
        if (i < 100 && (i <= 0 || nsm != 0)) {
            if (i >= 10) {
                long f = Math.round((nsm) / (double) 10000);
                // Rounding up to a whole milli carries into i: 10,999,999ns gives "11.00ms".
                if (f == 100) { i++; f = 0; }
                result += "" + i + "." + makePaddedString(f + "", 2, "0", "");
            } else if (i > 0) {
                long f = Math.round((nsm) / (double) 1000);
                if (f == 1000) { i++; f = 0; }
                result += "" + i + "." + makePaddedString(f + "", 3, "0", "");
            } else if (nsm == 0) {
                result = "0";
            } else if ((nsm % 1000) == 0) {
                result += "" + i + "." + makePaddedString(Math.round((nsm) / (double) 1000) + "", 3, "0", "");
            }
            if (result.length() > 0) {
                result += "ms";
            } else {
                result = nsm + "ns";
            }
        } else {
            // Whole millis or 100ms and more use the same d/h/m/s layout as makeTimeString, adding
            // hundredths of a second for 10 to 59 seconds.
            long d = i / 1000 / 60 / 60 / 24;
            long h = (i % (1000 * 60 * 60 * 24)) / 1000 / 60 / 60;
            long m = (i % (1000 * 60 * 60)) / 1000 / 60;
            long s = (i % (1000 * 60)) / 1000;
            long ms = (i % (1000)) / 1;
            if (d > 0)
                result += "" + d + "d ";
            if ((d > 0) || (h > 0))
                result += "" + h + "h ";
            if ((d == 0) && ((h > 0) || (m > 0)))
                result += "" + m + "m ";
            if ((d == 0) && (h == 0) && ((m > 0) || (s > 0))) {
                if (m > 0 || s < 10)
                    result += "" + s + "s ";
                else
                    result += "" + s + "." + makePaddedString(Math.round(ms / (double) 10) + "", 2, "0", "")
                            + "s ";
            }
            if ((d == 0) && (h == 0) && (m == 0) && (s < 10))
                result += "" + ms + "ms ";
        }
        if (result.endsWith(" "))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Makes a readable time string from nanoseconds. Display 6 decimal places for millis
     */
    public static String makeTimeStringNanoLong(long ns) {
        long millis = ns / 1000000;
        long nsm = ns % 1000000;
        String result = "";
        if (millis >= 1000) {
            long d = millis / 1000 / 60 / 60 / 24;
            long h = (millis % (1000 * 60 * 60 * 24)) / 1000 / 60 / 60;
            long m = (millis % (1000 * 60 * 60)) / 1000 / 60;
            long s = (millis % (1000 * 60)) / 1000;
            if (d > 0)
                result += "" + d + "d ";
            if (h > 0)
                result += "" + h + "h ";
            if (m > 0)
                result += "" + m + "m ";
            if (s > 0)
                result += "" + s + "s ";
        }
        // Millis and nanos are always shown, with nanos padded to six digits. 61,000,500,000ns
        // gives "1m 1s 0.500000ms".
        result += ((millis) % 1000) + "." + makePaddedString(nsm + "", 6, "0", "");
        result += "ms ";
        if (result.endsWith(" "))
            result = result.substring(0, result.length() - 1);
        return result;
    }

    /**
     * Makes a readable file size string from bytes, in base 1024. Displays one decimal place for values up to 10.
     */
    public static String makeFileSizeString(long size) {
        String result;
        // Zero returns "0" with no unit.
        if (size == 0)
            {
            result = "0";
            return result; }
        result = "";
        double s = size;
        int mantissa = 0;
        // The loop runs while s > 1024, so exactly 1024 stays "1024 b" and 1536 becomes "1.5 kb".
        while (s > 1024) {
            s = s / 1024;
            mantissa++;
        }
        if (s > 10)
            result = "" + Math.round(s);
        else
            result = "" + Math.round(s * 10) / 10.0d;
        result += " ";
        switch (mantissa) {
        case 0:
            break;
        case 1:
            result += "k";
            break;
        case 2:
            result += "m";
            break;
        case 3:
            result += "g";
            break;
        case 4:
            result += "t";
            break;
        // Beyond terabytes the unit becomes a power-of-ten exponent, three per step.
        default:
            result += "E" + (mantissa * 3);
            break;
        }
        result += "b";
        return result;
    }

    /**
     * counts by calling enumerate
     */
    public static int countEnumActiveThreads() {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        // Climbs to the root group so threads of every group are counted.
        while (tg.getParent() != null)
            tg = tg.getParent();
        int count = tg.activeCount();
        // activeCount is only an estimate and threads can start meanwhile, so the array gets 10%
        // spare room; enumerate drops threads that do not fit.
        Thread[] t = new Thread[(int) (1.1 * count)];
        tg.enumerate(t, true);
        int enumCount = 0;
        for (int i = 0; i < t.length; i++) {
            if (t[i] != null && t[i].isAlive())
                enumCount++;
        }
        return enumCount;
    }

    /**
     * counts by calling activeCount
     */
    public static int countEstActiveThreads() {
        ThreadGroup tg = Thread.currentThread().getThreadGroup();
        while (tg.getParent() != null)
            tg = tg.getParent();
        return tg.activeCount();
    }

    /**
     * Converts string to lower case.
     */
    static public String toLowerCase(String s) {
        return s.toLowerCase();
    }

    /**
     * Converts string to upper case.
     */
    static public String toUpperCase(String s) {
        return s.toUpperCase();
    }

    /*
     * Removes text inside any tags.
     */
    public static String removeTags(String s) {
        StringBuffer sb = new StringBuffer();
        boolean inTag = false;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // The '<' and '>' themselves are dropped too; an unclosed '<' drops the rest of the
            // string.
            if (c == '<')
                inTag = true;
            if (!inTag)
                sb.append(c);
            if (c == '>')
                inTag = false;
        }
        return sb.toString();
    }

    public static void writeFromReader(Reader in, Writer out, int bufSize, boolean flush, int delayOnEmpty,
            int delayOnNotFull, boolean waitUntilClose) throws IOException {
        char c[] = new char[bufSize];
        int len = 0, emptyCount = 0;
        while (true) {
            // A short previous read (fewer chars than the buffer) waits delayOnNotFull before the
            // next read so more input can build up.
            if (len < c.length && len > 0 && delayOnNotFull > 0)
                sleep(delayOnNotFull);
            len = in.read(c);
            if (len > 0) {
                out.write(c, 0, len);
                if (flush)
                    out.flush();
                emptyCount = 0;
            } else if (len == 0 && delayOnEmpty > 0) {
                sleep(delayOnEmpty);
                if (!waitUntilClose)
                    emptyCount++;
            }
            // A read of -1 (end of input) always ends the loop. Neither stream is closed here; the
            // caller owns both.
            if ((len > 0) || (len == 0 && (waitUntilClose || delayOnEmpty <= 0 || emptyCount > 1))) {
            // keep going
            } else
                break;
        }
    }

    public static void writeFromStream(InputStream in, OutputStream out, int bufSize, boolean flush, int delayOnEmpty,
            int delayOnNotFull, boolean waitUntilClose) throws IOException {
        byte c[] = new byte[bufSize];
        int len = 0, emptyCount = 0;
        while (true) {
            // Same pacing rule as writeFromReader: a short previous read waits delayOnNotFull
            // before reading again.
            if (len < c.length && len > 0 && delayOnNotFull > 0)
                sleep(delayOnNotFull);
            len = in.read(c);
            if (len > 0) {
                out.write(c, 0, len);
                if (flush)
                    out.flush();
                emptyCount = 0;
            } else if (len == 0 && delayOnEmpty > 0) {
                sleep(delayOnEmpty);
                if (!waitUntilClose)
                    emptyCount++;
            }
            if ((len > 0) || (len == 0 && (waitUntilClose || delayOnEmpty <= 0 || emptyCount > 1))) {
            // keep going
            } else
                break;
        }
    }

    /**
     * returns true if s2 matches s1, where * is a wildcard
     */
    public static boolean wildCardMatch(String s1, String s2) {
        if ("*".equals(s1))
            return true;
        if ("*".equals(s2))
            return true;
        if (s1 == null || s2 == null) {
            if (s1 == null && s2 == null)
                return true;
            return false;
        }
        int s1w = s1.indexOf("*");
        int s2w = s2.indexOf("*");
        // A '*' at index 0 is not treated as a wildcard here, so only a bare "*" matches anything;
        // otherwise plain equality applies.
        if (s1w <= 0 && s2w <= 0)
            return s1.equals(s2);
        // Both strings must agree up to the earlier wildcard, then matching resumes from that
        // position.
        int sw = minNonNeg(s1w, s2w);
        // A wildcard must be followed by at least one character. "ab*" matches "abc" but not "ab".
        if (s1.length() <= sw || s2.length() <= sw)
            return false;
        if (s1.substring(0, sw).equals(s2.substring(0, sw)))
            return wildCardMatch(s1.substring(sw), s2.substring(sw));
        return false;
    }

    /**
     * Returns the stack trace of the first throwable, without the trailing lines it has in common with the stack
     * trace of the second.
     */
    public static String trimStackTraceOverlap(Throwable pt, Throwable ct) {
        StringWriter sto = new StringWriter();
        if (pt instanceof WrappedException)
            ((WrappedException) pt).printUnmolestedStackTrace(new PrintWriterOrStream(new PrintWriter(sto)));
        else
            pt.printStackTrace(new PrintWriter(sto));
        StringWriter sth = new StringWriter();
        if (ct instanceof WrappedException)
            ((WrappedException) ct).printUnmolestedStackTrace(new PrintWriterOrStream(new PrintWriter(sth)));
        else
            ct.printStackTrace(new PrintWriter(sth));
        StringBuffer sbo = sto.getBuffer();
        StringBuffer sbh = sth.getBuffer();
        // Compares from the end of both traces. ioe stays on the last newline inside the common
        // tail, so the cut falls on a line boundary; with no shared newline the whole first trace
        // is returned.
        int io = sbo.length() - 1, ih = sbh.length() - 1, ioe = io;
        while (io >= 0 && ih >= 0) {
            if (sbo.charAt(io) != sbh.charAt(ih))
                break;
            if (sbo.charAt(io) == '\n')
                ioe = io;
            io--;
            ih--;
        }
        return sbo.substring(0, ioe + 1);
    }

    /**
     * returns the minimum non-neg of the two. if a is neg, return b; if b is neg, return a; if both neg, return the
     * max
     */
    public static int minNonNeg(int a, int b) {
        if (a >= 0 && b >= 0)
            return Math.min(a, b);
        // (3, -1) gives 3; (-2, -1) gives -1.
        return Math.max(a, b);
    }

    /**
     * returns the number of times substr occurs in s
     */
    public static int countOccurrences(String s, String substr) {
        int count = 0, i, j;
        int end = s.length() - substr.length();
        int lenRest = substr.length() - 1;
        // An empty substr is rejected, since it would match at every position.
        if (lenRest == -1)
            throw new IndexOutOfBoundsException("cannot count occurrences of empty string in '" + s + "'");
        char startChar = substr.charAt(0);
        // Matches may overlap: "aaa" holds "aa" twice. The bound end keeps i + j inside s.
        for (i = 0; i <= end; i++) {
            if (s.charAt(i) != startChar)
                continue;
            // got start char match, now compare to rest
            for (j = 1; j <= lenRest; j++) {
                if (s.charAt(i + j) != substr.charAt(j))
                    break;
            }
            if (j <= lenRest) {
                // failure, continue looking
                continue;
            }
            // we got a match
            count++;
        }
        return count;
    }

    /**
     * Convenience function for string.indexOf()>-1
     * 
     * @param str string to check
     * @param sub substring to look for
     * @return indication of whether the string contains the specified substring
     */
    public static boolean contains(String str, String sub) {
        if (str.indexOf(sub) > -1)
            return true;
        return false;
    }

    /** makes a copy (only to length of passed array) */
    public static int[] makeCopy(int[] i1) {
        if (i1 == null)
            return null;
        return makeCopy(i1, i1.length);
    }

    /** makes a copy */
    public static int[] makeCopy(int[] i1, int len) {
        if (i1 == null)
            return null;
        int i2[] = null;
        i2 = new int[len];
        // A len shorter than the source truncates; a longer len makes arraycopy throw
        // IndexOutOfBoundsException.
        System.arraycopy(i1, 0, i2, 0, len);
        return i2;
    }

    /** makes a copy -- assumes rectangular */
    public static int[][] makeCopy(int[][] i1) {
        if (i1 == null)
            return null;
        if (i1.length == 0 || i1[0] == null)
            return new int[0][0];
        int i2[][] = null;
        // Rows are sized from the first row: shorter rows leave trailing zeros, longer rows are
        // cut.
        i2 = new int[i1.length][i1[0].length];
        for (int i = 0; i < i1.length; i++) {
            System.arraycopy(i1[i], 0, i2[i], 0, Math.min(i1[i].length, i2[i].length));
        }
        return i2;
    }

    /** generates a permutation of the array of given size */
    public static int[] makePermutation(int size) {
        int[] order = new int[size];
        boolean[] used = new boolean[size];
        int i, j, k;
        for (i = 0; i < order.length; i++) {
            // order[i] is drawn from [0, size - i), so it picks among the indexes still unused
            // when slot i is filled.
            order[i] = (int) (Math.random() * (size - i));
            used[i] = false;
        }
        for (i = 0; i < order.length; i++) {
            // find the order[i]-th index not yet used
            j = -1;
            k = -1;
            // j walks the indexes and k counts the used ones passed, so the loop stops on the
            // order[i]-th unused index. For size 3 and draws 2, 0, 0 the result is 2, 0, 1.
            while (j <= order[i] + k) {
                j++;
                if (used[j])
                    k++;
            }
            order[i] = j;
            used[j] = true;
        }
        return order;
    }

    /** returns the string corresponding to the classname of the caller */
    public static String getClassName() {
        Throwable t = new Throwable();
        // Index 1 is the direct caller, so this must be called straight from the method being
        // identified; a wrapper in between would be reported instead.
        return t.getStackTrace()[1].getClassName();
    }

    /** returns just the portion following the final dot */
    public static String getSimpleClassName() {
        Throwable t = new Throwable();
        String s = t.getStackTrace()[1].getClassName();
        return s.substring(s.lastIndexOf('.') + 1);
    }

    /** returns the string corresponding to the method name of the caller */
    public static String getMethodName() {
        Throwable t = new Throwable();
        return t.getStackTrace()[1].getMethodName();
    }

    /**
     * where the passed string is likely a java class name, this returns just the part after the last dot, or the whole
     * thing if there is no dot
     */
    public static String getStringAfterLastDot(String s) {
        int i = s.lastIndexOf('.');
        if (i == -1)
            return s;
        return s.substring(i + 1);
    }

    /** sets up an Iterable for the given iterator */
    public static <E> Iterable<E> iterableOf(final Iterator<E> i) {
        return new Iterable<E>() {
            public Iterator<E> iterator() {
                // Every call returns the same iterator, so this Iterable can be looped over only
                // once.
                return i;
            }
        };
    }

    /** sets up an Iterable for the given array */
    public static <E> Iterable<E> iterableOf(final E[] a) {
        return new Iterable<E>() {
            public Iterator<E> iterator() {
                return new Iterator<E>() {
                    int i = 0;

                    public boolean hasNext() {
                        if (i < a.length)
                            return true;
                        return false;
                    }

                    public E next() {
                        // Past the end this throws ArrayIndexOutOfBoundsException instead of
                        // NoSuchElementException.
                        return a[i++];
                    }

                    public void remove() {
                        throw new java.lang.UnsupportedOperationException();
                    }

                };
            }
        };
    }

    /**
     * makes a string representation using maxLen x-digits and prec sig-figs; maxlen<0 will cause it to ignore the
     * maxlen set, for instance left-padding length (paddedLen) can be set which is normally set to be the same size as
     * maxlen.
     */
    public static String makeRealString(double x, int maxLen, int prec, int paddedLen) {
        NumberFormat df = DecimalFormat.getInstance();
        df.setMinimumFractionDigits(0);
        df.setMinimumIntegerDigits(1);
        df.setGroupingUsed(false);
        String s;
        if (x == 0) {
            // Zero with prec 3 becomes "0.00", that is prec digits in total.
            if (prec > 1) {
                s = "0.0";
                while (s.length() < prec + 1)
                    s += "0";
            } else
                s = "0";
        } else {
            // scale is the number of fraction digits needed for prec significant figures: 3.14159
            // with prec 3 gives scale 2 and "3.14"; 12345 gives scale 0 and "12345".
            int log = (int) Math.floor(Math.log10(Math.abs(x)));
            int scale = log >= prec ? 0 : prec - log - 1;
            if (scale > 0) {
                double scale10 = Math.pow(10, scale);
                x = Math.rint(x * scale10) / scale10;
		df.setMinimumFractionDigits(scale);
		df.setMaximumFractionDigits(scale);
            } else
            {
		df.setMaximumFractionDigits(0);
            }
            s = df.format(x);
            // With maxLen 3, "12345" is too long and becomes "1.23E4". Decimal results switch to
            // exponent form only when |x| < 1.
            if (maxLen > 0 && s.length() > maxLen) {
                double signif = x / Math.pow(10, log);
                if (s.indexOf('.') >= 0) {
                    if (Math.abs(x) < 1) {
                        s = makeRealString(signif, -1, prec, -1) + "E" + log;
                    }
                } else
                    s = makeRealString(signif, -1, prec, -1) + "E" + log;
            }
        }
        if (paddedLen > s.length())
            return makePaddedString(s, paddedLen, " ", "");
		return s;
	}
}
