package com.dorritor.global.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Follows the life cycle of the UQFragment it is attached to.
 */
public interface UQFragmentPlugIn {

    void onAttach(Activity activity);

    void onActivityCreated(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onConfigurationChanged(Configuration newConfig);

    void onDestroyView();

    void onDestroy();
}
