/*
 * Shows announcements and notifications as two swipeable tabs, each a NotifyDetailListFragment
 * built with a type string. initContentView inflates the layout, fills the paired fragment and
 * title lists, and connects them to the ViewPager and the SlidingTabLayout. Any FreeResponse that
 * reaches inflateContentViews is handed to the listener it carries.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.fragment.NotifyDetailListFragment;
import com.soldaren.commons.data.FreeResponse;
import com.soldaren.commons.utils.EasyFragmentAdapter;
import com.soldaren.view.slidingtab.SlidingTabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 公告通知列表页
 */
public class NotifyDetailListActivity extends BaseActivity {
    ViewPager vpViewPager;
    SlidingTabLayout stlSlidingTabLayout;

    /**
     * listFragment and titleNames are paired by index: entry i of one is the page and entry i of
     * the other is its tab title, so both must be filled in the same order.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    private List<String> titleNames = new ArrayList<>();

    @Override
    public void handleCreate() {
        super.handleCreate();
    }

    @Override
    public View initContentView() {
        View view = getLayoutInflater().inflate(R.layout.activity_notify_detail_list_layout,null);
        vpViewPager = (ViewPager) view.findViewById(R.id.vp_viewpager);
        stlSlidingTabLayout = (SlidingTabLayout) view.findViewById(R.id.stl_sliding_tab);


        view.findViewById(R.id.iv_back).setOnClickListener(this);

        listFragment.add(NotifyDetailListFragment.getFragment("1"));
        listFragment.add(NotifyDetailListFragment.getFragment("2"));
        titleNames.add(getString(R.string.public_notice));
        titleNames.add(getString(R.string.notification));
        vpViewPager.setAdapter(new EasyFragmentAdapter(getSupportFragmentManager(), listFragment) {
            @Override
            public CharSequence getPageTitle(int position) {
                return titleNames.get(position);
            }
        });
        // The tab layout is attached after the adapter is set, so it reads both titles through
        // getPageTitle.
        stlSlidingTabLayout.setViewPager(vpViewPager);
        stlSlidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.color_FF488DEE));
        vpViewPager.setCurrentItem(0);

        return view;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);

        if(v.getId() == R.id.iv_back){
            finish();
        }


    }

    @Override
    protected void inflateContentViews(final Object response) {
        super.inflateContentViews(response);
        if (response instanceof FreeResponse) {
            ((FreeResponse)response).getOnGetDataListener().onGetData(response);
        }
    }

    /**
     * 跳转到Activity
     */
    public static void launch(Context context) {
        Intent intentNotice = new Intent(context, NotifyDetailListActivity.class);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intentNotice.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intentNotice);
    }

}
