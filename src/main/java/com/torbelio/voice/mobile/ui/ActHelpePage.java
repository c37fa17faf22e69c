/*
 * Shows a four-page swipeable help guide with one indicator view per page, and marks the indicator
 * of the current page as selected. onCreate builds the title bar and finds views in initView. Only
 * then does initData attach the adapter and page listener, since both rely on the pager found
 * earlier. The immersive flag is read from KsongApplication.isFullScreen when the activity is
 * built. It shows or hides the top and bottom filler views, both in the activity and in each
 * inflated page. Leaving through the back view or back handling always sets RESULT_OK first.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbelio.voice.KsongApplication;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.PreViewPager;
import com.xiaomi.maiba.R;

public class ActHelpePage extends BaseActivity implements View.OnClickListener {
    /**
     * Page order and count come from this array; getCount and the size of indexViews both follow
     * its length.
     */
    private static final int[] pageLayouts = new int[]{R.layout.layout_help_page_1, R.layout.layout_help_page_2, R.layout.layout_help_page_3, R.layout.layout_help_page_4};
    private PreViewPager viewPager;
    private HelpPageAdapter pagerAdapter;
    /**
     * Sized from pageLayouts, but initView fills exactly four slots by id, so a new page needs a
     * matching indicator view.
     */
    private View[] indexViews = new View[pageLayouts.length];
    private boolean immersive = KsongApplication.isFullScreen;

    @Override
    public void onBackCode() {
        // Set before super.onBackCode so the caller sees RESULT_OK for every exit.
        setResult(RESULT_OK);
        super.onBackCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_help_page);
        initTitleBar();
        initView();
        initData();
    }

    private void initTitleBar() {
        ((TextView) ApiUtil.findActivityView(mActivity, R.id.tv_title)).setText(R.string.str_use_help);
        ApiUtil.findActivityView(mActivity, R.id.pll_back).setOnClickListener(this);
    }

    @Override
    public void initView() {
        ApiUtil.setVisible(ApiUtil.findActivityView(mActivity, R.id.view_full_top), immersive);
        ApiUtil.setVisible(ApiUtil.findActivityView(mActivity, R.id.view_full_bottom), immersive);
        viewPager = (PreViewPager) findViewById(R.id.vp_start_index);
        indexViews[0] = findViewById(R.id.view_index_1);
        indexViews[1] = findViewById(R.id.view_index_2);
        indexViews[2] = findViewById(R.id.view_index_3);
        indexViews[3] = findViewById(R.id.view_index_4);
        // The adapter is attached later in initData; selectIndex(0) marks the first indicator for
        // the initial page.
        viewPager.setCurrentItem(0, true);
        selectIndex(0);
    }

    @Override
    public void onClick(View v) {
        onBackCode();
    }

    @Override
    public void initData() {
        pagerAdapter = new HelpPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moves to the page that was just selected; selectIndex then keeps the indicators
                // in step with swipes.
                viewPager.setCurrentItem(position, true);
                selectIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void selectIndex(int index) {
        // Selects only the view whose slot equals index; an index outside 0..3 deselects all of
        // them.
        for (int i = 0, size = indexViews.length; i < size; i++) {
            indexViews[i].setSelected(i == index);
        }
    }

    private class HelpPageAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return pageLayouts == null ? 0 : pageLayouts.length;
        }

        public View createPage(ViewGroup container, int position) {
            // Each page is a fresh inflation of its layout; its own filler views get the same
            // immersive visibility as the activity's.
            View view = ApiUtil.inflateView(pageLayouts[position]);
            ApiUtil.setVisible(ApiUtil.findViewIn(view, R.id.view_full_top), immersive);
            ApiUtil.setVisible(ApiUtil.findViewIn(view, R.id.view_full_bottom), immersive);
            // The page view itself is the key returned to the pager, which is why isViewFromObject
            // compares by identity and destroyItem removes that same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }
}
