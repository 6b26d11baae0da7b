/*
 * Shows the registration form on its own, with a plain Application, and fills it as a user would.
 * context, activity, show, dialogs, pref, server and await come from ScreenTestBase. openForm sets
 * the module's resources, registers the models it uses, loads the module and gets the fragment
 * through its story URL before showing it. The test submits three times: each of the first two
 * submits must name the next mistake in a dialog, and the third stores the entry.
 */
package com.dorritor.de.catalogue.modules.user_registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ScreenTestBase;
import com.dorritor.global.models.global.UserInfoModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.user_registration.SimpleUserRegistrationModel;
import com.dorritor.global.modules.user_registration.UserRegistrationModule;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.NumberPadKeyboard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.StandInServer;

/**
 * The registration form: its checks, and the entry stored at the server and in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserRegistrationTest extends ScreenTestBase {

    private LocalUserRegistrationFragment form;

    @Before
    public void openForm() {
        // Points the module's static resource fields at this app's layout and strings before the
        // module is loaded.
        UserRegistrationModule.ResourceConfig.user_registration_fragment = R.layout.user_registration_fragment;
        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_insert = R.string.user_registration_dialog_for_insert;
        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_insert_and_mystore_auto_registration =
                R.string.user_registration_dialog_for_insert_and_mystore_auto_registration;
        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_update = R.string.user_registration_dialog_for_update;
        UserRegistrationModule.ResourceConfig.user_registration_dialog_for_skip = R.string.user_registration_dialog_for_skip;
        UserRegistrationModule.ResourceConfig.user_registration_title = R.string.user_registration_title;
        UserRegistrationModule.ResourceConfig.user_registration_title_for_update = R.string.user_registration_title_for_update;
        UserRegistrationModule.ResourceConfig.error_network = R.string.error_network;
        // The local validator's checks are the ones the test expects: postal code length first,
        // then both consents.
        LocalUserRegistrationModule.userRegistrationFormValidator = new LocalUserRegistrationFormValidator();
        ModelManager.getInstance().register(ModelKey.USER_INFO, new UserInfoModel());
        ModelManager.getInstance().register(ModelKey.USER_REGISTRATION, new SimpleUserRegistrationModel());
        ModuleManager.newInstance(context).loadModule(new LocalUserRegistrationModule(10));
        // The form is reached through its story URL, as a link in the app would reach it, not
        // constructed directly.
        form = (LocalUserRegistrationFragment) StoryManager.getInstance().queryUrl("uniqloapp://user_registration");
        show(form);
    }

    /** Types the digits on the form's number pad. */
    private void type(String digits) {
        NumberPadKeyboard pad = (NumberPadKeyboard) form.getView().findViewById(R.id.number_pad_keyboard);
        // Same 4-column grid as AppStartTest.register: '1' is tapped at (50, 50) and '5' at (150,
        // 150).
        pad.layout(0, 0, 400, 400);
        String keys = "123 456 789  0";
        for (char c : digits.toCharArray()) {
            int k = keys.indexOf(c);
            float x = (k % 4) * 100 + 50, y = (k / 4) * 100 + 50;
            long t = SystemClock.uptimeMillis();
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        }
    }

    private String lastDialogMessage() {
        // Reads the message view of the newest dialog; fails when no dialog has been shown.
        return ((TextView) dialogs.get(dialogs.size() - 1).getDialog().findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void mistakesAreNamedAndNothingIsSentUntilTheFormIsRight() throws Exception {
        View v = form.getView();
        // Only three digits with the sex chosen, so the first dialog must name the postal code
        // length.
        type("123");
        ((android.widget.RadioButton) v.findViewById(R.id.sex_female)).setChecked(true);
        v.findViewById(R.id.submit_button).performClick();
        await(() -> !dialogs.isEmpty());
        assertEquals(activity.getString(R.string.user_registration_error_postal_code_validation_length), lastDialogMessage());

        // Two more digits make 12345, so the postal code passes and the unticked consents are
        // named instead; nothing has been sent yet.
        type("45");
        v.findViewById(R.id.submit_button).performClick();
        await(() -> dialogs.size() == 2);
        assertEquals(activity.getString(R.string.user_registration_error_not_check_terms), lastDialogMessage());
        assertFalse(server.received.contains("insertUserInfo"));

        ((CheckBox) v.findViewById(R.id.input_aree_privacy_policy1)).setChecked(true);
        ((CheckBox) v.findViewById(R.id.input_aree_privacy_policy2)).setChecked(true);
        ((NumberPicker) v.findViewById(R.id.birthday_picker)).setValue(1985);
        v.findViewById(R.id.submit_button).performClick();
        // Waits for both the stored flag and the third dialog, so the values below are read only
        // after the request has finished.
        await(() -> pref.isUserRegistrationFinished() && dialogs.size() == 3);
        assertEquals(activity.getString(R.string.user_registration_dialog_for_insert), lastDialogMessage());

        // The entry is looked up on the server by this device's id; the sex is compared in its API
        // form.
        StandInServer.User user = server.device(pref.getDeviceId());
        assertEquals("12345", user.zipCode);
        assertEquals(UserInfoModel.Sex.WOMEN.apiValue(), user.sex);
        assertEquals("1985", user.birthday);
        assertEquals("12345", pref.getZipCode());
        assertEquals("1985", pref.getBirthday());
        assertTrue(pref.isUserRegistrationFinished());
    }
}
