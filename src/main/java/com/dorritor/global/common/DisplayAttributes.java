/*
 * Keeps one shared copy of the default display's metrics and size, and tells Observable observers
 * when they are refreshed. newInstance creates the single instance on its first call and
 * getInstance only returns it, so getInstance yields null until newInstance has run. The size
 * stays at zero until resetAttributes reads the display.
 */
package com.dorritor.global.common;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.Observable;

public class DisplayAttributes extends Observable {
	
	private final DisplayMetrics displaymetrics = new DisplayMetrics();
    private final Point displaySize_ = new Point();
	private static DisplayAttributes inst_ = null;
	
	/**
	 * Placeholder 240x320 at density 1, in use until resetAttributes overwrites them.
	 */
	private DisplayAttributes () {
		displaymetrics.heightPixels = 320;
		displaymetrics.widthPixels = 240;
		displaymetrics.density = 1;
	}

    public static DisplayAttributes newInstance() {
        if (inst_ != null ) {
            return inst_;
        } else {
            inst_ = new DisplayAttributes();
            return inst_;
        }
    }

	public static DisplayAttributes getInstance() {
		return inst_;
	}
	public int getWidth() {
		return displaymetrics.widthPixels;
	}
	public int getHeight() {
		return displaymetrics.heightPixels;
	}
	public float getDensity() {
		// 解像度を割り出す係数
		return displaymetrics.density;
	}	
	public float getScaleDensity() {
		// ppiを割り出す係数
		return displaymetrics.scaledDensity;
	}		

	@SuppressLint("NewApi")
	public void resetAttributes(WindowManager windowMan) {
		// ウィドウやデバイスの情報を取得する
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // API Level 13以降
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // From API 17, getRealMetrics includes system decoration areas while getSize does
                // not, so getWidth and getDisplayWidth can differ.
                windowMan.getDefaultDisplay().getRealMetrics(displaymetrics);
            } else {
                windowMan.getDefaultDisplay().getMetrics(displaymetrics);
            }
            windowMan.getDefaultDisplay().getSize(displaySize_);
        } else {
            // API Level 12以下
            windowMan.getDefaultDisplay().getMetrics(displaymetrics);
            displaySize_.set(displaymetrics.widthPixels, displaymetrics.heightPixels);
        }

		// setChanged is required first, otherwise notifyObservers sends nothing.
		setChanged();
		notifyObservers();
	}

    /**
     * Returns the stored Point itself, so a caller that changes it changes the stored size.
     */
    public Point getDisplaySize() {
        return displaySize_;
    }

    public int getDisplayWidth() {
        return displaySize_.x;
    }

    public int getDisplayHeight() {
        return displaySize_.y;
    }
}
