package com.dorritor.global.common;

import android.util.Log;
import android.view.MotionEvent;

/**
 * 
 * デバッグログを出力する。
 * 
 * setDebugを呼ばない場合は、デバッグログは出力されない。
 */
public class ULog {

	/**
	 * Off by default, so d and i print nothing until setDebug(true) is called.
	 */
	private static boolean isDebug_ = false;
	
	/**
	 * デバッグ設定をする。
	 * @param isDebug
	 */
	public static void setDebug(boolean isDebug) {
		ULog.isDebug_ = isDebug;
	}

	/**
	 * デバッグ設定を確認する。
	 * @return
	 */
	public static boolean isDebug() {
		return isDebug_;
	}

	/**
	 * Send a DEBUG message.
	 * @param tag
	 * @param msg
	 */
	public static void d(String tag, String msg) {
		if (isDebug_) {
			Log.d(tag, msg);
		}
	}
	/**
	 * Send an INFO message.
	 * @param tag
	 * @param msg
	 */
	public static void i(String tag, String msg) {
		if (isDebug_) {
			Log.i(tag, msg);
		}
	}
	/**
	 * Send an ERROR message.
	 * @param tag
	 * @param msg
	 */
	public static void e(String tag, String msg) {
		// Errors are always logged, whatever the debug setting.
		Log.e(tag, msg);
	}
	
	
	/**
	 * Get the Event action's label for output.
	 * @param ev
	 * @return
	 */
	public static String getActionName(MotionEvent ev) {
	  // Pointer actions carry the pointer index in the upper bits and fall to the default label; a
	  // second finger down gives 1 << 8 | 5, printed as MotionEvent(261).
	  final int actionCode = ev.getAction(); 
	  String result;
	    switch (actionCode) {
	        case MotionEvent.ACTION_UP:
	        	result = "ACTION_UP";
	            break;
	        case MotionEvent.ACTION_DOWN:
	        	result = "ACTION_DOWN";
	            break;
	        case MotionEvent.ACTION_MOVE:
	        	result = "ACTION_MOVE";
	            break;
	        case MotionEvent.ACTION_CANCEL:
	        	result = "ACTION_CANCEL";
	            break;
	        default:
	        	result = "MotionEvent(" + actionCode + ")";
	    }
	    return result;
	}	
	
}
