// Stand-in for SMC's statemap.StateUndefinedException: thrown when a context has no current state.
package statemap;

public class StateUndefinedException extends RuntimeException {

    public StateUndefinedException() {
        super();
    }
}
