/*
 * Shows messages in a custom centred toast. Each call cancels the previous toast held in a static
 * field, builds a new white text view with a rounded background and padding taken from resources,
 * and shows it in the middle of the screen. The two-argument form always uses LENGTH_SHORT, and
 * show(String) passes App.INSTANCE as the context.
 */
package com.soldaren.commons.utils;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.soldaren.R;
import com.soldaren.commons.net.network.App;

public class ToastUtil {
	private static Toast mToast;
	private static TextView tv;
	
	public static void show(Context context, String text,int duration) {

		// Cancelling first makes a new message replace the one on screen instead of queuing behind
		// it.
		if (null != mToast) {
			mToast.cancel();
			mToast = null;
		}

		mToast = new Toast(context);
		
		tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		// getDimensionPixelSize already returns pixels, so the size is applied in pixel units to
		// avoid scaling it twice.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
		tv.setBackgroundResource(R.drawable.bg_toast_corners);
		
		int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
		int holdPadding = context.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
		// Horizontal padding uses the 16dp dimension and vertical padding the 10dp one.
		tv.setPadding(holdPadding, padding, holdPadding, padding);
		try {
			// setFitsSystemWindows exists only from API 14, hence the version check; any exception
			// it throws is ignored and the toast still shows.
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tv.setFitsSystemWindows(false);
			}
		} catch (Exception ex) {
		}
		
		mToast.setView(tv);

		mToast.setDuration(duration);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		tv.setText(text);
		mToast.show();
	}

	public static void show(Context context, String text) {
		
		if (null != mToast) {
			mToast.cancel();
			mToast = null;
		}

		mToast = new Toast(context);
		tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.text_size_14sp));
		tv.setBackgroundResource(R.drawable.bg_toast_corners);
		int padding = context.getResources().getDimensionPixelSize(R.dimen.dimen_10dp);
		int holdPadding = context.getResources().getDimensionPixelSize(R.dimen.dimen_16dp);
		tv.setPadding(holdPadding, padding, holdPadding, padding);
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				tv.setFitsSystemWindows(false);
			}
		} catch (Exception e) {
		}
		
		mToast.setView(tv);
		mToast.setDuration(Toast.LENGTH_SHORT);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		tv.setText(text);
		mToast.show();
	}

	public static void show(String text) {
		show(App.INSTANCE, text);
	}
}
