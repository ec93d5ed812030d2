/*
 * Full-screen image viewer that pages through one or more image URLs shown in zoomable PhotoViews
 * and can delete images from the list. initData reads the URLs, start page and flags from the
 * intent extras into mImageUrlList, which the inner adapter pages over, and the page listener
 * keeps pageIndex and the n/count label in step. Deleting removes the current URL, and once
 * anything has been deleted, the activity result returns the shortened list under "select_result".
 * Back first resets a zoomed image to its original scale and closes the screen only when the image
 * is already unzoomed.
 */
package com.ralveno.sunshineshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralveno.sunshineshop.R;
import com.ralveno.sunshineshop.logic.FixedViewPager;
import com.github.chrisbanes.photoview.PhotoView;
import com.soldaren.commons.imageloader.ImageHandler;
import com.soldaren.view.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 图片预览页面
 */
public class PreviewImageActivity extends BaseActivity {

    private static final float ORIGINAL_SCALE = 1.0f;// 等比例放大, 1不压缩，大小为原图大小

    public static String MULTI_URL = "multi_url";
    public static String MULTI_URL_POSITION = "multi_url_position";
    public static String NEED_SCALE_TYPE = "need_scale_type";
    public static String SINGLE_URL = "single_url";
    ImageView ivBack;
    TextView tvDelete;
    FixedViewPager mViewPager;

    TextView tvNum;

    public static String CAN_DELETE = "canDelete";

    private ImageAdapter imageAdapter;
    private boolean canDelete;
    private ArrayList<String> mImageUrlList = new ArrayList<String>();
    private boolean isNeedSetScaleType = false;
    /**
     * Start page taken from MULTI_URL_POSITION; it stays 0 when that extra is absent.
     */
    private int targPostion = 0;
    /**
     * Number of images; set from the list size in initData and lowered by one on each delete, so
     * it matches the list size.
     */
    private int count;
    /**
     * Index of the page on screen, set by onPageSelected; it is also the view id of that page's
     * PhotoView.
     */
    private int pageIndex;


    private String deletedUrls = "";
    /**
     * Set on the first delete; resProc uses it to choose between RESULT_OK with the list and
     * RESULT_CANCELED.
     */
    private boolean isDelete =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_image);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvDelete = (TextView) findViewById(R.id.tv_delete);
        mViewPager = (FixedViewPager) findViewById(R.id.view_pager);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        setupEvent();
        initData();
    }

    private void setupEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The result is set before finish so the caller receives any deletions.
                resProc();
                finish();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialogBuilder dialog = new AlertDialogBuilder(PreviewImageActivity.this);
                dialog.setContentView(getString(R.string.if_delete_the_image)).setPositiveBtnText(getResources().getString(R.string.yes)).setPositiveListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                isDelete = true;
                                // Removes the URL of the current page. If it was the only image,
                                // the now-empty list is returned at once; otherwise count drops
                                // and the label is redrawn, so deleting the first of 3 images
                                // shows 1/2.
                                deletedUrls += mImageUrlList.get(pageIndex) + ",";
                                mImageUrlList.remove(pageIndex);
                                if (count == 1) {
                                    Intent intent = new Intent();
                                    intent.putStringArrayListExtra("select_result", mImageUrlList);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } else {
                                    count--;
                                    tvNum.setText((pageIndex + 1) + "/" + count);
                                    // Because getItemPosition returns POSITION_NONE, this rebuilds
                                    // every page, and the new views get ids that match their new
                                    // positions.
                                    imageAdapter.notifyDataSetChanged();
                                }
                            }
                        }).setNegativeBtnText(getResources().getString(R.string.no)).setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }

                }).show();

            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mImageUrlList.clear();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, runs the reset-zoom-or-close check on the current
        // page's PhotoView.
        finishActivity((PhotoView) mViewPager.findViewById(pageIndex));
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // SINGLE_URL wins when both keys are present, and the position extra is read only for
            // MULTI_URL.
            if (extras.containsKey(SINGLE_URL)) {
                mImageUrlList.add(extras.getString(SINGLE_URL));
            } else if (extras.containsKey(MULTI_URL)) {
                List<String> urlPaths = (List<String>) extras.getSerializable(MULTI_URL);
                mImageUrlList.addAll(urlPaths);
                if (extras.containsKey(MULTI_URL_POSITION)) {
                    targPostion = extras.getInt(MULTI_URL_POSITION);
                }
            }
            isNeedSetScaleType = extras.getBoolean(NEED_SCALE_TYPE);
            canDelete = extras.getBoolean(CAN_DELETE);

            count = mImageUrlList.size();
            // The label uses targPostion+1 directly; for example, 5 URLs with position 2 show 3/5,
            // and the pager then moves to item 2.
            tvNum.setText((targPostion + 1) + "/" + count);
            if (canDelete) {
                tvDelete.setVisibility(View.VISIBLE);
            } else {
                tvDelete.setVisibility(View.GONE);
            }

            imageAdapter = new ImageAdapter(this);
            mViewPager.setAdapter(imageAdapter);
            mViewPager.setOnPageChangeListener(pageChangeListener);
            // Keeps up to three pages on each side of the current one alive.
            mViewPager.setOffscreenPageLimit(3);
            // Position 0 needs no call because the pager starts there; values outside the list
            // leave it on page 0.
            if (targPostion > 0 && targPostion < mImageUrlList.size())
                mViewPager.setCurrentItem(targPostion);
        }
    }

    private void resProc() {
        Intent intent = new Intent();
        if(isDelete){
            intent.putStringArrayListExtra("select_result", mImageUrlList);
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the activity result first, then either unzooms or closes; returning true stops
            // the default back handling from running.
            resProc();
            if (mViewPager != null)
                finishActivity((PhotoView) mViewPager.findViewById(pageIndex));

            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    private void finishActivity(PhotoView view) {
        // When no page has pageIndex as its id, the view is null and the screen stays open.
        if (view == null)
            return;
        // A zoomed image animates back to scale 1.0 and the screen stays open; a second back on
        // the unzoomed image finishes with the show_image_out_new exit animation.
        if (view.getScale() != ORIGINAL_SCALE) {
            view.setScale(ORIGINAL_SCALE, true);
        } else {
            finish();
            overridePendingTransition(0, R.anim.show_image_out_new);
        }

    }

    @Override
    public View initContentView() {
        return null;
    }

    @Override
    public void handleCreate() {

    }

    @Override
    protected void customOnClick(View v) {

    }

    private class ImageAdapter extends PagerAdapter {
        private Context context;

        public ImageAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (mImageUrlList != null && mImageUrlList.size() > 0) {
                return mImageUrlList.size();
            }
            return 0;
        }

        /**
         * 返回position的图片View
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView iv = new PhotoView(context);

            String path = mImageUrlList.get(position);

            container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            if (isNeedSetScaleType)
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Using the position as the view id is what lets findViewById(pageIndex) find the
            // current page's PhotoView.
            iv.setId(position);

            ImageHandler.displayImage(iv, path, R.drawable.ic_default_pic);

            return iv;
        }

        /**
         * 刷新Position
         * 当调用notifyDataSetChanged时，这个方法会被调用
         */
        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate all pages, which a delete
            // needs because it shifts the positions of later images.
            return POSITION_NONE;
        }

        /**
         * 判断对象是否生成界面
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the n/count label and pageIndex in step with the visible page; the delete and
            // back handlers read pageIndex.
            tvNum.setText((position + 1) + "/" + count);
            pageIndex = position;

        }
    };
}
