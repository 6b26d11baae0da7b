/*
 * Drives a slide-in panel through four states (closed, sliding open, open and sliding closed) by
 * passing each event to the current state object. That state object picks the next state and calls
 * back into the owning HikidashiFsmAction. A transition runs the old state's Exit, switches the
 * state, then runs the new state's Entry, so the owner's hide, show, setOpen and animation calls
 * fire in that order. An animated move stays in a sliding state until notifyAnimationComplete
 * arrives. Call enterStartState once after construction so the start state's Entry runs; events a
 * state does not handle are ignored.
 */
package com.dorritor.global.fsm.gen;

import com.dorritor.global.fsm.HikidashiFsmAction;

public class HikidashiFsm extends statemap.FSMContext
{


    //---------------------------------------------------------------
    // Constructors
    //

    public HikidashiFsm(HikidashiFsmAction owner)
    {
        // Starts in OPEN, but OPEN's Entry, which calls setOpen(true), does not run here; it runs
        // only when enterStartState is called.
        super(HikidashiFsmStateMap.OPEN);

        _owner = owner;
    }

    /**
     * Lets the caller choose the start state; as with the other constructor, the owner is stored
     * without a null check and Entry waits for enterStartState.
     */
    public HikidashiFsm(
          HikidashiFsmAction owner,
          HikidashiFsmActionState initState)
    {
        super(initState);
        _owner = owner;
    }

    /**
     * Runs the current state's Entry without any Exit, so call it once, after construction and
     * before the first event; calling it again repeats the owner callback.
     */
    public void enterStartState()
    {
        getState().Entry(this);
        return;
    }

    //---------------------------------------------------------------
    // Member methods
    //

    public void close()
    {

        // Each event method stores its name in _transition so Default can report it, hands the
        // event to the current state, then clears the name; the other five event methods follow
        // this pattern.
        _transition = "close";
        getState().close(this);
        _transition = "";
        return;
    }

    public void closeNoAnimation()
    {

        _transition = "closeNoAnimation";
        getState().closeNoAnimation(this);
        _transition = "";
        return;
    }

    public void notifyAnimationComplete()
    {

        _transition = "notifyAnimationComplete";
        getState().notifyAnimationComplete(this);
        _transition = "";
        return;
    }

    public void open()
    {

        _transition = "open";
        getState().open(this);
        _transition = "";
        return;
    }

    public void openNoAnimation()
    {

        _transition = "openNoAnimation";
        getState().openNoAnimation(this);
        _transition = "";
        return;
    }

    public void toggle()
    {

        _transition = "toggle";
        getState().toggle(this);
        _transition = "";
        return;
    }

    /**
     * Narrows the library's stored state to this machine's state type; a context with no state
     * throws StateUndefinedException instead of returning null.
     */
    public HikidashiFsmActionState getState()
        throws statemap.StateUndefinedException
    {
        if (_state == null)
        {
            throw
                (new statemap.StateUndefinedException());
        }

        return ((HikidashiFsmActionState) _state);
    }

    protected HikidashiFsmAction getOwner()
    {
        return (_owner);
    }

    /**
     * Only this setter rejects null; because _owner is transient, a deserialized context has no
     * owner until this is called.
     */
    public void setOwner(HikidashiFsmAction owner)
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
    // Inner classes
    //

    public static abstract class HikidashiFsmActionState extends statemap.State
    {
        //-----------------------------------------------------------
        // Member methods.
        //

        protected HikidashiFsmActionState(String name, int id)
        {
            super(name, id);
        }

        /**
         * Entry and Exit do nothing here, so a state that does not override them, such as
         * SLIDE_TO_OPEN on exit, changes state with no owner callback.
         */
        protected void Entry(HikidashiFsm context) {}
        protected void Exit(HikidashiFsm context) {}

        /**
         * Each event falls through to Default unless a subclass overrides it; that is how a state
         * declares which events it accepts.
         */
        protected void close(HikidashiFsm context)
        {
            Default(context);
            return;
        }

        protected void closeNoAnimation(HikidashiFsm context)
        {
            Default(context);
            return;
        }

        protected void notifyAnimationComplete(HikidashiFsm context)
        {
            Default(context);
            return;
        }

        protected void open(HikidashiFsm context)
        {
            Default(context);
            return;
        }

        protected void openNoAnimation(HikidashiFsm context)
        {
            Default(context);
            return;
        }

        protected void toggle(HikidashiFsm context)
        {
            Default(context);
            return;
        }

        /**
         * Throws TransitionUndefinedException naming the state and the event in progress; the four
         * mapped states inherit the silent override from HikidashiFsmStateMap_Default instead.
         */
        protected void Default(HikidashiFsm context)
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
     * Holds one shared instance of each state, used by every context, so states keep no
     * per-context data and reach the owner only through the context argument.
     */
    abstract static class HikidashiFsmStateMap
    {
        //-----------------------------------------------------------
        // Member data.
        //

        public final static HikidashiFsmStateMap_CLOSE CLOSE =
            new HikidashiFsmStateMap_CLOSE("HikidashiFsmStateMap.CLOSE", 0);
        public final static HikidashiFsmStateMap_SLIDE_TO_OPEN SLIDE_TO_OPEN =
            new HikidashiFsmStateMap_SLIDE_TO_OPEN("HikidashiFsmStateMap.SLIDE_TO_OPEN", 1);
        public final static HikidashiFsmStateMap_OPEN OPEN =
            new HikidashiFsmStateMap_OPEN("HikidashiFsmStateMap.OPEN", 2);
        public final static HikidashiFsmStateMap_SLIDE_TO_CLOSE SLIDE_TO_CLOSE =
            new HikidashiFsmStateMap_SLIDE_TO_CLOSE("HikidashiFsmStateMap.SLIDE_TO_CLOSE", 3);

