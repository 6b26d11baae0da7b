package com.dorritor.global.models.global;

import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelUtils;

import java.io.IOException;

import org.json.JSONException;

/**
 * The initApp API: sets up the user of a device that login has registered.
 */
public class InitAppModel extends com.dorritor.global.models.ModelBase {

    private static final String API_NAME = "initApp";

    public void asyncRequest(AsyncRequestHandler callback)
            throws IllegalStateException, JSONException, IOException {
        getClient().asyncRequest(ModelUtils.getMobileAppApiRequest(getManager().getApplicationContext(),
                API_NAME, getManager().getUserPreferences()), null, callback);
    }
}
