/*
 * Runs an automatic store-registration flow in stages. It waits for both an init sequence and a
 * location fix (or a location timeout), then shows a user form. If a location is known, it
 * searches for stores and registers any found; finally it waits for user info and shows a pop-up.
 * Each public event method passes the event to the current state object, which asks the owning
 * MyStoreAutomaticRegistrationAction for guards such as isLocationAvailable and storesExists and
 * calls its actions. A transition runs the old state's Exit, switches state, then runs the new
 * state's Entry; these start and cancel the owner's timer. Call enterStartState after
 * construction; unhandled events are ignored.
 */
package com.dorritor.global.fsm.gen;

import com.dorritor.global.fsm.MyStoreAutomaticRegistrationAction;

public class MyStoreAutomaticRegistrationFsm extends statemap.FSMContext
{


    //---------------------------------------------------------------
    // Constructors
    //

    public MyStoreAutomaticRegistrationFsm(
          MyStoreAutomaticRegistrationAction owner)
    {
        // INIT has no Entry action, so enterStartState makes no owner callback for this start
        // state; a state passed to the other constructor may have one, as WAIT_LOCATION starts the
        // timer.
        super(MyStoreAutomaticRegistrationStateMap.INIT);

        _owner = owner;
    }

    public MyStoreAutomaticRegistrationFsm(
          MyStoreAutomaticRegistrationAction owner,
          MyStoreAutomaticRegistrationActionState initState)
    {
        super(initState);
        _owner = owner;
    }

    public void enterStartState()
    {
        getState().Entry(this);
        return;
    }

    //---------------------------------------------------------------
    // Member methods
    //

    public void finishInitSequence()
    {

        // Like every event method here, records the event name for Default's message, passes the
        // event to the current state and clears the name afterwards.
        _transition = "finishInitSequence";
        getState().finishInitSequence(this);
        _transition = "";
        return;
    }

    public void finishInsertUserInfo()
    {

        _transition = "finishInsertUserInfo";
        getState().finishInsertUserInfo(this);
        _transition = "";
        return;
    }

    public void finishRegisterMyStores()
    {

        _transition = "finishRegisterMyStores";
        getState().finishRegisterMyStores(this);
        _transition = "";
        return;
    }

    public void finishSearch()
    {

        _transition = "finishSearch";
        getState().finishSearch(this);
        _transition = "";
        return;
    }

    public void insertUserInfo()
    {

        _transition = "insertUserInfo";
        getState().insertUserInfo(this);
        _transition = "";
        return;
    }

