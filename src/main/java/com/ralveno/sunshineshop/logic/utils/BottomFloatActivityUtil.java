/*
 * Opens and closes activities with a slide-up-from-bottom animation while the screen underneath
 * stays still, using the push_bottom_in, push_bottom_out and no_change_default animation
 * resources.
 */
package com.ralveno.sunshineshop.logic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;

import com.ralveno.sunshineshop.R;

/**
 * description: 底部弹出风格的activity管理类
 */
public class BottomFloatActivityUtil {
    /**
     * 底部弹出风格的activity启动,原activity不动
     */
    public static void startBottomActivity(Context context , Intent intent){
        // The animation goes in as an options bundle, so any Context works here and no Activity
        // cast is needed.
        ActivityCompat.startActivity(context, intent, ActivityOptionsCompat.makeCustomAnimation(context, R.anim.push_bottom_in, R.anim.no_change_default).toBundle());
    }

    /**
     * 底部弹出风格的activity启动,原activity不动
     */
    public static void startBottomActivityForResult(Context context , Intent intent ,int requestCode){
        // Throws ClassCastException unless the context is an Activity.
        Activity activity= (Activity) context;
        activity.startActivityForResult(intent,requestCode);
        // Called right after the start call so that it applies to that transition.
        activity.overridePendingTransition(R.anim.push_bottom_in,R.anim.no_change_default);
    }

    /**
     * 底部弹出风格的activity销毁,原activity不变
     */
    public static void finishBottomActivity(Activity activity){
        activity.finish();
        // The pair is reversed here: the closing screen slides down while the one beneath stays
        // put.
        activity.overridePendingTransition(R.anim.no_change_default,R.anim.push_bottom_out);
    }
}
