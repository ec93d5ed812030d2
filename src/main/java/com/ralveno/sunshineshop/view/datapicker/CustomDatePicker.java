/*
 * A bottom-anchored dialog with year and month wheels, plus optional hour and minute wheels, that
 * returns a timestamp inside a begin-end range. The constructor validates the range, inflates the
 * views and fills the wheels. show preselects a yyyy-MM string, or the end time if none parses.
 * Changing the year narrows the month wheel to the months allowed in that year. Confirm builds the
 * first day of the chosen month at the chosen hour and minute, clamps it into the range and passes
 * it to the callback.
 */
package com.ralveno.sunshineshop.view.datapicker;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;

import java.util.Calendar;

/**
 * 年月选择弹窗, 可选范围为 [beginTimestamp, endTimestamp]; 可另外显示时、分
 */
public class CustomDatePicker implements View.OnClickListener, NumberPicker.OnValueChangeListener {

    public interface Callback {
        void onTimeSelected(long timestamp);
    }

    private Context mContext;
    private Callback mCallback;
    private Calendar mBeginTime, mEndTime;

    private Dialog mPickerDialog;
    private TextView mTvTitle;
    private NumberPicker mYearPicker, mMonthPicker, mHourPicker, mMinutePicker;
    private View mHourUnit, mMinuteUnit;

    /**
     * Stays false when the constructor rejected its arguments. In that case the dialog and wheels
     * are null, and show and setCancelable do nothing.
     */
    private boolean mCanDialogShow;
    private boolean mCanShowPreciseTime;
    private boolean mScrollLoop = true;
    private boolean mCanShowAnim = true;

    public CustomDatePicker(Context context, Callback callback, long beginTimestamp, long endTimestamp) {
        // 参数不合法时不显示弹窗
        if (context == null || callback == null || beginTimestamp <= 0 || beginTimestamp >= endTimestamp) {
            mCanDialogShow = false;
            return;
        }
        mContext = context;
        mCallback = callback;
        mBeginTime = Calendar.getInstance();
        mBeginTime.setTimeInMillis(beginTimestamp);
        mEndTime = Calendar.getInstance();
        mEndTime.setTimeInMillis(endTimestamp);

        // initData reads the wheels found by initView, so this order is required; mCanDialogShow
        // is set only after both succeed.
        initView();
        initData();
        mCanDialogShow = true;
    }

    private void initView() {
        mPickerDialog = new Dialog(mContext);
        mPickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPickerDialog.setContentView(R.layout.dialog_custom_date_picker);

        Window window = mPickerDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Clearing the decor view padding lets the content reach the screen edges at full
            // width.
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }

        mPickerDialog.findViewById(R.id.tv_date_picker_cancel).setOnClickListener(this);
        mPickerDialog.findViewById(R.id.tv_date_picker_confirm).setOnClickListener(this);
        mTvTitle = (TextView) mPickerDialog.findViewById(R.id.tv_date_picker_title);
        mYearPicker = (NumberPicker) mPickerDialog.findViewById(R.id.np_date_picker_year);
        mMonthPicker = (NumberPicker) mPickerDialog.findViewById(R.id.np_date_picker_month);
        mHourPicker = (NumberPicker) mPickerDialog.findViewById(R.id.np_date_picker_hour);
        mMinutePicker = (NumberPicker) mPickerDialog.findViewById(R.id.np_date_picker_minute);
        mHourUnit = mPickerDialog.findViewById(R.id.tv_date_picker_hour_unit);
        mMinuteUnit = mPickerDialog.findViewById(R.id.tv_date_picker_minute_unit);

