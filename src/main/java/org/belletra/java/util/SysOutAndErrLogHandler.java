package org.belletra.java.util;

/** log handler which sends logging statements to the terminal */
public class SysOutAndErrLogHandler extends org.belletra.java.logging.SysOutAndErrLogHandler {

}
