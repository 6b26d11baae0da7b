/*
 * Builds the registration form from the saved user settings; on submit or update it checks the
 * form with the module's validator, then either sends a full insert or a postal-code-only update
 * through UserInfoModel. Whether the user has finished registration decides the title, which
 * button shows and whether sex and birth year can be changed, and send reads that flag again
 * instead of keeping it. Answers come through an Observer that onResume adds and onPause removes,
 * so answers that arrive while paused reach no dialog. Every message goes through showDialog,
 * whose closeAfter flag decides whether OK also leaves the form.
 */
package com.dorritor.global.modules.user_registration;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RadioGroup;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.common.dialog.alert_dialog.UQAlertDialogFragment;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.GetUserInfo;
import com.dorritor.global.models.gen.InsertUserInfo;
import com.dorritor.global.models.gen.UpdateUserInfo;
import com.dorritor.global.models.global.UserInfoModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.NumberPadKeyboard;

import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

/**
 * The registration form: postal code (typed on the number pad), sex and birth year. A new user's
 * entry goes to the server as insertUserInfo, a registered user's postal code as updateUserInfo,
 * each through UserInfoModel; the registration model then has the closing dialog shown.
 */
public class UserRegistrationFragment extends UQFragment {

    /**
     * Lowest year the birth-year picker offers; the highest is the current calendar year, read
     * each time the view is built.
     */
    private static final int FIRST_BIRTH_YEAR = 1900;

    protected UserSettingsModel userSettings_;
    private UserInfoModel userInfoModel_;
    private PostalCodeInputView postalCode_;
    private RadioGroup sex_;
    private NumberPicker birthYear_;

    /**
     * num_digits is read back in onCustomCreateView to set the postal code field's length.
     */
    public static UserRegistrationFragment newInstance(FragmentFactory fragmentFactory, int numDigits) {
        Bundle args = new Bundle();
        args.putInt("transition_type", 2);
        args.putInt("num_digits", numDigits);
        return fragmentFactory.createFragment(UserRegistrationFragment.class, args);
    }

    @Override
    public View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both models are fetched each time the view is built; userInfoModel_ must be set here
        // before onResume adds the observer to it.
        userSettings_ = ModelManager.getInstance().getUserPreferences();
        userInfoModel_ = (UserInfoModel) ModelManager.getInstance().get(ModelKey.USER_INFO);
        boolean registered = userSettings_.isUserRegistrationFinished();
        View layout = inflater.inflate(UserRegistrationModule.ResourceConfig.user_registration_fragment, container, false);
        setNavigationTitle(getString(registered ? UserRegistrationModule.ResourceConfig.user_registration_title_for_update
                : UserRegistrationModule.ResourceConfig.user_registration_title));

