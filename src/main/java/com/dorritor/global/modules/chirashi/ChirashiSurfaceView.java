/*
 * Draws one side of a flyer, tile by tile from a PaperImage, onto this surface from a background
 * thread that redraws roughly every 100 ms once drawReady_ is set and the surface exists. Position
 * is held in offsetX_/offsetY_, the view coordinates of the image's top-left corner, and scale is
 * derived from the bounce area's width, minZoom_ and zoom_; clamp re-fits the offsets after every
 * change. Gestures run on the UI thread and drawing on its own thread, so the methods that touch
 * paper_ and the offsets synchronize on the view. postZoom only sends a step to the activity
 * handler; the zoom itself changes when setImageInfo is next called.
 */
package com.dorritor.global.modules.chirashi;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.dorritor.global.modules.chirashi.ChirashiModel.ChirashiType;
import com.dorritor.global.modules.chirashi.ChirashiModel.ImagePolicy;
import com.dorritor.global.modules.chirashi.ChirashiModel.Item.ZoomData;

import java.util.ArrayList;

/**
 * Shows one side of a flyer from its tiles (PaperImage) on a draw thread. At the least
 * magnification (the highest zoom number) the flyer fills the width of the bounce area; each zoom
 * step nearer 1 enlarges it. Dragging moves it, a double tap or a pinch asks the fragment's
 * handler for another zoom (what 1, "zoom_level" the step), and a tap opens the link under it or
 * reports a blank tap.
 */
