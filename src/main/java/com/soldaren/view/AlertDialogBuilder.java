/*
 * Builds one Dialog in code when constructed, and chained setters configure it before show(). The
 * content area is a FrameLayout that holds either the shared message TextView or an inflated
 * layout. showMessageView puts the message back only when it has been removed, so text and layout
 * can be set in either order. Which buttons appear is decided in show() from their current texts,
 * so the setters may be called in any order before it. Both click handlers read the listener
 * fields at click time, so a listener set after show() still takes effect.
 */
package com.soldaren.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.R;
import com.soldaren.commons.utils.UnitConvertUtil;

/**
 * Centred confirm dialog: a message (or a custom layout) above two buttons, the positive one on
 * the left and the negative one on the right. A button whose text is empty is hidden. The
 * buttons do not close the dialog by themselves; a listener calls dismiss() when it should close,
 * and a button without a listener just closes it.
 */
public class AlertDialogBuilder {

    /**
     * Used to create every view and for dp conversion; show() also checks it for a finishing
     * Activity.
     */
    private final Context context;
    private final Dialog dialog;
    private final LinearLayout rootView;
    private final FrameLayout contentLayout;
    private final TextView messageView;
    private final View buttonDivider;
    private final TextView positiveBtn;
    private final TextView negativeBtn;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public AlertDialogBuilder(Context context) {
        this.context = context;
        dialog = new Dialog(context, R.style.DialogTheme);

        rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        rootView.setBackground(background);

        contentLayout = new FrameLayout(context);
        messageView = new TextView(context);
        messageView.setTextColor(0xFF333333);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER);
        // Adds 4dp of extra space between lines and keeps the spacing multiplier at 1.
        messageView.setLineSpacing(dp(4), 1f);
        // Attaches the message at construction, so a builder that never sets content still shows a
        // padded, empty message area.
        showMessageView();
        rootView.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFEEEEEE);
        // The height here is 1 raw pixel, not 1dp.
        rootView.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        LinearLayout buttonLayout = new LinearLayout(context);
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        positiveBtn = createButton(0xFF666666);
        buttonDivider = new View(context);
        buttonDivider.setBackgroundColor(0xFFEEEEEE);
        negativeBtn = createButton(0xFF333333);
        // Width 0 with weight 1 splits the row equally between the buttons; a button set to GONE
        // takes no share, so the remaining button fills the whole row.
        buttonLayout.addView(positiveBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        buttonLayout.addView(buttonDivider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        buttonLayout.addView(negativeBtn, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // The button row is 48dp high; the content area above it wraps its content.
        rootView.addView(buttonLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a listener set, the dialog stays open unless the listener calls dismiss();
                // without one, the click closes it.
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });

        // The dialog is 280dp wide, whatever the screen width, and its height wraps the content.
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView createButton(int textColor) {
        TextView button = new TextView(context);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.setTextColor(textColor);
        return button;
    }

    private void showMessageView() {
        // A null parent means the message was removed by setContentView(int). If it is still
        // attached, nothing changes, including the padding.
        if (messageView.getParent() == null) {
            contentLayout.removeAllViews();
            // The 20dp side and 24dp top and bottom padding apply only to the message;
            // setContentView(int) resets the padding to zero.
            contentLayout.setPadding(dp(20), dp(24), dp(20), dp(24));
            contentLayout.addView(messageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private int dp(float value) {
        return UnitConvertUtil.dip2px(context, value);
    }

    public AlertDialogBuilder setContentView(String message) {
        showMessageView();
        messageView.setText(message);
        return this;
    }

    /**
     * Replaces the message with the given layout; its views can then be found with findViewById.
     */
    public AlertDialogBuilder setContentView(int layoutResId) {
        contentLayout.removeAllViews();
        contentLayout.setPadding(0, 0, 0, 0);
        // Passing true adds the inflated views straight into contentLayout. Because removeAllViews
        // runs first, calling this again replaces the earlier layout.
        LayoutInflater.from(context).inflate(layoutResId, contentLayout, true);
        return this;
    }

    public View findViewById(int id) {
        // Searches the whole dialog tree, so it finds views inflated by setContentView(int).
        return rootView.findViewById(id);
    }

    public AlertDialogBuilder setPositiveBtnText(String text) {
        positiveBtn.setText(text);
        return this;
    }

    public AlertDialogBuilder setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setNegativeBtnText(String text) {
        negativeBtn.setText(text);
        return this;
    }

    public AlertDialogBuilder setNegativeBtnTextColor(int color) {
        negativeBtn.setTextColor(color);
        return this;
    }

    public AlertDialogBuilder setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return this;
    }

    public void show() {
        // Nothing is shown for an Activity that is already finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Null or empty text counts as no button. Buttons start with no text, so a button whose
        // text setter was never called is hidden. Example: with only negative text, the negative
        // button fills the row and the divider is hidden.
        boolean hasPositive = !TextUtils.isEmpty(positiveBtn.getText());
        boolean hasNegative = !TextUtils.isEmpty(negativeBtn.getText());
        positiveBtn.setVisibility(hasPositive ? View.VISIBLE : View.GONE);
        negativeBtn.setVisibility(hasNegative ? View.VISIBLE : View.GONE);
        buttonDivider.setVisibility(hasPositive && hasNegative ? View.VISIBLE : View.GONE);
        dialog.show();
    }

    public void dismiss() {
        // Makes dismiss() do nothing on a dialog that was never shown or is already closed.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
