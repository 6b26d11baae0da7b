/*
 * Registration screen variant that adds two privacy-consent checkboxes to the base form. Both
 * boxes start checked when the user has already registered and unchecked otherwise. Validation
 * runs the base checks first and then requires both boxes to be checked. The user-info observer is
 * replaced with one that ignores the fetched info.
 */
package com.dorritor.de.catalogue.modules.user_registration;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.dorritor.de.catalogue.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.gen.GetUserInfo;
import com.dorritor.global.modules.user_registration.UserRegistrationFragment;

import java.util.Observer;

public class LocalUserRegistrationFragment extends UserRegistrationFragment {

	/** アドレスまで同意のチェックボックス */
	private CheckBox agreePrivacyPolicyAddress_;
	/** 住所なし同意のチェックボックス */
	private CheckBox agreePrivacyPolicyPersonalInfo_;
	
	public static LocalUserRegistrationFragment newInstance(FragmentFactory fragmentFactory, int numDigits) {
		final Bundle args = new Bundle();
		// トランジションアニメ
		args.putInt("transition_type", 2);
		args.putInt("num_digits", numDigits);
		// The fragment is built through the factory with these arguments rather than constructed
		// directly.
		return fragmentFactory.createFragment(LocalUserRegistrationFragment.class, args);
	}
	
	@Override
	public View onCustomCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View layout = super.onCustomCreateView(inflater, container, savedInstanceState);
		
		agreePrivacyPolicyPersonalInfo_ = (CheckBox)layout.findViewById(R.id.input_aree_privacy_policy1);
		agreePrivacyPolicyAddress_ = (CheckBox)layout.findViewById(R.id.input_aree_privacy_policy2);
		
		// userSettings_ comes from the base fragment; the boxes are reset every time the view is
		// created.
		if (userSettings_.isUserRegistrationFinished()) {
			agreePrivacyPolicyPersonalInfo_.setChecked(true);
			agreePrivacyPolicyAddress_.setChecked(true);
		} else {
			agreePrivacyPolicyPersonalInfo_.setChecked(false);
			agreePrivacyPolicyAddress_.setChecked(false);
		}
		
		return layout;
	}

	@Override
	public void onDestroyView() {
		// The checkbox references are dropped with the view, so validate may only run while a view
		// exists, or it throws.
		agreePrivacyPolicyPersonalInfo_ = null;
		agreePrivacyPolicyAddress_ = null;
		super.onDestroyView();
	}

	@Override
	protected boolean validate(Bundle result) {
		boolean status = false;
		
		// The base checks run first, and their error message takes priority over the consent
		// check.
		status = super.validate(result);
		if (status == false) {
			return status;
		}
		
		// Both boxes must be checked; with only the first checked, the consent error message is
		// stored and false is returned.
		if (agreePrivacyPolicyPersonalInfo_.isChecked() && agreePrivacyPolicyAddress_.isChecked()) {
			status = true;
		} else {
			result.putString("errorMessage", getString(R.string.user_registration_error_not_check_terms));
			status = false;
		}
		
		return status;
	}

	@Override
	protected Observer getUserInfoObserver() {
		// Supplies the observer that ignores fetched user info, in place of the base one.
		return localUserInfoObserver_;
	}
	
	/**
	 * Created once for each fragment instance, so the same observer is returned on every call.
	 */
	private final Observer localUserInfoObserver_ = new LocaLUserInfoObserver();
	class LocaLUserInfoObserver extends UserInfoObserver {
		
		@Override
		public void onGetUserInfo(GetUserInfo userInfo) {
			// 何もしない
		}
	}
}
