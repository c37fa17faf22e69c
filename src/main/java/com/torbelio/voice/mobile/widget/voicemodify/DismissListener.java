package com.torbelio.voice.mobile.widget.voicemodify;

/**
 * Callback invoked when a dialog closes, whatever closed it.
 */
public interface DismissListener {
    void onDismiss();
}
