/*
 * Alternates camera autofocus runs with a waiting timer, with a separate stopped state. Each
 * public trigger is forwarded to the current state object. The machine starts in STOPPED; start
 * enters WATING, whose Entry starts the owner's autofocus timer. startAutoFocus there enters
 * AUTOFOCUS_RUNNING if the surface exists and otherwise re-enters WATING, and autofocusFinished
 * returns to WATING. stop from WATING or AUTOFOCUS_RUNNING goes to STOPPED after that state's Exit
 * stops the timer or the focus, and triggers a state has no handler for are dropped.
 */
package com.dorritor.global.fsm.gen;

import com.dorritor.global.fsm.CameraAutoFocusAction;

/**
 * The :FSM interface for state transitions.
 *
 * This is the class which clients use to execute CameraAutoFocusFsm
 * state transitions.
 *
 */
public class CameraAutoFocusFsm
extends statemap.FSMContext
{
//---------------------------------------------------------------
// Member methods.
//

    public CameraAutoFocusFsm(CameraAutoFocusAction owner)
    {
        // STOPPED's Entry, which sets the owner's stopped flag, runs only if enterStartState is
        // called; the constructor alone leaves the flag untouched.
        super (CameraAutoFocusStateMap.STOPPED);

        _owner = owner;
    }

    public CameraAutoFocusFsm(final CameraAutoFocusAction owner,
                              final CameraAutoFocusActionState initState)
    {
        super (initState);

        _owner = owner;
    }

    public void enterStartState()
    {
        getState().Entry(this);
        return;
    }

    public void autofocusFinished()
    {
        _transition = "autofocusFinished";
        getState().autofocusFinished(this);
        _transition = "";
        return;
    }

    public void start()
    {
        _transition = "start";
        getState().start(this);
        _transition = "";
        return;
    }

    public void startAutoFocus()
    {
        _transition = "startAutoFocus";
        // Acts only in WATING; in STOPPED or AUTOFOCUS_RUNNING it is dropped, so a run is never
        // restarted while one is in progress.
        getState().startAutoFocus(this);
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

    /**
     * Returns the current state of the FSM.
     *
     * @return The current state.
     * @exception statemap.StateUndefinedException. The current state is
     *                                              undefined.
     */
    public CameraAutoFocusActionState getState()
        throws statemap.StateUndefinedException
    {
        if (_state == null)
        {
            throw(
                new statemap.StateUndefinedException());
        }

        return ((CameraAutoFocusActionState) _state);
    }

//---------------------------------------------------------------
// Member data.
//

    transient private CameraAutoFocusAction _owner;

//---------------------------------------------------------------
// Inner classes.
//

    abstract static class CameraAutoFocusStateMap
    {
        /**
         * Singleton states shared by every CameraAutoFocusFsm; the owner is reached through the
         * context passed to each handler.
         */
        public static final CameraAutoFocusStateMap_STOPPED STOPPED =
            new CameraAutoFocusStateMap_STOPPED("CameraAutoFocusStateMap.STOPPED", 0);
        public static final CameraAutoFocusStateMap_AUTOFOCUS_RUNNING AUTOFOCUS_RUNNING =
            new CameraAutoFocusStateMap_AUTOFOCUS_RUNNING("CameraAutoFocusStateMap.AUTOFOCUS_RUNNING", 1);
        public static final CameraAutoFocusStateMap_WATING WATING =
            new CameraAutoFocusStateMap_WATING("CameraAutoFocusStateMap.WATING", 2);
        private static final CameraAutoFocusStateMap_Default Default =
            new CameraAutoFocusStateMap_Default("CameraAutoFocusStateMap.Default", -1);
    }

    /**
     * Idle state. It handles start, and its empty stop keeps a repeated stop from toggling the
     * stopped flag off and on again through Exit and Entry.
     */
    private static final class CameraAutoFocusStateMap_STOPPED
        extends CameraAutoFocusStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private CameraAutoFocusStateMap_STOPPED(final String name, final int id)
        {
            super(name, id);

            return;
        }

        /**
         * setStopped(true) on every arrival here and setStopped(false) on leaving, so the owner's
         * flag follows this state once enterStartState or a stop has run.
         */
        protected void Entry(CameraAutoFocusFsm context)
        {
            context.getOwner().setStopped(true);
            return;
        }

        protected void Exit(CameraAutoFocusFsm context)
        {
            context.getOwner().setStopped(false);
            return;
        }

        /**
         * Leaving clears the stopped flag via Exit, then WATING's Entry starts the autofocus
         * timer.
         */
        protected void start(CameraAutoFocusFsm context)
        {
            context.getState().Exit(context);
            context.setState(CameraAutoFocusStateMap.WATING);
            context.getState().Entry(context);

            return;
        }

        protected void stop(CameraAutoFocusFsm context)
        {

        //
        // An empty transition
        //

            return;
        }
    }

    /**
     * Focus in progress; only autofocusFinished and stop leave it, while start and startAutoFocus
     * are dropped.
     */
    private static final class CameraAutoFocusStateMap_AUTOFOCUS_RUNNING
        extends CameraAutoFocusStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private CameraAutoFocusStateMap_AUTOFOCUS_RUNNING(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void Entry(CameraAutoFocusFsm context)
        {
            final CameraAutoFocusAction ctxt = context.getOwner();

            ctxt.onStartAutoFocus();

            return;
        }

        /**
         * Runs on both ways out, so onStopAutoFocus is called after a finished focus as well as on
         * stop.
         */
        protected void Exit(CameraAutoFocusFsm context)
        {
            final CameraAutoFocusAction ctxt = context.getOwner();

            ctxt.onStopAutoFocus();

            return;
        }

        /**
         * A finished run returns to waiting: onStopAutoFocus, then onStartAutoFocusTimer for the
         * next round.
         */
        protected void autofocusFinished(CameraAutoFocusFsm context)
        {
            context.getState().Exit(context);
            context.setState(CameraAutoFocusStateMap.WATING);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Waiting between runs; start and autofocusFinished arriving here are dropped.
     */
    private static final class CameraAutoFocusStateMap_WATING
        extends CameraAutoFocusStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private CameraAutoFocusStateMap_WATING(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void Entry(CameraAutoFocusFsm context)
        {
            final CameraAutoFocusAction ctxt = context.getOwner();

            ctxt.onStartAutoFocusTimer();

            return;
        }

        /**
         * Runs on every exit, including the self-transition below, so the timer is always stopped
         * before it is started again.
         */
        protected void Exit(CameraAutoFocusFsm context)
        {
            final CameraAutoFocusAction ctxt = context.getOwner();

            ctxt.onStopAutoFocusTimer();

            return;
        }

        protected void startAutoFocus(CameraAutoFocusFsm context)
        {
            final CameraAutoFocusAction ctxt = context.getOwner();

            // The surface is checked only when the trigger arrives; if isSurfaceCreated returns
            // false the run is skipped, not queued.
            if (ctxt.isSurfaceCreated())
            {
                context.getState().Exit(context);
                context.setState(CameraAutoFocusStateMap.AUTOFOCUS_RUNNING);
                context.getState().Entry(context);
            }
            else
            {
                // With no surface, WATING's Exit and Entry run in turn, stopping and restarting
                // the timer instead of leaving it as it was.
                context.getState().Exit(context);
                context.setState(CameraAutoFocusStateMap.WATING);
                context.getState().Entry(context);
            }

            return;
        }
    }

    /**
     * Base of the three map states: its Default is a no-op, so undefined triggers are dropped, and
     * its stop sends WATING and AUTOFOCUS_RUNNING to STOPPED.
     */
    protected static class CameraAutoFocusStateMap_Default
        extends CameraAutoFocusActionState
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        protected CameraAutoFocusStateMap_Default(
            final String name,
            final int id)
        {
            super(name, id);

            return;
        }

        protected void Default(CameraAutoFocusFsm context)
        {

            return;
        }

        /**
         * The leaving state's Exit runs first, stopping the timer or the focus run, before
         * STOPPED's Entry sets the stopped flag.
         */
        protected void stop(CameraAutoFocusFsm context)
        {
            context.getState().Exit(context);
            context.setState(CameraAutoFocusStateMap.STOPPED);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Root state type: its triggers route to Default, which throws TransitionUndefinedException
     * with the state name and transition, but every map state replaces Default with a no-op.
     */
    public abstract static class CameraAutoFocusActionState
        extends statemap.State
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        protected CameraAutoFocusActionState(final String name, final int id)
        {
            super (name, id);
        }

        protected void Entry(CameraAutoFocusFsm context) { return; }

        protected void Exit(CameraAutoFocusFsm context) { return; }

        protected void Default(CameraAutoFocusFsm context)
        {
            throw(
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }

        protected void autofocusFinished(CameraAutoFocusFsm context)
        {
            Default(context);

            return;
        }

        protected void start(CameraAutoFocusFsm context)
        {
            Default(context);

            return;
        }

        protected void startAutoFocus(CameraAutoFocusFsm context)
        {
            Default(context);

            return;
        }

        protected void stop(CameraAutoFocusFsm context)
        {
            Default(context);

            return;
        }
    }

    /**
     * Rejects null, which the constructors do not; _owner is transient, so default Java
     * serialization leaves it empty until this is called.
     */
    public void setOwner(final CameraAutoFocusAction owner)
    {
        if (owner == null)
        {
            throw(new NullPointerException("null owner"));
        }

        _owner = owner;

        return;
    }

    protected CameraAutoFocusAction getOwner()
    {
        return (_owner);
    }
}
