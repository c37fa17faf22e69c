package com.solvifen.alaya.audio.wav;

import static org.junit.Assert.assertTrue;

import com.solvifen.testing.Pcm;

import org.junit.Test;

import java.io.File;
import java.io.IOException;

public class WavFileReaderTest {

    private static void chattr(String flag, File file) throws InterruptedException {
        try {
            new ProcessBuilder("chattr", flag, file.getPath()).start().waitFor();
        } catch (IOException e) {
            // No chattr: setReadOnly alone holds for a user other than root.
        }
    }

    @Test
    public void opensAReadOnlyFile() throws Exception {
        File wav = Pcm.wav(Pcm.tone(4410));
        assertTrue(wav.setReadOnly());
        chattr("+i", wav); // root writes to a read-only file, but not to an immutable one
        try {
            WavFileReader reader = new WavFileReader();
            assertTrue(reader.openFile(wav.getPath()));
            reader.close();
        } finally {
            chattr("-i", wav);
            wav.delete();
        }
    }
}
