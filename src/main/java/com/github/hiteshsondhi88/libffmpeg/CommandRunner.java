package com.github.hiteshsondhi88.libffmpeg;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class CommandRunner {

    /**
     * Returns null when exec throws IOException, so callers must check the result.
     */
    Process run(String[] command) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            Log.e("Exception while trying to run: " + command, e);
        }
        return process;
    }

    CommandResult runWaitFor(String[] command) {
        Process process = run(command);
        // rc stays null if exec failed or the wait was interrupted, and that null is what CommandResult.success
        // receives.
        Integer rc = null;
        String output = null;
        try {
            if (process != null) {
                // Both pipes are read while the command runs, so a full pipe cannot stall it.
                FutureTask<String> errors = new FutureTask<>(() -> Util.convertInputStreamToString(process.getErrorStream()));
                new Thread(errors).start();
                String out = Util.convertInputStreamToString(process.getInputStream());
                rc = process.waitFor();
                // Hands back stdout when CommandResult.success(rc) holds, otherwise stderr.
                output = CommandResult.success(rc) ? out : errors.get();
            }
        } catch (InterruptedException | ExecutionException e) {
            Log.e("Interrupt exception", e);
        } finally {
            // Runs even when process is null or the wait was interrupted.
            Util.destroyProcess(process);
        }
        return new CommandResult(CommandResult.success(rc), output);
    }

}
