/*
 * Fetches the news list from the mobile API, caches the response on disk and keeps the latest
 * parsed list as an observable result. startRequest first starts an asynchronous load of the
 * cached file, then posts a network request unless one is already in flight. Both paths end in
 * NewsApiAsyncRequestHandler.onComplete, which calls setResult and then downloadImages. setResult
 * records in user preferences whether the first item's id is newer than the last one seen, then
 * notifies observers with a msg_item message. Item images are looked up in the shared ImageManager
 * by full URL and stored under files named by the SHA-1 of that URL.
 */
package com.dorritor.global.modules.news;

import android.content.Context;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetUniqloNewsList;
import com.dorritor.global.models.gen.News;
import com.dorritor.global.models.global.ImageBaseUrlSupplier;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.IOException;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsApiModel extends ModelBase {

    private static final String API_NAME = "getUniqloNewsList";
    private static final String CACHE_NAME = "news";

    private static final int NEWS_THUMNAIL_IMAGE_SIZE = 300;

    private ImageBaseUrlSupplier imageBaseUrlSupplier_;
    private final ImageManager imageManager_;

    /**
     * Handler for the network path; its isCache_ is false, so its completion clears the busy flag
     * that startRequest sets.
     */
    private AsyncRequestHandler requestHandler_ = new NewsApiAsyncRequestHandler(false);

    private GetUniqloNewsList result_;

    public NewsApiModel(ImageBaseUrlSupplier imageBaseUrlSupplier, ImageManager imageManager) {
        imageBaseUrlSupplier_ = imageBaseUrlSupplier;
        imageManager_ = imageManager;
    }

    public GetUniqloNewsList getResult() {
        return result_;
    }

    /**
     * Ignores null and the instance already held, so a repeated delivery does not notify again.
     * Only the first item is compared with the stored id: with 40 stored, a first item of 42 sets
     * the new-news flag and stores 42, while a first item of 40 leaves preferences alone.
     */
    public void setResult(GetUniqloNewsList result) {
        if (result == null || result_ == result)
            return;
        result_ = result;

        if (result != null && result.getNews().length > 0) {
            News news = result.getNews()[0];
            final UserSettingsModel pref = ModelManager.getInstance().getUserPreferences();
            if (news.getNewsId() > pref.getUniqloNewsNewLastNewsId()) {
                final UserSettingsModel.Editor editor = pref.edit();
                pref.setUniqloNewsNew(true, editor);
                pref.setUniqloNewsNewLastNewsId(news.getNewsId(), editor);
                editor.commit();
            }
        }

        // java.util.Observable skips notifyObservers unless setChanged was called first.
        setChanged();
        notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
    }

    public void startRequest() throws ParseException, IOException, IllegalStateException, JSONException {
        if (!isBusy()) {
            asyncLoadCache();
            
            // The data hash of the current cache file goes to the request builder as the
            // last-update value, and the limit parameter is 1.
            String lastUpdateDate = getClient().getDataHash(getCacheFile());
            Context context = getManager().getApplicationContext();
            UserSettingsModel pref = getManager().getUserPreferences();
            JSONObject parameters = new JSONObject();
            parameters.put("limit", 1);
            HttpPost request = ModelUtils.getMobileAppApiRequest(context, API_NAME,
                    lastUpdateDate, pref, parameters);
            // Set before dispatch so that a second startRequest while this one is pending does
            // nothing; only the non-cache handler's onComplete clears it.
            setBusy(true);
            getClient().asyncRequest(request, getCacheFile().getAbsolutePath(), requestHandler_);
        }
    }

    private class NewsApiAsyncRequestHandler implements AsyncRequestHandler {

        /**
         * True for cache loads. Those never clear the busy flag, because they run alongside the
         * network request started in startRequest.
         */
        private boolean isCache_;

        public NewsApiAsyncRequestHandler(boolean isCache) {
            isCache_ = isCache;
        }

        @Override
        public void onComplete(int statusCode, String message, String content,
                Object typedResponse) {
            // The first element of the typed response array is taken as the news list; a null or
            // empty array leaves the result and the images untouched.
            Object[] typedResults = (Object[]) typedResponse;
            if (typedResults != null && typedResults.length > 0) {
                setResult((GetUniqloNewsList) typedResults[0]);
                downloadImages();
            }
            if (!isCache_)
                setBusy(false);
        }
    }

    public File getCacheFile() {
        // Falls back to the internal cache directory when getExternalCacheDir returns null, for
        // example when external storage is unavailable.
        File cacheDir = getManager().getApplicationContext().getExternalCacheDir();
        if (cacheDir == null) {
            cacheDir = getManager().getApplicationContext().getCacheDir();
        }
        return new File(cacheDir, API_NAME);
    }

    public void downloadImages() {
        if (result_ == null)
            return;
        for (News item : result_.getNews()) {
            getImageDesc(item).startDownload();
        }
    }

    public ImageManager.ImageDescriptor getImageDesc(News item) {
        final String url = getImageUrl(item);
        final String localPath = getCachePath(item);

        // Reuses a descriptor already registered for this URL. Only a newly created one gets the
        // expected size of 300 in each dimension, expressed in 640-px units.
        ImageManager.ImageDescriptor desc = imageManager_.tryGet(url);
        if (desc == null) {
            desc = imageManager_.getOrCreate(url, localPath, R.id.image_news, item.getNewsId());
            desc.setExpectedWidthIn640px(NEWS_THUMNAIL_IMAGE_SIZE);
            desc.setExpectedHeightIn640px(NEWS_THUMNAIL_IMAGE_SIZE);
        }
        return desc;
    }

    public String getImageUrl(News item) {
        return imageBaseUrlSupplier_.getBaseUrl() + item.getImgPath();
    }

    public String getCachePath(News item) {
        Context ctx = getManager().getApplicationContext();
        File cacheDir = ctx.getExternalFilesDir(CACHE_NAME);
        if (cacheDir == null)
            cacheDir = ctx.getDir(CACHE_NAME, 0);
        cacheDir.mkdirs();
        // The file name is the SHA-1 of the full image URL, so the same URL maps to the same local
        // file.
        File localPath = new File(cacheDir, DigestUtil.sha1(getImageUrl(item)));
        return localPath.getAbsolutePath();
    }
    
    public void asyncLoadCache() {
        // A fresh handler with isCache true keeps cache loads from clearing the busy flag.
        getClient().asyncLoadCache(getCacheFile(), new NewsApiAsyncRequestHandler(true));
    }
}
