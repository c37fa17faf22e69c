/*
 * Holds a native handle as a plain long where zero means none; release only resets the field to
 * zero and frees nothing natively.
 */
package com.solvifen.swiss.sdk.session;

import java.io.Serializable;

/**
 * 封装Sdk本地句柄
 *
 */
public class NativeHandle implements Serializable {
	
	private long handle = 0;

	public void setHandle(long handle){
		this.handle = handle;
	}

	public void release(){
		handle = 0;
	}

	public long getHandle(){
		return handle;
	}
}
