/*
 * Shows, for one notice, how many shops have and have not read it, with a collapsible list of
 * shops under each count. launch puts the notice id into the intent, handleCreate reads it back
 * and calls requestData, and the reply returns through basicHandler into inflateContentViews,
 * which fills both counts and both adapters. initContentView must run before any reply arrives,
 * because the reply handling and the header clicks use the views and adapters it creates. Tapping
 * either count header shows or hides its list and swaps the arrow icon.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.ReadShopListAdapter;
import com.ralveno.sunshineshop.model.ReadShopListModel;
import com.ralveno.sunshineshop.request.ReadShopListRequest;
import com.ralveno.sunshineshop.response.ReadShopListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.UnitConvertUtil;

/**
 * 阅读公告商家
 */
public class ReadShopListActivity extends BaseActivity {

    RecyclerView rvunReadRecyclerView;
    NestedScrollView nsvScrollView;
    TextView tvunReadNum;
    TextView tvReadedNum;
    ImageView ivunReadLookMore;
    ImageView ivReadedLookMore;
    RecyclerView rvReadedRecyclerView;

    private String noticeId;
    /**
     * Intent extra key shared by launch, which writes the notice id, and handleCreate, which reads
     * it back.
     */
    static final String NOTICE_ID = "notice_id";
    ReadShopListAdapter unreadAdapter;
    ReadShopListAdapter readedAdapter;

    public void handleCreate() {
        super.handleCreate();
        // Read before requestData runs, because requestData copies noticeId into the request; if
        // the extra is missing, the request carries a null noticeId.
        noticeId = getIntent().getStringExtra(NOTICE_ID);
        requestData();
    }

    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_read_shop_list_layout, null);
        rvunReadRecyclerView = (RecyclerView) view.findViewById(R.id.rv_unread_recyclerview);
        nsvScrollView = (NestedScrollView) view.findViewById(R.id.nsv_nestedscrollview);
        tvunReadNum = (TextView) view.findViewById(R.id.tv_unread_num);
        tvReadedNum = (TextView) view.findViewById(R.id.tv_readed_num);
        ivunReadLookMore = (ImageView) view.findViewById(R.id.iv_unread_look_more);
        ivReadedLookMore = (ImageView) view.findViewById(R.id.iv_readed_look_more);
        rvReadedRecyclerView = (RecyclerView) view.findViewById(R.id.rv_readed_recyclerview);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.rl_unread_num).setOnClickListener(this);
        view.findViewById(R.id.rl_readed_num).setOnClickListener(this);

        rvunReadRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvReadedRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each list gets its own decoration instance, so both lists use the same item spacing.
        rvunReadRecyclerView.addItemDecoration(new ItemDecoration());
        rvReadedRecyclerView.addItemDecoration(new ItemDecoration());
        unreadAdapter = new ReadShopListAdapter();
        readedAdapter = new ReadShopListAdapter();
        rvunReadRecyclerView.setAdapter(unreadAdapter);
        rvReadedRecyclerView.setAdapter(readedAdapter);

        // Both lists sit inside the NestedScrollView, so their own nested scrolling is turned off
        // and the outer view scrolls the whole page. Making them unfocusable keeps a list from
        // taking focus and moving the page away from its top.
        rvunReadRecyclerView.setHasFixedSize(true);
        rvunReadRecyclerView.setNestedScrollingEnabled(false);
        rvunReadRecyclerView.setFocusable(false);

        rvReadedRecyclerView.setHasFixedSize(true);
        rvReadedRecyclerView.setNestedScrollingEnabled(false);
        rvReadedRecyclerView.setFocusable(false);

        // Starts the page at its top.
        nsvScrollView.smoothScrollTo(0, 0);

        return view;
    }

    @Override
    protected void customOnClick(View view) {
        super.customOnClick(view);
        // Handles the ids that initContentView registered with this activity as listener. Each
        // count header flips its list between VISIBLE and GONE, showing the down arrow when
        // collapsed and the up arrow when expanded.
        if (view.getId() == R.id.iv_back) {
            finish();
        } else if (view.getId() == R.id.rl_unread_num) {
            if (rvunReadRecyclerView.getVisibility() == View.VISIBLE) {
                rvunReadRecyclerView.setVisibility(View.GONE);
                ivunReadLookMore.setImageResource(R.drawable.ic_arrow_down);
            } else {
                rvunReadRecyclerView.setVisibility(View.VISIBLE);
                ivunReadLookMore.setImageResource(R.drawable.ic_arrow_up);
            }
        } else if (view.getId() == R.id.rl_readed_num) {
            if (rvReadedRecyclerView.getVisibility() == View.VISIBLE) {
                ivReadedLookMore.setImageResource(R.drawable.ic_arrow_down);
                rvReadedRecyclerView.setVisibility(View.GONE);
            } else {
                ivReadedLookMore.setImageResource(R.drawable.ic_arrow_up);
                rvReadedRecyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);
        // Closes the loading dialog before the reply is checked, so it goes away for any data, not
        // only for a successful reply.
        dismissDlg();

        if (data instanceof ReadShopListResponse) {
            ReadShopListResponse response = (ReadShopListResponse) data;
            // Code 0 is the success case. Any other code only shows the server message when there
            // is one and leaves the views as they were. A null result also returns without
            // touching the views.
            if (response.code == 0) {
                ReadShopListModel model = response.result;
                if(model ==null){
                    return;
                }
                // Each count is formatted into its string resource. For example, an unReadQuantity
                // of 3 is passed as the argument of R.string.unread_num.
                tvunReadNum.setText(DDApplication.mContext.getResources().getString(R.string.unread_num,model.unReadQuantity));
                tvReadedNum.setText(DDApplication.mContext.getResources().getString(R.string.read_num,model.readQuantity));

                // A zero count hides both the list and its arrow, so that section shows only the
                // count.
                if (model.unReadQuantity == 0) {
                    rvunReadRecyclerView.setVisibility(View.GONE);
                    ivunReadLookMore.setVisibility(View.GONE);
                } else {
                    rvunReadRecyclerView.setVisibility(View.VISIBLE);
                    unreadAdapter.setModels(model.unReplyList);
                    ivunReadLookMore.setVisibility(View.VISIBLE);
                }
                if (model.readQuantity == 0) {
                    rvReadedRecyclerView.setVisibility(View.GONE);
                    ivReadedLookMore.setVisibility(View.GONE);
                } else {
                    // Unlike the unread branch, this branch never sets the read list's visibility,
                    // so the list keeps whatever state the layout or the header toggle gave it.
                    readedAdapter.setModels(model.replyList);
                    ivReadedLookMore.setVisibility(View.VISIBLE);
                }
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    showToast(response.msg);
                }
            }
        }
    }

    public void requestData() {
        ReadShopListRequest request = new ReadShopListRequest();
        request.noticeId = noticeId;
        DataServer.asyncGetData(request, ReadShopListResponse.class, basicHandler);
    }

    public static class ItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Sizes are given in dp and converted to pixels for each item: 12dp above every item
            // and 15dp on each side, with no offset below.
            outRect.top = UnitConvertUtil.dip2px(view.getContext(), 12);
            outRect.left = UnitConvertUtil.dip2px(view.getContext(), 15);
            outRect.right = UnitConvertUtil.dip2px(view.getContext(), 15);
        }
    }

    public static void launch(Context context, String noticeId) {
        Intent intent = new Intent(context, ReadShopListActivity.class);
        intent.putExtra(NOTICE_ID, noticeId);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
