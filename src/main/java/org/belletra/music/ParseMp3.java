/*
 * Reads successive fields from the byte range start..stop (stop inclusive) of an array, keeping a
 * cursor pos that each read moves past what it consumed. An optional leading encoding byte sets
 * the default text encoding. parseText reads zero-terminated strings, as one-byte ISO-8859-1 or
 * two-byte Unicode text. parseBinary copies raw bytes. Any failure inside a read surfaces as
 * ParseException. main prints the first 20 ISO strings of a file.
 */
package org.belletra.music;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ParseMp3 {
    private byte in[];
    private int start, stop, pos;
    private byte encoding;
    
    /**
     * stop is the last index read, not one past it, so the whole array ends at in.length-1.
     */
    public ParseMp3(byte[] in, boolean hasEncodingByte) {
        this(in, hasEncodingByte, 0, in.length-1);
    }
    
    public ParseMp3(byte[] in, boolean hasEncodingByte, int start, int stop) {
        this.in = in;
        this.start = start;
        this.pos = start;
        this.stop = stop;
        // The encoding byte is consumed here, so text reads begin at start+1.
        if (hasEncodingByte) parseEncoding();
        else this.encoding = 0;
    }
    
    public void setPosition(int pos) {
        this.pos = pos;
    }
    
    public int getPosition() { return pos; }

    /** reads the encoding byte at the current position **/
    public void parseEncoding() {
        this.encoding = this.in[pos];
        pos++;
    }

    public static class ParseException extends Exception {
        private static final long serialVersionUID = 720577750135749251L;
    }
    
    public static final byte ISO = 0x00;
    public static final byte UNICODE = 0x01;
 
    public String parseText() throws ParseException {
        return parseText(encoding);
    }
    
    /**
     * For example, with ISO, pos=0 and bytes 'a','b',0, the terminator is found at term=2, "ab" is
     * returned and pos becomes 3. With Unicode, term moves from pos in two-byte steps.
     */
    public String parseText(byte encoding) throws ParseException {
        try {
            int term = pos;
            // find the terminator: one zero byte for ISO, two for unicode, read a whole
            // two-byte character at a time
            if (encoding == ISO) {
                while (in[term] != 0 && term < stop) term++;
            } else {
                while ((term < stop-1) && (in[term] != 0 || in[term+1] != 0)) term += 2;
            }
            // With no terminator found, term becomes stop+1 so the text runs through stop. For
            // example, with ISO, pos=3, stop=5 and no zero byte, term=6 gives three bytes and pos
            // ends at 7.
            if ((encoding == ISO && term == stop && in[term]!=0) ||
                    (encoding == UNICODE && term == stop-1 && (in[term]!=0 || in[term+1]!=0))) {
                // reached end without finding 0
                term = stop+1;
            }
            String ret = null;
            try {
                // Any encoding value other than ISO is decoded as "Unicode".
                ret = new String(in, pos, term-pos, (encoding==ISO ? "ISO8859_1" : "Unicode"));
            } catch (UnsupportedEncodingException uee) {
                //never
            }
            // Skips the terminator, which is one byte for ISO and two for Unicode.
            pos = term+ (encoding==ISO ? 1 : 2);
            return ret;
        } catch (Exception e) {
            throw new ParseException();
        }
    }
    
    
    public byte[] parseBinary() throws ParseException {
        // Takes every byte from pos through stop inclusive.
        return parseBinary(stop-pos+1);
    }
    public byte[] parseBinary(int number) throws ParseException {
        try {
            byte ret[] = new byte[number];
            System.arraycopy(in, pos, ret, 0, number);
            // pos only advances after a successful copy, so a failed read leaves it unchanged.
            pos += number;
            return ret;
        } catch (Exception e) {
            throw new ParseException();
        }
    }
    
    public int getStart() { return start; }
    
    public static void main(String[] args) {
        try {
            File f = new File(args[0]);
            FileInputStream fi = new FileInputStream(f);
            byte[] buf = new byte[(int)f.length()];
            fi.read(buf);
            fi.close();
            // With no encoding byte, encoding is 0, so parseText reads ISO.
            ParseMp3 p = new ParseMp3(buf, false);
            for (int i=0; i<20; i++)
                System.out.println(p.parseText());            
        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
}
