/*
 * Extends a swipe-menu list view with pull-to-refresh from a header and automatic load-more from a
 * footer. onTouchEvent runs a small state machine, and updateHeaderByState shows each state by
 * changing the header's top padding and tip text. Releasing past the threshold calls the refresh
 * listener, and the client must then call onRefreshComplete to collapse the header. Scroll-state
 * changes feed autoLoadMore, which calls the load listener when the list settles with the footer
 * as the last visible row; the client ends that with onLoadComplete and can mark the data finished
 * with setLoadFull. setLoadFull, setLoadEnable and onRefresh remove and re-add the footer, and
 * footerRemoved records which they last did.
 */
package com.torbelio.library.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbelio.library.ui.views.swipemenulistview.SwipeMenuListView;
import com.xiaomi.maiba.R;

/**
 * 自定义 下拉刷新、上滑加载更多的ListView
 */
public class SwipePullToRefreshListView extends SwipeMenuListView implements
        AbsListView.OnScrollListener {

    private static final String TAG = "SwipePullToRefresh";
    public static final int STATE_PULL_DOWN = 1; //下拉的状态，此时松开不会刷新
    public static final int STATE_FOOTER_IDLE = 0; //上拉加载更多的闲置状态
    public static final int STATE_FOOTER_LOADING = 1; //上拉加载更多的加载状态

    /**
     * 刷新数据的接口
     */
    private OnRefreshListener onRefreshListener;

    //加载更多的接口
    private OnLoadListener loadListener;

    private LayoutInflater inflater;

    private LinearLayout headerView;


    private ProgressBar headProgressBar;
    private TextView headTipsTextView;


    //上拉加载更多
    private View footerView;
    private TextView moreTextView;
    private ProgressBar footerProgressBar;
    private TextView loadFullTextView;
    private TextView noDataTextView;


    /**
     * Optional view set through setView; onScrollStateChanged hides it while the list scrolls and
     * shows it again when the list is idle.
     */
    ImageView indicatorView;


    /**
     * Natural height of the header, measured once in init; it is both the hidden offset (top
     * padding of minus this value) and the pull distance needed to reach the release-to-refresh
     * state.
     */
    private int headContentHeight;
    private int headContentWidth;

    //正常 状态（默认状态）
    private static final int STATE_NORMAL = 3;

    //松开即可刷新的状态
    private static final int STATE_RELEASE_TO_REFRESH = 0;

    //正在刷新的状态
    private static final int STATE_REFRESHING = 2;
    //上滑加载更多
    private static final int STATE_LOAD_MORE = 4;


    //滚动完成，初始状态
    private static final int DONE = 3;


    /**
     * Holds one of the private header states; STATE_NORMAL and DONE share the value 3, so the
     * initial state is handled by the DONE branches.
     */
    public int state;//记录当前的下拉刷新状态


    private boolean isBack;//是否由松开刷新状态回退的标识


    /**
     * Stays false until setOnRefreshListener is called, and while false onTouchEvent skips all
     * pull handling.
     */
    private boolean refreshable;//是否可以下拉刷新

    //加载更多
    private int currentPage = 1;
    private int initialPage = 1;
    private boolean loadFull;
    private int firstVisibleItem;//显示到当前屏幕上的第一条数据
    private int startY;//按下时候的Y坐标
    /**
     * Makes sure startY is taken only once per gesture, the first time the top item is visible;
     * ACTION_UP clears it.
     */
    private boolean isRecorded;//用于记录第一个Item是不是显示在当前屏幕上了
    private boolean loadEnabled = false;
    private int pageSize = 10;
    private int scrollState;
    /**
     * True while the footer is detached from the list, so each add or remove of footerView happens
     * only once.
     */
    private boolean footerRemoved = false;
    /**
     * Set when autoLoadMore starts a load and cleared by onLoadComplete, so a second idle scroll
     * cannot start another load while one is running.
     */
    private boolean isLoading;


    public SwipePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setView(ImageView imageView) {
        indicatorView = imageView;
    }

    private void init(Context context) {
        setCacheColorHint(context.getResources().getColor(
                android.R.color.transparent));
        inflater = LayoutInflater.from(context);


        // The footer starts GONE; showFooterLoading makes it visible only once a load begins.
        footerView = inflater.inflate(R.layout.listview_footer, null);
        loadFullTextView = footerView.findViewById(R.id.loadFull);
        noDataTextView = footerView.findViewById(R.id.noData);
        moreTextView = footerView.findViewById(R.id.more);
        footerProgressBar = footerView.findViewById(R.id.loading);
        footerView.setVisibility(View.GONE);

        //加载header
        headerView = (LinearLayout) inflater.inflate(
                R.layout.pull_to_refresh_header_layout, null);
        headProgressBar = headerView
                .findViewById(R.id.head_progressBar);
        headTipsTextView =
                headerView.findViewById(R.id.head_tipsTextView);

        // The header is measured before it is attached so that its height is known now. A negative
        // top padding of that height then pushes it fully above the list.
        measureView(headerView);
        headContentHeight = headerView.getMeasuredHeight();
        headContentWidth = headerView.getMeasuredWidth();
        headerView.setPadding(0, -1 * headContentHeight, 0, 0);
        headerView.invalidate();
        // Passing false makes the header row not selectable, so a tap on it is not handled as an
        // item click.
        addHeaderView(headerView, null, false);
        addFooterView(footerView);
        // The list registers itself as its own scroll listener, so onScrollStateChanged can drive
        // autoLoadMore.
        setOnScrollListener(this);


        //0到-180度的旋转动画
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,//x轴的中心
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);//y轴的中心
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(300);
        // 动画结束后保持结束时的状态
        flipAnimation.setFillAfter(true);

        // -180到0度的旋转动画
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,//x轴的中心
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);//y轴的中心
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(300);
        reverseFlipAnimation.setFillAfter(true);

        // The list starts with the header collapsed, and pulling stays disabled until a refresh
        // listener is set.
        state = STATE_NORMAL;
        refreshable = false;
    }

    private RotateAnimation flipAnimation;
    private RotateAnimation reverseFlipAnimation;


    /**
     * Keeps the first visible position up to date, although onTouchEvent also reads it again from
     * getFirstVisiblePosition on each event.
     */
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        firstVisibleItem = getFirstVisiblePosition();
        if (refreshable) {
            switch (ev.getAction()) {
                //按下
                case MotionEvent.ACTION_DOWN:
                    //是第一条数据，并且，当前没有记录第一个Item是否显示在当前屏幕上
                    //在最上面一个item第一次按下时，记录初始的Y坐标
                    if (firstVisibleItem == 0 && !isRecorded) {
                        isRecorded = true;
                        startY = (int) ev.getY();
                    }
                    break;
                //松开
                case MotionEvent.ACTION_UP:
                    // While a refresh is running, releasing the finger changes nothing; the header
                    // stays open until onRefreshComplete is called.
                    if (state != STATE_REFRESHING && state != STATE_LOAD_MORE) {
                        //下拉刷新状态
                        if (state == STATE_PULL_DOWN) {
                            state = DONE;
                            updateHeaderByState();
                        }


                        //松开刷新状态
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            state = STATE_REFRESHING;
                            updateHeaderByState();
                            //调用刷新数据的回调
                            onRefresh();
                        }
                    }

                    // Resetting these lets the next gesture take a fresh startY.
                    isRecorded = false;
                    isBack = false;

                    break;
                case MotionEvent.ACTION_MOVE:

                    int tempY = (int) ev.getY();


                    // A drag that started lower in the list takes its start point at the moment
                    // the top item first becomes visible, not at the finger-down position.
                    if (!isRecorded && firstVisibleItem == 0) {
                        isRecorded = true;
                        startY = tempY;
                    }

                    //不在刷新中，并且已记录起始坐标
                    if (state != STATE_REFRESHING && isRecorded && state != STATE_LOAD_MORE) {

                        //可以松开刷新
                        if (state == STATE_RELEASE_TO_REFRESH) {

                            //将滚动条置顶
                            setSelection(0);

                            //下拉距离不足，不能松开刷新
                            if (((tempY - startY) / 3 < headContentHeight)
                                    && (tempY - startY) > 0) {
                                //更换到pull_down状态
                                state = STATE_PULL_DOWN;
                                updateHeaderByState();
                                Log.v(TAG, "由松开刷新状态转变到下拉刷新状态");
                            } else if (tempY - startY <= 0) {
                                //退回到初始状态，DONE，不刷新数据
                                state = DONE;
                                updateHeaderByState();
                                Log.v(TAG, "由松开刷新状态转变到done状态");
                            }
                        }
                        //-------------------------------
                        //下拉刷新
                        if (state == STATE_PULL_DOWN) {
                            //将滚动条置顶
                            setSelection(0);
                            // The finger distance is divided by 3 to give resistance. With
                            // headContentHeight 60, a drag of 180 px or more (180 / 3 = 60)
                            // reaches release-to-refresh, and a drag of 120 px (40) stays in
                            // pull-down.
                            if ((tempY - startY) / 3 >= headContentHeight) {
                                //状态改为可以松开刷新
                                state = STATE_RELEASE_TO_REFRESH;
                                isBack = true;
                                updateHeaderByState();
                            } else if (tempY - startY <= 0) {
                                state = DONE;

                                updateHeaderByState();
                            }

                        }
                        //---------------------------
                        //初始状态
                        if (state == DONE) {
                            if (tempY - startY > 0) {
                                state = STATE_PULL_DOWN;
                                updateHeaderByState();
                            }
                        }
                        //------------------------
                        //根据下拉距离更新头部的padding
                        if (state == STATE_PULL_DOWN) {
                            // The header's top padding follows the finger. With height 60 and a
                            // 120 px drag, the padding is -60 + 40 = -20, so 40 px of the header
                            // shows.
                            headerView.setPadding(0, -1 * headContentHeight
                                    + (tempY - startY) / 3, 0, 0);

                        }
                        if (state == STATE_RELEASE_TO_REFRESH) {
                            // Past the threshold the header is pushed further down. With height 60
                            // and a 240 px drag, the padding is 80 - 60 = 20 px of extra space
                            // above the header content.
                            headerView.setPadding(0, (tempY - startY) / 3
                                    - headContentHeight, 0, 0);
                        }

                    }

                    break;

                default:
                    break;
            }
        }

        // The event always goes on to the parent class, so the list scrolling and the swipe menu
        // still work during a pull.
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // On each event the parent is allowed to intercept touches again, even if a child view
        // disallowed this earlier in the gesture.
        getParent().requestDisallowInterceptTouchEvent(false);

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据当前的状态，更新下拉刷新时，界面的显示
     */
    public void updateHeaderByState() {
        // Only STATE_REFRESHING and DONE set the header padding here; in the two pulling states
        // onTouchEvent sets it from the drag distance.
        switch (state) {
            case STATE_RELEASE_TO_REFRESH:
                headTipsTextView.setVisibility(View.VISIBLE);
                headTipsTextView.setText(R.string.str_losen_to_refresh);
                break;
            case STATE_PULL_DOWN:
                headTipsTextView.setVisibility(View.VISIBLE);
                if (isBack) {
                    //由松开刷新状态回退
                    isBack = false;
                    headTipsTextView.setText(R.string.pull_down_refresh);
                } else {
                    headTipsTextView.setText(R.string.pull_down_refresh);
                }
                break;

            case STATE_REFRESHING:

                // Zero padding shows the whole header while the refresh runs.
                headerView.setPadding(0, 0, 0, 0);
                headTipsTextView.setText(R.string.str_refresh_in);
                break;
            case DONE:
                headerView.setPadding(0, -1 * headContentHeight, 0, 0);
                headTipsTextView.setText(R.string.pull_down_refresh);
                break;
        }
    }

    //外界设置刷新监听，调用该类方法，设置可以下拉刷新
    public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
        // This is the only place that sets refreshable to true, so pulling to refresh works only
        // after a listener has been set.
        refreshable = true;
    }

    /**
     * 在回调函数中 调用 刷新数据完成后需要调用该方法，重置底部的上拉view
     */
    public void onRefreshComplete() {
        // The client must call this after a refresh; otherwise the state stays STATE_REFRESHING
        // and onTouchEvent ignores every later pull.
        hideFooterView();
        //初始化整体的下拉View，并且切换到初始状态
        state = DONE;
        updateHeaderByState();
    }

    //隐藏底部的上拉view
    private void hideFooterView() {
        footerView.setVisibility(View.GONE);
    }

    //显示底部正在加载的view
    private void showFooterLoading() {
        footerView.setVisibility(View.VISIBLE);
        loadFullTextView.setVisibility(View.GONE);
        footerProgressBar.setVisibility(View.VISIBLE);
        moreTextView.setVisibility(View.VISIBLE);
        noDataTextView.setVisibility(View.GONE);
    }

    //调用刷新回调，必要时重新添加底部view
    private void onRefresh() {
        // After the listener is called, a footer removed by setLoadFull or setLoadEnable is added
        // back, so loading more works again after a refresh. Without a listener the footer stays
        // as it is.
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh();
            if (footerRemoved) {
                addFooterView(footerView);
                footerRemoved = false;
            }
        }
    }

    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The width spec comes from an empty parent spec, so it gives no real width limit. The
        // height is exact only when the layout params give a positive height; otherwise it is
        // unspecified, so the view takes its natural content height.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }


    public void setAdapter(BaseAdapter adapter) {
        super.setAdapter(adapter);
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;

        if (indicatorView != null) {
            switch (scrollState) {
                case SCROLL_STATE_FLING:
                    indicatorView.setVisibility(View.GONE);
                    break;
                case SCROLL_STATE_IDLE:
                    indicatorView.setVisibility(View.VISIBLE);
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                    indicatorView.setVisibility(View.GONE);
                    break;
            }
        }

        // 根据列表的滚动状态来控制预加载更多
        autoLoadMore(view, this.scrollState);
    }

    //加载更多

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        loadEnabled = true;
        isLoading = false;
        loadFull = false;
        loadListener = onLoadListener;
    }

    public boolean isLoadEnabled() {
        return this.loadEnabled;
    }

    /**
     * loadEnabled gates both autoLoadMore and setLoadFull; while it is false neither one does
     * anything.
     */
    public void setLoadEnable(boolean enable) {
        this.loadEnabled = enable;
        // As in setLoadFull, the footer goes when loading is disabled and comes back when it is
        // enabled, and footerRemoved records which.
        if (!enable && !footerRemoved) {
            removeFooterView(footerView);
            footerRemoved = true;
        } else if (enable && footerRemoved) {
            addFooterView(footerView);
            footerRemoved = false;
        }
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void loadMore() {
        if (loadListener != null) {
            // The animation keeps its end rotation after it finishes, because of setFillAfter,
            // until onLoadComplete clears it.
            footerProgressBar.startAnimation(reverseFlipAnimation);// 开始翻转

            // The adapter count includes the header and footer rows, so this scrolls to the end
            // and keeps the loading footer in view.
            setSelection(this.getAdapter().getCount());

            loadListener.loadMore();

            // The page number goes up after the listener is called, not when the load finishes.
            currentPage++;
        }
    }


    /**
     * Marking the data as finished removes the footer; clearing the mark adds it back. Calls made
     * while loading is disabled are ignored.
     */
    public void setLoadFull(boolean isLoadFull) {

        if (!loadEnabled) {
            return;
        }
        this.loadFull = isLoadFull;
        if (isLoadFull) {
            if (!footerRemoved) {
                removeFooterView(footerView);
                footerRemoved = true;
            }
        } else {
            if (footerRemoved) {
                if (footerView != null) {
                    addFooterView(footerView);
                    footerRemoved = false;
                }
            }
        }

    }


    public void onLoadComplete() {

        // Clears isLoading and hides the footer, so a later idle scroll that reaches the end can
        // start the next page.
        footerProgressBar.clearAnimation();// 停止翻转
        loadEnabled = true;
        isLoading = false;
        this.footerView.setVisibility(View.GONE);
    }

    // 自动加载更多
    public void autoLoadMore(AbsListView view, int scrollState) {
        if (!loadEnabled) {
            return;
        }
        try {
            // A load starts only when scrolling has stopped and no other load is running.
            if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && !isLoading) {
                // 移动到最后位置，开始加载新数据
                if (view.getLastVisiblePosition() == view
                        .getPositionForView(footerView) && getFirstVisiblePosition() != 0) {
                    // After the whole data set has loaded, reaching the footer loads nothing more.
                    if (loadFull) {
                        return;
                    }
                    showFooterLoading();
                    isLoading = true;
                    loadMore();
                }
            }
        } catch (Exception e) {
        }

    }
}
