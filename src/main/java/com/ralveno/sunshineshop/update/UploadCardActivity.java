/*
 * Shows one of three licence forms, chosen by the type passed in the launch intent, fills it from
 * a recognition result, lets the user send a new photo for recognition and submits the edited
 * fields as JSON. The launch methods put the extras, and handleCreate reads them, shows one panel,
 * hides the other two and builds editTexts from that panel's fields, relying on initContentView
 * having already bound every view. A new photo goes from onSelectPhoto through onActivityResult
 * and uploadBitmap to an OcrRequest, and the OcrResponse replaces ocrModle and refills the fields.
 * Commit goes from saveUpload to an OcrSaveRequest, and the FormPreviewResponse finishes the
 * screen, first returning jsonString and showString when a request code was given. The fields
 * type, editTexts, ocrModle and the loading dialog are shared by these paths.
 */
package com.ralveno.sunshineshop.update;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.BaseActivity;
import com.ralveno.sunshineshop.activity.PreviewImageActivity;
import com.ralveno.sunshineshop.model.OcrModel;
import com.ralveno.sunshineshop.request.OcrRequest;
import com.ralveno.sunshineshop.request.OcrSaveRequest;
import com.ralveno.sunshineshop.response.FormPreviewResponse;
import com.ralveno.sunshineshop.response.OcrResponse;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.utils.BitmapUtils;
import com.soldaren.view.dialog.SSLoadDialog;
import com.soldaren.view.imageselector.ImageSelectorActivity;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 上传营业执照
 */
public class UploadCardActivity extends  BaseActivity {
    /**
     * Intent extra keys written by the launch methods and read back in handleCreate; PHARMACY_FOR
     * carries the request code from launchfor and PHARMACY_PWD the read-only flag.
     */
    static final String PHARMACY_ID = "pharmacy_id";
    static final String PHARMACY_TYPE = "pharmacy_type";
    static final String PHARMACY_OCR = "pharmacy_ocr";
    static final String PHARMACY_PWD= "pharmacy_pwd";
    static final String PHARMACY_FOR = "from_bilu";

    /**
     * id is only forwarded as pharmacyId in the OCR request; type is the switch key that selects
     * the panel, the OCR mapping, the JSON keys and the summary text.
     */
    private String id, type;
    /**
     * When true, handleCreate hides both action buttons and disables every field of the current
     * panel.
     */
    private boolean isPwd;

    /**
     * Latest recognition result: it supplies imgPath for the image and preview, the field values
     * for setOcrInfo, and id and ltype for the save JSON; a successful OCR response replaces it.
     */
    private OcrModel ocrModle;
    TextView tvCommit, tvReUplaod, tvName, tvTypeName;
    ImageView ivImgOff;
    View eCardItem;
    EditText eNumber, eName, eType, eAddress, eEgalperson, eProperty, eCreatTime, eBusinessAbout;
    View eCerdItem;
    EditText eCerd1,eCerd2,eCerd3,eCerd4,eCerd5,eCerd6,eCerd7,eCerd9,eCerd10,eCerd11,eCerd12,eCerd13;
    View eCordItem;
    EditText eCord1,eCord2,eCord3,eCord4,eCord5,eCord6,eCord7,eCord8,eCord9,eCord10,eCord11;
    /**
     * The fields of the panel for the current type, built in handleCreate; checkisEmoji,
     * checkisnull and the read-only loop all iterate it, so it has to be set before any of them
     * run.
     */
    EditText[] editTexts;

    /**
     * Values of the type extra; handleCreate and the other methods compare against them with
     * String switches, so only these three strings select a panel.
     */
    public static final String TYPE_ZHIZHAO = "1";
    public static final String TYPE_YAOPIN = "2";
    public static final String TYPE_YILIAO = "3";
    /**
     * Read from PHARMACY_FOR in handleCreate; only launchfor writes that extra, so screens opened
     * with launch keep -1.
     */
    private int requestCode = -1;   //默认-1，表示不需要返回结果
    /**
     * Filled by saveUpload only when requestCode is not -1, and returned as jsonStr and showStr
     * once the save succeeds.
     */
    private String jsonString = "";
    private String showString = "";



