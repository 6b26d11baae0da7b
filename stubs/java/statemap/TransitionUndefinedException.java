// Stand-in for SMC's statemap.TransitionUndefinedException: a transition the current state lacks.
package statemap;

public class TransitionUndefinedException extends RuntimeException {

    public TransitionUndefinedException(String reason) {
        super(reason);
    }
}
