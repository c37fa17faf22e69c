// Stand-in for the SDK's native beamformer (none is served): it passes the PCM through unchanged.
package com.solvifen.swiss.jni.beamformer;

import java.util.Arrays;

public class Beanformer {
    public byte[] process(byte[] in, int len) {
        return Arrays.copyOf(in, len);
    }

    public void release() {
    }
}
