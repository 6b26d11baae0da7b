/*
 * Runs start-up as a state machine on the generic ModelBase. run sends RUN to IDLE, and each
 * state's process returns the next state. A state's onEnter starts its step through runStep, whose
 * callback turns the step's outcome back into an Action. The chain therefore advances only through
 * callbacks, one step after another. pref_ both decides the branches and receives every new state.
 */
package com.dorritor.global.models;

import com.dorritor.global.models.global.StateBase;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.models.start_up_sequences.UniqloAppliStartUpSequenceActions;

/**
 * Runs the start-up sequence: login, initApp when the user is not set up, getSessionId,
 * getUserInfo, start, layout and icon info; or, when credentials are held, the three caches
 * (a missing cache is fetched instead). Observers receive each InitState, which is also stored in
 * the user's preferences; COMPLETE and ERROR end the sequence.
 */
public class UniqloAppliStartUpService
        extends com.dorritor.global.models.global.ModelBase<UniqloAppliStartUpService.Action,
        UniqloAppliStartUpService.InitState, Object> {

    /** The completion of each step, or its failure. */
    public enum Action {
        RUN, LOGGED_IN, APP_INITIALIZED, SESSION_ISSUED, USER_INFO_RECEIVED, START_RECEIVED,
        LAYOUT_RECEIVED, ICON_RECEIVED, START_CACHE_LOADED, LAYOUT_CACHE_LOADED, ICON_CACHE_LOADED,
        CACHE_MISSED, FAILED
    }

    /**
     * Each state keeps the Action that marks its own step done. COMPLETE and ERROR keep null, so
     * process returns null for any action they receive.
     */
    public enum InitState implements StateBase<UniqloAppliStartUpService, Action, Object> {
        IDLE(Action.RUN),
        @BusyState LOGIN(Action.LOGGED_IN),
        @BusyState INIT_APP(Action.APP_INITIALIZED),
        @BusyState GET_SESSION_ID(Action.SESSION_ISSUED),
        @BusyState GET_USER_INFO(Action.USER_INFO_RECEIVED),
        @BusyState START(Action.START_RECEIVED),
        @BusyState LAYOUT_INFO(Action.LAYOUT_RECEIVED),
        @BusyState ICON_INFO(Action.ICON_RECEIVED),
        @BusyState LOAD_START_CACHE(Action.START_CACHE_LOADED),
        @BusyState LOAD_LAYOUT_CACHE(Action.LAYOUT_CACHE_LOADED),
        @BusyState LOAD_ICON_CACHE(Action.ICON_CACHE_LOADED),
        @TerminalState COMPLETE(null),
        @TerminalState @ErrorState ERROR(null);

        private final Action done_;

        InitState(Action done) {
            done_ = done;
        }

        public void onEnter(Action action, UniqloAppliStartUpService service, Object userParam) {
            service.runStep(this);
        }

        public void onLeave(Action action, UniqloAppliStartUpService service, Object userParam) {
        }

        public InitState process(Action action, UniqloAppliStartUpService service, Object userParam) {
            // FAILED sends a working state to ERROR. IDLE is excluded by name, and COMPLETE and
            // ERROR by their null done_.
            if (action == Action.FAILED && done_ != null && this != IDLE) {
                return ERROR;
            }
            // A missed cache falls back to the online step for the same data, and the chain
            // continues online from there. For example, a missing layout cache goes LAYOUT_INFO,
            // then ICON_INFO, then COMPLETE, so the icon cache is never read.
            if (action == Action.CACHE_MISSED) {
                switch (this) {
                case LOAD_START_CACHE: return START;
                case LOAD_LAYOUT_CACHE: return LAYOUT_INFO;
                case LOAD_ICON_CACHE: return ICON_INFO;
                default: return null;
                }
            }
            // An action that is not this state's own done_ returns null; for example, LOGGED_IN
            // arriving while in START.
            if (action != done_) {
                return null;
            }
            UniqloAppliStartUpSequenceActions actions = service.actions_;
            switch (this) {
            case IDLE:
                return actions.isStartUpSequenceRequired(service.pref_) ? LOGIN : LOAD_START_CACHE;
            case LOGIN:
                return actions.isInitAppRequired(service.pref_) ? INIT_APP : GET_SESSION_ID;
            // INIT_APP leads back to LOGIN, so isInitAppRequired is asked again after setup. The
            // two states alternate until it answers false.
            case INIT_APP: return LOGIN;
            case GET_SESSION_ID: return GET_USER_INFO;
            case GET_USER_INFO: return START;
            case START: return LAYOUT_INFO;
            case LAYOUT_INFO: return ICON_INFO;
            case LOAD_START_CACHE: return LOAD_LAYOUT_CACHE;
            case LOAD_LAYOUT_CACHE: return LOAD_ICON_CACHE;
            // Only ICON_INFO and LOAD_ICON_CACHE reach default; they are the last steps of the
            // online path and the cache path.
            default: return COMPLETE;
            }
        }
    }

    private final UniqloAppliStartUpSequenceActions actions_;
    private final UserSettingsModel pref_;

    public UniqloAppliStartUpService(UniqloAppliStartUpSequenceActions actions, UserSettingsModel pref) {
        super(InitState.IDLE);
        actions_ = actions;
        pref_ = pref;
    }

    /** Starts the sequence from IDLE. */
    public void run() {
        process(Action.RUN);
    }

    @Override
    protected void onStatusChanged() {
        // The new state is saved to preferences before the base class handling runs, so anything
        // reading the preferences then sees the current state.
        UserSettingsModel.Editor editor = pref_.edit();
        pref_.setInitState(getStatus(), editor);
        editor.commit();
        super.onStatusChanged();
    }

    /**
     * Builds one callback per step that maps the result code to an Action: 0 gives the state's own
     * done_, a failure in a cache state gives CACHE_MISSED, and any other failure gives FAILED.
     */
    private void runStep(final InitState state) {
        AsyncRequestHandler handler = new AsyncRequestHandler() {
            public void onComplete(int code, String message, String newReleaseUrl, Object response) {
                if (code == 0) {
                    process(state.done_);
                } else if (state.name().startsWith("LOAD_")) {
                    process(Action.CACHE_MISSED);
                } else {
                    process(Action.FAILED);
                }
            }
        };
        try {
            switch (state) {
            case LOGIN: actions_.login(handler); break;
            case INIT_APP: actions_.initApp(handler); break;
            case GET_SESSION_ID: actions_.getSessionId(handler); break;
            case GET_USER_INFO: actions_.getUserInfo(handler); break;
            case START: actions_.start(handler); break;
            case LAYOUT_INFO: actions_.getLayoutInfo(handler); break;
            case ICON_INFO: actions_.getIconInfo(handler); break;
            case LOAD_START_CACHE: actions_.loadStartCache(handler); break;
            case LOAD_LAYOUT_CACHE: actions_.loadLayoutCache(handler); break;
            case LOAD_ICON_CACHE: actions_.loadIconCache(handler); break;
            // IDLE, COMPLETE and ERROR start no request, so entering them sends no action back.
            default: break;
            }
        } catch (Exception e) {
            // An exception thrown while starting a step is reported as code -1. A cache state
            // still falls back, and any other state goes to ERROR.
            handler.onComplete(-1, e.toString(), null, null);
        }
    }
}
