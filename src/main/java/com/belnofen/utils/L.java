/*
 * Logs the text at error level under the tag "wj"; a null argument is logged as "null".
 */
package com.belnofen.utils;

import android.util.Log;

public class L {

	public static void wj(String text){
		Log.e("wj", ""+text);
	}
}
