/*
 * Shows one pharmacy's details and lets the user act on it. handleCreate reads the pharmacy id
 * from the intent and sends an asynchronous detail request, and the detail, online, offline and
 * form-delete requests all pass basicHandler, with their responses matched by type in
 * inflateContentViews. A successful detail load is kept in shopDetailModel, and setShopInfo
 * redraws every section from it, including two three-column button grids whose taps branch on the
 * button type into calls, SMS, other screens, status changes or the form flow. Status changes and
 * form deletes request the detail again when they succeed. A camera session for the first video
 * reports its connection state through a main-thread Handler that rewrites the status label, and
 * the app bar's collapse offset swaps the expanded and collapsed title controls with short scale
 * animations.
 */
package com.ralveno.sunshineshop.update;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.activity.BaseActivity;
import com.ralveno.sunshineshop.activity.FormTypeListActivity;
import com.ralveno.sunshineshop.activity.LawsAndRegulationsListActivity;
import com.ralveno.sunshineshop.activity.PreviewImageActivity;
import com.ralveno.sunshineshop.activity.PublishNotifyActivity;
import com.ralveno.sunshineshop.activity.ShopQualityActivity;
import com.ralveno.sunshineshop.activity.WriteNewFormActivity;
import com.ralveno.sunshineshop.activity.WriteUnFinishedFormActivity;
import com.ralveno.sunshineshop.event.ControlShopEvent;
import com.ralveno.sunshineshop.model.ShopDetailModel;
import com.ralveno.sunshineshop.request.DeleteFormRequest;
import com.ralveno.sunshineshop.request.OffLineShopRequest;
import com.ralveno.sunshineshop.request.OnLineShopRequest;
import com.ralveno.sunshineshop.request.ShopDetailRequest;
import com.ralveno.sunshineshop.response.DeleteFormResponse;
import com.ralveno.sunshineshop.response.OffLineShopResponse;
import com.ralveno.sunshineshop.response.OnLineShopResponse;
import com.ralveno.sunshineshop.response.ShopDetailResponse;
import com.ralveno.sunshineshop.view.FlowLayout;
import com.ralveno.sunshineshop.view.SSRoundBackgroundColorSpan;
import com.velrevia.callback.ICameraIOSessionCallback;
import com.velrevia.control.HiCamera;
import com.velrevia.thecamhi.LiveActivity;
import com.velrevia.thecamhi.base.HiTools;
import com.soldaren.NAccountManager;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.commons.net.network.NetDefine;
import com.soldaren.commons.net.network.NetUtil;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.view.AlertDialogBuilder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class NewShopDetailActivity extends BaseActivity
{
    ViewPager           vpViewPager;
    RecyclerView        recycler;
    RecyclerView        recycler2;
    LinearLayout        llPerson;
    TextView            tvName;
    TextView            tvScanStatus;
    TextView            tvAddress;
    TextView            tvLastCheckTime;
    TextView            tvPerson;
    HorizontalScrollView hsvPerson;//服务决策者
    TextView            tvSupplier;//主要供应商
    LinearLayout        llFlowLayout;//主要供应商布局
    TextView            tvTempratureValue;//温度
    TextView            tvHumidityValue; //湿度值
    TextView            tvVideo;//视频监控
    RelativeLayout      rlVideoInfo;//视频监控
    ImageView           ivPlay;//视频监控播放按钮
    ImageView           ivVideoIcon;
    LinearLayout        llShopQuality;//药店资质
    TextView            curPos;//药店资质图片当前页
    TextView            totalCount;//药店资质图片总页数
    AppBarLayout        appBarLayout;//折叠布局
    ImageView           ivBack;//返回图标
    ImageView           ivBackCollapsed;
    TextView            tvShopQualityCollapsed;//药店资质
    TextView            tvShopName; //显示药店名字
    View                viewTitleLine;//显示药店名字的下划线
    LinearLayout        llPlayError; //视频播放异常的时候显示

    Toolbar                         tbToolbar;//标题栏
    NestedScrollView                nsvScrollView;//scrollview

    LinearLayout                    llTopLayout;//上半部分布局
    LinearLayout                    llBottomLayout;//底部

    TextView                    tvShopState;

    /**
     * One ImageView per qualification image URL. setViewPager replaces the list on each load that
     * has images, and ImagePageAdapter hands these same views out by position instead of creating
     * pages.
     */
    List<ImageView> mImageList = new ArrayList<>();

    private String pharmacyId;
    /**
     * Read from the SHOP_STATE extra with -1 when it is absent. handleCreate changes the status
     * label only for 1; any other value leaves the layout's own text until the camera handler
     * writes one.
     */
    private int shopStatus;//药店状态；0为不在线；1为在线

    /**
     * Intent extra key written by the three-argument launch and read back in handleCreate; both
     * sides must use this same constant.
     */
    private static final String  SHOP_STATE   = "shop_state";
    /**
     * Status strings sent in the request body: onLineShop sends "1" and offLineShop sends "0".
     */
    private static final String ON_LINE_SHOP = "1";//上线
    private static final String OFF_LINE_LINE = "0";//下线


    /**
     * Last successful detail result. It stays null until the first successful load, and the button
     * handlers, the image preview and the online/offline success branches all read from it.
     */
    private ShopDetailModel shopDetailModel;
    /**
     * Set to the button bean when the online/offline button (type 6) passes the double-click
     * guard.
     */
    private ShopDetailModel.FuncButtons shopState;

    /**
     * name, methed and type describe the form chosen by the last form button tap (types 7, 8, 11,
     * 12). lunchForm and the continue-answering dialog read them later, so after a delete the new
     * form opens with the values of that last tap.
     */
    String name = "";
    String methed = "";
    int type;

    /**
     * Starts the screen without a state extra, so handleCreate sees -1 and leaves the status label
     * as laid out.
     */
    public static void launch(Context context , String pharmacyId)
    {
        Intent intent = new Intent(context,NewShopDetailActivity.class);
        intent.putExtra("pharmacy_id",pharmacyId);
        // Starting an activity from a non-activity context such as the application or a service
        // needs FLAG_ACTIVITY_NEW_TASK on Android, so the flag is added only in that case.
        if(!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//没有task栈，需要创建
        }

        context.startActivity(intent);
    }

    /**
     * Same as the two-argument launch, but also passes the known online state, which handleCreate
     * shows at once before any camera state arrives.
     */
    public static void launch(Context context , String pharmacyId , int state)
    {
        Intent intent = new Intent(context,NewShopDetailActivity.class);
        intent.putExtra("pharmacy_id",pharmacyId);
        intent.putExtra(SHOP_STATE, state);

        if(!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//没有task栈，需要创建
        }

        context.startActivity(intent);
    }

    @Override
    public void handleCreate()
    {
        // The views are read right after this call, so they must already be bound by
        // initContentView when the base setup returns.
        super.handleCreate();

        pharmacyId = getIntent().getStringExtra("pharmacy_id");
        shopStatus = getIntent().getIntExtra(SHOP_STATE, -1);

        // Only the online value 1 is shown here. 0 or the -1 default leaves the label alone, and
        // the camera Handler may later overwrite it either way.
        if (shopStatus == 1){
            tvShopState.setText("在线");
            tvShopState.setTextColor(getResources().getColor(R.color.color_blue));
        }

        // The screen stays on its laid-out content until this request answers and
        // inflateContentViews fills it.
        requestData();
    }

    @Override
    public View initContentView()
    {
        // Inflated with a null parent because this method returns the root view itself.
        View view = getLayoutInflater().inflate(R.layout.activity_shop_detail_layout_new,null);
        vpViewPager = view.findViewById(R.id.vp_viewpager);
        recycler = view.findViewById(R.id.recyclerView);
        recycler2 = view.findViewById(R.id.recyclerView2);
        llPerson = view.findViewById(R.id.ll_person);
        tvName = view.findViewById(R.id.tv_name);
        tvScanStatus = view.findViewById(R.id.tv_scan_status);
        tvAddress = view.findViewById(R.id.tv_address);
        tvLastCheckTime = view.findViewById(R.id.tv_last_check_time);
        tvPerson = view.findViewById(R.id.tv_person);
        hsvPerson = view.findViewById(R.id.hsv_person);
        tvSupplier = view.findViewById(R.id.tv_supplier);
        llFlowLayout = view.findViewById(R.id.ll_flow_layout);
        tvTempratureValue = view.findViewById(R.id.tv_temperature_value);
        tvHumidityValue = view.findViewById(R.id.tv_humidity_value);
        tvVideo = view.findViewById(R.id.tv_video);
        rlVideoInfo = view.findViewById(R.id.rl_video_info);
        ivPlay = view.findViewById(R.id.iv_play);
        ivVideoIcon = view.findViewById(R.id.iv_image);
        llShopQuality = view.findViewById(R.id.ll_shop_quality);
        curPos = view.findViewById(R.id.curPos);
        totalCount = view.findViewById(R.id.totalCount);
        appBarLayout = view.findViewById(R.id.abl_appbarlayout);
        ivBack = view.findViewById(R.id.iv_back);
        ivBackCollapsed = view.findViewById(R.id.iv_back_collpsed);
        tvShopQualityCollapsed = view.findViewById(R.id.tv_shop_quality_collapsed);
        tvShopName = view.findViewById(R.id.tv_shop_name);
        viewTitleLine = view.findViewById(R.id.view_line);
        llPlayError = view.findViewById(R.id.ll_play_error);
        tbToolbar = view.findViewById(R.id.tb_toolbar);
        nsvScrollView = view.findViewById(R.id.nsv_scrollview);
        llTopLayout = view.findViewById(R.id.ll_top_layout);
        llBottomLayout = view.findViewById(R.id.ll_bottom_layout);
        tvShopState = view.findViewById(R.id.tv_status);

        // These four views all send their clicks to customOnClick, which tells them apart by id.
        view.findViewById(R.id.iv_back).setOnClickListener(this);
        view.findViewById(R.id.iv_back_collpsed).setOnClickListener(this);
        view.findViewById(R.id.ll_shop_quality).setOnClickListener(this);
        view.findViewById(R.id.tv_shop_quality_collapsed).setOnClickListener(this);

        //根据屏幕宽度获取视频的高度，这里由于需要是16:9，所以高度就是屏幕宽度度 * 9 /16
        ViewGroup.LayoutParams params = rlVideoInfo.getLayoutParams();
        // Keeps the video area at 16:9 of the screen width using integer division: for a 1080 px
        // wide screen, 1080 * 9 = 9720 and 9720 / 16 = 607 px, dropping the .5.
        int height = getResources().getDisplayMetrics().widthPixels* 9 / 16;
        params.height = height;
        rlVideoInfo.setLayoutParams(params);

        //监听CollapsingToolbarLayout的折叠事件
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // verticalOffset is 0 when the bar is fully open and falls to minus the total scroll
            // range when fully closed. Offsets in between change nothing, so the title views keep
            // whichever state was set last.
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (verticalOffset == 0) {
                    //完全展开
                    showTitleView(ivBack);
                    showTitleView(llShopQuality);
                    hideTitleView(ivBackCollapsed);
                    hideTitleView(tvShopQualityCollapsed);
                    hideTitleView(tvShopName);
                    hideTitleView(viewTitleLine);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    //完全折叠
                    hideTitleView(ivBack);
                    hideTitleView(llShopQuality);
                    showTitleView(ivBackCollapsed);
                    showTitleView(tvShopQualityCollapsed);
                    showTitleView(tvShopName);
                    showTitleView(viewTitleLine);
                }
            }
        });

        return view;
    }

    @Override
    protected void customOnClick(View v)
    {
        super.customOnClick(v);
        // Both back buttons, expanded and collapsed, close the screen, and both qualification
        // entries open the same qualification screen for this pharmacyId.
        if(v.getId() == R.id.iv_back)
        {
            finish();
        }
        else if(v.getId() == R.id.iv_back_collpsed)
        {
            finish();
        }
        else if(v.getId() == R.id.ll_shop_quality)
        {
            ShopQualityActivity.launch(NewShopDetailActivity.this,pharmacyId);
        }
        else if(v.getId() == R.id.tv_shop_quality_collapsed)
        {
            ShopQualityActivity.launch(NewShopDetailActivity.this,pharmacyId);
        }
    }

    public void requestData()
    {
        // Fires the detail request without waiting. The response class given here is what
        // inflateContentViews later matches with instanceof to reach the detail branch.
        ShopDetailRequest request = new ShopDetailRequest();
        request.pharmacyId = pharmacyId;
        DataServer.asyncGetData(request, ShopDetailResponse.class, basicHandler);
    }

    @Override
    protected void inflateContentViews(Object result)
    {
        super.inflateContentViews(result);
        // Whatever response arrives, the loading dialog is dismissed first.
        dismissDlg();
        if (result instanceof ShopDetailResponse){
            ShopDetailResponse response = (ShopDetailResponse) result;
            // In every branch a code of 0 means success. Any other code shows the server message
            // only when one is present; otherwise nothing is shown.
            if (response.code == 0){
                shopDetailModel = response.result;
                // A successful response with no result leaves the previous content and the
                // previous model on screen.
                if (null == shopDetailModel){
                    return;
                }
                setShopInfo();
            }else {
                if (!TextUtils.isEmpty(response.msg)){
                    showToast(response.msg);
                }
            }
        }else if (result instanceof OffLineShopResponse){//下线
            OffLineShopResponse response = (OffLineShopResponse) result;
            if (response.code == 0){
                ToastUtil.show(NewShopDetailActivity.this, getResources().getString(R.string.shop_operate_success));
                // The local status is flipped before the reload so the model already matches the
                // server if anything reads it before the fresh detail arrives.
                shopDetailModel.pharmacyStatus.setShopStatus(0);
                requestData();
                // ControlShopEvent is posted on the default EventBus after each status change, so
                // subscribers elsewhere can refresh their own copies of the shop state.
                EventBus.getDefault().post(new ControlShopEvent());
            }else {
                if (!TextUtils.isEmpty(response.msg)){
                    ToastUtil.show(NewShopDetailActivity.this,response.msg);
                }
            }
        }else if (result instanceof OnLineShopResponse){//上线
            OnLineShopResponse response = (OnLineShopResponse) result;
            if (response.code == 0){
                ToastUtil.show(NewShopDetailActivity.this, getResources().getString(R.string.shop_operate_success));
                shopDetailModel.pharmacyStatus.setShopStatus(1);
                //此时还需要重新更新当前的状态
                requestData();
                EventBus.getDefault().post(new ControlShopEvent());
            }else {
                if (!TextUtils.isEmpty(response.msg)){
                    ToastUtil.show(NewShopDetailActivity.this,response.msg);
                }
            }
        } else if (result instanceof DeleteFormResponse) {
            DeleteFormResponse response = (DeleteFormResponse) result;
            if (response.code == 0) {
                // A successful delete reloads the detail and then opens a blank form with the
                // type, name and method of the last form button tap, the one whose dialog started
                // the delete.
                requestData();
                lunchForm();
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    // This toast uses the application context, unlike the status branches, which
                    // use the activity.
                    ToastUtil.show(DDApplication.mContext, response.msg);
                }

            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // The play button and preview icon that playVideo hid are made visible again whenever the
        // screen pauses, including when LiveActivity covers it.
        ivPlay.setVisibility(View.VISIBLE);
        ivVideoIcon.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the camera session opened by TestConnect so its state callbacks stop after the
        // screen is gone.
        if (camera != null) {
            camera.disconnect();
        }
    }

    /**
     * 设置药店详情数据
     */
    public void setShopInfo()
    {
        // All the header fields come from pharmacyStatus. The sections set below each read their
        // own lists from shopDetailModel.
        ShopDetailModel.PharmacyInfoModel pharmacyInfoModel = shopDetailModel.pharmacyStatus;
        tvShopName.setText(pharmacyInfoModel.name);

        //设置药店名称
        String title = pharmacyInfoModel.grade + pharmacyInfoModel.risk + " " + pharmacyInfoModel.name;
        SpannableStringBuilder builder = new SpannableStringBuilder(title);
        int firstTextLength = (pharmacyInfoModel.grade + pharmacyInfoModel.risk).length();
        builder.setSpan(new AbsoluteSizeSpan(UnitConvertUtil.sp2px(DDApplication.mContext,16)),0,firstTextLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new SSRoundBackgroundColorSpan(getResources().getColor(R.color.color_FF488DEE),Color.WHITE),0,firstTextLength,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //药店名称部分加粗
        builder.setSpan(new StyleSpan(Typeface.BOLD),firstTextLength,title.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvName.setText(builder);

        //设置扫描状态,扫描状态：0-正常 1-异常
        if (pharmacyInfoModel.scanStatus == 1){
            tvScanStatus.setTextColor(getResources().getColor(R.color.color_FFE94544));
            tvScanStatus.setText(getResources().getString(R.string.shop_scanstatus_abnormal));
        }else {
            tvScanStatus.setTextColor(getResources().getColor(R.color.color_FF4DBC46));
            tvScanStatus.setText(getResources().getString(R.string.shop_scanstatus_normal));
        }

        //设置地址
        tvAddress.setText(pharmacyInfoModel.address);

        //设置最近一次检查时间
        if(TextUtils.isEmpty(pharmacyInfoModel.getCheckTime)){
            tvLastCheckTime.setText(getResources().getString(R.string.last_check_time_no_check));
        }else {
            tvLastCheckTime.setText(getResources().getString(R.string.last_check_time,pharmacyInfoModel.getCheckTime));
        }

        //设置药店资质图片
        setViewPager(pharmacyInfoModel.logo);

        //设置服务决策者
        setDoctors();

        //设置主要供应商
        setSuppliers();

        //设置温度、湿度
        setpharmacyTHC();

        //设置视频监控
        setVideo();

        //功能按钮
        setFunction();
    }

    /**
     * 功能按钮
     */
    private void setFunction(){
        // With no button groups at all, both grids are left untouched, neither hidden nor rebound.
        if(shopDetailModel.funcNewButtons == null){
            return;
        }
        // Each group gets its own three-column grid; a null or empty group hides its grid.
        if(shopDetailModel.funcNewButtons.first == null || shopDetailModel.funcNewButtons.first.size() <= 0){
            recycler.setVisibility(View.GONE);
        }else{
            List<ShopDetailModel.FuncButtons> buttons = shopDetailModel.funcNewButtons.first;
            recycler.setVisibility(View.VISIBLE);
            GridLayoutManager glm = new GridLayoutManager(this,3);
            recycler.setLayoutManager(glm);
            CommonAdapter<ShopDetailModel.FuncButtons> adapter = new CommonAdapter<ShopDetailModel.FuncButtons>(this,R.layout.list_item_image,
                    buttons) {
                @Override
                public void convert(CommonViewHolder viewHolder, final ShopDetailModel.FuncButtons bean) {
                    // A button with an empty name gets no text, icon or click listener in its
                    // cell.
                    if (TextUtils.isEmpty(bean.name)) {
                        return;
                    } else {
                        // The online/offline toggle (type 6) uses its gray name and icon while the
                        // shop is offline (status 0); every other button, and type 6 while online,
                        // uses the normal ones. Null fields leave that part of the cell unchanged.
                        if(bean.type == 6 && shopDetailModel.pharmacyStatus.shopStatus == 0){ //药店不在线时使用灰色图片
                            if (null != bean.grayName) {
                                viewHolder.setText(R.id.tv_name, bean.grayName);
                            }
                            if (null != bean.grayIcon) {
                                viewHolder.setImageResourceWithGlide(R.id.iv_icon, bean.grayIcon);
                            }
                        }else{//正常情况下的图片
                            if (null != bean.name) {
                                viewHolder.setText(R.id.tv_name, bean.name);
                            }
                            if (null != bean.icon) {
                                viewHolder.setImageResourceWithGlide(R.id.iv_icon, bean.icon);
                            }
                        }
                        viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button type picks the action: 1 calls and 2 texts the shop
                                // mobile, 3 to 5 open the notify, form type list and form history
                                // screens, 6 toggles the online state, 7, 8, 11 and 12 open a
                                // form, 9 opens the upload screen and 10 the laws list. Other
                                // types do nothing.
                                switch (bean.type) {
                                    case 1:
                                        callPhone();
                                        break;
                                    case 2:
                                        doSendSMSTo(shopDetailModel.pharmacyStatus.mobile, "");
                                        break;
                                    case 3:
                                        PublishNotifyActivity.launch(NewShopDetailActivity.this,
                                                2, pharmacyId, shopDetailModel.pharmacyStatus.name);
                                        break;
                                    case 4:
                                        FormTypeListActivity.launch(NewShopDetailActivity.this, pharmacyId);
                                        break;
                                    case 5:
                                        FormHistoryByTimeActivity.launch(NewShopDetailActivity.this, pharmacyId, "");
                                        break;
                                    case 6:
                                        // Repeated fast taps are dropped, so one tap sends at most
                                        // one status request.
                                        if (CheckUtils.isFastDoubleClick()) {
                                            return;
                                        }
                                        shopState = bean;
                                        //药店状态，0不在线 1在线
                                        if (NAccountManager.getUserLevel() != NAccountManager.USER_LEVEL_ONLY_CONTROL_SHOP && NAccountManager.getUserLevel() != NAccountManager.USER_LEVEL_BOTH) {
                                            ToastUtil.show(NewShopDetailActivity.this, getResources().getString(R.string.no_permission));
                                            return;
                                        }
                                        // The request goes opposite to the current status: an
                                        // online shop (1) is taken offline, and any other status
                                        // is put online.
                                        if (shopDetailModel.pharmacyStatus.shopStatus == 1) {
                                            offLineShop();
                                        } else {
                                            onLineShop();
                                        }
                                        break;
                                    case 7:
                                    case 8:
                                    case 11:
                                    case 12:
                                        type = bean.formType;
                                        // formType picks the form title and its save method: 1 is
                                        // the grading table, 2 and 6 share the drug inspection
                                        // record, 3 and 5 share the device inspection record, and
                                        // 4 is the spot check. Any other formType keeps name and
                                        // methed from the previous tap while type still changes.
                                        switch (type) {
                                            case 1:
                                                name = "药店分类分级检查表";
                                                methed = "org.fda.form.pharRiskGrade.save";
                                                break;
                                            case 2:
                                            case 6:
                                                name = "药品监督检查笔录";
                                                methed = "org.fda.form.pharInspectNew.save";
                                                break;
                                            case 3:
                                            case 5:
                                                name = "医疗器械监督检查笔录";
                                                methed = "org.fda.form.apparInspectNew.save";
                                                break;
                                            case 4:
                                                name = "市场监督抽查表";
                                                methed = "org.fda.form.medicApparNew.save";
                                                break;
                                        }
                                        // formId 0 means there is no saved draft, so a blank form
                                        // opens at once; otherwise the user chooses between
                                        // discarding the draft and continuing it.
                                        if (bean.formId == 0) {
                                            lunchForm();
                                        } else {
                                            showChoiceDialog(bean.formId);
                                        }
                                        break;
                                    case 9:
                                        UploadPvmActivity.launch(NewShopDetailActivity.this, pharmacyId);
                                        break;
                                    case 10:
                                        Intent intent = new Intent(NewShopDetailActivity.this, LawsAndRegulationsListActivity.class);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                    }
                }
            };

            recycler.setAdapter(adapter);
        }

        // The second grid binds and dispatches its buttons the same way the first one does, so a
        // change to button handling has to be made in both adapters.
        if(shopDetailModel.funcNewButtons.second == null || shopDetailModel.funcNewButtons.second.size() <= 0){
            recycler2.setVisibility(View.GONE);
        }else{
            final List<ShopDetailModel.FuncButtons> buttons = shopDetailModel.funcNewButtons.second;
            recycler2.setVisibility(View.VISIBLE);
            GridLayoutManager glm = new GridLayoutManager(this,3);
            recycler2.setLayoutManager(glm);
            CommonAdapter<ShopDetailModel.FuncButtons> adapter = new CommonAdapter<ShopDetailModel.FuncButtons>(this,R.layout.list_item_image,
                    buttons) {
                @Override
                public void convert(CommonViewHolder viewHolder, final ShopDetailModel.FuncButtons bean) {
                    if (TextUtils.isEmpty(bean.name)) {
                        return;
                    } else {
                        // Same gray/normal rule as the first grid: only type 6 while the shop is
                        // offline uses the gray name and icon.
                        if(bean.type == 6 && shopDetailModel.pharmacyStatus.shopStatus == 0){//药店不在线时使用灰色图片
                            if (null != bean.grayName) {
                                viewHolder.setText(R.id.tv_name, bean.grayName);
                            }
                            if (null != bean.grayIcon) {
                                viewHolder.setImageResourceWithGlide(R.id.iv_icon, bean.grayIcon);
                            }
                        }else{//正常情况下的图片

                            if (null != bean.name) {
                                viewHolder.setText(R.id.tv_name, bean.name);
                            }
                            if (null != bean.icon) {
                                viewHolder.setImageResourceWithGlide(R.id.iv_icon, bean.icon);
                            }
                        }

                        viewHolder.setOnClickListener(R.id.ll_item, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Same type-to-action mapping as the first grid's click handler.
                                switch (bean.type) {
                                    case 1:
                                        callPhone();
                                        break;
                                    case 2:
                                        doSendSMSTo(shopDetailModel.pharmacyStatus.mobile, "");
                                        break;
                                    case 3:
                                        PublishNotifyActivity.launch(NewShopDetailActivity.this,
                                                2, pharmacyId, shopDetailModel.pharmacyStatus.name);
                                        break;
                                    case 4:
                                        FormTypeListActivity.launch(NewShopDetailActivity.this, pharmacyId);
                                        break;
                                    case 5:
                                        FormHistoryByTimeActivity.launch(NewShopDetailActivity.this, pharmacyId, "");
                                        break;
                                    case 6:
                                        // Dropping repeated taps here too keeps one tap to one
                                        // status request.
                                        if (CheckUtils.isFastDoubleClick()) {
                                            return;
                                        }
                                        shopState = bean;
                                        //药店状态，0不在线 1在线
                                        if (NAccountManager.getUserLevel() != NAccountManager.USER_LEVEL_ONLY_CONTROL_SHOP && NAccountManager.getUserLevel() != NAccountManager.USER_LEVEL_BOTH) {
                                            ToastUtil.show(NewShopDetailActivity.this, getResources().getString(R.string.no_permission));
                                            return;
                                        }
                                        if (shopDetailModel.pharmacyStatus.shopStatus == 1) {
                                            offLineShop();
                                        } else {
                                            onLineShop();
                                        }
                                        break;
                                    case 7:
                                    case 8:
                                    case 11:
                                    case 12:
                                        // Same formType mapping as the first grid; an unmatched
                                        // formType keeps the earlier name and method.
                                        type = bean.formType;
                                        switch (type) {
                                            case 1:
                                                name = "药店分类分级检查表";
                                                methed = "org.fda.form.pharRiskGrade.save";
                                                break;
                                            case 2:
                                            case 6:
                                                name = "药品监督检查笔录";
                                                methed = "org.fda.form.pharInspectNew.save";
                                                break;
                                            case 3:
                                            case 5:
                                                name = "医疗器械监督检查笔录";
                                                methed = "org.fda.form.apparInspectNew.save";
                                                break;
                                            case 4:
                                                name = "市场监督抽查表";
                                                methed = "org.fda.form.medicApparNew.save";
                                                break;
                                        }
                                        // formId 0 opens a blank form; any other id goes to the
                                        // draft choice dialog.
                                        if (bean.formId == 0) {
                                            lunchForm();
                                        } else {
                                            showChoiceDialog(bean.formId);
                                        }
                                        break;
                                    case 9:
                                        UploadPvmActivity.launch(NewShopDetailActivity.this, pharmacyId);
                                        break;
                                    case 10:
                                        Intent intent = new Intent(NewShopDetailActivity.this, LawsAndRegulationsListActivity.class);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                    }
                }
            };

            recycler2.setAdapter(adapter);
        }
    }

    private void lunchForm() {
        // Reads the shared type, name and methed fields, so they must be set by a form button tap
        // before this runs.
        WriteNewFormActivity.launch(this, pharmacyId, type, name, methed);
    }

    /**
     * 显示对话框，提示两个操作
     */
    private void showChoiceDialog(final int id) {

        // The positive button discards the draft: deleteForm runs, and its success branch in
        // inflateContentViews reloads and opens a blank form. The negative button reopens the
        // unfinished draft by its id.
        final AlertDialogBuilder dialog = new AlertDialogBuilder(this);
        dialog.setContentView(getResources().getString(R.string.form_has_history_please_select))
                .setPositiveBtnText(getResources().getString(R.string.form_clear_and_reanswer))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        //确认并删除记录
                        deleteForm(id);
                    }
                }).setNegativeBtnText(getResources().getString(R.string.form_continue_answer))
                .setNegativeBtnTextColor(getResources().getColor(R.color.color_FF488DEE))
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        //继续填写未完成的表单
                        WriteUnFinishedFormActivity.launch(NewShopDetailActivity.this, id + "", type, name, methed);
                    }
                }).show();
    }

    public void deleteForm(int id) {
        DeleteFormRequest request = new DeleteFormRequest();
        // The request carries the id as a string, for example 42 becomes "42"; the result reaches
        // the DeleteFormResponse branch of inflateContentViews.
        request.id = id + "";
        DataServer.asyncGetData(request,DeleteFormResponse.class, basicHandler);
    }

    /**
     * 药店资质图片轮播
     */
    private void setViewPager(List<String> logos){
        // With no images the pager is hidden and the previous image list is kept, so the adapter
        // set by an earlier load still reads it.
        if(logos == null || logos.size() <=0){
            vpViewPager.setVisibility(View.GONE);
            return;
        }
        // A fresh list is built so the new adapter never hands out the pages of an earlier load.
        mImageList = new ArrayList<>();

        ImageView itemView = null;
        for (int i = 0;i<logos.size();i++){
            itemView = new ImageView(this);
            // FIT_XY stretches each image to fill the page whatever its aspect ratio, and the
            // default picture shows until the URL has loaded.
            itemView.setScaleType(ImageView.ScaleType.FIT_XY);
            ImageHandler.displayImage(itemView, logos.get(i), R.drawable.ic_default_pic);
            mImageList.add(itemView);
        }

        vpViewPager.setAdapter(new ImagePageAdapter());

        // The total is the image count, so three URLs show 3.
        totalCount.setText(mImageList.size()+"");

        vpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Positions are 0-based and the counter 1-based: selecting position 2 shows 3. The
                // counter changes only when a page is selected.
                curPos.setText((position+1)+"");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The camera of the last detail load; a reload and onDestroy disconnect it.
     */
    private HiCamera camera;

    /**
     * 测试摄像头连接，连接状态通过handler显示为药店状态
     */
    private void TestConnect(String uid) {
        // The previous camera is disconnected before a new one is made, so after a reload only the
        // newest session is connected.
        try {
            if (camera != null) {
                camera.disconnect();
            }
            // The device number is passed through handUid before the session is built with fixed
            // login values.
            camera = new HiCamera(this, HiTools
                    .handUid(uid), "admin", "admin");
            camera.registerIOSessionListener(new ICameraIOSessionCallback() {
                @Override
                public void receiveSessionState(HiCamera hiCamera, int state) {
                    // State reports are sent to the main-thread Handler, which sets the label on
                    // the main thread whatever thread reports the state. msg.obj carries the
                    // reporting camera so the Handler can drop reports from a replaced one.
                    Message msg = handler.obtainMessage();
                    // Message code that handleMessage matches below; both places must use the same
                    // value.
                    msg.what = -1879048191;
                    msg.arg1 = state;
                    msg.obj = hiCamera;
                    handler.sendMessage(msg);
                    Log.e("xxx", "状态： " + state);
                }

                @Override
                public void receiveIOCtrlData(HiCamera hiCamera, int type, byte[] data, int resultCode) {
                }
            });
            camera.connect();
        }catch (Exception e){
            // A failure while setting up or connecting is only printed, so the status label keeps
            // its current text.
            e.printStackTrace();
        }
    }

    /**
     * Created while the activity is constructed, so it is tied to the main thread's looper and its
     * handleMessage may touch views.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1879048191:
                    // Only states 0, 1 and 4 change the label, to 不在线, 连接中... and 在线. Any other
                    // state, and any state of a camera a reload replaced, leaves the previous text.
                    if (msg.obj != camera) break;
                    switch (msg.arg1) {
                        case HiCamera.CAMERA_CONNECTION_STATE_DISCONNECTED:
                            tvShopState.setText("不在线");
                            tvShopState.setTextColor(getResources().getColor(R.color.color_FF888888));
                            break;
                        case HiCamera.CAMERA_CONNECTION_STATE_CONNECTING:
                            tvShopState.setText("连接中...");
                            tvShopState.setTextColor(getResources().getColor(R.color.color_FF888888));
                            break;
                        case HiCamera.CAMERA_CONNECTION_STATE_LOGIN:
                            tvShopState.setText("在线");
                            tvShopState.setTextColor(getResources().getColor(R.color.color_FF4DBC46));
                            break;
                    }
                default:
                    break;
            }
        }

    };

    /**
     * 设置视频监控
     */
    private void setVideo(){
        // Video shows only when the scan status is normal (0) and at least one video entry exists;
        // only the first entry is used for the connection test and playback.
        if(shopDetailModel.pharmacyStatus.scanStatus == 0 && shopDetailModel.pharmacyVedio != null && shopDetailModel.pharmacyVedio.size() > 0){//扫描状态正常有视频的时候
            llPlayError.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
            final ShopDetailModel.PharmacyVedio videoInfo = shopDetailModel.pharmacyVedio.get(0);
            // Opens a camera session only to drive the status label; playback itself runs in
            // LiveActivity.
            TestConnect(videoInfo.deviceNo);
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // On Wi-Fi playback starts at once, and on mobile data the user must confirm
                    // first. Any other network status makes the tap do nothing.
                    NetDefine.MCNetworkStatus status = NetUtil.currentNetwork();//当前网络连接状态
                    if(status == NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI){
                        playVideo(videoInfo.deviceNo);
                    }else if(status == NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN){
                        final AlertDialogBuilder dialog = new AlertDialogBuilder(NewShopDetailActivity.this);
                        // Positive here is the cancel button, which only closes the dialog; the
                        // negative button continues and plays.
                        dialog.setContentView(getResources().getString(R.string.no_wifi_play_alert_label))
                                .setPositiveBtnText(getResources().getString(R.string.cancel))
                                .setPositiveListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                    }
                                }).setNegativeBtnText(getResources().getString(R.string.continue_play))
                                .setNegativeBtnTextColor(getResources().getColor(R.color.color_FF488DEE))
                                .setNegativeListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialog.dismiss();
                                        playVideo(videoInfo.deviceNo);
                                    }
                                }).show();
                    }
                }
            });
        }else{
           // Any other case, an abnormal scan or no video, shows the error panel and removes the
           // play button.
           llPlayError.setVisibility(View.VISIBLE);
           ivPlay.setVisibility(View.GONE);
        }
    }

    /**
     * 设置温度、湿度
     */
    private void setpharmacyTHC(){
        // With no readings the two values keep the text of an earlier load or the layout default.
        if(shopDetailModel.pharmacyTHC == null || shopDetailModel.pharmacyTHC.size() <= 0){
            return;
        }
        // Only the first reading is shown.
        ShopDetailModel.PharmacyTHC thc = shopDetailModel.pharmacyTHC.get(0);
        // A value ending in the unit gets a two-size display. For "65%", the span covers index 2
        // to 3, so the "%" is 12 sp while the digits use the 36 sp text size; a value without the
        // unit is shown plainly at 24 sp.
        if(thc.humidity.endsWith("%")){
            SpannableStringBuilder builder = new SpannableStringBuilder(thc.humidity);
            //单位符号使用较小字号
            builder.setSpan(new AbsoluteSizeSpan(UnitConvertUtil.sp2px(DDApplication.mContext,12)), thc.humidity.length()-1,thc.humidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvHumidityValue.setText(builder);
            tvHumidityValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,36);
        }else{
            tvHumidityValue.setText(thc.humidity);
            tvHumidityValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        }

        // Same two-size display for the temperature: the trailing ℃ is 12 sp and the number 36 sp,
        // otherwise plain text at 24 sp.
        if(thc.temperature.endsWith("℃")){
            SpannableStringBuilder builder = new SpannableStringBuilder(thc.temperature);
            //单位符号使用较小字号
            builder.setSpan(new AbsoluteSizeSpan(UnitConvertUtil.sp2px(DDApplication.mContext,12)), thc.temperature.length()-1,thc.temperature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTempratureValue.setText(builder);
            tvTempratureValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,36);
        }else{
            tvTempratureValue.setText(thc.temperature);
            tvTempratureValue.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
        }

        // A status of 1 marks the reading red; any other status shows it in blue. Humidity and
        // temperature are judged on their own.
        if(thc.humidityStauts == 1){
            tvHumidityValue.setTextColor(getResources().getColor(R.color.color_FFE94544));
        }else{
            tvHumidityValue.setTextColor(getResources().getColor(R.color.color_FF488DEE));
        }

        if(thc.temperatureStauts == 1){
            tvTempratureValue.setTextColor(getResources().getColor(R.color.color_FFE94544));
        }else{
            tvTempratureValue.setTextColor(getResources().getColor(R.color.color_FF488DEE));
        }
    }

    /**
     * 设置服务决策者
     */
    private void setDoctors(){
        // Each person row is inflated with attachToRoot false so the layout params come from
        // llPerson, and then it is added explicitly, in place of the rows of an earlier load.
        if(shopDetailModel.person == null || shopDetailModel.person.size() <= 0){
            //隐藏服务
            tvPerson.setVisibility(View.GONE);
            // The title and the scroll row are hidden together so no empty section header remains.
            hsvPerson.setVisibility(View.GONE);
        }else{
            tvPerson.setVisibility(View.VISIBLE);
            hsvPerson.setVisibility(View.VISIBLE);
            LayoutInflater inflater = LayoutInflater.from(this);
            List<ShopDetailModel.Person> list = shopDetailModel.person;
            View view = null;
            ShopDetailModel.Person person = null;
            ImageView imageView = null;
            TextView tvName = null;
            TextView tvJob  = null;
            // Old rows are removed first, so a reload does not append the new people after the
            // previous ones.
            llPerson.removeAllViews();
            for (int i = 0 ; i < list.size() ; i ++){
                person = list.get(i);
                view = inflater.inflate(R.layout.servicer_item_layout,llPerson,false);
                imageView = view.findViewById(R.id.iv_header_pic);
                tvName    = view.findViewById(R.id.tv_name);
                tvJob     = view.findViewById(R.id.tv_job);
                // Each avatar is drawn as a circle, with the default person image shown until or
                // unless the URL loads.
                ImageHandler.displayCircleImage(imageView,person.iconUrl,R.drawable.ic_servicer_man,0);
                tvName.setText(person.name);
                tvJob.setText(person.title);
                llPerson.addView(view);
            }
        }
    }

    /**
     * 设置主要供应商
     */
    private void setSuppliers(){
        // Builds one FlowLayout of supplier tags with padding 15, 16, 5 and 22 dp (left, top,
        // right, bottom) and puts it in llFlowLayout in place of the one of an earlier load.
        if(shopDetailModel.Supplier != null && shopDetailModel.Supplier.size() > 0){
            tvSupplier.setVisibility(View.VISIBLE);
            llFlowLayout.setVisibility(View.VISIBLE);
            FlowLayout flowLayout = new FlowLayout(this);
            LayoutInflater inflater = LayoutInflater.from(flowLayout.getContext());
            TextView view = null;
            flowLayout.setPadding(UnitConvertUtil.dip2px(DDApplication.mContext,15),UnitConvertUtil.dip2px(DDApplication.mContext,16),UnitConvertUtil.dip2px(DDApplication.mContext,5),UnitConvertUtil.dip2px(DDApplication.mContext,22));
            for(String suppliers : shopDetailModel.Supplier){
                // Each tag is inflated against flowLayout so it takes FlowLayout's layout params,
                // then added by hand.
                view = (TextView)inflater.inflate(R.layout.item_supplier_layout,flowLayout,false);
                view.setText(suppliers);
                flowLayout.addView(view);
            }
            // The previous tag layout is removed before the new one is added, so llFlowLayout only
            // ever holds one FlowLayout.
            llFlowLayout.removeAllViews();
            llFlowLayout.addView(flowLayout);
        }else{
            tvSupplier.setVisibility(View.GONE);
            llFlowLayout.setVisibility(View.GONE);
        }
    }

    private void playVideo(String uid){
        // The play button and preview icon are hidden while LiveActivity plays; onPause shows them
        // again.
        ivPlay.setVisibility(View.GONE);
        ivVideoIcon.setVisibility(View.GONE);
        Intent intent = new Intent();
        try {
            intent.putExtra("uid", uid);
            // LiveActivity receives the device uid to play and the shop name to show.
            intent.putExtra("name",shopDetailModel.pharmacyStatus.name);
            intent.setClass(this, LiveActivity.class);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
            ToastUtil.show(getApplicationContext(),"播放内容获取失败！");
        }
    }

    /**
     * 下线
     */
    private void offLineShop() {
        // Sends the status "0" for this pharmacyId; the success branch marks the model offline and
        // reloads.
        OffLineShopRequest request = new OffLineShopRequest();
        request.pharmacyId = pharmacyId;
        request.status = OFF_LINE_LINE;
        DataServer.asyncGetData(request, OffLineShopResponse.class, basicHandler);
    }

    /**
     * 上线
     */
    private void onLineShop() {
        // Sends the status "1" for this pharmacyId; the success branch marks the model online and
        // reloads.
        OnLineShopRequest request = new OnLineShopRequest();
        request.pharmacyId = pharmacyId;
        request.status = ON_LINE_SHOP;
        DataServer.asyncGetData(request, OnLineShopResponse.class, basicHandler);
    }

    /**
     * An empty number or one PhoneNumberUtils does not accept as a global phone number only shows
     * a toast. Otherwise the SMS app opens on an smsto: URI with the body text as extra; the
     * buttons pass an empty body.
     */
    public void doSendSMSTo(String strNumber, String strContent) {
        if(TextUtils.isEmpty(strNumber)){
            ToastUtil.show(NewShopDetailActivity.this,getResources().getString(R.string.shop_phone_is_empty));
            return;
        }
        if (PhoneNumberUtils.isGlobalPhoneNumber(strNumber)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri
                    .parse("smsto:" + strNumber));
            intent.putExtra("sms_body", strContent);
            startActivity(intent);
        } else {
            ToastUtil.show(NewShopDetailActivity.this,getResources().getString(R.string.shop_is_not_phone));
        }
    }

    public void callPhone(){
        if(TextUtils.isEmpty(shopDetailModel.pharmacyStatus.mobile)){
            ToastUtil.show(NewShopDetailActivity.this,getResources().getString(R.string.shop_phone_is_empty));
            return;
        }

        // ACTION_CALL places the call directly rather than opening the dialer, which on Android
        // requires the CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + shopDetailModel.pharmacyStatus.mobile);
        intent.setData(data);
        startActivity(intent);
    }

    /**
     * Pages are the ImageViews already built in mImageList. The adapter only adds and removes them
     * in the container and never creates views.
     */
    private class ImagePageAdapter extends PagerAdapter
    {
        @Override
        public int getCount()
        {
            // A null list counts as zero pages.
            return mImageList == null ? 0 : mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object)
        {
            // instantiateItem returns the page view itself as its key object, so a page matches
            // its key only by identity.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Only detaches the view; it stays in mImageList so the same view can be added again
            // when its page comes back.
            container.removeView(mImageList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position)
        {
            ImageView imageView = mImageList.get(position);
            // A tap opens the preview with the full logo URL list and this page's position, so the
            // preview starts on the tapped image. With no logos the preview starts without extras.
            imageView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(NewShopDetailActivity.this, PreviewImageActivity.class);
                    Bundle bundle = new Bundle();
                    if (null != shopDetailModel.pharmacyStatus.logo && shopDetailModel.pharmacyStatus.logo.size() > 0)
                    {

                        bundle.putSerializable(PreviewImageActivity.MULTI_URL, (Serializable) shopDetailModel.pharmacyStatus.logo);
                        bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
                        bundle.putBoolean(PreviewImageActivity.CAN_DELETE, false);
                        bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION, position);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                    // Only the enter animation is replaced; 0 keeps this screen's exit without
                    // one.
                    overridePendingTransition(R.anim.show_image_in, 0);
                }
            });
            container.addView(imageView);
            return imageView;
        }
    }

    /**
     * 显示标题栏上的控件
     */
    private void showTitleView(View view) {
        // Views that are already visible are skipped, so repeated offset callbacks do not restart
        // the animation. Otherwise the view is made visible and scaled from 0 to full size in 200
        // ms.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            ObjectAnimator animatorShow = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 0f, 1f),
                    PropertyValuesHolder.ofFloat("scaleY", 0f, 1f)).setDuration(200);
            animatorShow.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
            animatorShow.setInterpolator(new FastOutSlowInInterpolator());
            animatorShow.start();
        }
    }


    /**
     * 隐藏标题栏上的控件
     */
    private void hideTitleView(final View view) {
        // The view scales from full size to 0 in 200 ms and only turns INVISIBLE when the
        // animation ends, so it keeps its layout space and the title row does not shift.
        if (view.getVisibility() == View.VISIBLE) {
            ObjectAnimator animatorHide = ObjectAnimator.ofPropertyValuesHolder(view,
                    PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                    PropertyValuesHolder.ofFloat("scaleY", 1f, 0f)).setDuration(200);
            animatorHide.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    view.setVisibility(View.INVISIBLE);
                }
            });
            animatorHide.setInterpolator(new FastOutSlowInInterpolator());
            animatorHide.start();
        }
    }
}
