/*
 * Runs a ViewPager whose adjacent pages turn about their shared edge like faces of a cube while
 * swiping, and fold back with a bounce effect driven by a Bouncer from UserInterfaceUtils. Pages
 * are identified by a Params object set as the tag of the page view or one of its descendants. Its
 * page number is matched against the scroll position in onPageScrolled, or against the current
 * item when bouncing. Touch events reach the Bouncer before the pager. Its listener, installed in
 * init, transforms the current page and keeps the bouncing flag that BounceListener is told about.
 * A UserOperationListener hears of page changes that follow a finger lift.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorritor.global.common.ULog;
import com.dorritor.global.common.UserInterfaceUtils;

public class CubicTransformViewPager extends ViewPager {

	private static final String TAG = "CubicTransformViewPager";

	/**
	 * True while a scroll offset is nonzero; dispatchTouchEvent uses it to ignore a new press
	 * during a page transition.
	 */
	private boolean pageScrolling_ = false;

	public interface UserOperationListener {
		void onPageChanged(ViewPager pager, int oldPosition, int newPosition);
	}

	/**
	 * Set as a view tag to mark which adapter position a page view belongs to; findParam searches
	 * a page's subtree for it.
	 */
	public static class Params {
		private int page_;

		public int getPage() {
			return page_;
		}

		public void setPage(int page) {
			page_ = page;
		}
	}

	private static final int ANIMATION_DURATION_IN_MS = 200;
	/**
	 * Reference screen size used to turn the measured size into scale strengths for the cube
	 * effect in onPageScrolled.
	 */
	private static final int STANDARD_HEIGHT = 1131;
	private static final int STANDARD_WIDTH = 720;

	private static final Interpolator interpolator_ = new AccelerateDecelerateInterpolator();
	/**
	 * Left or right bouncing is switched on in onPageScrolled only when the pager rests at the
	 * first or last page.
	 */
	private UserInterfaceUtils.Bouncer bouncer_ = new UserInterfaceUtils.Bouncer();
	private boolean bouncing_;

	private BounceListener bounceListener_ = null;
	private UserOperationListener userOperationListener_ = null;

	public interface BounceListener {

		void onBounceStart();


		void onBounceEnd();
	}


	public CubicTransformViewPager(Context context) {
		super(context);
		init(context);
	}


	public CubicTransformViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When preventMultiTouchEvent returns true, the event is consumed without dispatch;
		// otherwise a press that arrives while a page is mid-scroll is also swallowed.
		if (!UserInterfaceUtils.preventMultiTouchEvent(ev)) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				if (pageScrolling_) {
					return true;
				}
			}
		} else {
			return true;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void init(Context context) {
		setOverScrollMode(View.OVER_SCROLL_NEVER);

		bouncer_.setBounceListener(new UserInterfaceUtils.BounceListener() {

			@Override
			public void onBouncing(long strokeTime, float distance) {
				View currentView = findViewByCurrentPosition();
				// A drag of -width/4 gives √0.25 / 3 ≈ 0.167, and +width/4 gives ≈ -0.167, so the
				// sign of the phase is the opposite of the drag's.
				float bouncePhase = (float) (distance < 0 ? Math.sqrt(-distance / getMeasuredWidth()) / 3.0
						: Math.sqrt(distance / getMeasuredWidth()) / -3.0);

				if (currentView != null) {
					{
						// For phase 0.167 this gives translationX = sin(-π/6) × width/2 =
						// -width/4, scaleX = cos(π/6) ≈ 0.87 and rotationY = -15°, so the page
						// folds away from the drag.
						ViewHelper.setTranslationX(currentView, (float) Math.sin(-bouncePhase * Math.PI) * getMeasuredWidth() / 2);
						// The pivot sits on the edge the page moves away from, offset by the
						// translation, so that edge stays anchored while the page turns.
						if (-bouncePhase < 0) {
							ViewHelper.setPivotX(currentView, currentView.getMeasuredWidth() + ViewHelper.getTranslationX(currentView));
						} else {
							ViewHelper.setPivotX(currentView, ViewHelper.getTranslationX(currentView));
						}
						ViewHelper.setPivotY(currentView, getMeasuredHeight() / 2);
						ViewHelper.setScaleX(currentView, (float) Math.cos(-bouncePhase * Math.PI));
						ViewHelper.setRotationY(currentView, -90 * bouncePhase);
					}
				}

				if (!isBouncing()) {
					setBouncing(true);
					if (bounceListener_ != null) {
						bounceListener_.onBounceStart();
					}
				}
			}


			@Override
			public void onBounceCancelled(long strokeTime) {
				View currentView = findViewByCurrentPosition();
				if (currentView != null) {
					AnimatorSet as = new AnimatorSet();
					as.playTogether(
							ObjectAnimator.ofFloat(currentView, "translationX", 0),
							ObjectAnimator.ofFloat(currentView, "scaleX", 1),
							ObjectAnimator.ofFloat(currentView, "pivotX", ViewHelper.getRotationY(currentView) < 0 ? 0 : getMeasuredWidth()),
							ObjectAnimator.ofFloat(currentView, "rotationY", 0)
							);
					as.setInterpolator(interpolator_);
					as.setDuration(ANIMATION_DURATION_IN_MS);
					as.setTarget(currentView);
					as.start();

					// The flag is cleared and onBounceEnd fires only if a current page view was
					// found.
					setBouncing(false);
					if (bounceListener_ != null) {
						bounceListener_.onBounceEnd();
					}
				}
			}
		});
	}


	/**
	 * Scans every child; if several carry the current page number, the last one wins, and null is
	 * returned when none match.
	 */
	private View findViewByCurrentPosition() {
		View v = null;
		for (int i = 0; i < getChildCount(); ++i) {
			View w = getChildAt(i);
			Params params = findParam(w);
			if (params != null) {
				int p = params.getPage();
				if (p == getCurrentItem()) {
					v = w;
				}
			}
		}
		return v;
	}


	/**
	 * Depth-first search that returns the first Params found, checking the view's own tag before
	 * its children.
	 */
	private static Params findParam(View v) {
		Object obj = v.getTag();
		if (obj instanceof Params) {
			return (Params) obj;
		}

		if (v instanceof ViewGroup) {
			ViewGroup vg = ((ViewGroup) v);
			for (int j = 0; j < vg.getChildCount(); ++j) {
				View w = vg.getChildAt(j);
				Params params2 = findParam(w);
				if (params2 != null) {
					return params2;
				}
			}
		}
		return null;
	}


	@Override
	protected void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		super.onPageScrolled(position, positionOffset, positionOffsetPixels);

		Log.d(TAG, "onPageScrolled position=" + position + " positionOffset=" + positionOffset
				+ " positionOffsetPixels=" + positionOffsetPixels
				);

		// A zero pixel offset means the pager is resting on a page, so only the first page can
		// bounce left and only the last page can bounce right.
		if (positionOffsetPixels == 0) {
			bouncer_.setLeftEnabled(position == 0);
			bouncer_.setRightEnabled(position == getAdapter().getCount() - 1);
		}

		View left = null;
		View right = null;
		for (int i = 0; i < getChildCount(); ++i) {
			View v = getChildAt(i);
			Params params = findParam(v);
			if (params != null) {
				int p = params.getPage();
				if (p == position) {
					left = v;
				} else if (p == position + 1) {
					right = v;
				}
			}
		}

		// Height drives the horizontal scale and width the vertical one; at 720×1131 both
		// strengths are 1.0.
		float x_power = getMeasuredHeight() / (float) STANDARD_HEIGHT;
		float y_power = getMeasuredWidth() / (float) STANDARD_WIDTH;

		// At offset 0.5 the left page turns -40° about its right edge and the right page +40°
		// about its left edge, and both grow by sin(π/2) × power / 2, so scale 1.5 at the
		// reference size. At offset 0 the rotations are 0° and 80°.
		if (left != null && right != null) {
			ViewHelper.setPivotX(left, left.getMeasuredWidth());
			ViewHelper.setPivotY(left, getMeasuredHeight() / 2);
			ViewHelper.setRotationY(left, -80 * positionOffset);
			ViewHelper.setScaleX(left, (float) Math.sin(Math.PI * positionOffset) * x_power / 2 + 1);
			ViewHelper.setScaleY(left, (float) Math.sin(Math.PI * positionOffset) * y_power / 2 + 1);

			ViewHelper.setPivotX(right, 0);
			ViewHelper.setPivotY(right, getMeasuredHeight() / 2);
			ViewHelper.setRotationY(right, 80 * (1 - positionOffset));
			ViewHelper.setScaleX(right, (float) Math.sin(Math.PI * positionOffset) * x_power / 2 + 1);
			ViewHelper.setScaleY(right, (float) Math.sin(Math.PI * positionOffset) * y_power / 2 + 1);
		}

		if (positionOffsetPixels == 0) {
			for (int i = 0; i < getChildCount(); ++i) {
				View v = getChildAt(i);
				v.clearAnimation();
			}
		}

		// Updated after the transforms so a press is blocked for as long as pages are partway
		// between positions.
		pageScrolling_ = positionOffsetPixels != 0;
	}


	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// Reporting any DisableParentViewPagerInteraction descendant as scrollable leaves
		// horizontal drags over it to that view instead of the pager; the pager itself is
		// excluded.
		if (v != this && (v instanceof DisableParentViewPagerInteraction)) {
			Log.d("ZZZ", "canScroll TRUE in CubicTransformViewPager");
			return true;
		}

		return super.canScroll(v, checkV, dx, x, y);
	}


	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		Log.d("ZZZ", "onFocusChanged gainFocus=" + gainFocus
				+ " in CubicTransformViewPager");
	}


	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);

		if (hasWindowFocus) {
			// Re-select the current page once the window regains focus
			setCurrentItem(getCurrentItem());
		}
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		Log.d(TAG, "onInterceptTouchEvent action=" + ULog.getActionName(ev));
		bouncer_.onInterceptTouchEvent(ev);
		return super.onInterceptTouchEvent(ev);
	}


	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Log.d(TAG, "onTouchEvent action=" + ULog.getActionName(ev) + " current=" + getCurrentItem());

		// A true result from the Bouncer consumes the event before the ViewPager sees it.
		if (bouncer_.onTouchEvent(ev)) {
			return true;
		}

		// The page is recorded only on a finger lift, so the listener below can fire only for
		// ACTION_UP.
		int prevPage = -1;
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			prevPage = getCurrentItem();
		}

		boolean r = false;
		try {
			r = super.onTouchEvent(ev);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}

		// Fires only when the lift actually moved the pager to a different item, reporting the old
		// and new positions.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			if (prevPage != getCurrentItem()) {
				if (userOperationListener_ != null) {
					userOperationListener_.onPageChanged(this, prevPage, getCurrentItem());
				}
			}
		}

		return r;
	}

	public UserOperationListener getUserOperationListener() {
		return userOperationListener_;
	}


	public void setUserOperationListener(UserOperationListener userOperationListener) {
		this.userOperationListener_ = userOperationListener;
	}


	public BounceListener getBounceListener() {
		return bounceListener_;
	}


	public void setBounceListener(BounceListener bounceListener) {
		this.bounceListener_ = bounceListener;
	}

	public boolean isBouncing() {
		return bouncing_;
	}


	private void setBouncing(boolean bouncing) {
		this.bouncing_ = bouncing;
	}

}
