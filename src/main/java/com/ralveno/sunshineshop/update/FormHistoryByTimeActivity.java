/*
 * Shows a pharmacy's form inspection history as one tab per year. launch puts the pharmacy id and
 * form type into the intent, initContentView reads them back, and requestData sends them in an
 * asynchronous request with basicHandler as the callback. inflateContentViews handles a
 * FormHistoryByTimeNewestResponse as follows. Each result entry with a non-empty year becomes a
 * tab title and a FromHistoryByTimeFragment holding that year's data, and the pager and sliding
 * tabs are then bound to those lists. An empty result shows the no-data layout instead.
 */
package com.ralveno.sunshineshop.update;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.BaseActivity;
import com.ralveno.sunshineshop.request.FormHistoryListNewestRequest;
import com.ralveno.sunshineshop.response.FormHistoryByTimeNewestResponse;
import com.ralveno.sunshineshop.response.FormHistoryByTimeResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.EasyFragmentAdapter;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.slidingtab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

public class FormHistoryByTimeActivity extends BaseActivity {
    public static final String YEAR1 = "2020";
    public static final String YEAR2 = "2019";
    private SlidingTabLayout stlSlidingTabLayout;
    private ViewPager vpViewPager;
    /**
     * Kept parallel with titleNames: index i here is the page whose tab title is titleNames at
     * index i, which getPageTitle relies on.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    private List<String> titleNames = new ArrayList<>();
    private LinearLayout ll_data, ll_nodata;
    private String pharmacyId = "";
    private String formType = "";

    public static void launch(Context context, String pharmacyId, String formType) {
        Intent intent = new Intent(context, FormHistoryByTimeActivity.class);
        intent.putExtra("pharmacy_id", pharmacyId);
        intent.putExtra("form_type", formType);
        // Starting an activity from a non-Activity context such as the application context
        // requires FLAG_ACTIVITY_NEW_TASK, because there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        // The whole tab set is built from this single response; nothing else here loads history.
        requestData();
    }

    @Override
    public View initContentView() {
        // These extras are read before the layout is built so requestData can send them; if launch
        // was not used they come back null and are sent that way.
        pharmacyId = getIntent().getStringExtra("pharmacy_id");
        formType = getIntent().getStringExtra("form_type");
        View contentView = getLayoutInflater().inflate(R.layout.activity_notify_detail_list_layout, null);
        vpViewPager = (ViewPager) contentView.findViewById(R.id.vp_viewpager);
        stlSlidingTabLayout = (SlidingTabLayout) contentView.findViewById(R.id.stl_sliding_tab);
        ll_data = (LinearLayout) contentView.findViewById(R.id.ll_data);
        ll_nodata = (LinearLayout) contentView.findViewById(R.id.ll_nodata);

        ((TextView) contentView.findViewById(R.id.tv_tilte)).setText("巡检历史");
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);
        return contentView;
    }

    public void requestData() {
        FormHistoryListNewestRequest request = new FormHistoryListNewestRequest();
        request.formType = formType;
        request.pharmacyId = pharmacyId;
        DataServer.asyncGetData(request, FormHistoryByTimeNewestResponse.class, basicHandler);
    }

    @Override
    protected void customOnClick(View view) {
        super.customOnClick(view);
        if (view.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void inflateContentViews(Object object) {
        super.inflateContentViews(object);
        // A FormHistoryByTimeResponse is not handled here but forwarded to the listener it
        // carries.
        if (object instanceof FormHistoryByTimeResponse) {
            ((FormHistoryByTimeResponse) object).getOnGetDataListener().onGetData(object);
        } else if (object instanceof FormHistoryByTimeNewestResponse) {
            FormHistoryByTimeNewestResponse response = (FormHistoryByTimeNewestResponse) object;
            // Only code 0 counts as success; any other code falls to the toast branch and leaves
            // both layouts as they were.
            if (response.code == 0) {
                if (response.result != null && response.result.size() > 0) {
                    ll_data.setVisibility(View.VISIBLE);
                    ll_nodata.setVisibility(View.GONE);
                    // An entry with an empty year is skipped for both lists at once, so titles and
                    // fragments stay aligned. For example, three results whose middle year is
                    // empty give two tabs, for the first and third entries.
                    for (int i = 0; i < response.result.size(); i++) {
                        if (!TextUtils.isEmpty(response.result.get(i).year)) {
                            titleNames.add(response.result.get(i).year);
                            // The whole result entry is passed along, so each fragment gets its
                            // year's list without a request of its own.
                            listFragment.add(FromHistoryByTimeFragment.getFragment(response.result.get(i).year, pharmacyId, formType, response.result.get(i)));
                        }
                    }
                    // The adapter is created only after both lists are filled, because
                    // getPageTitle indexes titleNames by pager position.
                    vpViewPager.setAdapter(new EasyFragmentAdapter(getSupportFragmentManager(), listFragment) {
                        @Override
                        public CharSequence getPageTitle(int position) {
                            return titleNames.get(position);
                        }
                    });
                    // The tab strip takes its titles from the pager, so it is bound after the
                    // adapter is set.
                    stlSlidingTabLayout.setViewPager(vpViewPager);
                    stlSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_FF488DEE));
                    // Opens on the first tab, which is the first non-empty year in server order.
                    vpViewPager.setCurrentItem(0);

                } else {
                    ll_data.setVisibility(View.GONE);
                    ll_nodata.setVisibility(View.VISIBLE);
                }

            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    // A failure with an empty message shows nothing at all.
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }
    }
}
