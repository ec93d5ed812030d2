/*
 * Builds and shows dialogs that wrap a caller's view in a given theme style. Two variants centre
 * the dialog. A third spans the full width near the top, with its offset corrected by the status
 * bar height. Each method returns the dialog already showing.
 */
package com.soldaren.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldaren.R;
import com.soldaren.commons.utils.UnitConvertUtil;

/**
 * describe : UI 弹窗管理类
 */
public class SSDialog {

    /**
     * Looks up the platform's status bar height dimension by name and returns it in pixels, or 0
     * when no such resource id exists.
     */
    private static int getStatusHeight(Resources res) {

        int statusHeight = 0;
        int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusHeight = res.getDimensionPixelSize(resourceId);
        }

        return statusHeight;
    }

    /**
     * 居中弹窗，可取消
     */
    public static Dialog show(View view, int style, Context context) {
        return show(view, style, context, true);
    }

    /**
     * 居中弹窗
     */
    public static Dialog show(View view, int style, Context context, boolean touch) {
        Dialog dialog = new Dialog(context, style);
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = null;
        if (win != null) {
            params = win.getAttributes();
            win.setGravity(Gravity.CENTER);
            win.setAttributes(params);
        }
        dialog.setContentView(view);
        // touch decides whether the dialog can be cancelled, for example with the back key.
        dialog.setCancelable(touch);
        dialog.show();
        return dialog;
    }

    /**
     * 全宽弹窗，显示在 topMargin 位置
     */
    public static Dialog show(View view, int style, Context context, boolean touch, int height, int topMargin) {

        Dialog dialog = new Dialog(context, style);
        dialog.setContentView(view);
        dialog.setCancelable(touch);

        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = null;
        if (win != null) {
            params = win.getAttributes();
            win.setWindowAnimations(R.style.popup_window_anim_style);
            // The dialog is shown before its size and position are set; the changed params are
            // then applied with setAttributes.
            dialog.show();
            win.setGravity(Gravity.TOP | Gravity.LEFT);
            // context must be an Activity, or this cast throws ClassCastException.
            params.width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            params.height = UnitConvertUtil.dip2px(context, height);

            // height is converted from dp, but topMargin is treated as pixels. For example,
            // topMargin 200 with a 72px status bar gives y = 128.
            params.y = (topMargin - getStatusHeight(context.getResources()));
            dialog.onWindowAttributesChanged(params);
            win.setAttributes(params);
        }


        return dialog;
    }

}
