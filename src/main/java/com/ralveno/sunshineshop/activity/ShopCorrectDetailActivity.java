/*
 * Shows the correction entries for one shop under one notice, with the shop name in the title.
 * launch passes the notice id, shop id and shop name as extras. requestData sends the two ids, and
 * the response fills the adapter with the first entry expanded. The reply button opens
 * PublishAnswerFloatingActivity for a result, and a RESULT_OK return calls requestData again so
 * the new reply shows. Image taps in the adapter come back through listener, which opens
 * PreviewImageActivity at the tapped picture.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.ShopCorrectAdapter;
import com.ralveno.sunshineshop.request.ShopCorrectRequest;
import com.ralveno.sunshineshop.response.ShopCorrectResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;

import java.io.Serializable;
import java.util.List;

public class ShopCorrectDetailActivity extends BaseActivity{

    ImageView ivBack;
    TextView tvTitle;
    RecyclerView rvRecyclerView;
    ShopCorrectAdapter adapter;
    TextView tvReply;

    private String noticeId = "";
    private String shopName = "";
    private String shopId = "";


    /**
     * Extra keys shared by launch and handleCreate. customOnClick writes the same key strings as
     * literals, so changing a constant here does not change those.
     */
    static final String NOTICE_ID = "notice_id";
    static final String SHOP_NAME = "shop_name";
    static final String SHOP_ID = "shop_id";

    /**
     * Tags the reply screen's result so onActivityResult ignores results from any other request.
     */
    private static final int REQUEST_CODE = 1000;
    @Override
    public void handleCreate() {
        super.handleCreate();

        // Read after super.handleCreate; the views, including tvTitle used just below, are already
        // bound by initContentView.
        noticeId = getIntent().getStringExtra(NOTICE_ID);
        shopId = getIntent().getStringExtra(SHOP_ID);
        shopName = getIntent().getStringExtra(SHOP_NAME);

        tvTitle.setText(getResources().getString(R.string.shop_correct_detail,shopName));

        requestData();
    }

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_shop_correct_detail_layout, null);
        rvRecyclerView = (RecyclerView)view.findViewById(R.id.rv_recyclerview);
        tvTitle = (TextView)view.findViewById(R.id.tv_title);
        ivBack = (ImageView)view.findViewById(R.id.iv_back);
        tvReply = (TextView)view.findViewById(R.id.tv_reply);

        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.tv_reply).setOnClickListener(this);

        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));

        adapter = new ShopCorrectAdapter(rvRecyclerView);
        rvRecyclerView.setAdapter(adapter);

        adapter.setPreviewImageListener(listener);

        // Spaces each row 14dp above and 13dp below, converted to pixels. The first row gets 27dp
        // above instead, so the list starts further from the header.
        rvRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = UnitConvertUtil.dip2px(view.getContext(),14);
                outRect.bottom = UnitConvertUtil.dip2px(view.getContext(),13);
                int adapterPosition = parent.getChildAdapterPosition(view);
                if(adapterPosition == 0){
                    outRect.top = UnitConvertUtil.dip2px(view.getContext(),27);
                }
            }
        });

        return view;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if(v.getId() == R.id.iv_back){
            finish();
        }else if(v.getId() == R.id.tv_reply){
            Intent intent = new Intent(this,PublishAnswerFloatingActivity.class);
            intent.putExtra("notice_id",noticeId);
            intent.putExtra("shop_id",shopId);
            // Passes this screen's notice and shop ids so the reply is tied to the same correction
            // thread.
            startActivityForResult(intent,REQUEST_CODE);
        }
    }

    @Override
    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);
        dismissDlg();
        if (data instanceof ShopCorrectResponse) {
            ShopCorrectResponse response = (ShopCorrectResponse) data;
            if (response.code == 0) {
                // An empty or missing result leaves whatever the adapter already shows.
                if(response.result == null || response.result.size() == 0){
                    return;
                }
                // Only the first entry is set to expanded before the list goes to the adapter; the
                // others keep the value from the response.
                response.result.get(0).expand = true;
                adapter.setModels(response.result);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext,response.msg);
                }
            }
        }
    }

    public void requestData(){
        ShopCorrectRequest request = new ShopCorrectRequest();
        request.pharmacyId = shopId;
        request.noticeId = noticeId;
        DataServer.asyncGetData(request, ShopCorrectResponse.class, basicHandler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Refetches only when the reply screen reports RESULT_OK; a cancel leaves the list
        // unchanged.
        if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
            requestData();
        }
    }

    public static void launch(Context context, String noticeId, String shopId, String shopName) {
        Intent intent = new Intent(context, ShopCorrectDetailActivity.class);
        intent.putExtra(NOTICE_ID,noticeId);
        intent.putExtra(SHOP_ID ,shopId);
        intent.putExtra(SHOP_NAME,shopName);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public ShopCorrectAdapter.OnPreviewImageListener listener = new ShopCorrectAdapter.OnPreviewImageListener() {
        @Override
        public void previewImage(List<String> pictures, int position) {
            Intent intent = new Intent(ShopCorrectDetailActivity.this, PreviewImageActivity.class);
            Bundle bundle = new Bundle();
            // With no pictures, the preview screen still opens, but with no extras. With pictures,
            // it starts at position and turns off delete and the scale option.
            if (pictures != null && pictures.size() > 0) {
                bundle.putSerializable(PreviewImageActivity.MULTI_URL, (Serializable) pictures);
                bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
                bundle.putBoolean(PreviewImageActivity.CAN_DELETE, false);
                bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION,position);
                intent.putExtras(bundle);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.show_image_in,0);
        }
    };
}
