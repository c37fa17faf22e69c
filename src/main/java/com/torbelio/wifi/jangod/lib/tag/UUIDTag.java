package com.torbelio.wifi.jangod.lib.tag;

import net.asfun.jangod.lib.Tag;

import java.util.UUID;

/**
 * {% uuid %}: a new random UUID on every rendering.
 */
public class UUIDTag implements Tag {

    @Override
    public String getName() {
        return "uuid";
    }

    @Override
    public String interpreter(String... args) {
        return UUID.randomUUID().toString();
    }
}
