/*
 * A pull-to-refresh loading header that shows a static image scaled to the pull distance, then
 * switches to a frame-by-frame animation image while refreshing. onLoadingDrawableSet finds the
 * animation view and fixes its pixel size, and onPullImpl grows the header image up to that same
 * size. refreshingImpl starts the frame loop. startTranslateAnimation slides the animation image
 * one screen width to the right and then resets the owning view. A delayed handler message repeats
 * that reset in case the animation end callback never fires; the animationRunning flag and the
 * identity of the current AnimationSet keep the two reset paths from both acting on one run.
 */
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.soldaren.R;
import com.soldaren.commons.log.NLog;
import com.soldaren.commons.utils.DeviceUtils;

public class NLoadingLayout extends LoadingLayout {

    private ImageView animation_image;
    private int width;
    private int height;
    private AnimationDrawable mFrameAnimation;

    public NLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection,
            TypedArray attrs) {
        super(context, mode, scrollDirection, attrs);
        // FIT_XY lets the header image stretch to whatever width and height onPullImpl assigns,
        // instead of keeping its aspect ratio.
        mHeaderImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    @Override
    public void onLoadingDrawableSet(Drawable imageDrawable) {
        // The inner layout must hold a view with this id whose drawable is an AnimationDrawable,
        // or the cast fails; the width and height stored here stay zero until this runs, so
        // onPullImpl would size the header image to nothing before it.
        animation_image = (ImageView) getInnerLayout().findViewById(R.id.animation_image);
        mFrameAnimation = (AnimationDrawable) animation_image.getDrawable();
        // The box is 100 by 60 density-independent units turned into pixels, e.g. at density 2.0
        // it is 200 by 120 pixels.
        width = (int) (DeviceUtils.getDensity() * 100);
        height = (int) (DeviceUtils.getDensity() * 60);
        // 获取 animation_image的布局参数
        ViewGroup.LayoutParams params = animation_image.getLayoutParams();
        params.height = height;
        params.width = width;
        animation_image.setLayoutParams(params);
    }

    @Override
    protected void pullToRefreshImpl() {
        // NOOP
    }

    @Override
    protected void refreshingImpl() {
        // Starts only when not already running, so repeated refreshing calls don't restart the
        // frames; the animation image replaces the header image in the same step.
        if (null != mFrameAnimation && !mFrameAnimation.isRunning()) {
            animation_image.setVisibility(View.VISIBLE);
            mHeaderImage.setVisibility(View.GONE);
            mFrameAnimation.start();
        }
    }

    @Override
    protected void releaseToRefreshImpl() {
        // NOOP
    }

    @Override
    protected void resetImpl() {
        // NOOP
    }

    @Override
    protected int getDefaultDrawableResId() {
        return R.drawable.loading_00;
    }

    @Override
    public void hideAllViews() {
        super.hideAllViews();
        // Only a visible animation image is demoted to INVISIBLE; a GONE one stays GONE.
        if (animation_image.getVisibility() == View.VISIBLE) {
            animation_image.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        // Each pull brings back the header image and hides the animation image left over from a
        // previous refresh.
        if (mHeaderImage.getVisibility() != View.VISIBLE) {
            mHeaderImage.setVisibility(View.VISIBLE);
        }
        if (animation_image.getVisibility() != View.GONE) {
            animation_image.setVisibility(View.INVISIBLE);
        }
        // 获取头部图像的布局参数
        ViewGroup.LayoutParams params = mHeaderImage.getLayoutParams();
        // The scale is capped at 1, so the header image never outgrows the animation box: scale
        // 0.5 with a 200 by 120 box gives 100 by 60, while 1.7 gives the full 200 by 120.
        params.height = (int) (height * (scaleOfLayout > 1 ? 1 : scaleOfLayout));
        params.width = (int) (width * (scaleOfLayout > 1 ? 1 : scaleOfLayout));
        mHeaderImage.setLayoutParams(params);
        mHeaderImage.setScaleType(ImageView.ScaleType.FIT_XY);
    }

    private AnimationSet set;
    /**
     * Set when a slide starts and cleared only by the end callback or the fallback message, so it
     * blocks overlapping slides.
     */
    private boolean animationRunning = false;

    private void resetImageRotation() {
    }

    private Handler clearHandler;

    public void startTranslateAnimation(PullToRefreshBase owner) {
        // A second call during a running slide does nothing, including not posting another
        // fallback message.
        if (!animationRunning) {
            animationRunning = true;
            resetImageRotation();
            int[] cur_location = new int[2];
            int[] dest_location = new int[2];
            // The start point is the view's current scroll offset; the end moves x by a full
            // screen width and keeps y, so the slide is purely horizontal.
            cur_location[0] = animation_image.getScrollX();
            cur_location[1] = animation_image.getScrollY();
            dest_location[0] = (int) ((DeviceUtils.getScreenWidth()) * 1.0);
            dest_location[1] = cur_location[1];

            set = new AnimationSet(false);
            // 添加水平平移动画
            TranslateAnimation tranAnim = new TranslateAnimation(cur_location[0],
                    dest_location[0], cur_location[1], dest_location[1]);
            tranAnim.setInterpolator(new LinearInterpolator());

            // The image stays at the end position until clearAnimation in one of the reset paths
            // puts it back.
            tranAnim.setFillAfter(true);// 设置一个动画效果执行完毕后，View对象保留在终止的位置。
            set.addAnimation(tranAnim);
            // A duration set on the AnimationSet applies to its child, so the slide takes 800 ms.
            set.setDuration(800);
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                    mHeaderImage.setVisibility(View.GONE);

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    NLog.log("mafg", "animationRunning-------onAnimationEnd==================" + animationRunning);
                    // Stops the frame loop, removes the held translation, hides the image, then
                    // resets the owner; the flag is cleared last so the fallback message sees the
                    // run as finished.
                    mFrameAnimation.stop();
                    animation_image.clearAnimation();
                    animation_image.setVisibility(View.INVISIBLE);
                    if (owner != null) {
                        owner.setState(PullToRefreshBase.State.RESET);
                    }
                    animationRunning = false;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });

            animation_image.startAnimation(set);

            // 兜底：动画结束回调未触发时，延时复位
            if (clearHandler == null) {
                // Created once and reused for later slides; its owner reference comes from the
                // call that created it.
                clearHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        NLog.log("mafg", "animationRunning-------handleMessage==================" + animationRunning + "" + "==" + (msg.obj == set));
                        if (msg.obj != set) {
                            NLog.log("mafg", "msg.obj=======" + msg.obj);
                            NLog.log("mafg", "set=======" + set);
                        }
                        //只处理当前动画对应的消息
                        if (msg.what == 1 && animationRunning && msg.obj == set) {
                            NLog.log("mafg", "animationRunning-----------------if");
                            mFrameAnimation.stop();
                            animation_image.clearAnimation();
                            animation_image.setVisibility(View.INVISIBLE);
                            if (owner != null) {
                                owner.setState(PullToRefreshBase.State.RESET);
                            }
                            animationRunning = false;
                        }
                    }
                };
            }


            Message message = clearHandler.obtainMessage();
            message.what = 1;
            message.obj = set;
            // 1500 ms is later than the 800 ms slide, so normally onAnimationEnd has already
            // cleared the flag and this message does nothing.
            clearHandler.sendMessageDelayed(message, 1500);
        }
    }

}
