/*
 * Shows a clock view whose text and background are refreshed by a self-rescheduling runnable on
 * the main looper. The tick starts on resume and is removed on pause. Clearing the view in
 * onDestroyView also ends the chain, because the tick only reposts while a view exists. Tapping
 * the clock opens the clock page from the module once the start result is known. The stateSaved_
 * flag records whether onSaveInstanceState has run since the last resume.
 */
package com.dorritor.global.modules.uniqlock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.FontManager;
import com.dorritor.global.fragments.FragmentFactory;
import com.dorritor.global.fragments.UQFragment;
import com.dorritor.global.story.StoryManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The clock in the clock tile: the time to the second and the place, in a colour that changes
 * with every second. A tap opens the clock's page.
 */
public class UniqlockFragment extends UQFragment {

    private final Handler handler_ = new Handler(Looper.getMainLooper());
    private final SimpleDateFormat format_ = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private ClockView clock_;
    private boolean stateSaved_;

    private final Runnable tick_ = new Runnable() {
        @Override
        public void run() {
            if (clock_ != null) {
                long now = System.currentTimeMillis();
                clock_.setText(format_.format(new Date(now)) + "\n" + getString(UniqlockModule.ResourceConfig.uniqlock_location));
                // The colour index is whole seconds modulo the list length: at 12345678 ms with
                // five colours it is 12345 % 5 = 0. The colour list must not be empty, or the
                // modulo throws.
                clock_.setBackgroundColor(clock_.colors_[(int) (now / 1000 % clock_.colors_.length)]);
                // Waits until the next whole second, e.g. 1000 - 678 = 322 ms, so the display
                // changes on second boundaries instead of drifting.
                handler_.postDelayed(this, 1000 - now % 1000);
            }
        }
    };

    public static UniqlockFragment newInstance(FragmentFactory factory) {
        return factory.createFragment(UniqlockFragment.class, new Bundle());
    }

    @Override
    protected View onCustomCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        clock_ = (ClockView) inflater.inflate(UniqlockModule.ResourceConfig.uniqlock, container, false);
        clock_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String page = UniqlockModule.pageUrl();
                if (page != null) {
                    StoryManager.getInstance().openModalWindow(page);
                }
            }
        });
        return clock_;
    }

    @Override
    public void onResume() {
        super.onResume();
        stateSaved_ = false;
        // Removing first keeps a single tick chain even if a tick was already queued, and running
        // at once shows the time without a one-second wait.
        handler_.removeCallbacks(tick_);
        tick_.run();
    }

    @Override
    public void onPause() {
        handler_.removeCallbacks(tick_);
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        stateSaved_ = true;
    }

    @Override
    public void onDestroyView() {
        // Nulling the view makes any tick still queued return without reposting.
        clock_ = null;
        super.onDestroyView();
    }

    /** The clock's text, with the colours of its Uniqlock colorlist. */
    public static class ClockView extends TextView {
        final int[] colors_;

        public ClockView(Context context, AttributeSet attrs) {
            super(context, attrs);
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Uniqlock);
            // The layout must set the colorlist attribute; without it the lookup of resource id 0
            // throws.
            colors_ = context.getResources().getIntArray(a.getResourceId(R.styleable.Uniqlock_colorlist, 0));
            a.recycle();
            setTypeface(FontManager.getInstance().get(FontManager.Type.UNIQLO_BOLD));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.uniqlock_text_size));
            setGravity(Gravity.CENTER);
            setTextColor(Color.WHITE);
        }
    }

    /** True from saving the state until the next resume, when transactions must wait. */
    public boolean isCallSavedInstanceState_() {
        return stateSaved_;
    }
}
