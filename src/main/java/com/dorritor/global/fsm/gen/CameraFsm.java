/*
 * Tracks a camera's lifecycle in four states and calls the CameraAction owner along the way. From
 * UNINITIALIZED, create calls the owner's create and waits in CREATING. ready then enters RUNNING
 * when the owner reports both isResumed and isSurfaceCreated, otherwise PAUSED, where start
 * repeats that check. RUNNING's Entry and Exit start and stop the preview, and stop drops back to
 * PAUSED. destroy returns the other states to UNINITIALIZED, cancelling creation in CREATING and
 * calling the owner's destroy in PAUSED or RUNNING; triggers a state has no handler for are
 * ignored.
 */
package com.dorritor.global.fsm.gen;

import com.dorritor.global.fsm.CameraAction;

/**
 * The :FSM interface for state transitions.
 *
 * This is the class which clients use to execute CameraFsm
 * state transitions.
 *
 */
public class CameraFsm
extends statemap.FSMContext
{
//---------------------------------------------------------------
// Member methods.
//

    public CameraFsm(CameraAction owner)
    {
        // UNINITIALIZED has no Entry action, so enterStartState changes nothing for a machine
        // built this way.
        super (CameraStateMap.UNINITIALIZED);

        _owner = owner;
    }

    public CameraFsm(final CameraAction owner,
                     final CameraActionState initState)
    {
        // initState becomes current without its Entry; starting in RUNNING, for example, calls no
        // startPreview until enterStartState runs.
        super (initState);

        _owner = owner;
    }

    public void enterStartState()
    {
        getState().Entry(this);
        return;
    }

    public void create()
    {
        _transition = "create";
        // Handled only in UNINITIALIZED; a second create while CREATING, PAUSED or RUNNING is
        // dropped, so the owner's create is not called twice.
        getState().create(this);
        _transition = "";
        return;
    }

    public void destroy()
    {
        _transition = "destroy";
        getState().destroy(this);
        _transition = "";
        return;
    }

    public void ready()
    {
        _transition = "ready";
        // Acts only in CREATING; ready in any other state is dropped.
        getState().ready(this);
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
    public CameraActionState getState()
        throws statemap.StateUndefinedException
    {
        // _state is null only inside create or destroy handlers while the owner action runs after
        // clearState; a trigger fired from within that action throws here.
        if (_state == null)
        {
            throw(
                new statemap.StateUndefinedException());
        }

        return ((CameraActionState) _state);
    }

//---------------------------------------------------------------
// Member data.
//

    transient private CameraAction _owner;

//---------------------------------------------------------------
// Inner classes.
//

    abstract static class CameraStateMap
    {
        /**
         * Singleton states shared by every CameraFsm; per-machine data lives in the context.
         */
        public static final CameraStateMap_UNINITIALIZED UNINITIALIZED =
            new CameraStateMap_UNINITIALIZED("CameraStateMap.UNINITIALIZED", 0);
        public static final CameraStateMap_CREATING CREATING =
            new CameraStateMap_CREATING("CameraStateMap.CREATING", 1);
        public static final CameraStateMap_PAUSED PAUSED =
            new CameraStateMap_PAUSED("CameraStateMap.PAUSED", 2);
        public static final CameraStateMap_RUNNING RUNNING =
            new CameraStateMap_RUNNING("CameraStateMap.RUNNING", 3);
        private static final CameraStateMap_Default Default =
            new CameraStateMap_Default("CameraStateMap.Default", -1);
    }

    /**
     * Its empty destroy means destroying a camera that was never created calls neither destroy nor
     * cancelCreation.
     */
    private static final class CameraStateMap_UNINITIALIZED
        extends CameraStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private CameraStateMap_UNINITIALIZED(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void create(CameraFsm context)
        {
            final CameraAction ctxt = context.getOwner();

            // Exit and clearState come before the owner call, leaving no current state while
            // create runs.
            context.getState().Exit(context);
            context.clearState();
            try
            {
                ctxt.create();
            }
            finally
            {
                // finally enters CREATING even if create throws, and the exception then
                // propagates; the machine then waits for ready or destroy.
                context.setState(CameraStateMap.CREATING);
                context.getState().Entry(context);
            }

            return;
        }

        protected void destroy(CameraFsm context)
        {

        //
        // An empty transition
        //

            return;
        }
    }

    private static final class CameraStateMap_CREATING
        extends CameraStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private CameraStateMap_CREATING(final String name, final int id)
        {
            super(name, id);

            return;
        }

        /**
         * Overrides the shared destroy: an unfinished creation is cancelled through cancelCreation
         * instead of destroy, and finally returns to UNINITIALIZED even if that call throws.
         */
        protected void destroy(CameraFsm context)
        {
            final CameraAction ctxt = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                ctxt.cancelCreation();
            }
            finally
            {
                context.setState(CameraStateMap.UNINITIALIZED);
                context.getState().Entry(context);
            }

            return;
        }

        protected void ready(CameraFsm context)
        {
            final CameraAction ctxt = context.getOwner();

            // Both conditions are read once, at ready; for example, resumed but without a surface
            // leads to PAUSED, and a later start must retry.
            if (ctxt.isResumed() &&
                ctxt.isSurfaceCreated())
            {
                context.getState().Exit(context);
                context.setState(CameraStateMap.RUNNING);
                context.getState().Entry(context);
            }
            else
            {
                context.getState().Exit(context);
                context.setState(CameraStateMap.PAUSED);
                context.getState().Entry(context);
            }

            return;
        }
    }

    /**
     * Created but not previewing; start retries the checks, stop and ready are dropped, and
     * destroy uses the shared handler.
     */
    private static final class CameraStateMap_PAUSED
        extends CameraStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private CameraStateMap_PAUSED(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void start(CameraFsm context)
        {
            final CameraAction ctxt = context.getOwner();

            if (ctxt.isResumed() &&
                ctxt.isSurfaceCreated())
            {
                context.getState().Exit(context);
                context.setState(CameraStateMap.RUNNING);
                context.getState().Entry(context);
            }
            else
            {
                // Either check false: the inherited start reaches the no-op Default, so the
                // machine stays PAUSED and no Entry or Exit runs.
                super.start(context);
                return;
            }

            return;
        }
    }

    /**
     * Previewing; only stop and destroy leave it, while create, ready and start are dropped.
     */
    private static final class CameraStateMap_RUNNING
        extends CameraStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private CameraStateMap_RUNNING(final String name, final int id)
        {
            super(name, id);

            return;
        }

        /**
         * Every arrival in RUNNING, from ready or start, starts the preview.
         */
        protected void Entry(CameraFsm context)
        {
            final CameraAction ctxt = context.getOwner();

            ctxt.startPreview();

            return;
        }

        /**
         * Every departure stops the preview, including destroy, where stopPreview runs before the
         * owner's destroy.
         */
        protected void Exit(CameraFsm context)
        {
            final CameraAction ctxt = context.getOwner();

            ctxt.stopPreview();

            return;
        }

        /**
         * start can later return to RUNNING once both checks pass again.
         */
        protected void stop(CameraFsm context)
        {
            context.getState().Exit(context);
            context.setState(CameraStateMap.PAUSED);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Base of the four map states: its silent Default drops undefined triggers, and its destroy
     * serves PAUSED and RUNNING.
     */
    protected static class CameraStateMap_Default
        extends CameraActionState
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        protected CameraStateMap_Default(
            final String name,
            final int id)
        {
            super(name, id);

            return;
        }

        protected void Default(CameraFsm context)
        {

            return;
        }

        /**
         * Runs Exit first (stopPreview when leaving RUNNING), then clearState, then the owner's
         * destroy; finally reaches UNINITIALIZED even if destroy throws.
         */
        protected void destroy(CameraFsm context)
        {
            final CameraAction ctxt = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try
            {
                ctxt.destroy();
            }
            finally
            {
                context.setState(CameraStateMap.UNINITIALIZED);
                context.getState().Entry(context);
            }

            return;
        }
    }

    /**
     * Root state type: each trigger goes to Default, which throws TransitionUndefinedException
     * naming the state and _transition, though every map state replaces Default with a no-op.
     */
    public abstract static class CameraActionState
        extends statemap.State
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        protected CameraActionState(final String name, final int id)
        {
            super (name, id);
        }

        protected void Entry(CameraFsm context) { return; }

        protected void Exit(CameraFsm context) { return; }

        protected void Default(CameraFsm context)
        {
            throw(
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }

        protected void create(CameraFsm context)
        {
            Default(context);

            return;
        }

        protected void destroy(CameraFsm context)
        {
            Default(context);

            return;
        }

        protected void ready(CameraFsm context)
        {
            Default(context);

            return;
        }

        protected void start(CameraFsm context)
        {
            Default(context);

            return;
        }

        protected void stop(CameraFsm context)
        {
            Default(context);

            return;
        }
    }

    /**
     * Rejects null, which the constructors do not; since _owner is transient, a deserialized
     * machine needs this before any transition that calls the owner.
     */
    public void setOwner(final CameraAction owner)
    {
        if (owner == null)
        {
            throw(new NullPointerException("null owner"));
        }

        _owner = owner;

        return;
    }

    /**
     * Handlers call this for owner actions; it returns whatever the constructor or setOwner
     * stored.
     */
    protected CameraAction getOwner()
    {
        return (_owner);
    }
}
