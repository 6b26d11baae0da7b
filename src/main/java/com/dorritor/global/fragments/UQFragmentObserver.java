/*
 * Hook each UQFragment calls on global observers when attached.
 */
package com.dorritor.global.fragments;

import android.app.Activity;

/**
 * フラグメントに共通の処理を登録するためのインターフェイス
 * 
 */
public interface UQFragmentObserver {

    public abstract void onAttach(UQFragment fragment, Activity activity);
}
