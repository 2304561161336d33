package us.oh.state.common.utility;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** Create a PDF file given a template and a list of macro definitions.
  */
public class PdfFormatter
{	private Properties field = null;
	private char tagDelimiter = '@';
	private char tagFill = '#';
	private String normalFont = PdfPage.FIXED;
	private String boldFont = PdfPage.FIXED_BOLD;
	private int fontSize = 12;
	
	public PdfFormatter()
	{	field = new Properties();
	}
	
	/** Assign a field value for expansion during the compile pass.
	 * @param name Name of the field to set (case-insensitive).
	 * @param value Value to assign to the associated field name.
	 */
	public void setField(String name, String value) {
		// Keys are stored lowercase, and getField and substitute lowercase their lookups, so case
		// in names never matters.
		field.put(name.toLowerCase(), value);
	}
	
	/** Get the value that will be associated with the named field.
	 * @param name Name of the field to set (case-insensitive).
	 * @return The value associated with this name.
	 * @see setField(String name, String value)
	 */
	public String getField(String name) {
		return field.getProperty(name.toLowerCase());
	}
	
	/** Set the delimiters used to identify fill-in fields.
	 * @param delimiter The new delimiter character. 
	 * The default is the "at" sign (@).
	 * @see setField(String name, String value)
	 * @see setTagFill(char fill)
	 */
	public void setTagDelimiter(char delimiter) {
		tagDelimiter = delimiter;
	}
	
	public char getTagDelimiter() {
		return tagDelimiter; 
	}
	
	/** Set the fill-in marker during substitution.
	 * In the template, the fill-in marker is used to signal
	 * that the text in the field should be adjusted
	 * until it fills the available space.
	 * @param fill The new fill-in marker value. The default is 
	 * the number sign (#).
	 * @see setTagDelimiter(char delimiter);
	 * @see compile(InputStream template, PdfPage merged)
	 */
	public void setTagFill(char fill) {
		tagFill = fill;
	}
	
	public char getTagFill() {
		return tagFill;
	}
	
	/** Set the fonts used for normal text and highlighted (bold) text.
	 * @param normal Character font.
	 * @param bold Font for bold, or highlighted text.
	 * @param size Point size for all text.
	 */
	public void fontInfo(String normal, String bold, int size) {
		normalFont = normal;
		boldFont = bold;
		fontSize = size;
	}
	
	/** Build the merged template and write it to the given page.
	 * @param template A stream of data containing the full-text template to be merged.
	 * @param merged The output from the latest compile. This will typically be a reference to
	 * the currently-open PDF file.
	 * @see setTagDelimiter(char delimiter)
	 * @see setTagFill(char fill)
	 */
	public void compile(InputStream template, PdfPage merged) throws IOException
	{	StringBuffer sb = new StringBuffer();
		int c;
		// Input is read one byte at a time and each byte is taken as one char, so multibyte
		// encodings are not combined.
		while ((c = template.read()) >= 0)
		{	if (c == '\n') {
				merged.println(sb.toString());
				sb.setLength(0);
			} else if (c != tagDelimiter) {
				sb.append((char)c);
			} else {
				// Text before the tag is printed without ending the line, so the value continues
				// on the same line.
				merged.print(sb.toString());
				sb.setLength(0);
				// substitute consumes the character that ended the tag and returns it. Another
				// delimiter starts an adjacent tag at once; anything else is handled here like
				// ordinary input.
				do c = substitute(template, merged); while (c == tagDelimiter);
				if (c < 0) {
					break;
				} else if (c == '\n') {
					merged.println(sb.toString());
					sb.setLength(0);
				} else {
					sb.append((char)c);
				}
			}
		}
		// a last line with no newline after it
		if (sb.length() > 0) merged.print(sb.toString());
	}
	
	private int substitute(InputStream template, PdfPage merged) throws IOException {
		StringBuffer sb = new StringBuffer();
		// Retrieve the "name" part of the macro definition
		int n = 0;
		int c;
		boolean inName = true;
		boolean isBold = false;
		while ((c = template.read()) >= 0 &&
		 (c != ' ' && c != '\t' && c != '\n' && c != tagDelimiter)) {
			// The first fill marker ends the name; after it, any other character ends the tag and
			// is returned.
			if (c == tagFill) {
				++n;
				inName = false;
			} else if (!inName) {
				break;
			} else {
				// A first name character below 'a', such as a capital letter, switches this field
				// to the bold font, while the lookup stays case-insensitive.
				if (n == 0 && c < 'a') {
					merged.setFont(boldFont, fontSize);
					isBold = true;
				}
				++n;
				sb.append((char)c);
			}
		}
		String fieldName = sb.toString();
		// Create a string of the exact length
		++n;
		StringBuffer value = new StringBuffer(n);
		// Expand or truncate the substitution to fill the required length;
		String val = null;
		if (fieldName.length() > 0) {
			val = field.getProperty(fieldName.toLowerCase());
		}
		// An unknown or empty name prints that many '!' characters; a known value is padded with
		// spaces or cut to the width.
		if (val == null) {
			while (n-- > 0) value.append('!');
		} else if (val.length() <= n) {
			value.append(val);
			n -= val.length();
			while (n-- > 0) value.append(' ');
		} else {
			value.append(val.substring(0, n));
		}
		merged.print(value.toString());
		if (isBold) {
			// Switches to normalFont afterwards rather than back to whatever font was set before.
			merged.setFont(normalFont, fontSize);
		}
		return c;
	}
}
