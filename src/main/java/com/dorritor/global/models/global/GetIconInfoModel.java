/*
 * Loads icon metadata from the getIconInfo API or its file cache, indexes each icon by type and
 * turns icons into drawables for display. Network requests and cache loads both finish in
 * GetIconInfoHandler, which clears the busy flag, installs any parsed result through setResult and
 * then calls the caller's callback if one was given. setResult rebuilds the index and empties the
 * static URL-to-file map that all instances share. getOrDownloadImage looks up an item, builds the
 * image URL from the supplier's base URL, maps that URL to a cache file and asks the ImageManager
 * for a drawable, starting a download when none is ready.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;

import com.dorritor.global.R;
import com.dorritor.global.common.DigestUtil;
import com.dorritor.global.models.AsyncRequestHandler;
import com.dorritor.global.models.ModelBase;
import com.dorritor.global.models.ModelUtils;
import com.dorritor.global.models.gen.GetIconInfo;
import com.dorritor.global.models.gen.IconItem;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

public class GetIconInfoModel extends ModelBase {

  private static final String API_NAME = "getIconInfo";

  private static final int RESERVED_CACHE_ENTRIES = 50;

  /**
   * Static, so every instance shares it; the true flag orders iteration by access rather than by
   * insertion, and 50 is only the initial capacity.
   */
  private static Map<String, File> cacheLookUp_ =
      new LinkedHashMap<String, File>(RESERVED_CACHE_ENTRIES, 0.75f, true);

  private GetIconInfo result_;

  /**
   * Keyed by each IconItem's icon type; getIconItem and getOrDownloadImage look up content ids in
   * this same index.
   */
  private SparseArray<IconItem> icons_ = new SparseArray<IconItem>();

  private ImageManager imageManager_;

  private ImageBaseUrlSupplier sup_;

  public GetIconInfoModel(ImageManager imageManager, ImageBaseUrlSupplier sup) {
    imageManager_ = imageManager;
    sup_ = sup;
  }

  public GetIconInfo getResult() {
    return result_;
  }

  public void setResult(GetIconInfo result) {
    // Passing the same object again does nothing, so observers are not notified a second time and
    // both caches are kept.
    if (result == null || result_ == result) return;
    cacheLookUp_.clear();
    icons_.clear();
    // If two items share a type, the later one replaces the earlier in the index.
    for (IconItem item : result.getIconData()) {
      icons_.append(item.getIconType(), item);
    }
    result_ = result;
    setChanged();
    notifyObservers(Message.obtain(getHandler(), R.id.msg_item));
  }

  public void startRequest() throws IllegalStateException, JSONException, IOException {
    startRequest(null);
  }

  public void startRequest(AsyncRequestHandler callback) throws IllegalStateException,
          JSONException, IOException {
    String dataHash = null;
    // The cache file's hash is sent only once a result is already loaded; the first request passes
    // null.
    if (result_ != null)
      dataHash = getClient().getDataHash(getCacheFile());
    setBusy(true);
    Context context = getManager().getApplicationContext();
    UserSettingsModel pref = getManager().getUserPreferences();
    HttpPost post = ModelUtils.getMobileAppApiRequest(context, API_NAME, dataHash, pref);
    // The response is written to the same file that loadCache reads back.
    getClient().asyncRequest(post, getCacheFile().getAbsolutePath(), new GetIconInfoHandler(callback));
  }

  public void loadCache(AsyncRequestHandler callback) {
      getClient().asyncLoadCache(getCacheFile(), new GetIconInfoHandler(callback));
  }

  public File getCacheFile() {
    // The icon list is kept in internal files storage, unlike the image files, which go to a cache
    // directory.
    File f = getManager().getApplicationContext().getFilesDir();
    return new File(f, API_NAME);
  }

  public IconItem getIconItem(int content_id) {
    return icons_.get(content_id);
  }

  private class GetIconInfoHandler implements AsyncRequestHandler {
    private final AsyncRequestHandler callback_;

    public GetIconInfoHandler(AsyncRequestHandler callback) {
      this.callback_ = callback;
    }

    @Override
    public void onComplete(int resultCode, String resultMessage, String newReleaseUrl, Object result) {
      setBusy(false);
      Object[] res = (Object[]) result;
      if (res != null && res.length > 0) {
        setResult((GetIconInfo) res[0]);
      }
      if (callback_ != null) {
        callback_.onComplete(resultCode, resultMessage, newReleaseUrl, result);
      }
    }
  }

  public File getImageCacheFile(String url) {
    // The URL-to-file mapping is remembered, so the digest is computed once per URL until
    // setResult clears the map.
    File file = cacheLookUp_.get(url);
    if (file != null) return file;

    File cacheLocation =
        getManager().getApplicationContext().getExternalCacheDir();
    // getExternalCacheDir returns null when external storage is unavailable, so the internal cache
    // directory is used instead.
    if (cacheLocation == null)
      cacheLocation = getManager().getApplicationContext().getCacheDir();

    // Naming the file by the URL's digest gives each distinct URL its own file, and the same URL
    // always gets the same name.
    file = new File(cacheLocation, "icon-" + DigestUtil.sha1(url));
    cacheLookUp_.put(url, file);
    return file;
  }

  /**
   * Identity mapping: the id handed to the ImageManager is the content id itself.
   */
  public static int getImageId(int contentId) {
    return contentId;
  }

  public Drawable getOrDownloadImage(int contentId, int iconType) {
    Drawable drawable = null;
    IconItem icon = getIconItem(contentId);
    // Null is returned when no item is indexed under the id, when there is no base URL yet, or
    // when both the chosen path and its default are empty.
    if (icon == null) return drawable;

    String iconPath = null;
    String defaultIconPath = null;

    String baseUrl = sup_.getBaseUrl();
    if (baseUrl == null) return drawable;

    // An iconType other than 1, 2 or 3 leaves both paths null, so the check below returns null.
    switch(iconType) {
    case 1:
      iconPath = icon.getImgPath1();
      defaultIconPath = icon.getDefaultImgPath1();
      break;
    case 2:
      iconPath = icon.getImgPath2();
      defaultIconPath = icon.getDefaultImgPath2();
      break;
    case 3:
      iconPath = icon.getImgPath3();
      defaultIconPath = icon.getDefaultImgPath3();
      break;
    }

    // Example: with imgPath2 empty and defaultImgPath2 set, type 2 falls back to the default path.
    if (iconPath == null || "".equals(iconPath)) {
      if (defaultIconPath == null || "".equals(defaultIconPath)) {
        return null;
      } else {
        iconPath = defaultIconPath;
      }
    }

    String url = baseUrl + iconPath;

    File cachePath = getImageCacheFile(url);
    if (icon != null) {
      ImageManager.ImageDescriptor desc =
          imageManager_.getOrCreate(url, cachePath, R.id.image_icon_info, getImageId(contentId));
      if (desc != null) {
        drawable = desc.getDrawable();
        // A drawable the descriptor already holds is returned at once; otherwise the download is
        // started and this call returns null.
        if (drawable != null)
          return drawable;
        desc.startDownload();
      }
    }

    return drawable;
  }
}
