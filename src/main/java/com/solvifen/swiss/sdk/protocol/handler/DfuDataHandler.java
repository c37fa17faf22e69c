/*
 * Reads a firmware-update progress value from bytes 17–20 of each DFU packet and passes it to the
 * injected ProgressListener, if one is set.
 */
package com.solvifen.swiss.sdk.protocol.handler;

import com.solvifen.swiss.sdk.util.ByteUtils;
import com.solvifen.swiss.sdk.module.packet.ProgressListener;
import com.solvifen.swiss.sdk.protocol2.PacketContext;
import com.solvifen.swiss.sdk.protocol2.PacketHandler;

/**
 * 固件升级进度
 */

public class DfuDataHandler implements PacketHandler {
    //升级进度监听依赖注入
    private ProgressListener dfuListener;

    public DfuDataHandler(ProgressListener listener) {
        this.dfuListener = listener;
    }

    @Override
    public byte[] handle(byte[] value, PacketContext context) {
        //设置升级进度
        int progress = ByteUtils.readInt(value, 17, 20);
        // ByteUtils.readInt yields 0 when the packet is shorter than 21 bytes, so a short packet
        // reports progress 0.
        if (dfuListener != null) {
            dfuListener.onProgress(progress);
        }

        return null;
    }
}
