/*
 * Shows custom toasts from one shared layout, each with a coloured indicator box and the message
 * in the phonetic font. Errors get a red "X" and stay long; correct answers get a green check mark
 * and info messages an orange "!", both shown briefly.
 */
package com.seldabex.pronunroid;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class MyToast {
	public static void showErrorMessage(Activity activity, String msg) {
		showToast(activity, msg, R.color.pronunroidRed, "X", Toast.LENGTH_LONG);
	}
	
	public static void showCorrectMessage(Activity activity, String msg) {
		showToast(activity, msg, R.color.pronunroidGreen, "\u2713", Toast.LENGTH_SHORT);
	}
	
	public static void showInfoMessage(Activity activity, String msg) {
		showToast(activity, msg, R.color.orange, "!", Toast.LENGTH_SHORT);
	}
	
	private static void showToast(Activity activity, String msg, int color, String indicator, int length) {
		View layout = activity.getLayoutInflater().inflate(R.layout.toast_layout,
                 activity.findViewById(R.id.toast_layout_root));
		
		String fontPath = "fonts/charissilr.ttf";
		Typeface font = Typeface.createFromAsset(activity.getAssets(), fontPath);
		
		TextView ind = layout.findViewById(R.id.indicator);
		// getColor turns the colour resource id into the actual colour value used as the
		// background.
		ind.setBackgroundColor(activity.getResources().getColor(color));
		ind.setText(indicator);
		
		TextView text = layout.findViewById(R.id.toastText);
		text.setTypeface(font);
		text.setText(msg);

		Toast toast = new Toast(activity);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(length);
		toast.setView(layout);
		toast.show();
	}
}