        postalCode_ = (PostalCodeInputView) layout.findViewById(R.id.input_yuubinbangou);
        postalCode_.setNumDigits(getArguments().getInt("num_digits"));
        postalCode_.setFocus(true);
        if (userSettings_.getZipCode() != null) {
            postalCode_.setText(userSettings_.getZipCode());
        }
        ((NumberPadKeyboard) layout.findViewById(R.id.number_pad_keyboard)).setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
                return postalCode_.dispatchKeyEvent(event);
            }
        });

        sex_ = (RadioGroup) layout.findViewById(R.id.sex_radio_g);
        // Sex is stored as the API's numeric value; a value matching neither leaves both buttons
        // unchecked, which sexValue turns into an empty string.
        if (userSettings_.getSex() == UserInfoModel.Sex.MEN.apiValue()) {
            sex_.check(R.id.sex_male);
        } else if (userSettings_.getSex() == UserInfoModel.Sex.WOMEN.apiValue()) {
            sex_.check(R.id.sex_female);
        }
        birthYear_ = (NumberPicker) layout.findViewById(R.id.birthday_picker);
        birthYear_.setMinValue(FIRST_BIRTH_YEAR);
        birthYear_.setMaxValue(Calendar.getInstance().get(Calendar.YEAR));
        // The birthday is taken to start with a four-digit year, e.g. "1985..." gives 1985; a null
        // or shorter string falls back to the default year, and four leading characters that are
        // not digits make parseInt throw.
        String birthday = userSettings_.getBirthday();
        birthYear_.setValue(birthday != null && birthday.length() >= 4 ? Integer.parseInt(birthday.substring(0, 4))
                : GlobalConfig.BIRTHDAY_DEFAULT_YEAR);
        // A registered user changes the postal code only.
        sex_.setEnabled(!registered);
        birthYear_.setEnabled(!registered);

        // Submit and update share one listener; send chooses insert or update from the
        // registration flag, not from which button was tapped.
        View submit = layout.findViewById(R.id.submit_button);
        View update = layout.findViewById(R.id.update_button);
        submit.setVisibility(registered ? View.GONE : View.VISIBLE);
        update.setVisibility(registered ? View.VISIBLE : View.GONE);
        View.OnClickListener send = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        };
        submit.setOnClickListener(send);
        update.setOnClickListener(send);
        // Skipping logs the action and shows the skip message; OK then closes the form without
        // sending anything.
        layout.findViewById(R.id.skip_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.ALOG(AnalyticsManager.A_ACTION_USER_SKIP, null);
                showDialog(getString(UserRegistrationModule.ResourceConfig.user_registration_dialog_for_skip), true);
            }
        });
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the deleteObserver in onPause.
        userInfoModel_.addObserver(getUserInfoObserver());
        // The registration model may be absent; then no pop-up listener is set and the closing
        // dialog after an insert is not shown from here.
        UserRegistrationModel registration = registrationModel();
        if (registration != null) {
            registration.setShowPopUpListener(new UserRegistrationModel.ShowPopUpListener() {
                @Override
                public void showPopUp(boolean myStoresRegistered) {
                    showDialog(getString(myStoresRegistered
                            ? UserRegistrationModule.ResourceConfig.user_registration_dialog_for_insert_and_mystore_auto_registration
                            : UserRegistrationModule.ResourceConfig.user_registration_dialog_for_insert), true);
                }
            });
        }
    }

    @Override
    public void onPause() {
        userInfoModel_.deleteObserver(getUserInfoObserver());
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The view references are dropped once the view is gone; onGetUserInfo checks postalCode_
        // for null before using it.
        postalCode_ = null;
        sex_ = null;
        birthYear_ = null;
        super.onDestroyView();
    }

    private static UserRegistrationModel registrationModel() {
        return (UserRegistrationModel) ModelManager.getInstance().get(ModelKey.USER_REGISTRATION);
    }

    /**
     * Maps the checked button back to the API value as text, e.g. the male button gives
     * String.valueOf(MEN.apiValue()); no checked button gives an empty string.
     */
    private String sexValue() {
        int id = sex_.getCheckedRadioButtonId();
        return id == R.id.sex_male ? String.valueOf(UserInfoModel.Sex.MEN.apiValue())
                : id == R.id.sex_female ? String.valueOf(UserInfoModel.Sex.WOMEN.apiValue()) : "";
    }

    /**
     * Checks the form with the app's validator; on a mistake result holds its message under
     * "errorMessage".
     */
    protected boolean validate(Bundle result) {
        // Passes the raw field text, the sex string (possibly empty) and the picker's year as
        // text; the validator is a static on UserRegistrationModule and must be set before the
        // first send.
        return UserRegistrationModule.userRegistrationFormValidator.validate(getActivity(), result,
                postalCode_.getText().toString(), sexValue(), String.valueOf(birthYear_.getValue()));
    }

    private void send() {
        Bundle result = new Bundle();
        // On failure the validator's message is shown and the form stays open, since closeAfter is
        // false.
        if (!validate(result)) {
            showDialog(result.getString("errorMessage"), false);
            return;
        }
        String zip = postalCode_.getText().toString();
        // A registered user sends only the postal code, matching the form where sex and birth year
        // are locked.
        if (userSettings_.isUserRegistrationFinished()) {
            AnalyticsManager.ALOG(AnalyticsManager.A_ACTION_USER_UPDATE, null);
            userInfoModel_.asyncUpdate(zip);
        } else {
            AnalyticsManager.ALOG(AnalyticsManager.A_ACTION_USER_INSERT, null);
            // insertUserInfo is called before the asynchronous insert starts, and
            // finishInsertUserInfo when its answer reaches UserInfoObserver.
            UserRegistrationModel registration = registrationModel();
            if (registration != null) {
                registration.insertUserInfo();
            }
            // Integer.parseInt throws on the empty string sexValue gives when nothing is checked,
            // so this relies on validate having rejected that case.
            userInfoModel_.asyncInsert(zip, Integer.parseInt(sexValue()), String.valueOf(birthYear_.getValue()));
        }
    }

    /** A message with an OK button; closing the form after it when asked. */
    private void showDialog(String message, final boolean closeAfter) {
        final UQAlertDialogFragment dialog = UQAlertDialogFragment.newInstance(FragmentFactory.getInstance(), message);
        dialog.setPositiveButtonClickListener(getString(android.R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // After OK, a form shown in a modal window is closed; when
                // closeModalWindowIfExists reports there was none, the screen is replaced through
                // replaceSanjikuFragment instead.
                if (closeAfter && !StoryManager.getInstance().closeModalWindowIfExists()) {
                    StoryManager.getInstance().replaceSanjikuFragment();
                }
            }
        });
        StoryManager.getInstance().openDialogFragment(dialog);
    }

    /** The observer of UserInfoModel; apps may give their own. */
    protected Observer getUserInfoObserver() {
        return userInfoObserver_;
    }

    /**
     * Created once per fragment, so the add in onResume and the delete in onPause act on one
     * observer.
     */
    private final Observer userInfoObserver_ = new UserInfoObserver();

    /**
     * Follows the answers to the form: the user's entry saved, a message from the server, or a
     * network error.
     */
    public class UserInfoObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Each notification is expected to carry an android.os.Message: what picks the kind
            // and obj the payload.
            Message msg = (Message) data;
            // For msg_item the type of obj tells which request answered: fetched info fills the
            // form, an insert is reported to the registration model, an update shows the closing
            // message.
            if (msg.what == R.id.msg_item) {
                if (msg.obj instanceof GetUserInfo) {
                    onGetUserInfo((GetUserInfo) msg.obj);
                } else if (msg.obj instanceof InsertUserInfo) {
                    UserRegistrationModel registration = registrationModel();
                    if (registration != null) {
                        registration.finishInsertUserInfo();
                    }
                } else if (msg.obj instanceof UpdateUserInfo) {
                    showDialog(getString(UserRegistrationModule.ResourceConfig.user_registration_dialog_for_update), true);
                }
            } else if (msg.what == R.id.msg_api_result) {
                showDialog((String) msg.obj, false);
            } else if (msg.what == R.id.msg_error) {
                showDialog(getString(UserRegistrationModule.ResourceConfig.error_network), false);
            }
        }

        /** Fills the form from the user's data on the server. */
        public void onGetUserInfo(GetUserInfo userInfo) {
            // A null zip code from the server keeps whatever the field already holds.
            if (postalCode_ != null && userInfo.getZipCode() != null) {
                postalCode_.setText(userInfo.getZipCode());
            }
        }
    }
}
