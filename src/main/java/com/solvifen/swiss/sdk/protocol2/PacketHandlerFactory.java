/*
 * Singleton that creates a fresh PacketHandler for each message type, passing it the DeviceInfo,
 * NativeHandle, Handler or ProgressListener it needs. Those dependencies are read at creation, so
 * setDependencies and setDfuListener must be called first. A handler built earlier keeps the
 * values that were current when it was built. The static lastBatteryLevel is shared state that
 * StatusInfoHandler writes to suppress repeated battery reports.
 */
package com.solvifen.swiss.sdk.protocol2;

import android.os.Handler;

import com.solvifen.swiss.core.model.DeviceInfo;
import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;
import com.solvifen.swiss.sdk.session.NativeHandle;
import com.solvifen.swiss.sdk.module.packet.ProgressListener;
import com.solvifen.swiss.sdk.protocol.handler.AudioStreamHandler;
import com.solvifen.swiss.sdk.protocol.handler.DeviceEventHandler;
import com.solvifen.swiss.sdk.protocol.handler.DfuDataHandler;
import com.solvifen.swiss.sdk.protocol.handler.EffectParamHandler;
import com.solvifen.swiss.sdk.protocol.handler.MicParamHandler;
import com.solvifen.swiss.sdk.protocol.handler.NtpDelayHandler;
import com.solvifen.swiss.sdk.protocol.handler.SnAuthHandler;
import com.solvifen.swiss.sdk.protocol.handler.SpeakerParamHandler;
import com.solvifen.swiss.sdk.protocol.handler.StatusInfoHandler;
import com.solvifen.swiss.sdk.protocol.handler.VersionInfoHandler;

/**
 * 蓝牙包解析器工厂
 */

public class PacketHandlerFactory {
    //私有单例
    private static PacketHandlerFactory instance = new PacketHandlerFactory();
    //Hander消息
    private Handler handler;
    //最后一次电池量
    public static int lastBatteryLevel = 0;

    //私有构造方法
    private PacketHandlerFactory() {
    }

    //公共单例
    public static PacketHandlerFactory getInstance() {
        return instance;
    }

    //接口依赖注入
    private DeviceInfo versionSink;
    //NTP依赖注入
    private NativeHandle timeSink;
    //蓝牙升级监听
    private ProgressListener dfuListener;

    //构建蓝牙包解析器
    public PacketHandler createHandler(MessageType commandType) {
        // A null commandType throws from the switch. Each call returns a new instance, not a
        // cached one.
        switch (commandType) {
            //获取设备状态信息
            case STATUS_INFO:
                return new StatusInfoHandler(handler);
            //NTP延时请求
            case NTP_DELAY_REQ:
                return new NtpDelayHandler(handler);
            //按键及接口事件
            case BUTTON_PRESSED:
                return new DeviceEventHandler(handler);
            // 获取固件版本信息
            case CUR_VERSION:
                return new VersionInfoHandler(versionSink, handler);
            // 获得音频数据
            case AUDIO_STREAM_VER:
            case AUDIO_STREAM:
                // Both audio types share one handler, which receives versionSink as its DeviceInfo
                // for the firmware check.
                return new AudioStreamHandler(timeSink, versionSink);
            // 设备升级固件
            case DFU_DATA:
                return new DfuDataHandler(dfuListener);
            // DSP功能处理器
            case EFFECT_PARAM:
                return new EffectParamHandler(handler);
            // 判断是否验证SN码成功
            case SN_AUTH_CHALLENGE:
            // All three SN authentication types go to one handler, which branches on commandType.
            case SN_AUTH_RESPONSE:
            case SN_AUTH_REPORT:
                return new SnAuthHandler(handler);
            //接受Mic和扬声器增益和均衡模式的值
            case MIC_PARAM:
                return new MicParamHandler(handler);
            case SPK_PARAM:
                return new SpeakerParamHandler(handler);
            // Unmapped types return null, so callers must check the result before calling handle.
            default:
                return null;
        }
    }

    //接口依赖注入
    public void setDependencies(DeviceInfo deviceInfo, NativeHandle timeSink, Handler handler) {
        // The same DeviceInfo serves both version packets and the audio firmware check.
        this.versionSink = deviceInfo;
        this.timeSink = timeSink;
        this.handler = handler;
    }

    //蓝牙升级依赖注入
    public void setDfuListener(ProgressListener listener) {
        // Separate from setDependencies; DFU handlers created before this call keep a null
        // listener and skip progress reports.
        dfuListener = listener;
    }
}
