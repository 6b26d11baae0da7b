/*
 * Keeps an access-ordered map from URL to ImageDescriptor, so getOrCreate hands out one descriptor
 * per URL. Each descriptor loads its bitmap on a shared pool of three threads. getOrCreate finds
 * or makes the descriptor, its setters fix the data bundle and target size, and startDownload
 * reads the cache file, fetching it over HTTP first if it is absent. Results are applied through
 * getHandler().post. discard trims the map to the most recently used entries.
 */
package com.dorritor.global.models.global;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;

import com.dorritor.global.R;
import com.dorritor.global.models.ModelBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the images that models ask for into their cache files and keeps them in memory by
 * URL. Each image that arrives is announced to observers as msg_drawable with the descriptor's
 * tag id as arg1, its image id as arg2, the Drawable as obj and its data bundle.
 */
public class ImageManager extends ModelBase {

    /**
     * Static, so every ImageManager shares these three worker threads; at most three loads run at
     * once and the rest wait in the queue.
     */
    private static final ExecutorService executor_ = Executors.newFixedThreadPool(3);

    private final Context context_;
    /**
     * The true argument makes iteration follow access order, least recently used first, and each
     * get() counts as an access; discard relies on that order.
     */
    private final LinkedHashMap<String, ImageDescriptor> images_ =
            new LinkedHashMap<String, ImageDescriptor>(16, 0.75f, true);

    public ImageManager(Context context) {
        // The application context lives as long as the process, so holding it does not keep alive
        // the context that was passed in. It supplies resources for scaling and wrapping bitmaps.
        context_ = context.getApplicationContext();
    }

    /**
     * Returns null for an unknown URL and creates nothing, but a hit still moves that entry to the
     * most recently used end.
     */
    public ImageDescriptor tryGet(String url) {
        return images_.get(url);
    }

    /**
     * An existing descriptor is returned as is, even when cacheFile, tagId or imageId differ; only
     * the first call for a URL fixes those values.
     */
    public ImageDescriptor getOrCreate(String url, File cacheFile, int tagId, int imageId) {
        ImageDescriptor d = images_.get(url);
        if (d == null) {
            d = new ImageDescriptor(url, cacheFile, tagId, imageId);
            images_.put(url, d);
        }
        return d;
    }

    /**
     * new File throws NullPointerException for a null path, so cachePath must be set.
     */
    public ImageDescriptor getOrCreate(String url, String cachePath, int tagId, int imageId) {
        return getOrCreate(url, new File(cachePath), tagId, imageId);
    }

    /**
     * Keeps only the given number of most recently used images in memory; their cache files stay.
     */
    public void discard(int keep) {
        // Iteration starts at the least recently used entry, so removing from the front keeps the
        // newest. Example: with 10 entries and keep 4, the 6 oldest are removed. keep at or above
        // the size removes nothing, and keep 0 or below empties the map.
        Iterator<ImageDescriptor> it = images_.values().iterator();
        for (int n = images_.size(); n > keep && it.hasNext(); n--) {
            it.next();
            it.remove();
        }
    }

    /**
     * An inner class, so each descriptor uses its manager's context_, handler and observers.
     */
    public class ImageDescriptor {
        private final String url_;
        private final File cacheFile_;
        private final int tagId_;
        private final int imageId_;
        private Bundle data_;
        private int expectedWidth_;
        private int expectedHeight_;
        private Bitmap bitmap_;
        private Drawable drawable_;
        /**
         * True from startDownload until the posted result runs, so repeated calls during a load
         * start no second task.
         */
        private boolean loading_;

        ImageDescriptor(String url, File cacheFile, int tagId, int imageId) {
            url_ = url;
            cacheFile_ = cacheFile;
            tagId_ = tagId;
            imageId_ = imageId;
        }

        /** Null until the image has arrived. */
        public Drawable getDrawable() {
            return drawable_;
        }

        public Bitmap getBitmap() {
            return bitmap_;
        }

        public void setData(Bundle data) {
            data_ = data;
        }

        /** The width the image is shown at on a screen 640 units wide; 0 keeps its own size. */
        public void setExpectedWidthIn640px(int width) {
            expectedWidth_ = width;
        }

        public void setExpectedHeightIn640px(int height) {
            expectedHeight_ = height;
        }

