package com.dorritor.global.modules.user_registration;

import android.content.Context;
import android.os.Bundle;

/**
 * Checks the registration form; on a mistake it puts its message under "errorMessage" in result
 * and returns false.
 */
public interface UserRegistrationFormValidator {
    boolean validate(Context context, Bundle result, String postalCode, String sex, String birthDayYear);
}
