package org.belletra.java.logging;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FastLogger {

    /**
     * Installs a SysOutAndErrLogHandler as the root log handler (and removes
     * any other handlers).  
     */
    public static void useSysOutAndErr() {
        SysOutAndErrLogHandler.setAsRootLogHandler();
    }
    

    /**
     * Caches only the most recently fetched logger; asking for another category replaces it.
     */
    static Logger last = null;
    public static Logger getLogger(String category) {
        // Copied to a local so a concurrent change of last cannot alter l between the name check
        // and the return.
        Logger l = last;
        if (l!=null && l.getName().equals(category)) 
            return l;
        l = Logger.getLogger(category);
        last = l;
        return l;
    }
    
    /**
     * Anything LOWER than this level will not be logged, even if it
     * is the logging level for a specific category.
     * 
     * Defaults to INFO.
     * 
     * If you want to have FINE and FINEST logging around, you should
     * change this so that they are actually used.
     */
    public static Level GLOBAL_MIN_LOG_LEVEL = Level.INFO;
        
    /** log method that generally uses a toString; should be preferred to logcat */
    public static void log(String category, Level level, Object msg) {
        // Cheap global cut-off, checked before any logger lookup.
        if (level.intValue() < GLOBAL_MIN_LOG_LEVEL.intValue()) return;
        Logger l = getLogger(category);
        if (!l.isLoggable(level)) return;
        // A null msg throws here; unlike logcat, this method does not catch failures.
        l.log(level, msg.toString());
    }

    /** concats array of messages */
    public static void logcat(String category, Level level, Object... msg) {
        // Any failure while logging is printed to stderr and never thrown to the caller.
        try {
            if (level.intValue() < GLOBAL_MIN_LOG_LEVEL.intValue()) return;
            Logger l = getLogger(category);
            if (!l.isLoggable(level)) return;
            StringBuffer sb = new StringBuffer();
            // StringBuffer.append(Object) writes null elements as "null".
            for (Object o : msg) sb.append(o);
            l.log(level, sb.toString());
        } catch (Exception e) {
            System.err.println("ERROR writing to log:  "+e);
            e.printStackTrace();
        }
    }
    
    /** the loggers whose level was set here, kept so that their levels stay */
    static final Map<String,Logger> levelledLoggers = new ConcurrentHashMap<String,Logger>();

    /** sets the logger level for the given category; level must be one
     * of the java.util.logging.Level types (e.g. Level.FINE) **/
    public static void setLoggerLevel(String category, Level level) {
        Logger l = Logger.getLogger(category);
        l.setLevel(level);
        // java.util.logging holds loggers weakly, and a collected logger comes back without its level
        levelledLoggers.put(category, l);
        // Lowering one category below the global minimum lowers the global minimum too; otherwise
        // the early check in log and logcat would still drop that category's finer records.
        if (level.intValue() < GLOBAL_MIN_LOG_LEVEL.intValue())
            GLOBAL_MIN_LOG_LEVEL = level;
    }


}
