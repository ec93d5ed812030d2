/*
 * Displays one year's form history as a vertical list, built from data handed in when the fragment
 * was created. getFragment stores the year, form type, pharmacy id and that year's serializable
 * FormHistoryByTime in the arguments. initData unpacks them and hands the year's formList to the
 * adapter. Tapping a row opens FormHistoryListActivity for that row's form type, with the
 * fragment's pharmacy id and year. No network request is made here.
 */
package com.ralveno.sunshineshop.update;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.FormHistoryListActivity;
import com.ralveno.sunshineshop.adapter.FormHistoryByTimeAdapter;
import com.ralveno.sunshineshop.fragment.BaseFragment;
import com.ralveno.sunshineshop.model.FormHistoryItemModel;
import com.ralveno.sunshineshop.response.FormHistoryByTimeNewestResponse;
import com.soldaren.commons.data.OnGetDataListener;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;
import com.soldaren.view.pullrefresh.PullRefreshLayout;

import java.util.List;

public class FromHistoryByTimeFragment extends BaseFragment implements OnGetDataListener, PullRefreshLayout.OnRefreshListener, LoadMoreRecyclerView.LoadMoreListener {
    protected static final int DEFAULT_PAGE = 1;
    /**
     * Filled only from the "list" argument in initData; it stays null if there are no arguments.
     */
    private List<FormHistoryItemModel> formList;
    public String mYear = "2019";
    PullRefreshLayout pullRefreshLayout;
    LoadMoreRecyclerView rvRecyclerView;
    private FormHistoryByTimeAdapter adapter;

    private int currentPage = DEFAULT_PAGE;

    private String pharmacyId = "";
    private String mFormType = "";

    /**
     * The values go into the arguments bundle rather than fields, so they survive when the
     * framework recreates the fragment from its arguments; the history object must be Serializable
     * to fit there.
     */
    public static FromHistoryByTimeFragment getFragment(String year, String pharmacyId, String formType, FormHistoryByTimeNewestResponse.FormHistoryByTime formList) {
        Bundle bundle = new Bundle();
        bundle.putString("year", year);
        bundle.putString("form_type", formType);
        bundle.putString("pharmacy_id", pharmacyId);
        bundle.putSerializable("list", formList);
        FromHistoryByTimeFragment fragment = new FromHistoryByTimeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View setupLayout(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notify_detail_list_layout, null);
    }

    @Override
    public void setupEvent() {

    }

    @Override
    public void initView(View view) {
        super.initView(view);
        pullRefreshLayout = (PullRefreshLayout) view.findViewById(R.id.prl_refresh3);
        rvRecyclerView = (LoadMoreRecyclerView) view.findViewById(R.id.rv_recyclerview3);
    }

    @Override
    public void initData() {
        // Without arguments the fields keep their defaults and the adapter receives a null list.
        if (getArguments() != null) {
            mYear = getArguments().getString("year");
            mFormType = getArguments().getString("form_type");
            pharmacyId = getArguments().getString("pharmacy_id");
            // A missing "list" argument gives null here, and reading formList from it would throw.
            FormHistoryByTimeNewestResponse.FormHistoryByTime yearHistory = (FormHistoryByTimeNewestResponse.FormHistoryByTime) getArguments().getSerializable("list");
            formList = yearHistory.formList;
        }
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(baseActivity, LinearLayoutManager.VERTICAL, false));
        adapter = new FormHistoryByTimeAdapter();
        rvRecyclerView.setAdapter(adapter);
        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, int type) {
                // The row's own formType is used rather than mFormType, so each row opens the list
                // for its own type within this year.
                FormHistoryListActivity.launch(baseActivity, pharmacyId, adapter.getItem(position).formType, mYear);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, int type) {

            }
        });
        // The models are set only after the adapter is attached, so the list shows the passed-in
        // year's forms as soon as initData finishes.
        adapter.setModels(formList);
        rvRecyclerView.resetState();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void requestData() {

    }

    @Override
    public void onLoadMore(RecyclerView recyclerView) {

    }

    @Override
    public void onGetData(Object object) {

    }

    @Override
    public void onRefresh() {

    }
}
