/*
 * Hosts the search panel as a vertical LinearLayout that rescales each child's padding to the
 * measured width and slides itself by animating translationY. Opening, closing and toggling are
 * all forwarded to a HikidashiFsm. The machine calls back into the anonymous HikidashiFsmAction to
 * start animations, show or hide the inner views, and record the open flag. Each animation reports
 * its end back through notifyAnimationComplete, so the machine learns when a transition is over.
 * The open/close button drives the same machine in two ways: a click toggles it, and a vertical
 * fling opens or closes it.
 */
package com.dorritor.global.modules.store_locator.search_list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.dorritor.global.R;
import com.dorritor.global.common.SimpleAnimationListener;
import com.dorritor.global.fsm.HikidashiFsmAction;
import com.dorritor.global.fsm.gen.HikidashiFsm;

public class StoreLocatorSearchPanel extends LinearLayout {
	protected static final float BASE_WIDTH = 584f; // ベースサイズ(幅px)☆
	private static final float PADDING_TOP = 5;
	private static final float PADDING_BOTTOM = 5;
	private static final float PADDING_LEFT = 28f;
	private static final float PADDING_RIGHT = 28f;
	private static final Interpolator interpolator_ = new AccelerateDecelerateInterpolator();

	private View submitButton_;
	private View freetextView_;
	private View freetextContainerView_;
	private View searchPanelOpenCloseButton_;
	private View itemsCheckboxes_;
	private View prefectureSelectorButton_;
	private View tongariView_;

	private float ratio_ = 0f;
	/**
	 * Starts true and changes only when the state machine calls setOpen, so isOpen reports the
	 * machine's state rather than the progress of an animation.
	 */
	private boolean open_ = true;

	private HikidashiFsm fsm_;

	public StoreLocatorSearchPanel(Context context) {
		super(context);
		// Built in the constructor so the machine already exists when onFinishInflate enters its
		// start state.
		initFsm();
	}

