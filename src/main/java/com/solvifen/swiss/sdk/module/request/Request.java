package com.solvifen.swiss.sdk.module.request;

/**
 * One command for a packet encoder: the message type code, a 16-bit param, a value (a size,
 * checksum or time for DFU and NTP) and, for DFU data, the raw chunk.
 */
public class Request {
    private int command;
    private int param;
    private int value;
    private byte[] data;

    public Request(int command, int param, int value, byte[] data) {
        this.command = command;
        this.param = param;
        this.value = value;
        this.data = data;
    }

    public int getCommand() {
        return command;
    }

    public int getParam() {
        return param;
    }

    public int getValue() {
        return value;
    }

    public byte[] getData() {
        return data;
    }
}
