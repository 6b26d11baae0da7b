/*
 * Runs the news model against a local test server and checks the flag that marks news as new. The
 * flag turns on for the first list, stays off when the same list comes again after it was cleared,
 * and turns on again when the first news id changes from 12 to 13. The first test restarts the
 * server over a temporary copy of its data so that rewriting one file changes what the next
 * request returns. The second test checks that a store-news app link with an empty store number
 * opens the news fragment with store 0.
 */
package com.dorritor.global.modules.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dorritor.global.GlobalConfig;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ServerTestBase;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.StartModel;
import com.dorritor.global.models.global.UserSettingsModel;
import com.dorritor.global.modules.ModuleManager;
import com.dorritor.global.story.StoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class NewsApiModelTest extends ServerTestBase {

    /**
     * Template for the server's news list file, with a single item whose news_id is filled in by
     * String.format, so only the id changes between requests.
     */
    private static final String NEWS = "{\"news\": [{\"news_id\": %d, \"img_path\": \"news12.png\", \"date\": 1765000000}]}";

    @Test
    public void newsIsMarkedNewOnlyWhenANewerItemArrives() throws Exception {
        // A copy of the server's data, whose news list the test changes.
        Path data = Files.createTempDirectory("standin");
        // listFiles returns null when the directory is absent, so stubs/server/data must exist
        // relative to the working directory; only plain files are copied and subdirectories are
        // skipped.
        for (File f : new File("stubs/server/data").listFiles()) {
            if (f.isFile()) {
                Files.copy(f.toPath(), data.resolve(f.getName()));
            }
        }
        // The base class's server is replaced by one serving the temporary copy, so later writes
        // to the copy change the responses without touching the shared stub data.
        server.stop();
        server = StandInServer.start(data.toFile(), 0);
        // The API base must follow the new server, whose address can differ from the stopped one.
        GlobalConfig.API_URL_BASE = server.apiUrl();
        ModelManager mm = ModelManager.getInstance();
        mm.register(ModelKey.START, new StartModel(context));
        mm.register(ModelKey.IMAGE_MANAGER, new ImageManager(context));
        ModuleManager.newInstance(context).loadModule(new NewsModule(false, false));
        final NewsApiModel news = (NewsApiModel) mm.get(ModelKey.NEWS);

        // First fetch: id 12 with nothing recorded yet, which must set the flag and record 12.
        Files.write(data.resolve("getUniqloNewsList.json"), String.format(NEWS, 12).getBytes(StandardCharsets.UTF_8));
        news.startRequest();
        // Requiring a non-null result as well as idle keeps the wait from passing before the first
        // request has started.
        await(() -> !news.isBusy() && news.getResult() != null);
        assertTrue(pref.isUniqloNewsNew());
        assertEquals(12, pref.getUniqloNewsNewLastNewsId());

        // Read: the mark goes; the same news again leaves it off.
        UserSettingsModel.Editor editor = pref.edit();
        // Clearing and committing the flag acts as the user having read the news; refetching the
        // same id 12 must not set it again.
        pref.setUniqloNewsNew(false, editor);
        editor.commit();
        news.startRequest();
        // Only idle is awaited, since the result is already non-null from the first fetch.
        await(() -> !news.isBusy());
        assertFalse(pref.isUniqloNewsNew());

        // Id 13 differs from the recorded 12, so the flag must come back and 13 be recorded.
        Files.write(data.resolve("getUniqloNewsList.json"), String.format(NEWS, 13).getBytes(StandardCharsets.UTF_8));
        news.startRequest();
        // The id check is needed because the old result with id 12 stays in place, so idle alone
        // could be seen before the new request finishes.
        await(() -> !news.isBusy() && news.getResult().getNews()[0].getNewsId() == 13);
        assertTrue(pref.isUniqloNewsNew());
        assertEquals(13, pref.getUniqloNewsNewLastNewsId());
    }

    @Test
    public void aStoreNewsLinkWhoseStoreNumberIsNoNumberOpensTheNewsWithoutAStore() {
        // A fresh fragment factory is installed before routing, so the query below has a factory
        // to build the fragment with.
        FragmentFactory.setInstance(new FragmentFactory());
        ModuleManager.newInstance(context).loadModule(new NewsModule(false, false));
        // store_no is present but empty; the test expects the fragment to open with 0 in its
        // STORE_NO argument.
        NewsFragment news = (NewsFragment) StoryManager.getInstance().queryUrl("uniqloapp://mystore_news?store_no=&tab_flag=0");
        assertEquals(0, news.getArguments().getLong(NewsFragment.STORE_NO));
    }
}
