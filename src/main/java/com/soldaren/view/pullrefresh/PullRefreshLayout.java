/*
 * Moves the content and the header together by a pixel offset that grows with the finger while the
 * content sits at its top. Touches flow from onInterceptTouchEvent, which steals the gesture once
 * startDragIfPulled sees a downward drag past the touch slop, into onTouchEvent, which maps finger
 * travel to moveTo. On lift, release either starts a refresh or springs back, and animateOffsetTo
 * drives moveTo frame by frame. offset, pullState and refreshing are shared by the touch path, the
 * animations and setRefreshFinish, and every header callback is issued from here.
 */
package com.soldaren.view.pullrefresh;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.soldaren.commons.utils.UnitConvertUtil;

/**
 * Pull-down-to-refresh container for the single content view declared inside it in XML. When the
 * content is scrolled to its top, dragging down pulls a PullRefreshHeader into view; releasing
 * past the header's height starts a refresh (the header stays, the listener's onRefresh runs)
 * until setRefreshFinish is called, releasing earlier springs back.
 */
public class PullRefreshLayout extends ViewGroup {

    /** Header states passed to RefreshHeaderListener.onStateChange. */
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;

    /**
     * Content moves half as far as the finger: a 200 px drag gives a 100 px offset.
     */
    private static final float DRAG_RATE = 0.5f;
    private static final int INVALID_POINTER = -1;
    private static final int ANIMATION_DURATION = 250;

    private final PullRefreshHeader headerView;
    private View contentView;
    private OnRefreshListener refreshListener;

    private final int touchSlop;
    /**
     * Refresh threshold used while the header still measures 0 px tall.
     */
    private final int defaultRefreshPosition;
    /**
     * Current pull distance in px, never below 0; onLayout adds it so a relayout keeps the pulled
     * position.
     */
    private int offset;
    /**
     * 0 until the first state is reported during a drag, so the first moveTo of a drag always
     * reports its state.
     */
    private int pullState;
    private boolean refreshing;
    private boolean beingDragged;
    private int activePointerId = INVALID_POINTER;
    /**
     * initialDownY is where the finger went down; initialMotionY is the Y that maps to offset 0
     * for the active pointer.
     */
    private float initialDownY;
    private float initialMotionY;
    private ValueAnimator animator;

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface RefreshHeaderListener {
        void onStart(int headerHeight, int refreshPosition, int contentHeight);

        void onReset();

        void onMove(int currentY, int stateChange, int headerHeight);

        /**
         * 1: 下拉中, 2: 松开可刷新
         */
        void onStateChange(int status);

        void onRefresh();

        void onComplete(boolean refreshSuccess);

        void onCancel();
    }

