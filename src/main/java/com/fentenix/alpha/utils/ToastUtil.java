/*
 * Shows short, centred toasts through one shared Toast instance that later calls reuse.
 */
package com.fentenix.alpha.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtil {

	private static Toast toast;
	
	public static void show(Context c, String text){
		// The first call's context creates the instance. Later calls only replace its text, so
		// rapid calls update one toast instead of queueing several.
		if(toast == null){
			toast = Toast.makeText(c,text, Toast.LENGTH_SHORT);
		} else {
			toast.setText(text);
		}
		toast.setGravity(Gravity.CENTER, 0, 0);  
		toast.show();
	}
	
}
