package org.belletra.maths.structs;

/** a handle to be used by internal maths components to desribe to a user interface their 
 * progress and/or problems.  implementations could e.g. log or graphically display.
 **/
public interface ProblemListener {

    /** notifies the listener of a problem; this can include duplicate instances.
     * it is up the the listener to determine their significance and record or discard as desired. 
     **/
    void onProblem(Problem problem);
    
    /**
     * Declared in rising severity.
     */
    enum ProblemLevel {
        DEBUG, INFO, WARN, ERROR, FATAL
    }

    /** A problem, which may or may not have been flagged an exception.  
     * If supplied with an <code>Exception</code>, it need not do work to create a <code>Throwable</code>,
     * and the Thowable occurred at the supplied time rather than the time at which this is constructed. */
    public static interface Problem {
        ProblemLevel getLevel();
        /** a plain description of the problem */
        String getMessage();
        /** a throwable which can be used to supply more details */
        Throwable getThrowable();
    }
    
    /** this is the framework's 'built-in' problem object. */
    public static class DefaultProblem implements Problem {
        private ProblemLevel level;
        private String message;
        private Throwable throwable;
        
        /** will by construct a throwable to capture the traceback, 
         * so=only suitable for messages that raise a failure at this point. */
        public DefaultProblem(ProblemLevel level, String message) {
            // The Throwable is created here, so its stack trace points at this construction rather
            // than at the cause.
            this(level, message, new Throwable(message));
        }
        public DefaultProblem(ProblemLevel level, Throwable throwable) {
            // Uses the throwable's message when it is non-empty, else its toString, which names
            // its class, e.g. "java.lang.IllegalStateException". A null throwable fails here.
            this(level, (throwable.getMessage()!=null && throwable.getMessage().length()>0 ? throwable.getMessage() : throwable.toString()), 
                    throwable);
        }
        public DefaultProblem(ProblemLevel level, String message, Throwable throwable) {
            this.level = level;
            this.message = message;
            this.throwable = throwable;
        }
        public  ProblemLevel getLevel() { return level; }
        public String getMessage() { return message; }
        public Throwable getThrowable() { return throwable; }
    }

}
