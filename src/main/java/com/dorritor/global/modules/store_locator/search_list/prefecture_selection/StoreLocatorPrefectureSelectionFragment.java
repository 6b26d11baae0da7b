/*
 * Shows a selectable list of prefectures and hands the chosen one back to whoever opened it. The
 * constructor pulls the prefecture model from the shared ModelManager. onCustomCreateView inflates
 * the container and adds one clickable row per model result, and every row shares one click
 * listener. On a tap, the row's PrefectureItem is sent through the ResultReceiver stored under
 * "out_result" in the arguments, and the fragment then pops itself from its parent navigation
 * fragment and restores the close button. The parent navigation fragment must exist when the view
 * is created, because its buttons are set up there.
 */
package com.dorritor.global.modules.store_locator.search_list.prefecture_selection;

import android.os.Bundle;
import android.os.ResultReceiver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.fragments.UQNavigationFragment;
import com.dorritor.global.models.ModelKey;
import com.dorritor.global.models.ModelManager;
import com.dorritor.global.models.gen.PrefectureItem;
import com.dorritor.global.models.global.PrefectureModel;
import com.dorritor.global.modules.store_locator.StoreLocatorModule;

//------------------------------------------------------------
public class StoreLocatorPrefectureSelectionFragment extends UQFragment {
    
	//------------------------------------------------------------
	// variables
	private final PrefectureModel model_;
	
	//------------------------------------------------------------
	// UI variables
	private StoreLocatorPrefectureSelectionItemContainerView containerView_;
	
	//------------------------------------------------------------
	// static factory
	public static StoreLocatorPrefectureSelectionFragment newInstance (FragmentFactory factory) {
		
		return factory.createFragment (StoreLocatorPrefectureSelectionFragment.class, new Bundle());
	}
	
    //------------------------------------------------------------
    // constructor
	public StoreLocatorPrefectureSelectionFragment() {
		
		super ();

		// The model is read once per instance, so the list reflects whatever results the model
		// held when the fragment was constructed.
		model_ = (PrefectureModel)ModelManager.getInstance().get(ModelKey.PREFECTURES);
	}
	
    //------------------------------------------------------------
    // override UQFragment::onCustomCreateView
	@Override
	public View onCustomCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View layout = inflater.inflate (StoreLocatorModule.ResourceConfig.store_locator_prefecture_selection_fragment, null);
		
		containerView_ = (StoreLocatorPrefectureSelectionItemContainerView)layout.findViewById(R.id.store_locator_prefecture_item_container); 
		
		// The container's tag, set in the layout, doubles as the navigation title.
		setNavigationTitle((String)containerView_.getTag());
		// One row per result, in model order; an empty result leaves the container with no rows.
		for(PrefectureItem item : model_.getResult()) {
			
			StoreLocatorPrefectureSelectionItemView v = createStoreLocatorPrefectureSelectionItemView(inflater, item);
			containerView_.addView (v);
		}
		// Hides the back button, so the way out is the right button, which is wired to the same
		// pop-and-restore steps used after a selection.
		getParentNavigationFragment().setNavigationLeftButton(UQNavigationFragment.NavigationButtonType.NavigationButtonTypeInvisible);
		getParentNavigationFragment().getNavRightButtonImageView().setOnClickListener(getCloseButtonOnClickListener());
		return layout;
	}
	
	@Override
	public void onDestroyView () {
		
		containerView_ = null;
		super.onDestroyView();
	}


	private final View.OnClickListener onclickListener_ = new View.OnClickListener() {

		@Override
		public void onClick (View view) {
			
			StoreLocatorPrefectureSelectionItemView v = (StoreLocatorPrefectureSelectionItemView)view;
			PrefectureItem item = v.getDataSource();
			Bundle resultData = new Bundle();
			resultData.putParcelable("PrefectureItem", item);
			
			// The result code is always 0, so a receiver can tell what was picked only from the
			// bundle entry under "PrefectureItem".
			int resultCode = 0;
			ResultReceiver outresult = (ResultReceiver)getArguments().getParcelable("out_result");
			// Without a receiver the result is simply not sent; the fragment still closes below.
			if(outresult != null) {
				outresult.send(resultCode, resultData);	
			} 
			
            UQNavigationFragment navigation = getParentNavigationFragment();
            // Popping only while resumed and attached keeps the navigation stack untouched after
            // the fragment has paused or been detached.
            if(isResumed() && navigation != null ){
                navigation.popChildFragmentView();
                navigation.setNavigationRightButton(UQNavigationFragment.NavigationButtonType.NavigationButtonTypeClose);
            }
		}
	};
	

	private final View.OnClickListener closeButtonOnClickListener_ = new View.OnClickListener() {
        
        @Override
        public void onClick (View view) {
            UQNavigationFragment navigation = getParentNavigationFragment();
            if(isResumed() && navigation != null ){
                navigation.popChildFragmentView();
	            navigation.setNavigationRightButton(UQNavigationFragment.NavigationButtonType.NavigationButtonTypeClose);
            }	
        }
    };
    
    
	/**
	 * Rows fill the container width and size their height to their content; the container
	 * re-measures them at its own exact inner width anyway.
	 */
	protected StoreLocatorPrefectureSelectionItemView createStoreLocatorPrefectureSelectionItemView(LayoutInflater inflater, PrefectureItem item) {

		int MP = ViewGroup.LayoutParams.MATCH_PARENT;
		int WP = ViewGroup.LayoutParams.WRAP_CONTENT;
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(MP, WP);
		
		StoreLocatorPrefectureSelectionItemView v = new StoreLocatorPrefectureSelectionItemView(inflater.getContext());
		v.setLayoutParams(params);
		v.setDataSource(item);
		v.setClickable (true);
		v.setOnClickListener (getOnclickListener());
		
		return v;
	}
	
	
	protected View.OnClickListener getOnclickListener() {
		
		return onclickListener_;
	}

	
	protected View.OnClickListener getCloseButtonOnClickListener() {
		return this.closeButtonOnClickListener_;
	}
}
