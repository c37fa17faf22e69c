/*
 * Callback with two onDataReceived overloads, one for EqPreset and one for SpeakerEqPreset.
 */
package com.solvifen.swiss.listener;

import com.solvifen.swiss.core.type.EqPreset;
import com.solvifen.swiss.core.type.SpeakerEqPreset;

public interface OnDataListener {

    void onDataReceived(EqPreset preset);

    void onDataReceived(SpeakerEqPreset spreset);

}
