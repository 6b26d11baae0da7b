/*
 * Checks the registration form fields in a fixed order, and only the first failure is reported.
 * The error message is stored in the result bundle under "errorMessage", or that key is removed
 * when all checks pass. All arguments must be non-null, because each check calls length on them.
 */
package com.dorritor.de.catalogue.modules.user_registration;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.modules.user_registration.UserRegistrationFormValidator;

public class LocalUserRegistrationFormValidator implements UserRegistrationFormValidator {

	public LocalUserRegistrationFormValidator() {
		
	}

	@Override
	public boolean validate(Context context, Bundle result, String postalCode,
							String sex, String birthDayYear) {
		boolean status = false;
		String errorMessage = null;
		final Resources res = context.getResources();

        // The length check runs first, so "1234" gets the length message before any content check.
        if (postalCode.length() != 5) {
            errorMessage = res.getString(R.string.user_registration_error_postal_code_validation_length);
        } else if ("00000".equals(postalCode) || !postalCode.matches("^[0-9]+$")) {
            errorMessage = res.getString(R.string.user_registration_error_postal_code_validation_content);
        } else if (sex.length() == 0) {
            errorMessage = res.getString(R.string.user_registration_error_postal_code_validation_sex);
        } else if (birthDayYear.length() == 0) {
            errorMessage = res.getString(R.string.user_registration_error_postal_code_validation_birthday);
        }
		
		if (errorMessage == null) {
			// Removing the key clears a message left by an earlier failed call on the same bundle.
			result.remove("errorMessage");
			status = true;
		} else {
			result.putString("errorMessage", errorMessage);
			status = false;
		}

		return status;
	}
}
