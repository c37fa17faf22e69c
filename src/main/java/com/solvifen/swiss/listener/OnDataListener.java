package com.solvifen.swiss.listener;

import com.solvifen.swiss.core.model.EqPreset;
import com.solvifen.swiss.core.model.SpeakerEqPreset;

/**
 * Both overloads must be implemented; the parameter type picks the preset kind.
 */
public interface OnDataListener {

    void onDataReceived(EqPreset preset);

    void onDataReceived(SpeakerEqPreset spreset);

}
