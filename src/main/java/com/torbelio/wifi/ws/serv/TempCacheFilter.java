package com.torbelio.wifi.ws.serv;

import com.torbelio.wifi.ws.Constants;

import net.asfun.jangod.lib.Tag;
import net.asfun.jangod.lib.TagLibrary;

import org.apache.commons.fileupload.util.Streams;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The server's page templates, read from {@link Constants.Config#SERV_ROOT_DIR}. Those added with
 * {@link #addCacheTemps} are kept in memory after the first read. Each page is rendered with the
 * tags of {@link TagLibrary}, written as {% name arg ... %}.
 */
public class TempCacheFilter {

    private static final Pattern TAG = Pattern.compile("\\{%\\s*(\\w+)((?:\\s+[^\\s%]+)*)\\s*%\\}");

    private static final Set<String> cacheTemps = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private static final Map<String, String> cache = new ConcurrentHashMap<>();

    public static void addCacheTemps(String... names) {
        Collections.addAll(cacheTemps, names);
    }

    /**
     * The template of that name, its tags rendered.
     */
    public static String render(String name) throws IOException {
        String temp = cache.get(name);
        if (temp == null) {
            temp = Streams.asString(new FileInputStream(new File(Constants.Config.SERV_ROOT_DIR, name)), "UTF-8");
            if (cacheTemps.contains(name)) {
                cache.put(name, temp);
            }
        }
        Matcher m = TAG.matcher(temp);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Tag tag = TagLibrary.getTag(m.group(1));
            String text = tag == null ? m.group() : tag.interpreter(m.group(2).trim().split("\\s+"));
            m.appendReplacement(sb, Matcher.quoteReplacement(text));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
