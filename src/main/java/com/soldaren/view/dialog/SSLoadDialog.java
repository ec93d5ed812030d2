/*
 * Creates modal loading dialogs from one shared layout, holding an image, optional text and an
 * optional animation. All public factories delegate to createDialog, which fills the views and
 * places the window, either at a caller's gravity or at a default spot near the top. The dialogs
 * are returned unshown and cannot be cancelled by the user.
 */
package com.soldaren.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldaren.R;
import com.soldaren.commons.utils.UnitConvertUtil;

/**
 * describe : 加载进度条
 */
public class SSLoadDialog {

        /**
         * Default vertical offset in dp, applied only when gravity is Gravity.NO_GRAVITY.
         */
        private static final int DIALOG_PADDING_TOP_DP = 166;

        /**
         * 创建加载框
         *
         * @param context  上下文
         * @param rid      资源id
         */
        public static Dialog createLoadedDialog(Context context, String content, int rid) {
                // Passing Gravity.NO_GRAVITY selects the default top placement, and passing no
                // animation leaves the image static.
                return createDialog(context, content, rid, Gravity.NO_GRAVITY, null);
        }

        /**
         * 创建加载圈
         *
         * @param context  上下文
         * @param rid      加载圈
         * @param gravity  加载圈 放置位置
         */
        public static Dialog createLoadingDialog(Context context, String content, int rid, int gravity) {
                // The loading animation is loaded fresh from resources for each dialog, so two
                // dialogs never share one Animation instance.
                return createDialog(context, content, rid, gravity, AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim));
        }

        private static Dialog createDialog(Context context, String content, int rid, int gravity, Animation animation) {

                Dialog dialog = new Dialog(context, R.style.LoadDialog);
                dialog.setContentView(R.layout.view_component_load_dialog);

                // With null or empty content, the text view is left with the visibility the layout
                // gives it.
                if (content != null && !content.equals("")) {
                        TextView text = dialog.findViewById(R.id.dialog_content);
                        text.setVisibility(View.VISIBLE);
                        text.setText(content);
                }

                ImageView image = dialog.findViewById(R.id.dialog_image);
                image.setImageResource(rid);
                if (animation != null) {
                        // The animation starts on the image before the dialog is shown, and runs
                        // once the view is drawn.
                        image.startAnimation(animation);
                }

                Window win = dialog.getWindow();
                if (win != null) {
                        // Gravity.NO_GRAVITY selects this default: top-centered, 166dp down.
                        if (gravity == Gravity.NO_GRAVITY) {
                                WindowManager.LayoutParams params = win.getAttributes();
                                win.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                                // The dp offset becomes pixels, so on a density of 2.0 the window
                                // sits 332px below the top.
                                params.y = UnitConvertUtil.dip2px(context, DIALOG_PADDING_TOP_DP);
                                win.setAttributes(params);
                        } else {
                                win.setGravity(gravity);
                        }

                }
                // Neither the back key nor an outside touch closes the dialog, so the caller must
                // dismiss it.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                // The caller must call show() on the returned dialog.
                return dialog;
        }

        /**
         * 创建加载圈
         *
         * @param context  上下文
         * @param rid      加载圈
         * @param gravity  加载圈 放置位置
         */
        public static Dialog createLoadingDialog(Context context, int rid, int gravity) {
                // The same as the overload that takes text, but with no text shown.
                return createDialog(context, null, rid, gravity, AnimationUtils.loadAnimation(context, R.anim.dialog_loading_anim));
        }
}
