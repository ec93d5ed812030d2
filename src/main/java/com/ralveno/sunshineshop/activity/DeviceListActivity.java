/*
 * Lists shops whose devices are in the state given by the launch type, page by page, with
 * pull-to-refresh and load-more. initContentView reads the type, wires up the list and registers a
 * location listener, and the first request is sent from that listener's success or failure
 * callback. onRefresh resets currentPage to 1, and onLoadMore increments it before calling
 * requestData. The reply reaches inflateContentViews through basicHandler, which replaces the
 * adapter's rows for page 1 and appends them for later pages. currentPage is shared state: a
 * failed reply steps it back, so the next load-more asks for the same page again.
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
import com.ralveno.sunshineshop.adapter.ShopListAdapter;
import com.ralveno.sunshineshop.fragment.ShopListFragment;
import com.ralveno.sunshineshop.logic.map.CommonOnLocationChangeListener;
import com.ralveno.sunshineshop.logic.map.MapServiceLayerImpl;
import com.ralveno.sunshineshop.request.DeviceListRequest;
import com.ralveno.sunshineshop.response.DeviceListResponse;
import com.ralveno.sunshineshop.update.NewShopDetailActivity;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

/**
 * 设备正常/异常的门店列表
 */
public class DeviceListActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    /**
     * 1 设备正常, 0 设备异常; sent as the request's type.
     */
    static final String DEVICE_TYPE = "device_type";
    /**
     * Page numbers start at 1, and inflateContentViews compares against this value to decide
     * between replacing and appending rows.
     */
    protected static final int DEFAULT_PAGE = 1;

    PullRefreshLayout prlRefreshLayout;
    LoadMoreRecyclerView rvRecyclerView;
    ShopListAdapter adapter;
    MapServiceLayerImpl mapServiceLayer = new MapServiceLayerImpl();

    private int type;
    /**
     * These stay null until a location fix succeeds, so requests sent after a failed fix carry
     * null coordinates.
     */
    private String mLatitude;
    private String mLongitude;
    /**
     * Changed before each request and read again when its reply arrives, so it must still name the
     * requested page when inflateContentViews runs.
     */
    private int currentPage = DEFAULT_PAGE;

    /**
     * Adds FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, such as an Application
     * context, because starting an activity from such a context needs a new task.
     */
    public static void launch(Context context, int type) {
        Intent intent = new Intent(context, DeviceListActivity.class);
        intent.putExtra(DEVICE_TYPE, type);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public View initContentView() {
        // A missing extra defaults to 1, so both the title and the request use the normal-device
        // list.
        type = getIntent().getIntExtra(DEVICE_TYPE, 1);
        View view = getLayoutInflater().inflate(R.layout.activity_device_list_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText(type == 1 ? "设备正常" : "设备异常");
        prlRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl_refresh);
        rvRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.rv_recyclerview);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvRecyclerView.addItemDecoration(new ShopListFragment.ItemDecoration());
        adapter = new ShopListAdapter();
        rvRecyclerView.setAdapter(adapter);

        prlRefreshLayout.setRefreshListener(this);
        rvRecyclerView.setLoadMoreListener(this);

        // The first page waits for a location fix; a failed fix still loads, without coordinates.
        mapServiceLayer.setLocationChangeListener(new CommonOnLocationChangeListener() {
            @Override
            public void onGetLocationSuccess(String latitude, String longitude) {
                mLatitude = latitude;
                mLongitude = longitude;
                requestData();
            }

            @Override
            public void onGetLocationFailed() {
                requestData();
            }
        });

        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position, int id) {
                // position indexes the adapter's current rows, and the 0 is passed unchanged to
                // the detail screen.
                NewShopDetailActivity.launch(DeviceListActivity.this, adapter.getItem(position).id, 0);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int id) {

            }
        });
        return view;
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
        // Runs for every reply, including ones that are not a DeviceListResponse, so the refresh
        // spinner always stops.
        prlRefreshLayout.setRefreshFinish(true);
        if (data instanceof DeviceListResponse) {
            DeviceListResponse response = (DeviceListResponse) data;
            // For pages after the first, a page past totalPage ends paging without touching the
            // list. With totalPage 3, a reply for page 4 marks no more data and returns, leaving
            // currentPage at 4.
            if (currentPage != DEFAULT_PAGE && currentPage > response.totalPage) {
                rvRecyclerView.noMoreData();
                return;
            }
            if (response.code == 0) {
                // An empty or null page marks the end of the list, and a non-empty page re-enables
                // load-more.
                if (response.result == null || response.result.size() == 0) {
                    rvRecyclerView.noMoreData();
                } else {
                    rvRecyclerView.loadMoreSucces();
                }
                // Page 1 replaces the rows, so a refresh drops the old ones. Later pages append,
                // and a null result is not appended.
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
                // Undoes the increment from onLoadMore so a retry asks for the same page. On page
                // 1 this drops currentPage to 0, and the next load-more raises it back to 1, which
                // again replaces the list.
                --currentPage;
            }
        }
    }

    /**
     * Builds the request from the current state and returns at once. The reply arrives later in
     * inflateContentViews, so currentPage must already hold the page being asked for.
     */
    public void requestData() {
        DeviceListRequest request = new DeviceListRequest();
        request.type = "" + type;
        request.page = "" + currentPage;
        request.latitude = mLatitude;
        request.longitude = mLongitude;
        DataServer.asyncGetData(request, DeviceListResponse.class, basicHandler);
    }

    @Override
    public void onRefresh() {
        // Clears the no-more-data state so paging can resume after a refresh.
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
