/*
 * Hosts a ViewPager of three InfomationFlowFragment pages, one per entry of VERTICAL_AXES, opening
 * on HOME_PAGE. Page scroll and selection events are passed on to every page fragment the child
 * fragment manager holds, and each selection also sets the navigation title and reports the axis
 * name through AnalyticsManager.ATSN. While its view exists the fragment is the transition
 * coordinator's target, so requestSetCurrentItem can turn the pager; onDestroyView removes it as
 * target and drops the pager.
 */
package com.dorritor.global.modules.cubic;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorritor.global.R;
import com.dorritor.global.analytics.AnalyticsManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.InfomationFlowFragment;
import com.dorritor.global.fragments.UQFragment;

/**
 * The home cube: three pages of tiles (life tools, home, stores) on a cube-turning pager, opening
 * on home. A request from the transition coordinator turns it to another page.
 */
public class CubicTransformFragment extends UQFragment {

    /**
     * VERTICAL_AXES and PAGE_TITLES are indexed by page, so both must keep the same length and
     * order.
     */
    private static final String[] VERTICAL_AXES = {"life_tools", "uniqlo", "stores"};
    private static final int[] PAGE_TITLES = {R.string.sanjiku_page0, R.string.sanjiku_page1, R.string.sanjiku_page2};
    private static final int HOME_PAGE = 1;

    private ViewPager pager_;

    public static CubicTransformFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(CubicTransformFragment.class, new Bundle());
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cubic_fragment_layout, container, false);
        pager_ = (ViewPager) view.findViewById(R.id.cubic_view_pager);
        // A limit of length - 1 keeps every other page alive, so all three page fragments stay
        // created and receive the forwarded events.
        pager_.setOffscreenPageLimit(VERTICAL_AXES.length - 1);
        pager_.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int page) {
                // The adapter calls this only for a page that has no fragment yet; the page index
                // and axis name are passed to the new page.
                return InfomationFlowFragment.newInstance(FragmentFactory.getInstance(), R.layout.information_flow_fragment,
                        R.layout.tile_container_layout, page, VERTICAL_AXES[page]);
            }

            @Override
            public int getCount() {
                return VERTICAL_AXES.length;
            }
        });
        pager_.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every page hears every scroll, not only the pages involved in it.
                for (InfomationFlowFragment page : pages()) {
                    page.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                for (InfomationFlowFragment page : pages()) {
                    page.onPageSelected(position);
                }
                setNavigationTitle(getString(PAGE_TITLES[position]));
                AnalyticsManager.ATSN(VERTICAL_AXES[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // false: opens on home without animation.
        pager_.setCurrentItem(HOME_PAGE, false);
        // Set here too, since the first page's title does not wait for onPageSelected.
        setNavigationTitle(getString(PAGE_TITLES[HOME_PAGE]));
        CubicTransitionFragmentTransitionCoordinatorModule.getInstance().setTarget(this);
        return view;
    }

    private java.util.List<InfomationFlowFragment> pages() {
        java.util.List<InfomationFlowFragment> pages = new java.util.ArrayList<InfomationFlowFragment>();
        // getFragments can be null before any child fragment is added; an empty list is returned
        // then.
        if (getChildFragmentManager().getFragments() != null) {
            for (Fragment f : getChildFragmentManager().getFragments()) {
                if (f instanceof InfomationFlowFragment) {
                    pages.add((InfomationFlowFragment) f);
                }
            }
        }
        return pages;
    }

    @Override
    public void onDestroyView() {
        // Removed as target before the pager is dropped, so the coordinator stops calling into a
        // fragment with no view.
        CubicTransitionFragmentTransitionCoordinatorModule.getInstance().setTarget(null);
        pager_ = null;
        super.onDestroyView();
    }

    /** Turns the cube to the page: 0 life tools, 1 home, 2 stores. */
    public void requestSetCurrentItem(int page) {
        // Requests that arrive while there is no view are ignored.
        if (pager_ != null) {
            pager_.setCurrentItem(page, true);
        }
    }
}
