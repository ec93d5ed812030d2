/*
 * Shows the feedback list page by page, with pull-to-refresh and load-more. handleCreate requests
 * page 1. onRefresh resets to page 1, and onLoadMore increments currentPage before requestData,
 * whose reply reaches inflateContentViews through basicHandler. A page-1 reply replaces the
 * adapter's rows and later replies append. A non-zero code shows the message and steps currentPage
 * back, so the next load-more retries the same page.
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
import com.ralveno.sunshineshop.adapter.FeedbackDetailListAdapter;
import com.ralveno.sunshineshop.request.FeedbackDetailRequest;
import com.ralveno.sunshineshop.response.FeedbackDetailResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

/**
 * 反馈信息列表; the adapter's rows open FeedbackShopListActivity and ArticleDetailActivity.
 */
public class FeedbackDetailListActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    /**
     * Page numbers start at 1, and this value marks the page whose reply replaces rather than
     * appends rows.
     */
    protected static final int DEFAULT_PAGE = 1;

    PullRefreshLayout prlRefreshLayout;
    LoadMoreRecyclerView rvRecyclerView;
    FeedbackDetailListAdapter adapter;
    /**
     * Set before each request and read when its reply arrives, so it must still name the requested
     * page when inflateContentViews runs.
     */
    private int currentPage = DEFAULT_PAGE;

    public static void launch(Context context) {
        Intent intent = new Intent(context, FeedbackDetailListActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_feedback_detail_list_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        prlRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl_refresh);
        rvRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.rv_recyclerview);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new FeedbackDetailListAdapter();
        rvRecyclerView.setAdapter(adapter);

        prlRefreshLayout.setRefreshListener(this);
        rvRecyclerView.setLoadMoreListener(this);
        return view;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();
        // This loads page 1 on open; without it nothing appears until the user pulls to refresh.
        requestData();
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    @Override
    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);
        dismissDlg();
        // Called for every reply, so the refresh spinner stops even when the data is not a
        // FeedbackDetailResponse.
        prlRefreshLayout.setRefreshFinish(true);
        if (data instanceof FeedbackDetailResponse) {
            FeedbackDetailResponse response = (FeedbackDetailResponse) data;
            if (response.code == 0) {
                // The reply has no page count, so an empty page ends paging.
                if (response.result == null || response.result.size() == 0) {
                    rvRecyclerView.noMoreData();
                } else {
                    rvRecyclerView.loadMoreSucces();
                }
                // On page 1, a null result is passed to setModels as it is. On later pages, a null
                // result is skipped.
                if (currentPage == DEFAULT_PAGE) {
                    adapter.setModels(response.result);
                } else if (response.result != null) {
                    adapter.addModels(response.result);
                }
            } else {
                rvRecyclerView.loadMoreFail();
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
                // On page 1 this leaves currentPage at 0. The next load-more raises it back to 1,
                // which again replaces the list.
                --currentPage;
            }
        }
    }

    /**
     * Sends only the page number and returns at once; the reply comes back later through
     * basicHandler.
     */
    public void requestData() {
        FeedbackDetailRequest request = new FeedbackDetailRequest();
        request.page = "" + currentPage;
        DataServer.asyncGetData(request, FeedbackDetailResponse.class, basicHandler);
    }

    @Override
    public void onRefresh() {
        // Clears the no-more-data state left by an empty page, so paging can resume after a
        // refresh.
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;
        requestData();
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {
        currentPage++;
        requestData();
    }
}
