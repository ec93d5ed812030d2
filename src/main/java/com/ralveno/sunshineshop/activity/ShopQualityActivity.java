/*
 * Shows a pharmacy's qualification details and pictures for the id that launch passes in.
 * handleCreate reads that id and calls requestData. The response reaches inflateContentViews
 * through basicHandler, which fills the text lines from the pharmacy record and the two-column
 * picture grid from pharQual. The loaded model is kept so a tap on a picture can open
 * PreviewImageActivity over the full picture list at that position.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.ShopQualityPicAdapter;
import com.ralveno.sunshineshop.model.ShopQualityModel;
import com.ralveno.sunshineshop.request.ShopQualityRequest;
import com.ralveno.sunshineshop.response.ShopQualityResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.listener.OnRecyclerItemClickListener;

import java.io.Serializable;

public class ShopQualityActivity extends BaseActivity{

    TextView tvName;
    TextView tvAddress;
    TextView tvLegalPerson;
    TextView tvPermissionMum;
    TextView tvExpiryDate;
    RecyclerView rvRecyclerView;
    NestedScrollView nsvScrollView;
    LinearLayout llQualityPics;

    ShopQualityPicAdapter adapter;
    /**
     * Holds the last successful response result and is null until one arrives; the click handler
     * checks it before building the preview extras.
     */
    private ShopQualityModel model;

    private String pharmacyId;

    /**
     * The key is private, so within this file launch is the only place that supplies the pharmacy
     * id.
     */
    private static final String PHARMACY_ID = "pharmacy_id";

    @Override
    public void handleCreate() {
        super.handleCreate();

        pharmacyId = getIntent().getStringExtra(PHARMACY_ID);

        requestData();
    }

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_shop_quality_layout, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        rvRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        tvName = (TextView)view.findViewById(R.id.tv_name);
        tvAddress = (TextView)view.findViewById(R.id.tv_address);
        tvLegalPerson = (TextView)view.findViewById(R.id.tv_legal_person);
        tvPermissionMum = (TextView)view.findViewById(R.id.tv_permission_num);
        tvExpiryDate = (TextView)view.findViewById(R.id.tv_expiry_date);
        nsvScrollView = (NestedScrollView)view.findViewById(R.id.nsv_scrollview);
        llQualityPics = (LinearLayout)view.findViewById(R.id.ll_quality_pics);

        // Two pictures per row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        rvRecyclerView.setLayoutManager(manager);
        adapter = new ShopQualityPicAdapter();
        rvRecyclerView.setAdapter(adapter);
        rvRecyclerView.setHasFixedSize(true);
        // Turning off nested scrolling and focus lets the outer NestedScrollView scroll the whole
        // page as one. It also keeps the grid from taking focus and jumping the page to it.
        rvRecyclerView.setNestedScrollingEnabled(false);
        rvRecyclerView.setFocusable(false);
        // Starts the page at its top.
        nsvScrollView.smoothScrollTo(0,0);

        rvRecyclerView.addOnItemTouchListener(new OnRecyclerItemClickListener(rvRecyclerView) {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position, int viewType) {
                Intent intent = new Intent(ShopQualityActivity.this, PreviewImageActivity.class);
                Bundle bundle = new Bundle();
                // The tapped position indexes pharQual directly, since the adapter is filled from
                // that same list. If no model or pictures are loaded, the preview opens with no
                // extras.
                if (model != null && model.pharQual != null && model.pharQual.size() > 0) {
                    bundle.putSerializable(PreviewImageActivity.MULTI_URL, (Serializable) model.pharQual);
                    bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
                    bundle.putBoolean(PreviewImageActivity.CAN_DELETE, false);
                    bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION,position);
                    intent.putExtras(bundle);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.show_image_in,0);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position, int viewType) {

            }
        });

        return view;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if(v.getId() == R.id.iv_back){
            finish();
        }
    }

    public void requestData(){
        ShopQualityRequest request = new ShopQualityRequest();
        request.pharmacyId = pharmacyId;
        DataServer.asyncGetData(request, ShopQualityResponse.class, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);
        dismissDlg();
        if (data instanceof ShopQualityResponse) {
            ShopQualityResponse response = (ShopQualityResponse) data;
            if (response.code == 0) {
                // Stored before the null check, so the click handler always sees the latest
                // result, even a null one.
                model = response.result;
                if(model == null){
                    return;
                }
                // Each line comes from a formatted string resource with one pharmacy value
                // inserted.
                tvName.setText(getResources().getString(R.string.shop_quality_shop_name,response.result.pharmacy.getName()));
                tvAddress.setText(getResources().getString(R.string.shop_quality_address,response.result.pharmacy.getAddress()));
                tvLegalPerson.setText(getResources().getString(R.string.shop_quality_legal_person,response.result.pharmacy.getLegalRepresentative()));
                tvPermissionMum.setText(getResources().getString(R.string.shop_quality_permission_num,response.result.pharmacy.getSupplyCertificate()));
                tvExpiryDate.setText(getResources().getString(R.string.shop_quality_expiry_date,response.result.pharmacy.getValidityDate()));
                // The picture block is shown only when pharQual has items and is hidden otherwise.
                if(model.pharQual != null && model.pharQual.size() > 0){
                    llQualityPics.setVisibility(View.VISIBLE);
                    adapter.setModels(model.pharQual);
                }else{
                    llQualityPics.setVisibility(View.GONE);
                }
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    // Shows the server message only when it is non-empty; the fields keep their
                    // earlier content.
                    showToast(response.msg);
                }
            }
        }
    }

    public static void launch(Context context, String pharmacyId) {
        Intent intent = new Intent(context, ShopQualityActivity.class);
        intent.putExtra(PHARMACY_ID,pharmacyId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

}
