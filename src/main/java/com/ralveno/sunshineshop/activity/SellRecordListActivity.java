/*
 * Lists sales records for a chosen month one page at a time, with pull-to-refresh and load-more.
 * currentPage is the shared state: onRefresh resets it to the first page, onLoadMore increments
 * it, and requestData sends it together with the month in dataString. Responses return through
 * basicHandler into inflateContentViews. It replaces the list for page one, appends for later
 * pages, and steps currentPage back when a request fails. Picking a month updates dataString and
 * triggers a refresh.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.SellListAdapter;
import com.ralveno.sunshineshop.model.Record;
import com.ralveno.sunshineshop.request.SellRecordListRequest;
import com.ralveno.sunshineshop.response.RecordListResponse;
import com.ralveno.sunshineshop.view.datapicker.CustomDatePicker;
import com.ralveno.sunshineshop.view.datapicker.DateFormatUtils;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 销售记录列表
 * */
public class SellRecordListActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener,
        LoadMoreRecyclerView.LoadMoreListener{

    public static void launch(Context context) {
        Intent intent = new Intent(context, SellRecordListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private CustomDatePicker mDatePicker;
    private TextView tvMouth;

    private LoadMoreRecyclerView rvRecyclerView;
    private SellListAdapter adapter;
    private PullRefreshLayout pullRefreshLayout;

    /**
     * requestData reads this value when it builds each request, so it must be set before every
     * call.
     */
    private int currentPage = DEFAULT_PAGE;
    protected static final int DEFAULT_PAGE = 1;
    /**
     * Collects the records from first-page responses; nothing on this screen reads it back.
     */
    List<Record> models = new ArrayList<>();

    /**
     * dataString is the month sent to the server and handed to the picker. showString is the
     * display form shown in tvMouth.
     */
    String dataString;
    String showString;

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_record_list, null);
        tvMouth = (TextView)view.findViewById(R.id.tv_mouth);
        rvRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.rv_recyclerview);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl_refresh);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.select_mouth).setOnClickListener(this);
        view.findViewById(R.id.ll_search).setOnClickListener(this);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SellListAdapter();
        rvRecyclerView.setAdapter(adapter);
        pullRefreshLayout.setRefreshListener(this);
        rvRecyclerView.setLoadMoreListener(this);

        return view;
    }

    @Override
    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);
        dismissDlg();
        // Stops the refresh spinner for every response, whether it succeeded or not.
        pullRefreshLayout.setRefreshFinish(true);

        if (data instanceof RecordListResponse) {
            RecordListResponse response = (RecordListResponse) data;
            // A later page beyond totalPage ends paging without touching the list. For example,
            // page 4 with totalPage 3 shows no-more-data and leaves currentPage at 4.
            if (currentPage != DEFAULT_PAGE && currentPage > response.totalPage) {
                rvRecyclerView.noMoreData();
                return;
            }
            if (response.code == 0) {
                // An empty or null result marks the end of the data, while a non-empty one re-arms
                // load-more.
                if(response.result == null || response.result.size() == 0){
                    rvRecyclerView.noMoreData();
                }else{
                    rvRecyclerView.loadMoreSucces();
                }
                // Page one replaces the adapter contents, so a refresh or a month change drops the
                // older rows; later pages append.
                if (currentPage == DEFAULT_PAGE) {
                    adapter.setModels(response.result);
                    if (response.result != null) {
                        models.addAll(response.result);
                    }
                } else {
                    adapter.addModels(response.result);
                }
            } else {
                rvRecyclerView.loadMoreFail();
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
                // Undoes the increment from onLoadMore so the next load-more asks for the same
                // page again. For example, a failed page 3 leaves currentPage at 2.
                currentPage--;
            }
        }
    }

    public void requestData() {
        SellRecordListRequest request = new SellRecordListRequest();
        request.page = ""+currentPage;
        request.yearMonth = dataString;
        DataServer.asyncGetData(request, RecordListResponse.class, basicHandler);
    }

    @Override
    public void onRefresh() {
        // Resetting the load-more state lets paging resume after an earlier no-more-data.
        pullRefreshLayout.setRefreshFinish(true);
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;

        requestData();
    }

    @Override
    public void onLoadMore(RecyclerView view) {
        currentPage++;
        requestData();
    }

    @Override
    protected void customOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.ll_search:
                RecordSearchListActivity.launch(this);
                break;

            case R.id.select_mouth:
                mDatePicker.show(dataString);
                break;
        }
    }

    @Override
    public void handleCreate() {
        // initDatePicker must run first because it sets dataString, which requestData sends as the
        // month.
        initDatePicker();

        requestData();
        super.handleCreate();
    }

    /**
     * 初始化日期选择器
     */
    private void initDatePicker() {
        // This is the earliest month the picker offers; the latest is the current time passed
        // below.
        long beginTimestamp = DateFormatUtils.str2Long("2009-05-01", false);

        long now = System.currentTimeMillis();
        dataString = DateFormatUtils.long2Str(now, false);
        showString = DateFormatUtils.long2Str(now, true);
        tvMouth.setText(showString);

        mDatePicker = new CustomDatePicker(this, new CustomDatePicker.Callback() {
            @Override
            public void onTimeSelected(long timestamp) {
                // Stores both forms of the picked month, then reloads from the first page for that
                // month.
                dataString = DateFormatUtils.long2Str(timestamp, false);
                showString = DateFormatUtils.long2Str(timestamp, true);
                tvMouth.setText(showString);
                onRefresh();
            }
        }, beginTimestamp, now);
        // 不允许点击屏幕或物理返回键关闭
        mDatePicker.setCancelable(false);
        // 不显示时和分
        mDatePicker.setCanShowPreciseTime(false);
        // 允许循环滚动
        mDatePicker.setScrollLoop(true);
        // 允许滚动动画
        mDatePicker.setCanShowAnim(true);
    }
}
