/*
 * Builds an alert dialog fragment that applies a message, button titles, click listeners and an
 * optional image to the views of the alert_dialog layout. Callers create it through newInstance,
 * which passes the texts as fragment arguments, then set buttons and image on the instance.
 * onCreateDialog reads those fields once, so setters called after the dialog exists do not reach
 * the views. setMessageTextCenter is the exception: it acts on the live message view and needs the
 * dialog to exist. A button with no listener is made INVISIBLE.
 */
package com.dorritor.global.common.dialog.alert_dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.common.dialog.CommonDialogModule;
import com.dorritor.global.fragments.FragmentFactory;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class UQAlertDialogFragment extends DialogFragment {

    /**
     * Null hides the OK button via reloadButtonContent; otherwise it receives the button's clicks.
     */
    private View.OnClickListener positiveButtonClickListener_ = null;

    /**
     * Same rule for the cancel button.
     */
    private View.OnClickListener negativeButtonClickListener_ = null;

    private String positiveBtnText_;

    private String negativeBtnText_;

    private TextView messageView_;

    private TextView positiveButton_;

    private TextView negativeButton_;

    private ImageView imageView_;

    private Drawable mainImage_ = null;

    /**
     * The texts travel in the arguments Bundle; construction is delegated to the factory with this
     * class and that bundle.
     */
    public static UQAlertDialogFragment newInstance(FragmentFactory fragmentFactory, String title, String message) {
        Bundle bundle = new Bundle(2);
        bundle.putString("title", title);
        bundle.putString("message", message);
        return fragmentFactory.createFragment(UQAlertDialogFragment.class, bundle);
    }

    /**
     * Same as above with a null title.
     */
    public static UQAlertDialogFragment newInstance(FragmentFactory fragmentFactory, String message) {
        return newInstance(fragmentFactory, null, message);
    }

    /**
     * Only stores the values; they take effect when onCreateDialog runs, so call this before the
     * dialog is created.
     */
    public void setPositiveButtonClickListener(String buttonTitle, View.OnClickListener listener) {
        positiveBtnText_ = buttonTitle;
        positiveButtonClickListener_ = listener;
    }

    public void setNegativeButtonClickListener(String buttonTitle, View.OnClickListener listener) {
        negativeBtnText_ = buttonTitle;
        negativeButtonClickListener_ = listener;
    }

    /**
     * messageView_ is assigned only in onCreateDialog, so calling this earlier dereferences null
     * and throws NullPointerException.
     */
    public void setMessageTextCenter(boolean isCenter) {
        if (isCenter) {
            messageView_.setGravity(Gravity.CENTER);
        } else {
            messageView_.setGravity(Gravity.LEFT);
        }
    }

    public void setMainImage(Drawable image) {
        mainImage_ = image;
    }

    public Drawable getMainImage() {
        return mainImage_;
    }


    /**
     * Looks the views up in the dialog's content, so it must follow setContentView.
     */
    private void findIDs(Dialog d) {
        messageView_ = (TextView) d.findViewById(R.id.message);
        positiveButton_ = (TextView) d.findViewById(R.id.btn_ok);
        negativeButton_ = (TextView) d.findViewById(R.id.btn_cancel);
        imageView_ = (ImageView)d.findViewById(R.id.main_image);
    }

    /**
     * INVISIBLE rather than GONE keeps the view's slot; a parent that checks for VISIBLE, as
     * AlertDialogView does, centres the remaining button. With both listeners null, both buttons
     * are hidden.
     */
    private void reloadButtonContent() {
        if (null != positiveButtonClickListener_) {
            positiveButton_.setVisibility(View.VISIBLE);
        } else {
            positiveButton_.setVisibility(View.INVISIBLE);
        }

        if (null != negativeButtonClickListener_) {
            negativeButton_.setVisibility(View.VISIBLE);
        } else {
            negativeButton_.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // Window features must be requested before setContentView, which is why the window is
        // configured first.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                                    WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        dialog.setContentView(CommonDialogModule.ResourceConfig.alert_dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        findIDs(dialog);

        String messaeText = getArguments().getString("message");
        // A missing message leaves the layout's own text in place.
        if (messaeText != null) {
            messageView_.setText(messaeText);
        }

        // Null titles keep the layout's default button labels.
        if (positiveBtnText_ != null) {
            positiveButton_.setText(positiveBtnText_);
        }

        if (negativeBtnText_ != null) {
            negativeButton_.setText(negativeBtnText_);
        }

        if (positiveButtonClickListener_ != null) {
            positiveButton_.setOnClickListener(positiveButtonClickListener_);
        }

        if (negativeButtonClickListener_ != null) {
            negativeButton_.setOnClickListener(negativeButtonClickListener_);
        }

        messageView_.setTypeface(Typeface.DEFAULT_BOLD);

        // The image is applied only when one was supplied and the layout has a main_image view.
        if (getMainImage() != null && imageView_ != null) {
            imageView_.setImageDrawable(getMainImage());
        }

        // Runs after the listeners are attached, so visibility follows the listeners stored before
        // creation.
        reloadButtonContent();

        return dialog;
    }
}
