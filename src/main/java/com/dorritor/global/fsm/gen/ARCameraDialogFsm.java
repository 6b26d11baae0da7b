/*
 * Runs a popup flow as a state machine. Each public trigger stores its name in _transition,
 * forwards to the current state object, then clears the name. From INIT, start sets the owner's
 * timer and enters REQUESTING_API. There receiveApi picks DIALOG, DOWNLOADING_IMAGE or
 * DOWNLOADING_ITEM_INFO from its two flags, and the matching receiveImage or receiveItemInfo then
 * leads to DIALOG. Entering DIALOG clears the timer and shows the popup, and dismiss returns to
 * INIT. A timeout in REQUESTING_API or either downloading state jumps to DIALOG, while INIT and
 * DIALOG ignore it. Every state ignores triggers it has no handler for.
 */
package com.dorritor.global.fsm.gen;

import com.dorritor.global.fsm.ARCameraDialogAction;

/**
 * The :FSM interface for state transitions.
 *
 * This is the class which clients use to execute ARCameraDialogFsm
 * state transitions.
 *
 */
public class ARCameraDialogFsm
extends statemap.FSMContext
{
//---------------------------------------------------------------
// Member methods.
//

    public ARCameraDialogFsm(ARCameraDialogAction owner)
    {
        // Starts in INIT, whose Entry does nothing, so enterStartState has no effect on a machine
        // built this way. Unlike setOwner, this accepts a null owner, which then fails only when a
        // transition calls an owner method.
        super (ARCameraDialogStateMap.INIT);

        _owner = owner;
    }

    public ARCameraDialogFsm(final ARCameraDialogAction owner,
                             final ARCameraDialogActionState initState)
    {
        // initState becomes current without running its Entry. Call enterStartState afterwards if
        // that Entry must run; for DIALOG, for example, it clears the timer and shows the popup.
        super (initState);

        _owner = owner;
    }

    public void enterStartState()
    {
        getState().Entry(this);
        return;
    }

    public void dismiss()
    {
        // Every trigger has this shape: the name is held in _transition only while the state
        // handles it, so an undefined-transition message can report it. If the handler throws, the
        // reset below is skipped and the name stays set.
        _transition = "dismiss";
        getState().dismiss(this);
        _transition = "";
        return;
    }

    public void receiveApi(final boolean image, final boolean itemInfo)
    {
        _transition = "receiveApi";
        // The flags are passed on unchanged; only REQUESTING_API reads them, and every other state
        // drops receiveApi.
        getState().receiveApi(this, image, itemInfo);
        _transition = "";
        return;
    }

    public void receiveImage()
    {
        _transition = "receiveImage";
        getState().receiveImage(this);
        _transition = "";
        return;
    }

    public void receiveItemInfo()
    {
        _transition = "receiveItemInfo";
        getState().receiveItemInfo(this);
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

    public void timeout()
    {
        _transition = "timeout";
        getState().timeout(this);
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
    public ARCameraDialogActionState getState()
        throws statemap.StateUndefinedException
    {
        // _state is null only inside a transition that calls clearState, such as INIT.start while
        // the owner's setTimer runs; a trigger fired from inside setTimer throws here.
        if (_state == null)
        {
            throw(
                new statemap.StateUndefinedException());
        }

        return ((ARCameraDialogActionState) _state);
    }

//---------------------------------------------------------------
// Member data.
//

    transient private ARCameraDialogAction _owner;

//---------------------------------------------------------------
// Inner classes.
//

    abstract static class ARCameraDialogStateMap
    {
        /**
         * Static singleton states shared by every ARCameraDialogFsm instance; they keep no
         * per-machine data, and each handler receives the context instead.
         */
        public static final ARCameraDialogStateMap_INIT INIT =
            new ARCameraDialogStateMap_INIT("ARCameraDialogStateMap.INIT", 0);
        public static final ARCameraDialogStateMap_REQUESTING_API REQUESTING_API =
            new ARCameraDialogStateMap_REQUESTING_API("ARCameraDialogStateMap.REQUESTING_API", 1);
        public static final ARCameraDialogStateMap_DOWNLOADING_ITEM_INFO DOWNLOADING_ITEM_INFO =
            new ARCameraDialogStateMap_DOWNLOADING_ITEM_INFO("ARCameraDialogStateMap.DOWNLOADING_ITEM_INFO", 2);
        public static final ARCameraDialogStateMap_DOWNLOADING_IMAGE DOWNLOADING_IMAGE =
            new ARCameraDialogStateMap_DOWNLOADING_IMAGE("ARCameraDialogStateMap.DOWNLOADING_IMAGE", 3);
        public static final ARCameraDialogStateMap_DIALOG DIALOG =
            new ARCameraDialogStateMap_DIALOG("ARCameraDialogStateMap.DIALOG", 4);
        private static final ARCameraDialogStateMap_Default Default =
            new ARCameraDialogStateMap_Default("ARCameraDialogStateMap.Default", -1);
    }

    /**
     * Handles start and timeout; dismiss, receiveApi and both receive triggers reach the silent
     * Default.
     */
    private static final class ARCameraDialogStateMap_INIT
        extends ARCameraDialogStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private ARCameraDialogStateMap_INIT(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void start(ARCameraDialogFsm context)
        {
            final ARCameraDialogAction ctxt = context.getOwner();

            // Exit runs and the state is cleared before the owner action, so the machine has no
            // current state during setTimer.
            context.getState().Exit(context);
            context.clearState();
            try
            {
                ctxt.setTimer();
            }
            finally
            {
                // finally enters REQUESTING_API even if setTimer throws, so the machine is not
                // left stateless; any exception still propagates afterwards.
                context.setState(ARCameraDialogStateMap.REQUESTING_API);
                context.getState().Entry(context);
            }

            return;
        }

        /**
         * Overrides the shared jump to DIALOG; without it, a timeout arriving before start or
         * after dismiss would show the popup from INIT.
         */
        protected void timeout(ARCameraDialogFsm context)
        {

        //
        // An empty transition
        //

            return;
        }
    }

    /**
     * Base of all five map states. Its silent Default drops any trigger a state has no handler for
     * instead of throwing TransitionUndefinedException, and it supplies the timeout used by the
     * states that do not override it.
     */
    protected static class ARCameraDialogStateMap_Default
        extends ARCameraDialogActionState
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        protected ARCameraDialogStateMap_Default(
            final String name,
            final int id)
        {
            super(name, id);

            return;
        }

        protected void Default(ARCameraDialogFsm context)
        {

            return;
        }

        /**
         * Serves REQUESTING_API, DOWNLOADING_ITEM_INFO and DOWNLOADING_IMAGE: a timeout abandons
         * the wait and enters DIALOG, whose Entry clears the timer and shows the popup.
         */
        protected void timeout(ARCameraDialogFsm context)
        {
            context.getState().Exit(context);
            context.setState(ARCameraDialogStateMap.DIALOG);
            context.getState().Entry(context);

            return;
        }
    }

    private static final class ARCameraDialogStateMap_REQUESTING_API
        extends ARCameraDialogStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private ARCameraDialogStateMap_REQUESTING_API(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void receiveApi(ARCameraDialogFsm context, final boolean image, final boolean itemInfo)
        {
            // Both flags false goes straight to DIALOG.
            if (image == false &&
                itemInfo == false)
            {
                context.getState().Exit(context);
                context.setState(ARCameraDialogStateMap.DIALOG);
                context.getState().Entry(context);
            }
            else if (image == false &&
                     itemInfo == true)
            {
                context.getState().Exit(context);
                context.setState(ARCameraDialogStateMap.DOWNLOADING_IMAGE);
                context.getState().Entry(context);
            }
            else if (image == true &&
                     itemInfo == false)
            {
                context.getState().Exit(context);
                context.setState(ARCameraDialogStateMap.DOWNLOADING_ITEM_INFO);
                context.getState().Entry(context);
            }
            else if (image == true &&
                     itemInfo == true)
            {
                context.getState().Exit(context);
                context.setState(ARCameraDialogStateMap.DIALOG);
                context.getState().Entry(context);
            }
            else
            {
                super.receiveApi(context, image, itemInfo);
                return;
            }

            return;
        }
    }

    /**
     * Only receiveItemInfo or timeout leaves this state; receiveImage arriving here is dropped.
     */
    private static final class ARCameraDialogStateMap_DOWNLOADING_ITEM_INFO
        extends ARCameraDialogStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private ARCameraDialogStateMap_DOWNLOADING_ITEM_INFO(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void receiveItemInfo(ARCameraDialogFsm context)
        {
            context.getState().Exit(context);
            context.setState(ARCameraDialogStateMap.DIALOG);
            context.getState().Entry(context);

            return;
        }
    }

    /**
     * Only receiveImage or timeout leaves this state; receiveItemInfo arriving here is dropped.
     */
    private static final class ARCameraDialogStateMap_DOWNLOADING_IMAGE
        extends ARCameraDialogStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private ARCameraDialogStateMap_DOWNLOADING_IMAGE(final String name, final int id)
        {
            super(name, id);

            return;
        }

        protected void receiveImage(ARCameraDialogFsm context)
        {
            context.getState().Exit(context);
            context.setState(ARCameraDialogStateMap.DIALOG);
            context.getState().Entry(context);

            return;
        }
    }

    private static final class ARCameraDialogStateMap_DIALOG
        extends ARCameraDialogStateMap_Default
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        private ARCameraDialogStateMap_DIALOG(final String name, final int id)
        {
            super(name, id);

            return;
        }

        /**
         * Runs on every arrival in DIALOG, whether from receiveApi, a receive trigger or a
         * timeout; the timer is cleared first, then the popup is shown.
         */
        protected void Entry(ARCameraDialogFsm context)
        {
            final ARCameraDialogAction ctxt = context.getOwner();

            ctxt.clearTimer();
            ctxt.showPopup();

            return;
        }

        /**
         * Returns to INIT without touching the timer, which this state's Entry already cleared;
         * start must be called again to begin a new request.
         */
        protected void dismiss(ARCameraDialogFsm context)
        {
            context.getState().Exit(context);
            context.setState(ARCameraDialogStateMap.INIT);
            context.getState().Entry(context);

            return;
        }

        /**
         * Drops a timeout while the popup is open; the shared handler would re-enter DIALOG and
         * show the popup a second time.
         */
        protected void timeout(ARCameraDialogFsm context)
        {

        //
        // An empty transition
        //

            return;
        }
    }

    /**
     * Root state type: each trigger delegates to Default, which throws
     * TransitionUndefinedException naming the state and the current _transition. Every map state
     * replaces Default with a no-op.
     */
    public abstract static class ARCameraDialogActionState
        extends statemap.State
    {

    //-----------------------------------------------------------
    // Member methods.
    //

        protected ARCameraDialogActionState(final String name, final int id)
        {
            super (name, id);
        }

        protected void Entry(ARCameraDialogFsm context) { return; }

        protected void Exit(ARCameraDialogFsm context) { return; }

        protected void Default(ARCameraDialogFsm context)
        {
            throw(
                new statemap.TransitionUndefinedException(
                    "State: " +
                    context.getState().getName() +
                    ", Transition: " +
                    context.getTransition()));
        }

        protected void dismiss(ARCameraDialogFsm context)
        {
            Default(context);

            return;
        }

        protected void receiveApi(ARCameraDialogFsm context, final boolean image, final boolean itemInfo)
        {
            Default(context);

            return;
        }

        protected void receiveImage(ARCameraDialogFsm context)
        {
            Default(context);

            return;
        }

        protected void receiveItemInfo(ARCameraDialogFsm context)
        {
            Default(context);

            return;
        }

        protected void start(ARCameraDialogFsm context)
        {
            Default(context);

            return;
        }

        protected void timeout(ARCameraDialogFsm context)
        {
            Default(context);

            return;
        }
    }

    /**
     * Rejects null, which the constructors do not. _owner is transient, so default Java
     * serialization leaves it empty until this is called.
     */
    public void setOwner(final ARCameraDialogAction owner)
    {
        if (owner == null)
        {
            throw(new NullPointerException("null owner"));
        }

        _owner = owner;

        return;
    }

    /**
     * State handlers reach the owner's actions through this; it returns whatever the constructor
     * or setOwner stored.
     */
    protected ARCameraDialogAction getOwner()
    {
        return (_owner);
    }
}
