/*
 * Models the two draggable handles of a trim control, each holding its index, its current
 * position, a drag coordinate and a bitmap with cached size. Instances can only come from
 * createHandles, which builds exactly two: index 0 (LEFT) and index 1 (RIGHT). The static size
 * helpers read the first handle of that list, so the list must come from createHandles or at least
 * be non-empty. Position and drag values are plain fields that callers set and read.
 */
package com.torbelio.voice.mobile.widget;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.xiaomi.maiba.R;

import java.util.List;
import java.util.Vector;

/**
 * 修剪控制点对象
 */
public class TrimHandle {
    /**
     * The constructor is private, so createHandles is the only way to get a handle, and every
     * handle starts at (0, 0).
     */
    private TrimHandle() {
        posX = 0;
        posY = 0;
    }

    /**
     * 左、右起始位值
     */
    public final static int LEFT = 0;
    /**
     * LEFT and RIGHT equal the indexes that createHandles assigns, so getIndex() can be compared
     * against them.
     */
    public final static int RIGHT = 1;

    private int mIndex;

    public int getIndex() {
        return mIndex;
    }

    private void setIndex(int index) {
        mIndex = index;
    }

    private float posX;

    public float getPosX() {
        return posX;
    }

    public void setPosX(float posX) {
        this.posX = posX;
    }

    private float posY;

    public float getPosY() {
        return posY;
    }

    public void setPosY(float posY) {
        this.posY = posY;
    }

    private Bitmap mBitmap;

    public Bitmap getBitmap() {
        return mBitmap;
    }

    private int width, height;

    /**
     * Caches width and height from the bitmap. A null bitmap, which decodeResource returns when it
     * cannot decode, throws a NullPointerException here.
     */
    private void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
    }

    public static List<TrimHandle> createHandles(Resources resources) {
        List<TrimHandle> handles = new Vector<TrimHandle>();
        // Both branches decode the same drawable, so the two handles have equal dimensions, which
        // is why getHandleWidth and getHandleHeight can read handle 0 alone.
        for(int i=0;i<2;i++){
            TrimHandle handle=new TrimHandle();
            handle.setIndex(i);
            if(i==0){
                handle.setBitmap(BitmapFactory.decodeResource(resources,R.drawable.video_trim_handle));
            }else{
                handle.setBitmap(BitmapFactory.decodeResource(resources,R.drawable.video_trim_handle));
            }
            handles.add(handle);
        }
        return handles;
    }

    /**
     * Reads the first element only and throws on an empty list.
     */
    public static int getHandleWidth(List<TrimHandle> handles) {
        return handles.get(0).getWidth();
    }

    public static int getHandleHeight(List<TrimHandle> handles) {
        return handles.get(0).getHeight();
    }

    /**
     * dragX and dragY are only stored and returned here, and callers give them their meaning.
     */
    private float dragX;

    public float getDragX() {
        return dragX;
    }

    public void setDragX(float dragX) {
        this.dragX = dragX;
    }

    private float dragY;

    public float getDragY() {
        return dragY;
    }

    public void setDragY(float dragY) {
        this.dragY = dragY;
    }

    public int getWidth() {
        return width;
    }

    /**
     * getHeight is private, so outside code reads a handle's height through getHandleHeight.
     */
    private int getHeight() {
        return height;
    }
}
