package com.solvifen.swiss.sdk.core.mode;

import com.solvifen.swiss.core.type.BitrateMode;

/**
 * A running audio capture. The variants with a mode send it with the start and stop commands.
 */
public interface ActiveMode {
    void start();

    void start(BitrateMode mode);

    void stop();

    void stop(BitrateMode mode);
}
