// Stand-in for the State class of SMC's Java runtime (statemap): a named, numbered state.
package statemap;

import java.io.Serializable;

public abstract class State implements Serializable {

    private final String name_;

    protected State(String name, int id) {
        name_ = name;
    }

    public String getName() {
        return name_;
    }
}
