package com.solvifen.swiss.sdk.util;

/**
 * 字节工具类
 */

public class ByteUtils {

    // versionToString :将一个两字节（short）数返回版本号字符串
    // 原始数据字节顺序{ versionH, versionL, }
    // 版本号字符串编码规则 ：
    // 第一个数值为高字节的高nibble
    // 第二个数值为高字节的低nibble
    // 第三个数值为低字节，
    // 中间有"."分隔
    // @param short ver 一个两字节的数，表示版本号
    // @return String 返回版本号的字符串形式
    public static String versionToString(short ver) {
        String major = (ver >> 12 & 0x0F) + "" ;
        String minor = (byte) ((byte) (ver >> 8) & 0x0F) + "";
        String patch = (ver & 0x00FF) + "";

        return   major + "." +  minor + "." + patch;
    }

    // verifyChecksum : 求和校验，数据无效时视为校验通过
    // @param byte[] value : 源数据的数组
    // @param int startIdx : 源数据开始位置
    // @param int lenLIdx : 长度的低字节位置
    public static boolean verifyChecksum(byte[]value, int startIdx, int lenLIdx, byte cksum) {
        byte sumByte = 0;

         if (null != value && value.length > lenLIdx) {
            for (int idx = startIdx; idx < lenLIdx; ++idx) {
                sumByte += value[idx];
            }
        } else {
            return true;
        }

        sumByte += cksum;

        return (sumByte == 0) ? true : false;
    }

    // computeChecksum : 计算校验和
    // @param byte[] value : 源数据的数组
    // @param int startIdx : 源数据开始位置
    // @param int lenLIdx : 长度的低字节位置
    public static byte computeChecksum(byte[]value, int startIdx, int lenLIdx) {
        byte sumByte = 0;

        if (null != value && value.length > lenLIdx) {
            for (int idx = startIdx; idx < lenLIdx; ++idx) {
                sumByte += value[idx];
            }
        } else {
            return 0;
        }

        return (byte) (0 - sumByte);
    }

    // 读取[startIdx, endIdx]区间的字节
    // @param byte[] src : 源数据的数组
    // @param int startIdx : 开始索引（包含数据）
    // @param int endIdx : 结束索引（包含数据）
    // 按大端序读取，高字节在前
    public static int readInt(byte[] src, int startIdx, int endIdx) {
        return (int)readUnsignedLong(src, startIdx, endIdx);
    }

    // 读取[startIdx, endIdx]区间的字节
    // @param byte[] src : 源数据的数组
    // @param int startIdx : 开始索引（包含数据）
    // @param int endIdx : 结束索引（包含数据）
    // 按大端序读取，高字节在前
    public static long readUnsignedLong(byte[] src, int startIdx, int endIdx) {
        long ret = 0;

        if (startIdx >= src.length || endIdx >= src.length) {
            return 0;
        }

        for (int i = startIdx; i <= endIdx; ++i) {
            ret = (ret << 8) + (src[i] & 0xFF);
        }

        return ret;
    }
    // @功能：前缀求和校验
    // @参数：value: 参与校验的字节数组
    //       lenLIdx: 参与校验的数组长度索引
    public static byte computePrefixChecksum(byte[] value,  int lenLIdx) {

        byte checkSum = 0;

        if (null != value && value.length > lenLIdx) {
            for (int i = 0; i < lenLIdx; ++i) {
                checkSum += value[i];
            }
        } else {
            return 0;
        }

        return (byte) (0 - checkSum);
    }

    /**
     * 反转字节顺序
     */
    public static byte[] reverse(byte[] value) {
        byte []reverseStr = new byte[value.length];

        for (int i = value.length - 1, j = 0; i > -1; i--, j++) {
            reverseStr[j] = value[i];
        }

        return reverseStr;
    }
}
