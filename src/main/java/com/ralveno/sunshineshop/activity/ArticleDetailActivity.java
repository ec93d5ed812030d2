/*
 * Shows one article's detail screen. handleCreate reads the notice id from the launch intent and
 * sends an asynchronous DataServer request. The response comes back through the base class handler
 * into inflateContentViews, which fills the title, publisher, time, logo and body text. When the
 * article has image URLs, setPics builds one ImageView per URL and pages them in a ViewPager with
 * a "current / total" counter. Tapping a page opens PreviewImageActivity with the full URL list
 * and the tapped index.
 */
package com.ralveno.sunshineshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.model.ArticleDetailModel;
import com.ralveno.sunshineshop.request.ArticleDetailRequest;
import com.ralveno.sunshineshop.response.ArticleDetailResponse;
import com.soldaren.commons.data.DataServer;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.view.LoadMore.LoadMoreRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ArticleDetailActivity extends BaseActivity {

    LoadMoreRecyclerView rvRecyclerView;
    TextView tvArticleTitle;
    ImageView ivPublisherIcon;
    TextView tvPublisherName;
    TextView tvTime;
    TextView tvContent;
    ViewPager vpViewPager;
    TextView curPos;
    TextView totalCount;
    RelativeLayout rlViewPager;

    private String noticeId;
    /**
     * Holds one ImageView per image URL, in the same order as model.imgFiles. The adapter pages
     * these exact views, so an index here must match the index sent to the preview screen.
     */
    private List<ImageView> picList = new ArrayList<>();
    ArticleDetailModel model;
    /**
     * Intent extra key that launch writes and handleCreate reads.
     */
    static final String NOTICE_ID = "notice_id";

    @Override
    public void handleCreate() {
        super.handleCreate();
        // The id must be read before requestData, because the request copies it. A missing extra
        // gives null.
        noticeId = getIntent().getStringExtra(NOTICE_ID);
        requestData();
    }

    @Override
    public View initContentView() {
        View contentView = getLayoutInflater().inflate(R.layout.activity_article_detail_layout, null);
        // The back button uses the activity as its listener, so taps reach customOnClick.
        contentView.findViewById(R.id.iv_back).setOnClickListener(this);


        tvArticleTitle = (TextView) contentView.findViewById(R.id.tv_article_title);
        ivPublisherIcon = (ImageView) contentView.findViewById(R.id.iv_publisher_icon);
        tvPublisherName = (TextView) contentView.findViewById(R.id.tv_publisher_name);
        tvTime = (TextView) contentView.findViewById(R.id.tv_time);
        tvContent = (TextView) contentView.findViewById(R.id.tv_content);
        vpViewPager = (ViewPager) contentView.findViewById(R.id.vp_viewpager);
        curPos = (TextView) contentView.findViewById(R.id.curPos);
        totalCount = (TextView) contentView.findViewById(R.id.totalCount);
        rlViewPager = (RelativeLayout) contentView.findViewById(R.id.rl_viewpager);
        return contentView;
    }

    @Override
    protected void customOnClick(View v) {
        super.customOnClick(v);
        if (v.getId() == R.id.iv_back) {
            finish();
        }
    }

    /**
     * Nothing is returned here. The response is delivered later through basicHandler to
     * inflateContentViews.
     */
    private void requestData(){
        ArticleDetailRequest req = new ArticleDetailRequest();
        req.noticeId = noticeId;
        DataServer.asyncGetData(req,ArticleDetailResponse.class,basicHandler);
    }

    @Override
    protected void inflateContentViews(Object msg) {
        super.inflateContentViews(msg);
        // The dialog is dismissed for every message, whatever its type or code, so a failed
        // request also closes it.
        dismissDlg();
        if(msg instanceof ArticleDetailResponse) {
            ArticleDetailResponse resp = (ArticleDetailResponse)msg;
            // A code of 0 means success. A successful response with a null result leaves the views
            // unfilled. Any other code shows the server message, but only if it is non-empty.
            if (resp.code == 0){
                model = resp.result;
                if (model == null) return;
                tvArticleTitle.setText(model.title);
                tvPublisherName.setText(model.bureauName);
                tvTime.setText(model.createTime);
                // The publisher logo is cropped to a circle, with a default user icon until it
                // loads or if it fails.
                ImageHandler.displayCircleImage(ivPublisherIcon,model.bureauLogo,R.drawable.ic_user_default);
                tvContent.setText(model.content);

                // setPics reads model.imgFiles, so it has to run after model is assigned.
                setPics();
            }else {
                if (!TextUtils.isEmpty(resp.msg)){
                    showToast(resp.msg);
                }
            }
        }
    }

    private void setPics(){
        // A null or empty image list hides the whole pager block. Otherwise the block is made
        // visible.
        if (model.imgFiles!=null&&model.imgFiles.size()>0) {
            rlViewPager.setVisibility(View.VISIBLE);
            vpViewPager.findViewById(R.id.vp_viewpager);

            // Each URL gets its own ImageView, loaded asynchronously with a placeholder. For
            // example, 3 URLs give picList a size of 3 and the total counter reads "3".
            for (int i = 0; i < model.imgFiles.size(); i++) {
                ImageView iv = new ImageView(this);
                iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

                ImageHandler.displayImage(iv, model.imgFiles.get(i), R.drawable.ic_default_pic);
                picList.add(iv);
            }
            totalCount.setText(picList.size()+"");

            ImagePageAdapter pagerAdapter = new ImagePageAdapter();
            vpViewPager.setAdapter(pagerAdapter);
            vpViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Page positions start at 0, so one is added for display. Selecting the first
                    // page shows "1".
                    curPos.setText((position+1)+"");
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }else{
            rlViewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Pages the prebuilt views from picList instead of inflating new ones. The object stored for
     * each page is the view itself.
     */
    private class ImagePageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return picList == null ? 0 : picList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // Because instantiateItem returns the view as the page key, comparing by identity is
            // enough.
            return view == o;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached from the pager and stays in picList, so the same instance
            // can be added again when the page comes back.
            container.removeView(picList.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Reusing the view works because destroyItem detached it from its parent before it is
            // added again.
            ImageView imageView = picList.get(position);
            container.addView(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Guards against a missing or empty list before building the preview intent.
                    if (model.imgFiles == null || model.imgFiles.size() == 0) return;
                    Intent intent = new Intent(ArticleDetailActivity.this, PreviewImageActivity.class);
                    Bundle bundle = new Bundle();
                    // Passes the whole URL list plus the tapped position, so the preview can open
                    // on that image and page through the rest. The cast throws ClassCastException
                    // if the list's runtime class is not Serializable.
                    bundle.putSerializable(PreviewImageActivity.MULTI_URL, (Serializable) model.imgFiles);
                    bundle.putInt(PreviewImageActivity.MULTI_URL_POSITION, position);
                    // Both preview flags are off for this screen.
                    bundle.putBoolean(PreviewImageActivity.NEED_SCALE_TYPE, false);
                    bundle.putBoolean(PreviewImageActivity.CAN_DELETE, false);
                    intent.putExtras(bundle);
                    startActivity(intent);
                    // Plays a custom enter animation for the preview; 0 means no exit animation
                    // here.
                    overridePendingTransition(R.anim.show_image_in, 0);
                }
            });
            return imageView;
        }
    }

    /**
     * Entry point for opening an article by its notice id.
     */
    public static void launch(Context context, String noticeId){
        Intent intent = new Intent(context,ArticleDetailActivity.class);
        intent.putExtra(NOTICE_ID,noticeId);
        // A non-Activity context, such as the application context, has no task to start into, so
        // FLAG_ACTIVITY_NEW_TASK is required.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
