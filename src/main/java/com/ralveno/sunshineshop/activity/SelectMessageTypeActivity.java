/*
 * Shows a panel anchored to the bottom of the screen with two choices that each open
 * PublishNotifyActivity, plus a cancel option. onCreate sizes the window to full width and content
 * height at the bottom. It then binds the views in initView before setupEvent attaches listeners,
 * which need those views. The back key and touches outside the panel close it.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;

//只用于提供数据，内容交给跳转之后的类处理。
public class SelectMessageTypeActivity extends Activity {
    TextView tvPublic;
    TextView tvNotification;
    TextView tvCancle;
    LinearLayout llRoot;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_message_type_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 根据上面属性、当前Activity的Theme属性以及onTouchEvent方法来一起决定这个Activity的显示
        getWindow().setGravity(Gravity.BOTTOM);
        // 设置点击外部区域是否退出这个Activity
        setFinishOnTouchOutside(true);
        initView();
        setupEvent();
    }

    /**
     * The public option passes 1 and the notification option passes 2 to launch, with no further
     * data. Each then finishes so that the chooser does not stay underneath.
     */
    private void setupEvent() {
        tvPublic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishNotifyActivity.launch(SelectMessageTypeActivity.this,1,null,null);
                finish();
            }
        });

        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PublishNotifyActivity.launch(SelectMessageTypeActivity.this,2,null,null);
                finish();
            }
        });

        tvCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public void initView() {
        llRoot = (LinearLayout) findViewById(R.id.ll_root);
        tvPublic = (TextView) findViewById(R.id.tv_public);
        tvNotification = (TextView) findViewById(R.id.tv_notification);
        tvCancle = (TextView) findViewById(R.id.tv_cancle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back only finishes this activity.
        finish();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A down touch counts as inside when it lies within llRoot's size plus 10 px to the
            // left, top and right and 20 px below. For example, with a 400 px tall root, a touch
            // at y 415 is kept and one at y 425 closes the activity. All other actions are
            // consumed without effect.
            if (event.getX() >= -10 && event.getY() >= -10 && event.getX() < llRoot.getWidth() + 10 && event.getY() < llRoot.getHeight() + 20) {
                return true;
            } else {
                finish();
            }
        }
        return true;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, SelectMessageTypeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed when the caller's context is not an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
