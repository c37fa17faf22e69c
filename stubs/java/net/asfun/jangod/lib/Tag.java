// Stand-in for jangod's template tag type (jangod is not served): a named tag that renders its arguments as text.
package net.asfun.jangod.lib;

public interface Tag {

    /**
     * The name the tag is written under in a template: {% name arg1 arg2 %}.
     */
    String getName();

    /**
     * Returns the text that replaces the tag.
     */
    String interpreter(String... args);
}
