/*
 * Shows the detail screen for one pharmacy whose id arrives in the launching intent. handleCreate
 * reads the id and requests the details through DataServer with basicHandler. Every reply comes
 * back through inflateContentViews, which stores the model and calls setShopInfo to fill the image
 * carousel, staff strip, supplier tags, temperature and humidity readings and video panel. The
 * same callback handles the online/offline toggle replies: it updates the stored shop status,
 * refreshes the toggle button and posts a ControlShopEvent. Clicks go through customOnClick, and
 * transLandScape and transPortrait move the video between an inline card and full-screen
 * landscape.
 */
package com.ralveno.sunshineshop.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.DDApplication;
import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.event.ControlShopEvent;
import com.ralveno.sunshineshop.model.ShopDetailModel;
import com.ralveno.sunshineshop.request.OffLineShopRequest;
import com.ralveno.sunshineshop.request.OnLineShopRequest;
import com.ralveno.sunshineshop.request.ShopDetailRequest;
import com.ralveno.sunshineshop.response.OffLineShopResponse;
import com.ralveno.sunshineshop.response.OnLineShopResponse;
import com.ralveno.sunshineshop.response.ShopDetailResponse;
import com.ralveno.sunshineshop.view.FlowLayout;
import com.ralveno.sunshineshop.view.SSRoundBackgroundColorSpan;
import com.velrevia.thecamhi.LiveActivity;
import com.soldaren.NAccountManager;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.commons.net.network.NetDefine;
import com.soldaren.commons.net.network.NetUtil;
import com.soldaren.commons.utils.CheckUtils;
import com.soldaren.commons.utils.ToastUtil;
import com.soldaren.commons.utils.UnitConvertUtil;
import com.soldaren.view.AlertDialogBuilder;
import com.soldaren.view.androidvideoview.AndroidVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ShopDetailActivity extends BaseActivity {

    /**
     * Intent extra key: launch stores the pharmacy id under it and handleCreate reads it back.
     */
    private static final String PHARMACY_ID = "pharmacy_id";
    /**
     * ON_LINE_SHOP is the status string that onLineShop sends, and OFF_LINE_LINE is the one that
     * offLineShop sends.
     */
    private static final String ON_LINE_SHOP = "1";//上线
    private static final String OFF_LINE_LINE = "0";//下线

    /**
     * When the context is not an Activity, FLAG_ACTIVITY_NEW_TASK is added, because Android
     * requires a new task to start an activity from a non-activity context such as the
     * application.
     */
    public static void launch(Context context, String pharmacyId) {
        Intent intent = new Intent(context, ShopDetailActivity.class);
        intent.putExtra(PHARMACY_ID, pharmacyId);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Carousel of shop images, filled by setViewPager from the logo URL list.
     */
    ViewPager vpViewPager;

    private int videoPos;

    /**
     * Views are bound once by id in initContentView. curPos shows the 1-based current carousel
     * page and totalCount shows the number of images.
     */
    TextView curPos, totalCount, tvShopName, tvName, tvScanStatus, tvAddress, tvLastCheckTime, tvPerson, tvVideo, tvTempratureValue, tvHumidityValue, tvControlShop, tvSupplier, tvShopQualityCollapsed;
    ImageView ivBack, ivPlay, ivBackCollapsed, ivControlShop, ivFullBack, ivVideoIcon;
    LinearLayout llTopLayout;
    LinearLayout llBottomLayout;
    LinearLayout llPerson;
    HorizontalScrollView hsvPerson;
    LinearLayout llFlowLayout;
    AndroidVideoView videoView;
    RelativeLayout rlVideoInfo;
    LinearLayout llPlayError, llShopQuality;
    FrameLayout flVideo;
    /**
     * Read once from the intent. It is sent with the detail and status requests and passed on to
     * the screens launched from here.
     */
    private String pharmacyId;
    /**
     * Null until a detail reply with code 0 and a non-null result arrives. Toggle replies then
     * change its shop status in place.
     */
    private ShopDetailModel shopDetailModel;
    AppBarLayout appBarLayout;
    /**
     * Backing list for ImagePageAdapter. setViewPager replaces it with a new list, and the adapter
     * always reads the current field.
     */
    List<ImageView> mImageList = new ArrayList<>();
    View viewTitleLine;
    Toolbar tbToolbar;
    NestedScrollView nsvScrollView;

    @Override
    public void handleCreate() {
        // The id must be read before requestData, because the request carries it. The result
        // arrives later, asynchronously, in inflateContentViews.
        super.handleCreate();
        pharmacyId = getIntent().getStringExtra(PHARMACY_ID);
        requestData();
    }

    @Override
    public View initContentView() {
        // Inflated without a parent. Each view below is looked up once and kept in a field so the
        // setters and listeners can reach it later.
        View rootView = getLayoutInflater().inflate(R.layout.activity_shop_detail_layout, null);
        vpViewPager = (ViewPager) rootView.findViewById(R.id.vp_viewpager);
        llPerson = (LinearLayout) rootView.findViewById(R.id.ll_person);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        tvScanStatus = (TextView) rootView.findViewById(R.id.tv_scan_status);
        tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
        tvLastCheckTime = (TextView) rootView.findViewById(R.id.tv_last_check_time);
        tvPerson = (TextView) rootView.findViewById(R.id.tv_person);
        hsvPerson = (HorizontalScrollView) rootView.findViewById(R.id.hsv_person);
        tvSupplier = (TextView) rootView.findViewById(R.id.tv_supplier);
        llFlowLayout = (LinearLayout) rootView.findViewById(R.id.ll_flow_layout);
        tvTempratureValue = (TextView) rootView.findViewById(R.id.tv_temperature_value);
        tvHumidityValue = (TextView) rootView.findViewById(R.id.tv_humidity_value);
        tvVideo = (TextView) rootView.findViewById(R.id.tv_video);
        rlVideoInfo = (RelativeLayout) rootView.findViewById(R.id.rl_video_info);
        ivPlay = (ImageView) rootView.findViewById(R.id.iv_play);
        videoView = (AndroidVideoView) rootView.findViewById(R.id.avv_video);
        ivVideoIcon = (ImageView) rootView.findViewById(R.id.iv_image);
        flVideo = (FrameLayout) rootView.findViewById(R.id.fl_video);
        tvControlShop = (TextView) rootView.findViewById(R.id.tv_control_shop);
        llShopQuality = (LinearLayout) rootView.findViewById(R.id.ll_shop_quality);
        ivControlShop = (ImageView) rootView.findViewById(R.id.iv_control_shop);
        curPos = (TextView) rootView.findViewById(R.id.curPos);
        totalCount = (TextView) rootView.findViewById(R.id.totalCount);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.abl_appbarlayout);
        ivBack = (ImageView) rootView.findViewById(R.id.iv_back);
        ivBackCollapsed = (ImageView) rootView.findViewById(R.id.iv_back_collpsed);
        tvShopQualityCollapsed = (TextView) rootView.findViewById(R.id.tv_shop_quality_collapsed);
        tvShopName = (TextView) rootView.findViewById(R.id.tv_shop_name);
        viewTitleLine = rootView.findViewById(R.id.view_line);
        llPlayError = (LinearLayout) rootView.findViewById(R.id.ll_play_error);
        tbToolbar = (Toolbar) rootView.findViewById(R.id.tb_toolbar);
        nsvScrollView = (NestedScrollView) rootView.findViewById(R.id.nsv_scrollview);
        llTopLayout = (LinearLayout) rootView.findViewById(R.id.ll_top_layout);
        llBottomLayout = (LinearLayout) rootView.findViewById(R.id.ll_bottom_layout);

        // All of these views share the activity as their click listener. customOnClick tells them
        // apart by view id.
        rootView.findViewById(R.id.iv_back).setOnClickListener(this);
        rootView.findViewById(R.id.iv_back_collpsed).setOnClickListener(this);
        rootView.findViewById(R.id.ll_call_phone).setOnClickListener(this);
        rootView.findViewById(R.id.ll_send_message).setOnClickListener(this);
        rootView.findViewById(R.id.ll_add_check).setOnClickListener(this);
        rootView.findViewById(R.id.ll_check_history).setOnClickListener(this);
        rootView.findViewById(R.id.ll_warning).setOnClickListener(this);
        rootView.findViewById(R.id.ll_shop_quality).setOnClickListener(this);
        rootView.findViewById(R.id.tv_shop_quality_collapsed).setOnClickListener(this);
        rootView.findViewById(R.id.tv_control_shop).setOnClickListener(this);

        // The full-back button is looked up inside the video view rather than the root layout, so
        // it belongs to the player's own layout.
        ivFullBack = (ImageView) videoView.findViewById(R.id.iv_full_back);
        videoView.setWindow(getWindow());
        // Inline mode starts with the player header hidden. transPortrait turns the header on for
        // full-screen, and transLandScape turns it off again.
        videoView.hideHeaderAllways(true);

        ViewGroup.LayoutParams layoutParams = rlVideoInfo.getLayoutParams();
        // The video card gets a 16:9 height from the screen width. For example, 1080 px wide gives
        // 1080 * 9 / 16 = 607 after integer division. onConfigurationChanged repeats this in
        // portrait.
        layoutParams.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        rlVideoInfo.setLayoutParams(layoutParams);

        // The full-back button always returns to the inline portrait layout.
        ivFullBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                transLandScape();
            }
        });

        videoView.setFullScreenClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full-screen control toggles. In landscape it goes back to the inline layout;
                // otherwise transPortrait enters full-screen landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    transLandScape();
                } else {
                    transPortrait();
                }
            }
        });

        videoView.setOutCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // When playback completes in landscape, the screen returns to the inline layout.
                // In portrait nothing changes.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    transLandScape();
                }
            }
        });

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is 0 when the app bar is fully expanded, and its absolute value
                // reaches getTotalScrollRange when fully collapsed. For example, with a range of
                // 400, an offset of -400 shows the collapsed title set. Offsets in between change
                // nothing, so the last set stays shown.
                if (verticalOffset == 0) {
                    showTitleView(ivBack);
                    showTitleView(llShopQuality);
                    hideTitleView(ivBackCollapsed);
                    hideTitleView(tvShopQualityCollapsed);
                    hideTitleView(tvShopName);
                    hideTitleView(viewTitleLine);
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    hideTitleView(ivBack);
                    hideTitleView(llShopQuality);
                    showTitleView(ivBackCollapsed);
                    showTitleView(tvShopQualityCollapsed);
                    showTitleView(tvShopName);
                    showTitleView(viewTitleLine);
                }
            }
        });

        return rootView;
    }

    @Override
    protected void customOnClick(View v) {
        // The base handling runs first, then the dispatch on view id.
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.iv_back_collpsed) {
            finish();
        } else if (v.getId() == R.id.ll_call_phone) {
            // callPhone does its own null check on the model, so it needs no guard here.
            callPhone();
        } else if (v.getId() == R.id.ll_send_message) {
            // shopDetailModel is set only by a successful detail response, so this, the call, the
            // warning and the toggle do nothing before one.
            if (shopDetailModel == null) return;
            // Opens the SMS composer with an empty body. doSendSMSTo rejects empty or malformed
            // numbers.
            doSendSMSTo(shopDetailModel.pharmacyStatus.mobile, "");
        } else if (v.getId() == R.id.ll_add_check) {
            // Needs only the pharmacy id, so it works before the details load.
            FormTypeListActivity.launch(this, pharmacyId);
        } else if (v.getId() == R.id.ll_check_history) {
            // no action
        } else if (v.getId() == R.id.ll_warning) {
            if (shopDetailModel == null) return;
            // The shop name comes from the loaded model, which is why the null guard above is
            // needed.
            PublishNotifyActivity.launch(this, 2, pharmacyId, shopDetailModel.pharmacyStatus.name);
        } else if (v.getId() == R.id.ll_shop_quality) {
            ShopQualityActivity.launch(this, pharmacyId);
        } else if (v.getId() == R.id.tv_shop_quality_collapsed) {
            ShopQualityActivity.launch(this, pharmacyId);
        } else if (v.getId() == R.id.tv_control_shop) {
            // A tap is ignored when no details are loaded yet or when CheckUtils.isFastDoubleClick
            // reports true.
            if (shopDetailModel == null || CheckUtils.isFastDoubleClick()) {
                return;
            }
            // Only users at the control-only level or the both level may toggle. Everyone else
            // gets a no-permission toast and no request is sent.
            if (NAccountManager.getUserLevel() == NAccountManager.USER_LEVEL_ONLY_CONTROL_SHOP || NAccountManager.getUserLevel() == NAccountManager.USER_LEVEL_BOTH) {
                // The stored status picks the request. It changes only after the server confirms,
                // so until a reply arrives another tap sends the same request again.
                if (shopDetailModel.pharmacyStatus.shopStatus == ShopDetailModel.SHOP_STATUS_ONLINE) {//上线的，要下线
                    offLineShop();
                } else {//下线的，要上线
                    onLineShop();
                }
            } else {
                ToastUtil.show(this, getResources().getString(R.string.no_permission));
            }
        }
    }

    @Override
    protected void inflateContentViews(Object result) {
        // Every asynchronous reply sent to basicHandler ends up here. The dialog is dismissed for
        // each reply before dispatching on the response class.
        super.inflateContentViews(result);
        dismissDlg();
        if (result instanceof ShopDetailResponse) {
            ShopDetailResponse response = (ShopDetailResponse) result;
            // Code 0 means success. Any other code shows the server message only when it is
            // non-empty.
            if (response.code == 0) {
                shopDetailModel = response.result;
                // A null result leaves the screen unfilled and the model null, so the guarded
                // actions stay inert.
                if (shopDetailModel == null) {
                    return;
                }
                setShopInfo();
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    showToast(response.msg);
                }
            }
        } else if (result instanceof OffLineShopResponse) {
            OffLineShopResponse response = (OffLineShopResponse) result;
            if (response.code == 0) {
                ToastUtil.show(this, getResources().getString(R.string.shop_operate_success));
                // The local status changes only after the server confirms. The button is redrawn
                // from it, and a ControlShopEvent is posted for any EventBus subscribers. The
                // model is non-null here because the toggle sends a request only when it is.
                shopDetailModel.pharmacyStatus.setShopStatus(ShopDetailModel.SHOP_STATUS_OFFLINE);
                refreshControlShop(shopDetailModel.pharmacyStatus.shopStatus);
                EventBus.getDefault().post(new ControlShopEvent());
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(this, response.msg);
                }
            }
        } else if (result instanceof OnLineShopResponse) {//上线
            OnLineShopResponse response = (OnLineShopResponse) result;
            if (response.code == 0) {
                ToastUtil.show(this, getResources().getString(R.string.shop_operate_success));
                // Mirrors the offline branch with the online status and button.
                shopDetailModel.pharmacyStatus.setShopStatus(ShopDetailModel.SHOP_STATUS_ONLINE);
                refreshControlShop(shopDetailModel.pharmacyStatus.shopStatus);
                EventBus.getDefault().post(new ControlShopEvent());
            } else {
                if (!TextUtils.isEmpty(response.msg)) {
                    ToastUtil.show(this, response.msg);
                }
            }
        }
    }

    /**
     * Sends the detail request asynchronously. The reply is handled in inflateContentViews.
     */
    public void requestData() {
        ShopDetailRequest request = new ShopDetailRequest();
        request.pharmacyId = pharmacyId;
        DataServer.asyncGetData(request, ShopDetailResponse.class, basicHandler);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops playback and restores the play button and cover image while hiding the player
        // frame. Coming back to the screen shows the poster, and playback must be started again.
        videoView.stopPlayback();
        ivPlay.setVisibility(View.VISIBLE);
        ivVideoIcon.setVisibility(View.VISIBLE);
        flVideo.setVisibility(View.GONE);

    }

    public void setShopInfo() {
        // Requires shopDetailModel and its pharmacyStatus to be non-null. inflateContentViews
        // calls this only after checking the model.
        ShopDetailModel.PharmacyInfoModel pharmacyModel = shopDetailModel.pharmacyStatus;
        tvShopName.setText(pharmacyModel.name);
        // The badge text is grade plus risk, then a space and the name. For example, grade "A",
        // risk "1" and name "Sun" give "A1 Sun" with gradeLength 2. The first two characters get
        // 16sp, a rounded blue background and white text, and indexes 2 to 6 (the space and the
        // name) are bold.
        String content = pharmacyModel.grade + pharmacyModel.risk + " " + pharmacyModel.name;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(content);
        int gradeLength = (pharmacyModel.grade + pharmacyModel.risk).length();
        spannableStringBuilder.setSpan(new AbsoluteSizeSpan(UnitConvertUtil.sp2px(DDApplication.mContext, 16)), 0, gradeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new SSRoundBackgroundColorSpan(getResources().getColor(R.color.color_FF488DEE), Color.WHITE), 0, gradeLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), gradeLength, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvName.setText(spannableStringBuilder);
        // A scanStatus of 1 shows the abnormal text in red. Any other value shows the normal text
        // in green.
        if (pharmacyModel.scanStatus == 1) {
            tvScanStatus.setTextColor(getResources().getColor(R.color.color_FFE94544));
            tvScanStatus.setText(getResources().getString(R.string.shop_scanstatus_abnormal));
        } else {
            tvScanStatus.setTextColor(getResources().getColor(R.color.color_FF4DBC46));
            tvScanStatus.setText(getResources().getString(R.string.shop_scanstatus_normal));
        }

        tvAddress.setText(pharmacyModel.address);
        // A null or empty check time shows the no-check text. Otherwise the time is formatted into
        // the last-check string resource.
        if (TextUtils.isEmpty(pharmacyModel.getCheckTime)) {
            tvLastCheckTime.setText(getResources().getString(R.string.last_check_time_no_check));
        } else {
            tvLastCheckTime.setText(getResources().getString(R.string.last_check_time, pharmacyModel.getCheckTime));
        }
        // The toggle button reflects the loaded status before any toggle is made.
        refreshControlShop(pharmacyModel.shopStatus);

        // Each section filler hides its own views when its data is empty, so they do not depend on
        // each other's order.
        setViewPager(pharmacyModel.logo);
        setDoctors();
        setSuppliers();
        setpharmacyTHC();
        setVideo();

    }

    private void setViewPager(List<String> imageList) {
        // Builds one FIT_XY ImageView per URL, then sets a new adapter over the new list. A null
        // or empty list hides the pager.
        if (imageList != null && imageList.size() > 0) {
            mImageList = new ArrayList<ImageView>();
            for (int i = 0; i < imageList.size(); i++) {
                ImageView imageView = new ImageView(ShopDetailActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                ImageHandler.displayImage(imageView, imageList.get(i), R.drawable.ic_default_pic);
                mImageList.add(imageView);
            }
            vpViewPager.setAdapter(new ImagePageAdapter());
            // Only the total is set here. curPos keeps its layout text until the first page
            // change.
            totalCount.setText(mImageList.size() + "");
            vpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // The position is 0-based, so the third page shows "3".
                    curPos.setText((position + 1) + "");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            vpViewPager.setVisibility(View.GONE);
        }
    }

    private void setVideo() {
        // The play button appears only when scanStatus is 0 and at least one video entry exists.
        // Only the first entry is used. Otherwise the play-error panel is shown.
        if (shopDetailModel.pharmacyStatus.scanStatus == 0 && shopDetailModel.pharmacyVedio != null && shopDetailModel.pharmacyVedio.size() > 0) {
            llPlayError.setVisibility(View.GONE);
            ivPlay.setVisibility(View.VISIBLE);
            final ShopDetailModel.PharmacyVedio videoInfo = shopDetailModel.pharmacyVedio.get(0);
            ivPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 有设备号时打开实时画面，否则按网络状态播放视频地址
                    if (videoInfo != null && !TextUtils.isEmpty(videoInfo.deviceNo)) {
                        // A device number opens the live view, passing the number as "uid" and the
                        // shop name as "name".
                        Intent intent = new Intent();
                        intent.putExtra("uid", videoInfo.deviceNo);
                        intent.putExtra("name", shopDetailModel.pharmacyStatus.name);
                        intent.setClass(ShopDetailActivity.this,LiveActivity.class);
                        startActivity(intent);
                    } else {
                        // On Wi-Fi the URL plays at once. On mobile data a confirmation dialog
                        // comes first. Any other network status makes the tap do nothing.
                        NetDefine.MCNetworkStatus netState = NetUtil.currentNetwork();
                        if (netState == NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WIFI) {
                            playVideo(videoInfo.url);
                        } else if (netState == NetDefine.MCNetworkStatus.MC_NETWORK_STATUS_WWAN) {
                            final AlertDialogBuilder dialog = new AlertDialogBuilder(ShopDetailActivity.this);
                            // The positive button is labelled cancel and only dismisses. The
                            // negative button is labelled continue and dismisses, then plays.
                            dialog.setContentView(getResources().getString(R.string.no_wifi_play_alert_label))
                                    .setPositiveBtnText(getResources().getString(R.string.cancel))
                                    .setPositiveListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setNegativeBtnText(getResources().getString(R.string.continue_play))
                                    .setNegativeBtnTextColor(getResources().getColor(R.color.color_FF488DEE))
                                    .setNegativeListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.dismiss();
                                            playVideo(videoInfo.url);
                                        }
                                    }).show();
                        }
                    }
                }
            });
        } else {
            llPlayError.setVisibility(View.VISIBLE);
            ivPlay.setVisibility(View.GONE);
        }
    }

    private void setpharmacyTHC() {
        // Only the first reading is shown. With no readings, both views keep their layout text.
        if (shopDetailModel.pharmacyTHC != null && shopDetailModel.pharmacyTHC.size() > 0) {
            ShopDetailModel.PharmacyTHC pharmacyTHC = shopDetailModel.pharmacyTHC.get(0);
            // A value ending in "%" is set at 36sp with its last character shrunk to 12sp. For
            // example, "65%" shows "65" large and "%" small. A value without the suffix is set at
            // 24sp.
            if (pharmacyTHC.humidity.endsWith("%")) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(pharmacyTHC.humidity);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(UnitConvertUtil.sp2px(DDApplication.mContext, 12)), pharmacyTHC.humidity.length() - 1, pharmacyTHC.humidity.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvHumidityValue.setText(spannableStringBuilder);
                tvHumidityValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            } else {
                tvHumidityValue.setText(pharmacyTHC.humidity);
                tvHumidityValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
            // Same rule for temperature with the degree-Celsius sign as the suffix.
            if (pharmacyTHC.temperature.endsWith("℃")) {
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(pharmacyTHC.temperature);
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(UnitConvertUtil.sp2px(DDApplication.mContext, 12)), pharmacyTHC.temperature.length() - 1, pharmacyTHC.temperature.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvTempratureValue.setText(spannableStringBuilder);
                tvTempratureValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
            } else {
                tvTempratureValue.setText(pharmacyTHC.temperature);
                tvTempratureValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            }
            // A status of 1 colours the value red. Any other value colours it blue. Temperature
            // follows the same rule below.
            if (pharmacyTHC.humidityStauts == 1) {
                tvHumidityValue.setTextColor(getResources().getColor(R.color.color_FFE94544));
            } else {
                tvHumidityValue.setTextColor(getResources().getColor(R.color.color_FF488DEE));
            }
            if (pharmacyTHC.temperatureStauts == 1) {
                tvTempratureValue.setTextColor(getResources().getColor(R.color.color_FFE94544));
            } else {
                tvTempratureValue.setTextColor(getResources().getColor(R.color.color_FF488DEE));
            }
        }
    }

    private void setDoctors() {
        // With a non-empty staff list, the label and strip are shown and one row is appended per
        // person. Otherwise both are hidden.
        if (shopDetailModel.person != null && shopDetailModel.person.size() > 0) {
            tvPerson.setVisibility(View.VISIBLE);
            hsvPerson.setVisibility(View.VISIBLE);
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            List<ShopDetailModel.Person> list = shopDetailModel.person;
            for (int i = 0; i < list.size(); i++) {
                ShopDetailModel.Person person = list.get(i);
                // Inflating with llPerson as parent but without attaching gives the row the
                // strip's layout params. The row is then added explicitly. Existing children are
                // kept.
                View servicerItem = layoutInflater.inflate(R.layout.servicer_item_layout, llPerson, false);
                ImageView ivHeaderPic = (ImageView) servicerItem.findViewById(R.id.iv_header_pic);
                TextView tvName = (TextView) servicerItem.findViewById(R.id.tv_name);
                TextView tvJob = (TextView) servicerItem.findViewById(R.id.tv_job);
                // Shows the avatar as a circle, with the default servicer drawable as the
                // placeholder.
                ImageHandler.displayCircleImage(ivHeaderPic, person.iconUrl, R.drawable.ic_servicer_man, 0);
                tvName.setText(person.name);
                tvJob.setText(person.title);
                llPerson.addView(servicerItem);
            }
        } else {
            tvPerson.setVisibility(View.GONE);
            hsvPerson.setVisibility(View.GONE);
        }
    }


    private void setSuppliers() {
        // Each call builds a new FlowLayout holding one tag per supplier string and appends it to
        // llFlowLayout. An empty or null list hides the label and the container.
        if (shopDetailModel.Supplier != null && shopDetailModel.Supplier.size() > 0) {
            tvSupplier.setVisibility(View.VISIBLE);
            llFlowLayout.setVisibility(View.VISIBLE);
            FlowLayout flowLayout = new FlowLayout(this);
            LayoutInflater layoutInflater = LayoutInflater.from(flowLayout.getContext());
            // Padding is 15, 16, 5 and 22 dp for left, top, right and bottom.
            flowLayout.setPadding(UnitConvertUtil.dip2px(DDApplication.mContext, 15), UnitConvertUtil.dip2px(DDApplication.mContext, 16), UnitConvertUtil.dip2px(DDApplication.mContext, 5), UnitConvertUtil.dip2px(DDApplication.mContext, 22));
            for (String supplierInfo : shopDetailModel.Supplier) {
                // Inflated against flowLayout so the tag gets its layout params, then added
                // explicitly.
                TextView textView = (TextView) layoutInflater.inflate(R.layout.item_supplier_layout, flowLayout, false);
                textView.setText(supplierInfo);
                flowLayout.addView(textView);
            }
            llFlowLayout.addView(flowLayout);
        } else {
            tvSupplier.setVisibility(View.GONE);
            llFlowLayout.setVisibility(View.GONE);
        }

    }

    private void playVideo(String url) {

        // The poster is hidden and the player frame shown before starting. If start or setShopName
        // throws, a toast appears but the frame stays visible.
        ivPlay.setVisibility(View.GONE);
        ivVideoIcon.setVisibility(View.GONE);
        flVideo.setVisibility(View.VISIBLE);
        try {
            videoView.start(url);
            videoView.setShopName(shopDetailModel.pharmacyStatus.name);
        } catch (Exception exception) {
            exception.printStackTrace();
            ToastUtil.show(getApplicationContext(), "播放内容获取失败！");
        }
    }

    /**
     * 上线下线的视图刷新
     */
    private void refreshControlShop(int shopStatus) {
        // The label and icon show the action opposite to the current status: an online shop shows
        // the close-business action, and any other status shows the online action.
        if (shopStatus == ShopDetailModel.SHOP_STATUS_ONLINE) {//上线所以是要变为下线
            tvControlShop.setText(getResources().getString(R.string.shop_close_business));
            ivControlShop.setBackgroundResource(R.drawable.ic_offline_shop);
        } else {//下线所以要变为上线
            tvControlShop.setText(getResources().getString(R.string.shop_online));
            ivControlShop.setBackgroundResource(R.drawable.ic_online_shop);
        }
    }

    /**
     * 下线
     */
    private void offLineShop() {
        // The reply arrives as an OffLineShopResponse in inflateContentViews, which updates the
        // status only on code 0.
        OffLineShopRequest request = new OffLineShopRequest();
        request.pharmacyId = pharmacyId;
        request.status = OFF_LINE_LINE;
        DataServer.asyncGetData(request, OffLineShopResponse.class, basicHandler);
    }

    /**
     * 上线
     */
    private void onLineShop() {
        // Same flow as offLineShop, with the online status string and OnLineShopResponse.
        OnLineShopRequest request = new OnLineShopRequest();
        request.pharmacyId = pharmacyId;
        request.status = ON_LINE_SHOP;
        DataServer.asyncGetData(request, OnLineShopResponse.class, basicHandler);
    }

    public void doSendSMSTo(String phoneNumber, String message) {
        // An empty or null number shows a toast and stops there.
        if (TextUtils.isEmpty(phoneNumber)) {
            ToastUtil.show(this, getResources().getString(R.string.shop_phone_is_empty));
            return;
        }
        // Only numbers that pass isGlobalPhoneNumber open the SMS app. The "smsto:" URI targets
        // the number, and "sms_body" prefills the message.
        if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
            intent.putExtra("sms_body", message);
            startActivity(intent);
        } else {
            ToastUtil.show(this, getResources().getString(R.string.shop_is_not_phone));
        }

    }

    public void callPhone() {
        // Does nothing before details load. An empty number shows a toast instead of dialling.
        if (shopDetailModel == null) return;
        if (TextUtils.isEmpty(shopDetailModel.pharmacyStatus.mobile)) {
            ToastUtil.show(this, getResources().getString(R.string.shop_phone_is_empty));
            return;
        }
        // ACTION_CALL places the call directly rather than only opening the dialer.
        Intent phoneIntent = new Intent(Intent.ACTION_CALL);
        phoneIntent.setData(Uri.parse("tel:" + shopDetailModel.pharmacyStatus.mobile));
        startActivity(phoneIntent);
    }

    /**
     * Pages are the prebuilt ImageViews in mImageList. instantiateItem adds the view and returns
     * it as the page key, isViewFromObject compares identity, and destroyItem removes that same
     * view.
     */
    private class ImagePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // A null list is treated as zero pages.
            return mImageList == null ? 0 : mImageList.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Views are never recreated. A page scrolled back into range re-adds the same
            // ImageView.
            container.removeView(mImageList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView iv = mImageList.get(position);
            // A click opens the preview with the full logo list, starting at this page. The list
            // is read from the model at click time. If it is empty, the preview starts with no
            // extras.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopDetailActivity.this, PreviewImageActivity.class);
                    Bundle bundle = new Bundle();
                    if (shopDetailModel.pharmacyStatus.logo != null && shopDetailModel.pharmacyStatus.logo.size() > 0) {
                        bundle.putSerializable(PreviewImageActivity.MULTI_URL, (Serializable) shopDetailModel.pharmacyStatus.logo);
                        bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
                        bundle.putBoolean(PreviewImageActivity.CAN_DELETE, false);
                        bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION, position);
                        intent.putExtras(bundle);
                    }
                    startActivity(intent);
                    // Uses the show_image_in entry animation and no exit animation.
                    overridePendingTransition(R.anim.show_image_in, 0);

                }
            });
            container.addView(iv);
            return iv;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private void showTitleView(final View target) {
        // Returns early if the view is already visible. Otherwise it makes the view visible and
        // scales it from 0 to 1 on both axes over 200 ms.
        if (target.getVisibility() == View.VISIBLE) return;
        target.setVisibility(View.VISIBLE);
        ObjectAnimator scaleX = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", 0, 1),
                PropertyValuesHolder.ofFloat("scaleY", 0, 1)
        ).setDuration(200);
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
            }
        });
        scaleX.setInterpolator(new FastOutSlowInInterpolator());
        scaleX.start();
    }

    private void hideTitleView(final View target) {
        // Returns early if the view is not visible. Otherwise it scales the view to 0 and sets it
        // INVISIBLE only when the animation ends, so it keeps its layout space and the shrink
        // stays on screen.
        if (target.getVisibility() != View.VISIBLE) return;
        ObjectAnimator scaleX = ObjectAnimator.ofPropertyValuesHolder(target,
                PropertyValuesHolder.ofFloat("scaleX", 1, 0),
                PropertyValuesHolder.ofFloat("scaleY", 1, 0)
        ).setDuration(200);
        scaleX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setVisibility(View.INVISIBLE);
            }
        });
        scaleX.setInterpolator(new FastOutSlowInInterpolator());
        scaleX.start();
    }

    private void transLandScape() {
        // Restores the inline layout. The player header is hidden, the top and bottom sections are
        // shown, the toolbar gets 47dp, and the video card gets 15dp margins.
        videoView.hideHeaderAllways(true);
        llTopLayout.setVisibility(View.VISIBLE);
        llBottomLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = tbToolbar.getLayoutParams();
        layoutParams.height = UnitConvertUtil.dip2px(this, 47);
        tbToolbar.setLayoutParams(layoutParams);
        // Copying the current params keeps the width and height, including the 16:9 height, while
        // the margins change.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rlVideoInfo.getLayoutParams());
        int margin = UnitConvertUtil.dip2px(this, 15);
        params.setMargins(margin, margin, margin, margin);
        rlVideoInfo.setLayoutParams(params);
        // Returning false lets the scroll view handle touches again.
        nsvScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Requesting portrait triggers onConfigurationChanged, which restores the 16:9 height and
        // the system bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    }

    private void transPortrait() {
        // Enters full-screen. The player header is shown, the toolbar collapses to 0 height, the
        // app bar collapses, the margins drop to 0, and the top and bottom sections are removed
        // from the layout.
        videoView.hideHeaderAllways(false);
        ViewGroup.LayoutParams layoutParams = tbToolbar.getLayoutParams();
        layoutParams.height = 0;
        tbToolbar.setLayoutParams(layoutParams);
        appBarLayout.setExpanded(false);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(rlVideoInfo.getLayoutParams());
        int margin = UnitConvertUtil.dip2px(this, 0);
        params.setMargins(margin, margin, margin, margin);
        rlVideoInfo.setLayoutParams(params);
        llTopLayout.setVisibility(View.GONE);
        llBottomLayout.setVisibility(View.GONE);
        // Returning true consumes every touch, so the content cannot scroll while full-screen.
        nsvScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Sensor landscape lets either landscape rotation be used. onConfigurationChanged then
        // sets the card height and hides the system bars.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Orientation is read from the resources after super has applied the new configuration.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            try {
                // On KitKat and later both the navigation and status bars are hidden. From Ice
                // Cream Sandwich up to KitKat only navigation is hidden. Any exception from these
                // calls is swallowed, and the window's FLAG_FULLSCREEN is set regardless.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            } catch (Exception e) {
            }
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            try {
                // Leaving landscape clears the system UI flags from Ice Cream Sandwich on, and
                // always clears FLAG_FULLSCREEN.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            } catch (Exception e) {
            }
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        ViewGroup.LayoutParams layoutParams = rlVideoInfo.getLayoutParams();
        // Portrait uses the 16:9 width rule. Landscape fills the display height, so the video card
        // covers the screen.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutParams.height = getResources().getDisplayMetrics().widthPixels * 9 / 16;
        } else {
            layoutParams.height = getResources().getDisplayMetrics().heightPixels;
        }
        rlVideoInfo.setLayoutParams(layoutParams);
    }

    @Override
    public void onBackPressed() {
        // In landscape, back leaves full-screen instead of closing the screen.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            transLandScape();
        } else {
            finish();
        }
    }

}