    /**
     * 更新
     */
    public static void launch(Context context, String id, String type,OcrModel ocrModel, boolean isPwd) {
        // Opens the screen editable or, with isPwd true, read-only; no request code is set, so no
        // result is returned.
        Intent intent = new Intent(context, UploadCardActivity.class);
        intent.putExtra(PHARMACY_ID, id);
        intent.putExtra(PHARMACY_TYPE, type);
        intent.putExtra(PHARMACY_OCR, ocrModel);
        intent.putExtra(PHARMACY_PWD, isPwd);

        // 非 Activity 的 context 需要添加 Flag ：Intent.FLAG_ACTIVITY_NEW_TASK
        // 否则会遇到 android.util.AndroidRuntimeException:Calling startActivity() from outside of an
        // Activity context requires flag Intent.FLAG_ACTIVITY_NEW_TASK 的异常
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Same as the other launch but without PHARMACY_PWD, so handleCreate reads false and the form
     * is editable.
     */
    public static void launch(Context context, String id, String type,OcrModel ocrModel) {
        Intent intent = new Intent(context, UploadCardActivity.class);
        intent.putExtra(PHARMACY_ID, id);
        intent.putExtra(PHARMACY_TYPE, type);
        intent.putExtra(PHARMACY_OCR, ocrModel);

        // 非 Activity 的 context 需要添加 Flag ：Intent.FLAG_ACTIVITY_NEW_TASK
        // 否则会遇到 android.util.AndroidRuntimeException:Calling startActivity() from outside of an
        // Activity context requires flag Intent.FLAG_ACTIVITY_NEW_TASK 的异常
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    /**
     * Opens the screen for a result: the request code is stored under PHARMACY_FOR and also passed
     * to startActivityForResult, so the caller's onActivityResult receives jsonStr and showStr
     * after a successful save.
     */
    public static void launchfor(Context context, String id, String type,OcrModel ocrModel, int mrequestCode) {
        Intent intent = new Intent(context, UploadCardActivity.class);
        intent.putExtra(PHARMACY_ID, id);
        intent.putExtra(PHARMACY_TYPE, type);
        intent.putExtra(PHARMACY_OCR, ocrModel);
        // A caller passing -1 here gets no result data, because saveUpload and inflateContentViews
        // both test the stored code against -1.
        intent.putExtra(PHARMACY_FOR, mrequestCode);

        // 非 Activity 的 context 需要添加 Flag ：Intent.FLAG_ACTIVITY_NEW_TASK
        // 否则会遇到 android.util.AndroidRuntimeException:Calling startActivity() from outside of an
        // Activity context requires flag Intent.FLAG_ACTIVITY_NEW_TASK 的异常
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        ((Activity)context).startActivityForResult(intent,mrequestCode);
    }





    @Override
    public View initContentView() {
        // All three panels come from the same layout and are bound together; handleCreate later
        // leaves only one of them visible.
        View view = getLayoutInflater().inflate(R.layout.activity_upload_card, null);
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        ivImgOff = view.findViewById(R.id.iv_img_off);
        tvName = view.findViewById(R.id.tv_name);
        tvTypeName = view.findViewById(R.id.type_name);
        tvCommit = view.findViewById(R.id.tv_commit);
        tvReUplaod = view.findViewById(R.id.tv_reupload);

        //zhizhao
        eCardItem = view.findViewById(R.id.card_item);
        eNumber = view.findViewById(R.id.tv_id_card1);
        eName = view.findViewById(R.id.tv_id_card2);
        eType = view.findViewById(R.id.tv_id_card3);
        eAddress = view.findViewById(R.id.tv_id_card4);
        eEgalperson = view.findViewById(R.id.tv_id_card5);
        eProperty = view.findViewById(R.id.tv_id_card6);
        eCreatTime = view.findViewById(R.id.tv_id_card7);
        eBusinessAbout = view.findViewById(R.id.tv_id_card10);

        //yiliao
        eCerdItem = view.findViewById(R.id.cerd_item);
        // Fields of the cerd_item panel, shown for TYPE_YILIAO; their order here matches the order
        // used in editTexts, setOcrInfo, the JSON and the summary.
        eCerd1=view.findViewById(R.id.tv_id_cerd1);
        eCerd2=view.findViewById(R.id.tv_id_cerd2);
        eCerd3=view.findViewById(R.id.tv_id_cerd3);
        eCerd4=view.findViewById(R.id.tv_id_cerd4);
        eCerd5=view.findViewById(R.id.tv_id_cerd5);
        eCerd6=view.findViewById(R.id.tv_id_cerd6);
        eCerd7=view.findViewById(R.id.tv_id_cerd7);
        eCerd9=view.findViewById(R.id.tv_id_cerd9);
        eCerd10=view.findViewById(R.id.tv_id_cerd10);
        eCerd11=view.findViewById(R.id.tv_id_cerd11);
        eCerd12=view.findViewById(R.id.tv_id_cerd12);
        eCerd13=view.findViewById(R.id.tv_id_cerd13);

        //yaopin
        eCordItem = view.findViewById(R.id.cord_item);
        // Fields of the cord_item panel, shown for TYPE_YAOPIN, in the same order used by
        // editTexts and the save code.
        eCord1=view.findViewById(R.id.tv_id_cord1);
        eCord2=view.findViewById(R.id.tv_id_cord2);
        eCord3=view.findViewById(R.id.tv_id_cord3);
        eCord4=view.findViewById(R.id.tv_id_cord4);
        eCord5=view.findViewById(R.id.tv_id_cord5);
        eCord6=view.findViewById(R.id.tv_id_cord6);
        eCord7=view.findViewById(R.id.tv_id_cord7);
        eCord8=view.findViewById(R.id.tv_id_cord8);
        eCord9=view.findViewById(R.id.tv_id_cord9);
        eCord10=view.findViewById(R.id.tv_id_cord10);
        eCord11=view.findViewById(R.id.tv_id_cord11);



        // These three views, together with iv_back above, are the ids dispatched in customOnClick.
        ivImgOff.setOnClickListener(this);
        tvReUplaod.setOnClickListener(this);
        tvCommit.setOnClickListener(this);
        return view;
    }


    @Override
    public void handleCreate() {
        // The base class runs first; everything below reads the views bound in initContentView.
        super.handleCreate();

        id = getIntent().getStringExtra(PHARMACY_ID);
        type = getIntent().getStringExtra(PHARMACY_TYPE);
        // Defaults to -1 when the extra is absent, which marks the screen as not returning a
        // result.
        requestCode = getIntent().getIntExtra(PHARMACY_FOR,-1);    //需要返回结果时才会传入

        // May be null, for example when a caller passes a null model; the fields then start empty
        // and setOcrInfo is skipped.
        ocrModle = (OcrModel) getIntent().getSerializableExtra(PHARMACY_OCR);
        isPwd = getIntent().getBooleanExtra(PHARMACY_PWD, false);
        // Example: type "2" shows cord_item, hides card_item and cerd_item, and sets editTexts to
        // the eleven eCord fields.
        switch(type){
            case TYPE_ZHIZHAO:
                tvName.setText("上传营业执照");
                tvTypeName.setText("营业执照");
                eCardItem.setVisibility(View.VISIBLE);
                eCerdItem.setVisibility(View.GONE);
                eCordItem.setVisibility(View.GONE);

               //写入所有editext控件
                editTexts= new EditText[]{eNumber,eName,eType,eAddress,eEgalperson,eProperty,eCreatTime,eBusinessAbout};
                break;
            case TYPE_YAOPIN:
                tvName.setText("上传药品经营许可证");
                tvTypeName.setText("药品经营许可证");
                eCordItem.setVisibility(View.VISIBLE);
                eCardItem.setVisibility(View.GONE);
                eCerdItem.setVisibility(View.GONE);
                editTexts= new EditText[]{eCord1,eCord2,eCord3,eCord4,eCord5,eCord6,eCord7,eCord8,eCord9,eCord10,eCord11};

                break;
            case TYPE_YILIAO:
                tvName.setText("上传医疗器械经营许可证");
                tvTypeName.setText("医疗器械经营许可证");
                eCerdItem.setVisibility(View.VISIBLE);
                eCordItem.setVisibility(View.GONE);
                eCardItem.setVisibility(View.GONE);
                editTexts= new EditText[]{eCerd1,eCerd2,eCerd3,eCerd4,eCerd5,eCerd6,eCerd7,eCerd9,eCerd10,eCerd11,eCerd12,eCerd13};

                break;
        }


        // Runs after the switch so the filter goes only on the fields of the visible panel.
        checkisEmoji();

        // The hint check below runs before setOcrInfo writes any recognition values, so it sees
        // only the text the fields hold at this point.
        if (isPwd) {
            tvName.setText("证照明细");
            tvReUplaod.setVisibility(View.GONE);
            tvCommit.setVisibility(View.GONE);
            for(EditText mEdit : editTexts){
                mEdit.setClickable(false);
                mEdit.setFocusable(false);
                mEdit.setEnabled(false);
                mEdit.setBackground(null);
                if(TextUtils.isEmpty(mEdit.getText().toString().trim())){
                    mEdit.setHint("");
                }
            }
        }

        if (ocrModle != null) {
            setOcrInfo();
        }

    }

    /**
     * Copies each non-null model value into the matching widget of the current panel; a null value
     * leaves that widget's text unchanged, so after a re-upload a field the new recognition left
     * null keeps its earlier text.
     */
    private void setOcrInfo() {
        if(ocrModle.imgPath !=null){
            // Glide loads the image asynchronously into the preview view; with no path the view
            // keeps what it already shows.
            Glide.with(this).load(ocrModle.imgPath).into(ivImgOff);
            }

        // Each panel maps the model differently, for example type "3" puts licenceNo in eCerd1 and
        // issuingDate in eCerd13, while type "1" puts creditCode in eNumber.
        switch(type) {
            case TYPE_ZHIZHAO:
                if (ocrModle.creditCode != null) {
                    eNumber.setText(ocrModle.creditCode);
                }
                if (ocrModle.enterpriseName != null) {
                    eName.setText(ocrModle.enterpriseName);
                }
                if (ocrModle.bizMode != null) {
                    eType.setText(ocrModle.bizMode);
                }
                if (ocrModle.address != null) {
                    eAddress.setText(ocrModle.address);
                }
                if (ocrModle.legalPerson != null) {
                    eEgalperson.setText(ocrModle.legalPerson);
                }
                if (ocrModle.regFee != null) {
                    eProperty.setText(ocrModle.regFee);
                }
                if (ocrModle.buildDate != null) {
                    eCreatTime.setText(ocrModle.buildDate);
                }
                if (ocrModle.bizScope != null) {
                    eBusinessAbout.setText(ocrModle.bizScope);
                }
                break;
            case TYPE_YAOPIN:
                if (ocrModle.licenceNo != null) {
                    eCord1.setText(ocrModle.licenceNo);
                }
                if (ocrModle.enterpriseName != null) {
                    eCord2.setText(ocrModle.enterpriseName);
                }
                if (ocrModle.regAddr != null) {
                    eCord3.setText(ocrModle.regAddr);
                }
                if (ocrModle.legalPerson != null) {
                    eCord4.setText(ocrModle.legalPerson);
                }
                if (ocrModle.leader != null) {
                    eCord5.setText(ocrModle.leader);
                }
                if (ocrModle.qualityLeader != null) {
                    eCord6.setText(ocrModle.qualityLeader);
                }
                if (ocrModle.bizMode != null) {
                    eCord7.setText(ocrModle.bizMode);
                }
                if (ocrModle.validityDate != null) {
                    eCord8.setText(ocrModle.validityDate);
                }
                if (ocrModle.issuingDate != null) {
                    eCord9.setText(ocrModle.issuingDate);
                }
                if (ocrModle.storeAddr != null) {
                    eCord10.setText(ocrModle.storeAddr);
                }
                if (ocrModle.bizScope != null) {
                    eCord11.setText(ocrModle.bizScope);
                }
                break;
            case TYPE_YILIAO:
                if (ocrModle.licenceNo != null) {
                    eCerd1.setText(ocrModle.licenceNo);
                }
                if (ocrModle.enterpriseName != null) {
                    eCerd2.setText(ocrModle.enterpriseName);
                }
                if (ocrModle.legalPerson != null) {
                    eCerd3.setText(ocrModle.legalPerson);
                }
                if (ocrModle.bizMode != null) {
                    eCerd4.setText(ocrModle.bizMode);
                }
                if (ocrModle.leader != null) {
                    eCerd5.setText(ocrModle.leader);
                }
                if (ocrModle.address != null) {
                    eCerd6.setText(ocrModle.address);
                }
                if (ocrModle.bizScope != null) {
                    eCerd7.setText(ocrModle.bizScope);
                }
                if (ocrModle.regAddr != null) {
                    eCerd9.setText(ocrModle.regAddr);
                }
                if (ocrModle.storeAddr != null) {
                    eCerd10.setText(ocrModle.storeAddr);
                }
                if (ocrModle.issuingOrgan != null) {
                    eCerd11.setText(ocrModle.issuingOrgan);
                }
                if (ocrModle.validityDate != null) {
                    eCerd12.setText(ocrModle.validityDate);
                }
                if (ocrModle.issuingDate != null) {
                    eCerd13.setText(ocrModle.issuingDate);
                }
                break;
        }

    }

    /**
     * Validates the visible fields, shows the loading dialog, builds the JSON for the current type
     * and sends it; the outcome arrives later in inflateContentViews.
     */
    private void saveUpload(){
        // checkisnull toasts the hint of the first empty field and returns false, and then nothing
        // is sent and no dialog is shown.
        if(checkisnull()){
            // The dialog is created once and reused; inflateContentViews dismisses it when either
            // response arrives.
            if (loadingDialog == null) {
                loadingDialog = SSLoadDialog.createLoadingDialog(UploadCardActivity.this, null, R.drawable.dialog_loading, 0);
            }
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
            JSONObject object = new JSONObject();
            try {
               // The JSON keys match the OcrModel field names read in setOcrInfo. id and ltype
               // come from the current ocrModle; while it is null nothing is sent.
               switch (type){
                   case TYPE_ZHIZHAO:
                       object.put("id",ocrModle.id);
                       object.put("ltype",ocrModle.ltype);
                       object.put("creditCode",eNumber.getText().toString());
                       object.put("enterpriseName",eName.getText().toString());
                       object.put("bizMode",eType.getText().toString());
                       object.put("address",eAddress.getText().toString());
                       object.put("legalPerson",eEgalperson.getText().toString());
                       object.put("regFee",eProperty.getText().toString());
                       object.put("buildDate",eCreatTime.getText().toString());
                       object.put("bizScope",eBusinessAbout.getText().toString());
                       break;
                   case TYPE_YAOPIN:
                       object.put("id",ocrModle.id);
                       object.put("ltype",ocrModle.ltype);
                       object.put("licenceNo",eCord1.getText().toString());
                       object.put("enterpriseName",eCord2.getText().toString());
                       object.put("regAddr",eCord3.getText().toString());
                       object.put("legalPerson",eCord4.getText().toString());
                       object.put("leader",eCord5.getText().toString());
                       object.put("qualityLeader",eCord6.getText().toString());

                       object.put("bizMode",eCord7.getText().toString());
                       object.put("validityDate",eCord8.getText().toString());
                       object.put("issuingDate",eCord9.getText().toString());
                       object.put("storeAddr",eCord10.getText().toString());
                       object.put("bizScope",eCord11.getText().toString());
                       break;
                   case TYPE_YILIAO:
                       object.put("id",ocrModle.id);
                       object.put("ltype",ocrModle.ltype);
                       object.put("licenceNo",eCerd1.getText().toString());
                       object.put("enterpriseName",eCerd2.getText().toString());
                       object.put("legalPerson",eCerd3.getText().toString());
                       object.put("bizMode",eCerd4.getText().toString());
                       object.put("leader",eCerd5.getText().toString());
                       object.put("address",eCerd6.getText().toString());
                       object.put("bizScope",eCerd7.getText().toString());
                       object.put("regAddr",eCerd9.getText().toString());
                       object.put("storeAddr",eCerd10.getText().toString());
                       object.put("issuingOrgan",eCerd11.getText().toString());
                       object.put("validityDate",eCerd12.getText().toString());
                       object.put("issuingDate",eCerd13.getText().toString());
                       break;
               }
            } catch (Exception e){
                // Without a recognition (ocrModle null) there is nothing to save.
                dismissDlg();
                return;
            }

            // The whole form is sent as one JSON text in param.
            OcrSaveRequest request = new OcrSaveRequest();
            request.param = object.toString();
            // Asynchronous; the FormPreviewResponse is delivered through basicHandler to
            // inflateContentViews.
            DataServer.asyncGetData(request, FormPreviewResponse.class, basicHandler);


            // Set in the same call right after the request is issued, and read only when a
            // FormPreviewResponse with code 0 arrives.
            if(requestCode !=-1 ){
                jsonString = object.toString();
                // The summary has the current type's widgets and the labels the layout gives them.
                switch (type){
                    case TYPE_ZHIZHAO:
                // For type "1" this yields eight label and value lines joined by newlines, with no
                // newline after the last line.
                showString = "统一社会信用代码："+eNumber.getText().toString()+"\n"+
                            "名称："+eName.getText().toString()+"\n"+
                            "类型："+eType.getText().toString()+"\n"+
                            "住所："+eAddress.getText().toString()+"\n"+
                            "法定代表人："+eEgalperson.getText().toString()+"\n"+
                            "注册资本："+eProperty.getText().toString()+"\n"+
                            "成立日期："+eCreatTime.getText().toString()+"\n"+
                            "经营范围："+eBusinessAbout.getText().toString();
                        break;
                    case TYPE_YAOPIN:
                        showString = "许可证编号："+eCord1.getText().toString()+"\n"+
                                "企业名称："+eCord2.getText().toString()+"\n"+
                                "注册地址："+eCord3.getText().toString()+"\n"+
                                "法定代表人："+eCord4.getText().toString()+"\n"+
                                "企业负责人："+eCord5.getText().toString()+"\n"+
                                "质量负责人："+eCord6.getText().toString()+"\n"+
                                "经营方式："+eCord7.getText().toString()+"\n"+
                                "有效期至："+eCord8.getText().toString()+"\n"+
                                "发证日期："+eCord9.getText().toString()+"\n"+
                                "仓库地址："+eCord10.getText().toString()+"\n"+
                                "经营范围："+eCord11.getText().toString();
                        break;
                    case TYPE_YILIAO:
                        showString = "许可证编号："+eCerd1.getText().toString()+"\n"+
                                "企业名称："+eCerd2.getText().toString()+"\n"+
                                "法定代表人："+eCerd3.getText().toString()+"\n"+
                                "经营方式："+eCerd4.getText().toString()+"\n"+
                                "企业负责人："+eCerd5.getText().toString()+"\n"+
                                "住所："+eCerd6.getText().toString()+"\n"+
                                "经营范围："+eCerd7.getText().toString()+"\n"+
                                "注册地址："+eCerd9.getText().toString()+"\n"+
                                "库房地址："+eCerd10.getText().toString()+"\n"+
                                "发证部门："+eCerd11.getText().toString()+"\n"+
                                "有效期限："+eCerd12.getText().toString()+"\n"+
                                "发证日期："+eCerd13.getText().toString();
                        break;
                }

            }
        }
    }

    /**
     * Sends the base64 image with the current type and id for recognition; the OcrResponse refills
     * the form in inflateContentViews.
     */
    private void uploadBitmap(String uploadBuffer) {

        // Same lazy creation and show-once logic as in saveUpload, sharing the same dialog.
        if (loadingDialog == null) {
            loadingDialog = SSLoadDialog.createLoadingDialog(UploadCardActivity.this, null, R.drawable.dialog_loading, 0);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        OcrRequest request = new OcrRequest();
        request.type = type;
        request.pharmacyId = id;
        request.imgBase64 = uploadBuffer;
        DataServer.asyncGetData(request, OcrResponse.class, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object result) {
        // Handles both response types of this screen; the dialog is dismissed first whichever one
        // arrives.
        super.inflateContentViews(result);

        dismissDlg();
        if (result instanceof OcrResponse) {
            OcrResponse ocrResponse = (OcrResponse) result;
            // Code 0 means recognition succeeded; any other code only shows the server message
            // when one is present.
            if (ocrResponse.code == 0) {   //identify success
                // Assigned before the null check, so a code-0 response without a result leaves
                // ocrModle null, and the form keeps its text while later saves stop in the catch
                // of saveUpload.
                ocrModle = ocrResponse.result;
                if (ocrModle == null) return;
                setOcrInfo();
            } else {
                if (!TextUtils.isEmpty(ocrResponse.msg)) {
                    showToast(ocrResponse.msg);
                }

            }
        }
        if (result instanceof FormPreviewResponse) {
            FormPreviewResponse response = (FormPreviewResponse) result;
            // On success the screen finishes; on failure it stays open so the user can edit and
            // commit again.
            if (response.code == 0) {   //submit success
                ToastUtil.show(DDApplication.mContext,getResources().getString(R.string.form_submit_success));
                // Example: opened through launchfor with code 100, the caller gets RESULT_OK with
                // jsonStr and showStr; opened through launch the code is -1 and the screen just
                // finishes.
                if(requestCode !=-1){
                    Intent intent = new Intent();
                    intent.putExtra("jsonStr",jsonString);
                    intent.putExtra("showStr",showString);
                    setResult(Activity.RESULT_OK,intent);
                }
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
        // Each of the four clickable ids maps to one action; unknown ids are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_img_off:
                onPreview();
                break;
            case R.id.tv_reupload:
                onSelectPhoto();
                break;
            case R.id.tv_commit:
                saveUpload();
                break;
            default:
                break;

        }
    }

    /**
     * Opens the full-screen preview of ocrModle.imgPath with scaling and deletion turned off;
     * without a path the preview starts with no extras.
     */
    private  void onPreview(){
        Intent intent = new Intent(this, PreviewImageActivity.class);
        Bundle bundle = new Bundle();

        if (ocrModle != null &&ocrModle.imgPath!=null) {
            bundle.putSerializable(PreviewImageActivity.SINGLE_URL, ocrModle.imgPath);
            bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
            bundle.putBoolean(PreviewImageActivity.CAN_DELETE, false);
            intent.putExtras(bundle);
        }

        startActivity(intent);
        // Only the enter animation is set; 0 leaves the current screen without an exit animation.
        overridePendingTransition(R.anim.show_image_in, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The requestCode parameter here is the code of the returning activity, not the field of
        // the same name; results with code 3 are handled as image picks, all other codes go to the
        // base class.
        if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                // Only the first path of the returned list is used; it is encoded to base64 and
                // sent for recognition.
                List<String> mSelectImgList = (ArrayList<String>) intent.getSerializableExtra("result_list");
                if (mSelectImgList != null) {
                    String mNewImgPath = mSelectImgList.get(0);
                    String bmString = BitmapUtils.bitmapToBase64(mNewImgPath);
                    uploadBitmap(bmString);

                }

            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Shows a two-entry dialog: position 0 asks for the camera permission before taking a photo,
     * position 1 opens the image selector.
     */
    private void onSelectPhoto() {
        List<String> entities = new ArrayList<String>();
        entities.add("拍照");
        entities.add("相册");

        showDialog(new SelectDialog.SelectDialogListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // requestEach emits one Permission per requested permission; only CAMERA
                        // is requested, so accept runs once per tap.
                        RxPermissions permissions = new RxPermissions(UploadCardActivity.this);

                        permissions.requestEach(Manifest.permission.CAMERA)
                                .subscribe(new Consumer<Permission>() {
                                    @Override
                                    public void accept(Permission permission) throws Exception {
                                        // Only a granted permission opens the camera; a denied one
                                        // just logs and shows a toast.
                                        if (permission.granted) {
                                            Log.d("permission", permission.name + " is granted.");
                                            ImageSelectorActivity.takePhotoForResult(UploadCardActivity.this);
                                        } else {
                                            Log.d("permission", permission.name + " is denied.");
                                            if (Manifest.permission.CAMERA.equals(permission.name))
                                                ToastUtil.show(DDApplication.mContext, "权限未开启，请到设置中开启");
                                        }
                                    }
                                });
                        break;
                    case 1:
                        ImageSelectorActivity.selectImagesForResult(UploadCardActivity.this, 1);
                        break;
                }
            }
        }, entities);
    }


    /**
     * The dialog is shown only while the activity is not finishing, but it is returned either way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(this, R.style.transparentFrameWindowStyle, listener, names);
        if (!this.isFinishing()) {
            dialog.show();
        }
        return dialog;
    }

    /**
     * Trims before testing, so a field holding only spaces counts as empty; the first empty field
     * stops the loop, and its hint is the toast text.
     */
    private boolean checkisnull(){
        for(EditText mEdit : editTexts) {
            if (TextUtils.isEmpty(mEdit.getText().toString().trim())){
                ToastUtil.show(mEdit.getHint().toString());
                    return false;
            }
        }
        return  true;
    }

    /**
     * setFilters replaces any existing filter array, so each field ends up with the EmojiFilter as
     * its only input filter.
     */
    private void checkisEmoji(){
        for(EditText mEdit : editTexts) {
            mEdit.setFilters(new InputFilter[]{new EmojiFilter()});
        }
    }

}
