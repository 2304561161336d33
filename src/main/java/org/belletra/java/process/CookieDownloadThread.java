/*
 * Declares no members of its own, so it behaves exactly as DownloadThread.
 */
package org.belletra.java.process;

public class CookieDownloadThread extends DownloadThread {
	
}