    public PullRefreshLayout(Context context) {
        this(context, null);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        defaultRefreshPosition = UnitConvertUtil.dip2px(context, 60);
        headerView = new PullRefreshHeader(context);
        // Added in the constructor, so the header is the first child and XML children come after
        // it.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    /**
     * Ends a running refresh: the header reports the outcome and slides away. Does nothing when
     * no refresh is running, so callers may call it after every reply.
     */
    public void setRefreshFinish(boolean success) {
        if (!refreshing) {
            return;
        }
        refreshing = false;
        // Resetting to 0 makes the next drag report its first state again.
        pullState = 0;
        headerView.onComplete(success);
        animateOffsetTo(0, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also runs when a later animation cancels this one or detach ends
                // it; the check skips the reset if a refresh has begun by then.
                if (!refreshing) {
                    headerView.onReset();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ensureContent();
    }

    private void ensureContent() {
        if (contentView != null) {
            return;
        }
        // The first child that is not the header becomes the content; any further children are
        // never measured or laid out.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView) {
                contentView = child;
                break;
            }
        }
    }

    private int getRefreshPosition() {
        int headerHeight = headerView.getMeasuredHeight();
        // Releasing at or past the header's full height starts a refresh.
        return headerHeight > 0 ? headerHeight : defaultRefreshPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ensureContent();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int contentWidth = 0;
        int contentHeight = 0;
        if (contentView != null && contentView.getVisibility() != GONE) {
            // The content is measured with the parent's specs, and this layout wraps it plus
            // padding; the header adds nothing to the height.
            measureChild(contentView, widthMeasureSpec, heightMeasureSpec);
            contentWidth = contentView.getMeasuredWidth();
            contentHeight = contentView.getMeasuredHeight();
        }
        int width = resolveSize(contentWidth + horizontalPadding, widthMeasureSpec);
        int height = resolveSize(contentHeight + verticalPadding, heightMeasureSpec);
        // The header gets exactly the inner width and an unspecified height, so it takes its
        // natural height.
        headerView.measure(MeasureSpec.makeMeasureSpec(Math.max(0, width - horizontalPadding), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop() + offset;
        if (contentView != null) {
            contentView.layout(left, top, left + contentView.getMeasuredWidth(), top + contentView.getMeasuredHeight());
        }
        // The header sits directly above the content's top edge and moves with it.
        headerView.layout(left, top - headerView.getMeasuredHeight(), left + headerView.getMeasuredWidth(), top);
    }

    private boolean canPull() {
        // Pulling starts only while enabled, not refreshing or animating, and when the content
        // cannot scroll further up, that is, when it shows its top.
        return isEnabled() && contentView != null && !refreshing
                && (animator == null || !animator.isRunning()) && !contentView.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        ensureContent();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfPulled(ev);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                activePointerId = INVALID_POINTER;
                break;
            default:
                break;
        }
        // Once a drag has begun, the rest of the gesture goes to onTouchEvent instead of the
        // child.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                initialDownY = ev.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE: {
                startDragIfPulled(ev);
                if (beingDragged) {
                    int index = ev.findPointerIndex(activePointerId);
                    if (index < 0) {
                        return false;
                    }
                    // Example: a 120 px header caps the offset at 240 px, and negative travel
                    // clamps to 0.
                    int maxOffset = getRefreshPosition() * 2;
                    int target = (int) ((ev.getY(index) - initialMotionY) * DRAG_RATE);
                    moveTo(Math.max(0, Math.min(maxOffset, target)));
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                int index = ev.getActionIndex();
                activePointerId = ev.getPointerId(index);
                // The new finger continues from the current pull instead of jumping.
                initialMotionY = ev.getY(index) - offset / DRAG_RATE;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
                onSecondaryPointerUp(ev);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    release();
                }
                activePointerId = INVALID_POINTER;
                return false;
            default:
                break;
        }
        // Returning true keeps the gesture here even when no child took the down event.
        return true;
    }

    private void startDragIfPulled(MotionEvent ev) {
        if (beingDragged || !canPull()) {
            return;
        }
        int index = ev.findPointerIndex(activePointerId);
        if (index < 0) {
            return;
        }
        float y = ev.getY(index);
        // Only downward travel beyond the slop counts, so taps and upward scrolls stay with the
        // content.
        if (y - initialDownY > touchSlop) {
            beingDragged = true;
            // Rebasing by the slop starts the offset at 0 instead of jumping by the slop distance.
            initialMotionY = initialDownY + touchSlop;
            pullState = 0;
            headerView.onStart(headerView.getMeasuredHeight(), getRefreshPosition(),
                    contentView == null ? 0 : contentView.getHeight());
        }
    }

    private void onSecondaryPointerUp(MotionEvent ev) {
        int pointerIndex = ev.getActionIndex();
        if (ev.getPointerId(pointerIndex) == activePointerId) {
            // Only two pointers are tracked: when the active one lifts, the other of the first two
            // takes over.
            int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            activePointerId = ev.getPointerId(newPointerIndex);
            // Example: at offset 100 the new finger's Y minus 200 becomes the base, so the pull
            // does not jump.
            initialMotionY = ev.getY(newPointerIndex) - offset / DRAG_RATE;
        }
    }

    private void moveTo(int newOffset) {
        int delta = newOffset - offset;
        if (delta != 0) {
            offset = newOffset;
            // offsetTopAndBottom shifts the views without a new layout pass; onLayout reapplies
            // offset when a layout does happen.
            headerView.offsetTopAndBottom(delta);
            if (contentView != null) {
                contentView.offsetTopAndBottom(delta);
            }
        }
        // State changes are reported only while the finger drags, not during animations, and only
        // when the state changes.
        if (beingDragged) {
            int newState = offset >= getRefreshPosition() ? STATE_RELEASE_TO_REFRESH : STATE_PULLING;
            if (newState != pullState) {
                pullState = newState;
                headerView.onStateChange(newState);
            }
        }
        headerView.onMove(offset, pullState, headerView.getMeasuredHeight());
    }

    private void release() {
        // Example: with a 120 px header, releasing at 150 px refreshes and settles back to 120 px;
        // releasing at 100 px springs to 0.
        if (offset >= getRefreshPosition()) {
            refreshing = true;
            headerView.onRefresh();
            animateOffsetTo(getRefreshPosition(), null);
            if (refreshListener != null) {
                refreshListener.onRefresh();
            }
        } else {
            pullState = 0;
            headerView.onCancel();
            animateOffsetTo(0, new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!refreshing) {
                        headerView.onReset();
                    }
                }
            });
        }
    }

    private void animateOffsetTo(int target, Animator.AnimatorListener listener) {
        // Cancelling the running animation first keeps two animators from driving moveTo at once.
        if (animator != null) {
            animator.cancel();
        }
        // The animation starts from the current offset, so it continues from wherever the finger
        // or a previous animation left off.
        animator = ValueAnimator.ofInt(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveTo((Integer) animation.getAnimatedValue());
            }
        });
        if (listener != null) {
            animator.addListener(listener);
        }
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Jumps to the animation's end so the content is not left half pulled.
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
