/*
 * Paged list of form history records for one pharmacy, filtered by form type and year. launch
 * passes the pharmacy id, type and year; handleCreate reads them, registers on EventBus and
 * requests the current page. Responses are handled in inflateContentViews: page 1 replaces the
 * list and later pages are appended. Pull-to-refresh, a new filter choice and a
 * FormSubmitSuccessEvent all reload page 1, while scrolling to the end asks for the next page. The
 * filter button first fetches the year list and then shows SortOptionMenu2 with those years and
 * five fixed form types. Tapping a record opens a preview if it is finished, or the editor if it
 * is unfinished.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.FormHistoryListAdapter;
import com.ralveno.sunshineshop.event.FormSubmitSuccessEvent;
import com.ralveno.sunshineshop.model.FormHistoryItemModel;
import com.ralveno.sunshineshop.model.SortOption;
import com.ralveno.sunshineshop.request.FilterRequest;
import com.ralveno.sunshineshop.request.FormHistoryListRequest;
import com.ralveno.sunshineshop.response.FormHistoryListResponse;
import com.ralveno.sunshineshop.response.SelectTimeResponse;
import com.ralveno.sunshineshop.view.SortOptionMenu2;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 表格列表
 */

public class FormHistoryListActivity extends BaseActivity implements PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener, SortOptionMenu2.OptionSelectListener
{
    LoadMoreRecyclerView rvRecyclerView;
    PullRefreshLayout pullRefreshLayout;
    FormHistoryListAdapter adapter;
    /**
     * Pages start at 1. While currentPage equals this value, a response replaces the adapter's
     * list instead of being appended to it.
     */
    protected static final int DEFAULT_PAGE = 1;
    /**
     * Year sent as request.year. 全部 (all) is the no-specific-year value, and onOptionSelected
     * falls back to it.
     */
    public String mYear = "全部";
    private String pharmacyId;
    SortOptionMenu2 sortOptionMenu;
    /**
     * Index into the fixed type list built in the filter code, from 0 (全部笔录) to 4; it is sent as
     * request.formType and compared against each option's type.
     */
    private int formType = 0;

    private int currentPage = DEFAULT_PAGE;

