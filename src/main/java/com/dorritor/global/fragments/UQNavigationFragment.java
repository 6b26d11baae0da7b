/*
 * Hosts a navigation bar and a content container in one fragment. It runs a stack of child
 * fragments through its child fragment manager and opens nested instances of itself as modal
 * windows through the activity's fragment manager. Each public navigation call checks that the
 * fragment is not being removed and the activity is not finishing, then wraps its transaction in a
 * Runnable. That Runnable runs at once when the fragment is resumed, or waits in the single
 * pendingTask_ slot until onResume runs and clears it. contentID separates the root navigation (0)
 * from nested windows (1 and up), and push_fragment_count with buttonLeftType decides whether the
 * left button shows Menu or Back.
 */
package com.dorritor.global.fragments;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.DebugLogger;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.navigation_bar.NavigationBarSpacer;
import com.dorritor.global.common.navigation_bar.NavigationBarView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.Random;

public class UQNavigationFragment extends Fragment{


	/**
	 * Built from the static TAG, which is a compile-time constant, so it already has its value
	 * even though it is declared further down.
	 */
	private DebugLogger logger_ = new DebugLogger(getClass(), TAG);

    private static final String TAG = "UQNavigationFragment";

    private NavigationBarView navBarView_;

    private TextView titleLabel_;

    private ImageView navLeftImageView_;
    private ImageView navRightImageView_;
    
    private NavigationBarSpacer navBarSpacer_;
    

	public static final int TRANSACTION_ANIMATION_TYPE_NONE = 0;
	public static final int TRANSACTION_ANIMATION_TYPE_NOANIM = 1;
	public static final int TRANSACTION_ANIMATION_TYPE_PUSH = 2;
	public static final int TRANSACTION_ANIMATION_TYPE_MODAL = 3;
	public static final int TRANSACTION_ANIMATION_TYPE_WIPE = 4;
	public static final int TRANSACTION_ANIMATION_TYPE_MODAL2 = 5;

	/**
	 * Layout inflated by every instance in onCreateView; it must contain navigation_bar_view,
	 * navigation_bar_spacer, navigation_container and sidemenu_container, because the view setup
	 * looks each of these up and uses the result directly.
	 */
	public static int LAYOUT_ID = 0;
	
	private static final String LOG_TAG = "UQFragmentNavigation";

	public enum NavigationButtonType
	{
		NavigationButtonTypeMenu,
		NavigationButtonTypeClose,
		NavigationButtonTypeBack,
		NavigationButtonTypeInvisible
	}
	
	public static enum NavigationBarState {
		HIDE,
		SHOW,
	};
	
	/**
	 * Deferred modal presentation used by modalFragmentView. It holds the navigation fragment
	 * through a WeakReference, so a queued task does not keep it reachable. The task does nothing
	 * once that fragment is gone, is being removed or its activity is finishing.
	 */
	private static class ModalFragmentTask implements Runnable {

        public final WeakReference<UQNavigationFragment> selfRef;

	    final Fragment fragment;
	    
	    final int main_layout_id;
	    
	    final int animation;
	    
	    final boolean isExecutePending;
	    
	    public ModalFragmentTask(UQNavigationFragment self, Fragment fragment, int main_layout_id, int animation, boolean isExecutePending) {
            selfRef = new WeakReference<UQNavigationFragment>(self);
            this.fragment = fragment;
            this.main_layout_id = main_layout_id;
            this.animation = animation;
            this.isExecutePending = isExecutePending;
        }
	    
        @Override
        public void run() {
            final UQNavigationFragment self = selfRef.get();
            if (self == null || self.isRemoving() || (self.getActivity() != null && self.getActivity().isFinishing())) {
                return;
            }
            
    		if (fragment.isAdded()) {
    			Log.d(LOG_TAG, "Fragment already added. This sequence will return. at modalFragmentView.");
    			return;
    		}
    		// In one activity-level transaction this hides and removes this navigation, adds the
    		// new fragment to main_layout_id and records the step on the back stack. Popping that
    		// entry, as popFragmentView does, brings this navigation back.
    		FragmentTransaction	ft = self.getActivity().getSupportFragmentManager().beginTransaction();
    		self.setTransitionAnimation(ft, animation);
    		ft.hide(self);
            ft.add(main_layout_id, fragment);
    		ft.addToBackStack(null);
            ft.remove(self);
            ft.commit();
            // When requested, the commit is applied immediately so the new fragment is in place
            // before the caller continues.
            if (isExecutePending) {
            	self.getActivity().getSupportFragmentManager().executePendingTransactions();
            }
        }
	}

