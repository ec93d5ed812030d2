/*
 * Screen for choosing who can see an item: everyone, or a chosen subset of shops. handleCreate
 * requests the shop list asynchronously, and inflateContentViews feeds a successful response into
 * the adapter. Shop taps toggle entries in checkedList, whose order is the tap order. Tapping
 * finish returns comma-joined ids and names under SHOP_IDS and SHOP_NAMES with result code 5, or
 * empty strings when "all can see" is selected.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.adapter.SelectShopListAdapter;
import com.ralveno.sunshineshop.model.SimpleShopItemModel;
import com.ralveno.sunshineshop.request.WhoCanSeeRequest;
import com.ralveno.sunshineshop.response.WhoCanSeeResponse;
import com.soldaren.commons.data.DataServer;

import java.util.ArrayList;
import java.util.List;

public class WhoCanSeeActivity extends BaseActivity implements SelectShopListAdapter.OnItemShopClickListener {
    public static final String SHOP_IDS = "shop_ids";
    public static final String SHOP_NAMES = "shop_names";
    /**
     * Result code passed to setResult, which the caller must compare against in its result
     * handler.
     */
    public static final int RESULT_CODE_WHO_CAN_SEE = 5;

    ImageView ivBack;
    RadioButton rbAllCanSee, rbPartCanSee;
    RecyclerView rvRecyclerView;
    ImageView ivArrow;

    SelectShopListAdapter adapter;
    /**
     * Selected shops in the order they were tapped; it drives both result strings and is separate
     * from the adapter's model list.
     */
    List<SimpleShopItemModel> checkedList;

    @Override
    public void handleCreate() {
        super.handleCreate();

        // The response goes to basicHandler and is handled in inflateContentViews.
        DataServer.asyncGetData(new WhoCanSeeRequest(), WhoCanSeeResponse.class, basicHandler);
    }

    @Override
    public View initContentView() {
        View inflate = getLayoutInflater().inflate(R.layout.activity_who_can_see_layout, null);
        inflate.findViewById(R.id.rl_part_can_see).setOnClickListener(this);
        inflate.findViewById(R.id.rl_all_can_see).setOnClickListener(this);
        inflate.findViewById(R.id.tv_finish).setOnClickListener(this);
        inflate.findViewById(R.id.iv_back).setOnClickListener(this);

        rvRecyclerView = inflate.findViewById(R.id.rv_recyclerview);
        rbAllCanSee = (RadioButton) inflate.findViewById(R.id.rb_all_can_see);
        rbPartCanSee = (RadioButton) inflate.findViewById(R.id.rb_part_can_see);
        ivBack = inflate.findViewById(R.id.iv_back);
        ivArrow = inflate.findViewById(R.id.iv_arrow);

        ivArrow.setBackgroundResource(R.drawable.ic_arrow_down);

        checkedList = new ArrayList<>();
        rvRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SelectShopListAdapter();
        rvRecyclerView.setAdapter(adapter);
        adapter.setOnItemShopClickListener(this);

        return inflate;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.rl_all_can_see) {
            rbAllCanSee.setChecked(true);
            rbPartCanSee.setChecked(false);
            // Choosing "all" hides the list but leaves checkedList as it is; finish ignores it
            // while this button is checked.
            rvRecyclerView.setVisibility(View.GONE);
        } else if (v.getId() == R.id.rl_part_can_see) {
            rbAllCanSee.setChecked(false);
            rbPartCanSee.setChecked(true);
            // Tapping the "part" row repeatedly toggles the list open and closed, and the arrow
            // icon tracks that state.
            if (rvRecyclerView.getVisibility() == View.VISIBLE) {
                ivArrow.setBackgroundResource(R.drawable.ic_arrow_down);
                rvRecyclerView.setVisibility(View.GONE);
            } else {
                ivArrow.setBackgroundResource(R.drawable.ic_arrow_up);
                rvRecyclerView.setVisibility(View.VISIBLE);
            }
        } else if (v.getId() == R.id.tv_finish) {
            // With shops 3 and 7 checked, the result is "3,7". With none checked, or with all shops
            // chosen, it is an empty string.
            String shopIds = rbAllCanSee.isChecked() ? "" : getCheckedShopIds();
            Intent intent = new Intent();
            intent.putExtra(SHOP_IDS, shopIds);
            // The names are built from the same checkedList, so position n in SHOP_NAMES matches
            // position n in SHOP_IDS.
            intent.putExtra(SHOP_NAMES, rbAllCanSee.isChecked() ? "" : getCheckedShoNames());
            setResult(RESULT_CODE_WHO_CAN_SEE, intent);
            finish();
        }
    }

    @Override
    protected void inflateContentViews(Object result) {
        super.inflateContentViews(result);
        // The dialog is dismissed for every result, before the type check, so it also closes on
        // error responses.
        dismissDlg();

        if (result instanceof WhoCanSeeResponse) {
            WhoCanSeeResponse response = (WhoCanSeeResponse) result;
            // Code 0 appends the shops to the adapter. Any other code shows the server message, or
            // nothing if that message is empty.
            if (response.code == 0) {
                adapter.addModels(response.result);
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    showToast(response.msg);
                }
            }
        }
    }

    @Override
    public void onItemShopClick(SimpleShopItemModel model) {
        if (model == null) {
            return;
        }
        // contains and remove depend on SimpleShopItemModel equality. A tapped model that is
        // already listed is unselected, otherwise it is appended, and its checked flag is kept in
        // step with the list.
        if (checkedList.contains(model)) {
            checkedList.remove(model);
            model.setChecked(false);
        } else {
            checkedList.add(model);
            model.setChecked(true);
        }
        // Refreshes the whole list so the changed checked flag is redrawn.
        adapter.notifyDataSetChanged();
    }

    private String getCheckedShopIds() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Ids follow tap order. Tapping shop 7, then 3, then 9, then 3 again leaves [7, 9] and
            // yields "7,9". The separator is skipped after the last element, so there is no
            // trailing comma.
            for (int i = 0; i < checkedList.size(); i++) {
                stringBuilder.append(checkedList.get(i).getId());
                if (i != checkedList.size() - 1) {
                    stringBuilder.append(",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }


    /**
     * Same join as getCheckedShopIds but over getName(), so a name that itself contains a comma
     * cannot be told apart from the separator.
     */
    private String getCheckedShoNames() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            for (int i = 0; i < checkedList.size(); i++) {
                stringBuilder.append(checkedList.get(i).getName());
                if (i != checkedList.size() - 1) {
                    stringBuilder.append(",");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
}
