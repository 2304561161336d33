/*
 * Declares no members; done() and all else come from ExternalProcessThread.
 */
package org.belletra.java.process;

public class DownloadThread extends ExternalProcessThread {

}