public class ChirashiSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Receives taps: the URL of the first model link under the tap for the shown side, otherwise a
     * blank tap.
     */
    public interface ChirashiOnClickListener {
        void onClickLink(View v, String url);
        void onClickBlank(View v);
    }

    /** Run once, after the surface has next been resized. */
    public interface SurfaceChangedAction {
        void oneShotAction();
    }

    /**
     * The what of every zoom message sent to activityHandler_; its data carries the signed step
     * under "zoom_level".
     */
    private static final int MSG_ZOOM = 1;

    private final Paint paint_ = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounce_ = new Rect();
    private PaperImage paper_;
    private ChirashiModel model_;
    private ChirashiType type_;
    private boolean front_;
    private int zoom_;
    /**
     * Zoom numbers run from maxZoom_ (most magnified) up to minZoom_ (flyer as wide as the bounce
     * area); with minZoom_ 4, zoom 1 shows the flyer four times the area's width.
     */
    private int minZoom_ = 4;
    private int maxZoom_ = 1;
    /**
     * Can go negative when the flyer is wider or taller than the bounce area and has been dragged.
     */
    private float offsetX_;
    private float offsetY_;
    private Handler activityHandler_;
    private ChirashiOnClickListener listener_;
    private SurfaceChangedAction surfaceChangedAction_;
    /**
     * Volatile because they are written on the UI thread and read by the draw thread without a
     * lock.
     */
    private volatile boolean drawReady_;
    private volatile boolean surfaceReady_;
    /**
     * The draw loop runs only while this still points at its own thread, so clearing or replacing
     * it ends the old loop.
     */
    private volatile Thread thread_;
    private final GestureDetector gestures_;
    private final ScaleGestureDetector scaleGestures_;
    /**
     * Product of the scale factors of the current pinch, reset to 1 when a pinch begins.
     */
    private float pinch_ = 1.0f;

    public ChirashiSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        gestures_ = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            // Returning true from onDown lets the detector go on to report taps, double taps and
            // scrolls for this gesture.
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // Each double tap steps one zoom nearer maxZoom_; at maxZoom_ it jumps back to
                // minZoom_, e.g. min 4, max 1, zoom 1 sends +3. A zero step is dropped in
                // postZoom.
                postZoom(zoom_ > maxZoom_ ? -1 : minZoom_ - zoom_);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Scroll distances are the finger's movement reversed, so subtracting them moves
                // the flyer with the finger; the lock keeps the draw thread from seeing one offset
                // updated without the other.
                synchronized (ChirashiSurfaceView.this) {
                    offsetX_ -= dx;
                    offsetY_ -= dy;
                    clamp();
                }
                // Called after the lock is released; prefetchImages takes it again itself.
                prefetchImages();
                return true;
            }
        });
        scaleGestures_ = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                pinch_ = 1.0f;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                pinch_ *= detector.getScaleFactor();
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                // Only the net scale at the end counts: above 1.25 steps one zoom nearer maxZoom_,
                // below 0.8 one step away, so a pinch gives at most one step and small wobbles
                // none.
                if (pinch_ > 1.25f && zoom_ > maxZoom_) {
                    postZoom(-1);
                } else if (pinch_ < 0.8f && zoom_ < minZoom_) {
                    postZoom(1);
                }
            }
        });
    }

    public void setChirashiOnClickListener(ChirashiOnClickListener listener) {
        listener_ = listener;
    }

    public void setActivityHandler(Handler handler) {
        activityHandler_ = handler;
    }

    public void setSurfaceChangedAction(SurfaceChangedAction action) {
        surfaceChangedAction_ = action;
    }

    public void setDrawReady(boolean ready) {
        drawReady_ = ready;
    }

    public void setMaxZoom(int zoom) {
        maxZoom_ = zoom;
    }

    public void setMinZoom(int zoom) {
        minZoom_ = zoom;
    }

    public void setUseModel(ChirashiModel model) {
        model_ = model;
    }

    /**
     * Shows the given side at the given zoom; the point at the centre of the bounce area stays
     * there when only the zoom changes.
     */
    public synchronized void setImageInfo(long imageId, ImagePolicy imagePolicy, boolean isFront,
            ArrayList<ZoomData> zoomData, int zoom, String chirashiBaseUrl, ChirashiType type) {
        // The centre is kept only when the same side and type are shown at a different zoom;
        // otherwise the old offsets are just clamped for the new image.
        boolean keepCenter = paper_ != null && paper_.isSide() == isFront && type == type_ && zoom != zoom_;
        float cx = 0, cy = 0;
        if (keepCenter) {
            // The centre is converted to source pixels with the old scale before paper_ and zoom_
            // change, then mapped back with the new scale below; e.g. centre at source x 200 with
            // the new viewPerSource 1 gives offsetX_ = centerX - 200.
            cx = (bounce_.centerX() - offsetX_) / viewPerSource();
            cy = (bounce_.centerY() - offsetY_) / viewPerSource();
        }
        paper_ = new PaperImage(imagePolicy, this, imageId, zoomData, isFront, zoom, chirashiBaseUrl, type);
        paper_.prepare();
        zoom_ = zoom;
        front_ = isFront;
        type_ = type;
        if (keepCenter) {
            offsetX_ = bounce_.centerX() - cx * viewPerSource();
            offsetY_ = bounce_.centerY() - cy * viewPerSource();
        }
        clamp();
    }

    /** Asks for the tiles in view, so their downloads start. */
    public synchronized void prefetchImages() {
        Rect r = visibleTiles();
        // getTile is called only to request the tile; its result is unused here. With no paper or
        // image info, visibleTiles returns an empty rectangle and the loops do not run.
        for (int y = r.top; y <= r.bottom; y++) {
            for (int x = r.left; x <= r.right; x++) {
                paper_.getTile(x, y);
            }
        }
    }

    /** Puts the flyer at the top of the given area, across its width, and fetches its tiles. */
    public synchronized void resetPosition(Rect bounceArea) {
        bounce_.set(bounceArea);
        // Offsets start at the area's top-left; clamp then centres the flyer horizontally if it is
        // no wider than the area.
        offsetX_ = bounce_.left;
        offsetY_ = bounce_.top;
        clamp();
        prefetchImages();
    }

    /** The flyer's least magnification fills the width of the given area. */
    public synchronized void resetDeviceMinScale(Rect bounceArea) {
        // Only the area changes; since the scale is derived from bounce_.width(), clamp and the
        // next frame use the new width.
        bounce_.set(bounceArea);
        clamp();
    }

    public boolean isStartViewThread() {
        return thread_ != null;
    }

    public void startViewThread() {
        thread_ = new Thread(new Runnable() {
            public void run() {
                while (thread_ == Thread.currentThread()) {
                    // Nothing is drawn until setDrawReady(true) and surfaceCreated; the loop still
                    // wakes each 100 ms to check.
                    if (drawReady_ && surfaceReady_) {
                        Canvas canvas = getHolder().lockCanvas();
                        // lockCanvas returns null when the surface is unavailable, and that frame
                        // is skipped.
                        if (canvas != null) {
                            drawContents(canvas);
                            getHolder().unlockCanvasAndPost(canvas);
                        }
                    }
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // destroy interrupts the sleep, which ends the thread at once.
                        return;
                    }
                }
            }
        }, "chirashi-view");
        thread_.start();
    }

    /** Shows no flyer until the next setImageInfo. */
    public synchronized void clearCanvas() {
        paper_ = null;
    }

    public synchronized void destroy() {
        // thread_ is cleared before the interrupt, so the loop condition also fails if the
        // interrupt arrives outside the sleep.
        Thread t = thread_;
        thread_ = null;
        if (t != null) {
            t.interrupt();
        }
        if (paper_ != null) {
            paper_.destroyAll();
            paper_ = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event; the gesture detector is skipped during a pinch so
        // two fingers are not also read as a drag or tap.
        scaleGestures_.onTouchEvent(event);
        if (!scaleGestures_.isInProgress()) {
            gestures_.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady_ = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The action is taken and cleared first, so it runs only once even if the surface changes
        // again; it is posted to run after this callback returns.
        final SurfaceChangedAction action = surfaceChangedAction_;
        surfaceChangedAction_ = null;
        if (action != null) {
            post(new Runnable() {
                public void run() {
                    action.oneShotAction();
                }
            });
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady_ = false;
    }

    private void postZoom(int step) {
        // Nothing is sent without a handler or for a zero step.
        if (activityHandler_ != null && step != 0) {
            Message msg = activityHandler_.obtainMessage(MSG_ZOOM);
            Bundle data = new Bundle();
            data.putInt("zoom_level", step);
            msg.setData(data);
            activityHandler_.sendMessage(msg);
        }
    }

    private synchronized void onTap(float x, float y) {
        if (listener_ == null) {
            return;
        }
        if (model_ != null && paper_ != null && paper_.getImageInfo() != null) {
            // Links are given in source pixels divided by 4.
            float s = 4 * viewPerSource();
            // Links are tested in the model's order and the first hit wins; e.g. with
            // viewPerSource 0.25, s is 1, so a link at left 100 starts 100 view pixels right of
            // offsetX_.
            for (Link link : model_.getLinks(front_, type_)) {
                RectF r = new RectF(offsetX_ + link.left * s, offsetY_ + link.top * s,
                        offsetX_ + (link.left + link.width) * s, offsetY_ + (link.top + link.height) * s);
                if (r.contains(x, y)) {
                    listener_.onClickLink(this, link.url);
                    return;
                }
            }
        }
        listener_.onClickBlank(this);
    }

    /** View pixels per pixel of the zoom-1 (source) image. */
    private float viewPerSource() {
        ZoomData info = paper_.getImageInfo();
        // The flyer's on-screen width: the bounce width at minZoom_, scaled by minZoom_/zoom_
        // otherwise, e.g. 1080 × 4/2 = 2160 at zoom 2. Dividing by info.get_width() * zoom_ gives
        // the factor per source pixel.
        float displayWidth = bounce_.width() * (float) minZoom_ / zoom_;
        return displayWidth / (info.get_width() * zoom_);
    }

    /** View pixels per pixel of the image at the current zoom. */
    private float viewPerImage() {
        return viewPerSource() * zoom_;
    }

    /** Keeps the flyer over the bounce area, centred where it is smaller. */
    private void clamp() {
        // Without image info or a non-empty bounce area there is no size to fit against, so the
        // offsets are left alone.
        if (paper_ == null || paper_.getImageInfo() == null || bounce_.isEmpty()) {
            return;
        }
        float w = paper_.getImageInfo().get_width() * viewPerImage();
        float h = paper_.getImageInfo().get_height() * viewPerImage();
        // Narrower than the area: centred. Wider: the left edge stays between bounce_.right - w
        // and bounce_.left so no gap shows, e.g. area 0..1000 and w 2000 keep offsetX_ in
        // -1000..0.
        offsetX_ = w <= bounce_.width() ? bounce_.left + (bounce_.width() - w) / 2
                : Math.max(bounce_.right - w, Math.min(bounce_.left, offsetX_));
        // A flyer shorter than the area is pinned to its top, not centred.
        offsetY_ = h <= bounce_.height() ? bounce_.top
                : Math.max(bounce_.bottom - h, Math.min(bounce_.top, offsetY_));
    }

    /** The tile columns (left..right) and rows (top..bottom) over the bounce area. */
    private Rect visibleTiles() {
        if (paper_ == null || paper_.getImageInfo() == null || bounce_.isEmpty()) {
            // Right and bottom below left and top make the callers' loops run zero times.
            return new Rect(0, 0, -1, -1);
        }
        // get_split_img is the tile edge in current-zoom image pixels, so tile is that edge on
        // screen; the area's edges relative to the offsets, divided by it, give column and row
        // indices, floored at 0 on the left and top.
        float tile = paper_.getImageInfo().get_split_img() * viewPerImage();
        return new Rect((int) Math.max(0, (bounce_.left - offsetX_) / tile),
                (int) Math.max(0, (bounce_.top - offsetY_) / tile),
                (int) ((bounce_.right - offsetX_) / tile), (int) ((bounce_.bottom - offsetY_) / tile));
    }

    private synchronized void drawContents(Canvas canvas) {
        // The whole canvas is cleared each frame, so any area the flyer does not cover shows dark
        // grey.
        canvas.drawColor(Color.DKGRAY);
        if (paper_ == null || paper_.getImageInfo() == null) {
            return;
        }
        Rect r = visibleTiles();
        float s = viewPerImage();
        int split = paper_.getImageInfo().get_split_img();
        for (int y = r.top; y <= r.bottom; y++) {
            for (int x = r.left; x <= r.right; x++) {
                TileInfo tile = paper_.getTile(x, y);
                if (tile == null) {
                    continue;
                }
                // Each tile is placed at x * split image pixels but sized by its own tileWidth and
                // tileHeight, so smaller edge tiles are not stretched.
                RectF dst = new RectF(offsetX_ + x * split * s, offsetY_ + y * split * s,
                        offsetX_ + (x * split + tile.tileWidth) * s, offsetY_ + (y * split + tile.tileHeight) * s);
                Bitmap bitmap = paper_.getTileImage(x, y);
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, dst, paint_);
                } else {
                    // A tile whose bitmap is not loaded yet shows as a light grey box.
                    paint_.setColor(Color.LTGRAY);
                    canvas.drawRect(dst, paint_);
                }
            }
        }
    }
}
