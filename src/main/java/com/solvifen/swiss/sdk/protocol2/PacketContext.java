/*
 * Carries the parsed header fields of one packet to its handler, with -1 and null marking values
 * not yet set.
 */
package com.solvifen.swiss.sdk.protocol2;

import com.solvifen.swiss.sdk.protocol.Protocol.MessageType;

/**
 * 数据包上下文
 */

public class PacketContext {
    public boolean enabled = false;
    //命令编号
    public int commandId = -1;
    //消息类型
    public MessageType commandType = null;
    //数据长度
    public int payloadLength = -1;
    //参数编号
    public int paramId = -1;
}