	/**
	 * Both icons start invisible until reloadNavigationButton or a setter chooses a type;
	 * navBarView_ must exist, since its getters are called without a check.
	 */
	private void findIDs(View v) {
        navBarView_ = (NavigationBarView)v.findViewById(R.id.navigation_bar_view);
        navBarSpacer_ = (NavigationBarSpacer)v.findViewById(R.id.navigation_bar_spacer);
        
        titleLabel_ = navBarView_.getTitleTextView();
        navLeftImageView_ = navBarView_.getIconMenuImageView();
        navLeftImageView_.setVisibility(View.INVISIBLE);
        navRightImageView_ = navBarView_.getIconCloseImageView();
        navRightImageView_.setVisibility(View.INVISIBLE);
	}

	public static UQNavigationFragment newInstance() {
        return new UQNavigationFragment();
    }

	/**
	 * Installs the root content fragment once. It returns early for null, for a host that is being
	 * removed or finishing, and for a fragment already added, and then the buttons are not
	 * reloaded either. The add happens only while the container is empty, so a recreated view
	 * whose retained child is still there only refreshes its buttons.
	 */
	private void setContentFragment(UQFragment fragment) {

		if (fragment == null) {
			Log.e(LOG_TAG, "setContentFragment : fragment not found");
			return;
		} else if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
		    return;
		} else if (fragment.isAdded()) {
			return;
		}

		fragment.setParentNavigationFragment(this);
		if(getChildFragmentManager().findFragmentById(getContentViewID()) == null) {
			FragmentTransaction	ft = getChildFragmentManager().beginTransaction();
		    setTransitionAnimation(ft, TRANSACTION_ANIMATION_TYPE_NOANIM);
		    fragment.setRetainInstance(true);
		    Log.d("FragmentNavigation", "setContent count" + contentID);
			ft.add(getContentViewID(), fragment);
			ft.commit();
		}
		
