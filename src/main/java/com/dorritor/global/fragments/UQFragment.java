/*
 * Base fragment that splits view creation from lifecycle plumbing. The final onCreateView takes
 * the view from the subclass's onCustomCreateView and wraps it in a MultiTouchPreventationView
 * unless UserInterfaceUtils disables that. getView still returns the unwrapped view. Every
 * lifecycle callback is forwarded to a per-fragment plug-in list after super runs. On attach that
 * list is cleared and UQFragmentManager's global observers are called first. Navigation lookup
 * prefers an explicitly set UQNavigationFragment and otherwise uses the parent fragment.
 */
package com.dorritor.global.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.common.UQFragmentManager;
import com.dorritor.global.common.UserInterfaceUtils;
import com.dorritor.global.views.MultiTouchPreventationView;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * プロジェクトのベースとなるフラグメント
 * 
 */
public abstract class UQFragment extends Fragment {
    private static final String TAG = "UQFragment";

    /**
     * The subclass's own view. getView returns it instead of the wrapper.
     */
    private View mOriginalView;
    private UQNavigationFragment navigation;
    /**
     * Initial capacity is the number of globally registered plug-ins.
     */
    private final ArrayList<UQFragmentPlugIn> localPlugIns_ = new ArrayList<UQFragmentPlugIn>(UQFragmentManager
            .getInstance().getPlugIns().size());
    private TransitionContext transitionContext_;

    /**
     * Final, so subclasses supply their content only through onCustomCreateView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 実際のビューはサブクラスの onCustomCreateView で生成する
        mOriginalView = onCustomCreateView(inflater, container, savedInstanceState);
        View mView;
        if (UserInterfaceUtils.checkMultiTouchPreventationDisabled(this)) {
            mView = mOriginalView;
        } else {

            // If the original view has no layout params, both views get MATCH_PARENT in both
            // directions. Otherwise the wrapper reuses the original's params object.
            final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
            final MultiTouchPreventationView view = new MultiTouchPreventationView(inflater.getContext());
            mView = view;
            if (mOriginalView.getLayoutParams() == null) {
                mOriginalView.setLayoutParams(new ViewGroup.LayoutParams(MP, MP));
                view.setLayoutParams(new ViewGroup.LayoutParams(MP, MP));
            } else {
                view.setLayoutParams(mOriginalView.getLayoutParams());
            }
            view.addView(mOriginalView);
        }
        return mView;
    }

    protected abstract View onCustomCreateView(LayoutInflater inflater, ViewGroup container,
                                               Bundle savedInstanceState);

    /**
     * Returns the unwrapped view, so callers never see the multi-touch wrapper. It is null before
     * onCreateView.
     */
    @Override
    public View getView() {
        return mOriginalView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onActivityCreated(savedInstanceState);
        }
    }

    /**
     * The order matters: the local list is cleared, global observers run and receive this fragment
     * (so they can add plug-ins), then the plug-ins get onAttach, then writeActionLog runs.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        localPlugIns_.clear();
        for (final UQFragmentObserver p : UQFragmentManager.getInstance().getPlugIns()) {
            p.onAttach(this, activity);
        }
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onAttach(activity);
        }
        writeActionLog();
    }

    /**
     * アクションログを記録する
     */
    protected void writeActionLog() {

    }

    @Override
    public void onStart() {
        super.onStart();
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onStart();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onResume();
        }
    }

    /**
     * Plug-ins receive onResume when the configuration changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onStop();
        }
    }

    /**
     * Teardown callbacks, like startup callbacks, call super before notifying plug-ins.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onDestroyView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (final UQFragmentPlugIn p : getPlugIns()) {
            p.onDestroy();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // 子フラグメントマネージャーの参照をリフレクションで破棄する
        try {
            // Sets the support Fragment's private mChildFragmentManager to null through
            // reflection. If the field is absent or inaccessible, a RuntimeException is thrown
            // from onDetach.
            final Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * ナビゲーションバーにタイトルを表示する。
     * 
     * @param title
     *            タイトルの文字列
     */
    public void setNavigationTitle(String title) {
        // A null title, or having no navigation fragment, leaves the bar unchanged.
        if (title != null) {
            final UQNavigationFragment navigationFragment = getParentNavigationFragment();
            if (navigationFragment != null) {
                navigationFragment.setNavigationTitle(title);
            }
        }
    }

    /**
     * ナビゲーションフラグメントを取得する。
     * 
     * @return ナビゲーションフラグメント
     */
    public UQNavigationFragment getParentNavigationFragment() {
        // An explicitly set navigation fragment takes precedence. The parent is used only if its
        // class is exactly UQNavigationFragment, so a subclass does not match. Otherwise the
        // lookup logs and returns null.
        if (navigation != null) {
            return (UQNavigationFragment) navigation;
        }
        if (getParentFragment() != null && getParentFragment().getClass() == UQNavigationFragment.class) {
            return (UQNavigationFragment) getParentFragment();
        }
        Log.d(TAG, "navigation is null. at getParentNavigation");
        return null;
    }

    /**
     * ナビゲーションフラグメントをセットする。
     * 
     * @param navigation
     *            ナビゲーションフラグメント
     */
    public void setParentNavigationFragment(UQNavigationFragment navigation) {
        this.navigation = navigation;
    }

    protected ArrayList<UQFragmentPlugIn> getPlugIns() {
        return localPlugIns_;
    }

    /**
     * Duplicates are not checked. A plug-in added twice receives every callback twice, and
     * deletePlugIn removes only one occurrence.
     */
    public void addPlugIn(UQFragmentPlugIn p) {
        localPlugIns_.add(p);
    }

    public void deletePlugIn(UQFragmentPlugIn p) {
        localPlugIns_.remove(p);
    }

    public int countPlugIns() {
        return localPlugIns_.size();
    }

    public void clearPlugIns() {
        localPlugIns_.clear();
    }

    /**
     * Only stored here. This class never reads the value itself.
     */
    public TransitionContext getTransitionContext() {
        return transitionContext_;
    }

    public void setTransitionContext(TransitionContext transitionContext) {
        transitionContext_ = transitionContext;
    }
}
