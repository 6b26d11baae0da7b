/*
 * A scalable layout that paints a grey background with a white inset box, and after inflation
 * turns one word of its R.id.note text into a link. The word must be set with setWordAddingLink
 * before inflation finishes, because onFinishInflate reads it once. The URL is read only when the
 * link is tapped and is opened through StoryManager as an external view intent. The box margins
 * scale with mScaleFactor and are recomputed on every layout.
 */
package com.dorritor.global.modules.user_registration;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dorritor.global.R;
import com.dorritor.global.story.StoryManager;
import com.dorritor.global.views.ScalableLinearLayout;

public class UserRegistrationInnerContainerView extends ScalableLinearLayout {
    private String userRegistrationNote_;
    private String url_;
    private TextView noteView_;
    private int targetWordIndex_;
    private Paint paint_ = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect boxRect_ = new Rect();
    private String targetWord_ = "";
    
    public UserRegistrationInnerContainerView(Context context) {
        super(context);
    }

    public UserRegistrationInnerContainerView(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public UserRegistrationInnerContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        noteView_ = (TextView)findViewById(R.id.note);
        if (null != noteView_) {
            userRegistrationNote_ = noteView_.getText().toString();
            // An empty target word would match at index 0, so the length check is needed to avoid
            // a zero-width link.
            targetWordIndex_ = userRegistrationNote_.indexOf(targetWord_);
            if (targetWordIndex_ > -1 && targetWord_.length() > 0) {
                addLinkToWordInNote();
            } else {
                noteView_.setText(userRegistrationNote_);
            }
        }
    }
    
    private void addLinkToWordInNote() {
        SpannableStringBuilder sb = new SpannableStringBuilder();
        sb.append(userRegistrationNote_);
        // Only the first occurrence of the word becomes clickable.
        sb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                openUrl(getContext(), url_);
            }

        }, targetWordIndex_, targetWordIndex_ + targetWord_.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        
        noteView_.setText(sb);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        noteView_.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    protected void openUrl(Context context, String url) {
        Uri uri = Uri.parse(url);
        if (null != uri) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            StoryManager.getInstance().openExternalApp(intent);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Insets of 12.606 horizontally and 14.333 vertically in base units; at scale 2.0 the box
        // starts at (25, 28).
        boxRect_.left = (int)(12.606f * mScaleFactor);
        boxRect_.top = (int)(14.333f * mScaleFactor);
        boxRect_.right = (int)((right - left) - 12.606f * mScaleFactor);
        boxRect_.bottom = (int)((bottom - top) - 14.333f * mScaleFactor);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Fills the whole view after the superclass draws and then paints the white box over it.
        canvas.drawColor(0xffecebec);
        paint_.setColor(0xffffffff);
        canvas.drawRect(boxRect_, paint_);
    }
    /**
     * リンクを追加する単語を設定します。
     * @param targetWord リンクを追加する単語
     */
    public void setWordAddingLink(String targetWord) {
        targetWord_ = targetWord;
    }
    public void setUrl(String url) {
        url_ = url;
    }
}