    public static void launch(Context context, String pharmacyId, int formType, String year)
    {
        Intent intent = new Intent(context, FormHistoryListActivity.class);
        intent.putExtra("year", year);
        intent.putExtra("pharmacy_id", pharmacyId);
        intent.putExtra("form_type", formType);
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void handleCreate()
    {
        super.handleCreate();
        // Registered here and unregistered in onDestroy, so form submit events reload the list for
        // as long as the screen exists.
        EventBus.getDefault().register(this);
        pharmacyId = getIntent().getStringExtra("pharmacy_id");
        formType = getIntent().getIntExtra("form_type", 0);
        mYear = getIntent().getStringExtra("year");
        requestData();

    }

    @Override
    public View initContentView()
    {
        View rootView = getLayoutInflater().inflate(R.layout.activity_check_history_list_layout, null);
        rvRecyclerView = (LoadMoreRecyclerView) rootView.findViewById(R.id.rv_recyclerview);
        pullRefreshLayout = (PullRefreshLayout) rootView.findViewById(R.id.prl_refresh);
        rootView.findViewById(R.id.tv_show_popwindow).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rvRecyclerView.setLoadMoreListener(this);
        pullRefreshLayout.setRefreshListener(this);
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvRecyclerView.addItemDecoration(new ItemDecoration());
        adapter = new FormHistoryListAdapter();


        rvRecyclerView.setAdapter(adapter);
        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView)
        {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int actionId)
            {

            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position, int actionId)
            {
                FormHistoryItemModel model = adapter.getItem(position);
                // Finished records open a web preview of detailUrl. Unfinished records reopen in
                // the editor, with the id passed as a string and an empty last argument. Any other
                // status does nothing on tap.
                if(model.status == FormHistoryItemModel.FORM_STATUS_FINISHED) {
                    FinishedFormPreviewActivity.launch(FormHistoryListActivity.this, model.detailUrl, model.formName);
                }else if(model.status == FormHistoryItemModel.FORM_STATUS_UNFINISH) {
                    WriteUnFinishedFormActivity.launch(FormHistoryListActivity.this, model.id + "", model.formType, model.formName, "");
                }
            }
        });
        return rootView;
    }


    @Override
    protected void customOnClick(View v)
    {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back)
        {
            finish();
        }
        else if (v.getId() == R.id.tv_show_popwindow)
        {
            // The menu is not shown directly: the year list is fetched first, and the menu opens
            // only when that response arrives in inflateContentViews.
            getYearList();
        }
    }

    private void showPop()
    {
        List<SortOption> streets = new ArrayList<>();
        String streetStr = "全部笔录,药店分级分类记录表,药品监督检查笔录,医疗器械监督检查笔录,市场监督抽检表";
        String[] streetArray = streetStr.split(",");
        for (int index = 0; index < streetArray.length; index++)
        {
            SortOption street = new SortOption();
            street.name = streetArray[index];
            street.type = index;
            streets.add(street);
        }
        if (sortOptionMenu == null)
        {
            sortOptionMenu = new SortOptionMenu2();
            sortOptionMenu.setOptionSelectListener(this);
        }
        for(SortOption option : streets) {
            if(formType == option.type) {
                option.isSelected = true;
            }else
            {
                option.isSelected = false;
            }
        }
        sortOptionMenu.showSortOptionMenu(getSupportFragmentManager().beginTransaction(), this, streets);
    }

    public void getYearList()
    {
        FilterRequest request = new FilterRequest();
        request.all = 1;
        DataServer.asyncGetData(request, SelectTimeResponse.class, basicHandler);
    }


    @Override
    protected void inflateContentViews(Object object)
    {
        super.inflateContentViews(object);
        dismissDlg();
        // The refresh spinner is ended for every response, including the year list.
        pullRefreshLayout.setRefreshFinish(true);
        if (object instanceof FormHistoryListResponse)
        {
            FormHistoryListResponse response = (FormHistoryListResponse) object;
            if (response.code == 0)
            {
                // A null or empty page marks the end of data so no further load-more fires. For
                // example, if page 3 comes back empty, paging stops, though the result is still
                // passed to setModels or addModels.
                if (response.result == null || response.result.size() == 0)
                {
                    rvRecyclerView.noMoreData();
                }
                else
                {
                    rvRecyclerView.loadMoreSucces();
                }
                if (currentPage == DEFAULT_PAGE)
                {
                    adapter.setModels(response.result);
                }
                else
                {
                    adapter.addModels(response.result);
                }
            }
            else
            {
                rvRecyclerView.loadMoreFail();
                if (!TextUtils.isEmpty(response.msg))
                {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
                // A failed page rolls currentPage back so the same page is asked for again. For
                // example, a failed page 3 returns the counter to 2, and the next load-more
                // requests 3 again.
                --currentPage;
            }
        }
        else if (object instanceof SelectTimeResponse)
        {
            SelectTimeResponse response = (SelectTimeResponse) object;
            if (response.code == 0)
            {
                // The five type names are split on commas and each option gets its index as type.
                // Because of that ordering, type matches the formType values 0 to 4.
                List<SortOption> streets = new ArrayList<>();
                String streetStr = "全部笔录,药店分级分类记录表,药品监督检查笔录,医疗器械监督检查笔录,市场监督抽检表";
                String[] streetArray = streetStr.split(",");
                for (int index = 0; index < streetArray.length; index++)
                {
                    SortOption street = new SortOption();
                    street.name = streetArray[index];
                    street.type = index;
                    streets.add(street);
                }
                if (sortOptionMenu == null)
                {
                    sortOptionMenu = new SortOptionMenu2();
                    sortOptionMenu.setOptionSelectListener(this);
                }
                for(SortOption option : streets) {
                    if(formType == option.type) {
                        option.isSelected = true;
                    }else
                    {
                        option.isSelected = false;
                    }
                }
                // Year options from the server are selected by matching name against the current
                // year filter.
                for(SortOption option : response.result) {
                    if(mYear.equals(option.name)) {
                        option.isSelected = true;
                    }else
                    {
                        option.isSelected = false;
                    }
                }
                // Both lists are shown in the menu: the server's years and the fixed types.
                sortOptionMenu.showSortOptionMenu(getSupportFragmentManager().beginTransaction(), this, response.result, streets);
            }
            else
            {
                if (!TextUtils.isEmpty(response.msg))
                {
                    showToast(response.msg);
                }
            }
        }
    }


    public void requestData()
    {
        FormHistoryListRequest request = new FormHistoryListRequest();
        request.page = currentPage + "";
        request.formType = formType + "";
        request.pharmacyId = pharmacyId + "";
        request.year = mYear;
        DataServer.asyncGetData(request, FormHistoryListResponse.class, basicHandler);
    }

    @Override
    public void onRefresh()
    {
        rvRecyclerView.resetState();
        currentPage = DEFAULT_PAGE;
        requestData();
    }

    @Override
    public void onLoadMore(RecyclerView recyclerView)
    {
        // The page is advanced before the request is sent; inflateContentViews undoes this if the
        // request fails.
        currentPage++;
        requestData();
    }

    @Override
    public void onOptionSelected(SortOptionMenu2.OptionResult result)
    {
        if (result != null)
        {
            // The year goes back to 全部 on every selection unless a year with a name is chosen. The
            // type keeps its old value when no type is chosen or its type is -1.
            mYear = "全部";
            if(result.street != null && result.street.type != -1) {
                formType = result.street.type;
            }
            if (result.year != null && result.year.name != null)
            {
                mYear = result.year.name;
            }
            onRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FormSubmitSuccessEvent model)
    {
        // A submitted form triggers the same page-1 reload as pull-to-refresh, so the list shows
        // the form's new state.
        if(model != null) {
            rvRecyclerView.resetState();
            currentPage = DEFAULT_PAGE;
            requestData();
        }
    }

    @Override
    protected void onDestroy()
    {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Every row gets 20dp below and 10dp on each side, and only adapter position 0 gets 16dp on
     * top. The result is a 16dp gap above the list and 20dp between rows.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {
            outRect.bottom = UnitConvertUtil.dip2px(view.getContext(), 20);
            outRect.left = UnitConvertUtil.dip2px(view.getContext(), 10);
            outRect.right = UnitConvertUtil.dip2px(view.getContext(), 10);
            if (parent.getChildAdapterPosition(view) == 0)
            {
                outRect.top = UnitConvertUtil.dip2px(view.getContext(), 16);
            }
        }
    }
}
