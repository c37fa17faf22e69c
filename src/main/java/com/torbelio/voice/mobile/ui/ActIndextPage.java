/*
 * Shows a three-page introduction in a pager with one indicator view per page. It closes itself
 * with RESULT_OK in three ways: the next button, a tap on the last page, or further scrolling once
 * the last page is reached. initView finds the views before initData attaches the adapter and the
 * page listener. The scroll callback uses the skipNextExit flag so that the first settled report
 * on the last page only arms the exit, and simply arriving there does not close the screen.
 */
package com.torbelio.voice.mobile.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.widget.PreViewPager;
import com.xiaomi.maiba.R;

public class ActIndextPage extends BaseActivity implements View.OnClickListener {
    private PreViewPager viewPager;
    private IndexPageAdapter pagerAdapter;
    /**
     * Instance field declared before indexViews, so its length is already set when indexViews is
     * created.
     */
    private int[] pageLayouts = new int[]{R.layout.layout_index_page_1, R.layout.layout_index_page_2, R.layout.layout_index_page_3};
    private View nextButton;
    private View[] indexViews = new View[pageLayouts.length];
    /**
     * True until the last page reports a settled scroll; any scroll report from an earlier page
     * sets it back to true.
     */
    private boolean skipNextExit = true;

    @Override
    public void onBackCode() {
        setResult(RESULT_OK);
        super.onBackCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_index_page);
        initView();
        initData();
    }

    @Override
    public void initView() {
        viewPager = (PreViewPager) findViewById(R.id.vp_start_index);
        nextButton = findViewById(R.id.fl_next);
        nextButton.setOnClickListener(this);
        indexViews[0] = findViewById(R.id.view_index_1);
        indexViews[1] = findViewById(R.id.view_index_2);
        indexViews[2] = findViewById(R.id.view_index_3);
        // The adapter arrives later in initData; selectIndex(0) marks the first indicator.
        viewPager.setCurrentItem(0, true);
        selectIndex(0);
    }

    @Override
    public void onClick(View v) {
        onBackCode();
    }

    @Override
    public void initData() {
        pagerAdapter = new IndexPageAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Example: swiping onto page 2 ends with a report (2, 0.0) that turns skipNextExit
                // false; another (2, 0.0) report while still there calls onBackCode. Scrolling
                // back to page 1 sends reports with position 1 and resets the flag.
                if (position == pageLayouts.length - 1) {
                    if (0 == positionOffset) {
                        if (skipNextExit) {
                            skipNextExit = false;
                        } else {
                            onBackCode();
                        }
                    }
                } else {
                    skipNextExit = true;
                }
            }

            @Override
            public void onPageSelected(int position) {
                viewPager.setCurrentItem(position, true);
                selectIndex(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public void selectIndex(int index) {
        // Only the view at index is selected; all others are cleared.
        for (int i = 0, size = indexViews.length; i < size; i++) {
            indexViews[i].setSelected(i == index);
        }
    }

    private class IndexPageAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            return pageLayouts == null ? 0 : pageLayouts.length;
        }

        public View createPage(ViewGroup container, int position) {
            View view = ApiUtil.inflateView(pageLayouts[position]);
            container.addView(view);
            // Only the last page gets a tap listener, routed to onClick and so to onBackCode.
            if (position == getCount() - 1) {
                view.setOnClickListener(ActIndextPage.this);
            }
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
