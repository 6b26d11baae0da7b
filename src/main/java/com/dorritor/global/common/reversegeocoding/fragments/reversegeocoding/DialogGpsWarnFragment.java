/*
 * Builds an alert dialog whose title, message and positive-button text come from
 * ReverseGeoCodingModule.ResourceConfig. The positive button asks StoryManager to open the
 * location source settings. The negative button has the platform's cancel label and no listener,
 * so it only dismisses the dialog.
 */
package com.dorritor.global.common.reversegeocoding.fragments.reversegeocoding;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.dorritor.global.common.reversegeocoding.ReverseGeoCodingModule;
import com.dorritor.global.story.StoryManager;

/**
 * Tells that no location provider is on, and offers the location settings.
 */
public class DialogGpsWarnFragment extends DialogFragment {

    public static DialogGpsWarnFragment newInstance() {
        return new DialogGpsWarnFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The resource ids are read each time onCreateDialog runs, so a later change to
        // ResourceConfig shows only in a dialog built after that change.
        return new AlertDialog.Builder(getActivity())
                .setTitle(ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_title)
                .setMessage(ReverseGeoCodingModule.ResourceConfig.gps_error_dialog_description)
                .setPositiveButton(ReverseGeoCodingModule.ResourceConfig.gps_make_it_clear,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // AlertDialog dismisses itself after a button click, so this only
                                // has to start the settings screen.
                                StoryManager.getInstance().openLocationSourceSettings();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
