/*
 * Fetches banner metadata from the mobile API and resolves banner images for display. startRequest
 * builds a POST carrying a hash of the cached response and hands it to the shared client with the
 * cache file path and requestHandler_. asyncLoadCache feeds the cached file through that same
 * handler. Either path ends in setResult, which notifies observers with an R.id.msg_item message.
 * getDrawable turns a BannerData into a sized image URL and asks the ImageManager for it, starting
 * a download when the image is not yet available.
 */
package com.dorritor.global.modules.stores;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.common.DisplayAttributes;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.Model;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.BannerData;
import com.dorritor.global.models.gen.GetBannerInfo;
import com.dorritor.global.models.global.ImageBaseUrlSupplier;
import com.dorritor.global.models.global.ImageManager;
import com.dorritor.global.models.global.UserSettingsModel;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class GetBannerInfoModel extends ModelBase implements Model {

	private final static String API_NAME = "getBannerInfo";

	private final ImageManager imageMan_;

	private ImageBaseUrlSupplier imageBaseUrlSupplier_;

	public GetBannerInfoModel(ImageManager imageMan,
			ImageBaseUrlSupplier imageBaseUrlSupplier) {
		imageMan_ = imageMan;
		imageBaseUrlSupplier_ = imageBaseUrlSupplier;
	}

	/**
	 * Banner image size in pixels before scaling, and the screen width at which that size is used
	 * unscaled; see getDrawable.
	 */
	private final static int ORIGINAL_WIDTH = 612;
	private final static int ORIGINAL_HEIGHT = 420;
	private final static int BASE_WIDTH = 640;

	/**
	 * リクエストの結果を保持します．
	 */
	private GetBannerInfo result_;

	public GetBannerInfo getResult() {
		return result_;
	}

	public void setResult(GetBannerInfo result) {
		if (result != null) {
			// Only a new, non-null result object replaces the stored one and triggers observers;
			// passing the same instance again notifies no one.
			if (result_ != result) {
				this.result_ = result;
				setChanged();
				notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
			}
		}
	}

	/**
	 * 非同期リクエストを投げます
	 * @throws JSONException
	 * @throws IOException
	 * @throws IllegalStateException
	 */
	public void startRequest() throws IllegalStateException, JSONException,
			IOException {
		if (!isBusy()) {
			String hash = getClient().getDataHash(getCacheFile());

			Context context = getManager().getApplicationContext();

			UserSettingsModel pref = getManager().getUserPreferences();

			HttpPost request = ModelUtils.getMobileAppApiRequest(context,
					API_NAME, hash, pref);

			// Marked busy before the request goes out, so further calls are skipped until
			// onComplete clears the flag.
			setBusy(true);

			getClient().asyncRequest(request, getCacheFile().getAbsolutePath(), requestHandler_);
		}
	}

	/**
	 * リクエスト用ハンドラ
	 */
	private AsyncRequestHandler requestHandler_ = new AsyncRequestHandler() {
		@Override
		public void onComplete(int status, String resonse, String requestHash, Object result) {
			// Busy is cleared whatever the status, so a failed request can be retried; the first
			// array element is taken as the result only on status 0.
			setBusy(false);

			Object[] data = (Object[]) result;

			if (status == 0 && data != null && data.length != 0) {
				setResult((GetBannerInfo)data[0]);
			}
		}
	};

	public File getCacheFile() {
		// getExternalCacheDir returns null when external storage is unavailable, and the internal
		// cache dir is used then.
		File dir = getManager().getApplicationContext().getExternalCacheDir();
		if (dir == null) {
			dir = getManager().getApplicationContext().getCacheDir();
		}
		return new File(dir, "getBannerInfo");
	}

	public File getImageCacheFile(String url) {
		File dir = getManager().getApplicationContext().getExternalCacheDir();
		if (dir == null) {
			dir = getManager().getApplicationContext().getCacheDir();
		}
		// Naming by the SHA-1 of the full URL gives one file per URL, so the same image requested
		// at different x and y sizes is cached separately.
		String file = "banner-" + DigestUtil.sha1(url);
		return new File(dir, file);
	}

	public Drawable getDrawable(BannerData bd) {
		int w = ORIGINAL_WIDTH;
		int h = ORIGINAL_HEIGHT;

		// Scale is display width over 640 and only ever shrinks the image. A 320 px wide screen
		// gives 0.5, so the request asks for 306 by 210. At 640 px or wider it stays 612 by 420.
		// The compound multiply truncates to int.
		float scale = 1.0f;
		if ((DisplayAttributes.getInstance()) != null) {
			scale = DisplayAttributes.getInstance().getWidth()
					/ (float) BASE_WIDTH;
		}
		if (scale < 1) {
			w *= scale;
		}
		if (scale < 1) {
			h *= scale;
		}

		if (getBaseUrl() != null && bd != null && bd.getImgPath() != null) {
			String url = getBaseUrl() + bd.getImgPath() + "?x=" + w + "&y="
					+ h;

			ImageManager.ImageDescriptor desc = imageMan_.getOrCreate(url,
					getImageCacheFile(url), R.id.image_banner_info, bd.getBannerId());

			// When no drawable is available yet, a download is started and null is returned, so
			// the caller must show a placeholder.
			Drawable drawable = desc.getDrawable();
			if (drawable != null) {
				return drawable;
			} else {
				desc.startDownload();
			}
		}
		return null;
	}

	public String getBaseUrl() {
		return imageBaseUrlSupplier_.getBaseUrl();
	}

	public void asyncLoadCache() {
		getClient().asyncLoadCache(getCacheFile(), requestHandler_);
	}
}
