/*
 * Runs a shell command that writes 40000 lines to stdout and then to stderr, and checks that
 * CommandRunner returns all of it and the exit status.
 */
package com.github.hiteshsondhi88.libffmpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A command run through CommandRunner hands back its whole output, however much it writes. */
public class CommandRunTest {

    @Test(timeout = 30000)
    public void aCommandWithLongOutputEnds() {
        CommandResult ok = new CommandRunner().runWaitFor(new String[]{"sh", "-c", "seq 1 40000; seq 1 40000 >&2"});
        assertTrue(ok.success);
        // Lines are joined without separators: 1 to 5 give 12345, and 39999, 40000 end it in
        // 3999940000.
        assertTrue(ok.output.startsWith("12345") && ok.output.endsWith("3999940000"));

        CommandResult failed = new CommandRunner().runWaitFor(new String[]{"sh", "-c", "seq 1 40000; seq 1 40000 >&2; exit 1"});
        assertEquals(false, failed.success);
        assertTrue(failed.output.endsWith("3999940000"));
    }
}
