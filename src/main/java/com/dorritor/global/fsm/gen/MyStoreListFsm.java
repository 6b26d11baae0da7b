/*
 * A two-state machine, NORMAL (the start state) and EDIT, that forwards store-list events to a
 * MyStoreListAction owner. Each public event method records its name in _transition, hands the
 * call to the current state, then clears the name, so a failing Default can report which event it
 * was. In NORMAL a tapped item goes to onClickItem and the edit button switches to EDIT. In EDIT a
 * tapped item goes to removeItem, the finish button switches back, and start calls onEnterEditMode
 * again. Entering and leaving EDIT call onEnterEditMode and onLeaveEditMode, and both states
 * ignore every other event.
 */
package com.dorritor.global.fsm.gen;

import android.view.View;

import com.dorritor.global.fsm.MyStoreListAction;
import com.dorritor.global.models.gen.StoreMasterItem;

/**
 * The :FSM interface for state transitions.
 *
 * This is the class which clients use to execute MyStoreListFsm
 * state transitions. NORMAL opens a tapped store; EDIT removes it.
 *
 */
public class MyStoreListFsm
extends statemap.FSMContext
{
//---------------------------------------------------------------
// Member methods.
//

    public MyStoreListFsm(MyStoreListAction owner)
    {
        // The machine starts in NORMAL without running any Entry; enterStartState does that.
        super (MyStoreListStateMap.NORMAL);

        _owner = owner;
    }

    /**
     * NORMAL keeps the empty base Entry, so while the machine starts in NORMAL this call has no
     * effect.
     */
    public void enterStartState()
    {
        getState().Entry(this);
        return;
    }

    public void clickEditButton()
    {
        _transition = "clickEditButton";
        getState().clickEditButton(this);
        // The name is cleared only when the state returns normally; an exception from the state
        // leaves it set.
        _transition = "";
        return;
    }

    public void clickFinishButton()
    {
        _transition = "clickFinishButton";
        getState().clickFinishButton(this);
        _transition = "";
        return;
    }

    public void clickItem(View view, StoreMasterItem item)
    {
        _transition = "clickItem";
        getState().clickItem(this, view, item);
        _transition = "";
        return;
    }

    /**
     * In EDIT, applies the edit mode to the screen again, as when the screen comes back.
     */
    public void start()
    {
        _transition = "start";
        getState().start(this);
        _transition = "";
        return;
    }

    public void stop()
    {
        _transition = "stop";
        getState().stop(this);
        _transition = "";
        return;
    }

    public MyStoreListActionState getState()
        throws statemap.StateUndefinedException
    {
        // _state is null between clearState and setState. An event that arrives then, for example
        // from inside the owner's onClickEditButton, throws StateUndefinedException.
        if (_state == null)
        {
            throw(
                new statemap.StateUndefinedException());
        }

        return ((MyStoreListActionState) _state);
    }

    protected MyStoreListAction getOwner()
    {
        return (_owner);
    }

    /**
     * Rejects null. Because _owner is transient, this is how the owner is restored if the context
     * is deserialized.
     */
    public void setOwner(MyStoreListAction owner)
    {
        if (owner == null)
        {
            throw (
                new NullPointerException(
                    "null owner"));
        }
        else
        {
            _owner = owner;
        }

        return;
    }

//---------------------------------------------------------------
// Member data.
//

    transient private MyStoreListAction _owner;

//---------------------------------------------------------------
// Inner classes.
//

    public static abstract class MyStoreListActionState
        extends statemap.State
    {
        protected MyStoreListActionState(String name, int id)
        {
            super (name, id);
        }

        /**
         * Both are empty by default; only EDIT overrides Entry and Exit.
         */
        protected void Entry(MyStoreListFsm context) {}
        protected void Exit(MyStoreListFsm context) {}

        protected void clickEditButton(MyStoreListFsm context)
        {
            Default(context);
        }

        protected void clickFinishButton(MyStoreListFsm context)
        {
            Default(context);
        }

        protected void clickItem(MyStoreListFsm context, View view, StoreMasterItem item)
        {
            Default(context);
        }

        protected void start(MyStoreListFsm context)
        {
            Default(context);
        }

        protected void stop(MyStoreListFsm context)
        {
            Default(context);
        }

        /**
         * Runs for any event a state does not override. This base version would throw with the
         * state and event names, but MyStoreListStateMap_Default overrides it to do nothing, and
         * both states extend that class.
         */
        protected void Default(MyStoreListFsm context)
        {
            throw (
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }
    }

    /**
     * There is one shared instance per state. The states hold no per-machine data, so every
     * machine can share them.
     */
    abstract static class MyStoreListStateMap
    {
        public static final MyStoreListStateMap_NORMAL NORMAL =
            new MyStoreListStateMap_NORMAL("MyStoreListStateMap.NORMAL", 0);
        public static final MyStoreListStateMap_EDIT EDIT =
            new MyStoreListStateMap_EDIT("MyStoreListStateMap.EDIT", 1);
    }

    /**
     * Silent override: start, stop and the buttons of the other mode are ignored.
     */
    protected static class MyStoreListStateMap_Default
        extends MyStoreListActionState
    {
        protected MyStoreListStateMap_Default(String name, int id)
        {
            super (name, id);
        }

        protected void Default(MyStoreListFsm context)
        {
            return;
        }
    }

    private static final class MyStoreListStateMap_NORMAL
        extends MyStoreListStateMap_Default
    {
        private MyStoreListStateMap_NORMAL(String name, int id)
        {
            super (name, id);
        }

        protected void clickItem(MyStoreListFsm context, View view, StoreMasterItem item)
        {
            final MyStoreListAction ctxt = context.getOwner();

            ctxt.onClickItem(view, item);
            return;
        }

        protected void clickEditButton(MyStoreListFsm context)
        {
            final MyStoreListAction ctxt = context.getOwner();

            // NORMAL's Exit is empty. The owner's onClickEditButton then runs with no current
            // state, and the finally still moves the machine to EDIT if that callback throws.
            context.getState().Exit(context);
            context.clearState();
            try
            {
                ctxt.onClickEditButton();
            }
            finally
            {
                // EDIT's Entry calls onEnterEditMode, so the owner always receives
                // onClickEditButton first and onEnterEditMode second.
                context.setState(MyStoreListStateMap.EDIT);
                context.getState().Entry(context);
            }
            return;
        }
    }

    private static final class MyStoreListStateMap_EDIT
        extends MyStoreListStateMap_Default
    {
        private MyStoreListStateMap_EDIT(String name, int id)
        {
            super (name, id);
        }

        protected void Entry(MyStoreListFsm context)
        {
            final MyStoreListAction ctxt = context.getOwner();

            ctxt.onEnterEditMode();
            return;
        }

        protected void Exit(MyStoreListFsm context)
        {
            final MyStoreListAction ctxt = context.getOwner();

            ctxt.onLeaveEditMode();
            return;
        }

        protected void clickItem(MyStoreListFsm context, View view, StoreMasterItem item)
        {
            final MyStoreListAction ctxt = context.getOwner();

            ctxt.removeItem(view, item);
            return;
        }

        protected void clickFinishButton(MyStoreListFsm context)
        {
            // Unlike the switch into EDIT, there is no clearState and no owner callback of its own
            // here. EDIT's Exit calls onLeaveEditMode, then NORMAL's empty Entry runs.
            context.getState().Exit(context);
            context.setState(MyStoreListStateMap.NORMAL);
            context.getState().Entry(context);
            return;
        }

        /**
         * stop does nothing in EDIT, so a stop then start leaves the machine in EDIT and repeats
         * only onEnterEditMode, never onLeaveEditMode.
         */
        protected void start(MyStoreListFsm context)
        {
            final MyStoreListAction ctxt = context.getOwner();

            ctxt.onEnterEditMode();
            return;
        }
    }
}
