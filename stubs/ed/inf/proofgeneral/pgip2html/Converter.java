/*
 * Stand-in for Proof General's PGIP-to-HTML converter (Proof General cannot run here): its plain
 * converter drops markup tags and decodes the XML entities.
 */
package ed.inf.proofgeneral.pgip2html;

public class Converter {

	public static final Converter plainConverter = new Converter();

	public String getPlaintext(String markup) {
		return markup.replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
			.replace("&quot;", "\"").replace("&amp;", "&");
	}
}
