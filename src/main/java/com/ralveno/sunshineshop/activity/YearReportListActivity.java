/*
 * Lists year reports and fetches the list again whenever a YearReportListRefreshEvent is posted,
 * for example after an audit on the detail screen. The activity registers with EventBus while
 * building its view and unregisters in onDestroy, so the subscriber runs only during that span.
 * The first load and every refresh go through requestListData, and the response is handled in
 * inflateContentViews, which either fills the adapter or toasts the server message.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.YearReportListAdapter;
import com.ralveno.sunshineshop.event.YearReportListRefreshEvent;
import com.ralveno.sunshineshop.request.YearReportListRequest;
import com.ralveno.sunshineshop.response.YearReportListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YearReportListActivity extends BaseActivity {

    RecyclerView recyclerView;
    YearReportListAdapter adapter;

    public static void launch(Context context) {

        Intent intent = new Intent(context, YearReportListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View initContentView() {
        View rootView = getLayoutInflater().inflate(R.layout.activity_year_report_list, null);

        rootView.findViewById(R.id.iv_back).setOnClickListener(this);

        // This registration is paired with the unregister in onDestroy, and EventBus throws if the
        // same subscriber is registered twice.
        EventBus.getDefault().register(this);

        recyclerView = rootView.findViewById(R.id.rv_recyclerview);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new YearReportListAdapter(this);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        requestListData();
    }

    private void requestListData(){
        // The request carries no parameters, so each refresh fetches the whole list again.
        YearReportListRequest request = new YearReportListRequest();
        DataServer.asyncGetData(request, YearReportListResponse.class, basicHandler);
    }

    @Override
    protected void customOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    protected void inflateContentViews(Object object) {
        super.inflateContentViews(object);
        if (object instanceof YearReportListResponse) {
            YearReportListResponse response = (YearReportListResponse)object;
            // A non-zero code toasts the server's msg only when it is non-empty, and the adapter
            // keeps its current rows.
            if(response != null && response.code == 0 ){
                adapter.setData(response.result);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, so requestListData is started there
     * even if the event was posted from another thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(YearReportListRefreshEvent event) {
        if (event != null) {
            requestListData();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops later refresh events from reaching a
        // destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
