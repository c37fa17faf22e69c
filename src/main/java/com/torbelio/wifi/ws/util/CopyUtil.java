package com.torbelio.wifi.ws.util;

import android.content.Context;
import android.content.res.AssetManager;

import org.apache.commons.fileupload.util.Streams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Copies a folder of the app's assets to a folder on the device.
 */
public class CopyUtil {

    private final AssetManager assets;

    public CopyUtil(Context context) {
        assets = context.getAssets();
    }

    /**
     * Copies the asset folder assetDir with its subfolders into destDir. An existing file is
     * replaced only when overwrite is true.
     */
    public void assetsCopy(String assetDir, String destDir, boolean overwrite) throws IOException {
        String[] names = assets.list(assetDir);
        if (names == null || names.length == 0) {
            File dest = new File(destDir);
            if (overwrite || !dest.exists()) {
                Streams.copy(assets.open(assetDir), new FileOutputStream(dest), true);
            }
            return;
        }
        new File(destDir).mkdirs();
        for (String name : names) {
            assetsCopy(assetDir + "/" + name, destDir + File.separator + name, overwrite);
        }
    }
}
