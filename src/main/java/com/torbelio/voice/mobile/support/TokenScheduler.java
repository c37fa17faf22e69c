/*
 * Runs runnables on the main looper grouped under a string id, so every runnable still pending for
 * one id can be cancelled together. A post with a non-empty id acquires a shared,
 * reference-counted Token from the map and posts with it as the message token. The handler runs
 * the callback and then releases one reference. cancelAll drops the id from the map and removes
 * every message carrying that token. Map access is synchronized on the map itself.
 */
package com.torbelio.voice.mobile.support;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

/**
 * 注意使用TokenScheduler，需要注意一个问题，同一个Token如果通话Handler.removeCallbacksAndMessages将token作为参数调用，
 * 需确保调用的Handler(Looper)与post时是同一个
 */
public final class TokenScheduler {

    public static void postWithToken(String scheduleId, Runnable runnable, long elapsedMs){
        // An empty id gets no token, so cancelAll can never reach that runnable.
        if("".equals(scheduleId)){
            mainHandler.postDelayed(runnable, elapsedMs);
        }else{
            // postAtTime needs an absolute uptime, so the delay is added to now; for example, 5000
            // ms uptime plus 300 ms gives 5300.
            final long SystemStartMs = SystemClock.uptimeMillis() + elapsedMs;
            Token token = acquireToken(scheduleId);
            mainHandler.postAtTime(runnable, token, SystemStartMs);
        }
    }

    public static void cancelAll(String scheduleId){
        Token token;
        synchronized (tokens) {
            token = tokens.remove(scheduleId);
        }
        if (token == null) {
            return;
        }
        mainHandler.removeCallbacksAndMessages(token);
    }

    private static Token acquireToken(String id){
        synchronized (tokens) {
            Token token = tokens.get(id);
            if (token == null) {
                token = new Token(id);
                tokens.put(id, token);
            }
            ++token.refCount;
            return token;
        }
    }

    private static void releaseToken(Token token) {
        synchronized (tokens) {
            // After the last pending runnable of a token has run, its id is removed from the map.
            // If the id now maps to a different token, for example after cancelAll and a new post,
            // that newer token is put back.
            if (--token.refCount == 0){
                String id = token.id;
                Token old = tokens.remove(id);
                if(old != token) {
                    tokens.put(id, old);
                }
            }
        }
    }

    private static final Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            Runnable r = msg.getCallback();
            if (r != null) {
                r.run();
                // The reference is released only after the callback has run; runnables removed by
                // cancelAll never reach this point.
                TokenScheduler.releaseToken((Token) msg.obj);
            } else {
                super.handleMessage(msg);
            }
        }
    };

    private TokenScheduler(){}

    private static final Map<String, Token> tokens = new HashMap<>();

    private final static class Token {
        int refCount = 0;
        final String id;

        private Token(String id) {
            this.id = id;
        }
    }
}