        /**
         * Reads the cache file, or downloads the image into it first, unless the image is held or
         * already on its way.
         */
        public void startDownload() {
            // A held bitmap or a load in progress ends the call, so a descriptor never reloads
            // once it has a bitmap. After a failed load bitmap_ stays null, so a later call tries
            // again.
            if (bitmap_ != null || loading_) {
                return;
            }
            loading_ = true;
            executor_.execute(new Runnable() {
                public void run() {
                    final Bitmap bitmap = load();
                    // The result is applied through getHandler().post, so loading_, bitmap_ and
                    // drawable_ change, and observers are notified, on the handler's thread rather
                    // than the pool thread.
                    getHandler().post(new Runnable() {
                        public void run() {
                            loading_ = false;
                            // A failed load only clears loading_ and sends no message, so
                            // observers are never told about it.
                            if (bitmap != null) {
                                bitmap_ = bitmap;
                                drawable_ = new BitmapDrawable(context_.getResources(), bitmap);
                                Message msg = Message.obtain(getHandler(), R.id.msg_drawable, tagId_, imageId_, drawable_);
                                if (data_ != null) {
                                    msg.setData(data_);
                                }
                                setChanged();
                                notifyObservers(msg);
                            }
                        }
                    });
                }
            });
        }

        private Bitmap load() {
            try {
                // Only a missing file triggers a download; a cache file already present is used
                // without asking the server again.
                if (!cacheFile_.exists()) {
                    download();
                }
                Bitmap bitmap = BitmapFactory.decodeFile(cacheFile_.getAbsolutePath());
                // Scaling happens only when at least one expected size is above 0; with both at 0
                // the decoded bitmap keeps its own size.
                if (bitmap != null && (expectedWidth_ > 0 || expectedHeight_ > 0)) {
                    // scale turns 640-unit sizes into pixels. On a 1080-pixel-wide screen it is
                    // 1.6875, so an expected width of 320 becomes 540 pixels.
                    float scale = context_.getResources().getDisplayMetrics().widthPixels / 640f;
                    // With only a height set, the width keeps the bitmap's aspect ratio. A 400x200
                    // bitmap with expected height 100 at scale 1.6875 gives 168 for the height,
                    // and w = 400*168/200 = 336. The division is integer, so results round down.
                    int w = expectedWidth_ > 0 ? (int) (expectedWidth_ * scale)
                            : bitmap.getWidth() * (int) (expectedHeight_ * scale) / bitmap.getHeight();
                    // With only a width set, h follows the ratio from the w already computed. With
                    // both set, the image is stretched to exactly that box.
                    int h = expectedHeight_ > 0 ? (int) (expectedHeight_ * scale)
                            : bitmap.getHeight() * w / bitmap.getWidth();
                    // Math.max keeps each side at least 1 pixel, because createScaledBitmap
                    // rejects a zero size and integer rounding of a tiny expected size can produce
                    // one.
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(w, 1), Math.max(h, 1), true);
                }
                return bitmap;
            } catch (IOException e) {
                // Any IOException from download or the file steps deletes the cache file so that a
                // later call fetches afresh; the caller only sees a null bitmap.
                cacheFile_.delete();
                return null;
            }
        }

        private void download() throws IOException {
            HttpURLConnection conn = (HttpURLConnection) new URL(url_).openConnection();
            try {
                // Any status other than 200 counts as a failure and reaches the catch in load.
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + conn.getResponseCode() + " for " + url_);
                }
                // The result of mkdirs is ignored; if the directories cannot be made, opening the
                // FileOutputStream fails and raises the IOException instead.
                cacheFile_.getParentFile().mkdirs();
                // Bytes go to a sibling .part file and are renamed into place only after the whole
                // body is copied. This means an existing cacheFile_ always holds a complete
                // download when load checks exists().
                File part = new File(cacheFile_.getPath() + ".part");
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(part);
                try {
                    byte[] buf = new byte[8192];
                    // Copies in 8 KB chunks until read signals the end of the stream.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                }
                if (!part.renameTo(cacheFile_)) {
                    throw new IOException("cannot write " + cacheFile_);
                }
            } finally {
                // disconnect runs on every path, including the throw for a non-200 status.
                conn.disconnect();
            }
        }
    }
}
