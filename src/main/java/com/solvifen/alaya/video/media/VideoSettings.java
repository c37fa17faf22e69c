/*
 * Holds shared video constants, the resolution presets and the filter tables used when recording.
 * cycleResolution advances a class-wide level counter, looks up the matching preset, shows its
 * label and pushes its size to the camera view through applyResolution. getResolutionInfo and
 * getResolutionPreset both map levels 0 to 2 to 540p, 720p and 1080p, and give empty results for
 * any other level. The filter arrays are static tables of style names, button images, codes and
 * effect recipes.
 */
package com.solvifen.alaya.video.media;

import android.content.Context;
import android.widget.TextView;

import com.torbelio.record.R;
import com.torbelio.voice.mobile.support.ResourceUtil;
import com.solvifen.alaya.video.lib.view.CameraRecordGLSurfaceView;

public class VideoSettings {

    public static final String VIDEO_MEDIA_URI = "content://media/external/video/media";
    public static final String MP4_EXTENSION = ".mp4";

    /**
     * Shared by every caller and starting at 0, so the first cycleResolution call selects 720p.
     */
    private static int level;

    /**
     * Label plus width and height for one level; the no-argument constructor leaves an empty label
     * and zero size.
     */
    public static class ResolutionPreset {
        public String label = "";
        public int width = 0;
        public int height = 0;

        public ResolutionPreset() {
        }

        public ResolutionPreset(int labelRes, int width, int height) {
            this.label = ResourceUtil.getString(labelRes);
            this.width = width;
            this.height = height;
        }
    }

    /**
     * 设置分辨率
     */
    public static void cycleResolution(CameraRecordGLSurfaceView root, TextView txt_video_resolution) {
        // When the throttle check returns true, the call is dropped before level changes, so rapid
        // taps do not skip presets.
        if (VideoUtils.shouldThrottle(500L)) {
            return;
        }
        level++;
        ResolutionPreset preset = getResolutionPreset(level);
        txt_video_resolution.setText(preset.label);
        applyResolution(root, preset);
        // Trace from 0: calls give levels 1 and 2, then the reset to -1 after 1080p is applied
        // makes the next call give 0, so the display cycles 720p, 1080p, 540p, 720p.
        if (2 == level) {
            level = -1;
        }
    }

    public static final String[] getResolutionInfo(Context context, int level) {
        // Entries are the label, width and height strings from resources; a level outside 0 to 2
        // returns an array of three nulls.
        String[] videoResolutionInfo = new String[3];
        switch (level) {
            case 0:
                videoResolutionInfo[0] = context.getResources().getString(R.string.record_video_resolution_540p);
                videoResolutionInfo[1] = context.getResources().getString(R.string.record_video_resolution_540p_width);
                videoResolutionInfo[2] = context.getResources().getString(R.string.record_video_resolution_540p_height);
                break;
            case 1:
                videoResolutionInfo[0] = context.getResources().getString(R.string.record_video_resolution_720p);
                videoResolutionInfo[1] = context.getResources().getString(R.string.record_video_resolution_720p_width);
                videoResolutionInfo[2] = context.getResources().getString(R.string.record_video_resolution_720p_height);
                break;
            case 2:
                videoResolutionInfo[0] = context.getResources().getString(R.string.record_video_resolution_1080p);
                videoResolutionInfo[1] = context.getResources().getString(R.string.record_video_resolution_1080p_width);
                videoResolutionInfo[2] = context.getResources().getString(R.string.record_video_resolution_1080p_height);
                break;
            default:
                break;
        }
        return videoResolutionInfo;
    }

    public static ResolutionPreset getResolutionPreset(int level) {
        // Null for levels outside 0 to 2; applyResolution ignores null, while cycleResolution
        // reads label directly and relies on its reset to keep level in range.
        ResolutionPreset preset = null;
        switch (level) {
            case 0:
                preset = new ResolutionPreset(R.string.record_video_resolution_540p, 960, 540);
                break;
            case 1:
                preset = new ResolutionPreset(R.string.record_video_resolution_720p, 1280, 720);
                break;
            case 2:
                preset = new ResolutionPreset(R.string.record_video_resolution_1080p, 1920, 1080);
                break;
            default:
                break;
        }
        return preset;
    }

    /**
     * Synchronized on the class, so two callers cannot interleave their three size updates;
     * preview, picture and record size all get the same dimensions, and a null view or preset
     * makes the call do nothing.
     */
    public synchronized static void applyResolution(CameraRecordGLSurfaceView view, ResolutionPreset setting) {
        if (null != view && null != setting) {
            view.setPreviewSize(setting.width, setting.height, true);
            view.setPictureSize(setting.width, setting.height, true);
            view.setSwitchRecordSize(setting.width, setting.height);
        }
    }

    // 滤镜样式名称与按钮图
    public final static int[] filterStyleStringIds = {
            R.string.filter_style_primary,
            R.string.filter_style_pink,
            R.string.filter_style_b_and_w,
            R.string.filter_style_green,
            R.string.filter_style_blue,
            R.string.filter_style_yellow};
    /**
     * Six entries, with the same count and order of colour names as filterStyleStringIds.
     */
    public final static int[] filterDrawableIds = {
            R.drawable.filter_primary_color_bt,
            R.drawable.filter_pink_color_bt,
            R.drawable.filter_black_and_white_color_bt,
            R.drawable.filter_green_color_bt,
            R.drawable.filter_blue_color_bt,
            R.drawable.filter_yellow_color_bt
    };
    // 滤镜name
    public final static String[] filterCodes = {"",
            "M10", "M11", "M12", "M13", "M14", "M15"};
    public final static String[] filterRecipes = {
            "",
            "@adjust brightness 0.3 @curve RGB(0, 0)(130, 157)(255, 255) @adjust saturation 1.16 @adjust hsl -0.01 0.13 -0.04 @adjust colorbalance 0 -0.06 0.08", // 粉嫩
            "@adjust saturation 0 @adjust contrast 1.32 @adjust shadowhighlight -8 -18 @adjust level 0.05 0.97 1.08 @adjust sharpen 1.54 1.3", // 黑白
            "@adjust whitebalance -0.06 1 @adjust saturation 1.4 @adjust level 0 0.9 1.16 @adjust shadowhighlight 15 16 @adjust sharpen 1.63 1.4 @adjust hsv -0.1 -0.08 0.04 0 -0.4 0.03 @adjust hsl 0 -0.15 0.07 @curve RGB(0, 0)(82, 76)(190, 206)(255, 255)",
            "@adjust whitebalance -0.15 1 @adjust saturation 1.08 @adjust level 0 1 1.04 @adjust shadowhighlight 30 -7 @adjust sharpen 1.63 2 @curve RGB(0, 0)(130, 158)(255, 255)",
            "@adjust hsv -0.5 -0.5 -0.5 -0.5 -0.5 -0.5 @curve R(0, 0)(129, 148)(255, 255)G(0, 0)(92, 77)(175, 189)(255, 255)B(0, 0)(163, 144)(255, 255)",
    };

}
