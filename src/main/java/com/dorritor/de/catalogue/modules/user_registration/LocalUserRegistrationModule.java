/*
 * Keeps a digit count and, when the module loads, adds a story-manager URL handler. The handler
 * builds the local registration fragment, passing it the digit count, for user-registration URLs,
 * and returns null for any other URL.
 */
package com.dorritor.de.catalogue.modules.user_registration;

import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.modules.user_registration.UserRegistrationModule;
import com.dorritor.global.story.StoryManager;

public class LocalUserRegistrationModule extends UserRegistrationModule {

	private int numDigits_;
	public LocalUserRegistrationModule(int numDigits) {
		super(numDigits);
		// The count is also kept here because the handler below reads it when a URL is looked up.
		numDigits_ = numDigits;
	}

	@Override
	public void onLoadModule(ModuleManager moduleManager) {
		StoryManager.getInstance().getUrlLookupHandlers().add(
				new StoryManager.UrlLookupHandler() {
					@Override
					public UQFragment queryUrl(StoryManager sm, String title, String url) {
						final FragmentFactory factory = FragmentFactory.getInstance();
						// This is a prefix match, so any URL that starts with the registration
						// address, including ones with longer paths or query strings, opens the
						// fragment.
						return url.startsWith("uniqloapp://user_registration") ? LocalUserRegistrationFragment.newInstance(factory,numDigits_) : null;
					}
				}
		);
	}

}
