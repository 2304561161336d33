package org.belletra.java.explore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** things might be nice to swap to java regex
 * <li> split by tag
 * <li> split by attrs
 * <li> drill down to first complete tag
 * <li> etc?
 * 
 */

public class Regexes {

	/**
	 * Tag names may contain hyphens but may not start with one. So "< hi -you >" is rejected,
	 * because the space ends the name before the hyphen.
	 */
	String tagMain = "[A-Za-z_0-9][A-Za-z_0-9\\-]*";

	// attribute value is: any escaped char or anything that is not a quote;
	// note any *starting* quote is consumed as it used as the double quote
	// which introduces a new tag (or end).  from the regex perspective it is
	// consumed
	String attrsVal = "([^\\\"]|(\\\\.))*";
	/**
	 * Each attribute must be preceded by at least one whitespace character, and its value must be
	 * quoted; an unquoted value like bob=bo never matches.
	 */
	String attrsMain = 
			// any space, followed by a tag name
			"\\s+" + tagMain +
			// then any optional whitespace, then =, then any optional whitespace
			"\\s*=\\s*" +
			// then quote followed by value, followed by quote
			"\"" + attrsVal + "\"";
	
	String fullOpenTag = "<\\s*" + tagMain +
			"(" + attrsMain + ")*" +
			"\\s*>";
	String fullChildlessTag = "<\\s*" + tagMain +
			"(" + attrsMain + ")*" +
			"\\s*/\\s*>";
	String fullCloseTag = "<\\s*/\\s*" + tagMain +
			"(" + attrsMain + ")*" +
			"\\s*>";

	
	/**
	 * Failures print a stack trace instead of throwing, so every check runs. String.matches needs
	 * the whole string to match, not just a substring.
	 */
	public void testXmlTag() {
		String a, b, c;
		a = "<hello>";
		b = "< hi-you >";
		c = "< hi -you >";
		if (!a.matches("<"+tagMain+">")) new Exception("failing test").printStackTrace();
		if (!b.matches("<\\s*"+tagMain+"\\s*>")) new Exception("failing test").printStackTrace();
		if (c.matches("<\\s*"+tagMain+"\\s*>")) new Exception("failing test").printStackTrace(); 

		String aa, ab, ac;
		aa = "yo";
		ab = "hi \\\" do\n>";
		ac = "\" hi \" ho \"";
		if (!aa.matches(attrsVal)) new Exception("failing test").printStackTrace();
		if (!ab.matches(attrsVal)) new Exception("failing test").printStackTrace();
		if (ac.matches(attrsVal)) new Exception("failing test").printStackTrace();

		a = "<hello mom=\"yo\">";
		b = "< hi-you   \ndog = \"hi \\\" do\n\">";
		c = "< hi-you bob=bo>";
		if (!a.matches(fullOpenTag)) new Exception("failing test").printStackTrace();
		if (!b.matches(fullOpenTag)) new Exception("failing test").printStackTrace();
		if (c.matches(fullOpenTag)) new Exception("failing test").printStackTrace();
	}
	
	public void printArray(String[] s) {
		for (String si: s) 
			System.out.println(si);
	}
	
	/* would be nice to accept before, after, within, or on the tag */
	/* TODO accept/return list of mapped positions?
	 */
	public void testSplitString() {
		String s;
		s = "hello<world><with\nout<anything at=\"all\">";
		
		// Tag forms are tried before text runs. Text runs exclude '<' and '>', so a '<' that
		// starts no valid tag is skipped by find() and shows up as the gap.
		Pattern p = Pattern.compile("((" +
				fullOpenTag+")|" +
				"("+fullChildlessTag+")|" +
				"("+fullCloseTag+")|" +
				"([^<>])+)");
		Matcher m = p.matcher(s);
		int j = 0;
		int i;
		while (m.find()) {
			i = m.start();
			// Prints skipped characters. In the sample, "<with\nout" is not a tag, so "*<" is
			// printed, then "-with\nout" as text.
			if (i != j) System.out.println("*"+s.substring(j, i));
			System.out.println("-"+m.toMatchResult().group());
			j = m.end();
		}
	}
	
	public static void main(String[] args) {
		Regexes a = new Regexes();
		a.testSplitString();
	}
	
}
