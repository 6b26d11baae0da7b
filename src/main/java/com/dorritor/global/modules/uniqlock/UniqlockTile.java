/*
 * Hosts a UniqlockFragment inside the parent fragment's child fragment manager and keeps it
 * visible only while the tile animates. getView inflates the tile layout, synchronously removes
 * any previous fragment, then adds a fresh one to R.id.uniqlock_container, hidden unless an
 * animation is already running. onAnimationStart shows the fragment and onAnimationEnd hides it,
 * and canAnimateClock_ records which state applies to the next getView. onDestory removes the
 * fragment at once if the parent is resumed; otherwise it queues the removal in a static list that
 * onResume drains.
 */
package com.dorritor.global.modules.uniqlock;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.tile.LayoutTileBase;
import com.dorritor.global.tile.Tile;

import java.util.ArrayList;

public class UniqlockTile extends LayoutTileBase {
	public static class Creator implements Tile.Creator {
		@Override
		public void onRegister(int typeId, String tileId) {
			// Kept so that every tile this creator builds carries the type id it was registered
			// with.
			typeId_ = typeId;
		}

		@Override
		public Tile create(Fragment fragment) {
			return new UniqlockTile(fragment, typeId_);
		}

		private int typeId_;
	}

	public UniqlockTile(Fragment parent, int typeId) {
		super(parent, typeId);
	}

	@Override
	public View getView(LayoutInflater infrator, View view, ViewGroup parent) {
		if (null == view) {
			view = infrator.inflate(UniqlockModule.ResourceConfig.tile_uniqlock, null);
		}

		FragmentFactory factory = FragmentFactory.getInstance();
		// Removing first keeps at most one clock fragment in the container when the view is
		// rebuilt.
		removeOldFragment();

		fragment_ = UniqlockFragment.newInstance(factory);
		FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
		ft.add(R.id.uniqlock_container, fragment_);
		// A fragment added outside an animation starts hidden and is shown later by
		// onAnimationStart.
		if (!canAnimateClock_) {
			ft.hide(fragment_);
		}
		ft.commit();
		return view;
	}
	
	private void removeOldFragment() {
		if (null != fragment_) {
			FragmentTransaction ft = getParentFragment().getChildFragmentManager().beginTransaction();
			ft.remove(fragment_);
			ft.commit();
			// Runs the removal now, so the old fragment is gone before the next add is queued.
			getParentFragment().getChildFragmentManager().executePendingTransactions();
			fragment_ = null;
		}
	}

	public void onResume() {
		Log.d("FRAGMENT", "UniclockTile#onResume()");
		super.onResume();
		// Iterates a copy because a task may add itself back to fragmentTasks_ while running,
		// which would break iteration over the live list.
		ArrayList<Runnable> tasks = new ArrayList<Runnable>(fragmentTasks_);
		fragmentTasks_.clear();
		for (Runnable r : tasks) {
			r.run();
		}

	}

	public void onPause() {
		super.onPause();
		Log.d("FRAGMENT", "UniclockTile#onPause()");
	}

	@Override
	public void onAnimationStart() {
		super.onAnimationStart();
		Log.d("FRAGMENT", "UniclockTile#onAnimationStart()");
		// The show transaction is skipped when isCallSavedInstanceState_ returns true, but the
		// flag still changes.
		if (!fragment_.isCallSavedInstanceState_()) {
			FragmentTransaction ft = fragment_.getFragmentManager().beginTransaction();
			ft.show(fragment_);
			ft.commit();
		}
		canAnimateClock_ = true;
	}

	@Override
	public void onAnimationEnd() {
		Log.d("FRAGMENT", "UniclockTile#onAnimationEnd()");
		if (!fragment_.isCallSavedInstanceState_()) {
			FragmentTransaction ft = fragment_.getFragmentManager().beginTransaction();
			ft.hide(fragment_);
			ft.commit();
		}
		canAnimateClock_ = false;
		super.onAnimationEnd();
	}

	@Override
	public void onDestory() {
		Log.d("FRAGMENT", "UniclockTile#onDestory()");
		if (null != fragment_) {
			final Fragment parentFragment = getParentFragment();
			final FragmentManager fm = parentFragment.getChildFragmentManager();
			final Fragment f = fragment_;
			// Captures the parent, manager and fragment because fragment_ is cleared below before
			// the task may run.
			Runnable r = new Runnable() {
				@Override
				public void run() {
					if (parentFragment.isResumed()) {
						FragmentTransaction ft = fm.beginTransaction();
						ft.remove(f);
						ft.commit();
						fm.executePendingTransactions();
					} else if (parentFragment.isAdded()) {
						// A parent that is added but not yet resumed gets the task queued again
						// for its next onResume; a parent that is neither drops it.
						fragmentTasks_.add(this);
					}
				}
			};
			if (parentFragment.isResumed()){
				r.run();
			} else {
				fragmentTasks_.add(r);
			}
			fragment_ = null;
		}
		super.onDestory();
	}

	private boolean canAnimateClock_ = false;
	private UniqlockFragment fragment_ = null;
	
	/**
	 * Static, so tasks queued by any tile are run by whichever tile resumes next.
	 */
	private static ArrayList<Runnable> fragmentTasks_ = new ArrayList<Runnable>();
}
