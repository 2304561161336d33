package org.belletra.maths.structs;

/** throws problems at or above throwLevel, reports those at or above reportLevel to stderr,
 * and ignores the rest **/
public class DefaultProblemListener implements ProblemListener {

    private final ProblemLevel reportLevel;
    private final ProblemLevel throwLevel;

    public DefaultProblemListener(ProblemLevel reportLevel, ProblemLevel throwLevel) {
        this.reportLevel = reportLevel;
        this.throwLevel = throwLevel;
    }

    public void onProblem(Problem problem) {
        if (problem.getLevel().compareTo(throwLevel) >= 0) {
            Throwable t = problem.getThrowable();
            if (t instanceof RuntimeException) throw (RuntimeException) t;
            if (t instanceof Error) throw (Error) t;
            throw new RuntimeException(problem.getMessage(), t);
        }
        if (problem.getLevel().compareTo(reportLevel) >= 0)
            System.err.println(problem.getLevel()+": "+problem.getMessage());
    }

}
