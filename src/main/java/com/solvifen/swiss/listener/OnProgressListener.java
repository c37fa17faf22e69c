/*
 * Callback reporting progress as current and total counts or as a ProgressResult.
 */
package com.solvifen.swiss.listener;

import com.solvifen.swiss.core.model.ProgressResult;

public interface OnProgressListener {
    void onProgress(long current, long total);
    void onProgress(ProgressResult weChatResponse);
}
