// Stand-in for the FSMContext class of SMC's Java runtime (statemap), as the generated FSMs in
// com.dorritor.global.fsm.gen use it: the fields _state and _transition, and the called members.
package statemap;

import java.io.Serializable;

public abstract class FSMContext implements Serializable {

    protected State _state;
    protected String _transition;
    private boolean debugFlag_;

    protected FSMContext(State initState) {
        _state = initState;
        _transition = "";
    }

    public State getState() throws StateUndefinedException {
        if (_state == null) {
            throw new StateUndefinedException();
        }
        return _state;
    }

    public void setState(State state) {
        _state = state;
    }

    /** Leaves the context without a state while a transition's actions run. */
    public void clearState() {
        _state = null;
    }

    public String getTransition() {
        return _transition;
    }

    public void setDebugFlag(boolean flag) {
        debugFlag_ = flag;
    }
}