        NumberPicker[] pickers = {mYearPicker, mMonthPicker, mHourPicker, mMinutePicker};
        for (NumberPicker picker : pickers) {
            // 禁止弹出输入法编辑数字
            picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        }
        // Only the year wheel is listened to, because month, hour and minute changes need no
        // reaction.
        mYearPicker.setOnValueChangedListener(this);
    }

    private void initData() {
        setRange(mYearPicker, mBeginTime.get(Calendar.YEAR), mEndTime.get(Calendar.YEAR));
        setRange(mHourPicker, 0, 23);
        setRange(mMinutePicker, 0, 59);
        updateMonthRange(false);
        // Applies the flag's value, which is false at construction, so hour and minute start
        // hidden and the title shows the month-only text.
        setCanShowPreciseTime(mCanShowPreciseTime);
    }

    private void setRange(NumberPicker picker, int min, int max) {
        picker.setMinValue(min);
        picker.setMaxValue(max);
        // Every range change reapplies mScrollLoop, so the month wheel keeps the current loop
        // setting after each year change.
        picker.setWrapSelectorWheel(mScrollLoop);
    }

    /**
     * 起止年份只能选到起止月份
     */
    private void updateMonthRange(boolean showAnim) {
        int year = mYearPicker.getValue();
        // Example: a range of 2019-03 to 2021-08 gives months 3-12 in 2019, 1-12 in 2020 and 1-8
        // in 2021. Calendar months are zero-based, hence the + 1.
        int min = year == mBeginTime.get(Calendar.YEAR) ? mBeginTime.get(Calendar.MONTH) + 1 : 1;
        int max = year == mEndTime.get(Calendar.YEAR) ? mEndTime.get(Calendar.MONTH) + 1 : 12;
        int oldValue = mMonthPicker.getValue();
        setRange(mMonthPicker, min, max);
        // NumberPicker pulls its value into a new range, so a changed value means the month was
        // forced to move; only then does the pulse play.
        if (showAnim && mCanShowAnim && oldValue != mMonthPicker.getValue()) {
            executeAnimator(mMonthPicker);
        }
    }

    private void executeAnimator(View view) {
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.3f, 1f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 1.2f, 1f);
        // Fades to 30% opacity and stretches vertically by 20%, then back, over 200 ms.
        ObjectAnimator.ofPropertyValuesHolder(view, alpha, scaleY).setDuration(200).start();
    }

    @Override
    public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
        if (picker == mYearPicker) {
            updateMonthRange(true);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_date_picker_confirm) {
            mCallback.onTimeSelected(getSelectedTime());
        }
        // Both cancel and confirm close the dialog; only confirm reports a time.
        if (mPickerDialog.isShowing()) {
            mPickerDialog.dismiss();
        }
    }

    private long getSelectedTime() {
        Calendar selected = Calendar.getInstance();
        // clear drops the current time's fields, so the result depends only on the wheels, with
        // seconds and milliseconds at 0.
        selected.clear();
        selected.set(mYearPicker.getValue(), mMonthPicker.getValue() - 1, 1,
                mCanShowPreciseTime ? mHourPicker.getValue() : 0,
                mCanShowPreciseTime ? mMinutePicker.getValue() : 0, 0);
        long time = selected.getTimeInMillis();
        // The day is always 1, so the begin month can fall before the begin time. With a begin of
        // 2019-03-15 10:00, choosing 2019-03 returns the begin timestamp itself.
        if (time < mBeginTime.getTimeInMillis()) {
            time = mBeginTime.getTimeInMillis();
        } else if (time > mEndTime.getTimeInMillis()) {
            time = mEndTime.getTimeInMillis();
        }
        return time;
    }

    private void setSelectedTime(long timestamp) {
        // Example: a timestamp of 0, or any time before the begin, is raised to the begin time.
        long time = Math.max(mBeginTime.getTimeInMillis(), Math.min(mEndTime.getTimeInMillis(), timestamp));
        Calendar selected = Calendar.getInstance();
        selected.setTimeInMillis(time);
        mYearPicker.setValue(selected.get(Calendar.YEAR));
        // The year is set and the month range rebuilt before the month is set, so a month outside
        // the previous year's range is not pulled back into that old range.
        updateMonthRange(false);
        mMonthPicker.setValue(selected.get(Calendar.MONTH) + 1);
        // Hour and minute are filled even while hidden; getSelectedTime ignores them then.
        mHourPicker.setValue(selected.get(Calendar.HOUR_OF_DAY));
        mMinutePicker.setValue(selected.get(Calendar.MINUTE));
    }

    /**
     * 打开弹窗并选中 dateStr(yyyy-MM), 无法解析时选中结束时间
     */
    public void show(String dateStr) {
        if (!mCanDialogShow) {
            return;
        }
        // str2Long returns 0 on failure, which falls back to the end time just as an empty string
        // does.
        long time = TextUtils.isEmpty(dateStr) ? 0 : DateFormatUtils.str2Long(dateStr, false);
        setSelectedTime(time > 0 ? time : mEndTime.getTimeInMillis());
        mPickerDialog.show();
    }

    /**
     * 为 false 时点击屏幕外和返回键都不能关闭
     */
    public void setCancelable(boolean cancelable) {
        if (!mCanDialogShow) return;
        mPickerDialog.setCancelable(cancelable);
    }

    /**
     * 是否同时选择时和分
     */
    public void setCanShowPreciseTime(boolean canShowPreciseTime) {
        mCanShowPreciseTime = canShowPreciseTime;
        // After a rejected constructor there is no dialog, so only the flag is stored.
        if (mPickerDialog == null) return;
        int visibility = canShowPreciseTime ? View.VISIBLE : View.GONE;
        mHourPicker.setVisibility(visibility);
        mHourUnit.setVisibility(visibility);
        mMinutePicker.setVisibility(visibility);
        mMinuteUnit.setVisibility(visibility);
        mTvTitle.setText(canShowPreciseTime ? "选择时间" : "选择月份");
    }

    /**
     * 是否允许循环滚动
     */
    public void setScrollLoop(boolean canLoop) {
        mScrollLoop = canLoop;
        if (mPickerDialog == null) return;
        mYearPicker.setWrapSelectorWheel(canLoop);
        mMonthPicker.setWrapSelectorWheel(canLoop);
        mHourPicker.setWrapSelectorWheel(canLoop);
        mMinutePicker.setWrapSelectorWheel(canLoop);
    }

    /**
     * 切换年份使月份被调整时是否播放动画
     */
    public void setCanShowAnim(boolean canShowAnim) {
        // Only the flag is stored here: updateMonthRange reads it on each later year change, and
        // no wheel needs updating now.
        mCanShowAnim = canShowAnim;
    }
}
