/*
 * Shows a five-field form for a sales record and works in one of two modes, chosen by the "id"
 * extra. With no id, the fields are editable. The commit button checks every field, then sends all
 * five values as one JSON string through DataServer, and a successful save closes the screen. With
 * an id, the fields are locked, the commit button is hidden, and a details request fills the
 * fields once its response reaches inflateContentViews. Both requests report back through the
 * shared basicHandler, so inflateContentViews tells them apart by response class.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.Record;
import com.ralveno.sunshineshop.request.RecordDetailsRequest;
import com.ralveno.sunshineshop.request.RecordSaveRequest;
import com.ralveno.sunshineshop.response.RDResponse;
import com.ralveno.sunshineshop.response.RSResponse;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.data.DataServer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 销售记录详情
 * */
public class SellRecordInfoActivity extends BaseActivity {

    /**
     * Opens the empty, editable form, because with no "id" extra handleCreate takes the new-record
     * path. A context that is not an Activity has no task to start into, so it needs
     * FLAG_ACTIVITY_NEW_TASK.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, SellRecordInfoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens the read-only view of an existing record. An empty or null id falls back to the
     * editable form, since handleCreate tests it with TextUtils.isEmpty.
     */
    public static void launch(Context context,String id) {
        Intent intent = new Intent(context, SellRecordInfoActivity.class);
        intent.putExtra("id",id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    EditText tvCord1;
    EditText tvCord2;

    EditText tvCord3;
    EditText tvCord4;
    EditText tvCord5;
    TextView tvCommit;

    /**
     * Null or empty means a new record is being entered; any other value switches the screen to
     * read-only.
     */
    String id;  //已有记录的record id

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_record_info, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);

        tvCommit = (TextView) view.findViewById(R.id.tv_commit);
        tvCommit.setOnClickListener(this);

        tvCord1 = (EditText) view.findViewById(R.id.tv_id_cord1);
        tvCord2 = (EditText) view.findViewById(R.id.tv_id_cord2);
        tvCord3 = (EditText) view.findViewById(R.id.tv_id_cord3);
        tvCord4 = (EditText) view.findViewById(R.id.tv_id_cord4);
        tvCord5 = (EditText) view.findViewById(R.id.tv_id_cord5);

        return view;
    }

    @Override
    public void handleCreate() {
        super.handleCreate();

        // Read after super.handleCreate, once initContentView has bound the five fields that the
        // loop below uses.
        id = getIntent().getStringExtra("id");
        if(!TextUtils.isEmpty(id)){
            tvCommit.setVisibility(View.GONE);
            // Turning off click, focus and enabled together blocks the keyboard and editing.
            // Removing the background makes each field look like plain text.
            for(EditText item : new EditText[]{tvCord1, tvCord2, tvCord3, tvCord4, tvCord5}){
                item.setClickable(false);
                item.setFocusable(false);
                item.setEnabled(false);
                item.setBackground(null);
                // Runs before the details response arrives, so it sees the field's contents at
                // this moment, not the loaded record.
                if(TextUtils.isEmpty(item.getText().toString().trim())){
                    item.setHint("");
                }
            }
            requestRecordDetails();
        }
    }

    private void requestRecordDetails() {
        RecordDetailsRequest request = new RecordDetailsRequest();
        request.id = id;
        DataServer.asyncGetData(request, RDResponse.class, basicHandler);
    }

    private void requestRecordSave() {
        // Keys map one to one onto the five fields in screen order. The payload carries no record
        // id, so this path only sends the typed values.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("checkCompany", tvCord1.getText().toString());
            jsonObject.put("qualProdName", tvCord2.getText().toString());
            jsonObject.put("manufacturer", tvCord3.getText().toString());
            jsonObject.put("qualRegNo", tvCord4.getText().toString());
            jsonObject.put("purchase", tvCord5.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RecordSaveRequest request = new RecordSaveRequest();
        request.param = jsonObject.toString();
        DataServer.asyncGetData(request, RSResponse.class, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object data) {
        super.inflateContentViews(data);

        if (data instanceof RDResponse) {
            RDResponse response = (RDResponse) data;
            // Code 0 means success. Each field is set only when its server value is non-null, so a
            // missing value leaves that field as it was.
            if (response.code == 0) {
                Record r = response.result;
                if(r.checkCompany != null){
                    tvCord1.setText(r.checkCompany);
                }
                if(r.qualProdName != null){
                    tvCord2.setText(r.qualProdName);
                }
                if(r.manufacturer != null){
                    tvCord3.setText(r.manufacturer);
                }
                if(r.qualRegNo != null){
                    tvCord4.setText(r.qualRegNo);
                }

                if(r.purchase != null){
                    tvCord5.setText(r.purchase);
                }
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        } else if (data instanceof RSResponse) {
            RSResponse response = (RSResponse) data;
            if (response.code == 0) {
                //提交成功
                ToastUtil.show(response.msg);
                // Closes the form only after a successful save. On failure the typed values stay
                // in place for another try.
                finish();
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }
            }
        }
    }

    @Override
    protected void customOnClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.tv_commit:
                commit();
                break;

        }
    }

    private void commit() {
        // Checks the fields in screen order and stops at the first empty one with a prompt, so at
        // most one toast shows per tap. Text is not trimmed here, so whitespace-only input passes.
        if(TextUtils.isEmpty(tvCord1.getText().toString())){
            ToastUtil.show("请输入被检查企业");
            return;
        }
        if(TextUtils.isEmpty(tvCord2.getText().toString())){
            ToastUtil.show("请输入器械名称");
            return;
        }
        if(TextUtils.isEmpty(tvCord3.getText().toString())){
            ToastUtil.show("请输入生产厂家");
            return;
        }
        if(TextUtils.isEmpty(tvCord4.getText().toString())){
            ToastUtil.show("产品注册证号");
            return;
        }
        if(TextUtils.isEmpty(tvCord5.getText().toString())){
            ToastUtil.show("请输入采购单位");
            return;
        }
        requestRecordSave();
    }
}
