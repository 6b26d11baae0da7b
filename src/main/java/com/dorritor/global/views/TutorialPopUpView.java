/*
 * Defines a View with no drawing or layout of its own that carries a nested enum of three tutorial
 * pop-up types, each mapped to an integer state taken from the Const holder.
 */
package com.dorritor.global.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TutorialPopUpView extends View {

    public TutorialPopUpView(Context context) {
        super(context);
    }

    public TutorialPopUpView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TutorialPopUpView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public enum TutorialPopupType {
        LIFETOOLS(Const.TUTORIAL_POPUP_TYPE_LIFETOOLS),
        UNIQLO(Const.TUTORIAL_POPUP_TYPE_UNIQLO),
        STORES(Const.TUTORIAL_POPUP_TYPE_STORES);

        /**
         * Copied from Const when the enum is initialised, giving 0, 1 and 2 in declaration order.
         */
        private int tutorialState_;

        private TutorialPopupType(int state) {
            this.tutorialState_ = state;
        }

        public int getTutorialState() {
            return tutorialState_;
        }
    }

    static class Const {
        static int TUTORIAL_POPUP_TYPE_LIFETOOLS = 0;
        static int TUTORIAL_POPUP_TYPE_UNIQLO = 1;
        static int TUTORIAL_POPUP_TYPE_STORES = 2;
    }
}
