/*
 * Runs the app's start-up sequence against the server and checks what it requested and what it
 * stored. Three cases are covered: a first start, a restart that works from cached data, and error
 * codes reaching a model's callback. Each test registers the start-up models itself, since
 * ServerTestBase only sets up the model manager.
 */
package com.dorritor.global.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.dorritor.global.models.global.GetIconInfoModel;
import com.dorritor.global.models.global.GetLayoutInfoModel;
import com.dorritor.global.models.global.GetUserInfoModel;
import com.dorritor.global.models.global.LoginModel;
import com.dorritor.global.models.global.StartModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartUpSequenceTest extends ServerTestBase {

    @Test
    public void firstStartLogsInSetsUpTheUserAndLoadsStartLayoutAndIcons() throws Exception {
        StartModel start = registerStartUpModels();
        UniqloAppliStartUpService service = runStartUpSequence();

        assertEquals(UniqloAppliStartUpService.InitState.COMPLETE, service.getStatus());
        // The exact request order: login appears twice, before and after initApp, and every later
        // step follows the one before it.
        assertEquals(Arrays.asList("login", "initApp", "login", "getSessionId", "getUserInfo", "start",
                "getLayoutInfo", "getIconInfo"), server.received);
        // The server's record for this device holds the credentials it issued; the preferences
        // must hold the same values.
        StandInServer.User user = server.device(pref.getDeviceId());
        assertEquals(user.userId, pref.getUserId());
        assertEquals(user.secret, pref.getUserSecret());
        assertEquals(user.sessionId, pref.getSessionId());
        assertEquals(2, pref.getUserStatus());
        assertEquals(false, pref.isUserRegistrationFinished());
        assertEquals(UniqloAppliStartUpService.InitState.COMPLETE, pref.getInitState());
        // The image base URL comes from the start answer and sits under the server's base address.
        assertEquals(server.base() + "/img/", start.getResult().getImgBaseUrl());
        GetLayoutInfoModel layout = (GetLayoutInfoModel) ModelStore.get(ModelKey.GET_LAYOUT_INFO);
        assertEquals(5, layout.getResult().getHome().length);
        assertEquals(2, ((GetIconInfoModel) ModelStore.get(ModelKey.GET_ICON_INFO)).getResult().getIconData().length);
    }

    @Test
    public void heldCredentialsLoadTheCachesAndAnUnchangedStartIsTakenFromTheCache() throws Exception {
        registerStartUpModels();
        runStartUpSequence();

        // A new process: fresh models read what the first run cached.
        ModelManager.newInstance(context, pref);
        final StartModel start = registerStartUpModels();
        // Cleared so the next assertion sees only the requests of the second run.
        server.received.clear();
        UniqloAppliStartUpService service = runStartUpSequence();
        assertEquals(UniqloAppliStartUpService.InitState.COMPLETE, service.getStatus());
        // The second run completes without sending any request.
        assertTrue(server.received.isEmpty());
        assertNotNull(start.getResult().getMstStoreUrl());

        // The server answers the hash of the cached start as unchanged; the result stays.
        final int[] code = {Integer.MIN_VALUE};
        start.asyncRequest((c, m, u, r) -> code[0] = c);
        await(() -> code[0] != Integer.MIN_VALUE);
        // The unchanged answer reaches the callback as code 0, and the cached result is kept.
        assertEquals(0, code[0]);
        assertEquals(server.base() + "/img/", start.getResult().getImgBaseUrl());
    }

    @Test
    public void errorsReachTheHandler() throws Exception {
        registerStartUpModels();
        // No session yet: the server refuses the user info with the session-expired code.
        final int[] code = {Integer.MIN_VALUE, Integer.MIN_VALUE};
        ((GetUserInfoModel) ModelStore.get(ModelKey.GET_USER_INFO)).asyncRequest((c, m, u, r) -> code[0] = c);
        await(() -> code[0] != Integer.MIN_VALUE);
        assertEquals(StandInServer.CODE_SESSION_EXPIRED, code[0]);

        // Once the server is stopped, the login request reports the client's network-error code.
        server.stop();
        ((LoginModel) ModelStore.get(ModelKey.LOGIN)).asyncRequest((c, m, u, r) -> code[1] = c);
        await(() -> code[1] != Integer.MIN_VALUE);
        assertEquals(AsyncApiClient.CODE_NETWORK_ERROR, code[1]);
    }
}
