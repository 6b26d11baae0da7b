/*
 * Checks that the app's R ids and the library's R ids resolve against the resources Robolectric
 * loads; a plain Application keeps the app's start-up from running.
 */
package com.dorritor.de.catalogue;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourceTableTest {

    @Test
    public void resourcesResolveUnderTheIdsOfRJava() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        assertEquals("app_name", res.getResourceEntryName(R.string.app_name));
        assertEquals("Catalogue", res.getString(com.dorritor.global.R.string.app_name));
    }
}
