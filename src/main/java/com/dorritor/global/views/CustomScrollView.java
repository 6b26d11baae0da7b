/*
 * A vertical scroll view that builds its content from a BaseAdapter into a single inner ViewGroup,
 * stacking every item top to bottom and recording each item's top offset in positionCache_.
 * setAdapter registers a data observer, resets the per-type convert-view stacks and calls reload,
 * which rebuilds every child; any later adapter change calls reload again. Scroll callbacks slide
 * each newly revealed child in with a short animation. Touch handling adds an elastic pull past
 * either edge by translating the inner view, springs it back on release, and snaps the final
 * scroll position to a child's top using positionCache_.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.support.v4.view.GestureDetectorCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorritor.global.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Stack;

public class CustomScrollView extends ScrollView {

    // cache opti about child view
    @SuppressWarnings("unchecked")
    private static final Stack<View>[] EMPTY_CACHE = new Stack[0];
    
    private static final int PADDING_BOTTOM = 600;

    
    /**
     * Best Resource Size
     */
    private static final float BASE_WIDTH = 640;

    /**
     * interpolation for animation of scroll rebounding
     */
    private static final Interpolator interpolator_ = new AccelerateDecelerateInterpolator();

    private static final int ANIMATION_DURATION_IN_MS = 400;
    // helper comparator
    private static final Comparator<Integer> minus_ = new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return lhs - rhs;
        }
    };
    private GestureDetectorCompat gestureDetector_;
    private CustomScrollInnerView innerView;
    private Rect insideViewPadding_;
    /**
     * One stack of reusable views per adapter view type, indexed by getItemViewType;
     * clearViewCache sizes it to getViewTypeCount.
     */
    private Stack<View>[] viewCache_ = EMPTY_CACHE; // cache opti about child view
    /**
     * Top offset of each child in layout order, filled by the inner view's onLayout, so it is
     * ascending and one entry per child.
     */
    private final ArrayList<Integer> positionCache_ = new ArrayList<Integer>();
    private boolean isLazyWalkDisabled_ = false;
    private BaseAdapter baseAdapter;
    /**
     * over scrolling management fields
     */
    private OverScrollState overScrollState_ = OverScrollState.OVER_SCROLL_NONE;
    private float overScrollStartPos_ = 0;
    /**
     * Last scroll delta in pixels from onScrollChanged; its sign picks the slide-in direction in
     * onViewWillDisplay.
     */
    private int currentVelocityY_ = 0;
    private OnScrollListener onScrollListener_ = null;

    /**
     * Any data change in the adapter rebuilds all children through reload.
     */
    private DataSetObserver observer_ = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            reload();
        }
    };

    /**
     * for touch scroll velocity
     */
    private float touchDownY_ = 0;
    private long touchDownTime_ = 0;
    private float ratio_ = 1;
    /**
     * When true, lifting the finger snaps the scroll position to a child's top instead of leaving
     * the scroll where the platform fling ends.
     */
    private boolean isAdjustChildBoundary_ = true;

    public CustomScrollView(Context context) {
        super(context);
        init(context);
    }

    public CustomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        configureAttributes(context, attrs);
    }

    public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
        configureAttributes(context, attrs);
    }

    private void configureAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.uniqlo_global);
        // The current field values serve as defaults, so an attribute absent from XML leaves the
        // setting unchanged.
        setAdjustChildBoundary(typedArray.getBoolean(R.styleable.uniqlo_global_uq_is_adjust_child_boundary, isAdjustChildBoundary()));
        isLazyWalkDisabled_ = typedArray.getBoolean(R.styleable.uniqlo_global_uq_disable_lazy_walk, isLazyWalkDisabled_);
        typedArray.recycle();
    }

    /*************************************************************************************************
     * Initialization
     * 
     * @param context
     */
    private void init(Context context) {
        // The inner view is the scroll view's only child; all adapter views go into it, never
        // directly into the scroll view.
        innerView = new CustomScrollInnerView(getContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        innerView.setLayoutParams(params);
        addView(innerView);
        this.setVerticalScrollBarEnabled(false);
        // The detector is not created in the layout editor, so onInterceptTouchEvent relies on it
        // being present at run time.
        if(isInEditMode() == false) {
            gestureDetector_ = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Counts a scroll gesture only when it is more vertical than horizontal;
                    // onInterceptTouchEvent uses this so horizontal drags stay with the children.
                    return Math.abs(distanceY) > Math.abs(distanceX);
                }
            });
        }
        
        // Turns off the platform's own edge effect; the pull past an edge is drawn here instead by
        // translating the inner view in onTouchEvent.
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Recorded here as well because a child may consume the down event, in which case
            // onTouchEvent never sees it and the release velocity would use a stale start.
            touchDownY_ = ev.getY();
            touchDownTime_ = AnimationUtils.currentAnimationTimeMillis();
        }
        // divide onTouchEvent and gesture detector
        return super.onInterceptTouchEvent(ev) && gestureDetector_.onTouchEvent(ev);
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

        // Only an edge hit while idle arms the elastic pull; the start position is taken on the
        // next move event in onTouchEvent.
        if (overScrollState_ == OverScrollState.OVER_SCROLL_NONE) {
            if (clampedY) {
                overScrollState_ = (scrollY <= 0) ? OverScrollState.OVER_SCROLL_TOP_WILL_BEGIN : OverScrollState.OVER_SCROLL_BOTTOM_WILL_BEGIN;
            }
        }
    }

    /**
     * divide walk animation and lazy load
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (this.getOnScrollListener() != null) {
            getOnScrollListener().onScrollChanged(l, t, oldl, oldt);
        }

        // strictly speaking, velocity is no need
        currentVelocityY_ = t - oldt;

        // scroll down
        if (currentVelocityY_ != 0) {
            if (currentVelocityY_ > 0) {
                for (int i = 0; i < innerView.getChildCount(); i++) {
                    View v = innerView.getChildAt(i);
                    // Here all items have same visibility
                    if ((oldt + getMeasuredHeight() < v.getTop() && v.getTop() < t + getMeasuredHeight())) {
                        onViewWillDisplay(v);
                    }
                }
            }
            // scroll up
            else if (currentVelocityY_ < 0) {
                for (int i = 0; i < innerView.getChildCount(); i++) {
                    View v = innerView.getChildAt(i);
                    // Here all items have same visibility
                    if ((t < v.getBottom() && v.getBottom() < oldt)) {
                        onViewWillDisplay(v);
                    }
                }
            }
        }
    }

    /**
     * Event handler when showing child view.
     * 
     * @param v
     */
    private void onViewWillDisplay(View v) {
        if (isLazyWalkDisabled_) {
            return;
        }

        if (currentVelocityY_ == 0) {
            return;
        }

        int measuredWidth = getMeasuredWidth();
        // The start offset is the view's width, signed by scroll direction; at width 720 scrolling
        // down, the child starts 720 px below its place and slides up to 0.
        final float startY = (currentVelocityY_ > 0 ? 1 : -1) * measuredWidth;
        final float endY = 0;
        ObjectAnimator ani = ObjectAnimator.ofFloat(v, "translationY", startY, endY);
        ani.setDuration(ANIMATION_DURATION_IN_MS);
        ani.setInterpolator(interpolator_);
        ani.start();
    }

    /*************************************************************************************************
     * Implements about inner adapter
     * 
     * @return
     */
    public BaseAdapter getAdapter() {
        return baseAdapter;
    }

    private void initViewCache(int size) {
        // cache opti about child view
        viewCache_ = new Stack[size];
    }

    /**
     * Removes and rebuilds every child from the adapter; positionCache_ is refilled by the next
     * layout pass.
     */
    public void reload() {
        innerView.removeAllViews();

        // Clear, compute again.
        positionCache_.clear();

        int count;
        if (baseAdapter != null) {
            count = baseAdapter.getCount();
            for (int i = 0; i < count; i++) {
                int type = baseAdapter.getItemViewType(i);
                // Requires getItemViewType to return an index below the getViewTypeCount used by
                // clearViewCache; a stack holding a view supplies it as the convert view.
                View convertView = (viewCache_[type].empty() ? null : viewCache_[type].pop());
                View v = baseAdapter.getView(i, convertView, innerView);
                if (v == null) {
                    throw new NullPointerException("Null value is returned by baseAdapter.getView()");
                }
                innerView.addView(v);
            }
        }
    }

    /**
     * Must run before reload whenever the adapter or its type count changes, since reload indexes
     * viewCache_ by view type; with no adapter the cache becomes the shared empty array.
     */
    public void clearViewCache() {
        if (baseAdapter != null) {
            initViewCache(baseAdapter.getViewTypeCount());
            for (int i = 0; i < baseAdapter.getViewTypeCount(); i++) {
                viewCache_[i] = new Stack<View>();
            }
        } else {
            viewCache_ = EMPTY_CACHE;
        }
    }

    public void setAdapter(BaseAdapter baseAdapter) {
        // Registration is skipped when the same adapter is passed again, so the observer is never
        // registered twice on one adapter; the cache is still reset and the content reloaded.
        if (baseAdapter != this.baseAdapter) {
            if (baseAdapter != null) {
                baseAdapter.registerDataSetObserver(observer_);
            }
            if (this.baseAdapter != null) {
                this.baseAdapter.unregisterDataSetObserver(observer_);
            }
        }

        this.baseAdapter = baseAdapter;

        clearViewCache();

        reload();
    }

    public CustomScrollInnerView getInnerView() {
        return innerView;
    }

    public void setInnerView(CustomScrollInnerView innerView) {
        this.innerView = innerView;
    }

    public class CustomScrollInnerView extends ViewGroup {
        public CustomScrollInnerView(Context context) {
            super(context);
            init(context);
        }

        public CustomScrollInnerView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public CustomScrollInnerView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init(context);
        }

        private void init(Context context) {
        }

        /**
         * Stacks children from the top padding down at the left padding, each at its measured
         * size, and stores each top in positionCache_ for the snapping logic.
         */
        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int y = getPaddingTop();
            positionCache_.clear();
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                v.layout(getPaddingLeft(), y, getPaddingLeft() + v.getMeasuredWidth(), y + v.getMeasuredHeight());
                positionCache_.add(y);
                y += v.getMeasuredHeight();
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int w = MeasureSpec.getSize(widthMeasureSpec);
            measureChildren(MeasureSpec.makeMeasureSpec(w - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int h = getPaddingTop();
            for (int i = 0; i < getChildCount(); i++) {
                View v = getChildAt(i);
                h += v.getMeasuredHeight();
            }
            h += getPaddingBottom();

            setMeasuredDimension(w, h);
        }
    }

    /**
     * Returns the index of the last child whose top is at or above scrollY, or 0 if none. With
     * tops 0, 300, 700 and scrollY 450, the search misses with -3, and -(-3) - 2 gives 1, the
     * child at 300; scrollY -10 yields -1, clamped to 0.
     */
    private int findLowerBound(int scrollY) {
        int pos = Collections.binarySearch(positionCache_, scrollY, minus_);
        if (pos < 0) {
            pos = -pos - 2;
        }
        if (pos < 0) {
            pos = 0;
        }
        return pos;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Scale of the actual width against the 640 px base, used to size the elastic pull; a
        // width of 1080 gives 1.6875.
        ratio_ = (float) w / BASE_WIDTH;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean consumed;

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // With no children every release is consumed without scrolling or snapping.
            if (innerView.getChildCount() == 0) {
                consumed = true;
            } else {
                if (overScrollState_ == OverScrollState.OVER_SCROLL_TOP || overScrollState_ == OverScrollState.OVER_SCROLL_BOTTOM) {
                    // Begine Animation rebound.
                    final float startY = ViewHelper.getTranslationY(innerView);
                    final float endY = 0;
                    ObjectAnimator ani = ObjectAnimator.ofFloat(innerView, "translationY", startY, endY);
                    ani.setDuration(ANIMATION_DURATION_IN_MS);
                    ani.setInterpolator(interpolator_);
                    ani.start();
                }
                overScrollState_ = OverScrollState.OVER_SCROLL_NONE;

                int scrollY = getScrollY();

                // align bondary of each childs
                float currentY = ev.getY();
                float touchDownY = touchDownY_;
                long touchDownTime = touchDownTime_;
                long currentTime = AnimationUtils.currentAnimationTimeMillis();
                // Velocity in pixels per second, positive when the finger moved up. A finger going
                // from 800 to 500 in 150 ms gives 300 * 1000 / 150 = 2000.
                float velocityY = (currentTime > touchDownTime) ? -(currentY - touchDownY) * 1000 / (currentTime - touchDownTime) : 0;
                if (isAdjustChildBoundary() && positionCache_.size() > 0) {
                    // Below 1000 px/s the scroll snaps to the nearer of the two child tops around
                    // scrollY. With tops 0, 300, 700 and scrollY 450, 300 is 150 away and 700 is
                    // 250 away, so it settles at 300.
                    if (Math.abs(velocityY) < 1000) {
                        int pos = findLowerBound(scrollY);
                        if (pos + 1 < positionCache_.size() && Math.abs(positionCache_.get(pos) - scrollY) > Math.abs(positionCache_.get(pos + 1) - scrollY)) {
                            pos += 1;
                        }
                        smoothScrollTo(0, positionCache_.get(pos));
                    } else {
                        // A faster release projects the scroll by half the velocity, so 2000 px/s
                        // from 450 targets 1450, and snaps to the top of the child containing that
                        // point.
                        int pos = findLowerBound((int) (scrollY + velocityY / 2));
                        pos = Math.max(pos, 0);
                        smoothScrollTo(0, positionCache_.get(pos));
                    }
                    // While snapping, the release is not passed to ScrollView, so its own fling
                    // does not compete with smoothScrollTo.
                    consumed = true;
                } else {
                    consumed = super.onTouchEvent(ev);
                }
            }
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                touchDownY_ = ev.getY();
                touchDownTime_ = AnimationUtils.currentAnimationTimeMillis();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (innerView.getChildCount() == 0) {
                    return true;
                }

                switch (overScrollState_) {
                case OVER_SCROLL_TOP_WILL_BEGIN:
                    // Lazy Init.
                    overScrollStartPos_ = ev.getY();
                    overScrollState_ = OverScrollState.OVER_SCROLL_TOP;
                    break;
                case OVER_SCROLL_BOTTOM_WILL_BEGIN:
                    // Lazy Init.
                    overScrollStartPos_ = ev.getY();
                    overScrollState_ = OverScrollState.OVER_SCROLL_BOTTOM;
                    break;
                case OVER_SCROLL_TOP:
                    if (ev.getY() > overScrollStartPos_) {
                        // The pull grows with the square root of the drag, so it resists more the
                        // farther it goes: at ratio 1, a 70 px drag moves the content 70 px and a
                        // 280 px drag only 140 px.
                        ViewHelper.setTranslationY(innerView, (float) Math.sqrt(Math.abs(ev.getY() - overScrollStartPos_) * 70 * ratio_));
                    } else {
                        // Dragging back past the start point ends the pull and lets normal
                        // scrolling resume.
                        ViewHelper.setTranslationY(innerView, 0);
                        overScrollState_ = OverScrollState.OVER_SCROLL_NONE;
                    }
                    invalidate();
                    break;
                case OVER_SCROLL_BOTTOM:
                    if (overScrollStartPos_ > ev.getY()) {
                        ViewHelper.setTranslationY(innerView, -(float) Math.sqrt(Math.abs(ev.getY() - overScrollStartPos_) * 70 * ratio_));
                    } else {
                        ViewHelper.setTranslationY(innerView, 0);
                        overScrollState_ = OverScrollState.OVER_SCROLL_NONE;
                    }
                    invalidate();
                    break;
                case OVER_SCROLL_NONE:
                    break;
                }
            }

            // Any exception from ScrollView's handling is printed and the event is counted as
            // consumed instead of propagating.
            try {
                consumed = super.onTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
                consumed = true;
            }
        }
        return consumed;
    }

    public boolean isAdjustChildBoundary() {
        return isAdjustChildBoundary_;
    }

    public void setAdjustChildBoundary(boolean isFitChildBoundary) {
        this.isAdjustChildBoundary_ = isFitChildBoundary;
    }

    public boolean isLazyWalkDisabled() {
        return isLazyWalkDisabled_;
    }

    /**
     * Disable sweet walk animation where view is coming under.
     * 
     * @param isLazyWalkDisabled_
     */
    public void setLazyWalkDisabled(boolean isLazyWalkDisabled_) {
        this.isLazyWalkDisabled_ = isLazyWalkDisabled_;
    }

    public Rect getInsideViewPadding() {
        return insideViewPadding_;
    }

    public void setInsideViewPadding(Rect insideViewPadding) {
        this.insideViewPadding_ = insideViewPadding;
        if(insideViewPadding != null && innerView != null) {
        	this.innerView.setPadding(getInsideViewPadding().left, getInsideViewPadding().top, getInsideViewPadding().right, getInsideViewPadding().bottom);
        }
    }

    /**
     * Listener of scroll event
     */
    public static interface OnScrollListener {
        /**
         * Do when changed scroll.
         * 
         * @param l
         * @param t
         * @param oldl
         * @param oldt
         */
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public OnScrollListener getOnScrollListener() {
        return onScrollListener_;
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener_ = onScrollListener;
    }

    private enum OverScrollState {
        OVER_SCROLL_NONE, OVER_SCROLL_TOP_WILL_BEGIN, OVER_SCROLL_TOP, OVER_SCROLL_BOTTOM_WILL_BEGIN, OVER_SCROLL_BOTTOM;
    }

}
