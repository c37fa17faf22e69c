/*
 * Builds outgoing device frames: encode turns an SDK command id and argument into a Request, with
 * toRequest picking the message type and param code, then asks PacketFactory for the packet of
 * that type to serialize it. Gain ids go through the two lookup tables, fixed ids through the
 * switch, and every other id falls back to an extended parameter.
 */
package com.solvifen.swiss.sdk.module.command;

import com.solvifen.swiss.sdk.module.request.Request;
import com.solvifen.swiss.sdk.protocol.Protocol.AgcParam;
import com.solvifen.swiss.sdk.protocol.Protocol.DspParam;
import com.solvifen.swiss.sdk.protocol.Protocol.FeatureId;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.protocol.Protocol.MicParam;
import com.solvifen.swiss.sdk.protocol.Protocol.MonitorChannel;
import com.solvifen.swiss.sdk.protocol.Protocol.NoiseParam;
import com.solvifen.swiss.sdk.protocol.Protocol.SpeakerParam;
import com.solvifen.swiss.sdk.protocol3.Packet;
import com.solvifen.swiss.sdk.protocol3.PacketFactory;

/**
 * Maps an SDK command id to a message type and param, then lets the PacketFactory packet for that
 * type build the frame. A byte[] argument is a DFU data chunk.
 */
public class CommandEncoderImpl implements CommandEncoder {

    // Gain params for the master and bands 1 to 5: ids 1000 to 1005 go to the mic, 2000 to 2005
    // to the speaker.
    private static final MicParam[] MIC_GAINS = {MicParam.USR_DEFINE_MASTER_G, MicParam.USR_DEF_G_BAND1,
            MicParam.USR_DEF_G_BAND2, MicParam.USR_DEF_G_BAND3, MicParam.USR_DEF_G_BAND4, MicParam.USR_DEF_G_BAND5};
    private static final SpeakerParam[] SPEAKER_GAINS = {SpeakerParam.USER_DEFINE_MASTER_G, SpeakerParam.USER_DEF_G_BAND1,
            SpeakerParam.USER_DEF_G_BAND2, SpeakerParam.USER_DEF_G_BAND3, SpeakerParam.USER_DEF_G_BAND4, SpeakerParam.USER_DEF_G_BAND5};

    /**
     * A byte[] is accepted only with id 1; any other argument is cast to Integer, so a null
     * argument throws on unboxing and another type throws ClassCastException.
     */
    @Override
    public <T> byte[] encode(int cmd, T arg) {
        Request request;
        if (arg instanceof byte[]) {
            if (cmd != 1) return null;
            // Param and value are 0 here; the chunk itself travels in the request's data.
            request = new Request(MessageType.DFU_DATA.getCode(), 0, 0, (byte[]) arg);
        } else {
            request = toRequest(cmd, (Integer) arg);
        }
        // The packet is chosen by the message type code, not the SDK id; a type the factory has no
        // packet for yields null, meaning nothing is sent.
        Packet packet = PacketFactory.getInstance().createPacket(request.getCommand());
        return packet != null ? packet.encode(request) : null;
    }

    private Request toRequest(int cmd, int value) {
        // Range checks come before the switch, so e.g. 1003 picks MIC_GAINS[3], USR_DEF_G_BAND3,
        // as a mic param, while 1006 falls through to the default.
        if (cmd >= 1000 && cmd <= 1005) {
            return request(MessageType.MIC_PARAM, MIC_GAINS[cmd - 1000].getCode(), value);
        }
        if (cmd >= 2000 && cmd <= 2005) {
            // Same shape for the speaker: 2000 gives USER_DEFINE_MASTER_G.
            return request(MessageType.SPK_PARAM, SPEAKER_GAINS[cmd - 2000].getCode(), value);
        }
        // Frame control messages (DFU, audio, NTP) send param 0 and pass the value through; id 1
        // with an Integer has no case and so goes to the default.
        switch (cmd) {
            case 0:
                return request(MessageType.DFU_BEGIN, 0, value);
            case 2:
                return request(MessageType.DFU_END, 0, value);
            case 3:
                return request(MessageType.AUDIO_BEGIN, 0, value);
            case 4:
                return request(MessageType.AUDIO_END, 0, value);
            case 5:
                return request(MessageType.EFFECT_PARAM, DspParam.REVB_RATIO.getCode(), value);
            case 8:
                return request(MessageType.SPK_PARAM, SpeakerParam.SPK_VOLUME_LEFT_CHANNEL.getCode(), value);
            case 11:
                return request(MessageType.SPK_PARAM, SpeakerParam.SPK_VOLUME_RIGHT_CHANNEL.getCode(), value);
            case 14:
                return request(MessageType.MONITOR, MonitorChannel.MONITOR_BOTH_CHANNEL.getCode(), value);
            case 15:
                return request(MessageType.ANS_PARAM, NoiseParam.ANS_ON_OFF.getCode(), value);
            case 16:
                return request(MessageType.EFFECT_PARAM, DspParam.MUSIC_MIXER.getCode(), value);
            case 17:
                return request(MessageType.AGC_PARAM, AgcParam.AGC_ON_OFF.getCode(), value);
            // The hex ids are 22, 24 and 25, clear of the decimal cases.
            case 0x16:
                return request(MessageType.NTP_SYNC, 0, value);
            case 0x18:
                return request(MessageType.NTP_DELAY_RESP, 0, value);
            case 0x19:
                return request(MessageType.NTP_DELAY_RESP_FINAL, 0, value);
            // Ids 26, 28, 31, 50, 51 and 99 carry the VoiceEffect, Track, InputSource, EqPreset,
            // SpeakerEqPreset and EventType codes their types name.
            case 26:
                return request(MessageType.EFFECT_PARAM, DspParam.SOUND_EFFECT.getCode(), value);
            case 28:
                return request(MessageType.EFFECT_PARAM, DspParam.MUSIC_DEVOCAL.getCode(), value);
            case 29:
                return request(MessageType.EXTEND_PARAMTERS, FeatureId.APP_WORKSTATE.getCode(), value);
            case 31:
                return request(MessageType.MIC_PARAM, MicParam.MIC_SPK_ACTIVEBITMAP.getCode(), value);
            case 32:
                return request(MessageType.EXTEND_PARAMTERS, FeatureId.LED_PATTERN.getCode(), value);
            case 34:
                return request(MessageType.ANS_PARAM, NoiseParam.ANS_LEVEL.getCode(), value);
            case 50:
                return request(MessageType.MIC_PARAM, MicParam.SYS_PRESET_EQ.getCode(), value);
            case 51:
                return request(MessageType.SPK_PARAM, SpeakerParam.SYS_PRESET_EQ.getCode(), value);
            case 99:
                return request(MessageType.EXTEND_PARAMTERS, FeatureId.EVENT_INDICATOR.getCode(), value);
            case 100:
                return request(MessageType.EFFECT_PARAM, DspParam.DSP_SIGFLOW_BITMAP.getCode(), value);
            case 101:
                // EffectCommand values arrive here, so REVERT goes out as REVB_TYPE with value
                // 107.
                return request(MessageType.EFFECT_PARAM, DspParam.REVB_TYPE.getCode(), value);
            default:
                // Any other id (mute, features) goes out as an extended parameter with the id as
                // its param.
                return request(MessageType.EXTEND_PARAMTERS, cmd, value);
        }
    }

    private static Request request(MessageType type, int param, int value) {
        // No data for these requests; only the DFU chunk path sets it.
        return new Request(type.getCode(), param, value, null);
    }
}
