/*
 * Runs the app's main screen: a bottom bar swaps two fragments inside R.id.content_layout, and a
 * drawer on the start side shows the signed-in account's phone, nickname, avatar and the app
 * version. onCreate colours the system bars, binds views and hooks up the drawer's actions,
 * registers with EventBus, and then places a HomeFragment in the container. Each bottom-bar click
 * then builds one FragmentTransaction that hides one fragment and shows or adds the other. Posted
 * UserLoginEvents refresh the drawer's account views on the main thread, and network results
 * delivered to inflateContentViews are routed by their response type.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.event.UserLoginEvent;
import com.ralveno.sunshineshop.fragment.HomeFragment;
import com.ralveno.sunshineshop.fragment.ShopListFragment;
import com.ralveno.sunshineshop.response.CategoryResponse;
import com.ralveno.sunshineshop.response.GetMessageCodeResponse;
import com.ralveno.sunshineshop.util.LoginUtil;
import com.soldaren.NAccountManager;
import com.soldaren.commons.data.FreeResponse;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.commons.net.network.NetUtil;
import com.soldaren.commons.utils.AppUtils;
import com.soldaren.commons.utils.ToastUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * description:首页
 */

public class IndexActivity extends BaseActivity {
    /**
     * Bottom-bar rows. rlHome and rlShopList switch fragments, while rlCheck opens a separate
     * search screen.
     */
    private RelativeLayout rlHome, rlShopList, rlCheck;
    private ImageView ivHome, ivShopList;
    private TextView tvHomeText, tvShopList;
    /**
     * Each tab fragment is created once and afterwards only hidden or shown, so it keeps its state
     * between tab switches.
     */
    private HomeFragment homeFragment;
    private ShopListFragment shopListFragment;
    private Fragment mCurrent;
    /**
     * Assigned in onCreate. onClick relies on it, which works because clicks can only arrive after
     * onCreate has returned.
     */
    private FragmentManager fm;
    DrawerLayout dlDrawerLayout;
    TextView tvLogout;
    TextView tvName;
    TextView tvPhone;
    ImageView ivHeaderPic;
    TextView tvVersion;
    private RelativeLayout rl_privacy;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status and navigation bar colours can only be set from API 21. The translucent flags are
        // cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is added because setStatusBarColor has no
        // visible effect without them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#FF488DEE"));
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        // The layout must be set before initView, because every findViewById there searches this
        // layout.
        setContentView(R.layout.activity_index_layout);
        initView();
        // Runs after initView because it attaches a listener to tvLogout, which is only bound
        // there.
        setupEvent();
        homeFragment = new HomeFragment();
        fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // replace, unlike add, first removes anything already in the container, so only this
        // HomeFragment is left there, including any fragment the framework restored after
        // recreation.
        transaction.replace(R.id.content_layout, homeFragment);
        transaction.commit();
    }

    /**
     * Binds the views and fills the drawer from NAccountManager. It also marks the Home tab as
     * selected, which matches the HomeFragment that onCreate shows.
     */
    private void initView() {
        rlHome = (RelativeLayout) findViewById(R.id.rl_home);
        rlCheck = (RelativeLayout) findViewById(R.id.rl_check);
        rlShopList = (RelativeLayout) findViewById(R.id.rl_shop_list);
        dlDrawerLayout = (DrawerLayout) findViewById(R.id.dl_draw_layout);
        tvLogout = (TextView) findViewById(R.id.tv_logout);
        tvVersion = (TextView) findViewById(R.id.tv_version);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        ivHeaderPic = (ImageView) findViewById(R.id.iv_header_pic);
        ivHome = (ImageView) findViewById(R.id.iv_home);
        ivShopList = (ImageView) findViewById(R.id.iv_shop_list);
        tvHomeText = (TextView) findViewById(R.id.tv_home_text);
        tvShopList = (TextView) findViewById(R.id.tv_shop_list);
        tvPhone.setText(NAccountManager.getPhone());
        tvName.setText(NAccountManager.getNickName());
        ImageHandler.displayCircleImage(ivHeaderPic, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);
        tvVersion.setText(getResources().getString(R.string.version_name, AppUtils.getVersionNameInManifest()));
        ivHome.setBackgroundResource(R.drawable.ic_subtitle_home_selected);
        tvHomeText.setTextColor(getResources().getColor(R.color.color_FF488DEE));
        // The activity itself is the click listener for these rows, so every tap lands in onClick
        // below.
        rlHome.setOnClickListener(this);
        rlCheck.setOnClickListener(this);
        rlShopList.setOnClickListener(this);
        rl_privacy = (RelativeLayout) findViewById(R.id.rl_privacy);
        rl_privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A transaction is started and committed for every click. For the privacy and search rows
        // it stays empty because they only start another activity.
        FragmentTransaction transaction = fm.beginTransaction();
        switch (view.getId()) {
            case R.id.rl_privacy:
                FinishedFormPreviewActivity.launch(this, NetUtil.serverUrl("https://shop.example/app/privacy.html"), "\u9690\u79c1\u534f\u8bae");
                break;
            // The Home tab's icon and text take the selected look and the shop tab's are reset.
            // The shop fragment, if it exists, is hidden before home is shown.
            case R.id.rl_home:
                ivHome.setBackgroundResource(R.drawable.ic_subtitle_home_selected);
                ivShopList.setBackgroundResource(R.drawable.ic_subtitle_shop_list);
                tvHomeText.setTextColor(getResources().getColor(R.color.color_FF488DEE));
                tvShopList.setTextColor(getResources().getColor(R.color.color_FF7F8389));
                hideFragment(shopListFragment, transaction);
                // homeFragment is assigned in onCreate and never cleared here, so this click
                // normally takes the show branch.
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    transaction.add(R.id.content_layout, homeFragment);
                } else {
                    mCurrent = homeFragment;
                    transaction.show(homeFragment);
                }
                break;
            case R.id.rl_check:
                Intent intent = new Intent(this,SearchShopListActivity.class);
                startActivity(intent);
                break;
            // The first tap creates and adds ShopListFragment over the hidden home fragment. Later
            // taps only show the existing instance.
            case R.id.rl_shop_list:
                ivShopList.setBackgroundResource(R.drawable.ic_subtitle_shop_list_selected);
                ivHome.setBackgroundResource(R.drawable.ic_subtitle_home);
                tvHomeText.setTextColor(getResources().getColor(R.color.color_FF7F8389));
                tvShopList.setTextColor(getResources().getColor(R.color.color_FF488DEE));
                hideFragment(homeFragment, transaction);
                if (shopListFragment == null) {
                    shopListFragment = new ShopListFragment();
                    transaction.add(R.id.content_layout, shopListFragment);
                } else {
                    mCurrent = new ShopListFragment();
                    transaction.show(shopListFragment);
                }
                break;
        }
        transaction.commit();
    }

    public void setupEvent() {
        EventBus.getDefault().register(this);
        tvLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping tvLogout hands control to LoginUtil.login and closes the drawer.
                LoginUtil.login(IndexActivity.this);
                dlDrawerLayout.closeDrawer(Gravity.START);
            }
        });
    }

    @Override
    protected void inflateContentViews(Object responseData) {
        super.inflateContentViews(responseData);
        if (responseData instanceof GetMessageCodeResponse) {
            GetMessageCodeResponse getMessageCodeResponse = (GetMessageCodeResponse) responseData;
            if (getMessageCodeResponse.code == 0) {
                LoginUtil.login(this);
                ToastUtil.show(IndexActivity.this, getResources().getString(R.string.logout_success));
            } else {
                showToast(getMessageCodeResponse.msg);
            }
        } else if (responseData instanceof FreeResponse) {
            FreeResponse freeResponse=(FreeResponse)responseData;
            freeResponse.getOnGetDataListener().onGetData(responseData);
        } else if (responseData instanceof CategoryResponse) {
            CategoryResponse categoryResponse=(CategoryResponse) responseData;
            categoryResponse.getOnGetDataListener().onGetData(responseData);
        }
    }

    /**
     * MAIN thread mode lets the handler touch views directly. It re-reads the same three account
     * fields that initView set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserLoginEvent event) {
        if (event != null) {
            tvPhone.setText(NAccountManager.getPhone());
            tvName.setText(NAccountManager.getNickName());
            ImageHandler.displayCircleImage(ivHeaderPic, NAccountManager.getUserAvatarUrl(), R.drawable.ic_user_default);
        }
    }

    /**
     * Null is tolerated because shopListFragment does not exist until the shop tab is first
     * tapped.
     */
    private void hideFragment(Fragment fragment, FragmentTransaction transaction) {
        if (null != fragment) {
            transaction.hide(fragment);
        }
    }

    /**
     * Public so other code, such as the hosted fragments, can open the drawer.
     */
    public void showDrawLayout() {
        if (dlDrawerLayout != null) {
            dlDrawerLayout.openDrawer(Gravity.START);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with register in setupEvent. Without it EventBus would keep a reference to the
        // destroyed activity and keep delivering events to it.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Only when the drawer is closed does it finish the
        // activity.
        if (dlDrawerLayout != null && dlDrawerLayout.isDrawerOpen(Gravity.START)) {
            dlDrawerLayout.closeDrawer(Gravity.START);
        } else {
            finish();
        }
    }
}
