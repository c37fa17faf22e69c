// Stand-in for jangod's tag library (jangod is not served): the registry of template tags by name.
package net.asfun.jangod.lib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TagLibrary {

    private static final Map<String, Tag> tags = new ConcurrentHashMap<>();

    public static void addTag(Tag tag) {
        tags.put(tag.getName(), tag);
    }

    public static Tag getTag(String name) {
        return tags.get(name);
    }
}
