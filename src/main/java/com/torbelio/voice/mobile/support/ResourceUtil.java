/*
 * Static helpers that look up Android resources by name or by id and read asset and raw files into
 * bytes or UTF-8 text. The overloads without a Context use the context from ApiUtil. The text
 * readers build on the byte readers. The byte readers print I/O failures instead of throwing them.
 */
package com.torbelio.voice.mobile.support;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.torbelio.voice.mobile.base.ApiUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class ResourceUtil {

    /**
     * Type names to pass as defType to getResourceId. They match the folder names of an Android
     * resource set.
     */
    public final static String ID = "id";
    public final static String STRING_TYPE = "string";
    public final static String COLOR = "color";
    public final static String DRAWABLE_TYPE = "drawable";
    public final static String LAYOUT_TYPE = "layout";
    public final static String STYLE_TYPE = "style";
    public final static String ATTR_TYPE = "attr";
    public final static String RAW_TYPE = "raw";
    public final static String DIMEN_TYPE = "dimen";
    public static final String BOOL_TYPE = "bool";
    public final static String STYLEABLE_TYPE = "styleable";
    public static final String MIPMAP_TYPE = "mipmap";
    public static final String ANIM_TYPE = "anim";
    public static final String INTEGER_TYPE = "integer";
    public static final String MENU_TYPE = "menu";

    /**
     * Resolves a resource by name and type in the app's own package. getIdentifier returns 0 when
     * no such resource exists, and any exception it throws is printed and also leaves 0.
     */
    public static int getResourceId(Context context, String name,String defType) {
        context.getPackageManager();

        int rtnId = 0;
        try{
            rtnId = context.getResources().getIdentifier(name, defType, context.getPackageName());
        }catch(Exception e){
            e.printStackTrace();
        }
        return rtnId;
    }

    public static byte[] readAssetBytes(Context context, String name){
        byte[] rtnByteData = null;
        InputStream is = null;
        try{
            is = context.getAssets().open(name);
            // The buffer is sized from available() and filled by a single read. An IOException
            // while opening returns null. An IOException during the read returns the buffer
            // already allocated. The stream is closed in finally either way.
            int lenght = is.available();
            rtnByteData = new byte[lenght];
            is.read(rtnByteData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(null != is){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rtnByteData;
    }

    public static byte[] readRawBytes(Context context, int nameId){
        byte[] rtnByteData = null;
        InputStream is = null;
        try{
            is = context.getResources().openRawResource(nameId);
            // Same steps as readAssetBytes, but for a raw resource id. For an unknown id,
            // openRawResource throws Resources.NotFoundException, a RuntimeException that this
            // IOException catch doesn't handle.
            int lenght = is.available();
            rtnByteData = new byte[lenght];
            is.read(rtnByteData);
        } catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            if(null != is){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return rtnByteData;
    }

    public static String readAssetText(Context context, String name){
        byte[] data = readAssetBytes(context, name);
        String rtnStr = null;
        try {
            // Decodes the bytes as UTF-8. An UnsupportedEncodingException is printed and leaves
            // the result null.
            rtnStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtnStr;

    }
    public static String readRawText(Context context, int nameId){
        byte[] data = readRawBytes(context, nameId);
        String rtnStr = null;
        try {
            // Same decoding as readAssetText, applied to the bytes of a raw resource.
            rtnStr = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return rtnStr;
    }

    public static String getResourceString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public static String getString(int id) {
        Context context = ApiUtil.getContext();
        // Same as getResourceString, but with the ApiUtil context instead of one the caller
        // passes; the other id-only overloads below follow the same pattern.
        return context.getResources().getString(id);
    }

    public static int getColor(Context context, int id) {
        return context.getResources().getColor(id);
    }

    public static int getColor(int id) {
        Context context = ApiUtil.getContext();
        return context.getResources().getColor(id);
    }

    public static Drawable getDrawable(int id) {
        Context context = ApiUtil.getContext();
        return context.getResources().getDrawable(id);
    }

    public static Drawable getDrawable(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    public static String[] getStringArrayRes(Context context, int id) {
        return context.getResources().getStringArray(id);
    }

    public static int[] getIntArrayRes(Context context, int id) {
        return context.getResources().getIntArray(id);
    }

    public static float getDimensionRes(Context context, int id) {
        return context.getResources().getDimension(id);
    }

}
