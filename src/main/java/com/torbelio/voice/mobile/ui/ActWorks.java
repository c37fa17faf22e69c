/*
 * Lists recorded audio and video files from two storage folders in a pull-to-refresh,
 * swipe-to-delete list, ten rows at a time. scanFiles reads both folders on a background thread
 * and posts each entry into allFiles through mHandler. pageFiles is the leading part of allFiles
 * that the adapter shows, and appendPage grows it. Lists reach the adapter only through mHandler:
 * message 0 rebuilds the first page and message 1 shows pageFiles as it is. A music pick from
 * ActSelectMusic is kept and returned on back, and results under REQUEST_FILE_CHANGE remove
 * entries or start a new scan.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.torbelio.library.bean.LocalAudioBean;
import com.torbelio.library.ui.views.OnLoadListener;
import com.torbelio.library.ui.views.OnRefreshListener;
import com.torbelio.library.ui.views.SwipePullToRefreshListView;
import com.torbelio.library.ui.views.swipemenulistview.SwipeMenu;
import com.torbelio.library.ui.views.swipemenulistview.SwipeMenuCreator;
import com.torbelio.library.ui.views.swipemenulistview.SwipeMenuItem;
import com.torbelio.library.ui.views.swipemenulistview.SwipeMenuListView;
import com.torbelio.library.util.TimeUtils;
import com.torbelio.voice.mobile.adapter.WorksAdapter;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.BaseRecordActivity;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.torbelio.voice.mobile.widget.voicemodify.MessageDialog;
import com.solvifen.alaya.audio.playback.FileUtils;
import com.solvifen.alaya.audio.playback.StoragePaths;
import com.torbelio.voice.mobile.support.DensityUtil;
import com.solvifen.swiss.util.Logger;
import com.solvifen.alaya.util.ToastUtils;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.util.WeakHandler;
import com.xiaomi.maiba.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ActWorks extends BaseActivity implements
        View.OnClickListener {

    /**
     * Request code checked in onActivityResult; its result carries a file path under "key_basic"
     * and may carry "key_obj".
     */
    public final static int REQUEST_FILE_CHANGE = 5001;
    // 本地
    private SwipePullToRefreshListView listView;
    /**
     * Every scanned entry, in display order; scanFiles replaces this list with a new one on each
     * scan.
     */
    private List<LocalAudioBean> allFiles = new ArrayList<>();
    /**
     * The rows the adapter shows, always taken from the front of allFiles and extended by
     * appendPage or loadFirstPage.
     */
    private List<LocalAudioBean> pageFiles = new ArrayList<>();
    private File audiofile;
    private File videoFile;
    private WorksAdapter adapter;
    private String resultFilePath;
    // 分页
    private int pageIndex = 0;
    /**
     * Rows per page; it also sets how many scanned entries trigger the first display in scanFiles.
     */
    private static final int PAGE_SIZE = 10;

    @Override
    public void onBackCode() {
        // Hands the path chosen in ActSelectMusic back to the caller; with no pick, no result is
        // set.
        if (!TextUtils.isEmpty(resultFilePath)) {
            setResult(RESULT_OK, new Intent().putExtra("key_basic", resultFilePath));
        }
        super.onBackCode();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_works);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        ((TextView) ApiUtil.findActivityView(mActivity, R.id.tv_title)).setText(R.string.str_file_list);
        ApiUtil.findActivityView(mActivity, R.id.iv_right).setBackgroundResource(R.mipmap.icon_record_add_music);
        ApiUtil.findActivityView(mActivity, R.id.pll_back).setOnClickListener(this);
        ApiUtil.findActivityView(mActivity, R.id.pll_right).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pll_back:
                onBackCode();
                break;
            case R.id.pll_right:
                // Choosing music needs a connected device; an empty device name stops here with a
                // toast.
                if (TextUtils.isEmpty(SWRecordService.deviceName)) {
                    ToastUtils.show(R.string.tip_connect_device);
                    return;
                }
                Intent intent = new Intent(mActivity, ActSelectMusic.class);
                startActivityForResult(intent, BaseRecordActivity.REQUEST_BASIC);
                break;
        }
    }

    @Override
    public void initView() {
        listView = ApiUtil.findActivityView(mActivity, R.id.splv_listview);
        adapter = new WorksAdapter(mActivity);
        listView.setAdapter(adapter);
        initSwipeMenu();
        listView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadFiles(true);
            }
        });
        listView.setOnLoadListener(new OnLoadListener() {
            @Override
            public void loadMore() {
                loadFiles(false);
            }
        });
        scanFiles();
    }

    public void initSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mActivity);
                deleteItem.setIcon(R.mipmap.icon_work_delete);
                deleteItem.setBackground(ResourceUtil.getDrawable(R.drawable.selector_swip_item));
                // create "send" item
                SwipeMenuItem sendItem = new SwipeMenuItem(mActivity);
                sendItem.setIcon(R.mipmap.icon_work_send);
                sendItem.setBackground(ResourceUtil.getDrawable(R.drawable.selector_swip_item));
                sendItem.setWidth(DensityUtil.dpToPxInt(75));
                deleteItem.setWidth(DensityUtil.dpToPxInt(75));
                // only the delete item is added to the menu
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        listView.setMenuCreator(creator);
        // listen for menu item clicks
        listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu,
                             int index) {
                // position indexes pageFiles, the list last handed to the adapter.
                final LocalAudioBean item = pageFiles.get(position);
                switch (index) {
                    case 1:
                        File file = new File(item.getFilePath());
                        FileUtils.shareFile(mActivity, file);
                        break;
                    // Index 0 is the delete item, the only one the creator adds.
                    case 0:
                        MessageDialog.showConfirmDialog(mActivity, getString(R.string.str_delete_file), getString(R.string.str_tip_delete_file), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The bean is removed from both lists so a later appendPage, which
                                // starts at pageFiles.size(), neither skips nor repeats a row.
                                new File(item.getFilePath()).delete();
                                pageFiles.remove(item);
                                allFiles.remove(item);
                                mHandler.sendEmptyMessage(1);
                                ToastUtils.show(R.string.str_delete_success);
                                // Refills a short list right away: with 8 rows shown, one delete
                                // leaves 7 and loads up to 10 more.
                                if (pageFiles.size() <= 7) {
                                    loadFiles(false);
                                }
                            }
                        });
                        break;
                }
                return false;
            }
        });
    }

    /**
     * A refresh starts over from the first row of the current allFiles without a new scan; a
     * load-more appends the next rows.
     */
    private void loadFiles(boolean isRefresh) {
        Log.e(TAG, "getLocalFiles: " + Thread.currentThread());
        if (isRefresh) {
            pageIndex = 0;
            pageFiles.clear();
        } else {
            // pageIndex counts loaded pages only for loadFirstPage; appendPage works from
            // pageFiles.size().
            pageIndex++;
        }
        appendPage();
        mHandler.sendEmptyMessage(1);
    }

    private void appendPage() {
        // Page bounds are half-open: the next page starts after the rows already shown, so a
        // deleted row shifts none out. If startIndex is past the end of allFiles, nothing is added.
        int startIndex = pageFiles.size();
        // An empty page list means a fresh start, so the list may offer load-more again.
        if (startIndex == 0) {
            listView.setLoadFull(false);
        }
        int endIndex = startIndex + PAGE_SIZE;
        // Clipping marks the end: with 23 files and 20 shown, endIndex 30 becomes 23 and the list
        // reports it is full.
        if (endIndex > allFiles.size()) {
            endIndex = allFiles.size();
            listView.setLoadFull(true);
        }
        Logger.e("startIndex = " + startIndex);
        Logger.e("endIndex = " + endIndex);
        for (int i = startIndex; i < endIndex; i++) {
            pageFiles.add(allFiles.get(i));
        }
    }

    /**
     * Starts a new scan, then rebuilds pageFiles from allFiles as it is at that moment.
     */
    private void reloadFiles() {
        scanFiles();
        pageFiles.clear();
        loadFirstPage();
        mHandler.sendEmptyMessage(1);
    }

    private void loadFirstPage() {
        // Restores as many rows as pages loaded so far: pageIndex 2 gives endIndex 30, clipped to
        // the size of allFiles.
        int endIndex = (pageIndex + 1) * PAGE_SIZE;
        if (endIndex > allFiles.size()) {
            endIndex = allFiles.size();
            listView.setLoadFull(true);
        }
        Logger.e("startIndex = " + 0);
        Logger.e("endIndex = " + endIndex);
        for (int i = 0; i < endIndex; i++) {
            pageFiles.add(allFiles.get(i));
        }
    }

    private Handler mHandler = new WeakHandler<ActWorks>(this) {

        @Override
        public void onMessage(Message msg, ActWorks works) {
            // Messages are ignored until initView has built the adapter.
            if (works.adapter == null) return;
            // Message 0 shows only the first page again and warns when the scan found nothing;
            // message 1 skips to publishing pageFiles.
            if (msg.what == 0) {
                works.pageIndex = 0;
                if (works.allFiles.isEmpty()) {
                    ToastUtils.show(R.string.str_tip_no_works);
                }
                works.pageFiles.clear();
                works.appendPage();
            }
            works.adapter.setDataList(works.pageFiles);
            // The refresh and load-more indicators stop 800 ms after the data is set.
            works.mHandler.postDelayed(() -> {
                works.listView.onRefreshComplete();
                works.listView.onLoadComplete();
            }, 800);
        }
    };

    public void scanFiles() {
        FileUtils.prepareStorage(mActivity);
        // Each scan fills a list of its own, and only on the main thread, so paging, a delete or a
        // later scan never meets the scan thread in a list.
        final List<LocalAudioBean> scanned = allFiles = new ArrayList<>();
        // Both folders are read on the scan thread, so an entry posted later is added after every
        // entry posted before it.
        audiofile = new File(StoragePaths.AUDIO_DIR);
        videoFile = new File(StoragePaths.VIDEO_DIR);
        new Thread(() -> {
            File[] listFiles = audiofile.listFiles();
            File[] listFiles2 = videoFile.listFiles();
            // Video files come first in the combined list before sorting.
            List<File> files = FileUtils.toList(listFiles2);
            List<File> audios = FileUtils.toList(listFiles);
            files.addAll(audios);
            List<File> filelist = FileUtils.sortFiles((ArrayList<File>) files, 2);
            // Walks the sorted list from its end, so beans are added in reverse of the order
            // sortFiles returns.
            for (int i = filelist.size() - 1; i >= 0; i--) {
                File file = filelist.get(i);
                LocalAudioBean localMp3Info = new LocalAudioBean();
                // Entries whose path ends in .mp4 are marked checked.
                if (file.getPath().substring(file.getPath().length() - 
                        ".mp4".length()).equals(".mp4")) {
                    localMp3Info.setChecked(true);
                }
                localMp3Info.setName(file.getName());
                localMp3Info.setFilePath(file.getPath());
                // Size is in whole megabytes, divided as integers before the cast: a file of 1.5
                // MB gives "1.0".
                localMp3Info.setSize(String.valueOf((double) (file.length() / 1024 / 1024)));
                localMp3Info.setDisplayName(TimeUtils.formatDate(file.lastModified()));
                // The add runs on the handler's thread; a message sent later from this thread is
                // handled after it, so message 0 finds the first page already in allFiles.
                mHandler.post(() -> scanned.add(localMp3Info));
                // Runs on the scan thread. Message 0 fires once as soon as the first page is
                // added, so the list can show before the scan finishes.
                if (filelist.size() - i == PAGE_SIZE){
                    mHandler.sendEmptyMessage(0);
                }
            }
            // With fewer than ten files the counter never reaches PAGE_SIZE, so this sends the one
            // message 0, including when both folders are empty.
            if (filelist.size() < PAGE_SIZE){
                mHandler.sendEmptyMessage(0);
            }
        }).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Intent leaves every state unchanged.
        if (RESULT_OK != resultCode || data == null)
            return;
        switch (requestCode) {
            case BaseRecordActivity.REQUEST_BASIC:
                this.resultFilePath = data.getStringExtra("key_basic");
                break;
            case REQUEST_FILE_CHANGE: {
                    if (pageFiles == null || allFiles == null)
                        break;
                    String filePath = data.getStringExtra("key_basic");
                    String key_obj = data.getStringExtra("key_obj");
                    if (!TextUtils.isEmpty(filePath)) {
                        // Each loop stops at its first match, so the for-each never steps on after
                        // remove.
                        for (LocalAudioBean file : pageFiles) {
                            if (filePath.equals(file.getFilePath())) {
                                pageFiles.remove(file);
                                break;
                            }
                        }
                        for (LocalAudioBean file : allFiles) {
                            if (filePath.equals(file.getFilePath())) {
                                allFiles.remove(file);
                                break;
                            }
                        }
                        // Message 0 resets pageIndex to 0 and shows the first page again.
                        mHandler.sendEmptyMessage(0);
                    }
                    // A non-empty "key_obj" starts a full rescan of both folders.
                    if (!TextUtils.isEmpty(key_obj)){
                        reloadFiles();
                    }
                }
                break;
        }
    }
}
