/*
 * Static helpers. Byte-array hex dumps and interval timings go to SdkLog's error channel. md5
 * returns a lowercase hex digest of UTF-8 text. bytesToString maps bytes to characters, and
 * compareVersions compares dotted numeric versions. Both interval methods share lastTimestamp, so
 * an interval is in one unit only when consecutive calls use the same method.
 */
package com.solvifen.swiss.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {
  private static long lastTimestamp= 0;
  
  public static void dumpBytes( String key, byte[] values) {
    dumpBytes( key, values, -1);
  }

  public static void dumpBytes( String key, byte[] values, int length) {
	  
    if(values == null || values.length<=0 ){
      return;
    }
    
    // A negative or too large length shows the whole array. For 10 bytes, length 4 shows 4 and
    // length 20 shows 10.
    int max = length >= 0 && length <= values.length ? length : values.length;
    
    String v = "";
    for(int i=0; i<max; ++i){
      // Masking maps negative bytes to 0..255, so -1 prints as ff. A single digit is padded, so 10
      // prints as 0a.
      int b = 0xff&values[i];
      String s = Integer.toHexString(b);
      if( s.length()== 1) s = "0"+s;
      v += " "+s;
    }
    
    SdkLog.e("SWUtils", key+" length: "+values.length+"  show: "+max+"  hex: "+v);
  }
  
  public static String md5(String text) {
    MessageDigest msgDigest = null;
    try {
      msgDigest = MessageDigest.getInstance("MD5");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
      // Returns null when MD5 or UTF-8 is unavailable. A null text throws at getBytes.
      return null;
    }

    byte[] bytes = null;
    try {
      bytes = text.getBytes("UTF-8");
    } catch (UnsupportedEncodingException e) {
      e.printStackTrace();
      return null;
    }
    msgDigest.update(bytes);

    byte byteBuffer[] = msgDigest.digest();

    StringBuilder strHexString = new StringBuilder( 2 * byteBuffer.length);
    for (int i = 0; i < byteBuffer.length; i++) {
      int value = (byteBuffer[i]) & 0xff;
      // Values below 16 get a leading zero, keeping 32 hex characters for the 16-byte digest.
      if (value < 16) {
        strHexString.append("0");
      }

      strHexString.append( Integer.toHexString(value));
    }

    return strHexString.toString();
  }
  
  public static void logIntervalMillis() {
    long c = System.currentTimeMillis();
    // The first call reports the time since zero, because lastTimestamp starts at 0.
    long dt = c-lastTimestamp;
    
    SdkLog.e("SWUtils", "interval time ：dt = "+dt);
    lastTimestamp = c;
    
  }
  
  public static void logIntervalNanos() {
    long c = System.nanoTime();
    long dt = c- lastTimestamp;
    
    SdkLog.e("SWUtils", "interval time ：dt = "+dt);
    lastTimestamp = c;
    
  }

 public static String bytesToString(byte b[]){
	    String s="";
	    for(byte b1:b){
	        char c=b1==0?'0':(char)b1;
	        s+=c;
	    }
	    return s;
	}

    /**
     * 比较两个版本号的大小
     *
     * @return 如果version1>version2返回 1, version1<version2返回 -1, 否则 0
     */
    public static int compareVersions(String version1, String version2) {
        // A null or empty version on either side counts as equal.
        if (TextUtils.isEmpty(version1) || TextUtils.isEmpty(version2)) {
            return 0;
        }

        String[] versionArr1 = version1.split("\\.");
        String[] versionArr2 = version2.split("\\.");

        // Different segment counts also return 0, so "1.2" against "1.2.1" gives 0. Segments
        // compare as numbers: "1.10.0" against "1.9.5" gives 1. A non-numeric segment throws
        // NumberFormatException.
        if (versionArr1.length != versionArr2.length) {
            return 0;
        }
        for (int i = 0; i < versionArr1.length; i++) {
            if (Integer.parseInt(versionArr1[i]) > Integer.parseInt(versionArr2[i])) {
                return 1;
            } else if (Integer.parseInt(versionArr1[i]) < Integer.parseInt(versionArr2[i])) {
                return -1;
            }
        }
        return 0;
    }
}
