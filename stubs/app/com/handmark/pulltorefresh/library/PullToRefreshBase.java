// Stand-in for com.handmark.pulltorefresh.library.PullToRefreshBase of the app's altered copy of
// Android-PullToRefresh (the published library does not match it: there setState is
// package-private). Only what NLoadingLayout uses: the Mode, Orientation and State enums and a
// public setState that drives the owner's LoadingLayout children.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.internal.LoadingLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH, MANUAL_REFRESH_ONLY
    }

    public enum Orientation {
        VERTICAL, HORIZONTAL
    }

    public enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
    }

    private State mState = State.RESET;

    public PullToRefreshBase(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public final State getState() {
        return mState;
    }

    /**
     * params are accepted for the library's signature and not read. RESET also scrolls the
     * owner back so the loading layouts are hidden again.
     */
    public final void setState(State state, final boolean... params) {
        mState = state;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof LoadingLayout)) {
                continue;
            }
            LoadingLayout layout = (LoadingLayout) child;
            switch (state) {
                case RESET:
                    layout.reset();
                    break;
                case PULL_TO_REFRESH:
                    layout.pullToRefresh();
                    break;
                case RELEASE_TO_REFRESH:
                    layout.releaseToRefresh();
                    break;
                case REFRESHING:
                case MANUAL_REFRESHING:
                    layout.refreshing();
                    break;
                default:
                    break;
            }
        }
        if (state == State.RESET) {
            scrollTo(0, 0);
        }
    }
}
