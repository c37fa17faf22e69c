package com.github.hiteshsondhi88.libffmpeg;

import java.io.IOException;

class p {

    /**
     * Returns null when exec throws IOException, so callers must check the result.
     */
    Process b(String[] command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            n.a("Exception while trying to run: " + command, e);
        }
        return process;
    }

    CommandResult c(String[] command) {
        Process process = b(command);
        // rc stays null if exec failed or the wait was interrupted, and that null is what CommandResult.success
        // receives.
        Integer rc = null;
        String output = null;
        try {
            if (process != null) {
                rc = process.waitFor();
                // Reads stdout when CommandResult.success(rc) holds, otherwise stderr.
                output = CommandResult.success(rc) ? Util.convertInputStreamToString(process.getInputStream()) :
                        Util.convertInputStreamToString(process.getErrorStream());
            }
        } catch (InterruptedException e) {
            n.a("Interrupt exception", e);
        } finally {
            // Runs even when process is null or the wait was interrupted.
            Util.destroyProcess(process);
        }
        return new CommandResult(CommandResult.success(rc), output);
    }

}
