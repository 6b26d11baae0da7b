/*
 * Carries a transition's start and destination through a Parcel. The vertical axis and layout item
 * are fixed at construction; the destination title and URL are set afterwards. writeToParcel and
 * the Parcel constructor must keep the same four-field order (string, parcelable, string, string),
 * and CREATOR rebuilds instances through that private constructor.
 */
package com.dorritor.global.fragments;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorritor.global.models.gen.LayoutItem;

/**
 * Where a transition started (the home page's vertical axis and the tile's layout item) and
 * where it leads, handed to the opened fragment for its analytics.
 */
public class TransitionContext implements Parcelable {

    private final String verticalAxis_;
    private final LayoutItem layoutItem_;
    /**
     * Both destination fields stay null until their setters run; writeString and readString carry
     * null through unchanged.
     */
    private String destinationTitle_;
    private String destinationUrl_;

    public TransitionContext(String verticalAxis, LayoutItem layoutItem) {
        verticalAxis_ = verticalAxis;
        layoutItem_ = layoutItem;
    }

    private TransitionContext(Parcel in) {
        verticalAxis_ = in.readString();
        // readParcelable needs a class loader that can find LayoutItem, so LayoutItem's own loader
        // is passed.
        layoutItem_ = in.readParcelable(LayoutItem.class.getClassLoader());
        destinationTitle_ = in.readString();
        destinationUrl_ = in.readString();
    }

    public String getVerticalAxis() {
        return verticalAxis_;
    }

    public LayoutItem getLayoutItem() {
        return layoutItem_;
    }

    public void setDestinationTitle(String title) {
        destinationTitle_ = title;
    }

    public void setDestinationUrl(String url) {
        destinationUrl_ = url;
    }

    public String getDestinationUrl() {
        return destinationUrl_;
    }

    /**
     * Reading back in a different order would put the URL into the title field and break the
     * LayoutItem read.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(verticalAxis_);
        // The flags are passed on so the nested LayoutItem writes itself under the same flags.
        out.writeParcelable(layoutItem_, flags);
        out.writeString(destinationTitle_);
        out.writeString(destinationUrl_);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<TransitionContext> CREATOR = new Creator<TransitionContext>() {
        public TransitionContext createFromParcel(Parcel in) {
            return new TransitionContext(in);
        }

        public TransitionContext[] newArray(int size) {
            return new TransitionContext[size];
        }
    };
}
