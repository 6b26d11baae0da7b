package com.dorritor.global.story;

/**
 * A URL to open once the application reaches the given state: StoryManager opens it when its
 * application state, sequence state and main-fragment flag all match.
 */
public class FutureStory {

    public enum ApplicationState {
        INACTIVE, ACTIVE
    }

    public enum SequenceState {
        INCOMPLETE, COMPLETE
    }

    private final String loadUrl_;
    private final ApplicationState applicationState_;
    private final SequenceState sequenceState_;
    private final boolean mainFragmentCreated_;

    public FutureStory(String loadUrl, ApplicationState applicationState, SequenceState sequenceState,
            boolean mainFragmentCreated) {
        loadUrl_ = loadUrl;
        applicationState_ = applicationState;
        sequenceState_ = sequenceState;
        mainFragmentCreated_ = mainFragmentCreated;
    }

    public String getLoadURLString() {
        return loadUrl_;
    }

    public ApplicationState getApplicationState() {
        return applicationState_;
    }

    public SequenceState getSequenceState() {
        return sequenceState_;
    }

    public boolean getMainFragmentCreated() {
        return mainFragmentCreated_;
    }
}