		reloadNavigationButton();
	}

	/**
	 * A stored Back or Close type is reapplied as it is. A stored Menu type becomes Back while
	 * pushes are outstanding: push_fragment_count 2 gives Back, and 0 or -1 gives Menu. Only
	 * windows (contentID above 0) get a Close button on the right.
	 */
	private void reloadNavigationButton() {

		if (buttonLeftType != NavigationButtonType.NavigationButtonTypeMenu) {
			setNavigationLeftButton(buttonLeftType);
		} else {
			if (push_fragment_count <= 0) {
				setNavigationLeftButton(NavigationButtonType.NavigationButtonTypeMenu);
			} else {
				setNavigationLeftButton(NavigationButtonType.NavigationButtonTypeBack);
			}
		}

		if (contentID > 0) {
		    setNavigationRightButton(NavigationButtonType.NavigationButtonTypeClose);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
	    // Restores the left button type written by onSaveInstanceState, so reloadNavigationButton
	    // reapplies it after recreation.
	    if (savedInstanceState != null) {
	        buttonLeftType = (NavigationButtonType) savedInstanceState.getSerializable(KEY_BUTTON_LEFT_TYPE);
	    }
	    
	    setRetainInstance(true);
	    
		int uq_fragment_navigation = getLayoutId();
		contentView_ = inflater.inflate(uq_fragment_navigation, container,
				false);

		findIDs(contentView_);
		configureLayout();
		View navigation_container_View = contentView_.findViewById(R.id.navigation_container);
		// Gives the container an ID offset by contentID, so a window's container differs from the
		// root's; every child transaction targets this ID through getContentViewID.
		navigation_container_View.setId(getContentViewID());
		
		// The static margin is captured from the first inflated side-menu container while it is
		// still 0, and showSideMenu reuses it in every instance.
		if (sidemenuLayoutTopMargin == 0) {
            ViewGroup.MarginLayoutParams baseParam = ((ViewGroup.MarginLayoutParams) contentView_.findViewById(R.id.sidemenu_container).getLayoutParams());
            sidemenuLayoutTopMargin = baseParam.topMargin;
		}
		
		// Before onResume the root fragment is installed through pendingTask_, which replaces
		// anything already queued there; the fragment is captured now because onDestroy clears
		// rootFragment_.
		if (isResumed()) {
		    setContentFragment(rootFragment_);
		} else {
            final UQFragment f = rootFragment_;
            pendingTask_ = new Runnable() {
                @Override
                public void run() {
                    setContentFragment(f);
                }
            };
		}
		
		// for fonts support
		final Typeface tf = FontManager.getInstance().get(FontManager.Type.UNIQLO_BOLD);
		titleLabel_.setTypeface(tf);
		
		return contentView_;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Runs at most one deferred navigation call per resume; the buttons are reloaded
	    // afterwards so they reflect the push count that results.
	    if (pendingTask_ != null) {
	        pendingTask_.run();
	        pendingTask_ = null;
	    }
	    
        reloadNavigationButton();
	}
	
	@Override
	public void onDestroyView() {
	    // Drops the view references and any deferred task, so the button setters, which check for
	    // null, do nothing until the view is created again.
	    pendingTask_ = null;
	    titleLabel_ = null;
	    navLeftImageView_ = null;
	    navRightImageView_ = null;
	    contentView_ = null;
	    super.onDestroyView();
	}
	
	@Override
	public void onDetach() {
	    super.onDetach();
	    // Clears the support library's private child fragment manager field by reflection, so the
	    // next getChildFragmentManager call creates a new manager. A missing or inaccessible field
	    // is rethrown as a RuntimeException.
	    try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
	}
	
	@Override
	public void onDestroy() {
	    rootFragment_ = null;
	    super.onDestroy();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    outState.putSerializable(KEY_BUTTON_LEFT_TYPE, buttonLeftType);
	}


	/**
	 * Bundle key under which buttonLeftType survives a state save.
	 */
	private static final String KEY_BUTTON_LEFT_TYPE = "button_Left_key";

	/**
	 * Back-stack name for entries from addFragmentView; popChildFragmentView leaves
	 * push_fragment_count unchanged when it pops one.
	 */
	private static final String ADDED_ENTRY_NAME = "uq_navigation_added_entry";

	/**
	 * 0 for the root navigation; openWindow and swapWindow give nested windows contentID + 1. A
	 * value above 0 turns on the Close button, makes openWindow push instead of opening a window,
	 * and lets closeWindowIfExists act.
	 */
	private int contentID = 0;

	private int root_resource_ID = 0;

	/**
	 * Count of pushFragmentView calls not yet popped; setRootFragment and swapWindow reset it to
	 * 0.
	 */
	private int push_fragment_count = 0;

	private View contentView_;

	private UQFragment rootFragment_;

	private NavigationButtonType buttonLeftType = NavigationButtonType.NavigationButtonTypeMenu;
	
    /**
     * Single slot for a navigation call made while not resumed; a later deferred call overwrites
     * an earlier one.
     */
    private Runnable pendingTask_ = null;


	/**
	 * Invisible has no case and yields 0, so no drawable resource is chosen for it.
	 */
	private int getNavigationButtonImageId(NavigationButtonType type)
	{
		int imageId = 0;
		switch (type) {
		case NavigationButtonTypeMenu:
			imageId = R.drawable.navigation_menu;
			break;
		case NavigationButtonTypeClose:
			imageId = R.drawable.navigation_close;
			break;
		case NavigationButtonTypeBack:
			imageId = R.drawable.navigation_back;
			break;

		default:

			break;
		}
		return imageId;
	}
	
	/**
	 * Replaces both listeners on the icon; the new touch listener tints it gray while it is
	 * pressed. Back pops one child fragment and Close pops the window from the activity back
	 * stack, each only while resumed. Menu installs no click listener here and registers this
	 * fragment with UQFragmentManager as the menu action.
	 */
	private void setDefaultNavigationButtonAction(NavigationButtonType type, ImageView imageView)
	{
		if (imageView != null)
		{
			imageView.setOnClickListener(null);

			imageView.setOnTouchListener(null);
			imageView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					final int act= event.getAction();
					if (act == MotionEvent.ACTION_DOWN || act == MotionEvent.ACTION_MOVE) {
						((ImageView)v).setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
					} else {
						((ImageView) v).clearColorFilter();
					}
					// Returning false leaves the event unconsumed, so the click listener attached
					// below still receives the tap.
					return false;
				}
			});
			
			if (type == NavigationButtonType.NavigationButtonTypeBack) {
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						if (isResumed()) {
						    popChildFragmentView();
						}
					}
				});
			}
			
			if (type == NavigationButtonType.NavigationButtonTypeClose)
			{
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
                        if (isResumed()) {
                            popFragmentView();
                        }
					}
				});
			}
			if( type == NavigationButtonType.NavigationButtonTypeMenu) {
			    UQFragmentManager.getInstance().setMenuAction(this);
			}			
		}
	}
	
	public void setNavigationLeftButton(NavigationButtonType type) {
		if (navLeftImageView_ != null) {

			// Invisible does not overwrite buttonLeftType, so reloadNavigationButton later
			// restores the previous type.
			if (type== NavigationButtonType.NavigationButtonTypeInvisible) {
				navLeftImageView_.setVisibility(View.INVISIBLE);
			} else {
				int imageId = getNavigationButtonImageId(type);
				navLeftImageView_.setImageResource(imageId);
				navLeftImageView_.setVisibility(View.VISIBLE);
				//set default action
				setDefaultNavigationButtonAction(type, navLeftImageView_);
				
				
				// Only visible types are stored, so the value saved and reloaded is never
				// Invisible.
				buttonLeftType = type;
			}
		}
	}
	
	public ImageView getNavLeftButtonImageView() {
	    return navLeftImageView_;
	}

	/**
	 * Unlike the left side, Invisible still sets image 0 and refreshes the listeners, and no type
	 * is stored.
	 */
	public void setNavigationRightButton(NavigationButtonType type)
	{
		if (navRightImageView_ != null)
		{
			if(type == NavigationButtonType.NavigationButtonTypeInvisible) {
				navRightImageView_.setVisibility(View.INVISIBLE);
			} else {
				navRightImageView_.setVisibility(View.VISIBLE);
			}
			int imageId = getNavigationButtonImageId(type);
			navRightImageView_.setImageResource(imageId);
			setDefaultNavigationButtonAction(type, navRightImageView_);
		}
	}

	public ImageView getNavRightButtonImageView() {
        return navRightImageView_;
	}

	// Hidden状態を保持しておく
	private boolean isNavigationHidden_ = false;
	/**
	 * Lays the bar out again only when the hidden state actually changes.
	 */
	public void setNavigationBarHidden(boolean hidden, boolean animated)
	{
		if (isNavigationHidden_ != hidden) {
		    isNavigationHidden_ = hidden;
            configureLayout();
		}
	}
	
	/**
	 * Does nothing before findIDs has run. Hiding sets both the bar and the spacer to GONE; when
	 * the bar is shown, the spacer is VISIBLE only if it is enabled.
	 */
	private void configureLayout() {
        if (navBarView_ == null || navBarSpacer_ == null) {
            return;
        }
        if (isNavigationHidden_){
            navBarView_.setVisibility(View.GONE);
            navBarSpacer_.setVisibility(View.GONE);
        }else{
            navBarView_.setVisibility(View.VISIBLE);
            navBarSpacer_.setVisibility(isNavigationBarSpacerEnabled() ?
                    View.VISIBLE :
                    View.GONE);
        }		
	}

	public boolean isNavigationBarHidden() {
	    return isNavigationHidden_;
	}

	/**
	 * Reads the spacer's measured height, so it returns 0 until the spacer has been measured, and
	 * it needs the view to exist.
	 */
	public int getNavigationBarHeight() {
	    return navBarSpacer_.getMeasuredHeight();
	}

	private int getLayoutId() {
	    return LAYOUT_ID;
	}

	/**
	 * The four resources are the enter, exit, pop-enter and pop-exit animations. NONE passes 0 for
	 * each, meaning no animation; MODAL2 differs from MODAL only in pop-exit. A type with no case
	 * leaves the transaction's animations unset.
	 */
	private void setTransitionAnimation(FragmentTransaction ft, int transition_type) {
	
	
		switch (transition_type) {
		case TRANSACTION_ANIMATION_TYPE_NONE:
			ft.setCustomAnimations(0, 0, 0, 0);
			break;
		case TRANSACTION_ANIMATION_TYPE_NOANIM:
			ft.setCustomAnimations(R.anim.no_anim, R.anim.no_anim,
					R.anim.no_anim, R.anim.no_anim);
			break;
		case TRANSACTION_ANIMATION_TYPE_PUSH:
			ft.setCustomAnimations(R.anim.side_right_in, R.anim.side_left_out,
					R.anim.side_left_in, R.anim.side_right_out);
			break;
		case TRANSACTION_ANIMATION_TYPE_MODAL:
			ft.setCustomAnimations(R.anim.delay_fade_in, R.anim.scale_fade_out,
					R.anim.scale_fade_in, R.anim.delay_fade_out);
			break;
        case TRANSACTION_ANIMATION_TYPE_MODAL2:
            ft.setCustomAnimations(R.anim.delay_fade_in, R.anim.scale_fade_out,
                    R.anim.scale_fade_in, R.anim.delay_fade_out2);
            break;
		case TRANSACTION_ANIMATION_TYPE_WIPE:
			ft.setCustomAnimations(R.anim.menu_in, R.anim.menu_out,
					R.anim.menu_in, R.anim.menu_out);
		default:
			break;
		}

	}

	/**
	 * Sets the title, then after the next layout pass removes its one-shot listener, using the
	 * pre-16 method name on older platforms. If the title label has wrapped onto two or more
	 * lines, it sets the same text again. A NullPointerException from a title label already
	 * cleared by onDestroyView is caught and only logged.
	 */
	public void setNavigationTitle(final String title) {
		TextView textView = navBarView_.getTitleTextView();
		if (textView != null) {
			textView.setText(title);

			final TextView finalView = textView;
			ViewTreeObserver vto = textView.getViewTreeObserver();
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				@SuppressLint("NewApi")
				public void onGlobalLayout() {
					try {
						ViewTreeObserver obs = finalView.getViewTreeObserver();
						if (obs != null) {
							if (Build.VERSION.SDK_INT < 16)
							{
								obs.removeGlobalOnLayoutListener(this);
							} else {
								obs.removeOnGlobalLayoutListener(this);
							}
						}

						logger_.log(TAG, "title label line count : " + titleLabel_.getLineCount());

						if (titleLabel_.getLineCount() >= 2)
						{
							finalView.setText(title);
						}
					} catch (NullPointerException e) {
						logger_.log(TAG, "title label is null");
					}
				}
			});
		}
	}


	/**
	 * Must be called before the view is created, because onCreateView installs rootFragment_ into
	 * the container offset by viewID; the push count starts again from 0.
	 */
	public void setRootFragment(UQFragment fragmentView, int viewID)
	{
		contentID = viewID;
		rootFragment_ = fragmentView;
		push_fragment_count = 0;
	}
	
	private static int getIntRandom() {
		return new Random().nextInt(10000);
	}

	/**
	 * Example: contentID 0 gives R.id.navigation_container itself, and contentID 1 gives that ID
	 * plus 1.
	 */
	private int getContentViewID() {
		return R.id.navigation_container + contentID;
	}
	
	public int getRootResourceID() {
		return root_resource_ID;
	}
	
	public void setRootResourceID(int id) {
		root_resource_ID =id;
	}


	/**
	 * Replaces the current child in the container and records the step on the child back stack so
	 * popChildFragmentView can undo it. It then counts the push and switches the left button to
	 * Back. It returns silently when the host is going away or the fragment is already added.
	 */
	public void pushFragmentView(UQFragment fragment, int transitionType) {

		logger_.log("pushFragmentView" + " fragment=" + fragment.toString());
		if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
            return;
        } else if (fragment.isAdded()) {
			Log.d(LOG_TAG, "Fragment already added. This sequence will return. at pushFragmentView");
			return;
		}
		fragment.setParentNavigationFragment(this);
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		setTransitionAnimation(ft, transitionType);
		ft.replace(getContentViewID(), fragment);
		ft.addToBackStack(null);
		ft.commit();

		push_fragment_count++;
		setNavigationLeftButton(NavigationButtonType.NavigationButtonTypeBack);
	}
	
	
	/**
	 * Convenience form that applies the activity transaction immediately (isExecutePending true).
	 */
	public void modalFragmentView(Fragment fragment, int main_layout_id, int transitionType) {
	    logger_.log("modalFragmentView" + " fragment=" + fragment.toString());
	    modalFragmentView(fragment, main_layout_id, transitionType, true);
	}
	

	/**
	 * A null fragment throws at once, before any deferral. Otherwise the presentation runs now
	 * when resumed or waits in pendingTask_, and ModalFragmentTask repeats its own liveness and
	 * already-added checks when it runs.
	 */
	public void modalFragmentView(Fragment fragment, int main_layout_id, int transitionType, boolean isExecutePending) {
		
        if (fragment == null) { throw new NullPointerException(); }
        
        logger_.log("modalFragmentView" + " fragment=" + fragment.toString());

        final Runnable task = new ModalFragmentTask(this, fragment, main_layout_id, transitionType, isExecutePending);
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }
	}

    /**
     * Adds on top of the current child instead of replacing it, under the back-stack name
     * ADDED_ENTRY_NAME, so popping it leaves push_fragment_count as it is. The transaction is
     * executed immediately inside the task.
     */
    public void addFragmentView(final Fragment fragment, final int animation, final String tag) {
            
        if (fragment == null) { throw new NullPointerException(); }
        
        logger_.log("addFragmentView" + " fragment=" + fragment.toString());
        
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
            return;
        }
        
        if (fragment.isAdded()) {
            Log.d(LOG_TAG, "Fragment already added. This sequence will return. at addFragmentView");
            return;
        }

        final Runnable task = new Runnable() {

            @Override
            public void run() {
                final FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                setTransitionAnimation(ft, animation);
                ft.add(getContentViewID(), fragment, tag);
                ft.addToBackStack(ADDED_ENTRY_NAME);
                ft.commit();
                getChildFragmentManager().executePendingTransactions();
            }
            
        };
        
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }
    }

    /**
     * Tag that marks the side menu among the child fragments and tells toggleSideMenu whether the
     * menu is open.
     */
    private static final String SIDE_MENU_TAG = "side_menu";
    
    /**
     * Static, so every instance shares the margin that onCreateView captured.
     */
    private static int sidemenuLayoutTopMargin = 0;
    
    /**
     * Adds the menu to sidemenu_container with the wipe animation and its own back-stack entry,
     * and only when no fragment with SIDE_MENU_TAG exists at the moment the task runs.
     */
    public void showSideMenu(final Fragment fragment) {
        if (fragment == null) {
            throw new NullPointerException();
        }
        
        logger_.log("showSideMenu" + " fragment=" + fragment.toString());
        
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
            return;
        }

        if (fragment.isAdded()) {
            Log.d(LOG_TAG, "Fragment already added. This sequence will return. at addFragmentView");
            return;
        }

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (getChildFragmentManager().findFragmentByTag(SIDE_MENU_TAG) == null) {
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    setTransitionAnimation(ft, TRANSACTION_ANIMATION_TYPE_WIPE);
                    ft.add(R.id.sidemenu_container, fragment, SIDE_MENU_TAG);
                    ft.addToBackStack(null);
                    ft.commit();
                    // Executing now gives the side menu its view, which the margin adjustment
                    // below reads.
                    getChildFragmentManager().executePendingTransactions();

                    getNavigationBarView().setTongari(true);
                    
                    // Without the spacer, the top margin becomes the captured base margin plus the
                    // bar's measured height; for example, a base of 0 and a 56 px bar give 56 px.
                    if (! isNavigationBarSpacerEnabled()) {
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fragment.getView().getLayoutParams();
                        params.setMargins(0, sidemenuLayoutTopMargin + navBarView_.getMeasuredHeight(), 0, 0);
                    }
                }
            }
        };
        
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }
    }


    /**
     * Pops whichever child back-stack entry is topmost and applies the pop at once, so it closes
     * the side menu when the menu's entry is the most recent one.
     */
    public void hideSideMenu() {
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
            return;
        }

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                if (getChildFragmentManager().findFragmentByTag(SIDE_MENU_TAG) != null) {
                    getChildFragmentManager().popBackStack();
                    getNavigationBarView().setTongari(false);
                    getChildFragmentManager().executePendingTransactions();
                }
            }
        };
        
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }
    }
    
    
    /**
     * When no menu is shown, it creates one through the class's no-argument constructor; otherwise
     * it hides the menu. Instantiation failures are only printed, and then no menu opens.
     */
    public void toggleSideMenu(Class<? extends Fragment> fragmentClass, Bundle args) {
        if (getChildFragmentManager().findFragmentByTag(SIDE_MENU_TAG)==null) {
            try {
                Fragment fragment = fragmentClass.newInstance();
                fragment.setArguments(args);
                showSideMenu(fragment);
                
            } catch (java.lang.InstantiationException ex) {
                ex.printStackTrace();
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
            }
        } else {
            hideSideMenu();
        }
    }

	/**
	 * In a window (contentID above 0), it queues pops of every child back-stack entry, resets the
	 * push count, installs the fragment as content with no animation and restores the Menu button.
	 * In the root navigation it instead opens the fragment as the root of a new nested navigation,
	 * as openWindow does. Both paths cast to UQFragment, so other fragment types throw
	 * ClassCastException.
	 */
	public void swapWindow(final Fragment fragment, final int main_layout_id, final int animation, final boolean isExecutePending) {

        if (fragment == null) { throw new NullPointerException(); }
        
        logger_.log("swapWindow" + " fragment=" + fragment.toString());
        
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
            return;
        }

        final Runnable task = new Runnable() {
            @Override
            public void run() {
                logger_.log("swapWindow" + " " + contentID +
                		" : fragmentCount" + " " + push_fragment_count);
                if (contentID>0) {
                    // 現在含まれているFragmentを全て削除
                    FragmentManager fm = getChildFragmentManager();
                    int count = fm.getBackStackEntryCount();
                    // Each popBackStack only enqueues its pop, so these run in queue order ahead
                    // of the replace committed below.
                    while(count-->0) {
                        fm.popBackStack();
                    }
                    push_fragment_count=0;

                    final UQFragment navFrag = (UQFragment) fragment;
                    setContentFragment(navFrag);
                    
                    // Fragment を入れ替え
                    FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                    setTransitionAnimation(ft, TRANSACTION_ANIMATION_TYPE_NONE);
                    ft.replace(getContentViewID(), navFrag);
                    ft.commit();

                    setNavigationLeftButton(NavigationButtonType.NavigationButtonTypeMenu);

                } else {
                    // The new navigation gets contentID + 1 (1 when opened from the root), is
                    // shown over this one through modalFragmentView and is then registered as the
                    // current navigation.
                    UQNavigationFragment navigationFragment = UQNavigationFragment.newInstance();
                    navigationFragment.setRootFragment((UQFragment) fragment, contentID+1);
                    navigationFragment.setRootResourceID(main_layout_id);
                    modalFragmentView(navigationFragment, main_layout_id, animation, isExecutePending);
                    UQFragmentManager.getInstance().setCurrentNavigation(navigationFragment);
                }
            }
        };
        
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }
    }

	/**
	 * Applies the modal transaction immediately when a new window has to be opened.
	 */
	public void openWindow(Fragment fragment, int main_layout_id, int animation) {
	    openWindow(fragment, main_layout_id, animation, true);
	}
	
	/**
	 * Inside a window, the fragment is pushed onto the existing child stack. From the root
	 * navigation (contentID 0), a new nested navigation with the fragment as its root is created
	 * and shown modally. In both cases the fragment must be a UQFragment.
	 */
	public void openWindow(final Fragment fragment, final int main_layout_id, final int animation, final boolean isExecutePending) {
	    
	    if (fragment == null) { throw new NullPointerException(); }
	    
	    logger_.log("openWindow" + " fragment=" + fragment.toString());
        
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
            return;
        }

        final Runnable task = new Runnable() {

            @Override
            public void run() {
                if (contentID>0) {
                    pushFragmentView((UQFragment) fragment, animation);
                } else {
                    final UQNavigationFragment navigationFragment = UQNavigationFragment.newInstance();
                    navigationFragment.setRootFragment((UQFragment) fragment, contentID+1);
                    navigationFragment.setRootResourceID(main_layout_id);
                    modalFragmentView(navigationFragment, main_layout_id, animation, isExecutePending);
                    UQFragmentManager.getInstance().setCurrentNavigation(navigationFragment);
                }
            }
            
        };
        
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }

    }

	/**
	 * Undoes the latest child back-stack step and works out the left button again from
	 * push_fragment_count. For example, two pushes then one pop leave 1 and keep Back, and a
	 * second pop leaves 0 and shows Menu.
	 */
	public void popChildFragmentView() {
	    logger_.log("popChildFragmentView");
	    
        if (isRemoving() || (getActivity() != null && getActivity().isFinishing()) ) {
            return;
        }

        final Runnable task = new Runnable() {

            @Override
            public void run() {
                FragmentManager fm = getChildFragmentManager();
                int entries = fm.getBackStackEntryCount();
                // An empty stack or an unnamed top entry counts as a push being undone; only an
                // ADDED_ENTRY_NAME entry does not.
                boolean isAddedEntry = entries > 0 &&
                        ADDED_ENTRY_NAME.equals(fm.getBackStackEntryAt(entries - 1).getName());
                fm.popBackStack();
                // The counter is decremented unless the top entry came from addFragmentView, even
                // when nothing was pushed, so it can go below 0.
                // Anything at or below 0 shows the Menu button.
                if (!isAddedEntry) {
                    push_fragment_count--;
                }

                Log.d(LOG_TAG, "popChildFragmentView child fragment count : " +
                        fm.getBackStackEntryCount());
                if (push_fragment_count>0) {
                    setNavigationLeftButton(NavigationButtonType.NavigationButtonTypeBack);
                }else {
                    setNavigationLeftButton(NavigationButtonType.NavigationButtonTypeMenu);
                }
                
            }
            
        };
        
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }
	}

	/**
	 * Closes the window by popping the activity-level back stack, which reverses
	 * ModalFragmentTask's hide, add and remove, and clears the current navigation in
	 * UQFragmentManager. It checks only whether the activity is finishing, not isRemoving.
	 */
	public void popFragmentView() {
	    
	    if (getActivity() != null && getActivity().isFinishing() ) {
            return;
        }

        final Runnable task = new Runnable() {

            @Override
            public void run() {
                FragmentManager fm = getActivity().getSupportFragmentManager();
                fm.popBackStack();
                UQFragmentManager.getInstance().setCurrentNavigation(null);
            }
            
        };
        
        if (isResumed()) {
            task.run();
        } else {
            pendingTask_ = task;
        }
        
	}


	/**
	 * UQFragmentNavigation サブウィンドウを閉じる    *
	 * @return true サブウィンドウを閉じた場合
	 *         false サブウィンドウは開いていなかった場合 *
	 */
	public boolean closeWindowIfExists() {
		// A window that is being removed is reset to root status (contentID 0) and reported as not
		// closed, without popping.
		if (contentID> 0) {
			if (isRemoving()) {
		        contentID = 0;
		    } else {
		        popFragmentView();
			    return true;
		    }
		}
		return false;
	}
	
	public NavigationBarView getNavigationBarView() {
		return navBarView_;
	}


    /**
     * Defaults to true; configureLayout reads it whenever the bar is visible, and showSideMenu
     * reads it to decide on the margin adjustment.
     */
    public boolean isNavigationBarSpacerEnabled() {
        return navigationBarSpacerEnabled_;
    }
    
    
    /**
     * Lays the bar out again only when the value actually changes.
     */
    public void setNavigationBarSpacerEnabled(boolean navigationBarSpacerEnabled) {
        boolean prev = navigationBarSpacerEnabled_;
        navigationBarSpacerEnabled_ = navigationBarSpacerEnabled;
        if (prev != navigationBarSpacerEnabled_) {
            configureLayout();
        }
    }

    private boolean navigationBarSpacerEnabled_ = true;
}
