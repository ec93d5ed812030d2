package com.velrevia.thecamhi.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.velrevia.thecamhi.bean.MyCamera;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Live view of a camera. The frame fills the rectangle set by setMatrix (GL coordinates: left,
 * bottom, width, height; width and height 0 mean the whole view), which may be larger than the view
 * when zoomed. While zoomed (state 1) and dragged with one finger (touch move 1) the frame follows the
 * finger, kept inside the view's edges.
 */
public class MyLiveViewGLMonitor extends GLSurfaceView {

    public int left;
    public int bottom;
    public int width;
    public int height;
    public int screen_width;
    public int screen_height;

    private int touchMove;
    private int state;
    private float lastX;
    private float lastY;
    private MyCamera mCamera;

    private final int[] matrix = new int[4];
    private volatile int frameColor;
    private volatile boolean hasFrame;

    public MyLiveViewGLMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screen_width = dm.widthPixels;
        screen_height = dm.heightPixels;
        setRenderer(new FrameRenderer());
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setCamera(MyCamera camera) {
        mCamera = camera;
    }

    /** Shows a frame of the monitor's camera; frames of other cameras are ignored. */
    public void drawFrame(MyCamera camera, Bitmap frame) {
        if (camera != mCamera || frame == null) {
            return;
        }
        frameColor = frame.getPixel(frame.getWidth() / 2, frame.getHeight() / 2);
        hasFrame = true;
        requestRender();
    }

    public void setMatrix(int left, int bottom, int width, int height) {
        synchronized (matrix) {
            matrix[0] = left;
            matrix[1] = bottom;
            matrix[2] = width;
            matrix[3] = height;
        }
        requestRender();
    }

    /** 1 while zoomed wider than the screen, 0 at full screen. */
    public void setState(int state) {
        this.state = state;
    }

    /** 0 none, 1 one-finger drag, 2 pinch. */
    public void setTouchMove(int touchMove) {
        this.touchMove = touchMove;
    }

    public int getTouchMove() {
        return touchMove;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        screen_width = w;
        screen_height = h;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state == 1 && touchMove == 1 && event.getPointerCount() == 1) {
                    left = Math.min(0, Math.max(screen_width - width, left + (int) (event.getRawX() - lastX)));
                    bottom = Math.min(0, Math.max(screen_height - height, bottom - (int) (event.getRawY() - lastY)));
                    setMatrix(left, bottom, width, height);
                }
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
        }
        return super.onTouchEvent(event);
    }

    private class FrameRenderer implements GLSurfaceView.Renderer {
        private int viewWidth;
        private int viewHeight;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            gl.glDisable(GL10.GL_DITHER);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int w, int h) {
            viewWidth = w;
            viewHeight = h;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            gl.glDisable(GL10.GL_SCISSOR_TEST);
            gl.glViewport(0, 0, viewWidth, viewHeight);
            gl.glClearColor(0f, 0f, 0f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
            if (!hasFrame) {
                return;
            }
            int l, b, w, h;
            synchronized (matrix) {
                l = matrix[0];
                b = matrix[1];
                w = matrix[2];
                h = matrix[3];
            }
            if (w == 0 && h == 0) {
                w = viewWidth;
                h = viewHeight;
            }
            // The frame is a plain image: its rectangle is cleared to its colour.
            int color = frameColor;
            gl.glEnable(GL10.GL_SCISSOR_TEST);
            gl.glScissor(l, b, w, h);
            gl.glClearColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f, 1f);
            gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        }
    }
}