	public StoreLocatorSearchPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFsm();
	}

	private void initFsm() {
		fsm_ = new HikidashiFsm(new HikidashiFsmAction() {
			@Override
			public void startOpenAnimation() {
				// Runs from the closed offset (minus the submit button's bottom) back to 0,
				// bringing the panel down into its laid-out place.
				ObjectAnimator ani = ObjectAnimator.ofFloat(StoreLocatorSearchPanel.this, "translationY", new float[]{
						-getSearchPanelClosedHeight(),
						0});
				ani.setDuration(400);
				ani.setInterpolator(interpolator_);
				ani.addListener(createAnimationListener());
				ani.start();
			}

			@Override
			public void startCloseAnimation() {
				// Moves up by the submit button's bottom edge; for example, a bottom of 300 px
				// ends at translationY -300, shifting the whole panel up by 300 px.
				ObjectAnimator ani = ObjectAnimator.ofFloat(StoreLocatorSearchPanel.this, "translationY", new float[]{
						0,
						-getSearchPanelClosedHeight(),
				});
				ani.setDuration(400);
				ani.setInterpolator(interpolator_);
				ani.addListener(createAnimationListener());
				ani.start();
			}

			@Override
			public void show() {
				setVisibilityPanel(View.VISIBLE);
			}

			@Override
			public void hide() {
				// Hiding also resets translationY to 0 inside setVisibilityPanel and clears any
				// view Animation, so the hidden state keeps no leftover offset.
				setVisibilityPanel(View.GONE);
				StoreLocatorSearchPanel.this.clearAnimation();
			}

			@Override
			public void setOpen(boolean open) {
				open_ = open;
			}
		});
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		submitButton_ = findViewById(R.id.store_locator_search_panel_submit);
		prefectureSelectorButton_ = findViewById(R.id.store_locator_search_panel_prefecture_select_button);
		searchPanelOpenCloseButton_ = findViewById(R.id.store_locator_search_panel_open_close_button);
		freetextView_ = findViewById(R.id.store_locator_search_panel_free_input_editbox);
		freetextContainerView_ = findViewById(R.id.store_locator_search_panel_free_input_editbox_container);
		itemsCheckboxes_ = findViewById(R.id.store_locator_search_panel_checkboxes);
		tongariView_ = findViewById(R.id.store_locator_search_panel_tongari);

		// The button is optional in the layout; without it the panel can still be driven through
		// open, close and toggle.
		if (searchPanelOpenCloseButton_ != null) {
			searchPanelOpenCloseButton_.setOnClickListener(createSearchPanelOpenCloseButtonOnClickListener());
			searchPanelOpenCloseButton_.setOnTouchListener(createSearchListPanelOnTouchListener(getContext()));
		}

		fsm_.setDebugFlag(false);
		// Runs after the view lookups above, which the action callbacks depend on.
		fsm_.enterStartState();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// For example, a width of 1168 px gives ratio 2, so 56 px left and right and 10 px top and
		// bottom; the int casts truncate toward zero.
		ratio_ = w / BASE_WIDTH;
		int left = (int) (ratio_ * PADDING_LEFT);
		int right = (int) (ratio_ * PADDING_RIGHT);
		int top = (int) (ratio_ * PADDING_TOP);
		int bottom = (int) (ratio_ * PADDING_BOTTOM);
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// The tongari child gets only the bottom inset, with no side or top padding.
			if (v.getId() == R.id.store_locator_search_panel_tongari) {
				v.setPadding(0, 0, 0, bottom);
				continue;
			}
			v.setPadding(left, top, right, bottom);
		}
		// Padding is set before the superclass measures, so the children are measured with the new
		// insets.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void close() {
		fsm_.close();
	}

	public void open() {
		fsm_.open();
	}

	public void closeNoAnimation() {
		fsm_.closeNoAnimation();
	}

	public void openNoAnimation() {
		fsm_.openNoAnimation();
	}

	public void toggle() {
		fsm_.toggle();
	}

	protected Animator.AnimatorListener createAnimationListener() {
		return new SimpleAnimationListener() {
			@Override
			public void onAnimationComplete(Animator animation) {
				// Tells the machine the transition has ended; each start method attaches a fresh
				// listener to its own animator.
				fsm_.notifyAnimationComplete();
			}
		};
	}

	/**
	 * submitButton_, freetextContainerView_ and itemsCheckboxes_ are used without null checks, so
	 * the layout must contain them; only the prefecture button may be absent.
	 */
	private void setVisibilityPanel(int visibility) {
		submitButton_.setVisibility(visibility);
		if (prefectureSelectorButton_ != null) {
			prefectureSelectorButton_.setVisibility(visibility);
		}
		freetextContainerView_.setVisibility(visibility);
		itemsCheckboxes_.setVisibility(visibility);
		ViewHelper.setTranslationY(this, 0);
	}

	/**
	 * Read from the submit button's current layout, so it is meaningful only after layout; before
	 * that it is 0 and the animations move nothing.
	 */
	public int getSearchPanelClosedHeight() {
		return submitButton_.getBottom();
	}

	protected SearchListPanelOnTouchListener createSearchListPanelOnTouchListener(Context ctx) {
		return new SearchListPanelOnTouchListener(ctx);
	}

	// 縦方向のフリックでパネルを開閉する
	protected class SearchListPanelOnTouchListener extends GestureDetector.SimpleOnGestureListener implements OnTouchListener {
		private GestureDetector gestureDetector_;

		public SearchListPanelOnTouchListener(Context ctx) {
			gestureDetector_ = new GestureDetector(ctx, this);
		}

		public boolean onTouch(View v, MotionEvent event) {
			// A false result, as for a plain down event, lets the button's own click handling
			// still run; a recognised fling returns true.
			return gestureDetector_.onTouchEvent(event);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Only flings more vertical than horizontal count: an upward fling (negative
			// velocityY) closes and a downward one opens, while a mostly horizontal fling is
			// ignored but still reported as handled.
			if (Math.abs(velocityX) < Math.abs(velocityY)) {
				if (velocityY < 0) {
					close();
				} else {
					open();
				}
			}
			return true;
		}
	}

	protected OnClickListener createSearchPanelOpenCloseButtonOnClickListener() {
		return new SearchResultButtonOnClickListener();
	}

	protected class SearchResultButtonOnClickListener implements OnClickListener {
		public void onClick(View v) {
			// Leaves the choice between opening and closing to the state machine.
			toggle();
		}
	}

	public boolean isOpen() {
		return open_;
	}
}