    public void receiveLocation()
    {

        _transition = "receiveLocation";
        getState().receiveLocation(this);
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
     * Throws StateUndefinedException when no state is set, which is the case between clearState
     * and setState inside the transitions that run an action.
     */
    public MyStoreAutomaticRegistrationActionState getState()
        throws statemap.StateUndefinedException
    {
        if (_state == null)
        {
            throw
                (new statemap.StateUndefinedException());
        }

        return ((MyStoreAutomaticRegistrationActionState) _state);
    }

    protected MyStoreAutomaticRegistrationAction getOwner()
    {
        return (_owner);
    }

    /**
     * Rejects null, unlike the constructors; a deserialized context has lost its transient owner
     * and needs it set here before any event.
     */
    public void setOwner(MyStoreAutomaticRegistrationAction owner)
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

    public static abstract class MyStoreAutomaticRegistrationActionState extends statemap.State
    {
        //-----------------------------------------------------------
        // Member methods.
        //

        protected MyStoreAutomaticRegistrationActionState(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context) {}
        protected void Exit(MyStoreAutomaticRegistrationFsm context) {}

        /**
         * This fall-through to Default applies to each event; states override only the events they
         * accept.
         */
        protected void finishInitSequence(MyStoreAutomaticRegistrationFsm context)
        {
            Default(context);
            return;
        }

        protected void finishInsertUserInfo(MyStoreAutomaticRegistrationFsm context)
        {
            Default(context);
            return;
        }

        protected void finishRegisterMyStores(MyStoreAutomaticRegistrationFsm context)
        {
            Default(context);
            return;
        }

        protected void finishSearch(MyStoreAutomaticRegistrationFsm context)
        {
            Default(context);
            return;
        }

        protected void insertUserInfo(MyStoreAutomaticRegistrationFsm context)
        {
            Default(context);
            return;
        }

        protected void receiveLocation(MyStoreAutomaticRegistrationFsm context)
        {
            Default(context);
            return;
        }

        protected void timeout(MyStoreAutomaticRegistrationFsm context)
        {
            Default(context);
            return;
        }

        /**
         * Reports the current state and event as a TransitionUndefinedException; all eight mapped
         * states extend MyStoreAutomaticRegistrationStateMap_Default, which overrides this to
         * ignore the event.
         */
        protected void Default(MyStoreAutomaticRegistrationFsm context)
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
     * One shared instance per state, with ids 0 to 7 and -1 for the default; they hold no
     * per-context data, so many contexts can share them.
     */
    abstract static class MyStoreAutomaticRegistrationStateMap
    {
        //-----------------------------------------------------------
        // Member data.
        //

        public final static MyStoreAutomaticRegistrationStateMap_INIT INIT =
            new MyStoreAutomaticRegistrationStateMap_INIT("MyStoreAutomaticRegistrationStateMap.INIT", 0);
        public final static MyStoreAutomaticRegistrationStateMap_WAIT_LOCATION WAIT_LOCATION =
            new MyStoreAutomaticRegistrationStateMap_WAIT_LOCATION("MyStoreAutomaticRegistrationStateMap.WAIT_LOCATION", 1);
        public final static MyStoreAutomaticRegistrationStateMap_WAIT_INIT_SEQUENCE WAIT_INIT_SEQUENCE =
            new MyStoreAutomaticRegistrationStateMap_WAIT_INIT_SEQUENCE("MyStoreAutomaticRegistrationStateMap.WAIT_INIT_SEQUENCE", 2);
        public final static MyStoreAutomaticRegistrationStateMap_USER_REGISTRATION_FORM USER_REGISTRATION_FORM =
            new MyStoreAutomaticRegistrationStateMap_USER_REGISTRATION_FORM("MyStoreAutomaticRegistrationStateMap.USER_REGISTRATION_FORM", 3);
        public final static MyStoreAutomaticRegistrationStateMap_SEARCHING_STORES SEARCHING_STORES =
            new MyStoreAutomaticRegistrationStateMap_SEARCHING_STORES("MyStoreAutomaticRegistrationStateMap.SEARCHING_STORES", 4);
        public final static MyStoreAutomaticRegistrationStateMap_REGISTERING_MY_STORES REGISTERING_MY_STORES =
            new MyStoreAutomaticRegistrationStateMap_REGISTERING_MY_STORES("MyStoreAutomaticRegistrationStateMap.REGISTERING_MY_STORES", 5);
        public final static MyStoreAutomaticRegistrationStateMap_WAIT_INSERT_USER_INFO WAIT_INSERT_USER_INFO =
            new MyStoreAutomaticRegistrationStateMap_WAIT_INSERT_USER_INFO("MyStoreAutomaticRegistrationStateMap.WAIT_INSERT_USER_INFO", 6);
        public final static MyStoreAutomaticRegistrationStateMap_USER_INSERTED USER_INSERTED =
            new MyStoreAutomaticRegistrationStateMap_USER_INSERTED("MyStoreAutomaticRegistrationStateMap.USER_INSERTED", 7);

        private final static MyStoreAutomaticRegistrationStateMap_Default Default =
            new MyStoreAutomaticRegistrationStateMap_Default("MyStoreAutomaticRegistrationStateMap.Default", -1);
    }

    /**
     * For example, a timeout arriving in SEARCHING_STORES, or any event in USER_INSERTED, ends
     * here and changes nothing.
     */
    protected static class MyStoreAutomaticRegistrationStateMap_Default
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationActionState
    {
        //-----------------------------------------------------------
        // Member methods.
        //

        protected MyStoreAutomaticRegistrationStateMap_Default(String name, int id)
        {
            super(name, id);
        }

        // Transitions not handled by a state are ignored.
        protected void Default(MyStoreAutomaticRegistrationFsm context)
        {
            return;
        }
    }

    /**
     * Start state with no Entry or Exit; finishInitSequence and receiveLocation may arrive in
     * either order, and whichever comes first decides whether the location timer is used.
     */
    private static final class MyStoreAutomaticRegistrationStateMap_INIT
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_INIT(String name, int id)
        {
            super(name, id);
        }

        /**
         * Init finished first: move to WAIT_LOCATION, whose Entry starts the timer that limits the
         * wait for a location.
         */
        protected void finishInitSequence(MyStoreAutomaticRegistrationFsm context)
        {
            context.getState().Exit(context);
            context.setState(MyStoreAutomaticRegistrationStateMap.WAIT_LOCATION);
            context.getState().Entry(context);
            return;
        }

        protected void receiveLocation(MyStoreAutomaticRegistrationFsm context)
        {
            // Location first: INIT's Exit runs, then the context has no state while
            // setLocationAvailable(true) runs; the finally block installs WAIT_INIT_SEQUENCE and
            // runs its Entry even if that call throws, so the machine still ends in a defined
            // state.
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try {
                ctxt.setLocationAvailable(true);
            }
            finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.WAIT_INIT_SEQUENCE);
                context.getState().Entry(context);
            }

            return;
        }
    }

    /**
     * Entered after the init sequence; the timer set on Entry is cancelled on Exit, which runs
     * first in both transitions, so it is cancelled before the location flag is set on either
     * path.
     */
    private static final class MyStoreAutomaticRegistrationStateMap_WAIT_LOCATION
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_WAIT_LOCATION(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            ctxt.setTimer();

            return;
        }

        protected void Exit(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            ctxt.cancelTimer();

            return;
        }

        protected void receiveLocation(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try {
                ctxt.setLocationAvailable(true);
            }
            finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.USER_REGISTRATION_FORM);
                context.getState().Entry(context);
            }

            return;
        }

        /**
         * A timeout reaches the same form state as receiveLocation but records false, which later
         * makes insertUserInfo skip the store search.
         */
        protected void timeout(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try {
                ctxt.setLocationAvailable(false);
            }
            finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.USER_REGISTRATION_FORM);
                context.getState().Entry(context);
            }

            return;
        }
    }

    private static final class MyStoreAutomaticRegistrationStateMap_WAIT_INIT_SEQUENCE
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_WAIT_INIT_SEQUENCE(String name, int id)
        {
            super(name, id);
        }

        /**
         * Location already recorded in INIT, so finishing the init sequence goes straight to the
         * form without starting a timer.
         */
        protected void finishInitSequence(MyStoreAutomaticRegistrationFsm context)
        {
            context.getState().Exit(context);
            context.setState(MyStoreAutomaticRegistrationStateMap.USER_REGISTRATION_FORM);
            context.getState().Entry(context);
            return;
        }
    }

    private static final class MyStoreAutomaticRegistrationStateMap_USER_REGISTRATION_FORM
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_USER_REGISTRATION_FORM(String name, int id)
        {
            super(name, id);
        }

        /**
         * The form waits only for insertUserInfo; the location flag recorded earlier picks the
         * branch.
         */
        protected void insertUserInfo(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            // The guard is read before Exit, while this state is still current; after a timeout
            // the flag is false, so the flow goes straight to WAIT_INSERT_USER_INFO with no search
            // or registration.
            if (ctxt.isLocationAvailable())
            {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.SEARCHING_STORES);
                context.getState().Entry(context);
            }
            else
            {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.WAIT_INSERT_USER_INFO);
                context.getState().Entry(context);
            }

            return;
        }
    }

    /**
     * Entry starts the store search; no timer runs here, so this state waits until finishSearch
     * arrives.
     */
    private static final class MyStoreAutomaticRegistrationStateMap_SEARCHING_STORES
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_SEARCHING_STORES(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            ctxt.searchStores();

            return;
        }

        protected void finishSearch(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            // Stores found: go on to register them; none found: skip registration and wait for the
            // user info.
            if (ctxt.storesExists())
            {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.REGISTERING_MY_STORES);
                context.getState().Entry(context);
            }
            else
            {
                context.getState().Exit(context);
                context.setState(MyStoreAutomaticRegistrationStateMap.WAIT_INSERT_USER_INFO);
                context.getState().Entry(context);
            }

            return;
        }
    }

    private static final class MyStoreAutomaticRegistrationStateMap_REGISTERING_MY_STORES
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_REGISTERING_MY_STORES(String name, int id)
        {
            super(name, id);
        }

        /**
         * Order on entry: the registration call is made first, then the registered flag is reset
         * to false and the timer started; the flag becomes true only if finishRegisterMyStores
         * arrives before a timeout.
         */
        protected void Entry(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            ctxt.registerMyStore();

            ctxt.setMyStoreRegistered(false);
            ctxt.setTimer();

            return;
        }

        protected void Exit(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            ctxt.cancelTimer();

            return;
        }

        /**
         * Exit cancels the timer before the flag is set, and the finally block moves to
         * WAIT_INSERT_USER_INFO even if setMyStoreRegistered throws.
         */
        protected void finishRegisterMyStores(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            context.getState().Exit(context);
            context.clearState();
            try {
                ctxt.setMyStoreRegistered(true);
            }
            finally {
                context.setState(MyStoreAutomaticRegistrationStateMap.WAIT_INSERT_USER_INFO);
                context.getState().Entry(context);
            }

            return;
        }

        /**
         * On timeout the flag keeps the false value set on Entry, and the flow goes to the same
         * next state as a completed registration.
         */
        protected void timeout(MyStoreAutomaticRegistrationFsm context)
        {
            context.getState().Exit(context);
            context.setState(MyStoreAutomaticRegistrationStateMap.WAIT_INSERT_USER_INFO);
            context.getState().Entry(context);
            return;
        }
    }

    /**
     * All four routes to the end pass through here: no location, no stores found, registration
     * finished, or registration timed out. Entry calls checkUserInserted, and finishInsertUserInfo
     * moves on to USER_INSERTED.
     */
    private static final class MyStoreAutomaticRegistrationStateMap_WAIT_INSERT_USER_INFO
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_WAIT_INSERT_USER_INFO(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            ctxt.checkUserInserted();

            return;
        }

        protected void finishInsertUserInfo(MyStoreAutomaticRegistrationFsm context)
        {
            context.getState().Exit(context);
            context.setState(MyStoreAutomaticRegistrationStateMap.USER_INSERTED);
            context.getState().Entry(context);
            return;
        }
    }

    /**
     * Final state: Entry shows the pop-up, and no transition leaves it, so every later event is
     * ignored.
     */
    private static final class MyStoreAutomaticRegistrationStateMap_USER_INSERTED
        extends MyStoreAutomaticRegistrationFsm.MyStoreAutomaticRegistrationStateMap_Default
    {

        private MyStoreAutomaticRegistrationStateMap_USER_INSERTED(String name, int id)
        {
            super(name, id);
        }

        protected void Entry(MyStoreAutomaticRegistrationFsm context)
        {
            MyStoreAutomaticRegistrationAction ctxt = context.getOwner();

            ctxt.showPopUp();

            return;
        }
    }

    //---------------------------------------------------------------
    // Member data
    //

    private transient MyStoreAutomaticRegistrationAction _owner;

}
