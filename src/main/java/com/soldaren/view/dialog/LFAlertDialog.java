/*
 * Builds its view tree in the constructor and keeps the title, message and button as fields that
 * the setters and the nested Builder write into. The title row starts hidden. Builder only stores
 * values; each show() creates a new dialog, copies the values in and shows it, so one Builder can
 * show several dialogs.
 */
package com.soldaren.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaren.R;
import com.soldaren.commons.utils.UnitConvertUtil;

/**
 * Centred alert with a title, a message and one button. The button calls its listener and then
 * closes the dialog, as android.app.AlertDialog does.
 */
public class LFAlertDialog extends Dialog {

    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveButton;
    /**
     * Read on each click; Builder.show() assigns it, and null leaves the button only closing the
     * dialog.
     */
    private DialogInterface.OnClickListener positiveListener;

    public LFAlertDialog(Context context) {
        super(context, R.style.DialogTheme);

        LinearLayout rootView = new LinearLayout(context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(8));
        rootView.setBackground(background);

        titleView = new TextView(context);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        titleView.setGravity(Gravity.CENTER);
        // The title has no bottom padding; the message's 16dp top padding provides the gap between
        // them.
        titleView.setPadding(dp(20), dp(20), dp(20), 0);
        titleView.setVisibility(View.GONE);
        rootView.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        messageView = new TextView(context);
        messageView.setTextColor(0xFF666666);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(dp(20), dp(16), dp(20), dp(20));
        rootView.addView(messageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        View line = new View(context);
        line.setBackgroundColor(0xFFEEEEEE);
        rootView.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

        positiveButton = new TextView(context);
        positiveButton.setTextColor(0xFF488DEE);
        positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        positiveButton.setGravity(Gravity.CENTER);
        // Default button text; Builder replaces it only with non-empty text.
        positiveButton.setText(R.string.ok);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveListener != null) {
                    // The listener runs while the dialog is still showing, and dismiss follows
                    // once it returns, so a listener cannot keep the dialog open.
                    positiveListener.onClick(LFAlertDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        // The single button spans the full width at 48dp high.
        rootView.addView(positiveButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        setContentView(rootView, new ViewGroup.LayoutParams(dp(280), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(float value) {
        return UnitConvertUtil.dip2px(getContext(), value);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
        // Null or empty text hides the title row, so a Builder without a title shows only the
        // message.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getText(titleId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener positiveListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The text is resolved immediately with the Builder's context.
         */
        public Builder setTitle(int titleId) {
            title = context.getText(titleId);
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public LFAlertDialog show() {
            LFAlertDialog dialog = new LFAlertDialog(context);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // Null or empty text leaves the default text set in the constructor.
            if (!TextUtils.isEmpty(positiveText)) {
                dialog.positiveButton.setText(positiveText);
            }
            dialog.positiveListener = positiveListener;
            dialog.show();
            // Returns the shown dialog so the caller can change or dismiss it later.
            return dialog;
        }
    }
}
