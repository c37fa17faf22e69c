/*
 * Callback that receives two values, of types T and V, together.
 */
package com.torbelio.voice.mobile.support;

public interface ValueConsumer<T,V> {
    void accept(T t, V v);
}
