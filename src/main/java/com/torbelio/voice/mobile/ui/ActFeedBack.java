/*
 * Collects feedback text and picked image paths; the release button uploads each image on a
 * three-thread pool and counts the results back on the main thread. Each upload callback posts one
 * MSG_UPLOAD_DONE message to mHandler carrying its URL, or an empty string when no URL was parsed.
 * mHandler keeps the non-empty URLs in uploadedUrls. Once uploadedUrls holds at least as many
 * entries as selectedPaths, submitFeedback checks the text, shows a toast and clears the box. With
 * no images picked, the message is posted at once, so submission follows immediately.
 */
package com.torbelio.voice.mobile.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.torbelio.voice.mobile.adapter.SelectImageAdapter;
import com.torbelio.voice.mobile.base.ApiUtil;
import com.torbelio.voice.mobile.base.BaseActivity;
import com.torbelio.voice.mobile.base.task.BaseObjCallback;
import com.torbelio.voice.mobile.base.task.NetUtil;
import com.torbelio.voice.mobile.bean.UploadResponse;
import com.torbelio.voice.mobile.widget.TitleBar;
import com.solvifen.alaya.util.ToastUtils;
import com.xiaomi.maiba.R;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Feedback screen: the title bar's release button uploads the chosen images, then submits the
 * typed text; images are chosen by another screen and shown in the grid.
 */
public class ActFeedBack extends BaseActivity {
    public static final String feedBackTag = "maiba_feed_back";
    /**
     * Request code for the image-picking screen; onActivityResult only accepts results tagged with
     * it and does not check the result code.
     */
    public static final int REQUEST_SELECT_IMAGE = 10000;
    private static final int MSG_UPLOAD_DONE = 1;
    private EditText contentEditText;
    private GridView imageGrid;
    private SelectImageAdapter imageAdapter;
    /**
     * Replaced wholesale by onActivityResult and may then be null when the result lacks the extra;
     * uploadImages treats null like empty.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Filled only by mHandler; its size compared with selectedPaths decides when to submit.
     */
    private ArrayList<String> uploadedUrls = new ArrayList<>();
    private ExecutorService uploadExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feek_back);
        TitleBar titleBar = getTitleBar();
        titleBar.showBackButton();
        titleBar.setTitle(R.string.str_feek_back);
        titleBar.setRightText(getString(R.string.comment_release), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadImages();
            }
        });

        initView();
    }

    @Override
    public void initView() {
        contentEditText = ApiUtil.findActivityView(mActivity, R.id.et_content);
        imageGrid = ApiUtil.findActivityView(mActivity, R.id.gv_image);
        imageAdapter = new SelectImageAdapter(mActivity);
        imageGrid.setAdapter(imageAdapter);
        imageAdapter.setDataList(selectedPaths);
        // A fixed pool of three threads, so at most three uploads run at once and the rest wait in
        // the queue.
        uploadExecutor = Executors.newFixedThreadPool(3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_SELECT_IMAGE == requestCode && null != data) {
            // The adapter is handed the new list object, not an update of the previous one.
            selectedPaths = data.getStringArrayListExtra("select_result");
            imageAdapter.setDataList(selectedPaths);
        }
    }

    private void uploadImages() {
        if (null == selectedPaths || selectedPaths.isEmpty()) {
            // No obj is set, so for an empty list the handler sees a null URL, adds nothing, and 0
            // <= size holds, leading straight to submitFeedback.
            mHandler.sendEmptyMessage(MSG_UPLOAD_DONE);
            return;
        }
        // One task per path; uploads may finish in any order, which is why results are counted
        // rather than matched to their paths.
        for (final String path : selectedPaths) {
            uploadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    NetUtil.uploadFile(mActivity, "https://203.0.113.10:444/upload?updatePhoto=true", new File(path), UploadResponse.class, new BaseObjCallback() {
                        // Per-upload result, left empty unless onSuccess receives a non-null
                        // response.
                        String url = "";

                        @Override
                        public void onSuccess(Object tag, Object obj) {
                            parseResponse(tag, (UploadResponse) obj);
                        }

                        public void parseResponse(Object tag, UploadResponse response) {
                            if (response != null) {
                                url = response.getUrl();
                            }
                        }

                        @Override
                        public void onError(Object tag, String msg) {
                            super.onError(tag, msg);
                        }

                        @Override
                        public void onAfter(Object tag) {
                            // Sends whatever url holds when onAfter is called: the parsed URL
                            // after onSuccess, otherwise the empty string.
                            Message message = Message.obtain();
                            message.obj = url;
                            message.what = MSG_UPLOAD_DONE;
                            mHandler.sendMessage(message);
                        }
                    });
                }
            });
        }
    }

    /**
     * Built with no Looper argument while the activity is constructed, so it binds to that
     * thread's Looper, and messages from the upload threads are handled there; uploadedUrls is
     * only touched on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (MSG_UPLOAD_DONE == msg.what) {
                String resultUrl = (String) msg.obj;
                if (!TextUtils.isEmpty(resultUrl)) {
                    uploadedUrls.add(resultUrl);
                }

                // Example: two paths, both uploaded: the first message gives 1 URL and 1 < 2, so
                // it waits; the second gives 2 and 2 <= 2, so it submits. An upload with no URL
                // adds nothing to the count.
                if (selectedPaths.size() <= uploadedUrls.size()) {
                    submitFeedback();
                }
            }
        }
    };

    private void submitFeedback() {
        // Trimmed, so whitespace-only text counts as empty; it only shows the prompt toast and
        // leaves the box untouched.
        String content = contentEditText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.show(R.string.str_editor_select_feedback_info);
            return;
        }
        ToastUtils.show(R.string.str_feedback_summit_success);
        contentEditText.setText("");
    }


}