        private final static HikidashiFsmStateMap_Default Default =
            new HikidashiFsmStateMap_Default("HikidashiFsmStateMap.Default", -1);
    }

    /**
     * Base of all four mapped states; overriding Default turns unhandled events into no-ops, so
     * open() during SLIDE_TO_CLOSE, for example, is ignored rather than thrown.
     */
    protected static class HikidashiFsmStateMap_Default
        extends HikidashiFsm.HikidashiFsmActionState
    {
        //-----------------------------------------------------------
        // Member methods.
        //

        protected HikidashiFsmStateMap_Default(String name, int id)
        {
            super(name, id);
        }

        // Transitions not handled by a state are ignored.
        protected void Default(HikidashiFsm context)
        {
            return;
        }
    }

    /**
     * Closed: Entry hides the panel and Exit shows it, so show() runs before the opening animation
     * starts; open and toggle animate through SLIDE_TO_OPEN, while openNoAnimation goes straight
     * to OPEN.
     */
    private static final class HikidashiFsmStateMap_CLOSE
        extends HikidashiFsm.HikidashiFsmStateMap_Default
    {

        private HikidashiFsmStateMap_CLOSE(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(HikidashiFsm context)
        {
            HikidashiFsmAction ctxt = context.getOwner();

            ctxt.hide();

            return;
        }

        protected void Exit(HikidashiFsm context)
        {
            HikidashiFsmAction ctxt = context.getOwner();

            ctxt.show();

            return;
        }

        protected void open(HikidashiFsm context)
        {
            // Exit must run while CLOSE is still current, because getState() selects whose Exit
            // runs; in the other order SLIDE_TO_OPEN's empty Exit would run and show() would be
            // skipped.
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.SLIDE_TO_OPEN);
            context.getState().Entry(context);
            return;
        }

        protected void openNoAnimation(HikidashiFsm context)
        {
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.OPEN);
            context.getState().Entry(context);
            return;
        }

        protected void toggle(HikidashiFsm context)
        {
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.SLIDE_TO_OPEN);
            context.getState().Entry(context);
            return;
        }
    }

    /**
     * Open: Entry calls setOpen(true) and Exit calls setOpen(false), so the flag drops as soon as
     * closing begins, not when the animation ends; closeNoAnimation goes to CLOSE, calling
     * setOpen(false) and then hide().
     */
    private static final class HikidashiFsmStateMap_OPEN
        extends HikidashiFsm.HikidashiFsmStateMap_Default
    {

        private HikidashiFsmStateMap_OPEN(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(HikidashiFsm context)
        {
            HikidashiFsmAction ctxt = context.getOwner();

            ctxt.setOpen(true);

            return;
        }

        protected void Exit(HikidashiFsm context)
        {
            HikidashiFsmAction ctxt = context.getOwner();

            ctxt.setOpen(false);

            return;
        }

        protected void close(HikidashiFsm context)
        {
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.SLIDE_TO_CLOSE);
            context.getState().Entry(context);
            return;
        }

        protected void closeNoAnimation(HikidashiFsm context)
        {
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.CLOSE);
            context.getState().Entry(context);
            return;
        }

        protected void toggle(HikidashiFsm context)
        {
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.SLIDE_TO_CLOSE);
            context.getState().Entry(context);
            return;
        }
    }

    /**
     * Waits for the open animation; every event except notifyAnimationComplete is ignored, so a
     * toggle during the slide is dropped.
     */
    private static final class HikidashiFsmStateMap_SLIDE_TO_OPEN
        extends HikidashiFsm.HikidashiFsmStateMap_Default
    {

        private HikidashiFsmStateMap_SLIDE_TO_OPEN(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(HikidashiFsm context)
        {
            HikidashiFsmAction ctxt = context.getOwner();

            ctxt.startOpenAnimation();

            return;
        }

        /**
         * Trace from CLOSE: toggle calls show() then startOpenAnimation(); this event then calls
         * setOpen(true) on entering OPEN.
         */
        protected void notifyAnimationComplete(HikidashiFsm context)
        {
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.OPEN);
            context.getState().Entry(context);
            return;
        }
    }

    /**
     * Mirror of SLIDE_TO_OPEN: Entry starts the close animation, and notifyAnimationComplete moves
     * to CLOSE, which calls hide().
     */
    private static final class HikidashiFsmStateMap_SLIDE_TO_CLOSE
        extends HikidashiFsm.HikidashiFsmStateMap_Default
    {

        private HikidashiFsmStateMap_SLIDE_TO_CLOSE(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(HikidashiFsm context)
        {
            HikidashiFsmAction ctxt = context.getOwner();

            ctxt.startCloseAnimation();

            return;
        }

        protected void notifyAnimationComplete(HikidashiFsm context)
        {
            context.getState().Exit(context);
            context.setState(HikidashiFsmStateMap.CLOSE);
            context.getState().Entry(context);
            return;
        }
    }

    //---------------------------------------------------------------
    // Member data
    //

    private transient HikidashiFsmAction _owner;

}
