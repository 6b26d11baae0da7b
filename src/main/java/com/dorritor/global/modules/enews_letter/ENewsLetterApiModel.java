package com.dorritor.global.modules.enews_letter;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetENewsLetter;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;

/**
 * The e-newsletter page's HTML from the getENewsLetter API, cached like the news list; observers
 * get msg_item when it changes.
 */
public class ENewsLetterApiModel extends ModelBase {

    private static final String API_NAME = "getENewsLetter";

    private GetENewsLetter result_;

    /** Takes a page from the cache or the server; only the server's answer ends the request. */
    private class ResultHandler implements AsyncRequestHandler {
        private final boolean fromServer_;

        ResultHandler(boolean fromServer) {
            fromServer_ = fromServer;
        }

        @Override
        public void onComplete(int code, String message, String newReleaseUrl, Object response) {
            Object[] items = (Object[]) response;
            if (items != null && items.length > 0 && items[0] instanceof GetENewsLetter) {
                result_ = (GetENewsLetter) items[0];
                setChanged();
                notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
            }
            if (fromServer_) {
                setBusy(false);
            }
        }
    }

    public GetENewsLetter getResult() {
        return result_;
    }

    /** Shows the cached page at once, then asks the server for a newer one. */
    @Override
    public void startRequest() throws IOException, JSONException {
        if (!isBusy()) {
            getClient().asyncLoadCache(getCacheFile(), new ResultHandler(false));
            Context context = getManager().getApplicationContext();
            setBusy(true);
            getClient().asyncRequest(ModelUtils.getMobileAppApiRequest(context, API_NAME,
                    getClient().getDataHash(getCacheFile()), getManager().getUserPreferences()),
                    getCacheFile().getAbsolutePath(), new ResultHandler(true));
        }
    }

    private File getCacheFile() {
        return new File(getManager().getApplicationContext().getFilesDir(), API_NAME);
    }
}
