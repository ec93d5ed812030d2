/*
 * Shows two collapsible shop lists for one notice: shops that have replied and shops that have
 * not. onCreate binds the views, then setupEvent attaches the click handlers, then initData reads
 * the notice id from the intent, gives each RecyclerView its own adapter and sends the request.
 * The asynchronous response is handled in inflateContentViews, which fills both counts and both
 * lists. Tapping a header row hides or shows its list and flips its arrow. Tapping a shop in the
 * replied list opens its detail screen.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.FeedBackShopListAdapter;
import com.ralveno.sunshineshop.model.FeedbackShopListModel;
import com.ralveno.sunshineshop.model.SimpleShopItemModel;
import com.ralveno.sunshineshop.request.FeedbackShopListRequest;
import com.ralveno.sunshineshop.response.FeedbackShopListResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;

/**
 * 已反馈,未反馈列表
 */

public class FeedbackShopListActivity extends BaseActivity
{
    RecyclerView rvFeedbackRecyclerView;
    RecyclerView rvUnFeedbackRecyclerView;
    NestedScrollView nsvScrollView;
    RelativeLayout rlFeedbackNum;
    RelativeLayout rlUnFeedbackNum;
    ImageView ivBack;
    TextView tvFeedBackNum;
    TextView tvUnFeedBackNum;
    ImageView ivFeedBackLookMore;
    ImageView ivUnFeedBackLookMore;

