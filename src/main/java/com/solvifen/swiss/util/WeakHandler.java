/*
 * Handler that holds its target only weakly and passes each message to onMessage together with
 * that target. Messages are dropped while no target is set or after the target has been collected,
 * so pending messages do not keep it alive.
 */
package com.solvifen.swiss.util;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
	private WeakReference<T> reference;

    /**
     * The no-argument and Looper constructors leave the reference null, so messages are dropped
     * until setReference is called.
     */
    public WeakHandler(){
        super( Looper.getMainLooper());
    }

	public WeakHandler(HandlerThread thread, T t) {
		// The thread must already be started, because getLooper returns null for a thread that is
		// not alive.
		super( thread.getLooper());
		reference = new WeakReference<>(t);
	}

	@Deprecated
	public WeakHandler(Looper looper) {
		super(looper);
	}

	public WeakHandler(T t) {
        super( Looper.getMainLooper());
        reference = new WeakReference<>(t);
	}

	protected abstract void onMessage(Message msg, T t);

	@Override
	public final void handleMessage(Message msg) {
		if (reference == null) {
			return;
		}

		T t = reference.get();
		if (t == null) {
			return;
		}

		onMessage(msg, t);
	}

	/**
	 * Replaces the target; messages handled after this call go to the new one.
	 */
	public void setReference(T t) {
		reference = new WeakReference<>(t);
	}
}
