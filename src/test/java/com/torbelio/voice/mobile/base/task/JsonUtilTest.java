/*
 * Checks that JsonUtil.parseList turns a JSON array into a list of Entry objects and reads dates
 * in the "yyyy-MM-dd HH:mm:ss:SSS" pattern. It also checks that one element whose field has the
 * wrong shape makes the whole call throw JsonParseException, so no partial list is returned.
 */
package com.torbelio.voice.mobile.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.gson.JsonParseException;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class JsonUtilTest {

    /**
     * Target type for parseList, filled from the JSON keys of the same names.
     */
    static class Entry {
        String name;
        Date time;
    }

    @Test
    public void aListTakesTheConfiguredDateFormatAndABadElementIsAnError() throws Exception {
        List<Entry> list = JsonUtil.parseList("[{\"name\":\"a\",\"time\":\"2020-01-02 03:04:05:006\"},{\"name\":\"b\"}]", Entry.class);
        assertEquals(2, list.size());
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").parse("2020-01-02 03:04:05:006"), list.get(0).time);
        try {
            // The second element puts an array where the string field name is expected, so the
            // whole parse must fail rather than drop that element.
            JsonUtil.parseList("[{\"name\":\"a\"},{\"name\":[1]}]", Entry.class);
            fail("a partial list was returned");
        } catch (JsonParseException expected) {
        }
    }
}
