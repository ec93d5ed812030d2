/*
 * Reports soft-keyboard show and hide to one listener. On each global layout of the view tree it
 * compares the root view height with the bottom of the visible window frame. The global-layout
 * callback is registered while the view is attached and removed on detach. The listener is called
 * only when the shown flag or the height changes.
 */
package com.ralveno.sunshineshop.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 监听软键盘弹出/收起: 根据窗口可见区域与根布局高度之差判断
 */
public class KeyboardLayout extends FrameLayout {

    private KeyboardLayoutListener mListener;
    private boolean mIsKeyboardShown;
    private int mKeyboardHeight;

    /**
     * A single reused instance, so the object removed on detach is the same one added on attach.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            Rect rect = new Rect();
            getWindowVisibleDisplayFrame(rect);
            int screenHeight = getRootView().getHeight();
            // The height is zero before the root view has been laid out; skipping then avoids
            // treating the whole height as covered.
            if (screenHeight <= 0) {
                return;
            }
            // Example: a root height of 1920 and a visible bottom of 1100 give 820, which is above
            // 480, so the keyboard is shown with height 820. A 126 px strip at the bottom stays
            // under the threshold and reports hidden with height 0.
            int heightDiff = screenHeight - rect.bottom;
            // 可见区域底部被遮挡超过屏幕高度的 1/4 才算键盘弹出(排除导航栏)
            boolean isShown = heightDiff > screenHeight / 4;
            int keyboardHeight = isShown ? heightDiff : 0;
            if (isShown != mIsKeyboardShown || keyboardHeight != mKeyboardHeight) {
                mIsKeyboardShown = isShown;
                mKeyboardHeight = keyboardHeight;
                if (mListener != null) {
                    mListener.onKeyboardStateChanged(isShown, keyboardHeight);
                }
            }
        }
    };

    public KeyboardLayout(Context context) {
        super(context);
    }

    public KeyboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    public void setKeyboardLayoutListener(KeyboardLayoutListener listener) {
        this.mListener = listener;
    }

    public interface KeyboardLayoutListener {
        void onKeyboardStateChanged(boolean isShown, int keyboardHeight);
    }
}
