/*
 * Callbacks for a selected string value, a confirmation, or a cancel.
 */
package com.torbelio.voice.mobile.support;

public interface SelectionListener {
    void onSelected(String value);
    void onConfirm();
    void onCancel();
}
