/*
 * Shows check results for one form type, split into an unchecked tab and a checked tab, each shown
 * as a fragment in content_layout. launch passes the type, the name and both counts. handleCreate
 * styles the unchecked tab, then asynchronously requests the year list and the result counts.
 * Every response reaches inflateContentViews through basicHandler and is dispatched by class:
 * years are cached, categories are merged with the years into the filter menu, and a result
 * response updates the counts and rebuilds the current tab's fragment. A filter choice or a
 * FormSubmitSuccessEvent triggers a fresh result request with the current filters.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;
import com.ralveno.sunshineshop.fragment.CheckResultCheckedFragment;
import com.ralveno.sunshineshop.fragment.CheckResultUnCheckFragment;
import com.ralveno.sunshineshop.model.SortOption;
import com.ralveno.sunshineshop.request.CategoryRequest;
import com.ralveno.sunshineshop.request.CheckResultRequest;
import com.ralveno.sunshineshop.request.FilterRequest;
import com.ralveno.sunshineshop.response.CategoryResponse;
import com.ralveno.sunshineshop.response.CheckResultResponse;
import com.ralveno.sunshineshop.response.CheckResultShopListResponse;
import com.ralveno.sunshineshop.response.CheckResultTopInfoResponse;
import com.ralveno.sunshineshop.response.SelectTimeResponse;
import com.ralveno.sunshineshop.view.SortOptionMenu;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.data.OnGetDataListener;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CheckResultActivity extends BaseActivity implements OnGetDataListener,
        SortOptionMenu.OptionSelectListener {

    /**
     * These extra keys are written by launch and read back in handleCreate.
     */
    public static final String FORM_NAME = "form_name";
    public static final String FORM_TYPE = "form_type";
    public static final String CHECKED_NUM = "checked_num";
    public static final String UNCHECKED_NUM = "unchecked_num";
    private RelativeLayout rlUncheck;
    private TextView tvTitle;
    private RelativeLayout rlChecked;
    private TextView tvUncheckTip;
    private TextView tvUncheckNum;
    private TextView tvUncheckUnit;
    private TextView tvCheckedTip;
    private TextView tvCheckedNum;
    private TextView tvCheckedUnit;
    private String formName;
    private int formType;
    private int checkedNum;
    private int unCheckedNum;

    /**
     * These are the current filters and tab, kept in public fields. Both filter strings start
     * empty and are reset to empty before each menu choice is applied. mCheckType is 0 for the
     * unchecked tab and 1 for the checked tab.
     */
    public String mYear = "";
    public String mAreaId = "";
    public int mCheckType = 0;

    private CheckResultUnCheckFragment unCheckFragment;
    private CheckResultCheckedFragment checkedFragment;
    /**
     * Holds the fragment most recently placed in content_layout, which is also passed to the sort
     * menu. It stays null until a tab tap or the first result response.
     */
    private Fragment mCurrentFragment;
    private FragmentManager fm;

    SortOptionMenu sortOptionMenu;
    /**
     * Holds the category options from the server, with the cached year options inserted in front.
     */
    List<SortOption> categoryList;
    private List<SortOption> years;
    /**
     * Stays true until the menu is shown for the first time. Its value is passed to
     * showSortOptionMenu.
     */
    boolean isFirstShow = true;

    /**
     * All four values travel as intent extras. A non-Activity context needs FLAG_ACTIVITY_NEW_TASK
     * to start an activity.
     */
    public static void launch(Context context, int formType, String formName, int checkedNum, int unCheckedNum) {
        Intent intent = new Intent(context, CheckResultActivity.class);
        intent.putExtra(FORM_TYPE, formType);
        intent.putExtra(FORM_NAME, formName);
        intent.putExtra(CHECKED_NUM, checkedNum);
        intent.putExtra(UNCHECKED_NUM, unCheckedNum);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleCreate() {
        super.handleCreate();

        //注册订阅者
        EventBus.getDefault().register(this);

        // The EventBus registration above is paired with the unregister in onDestroy. Without that
        // pairing, the bus would keep delivering events to a finished activity. Missing int extras
        // default to 0.
        formName = getIntent().getStringExtra(FORM_NAME);
        formType = getIntent().getIntExtra(FORM_TYPE, 0);
        checkedNum = getIntent().getIntExtra(CHECKED_NUM, 0);
        unCheckedNum = getIntent().getIntExtra(UNCHECKED_NUM, 0);

        // The views used here were bound in initContentView.
        tvTitle.setText(formName);

        //default select uncheck
        rlUncheck.setBackgroundResource(R.drawable.bg_corner6_solid_color_ffffffff_stroke_color_ffeeeeee);
        tvUncheckTip.setTextColor(getResources().getColor(R.color.color_FF333333));
        tvUncheckNum.setText(unCheckedNum + "");
        tvUncheckNum.setTextColor(getResources().getColor(R.color.color_FF488DEE));
        tvUncheckUnit.setTextColor(getResources().getColor(R.color.color_FF488DEE));
        // The checked count gets its number here but not the highlight colors, because the
        // unchecked tab is the one selected at start.
        tvCheckedNum.setText(checkedNum + "");

        // fm is kept for the transactions in customOnClick and refreshResult.
        fm = getSupportFragmentManager();

        // Both requests run asynchronously, so their responses can arrive in either order. The
        // years must be cached before a category response arrives, or the menu shows no year
        // options.
        getYearList();

        getCheckResult();
    }

    //表单提交成功后在主线程刷新结果
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FormSubmitSuccessEvent event) {
        // The counts are refetched with the current filters, so the screen reflects the submitted
        // form.
        if (null != event) {
            Log.e("event", "刷新成功!!a");
            getCheckResult();
        }
    }

    @Override
    protected void onDestroy() {
        //取消订阅
        EventBus.getDefault().unregister(this);
        // Unregistering happens before super.onDestroy, so no event is delivered while the
        // activity is being torn down.
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public View initContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_check_result_layout, null);
        rlUncheck = (RelativeLayout) contentView.findViewById(R.id.rl_uncheck);
        tvTitle = (TextView) contentView.findViewById(R.id.tv_title);
        rlChecked = (RelativeLayout) contentView.findViewById(R.id.rl_checked);
        tvUncheckTip = (TextView) contentView.findViewById(R.id.tv_uncheck_tip);
        tvUncheckNum = (TextView) contentView.findViewById(R.id.tv_unchecked_num);
        tvUncheckUnit = (TextView) contentView.findViewById(R.id.tv_uncheck_unit);
        tvCheckedTip = (TextView) contentView.findViewById(R.id.tv_checked_tip);
        tvCheckedNum = (TextView) contentView.findViewById(R.id.tv_checked_num);
        tvCheckedUnit = (TextView) contentView.findViewById(R.id.tv_checked_unit);

        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
        contentView.findViewById(R.id.rl_checked).setOnClickListener(this);
        contentView.findViewById(R.id.rl_uncheck).setOnClickListener(this);
        contentView.findViewById(R.id.tv_select).setOnClickListener(this);
        return contentView;
    }

    /**
     * The form type is sent as a string, so formType 2 becomes "2". The area and year are sent
     * exactly as currently selected, which is empty after a reset.
     */
    public void getCheckResult() {
        CheckResultRequest req = new CheckResultRequest(this);
        req.examType = formType + "";
        req.areaId = mAreaId;
        req.year = mYear;
        DataServer.asyncGetData(req, CheckResultResponse.class, basicHandler);
    }

    /**
     * Called on every tap of the select control. The menu only appears once this response arrives.
     */
    public void getCategoryList() {
        CategoryRequest req = new CategoryRequest(this);
        DataServer.asyncGetData(req, CategoryResponse.class, basicHandler);
    }

    public void getYearList() {
        FilterRequest req = new FilterRequest();
        req.all = 1;
        DataServer.asyncGetData(req, SelectTimeResponse.class, basicHandler);
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        // A transaction is opened for every click and committed at the end, even when no fragment
        // was replaced, as with back or select.
        FragmentTransaction ft = fm.beginTransaction();

        if (v.getId() == R.id.tv_select) {
            // A second tap in quick succession is ignored, so it does not send a duplicate
            // category request.
            if (CheckUtils.isFastDoubleClick()) return;
            getCategoryList();
        } else if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.rl_checked) {
            mCheckType = 1;
            rlChecked.setBackgroundResource(R.drawable.bg_corner6_solid_color_ffffffff_stroke_color_ffeeeeee);
            tvCheckedTip.setTextColor(getResources().getColor(R.color.color_FF333333));
            tvCheckedNum.setTextColor(getResources().getColor(R.color.color_FF488DEE));
            tvCheckedUnit.setTextColor(getResources().getColor(R.color.color_FF488DEE));

            rlUncheck.setBackgroundResource(R.drawable.bg_corner6_solid_color_fff3f4f7_stroke_color_ffeeeeee);
            tvUncheckTip.setTextColor(getResources().getColor(R.color.color_FF9EA5BA));
            tvUncheckNum.setTextColor(getResources().getColor(R.color.color_FF9EA5BA));
            tvUncheckUnit.setTextColor(getResources().getColor(R.color.color_FF9EA5BA));

            checkedFragment = CheckResultCheckedFragment.getCheckResultFragment(mYear, mAreaId, formType, mCheckType, checkedNum, unCheckedNum);
            ft.replace(R.id.content_layout, checkedFragment);
            mCurrentFragment = checkedFragment;
        }


        // The view ids are distinct, so at most one of these tab branches runs per click.
        if (v.getId() == R.id.rl_uncheck) {
            mCheckType = 0;
            rlUncheck.setBackgroundResource(R.drawable.bg_corner6_solid_color_ffffffff_stroke_color_ffeeeeee);
            tvUncheckTip.setTextColor(getResources().getColor(R.color.color_FF333333));
            tvUncheckNum.setTextColor(getResources().getColor(R.color.color_FF488DEE));
            tvUncheckUnit.setTextColor(getResources().getColor(R.color.color_FF488DEE));

            rlChecked.setBackgroundResource(R.drawable.bg_corner6_solid_color_fff3f4f7_stroke_color_ffeeeeee);
            tvCheckedTip.setTextColor(getResources().getColor(R.color.color_FF9EA5BA));
            tvCheckedNum.setTextColor(getResources().getColor(R.color.color_FF9EA5BA));
            tvCheckedUnit.setTextColor(getResources().getColor(R.color.color_FF9EA5BA));

            unCheckFragment = CheckResultUnCheckFragment.getCheckResultFragment(mYear, mAreaId, formType, mCheckType, checkedNum, unCheckedNum);
            ft.replace(R.id.content_layout, unCheckFragment);
            mCurrentFragment = unCheckFragment;
        }
        // commitAllowingStateLoss lets the commit go through even after the state is saved, for
        // example when a response arrives late. The change may then be lost if the activity is
        // restored.
        ft.commitAllowingStateLoss();
    }

    /**
     * 隐藏Fragment
     */
    private void hideFragment(Fragment fragment, FragmentTransaction ft) {
        if (fragment != null) {
            ft.hide(fragment);
        }
    }

    @Override
    protected void inflateContentViews(Object msg) {
        super.inflateContentViews(msg);

        // Shop list and top info responses carry their own listener and are forwarded to it, so
        // the fragment that requested them handles the data.
        if (msg instanceof CheckResultShopListResponse) {
            ((CheckResultShopListResponse) msg).getOnGetDataListener().onGetData(msg);
        } else if (msg instanceof CheckResultTopInfoResponse) {
            ((CheckResultTopInfoResponse) msg).getOnGetDataListener().onGetData(msg);
        } else if (msg instanceof SelectTimeResponse) {
            SelectTimeResponse resp = (SelectTimeResponse) msg;
            if (resp.code == 0) {
                // The old year list is cleared before its reference is replaced by the new result.
                if (years != null && years.size() > 0)
                    years.clear();
                years = resp.result;

                // Each year is marked with type 0 and given a position-based id. For example,
                // three years get the ids "0tag", "1tag" and "2tag".
                for (int i = 0; i < years.size(); i++) {
                    years.get(i).type = 0;
                    years.get(i).id = i + "tag";
                }
            } else {
                if (!TextUtils.isEmpty(resp.msg)) {
                    showToast(resp.msg);
                }
            }
        } else if (msg instanceof CategoryResponse) {
            CategoryResponse response = (CategoryResponse) msg;
            if (response.code == 0) {
                if (categoryList != null && categoryList.size() > 0)
                    categoryList.clear();
                categoryList = response.result;
                if (years != null && years.size() > 0) {
                    // Years are inserted at index 0, so they come first. For example, 2 years and
                    // 5 categories give 7 options, with the years at 0 and 1.
                    categoryList.addAll(0, years);
                }

                // The menu is created once and reused, and this activity is its selection
                // listener.
                if (sortOptionMenu == null) {
                    sortOptionMenu = new SortOptionMenu();
                    sortOptionMenu.setOptionSelectListener(this);
                }
                sortOptionMenu.showSortOptionMenu(mCurrentFragment, "CHECK", isFirstShow, categoryList);
                if (isFirstShow)
                    isFirstShow = false;
            } else {
                if (!TextUtils.isEmpty(response.msg))
                    ToastUtil.show(DDApplication.mContext, response.msg);
            }
        }else if (msg instanceof CheckResultResponse) {
            CheckResultResponse resp = (CheckResultResponse) msg;
            if (resp.code == 0) {
                if (null==resp || null== resp.result) return;
                // Each count is applied only when it is not -1. A value of -1 leaves the previous
                // count and its text in place.
                if (resp.result.已检查药店!=-1) {
                    checkedNum=resp.result.已检查药店;
                    tvCheckedNum.setText(checkedNum + "");
                }

                if (resp.result.未检查药店!=-1) {
                    unCheckedNum=resp.result.未检查药店;
                    tvUncheckNum.setText(unCheckedNum + "");
                }

                // The fragment is rebuilt even when the counts are unchanged, so it picks up the
                // latest filters. On the first response, this is how the unchecked tab's fragment
                // first appears, since mCheckType starts at 0.
                refreshResult();
            } else {
                if (!TextUtils.isEmpty(resp.msg))
                    showToast(resp.msg);
            }
        }
    }

    @Override
    public void onOptionSelected(SortOptionMenu.OptionResult result) {
        if (result != null) {
            // Both filters are cleared first, so a choice without a street or year removes that
            // old filter instead of keeping it.
            mAreaId = "";
            mYear = "";
            if (result.street != null && result.street.id != null) {
                mAreaId = result.street.id;
            }
            if (result.year != null && result.year.name != null) {
                // The year's name, not its id, is sent as the year filter.
                mYear = result.year.name;
            }
            getCheckResult();
        }
    }

    /**
     * 刷新结果
     */
    private void refreshResult() {
        Log.e("asr", "mAreaId=" + mAreaId + " ,mYear=" + mYear);
        // Any mCheckType other than 0 selects the checked fragment. The chosen fragment receives
        // the latest filters and counts and replaces whatever is in content_layout.
        if (mCheckType == 0) {
            mCurrentFragment = CheckResultUnCheckFragment.getCheckResultFragment(mYear, mAreaId, formType, mCheckType, checkedNum, unCheckedNum);
        } else {
            mCurrentFragment = CheckResultCheckedFragment.getCheckResultFragment(mYear, mAreaId, formType, mCheckType, checkedNum, unCheckedNum);
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.content_layout, mCurrentFragment);
        ft.commitAllowingStateLoss();
    }

    //列表数据由各Fragment自行处理
    @Override
    public void onGetData(Object data) {
    }
}
