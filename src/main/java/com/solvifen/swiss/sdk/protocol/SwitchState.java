/*
 * Four-valued switch state with codes 0 to 3; getCode and getValue return the same code.
 */
package com.solvifen.swiss.sdk.protocol;

public enum SwitchState {
	CLOSE(0), OPEN(1), THIRD(2), FOURTH(3);

	private int code;

	private SwitchState(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	public int getValue() {
		return code;
	}

}
