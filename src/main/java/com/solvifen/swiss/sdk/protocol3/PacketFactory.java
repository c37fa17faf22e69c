/*
 * Maps a message code to its packet encoder and holds the static state those encoders share: the
 * session id and rolling sequence number stamped into headers, and the clock offset used by
 * time-sync packets.
 */
package com.solvifen.swiss.sdk.protocol3;

import com.solvifen.swiss.sdk.protocol.packet.AudioParamPacket;
import com.solvifen.swiss.sdk.protocol.packet.AuthResponsePacket;
import com.solvifen.swiss.sdk.protocol.packet.DfuPacket;
import com.solvifen.swiss.sdk.protocol.packet.NtpSyncPacket;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;

public class PacketFactory {

    public static int sessionId;
    public static int sequenceNumber;
    public static long ntpOffset;
    private static PacketFactory instance = new PacketFactory();

    public static PacketFactory getInstance() {
        return instance;
    }

    /**
     * Each call returns a new encoder, so per-message fields such as stored auth or DFU data never
     * carry between calls; unknown codes and types without a case give null.
     */
    public Packet createPacket(int code) {
        MessageType type = MessageType.fromCode(code);
        if (null == type) return null;
        switch (type) {
            case MIC_PARAM:
            case SPK_PARAM:
            case EFFECT_PARAM:
            case EXTEND_PARAMTERS:
            case ANS_PARAM:
            case AGC_PARAM:
            case MONITOR:
            case AUDIO_BEGIN:
            case AUDIO_END:
                return new AudioParamPacket();

            case DFU_BEGIN:
            case DFU_DATA:
            case DFU_END:
                return new DfuPacket();

            case NTP_SYNC:
            case NTP_DELAY_RESP:
            case NTP_DELAY_RESP_FINAL:
                return new NtpSyncPacket();

            case SN_AUTH_RESPONSE:
                return new AuthResponsePacket();

            default:
                break;
        }
        return null;
    }

}