    /**
     * Notice id read from the launch intent in initData; it is sent with the list request and
     * passed on when a replied shop is opened.
     */
    private String noticeId;
    /**
     * Two instances of the same adapter class, one per list; only feedBackAdapter gets the look
     * flag, and only its list answers item taps.
     */
    FeedBackShopListAdapter feedBackAdapter, unFeedBackAdapter;
    /**
     * Intent extra key shared by launch and initData; both sides must use it or noticeId comes
     * back null.
     */
    static final String NOTICE_ID = "notice_id";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_shop_list_layout);
        rvFeedbackRecyclerView = (RecyclerView) findViewById(R.id.rv_feedback_recyclerview);
        nsvScrollView = (NestedScrollView) findViewById(R.id.nsv_nestedscrollview);
        rlFeedbackNum = (RelativeLayout) findViewById(R.id.rl_feedback_num);
        rlUnFeedbackNum = (RelativeLayout) findViewById(R.id.rl_unfeedback_num);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvFeedBackNum = (TextView) findViewById(R.id.tv_feedback_num);
        tvUnFeedBackNum = (TextView) findViewById(R.id.tv_unfeedback_num);
        ivFeedBackLookMore = (ImageView) findViewById(R.id.iv_feedback_look_more);
        ivUnFeedBackLookMore = (ImageView) findViewById(R.id.iv_unfeedback_look_more);
        rvUnFeedbackRecyclerView = (RecyclerView) findViewById(R.id.rv_unfeedback_recyclerview);
        // setupEvent runs before initData creates the adapters. This is fine because the item tap
        // handler reads feedBackAdapter only when a row is tapped, by which time it has been
        // assigned.
        setupEvent();
        initData();
    }

    public void initData()
    {
        noticeId = getIntent().getStringExtra(NOTICE_ID);

        rvFeedbackRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        rvUnFeedbackRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        rvFeedbackRecyclerView.addItemDecoration(new ItemDecoration());
        rvUnFeedbackRecyclerView.addItemDecoration(new ItemDecoration());

        feedBackAdapter = new FeedBackShopListAdapter();
        unFeedBackAdapter = new FeedBackShopListAdapter();
        rvFeedbackRecyclerView.setAdapter(feedBackAdapter);
        rvUnFeedbackRecyclerView.setAdapter(unFeedBackAdapter);

        rvFeedbackRecyclerView.setHasFixedSize(true);
        // Both lists sit inside the NestedScrollView. Nested scrolling is off so the outer view
        // does all the scrolling, and focus is off so a list taking focus does not scroll the page
        // to it.
        rvFeedbackRecyclerView.setNestedScrollingEnabled(false);
        rvFeedbackRecyclerView.setFocusable(false);

        rvUnFeedbackRecyclerView.setHasFixedSize(true);
        rvUnFeedbackRecyclerView.setNestedScrollingEnabled(false);
        rvUnFeedbackRecyclerView.setFocusable(false);

        nsvScrollView.smoothScrollTo(0, 0);//设置nsv的滚动位置在顶部
        requestData();
    }

    public void setupEvent()
    {
        //退出当前页面
        ivBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                finish();
            }
        });
        //已反馈人数
        rlFeedbackNum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Toggle for the replied list: a visible list becomes GONE with a down arrow, and
                // any other state becomes VISIBLE with an up arrow.
                if (rvFeedbackRecyclerView.getVisibility() == View.VISIBLE)
                {
                    ivFeedBackLookMore.setImageResource(R.drawable.ic_arrow_down);
                    rvFeedbackRecyclerView.setVisibility(View.GONE);
                }
                else
                {
                    ivFeedBackLookMore.setImageResource(R.drawable.ic_arrow_up);
                    rvFeedbackRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        //未反馈人数
        rlUnFeedbackNum.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same toggle as above, applied to the not-replied list and its arrow.
                if (rvUnFeedbackRecyclerView.getVisibility() == View.VISIBLE)
                {
                    ivUnFeedBackLookMore.setImageResource(R.drawable.ic_arrow_down);
                    rvUnFeedbackRecyclerView.setVisibility(View.GONE);
                }
                else
                {
                    ivUnFeedBackLookMore.setImageResource(R.drawable.ic_arrow_up);
                    rvUnFeedbackRecyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Only the replied list opens shop details; the not-replied list has no item listener.
        rvFeedbackRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvFeedbackRecyclerView)
        {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int actionId)
            {
            }

            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position, int actionId)
            {
                //跳转药店的详情页面
                SimpleShopItemModel simpleShopItemModel = feedBackAdapter.getItem(position);
                ShopCorrectDetailActivity.launch(FeedbackShopListActivity.this, noticeId, simpleShopItemModel.id, simpleShopItemModel.name);
            }
        });
    }

    public void requestData()
    {
        FeedbackShopListRequest request = new FeedbackShopListRequest();
        request.noticeId = noticeId;
        // The result arrives later through basicHandler; inflateContentViews picks it out by
        // checking its type.
        DataServer.asyncGetData(request, FeedbackShopListResponse.class, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object object)
    {
        super.inflateContentViews(object);
        // The loading dialog is dismissed for every response, including failures and other types.
        dismissDlg();
        if (object instanceof FeedbackShopListResponse)
        {
            FeedbackShopListResponse response = (FeedbackShopListResponse) object;
            // Code 0 is success. Any other code only shows the server message when it is
            // non-empty, and it leaves the counts and lists as they were.
            if (response.code == 0)
            {
                FeedbackShopListModel model = response.result;
                // A successful response with no result changes nothing, so the arrow icons are
                // made visible only once data has actually been filled in.
                if (model == null)
                {
                    return;
                }
                // Each count is formatted into its string resource as the single argument; for
                // example, readQuantity 3 fills the feedback_num pattern with 3.
                tvFeedBackNum.setText(DDApplication.mContext.getResources().getString(R.string.feedback_num, model.readQuantity));
                tvUnFeedBackNum.setText(DDApplication.mContext.getResources().getString(R.string.unfeedback_num, model.unReadQuantity));
                feedBackAdapter.setShowLook(true);
                feedBackAdapter.setModels(model.replyList);
                unFeedBackAdapter.setModels(model.unReplyList);
                ivFeedBackLookMore.setVisibility(View.VISIBLE);
                ivUnFeedBackLookMore.setVisibility(View.VISIBLE);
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

    public static void launch(Context context, String noticeId)
    {
        Intent intent = new Intent(context, FeedbackShopListActivity.class);
        intent.putExtra(NOTICE_ID, noticeId);
        // Starting an activity from a non-Activity context such as the application needs
        // FLAG_ACTIVITY_NEW_TASK, so the flag is added only in that case.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Adds 12dp above every row and 15dp on each side, converted to pixels on each call; there is
     * no bottom offset, so the last row meets the list's end.
     */
    public static class ItemDecoration extends RecyclerView.ItemDecoration
    {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
        {

            outRect.top = UnitConvertUtil.dip2px(view.getContext(), 12);
            outRect.left = UnitConvertUtil.dip2px(view.getContext(), 15);
            outRect.right = UnitConvertUtil.dip2px(view.getContext(), 15);
        }
    }
}
