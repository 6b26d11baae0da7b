package com.dorritor.global.fragments;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a UQFragment whose view takes multi-touch gestures, so it is not wrapped in a
 * MultiTouchPreventationView.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface DisableMultiTouchPreventation {
}
