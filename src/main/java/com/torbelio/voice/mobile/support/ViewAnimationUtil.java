package com.torbelio.voice.mobile.support;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torbelio.voice.mobile.base.ApiUtil;
import com.xiaomi.maiba.R;

import java.util.List;

/**
 * View动画工具类
 */

public class ViewAnimationUtil {

    /**
     * 放大或者缩小
     *
     * @param tool      目标视图
     * @param isEnlarge 是否放大
     */
    public static void playEnlargeShrink(final View tool, boolean isEnlarge) {
        // 使用动画效果
        int res = isEnlarge ? R.anim.enlarge : R.anim.decrease;
        Animation animation = AnimationUtils.loadAnimation(ApiUtil.getContext(), res);
        animation.setBackgroundColor(Color.TRANSPARENT);
        // Only the enlarged state is held after the animation. The shrink ends with the view back
        // at its untransformed size.
        animation.setFillAfter(isEnlarge);
        tool.startAnimation(animation);
        animation.start();
    }

    public static void requestFocusView(final View view) {
        if (view == null) return;
        // Focusable in touch mode is needed for requestFocus to succeed while the device is in
        // touch mode.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.requestFocusFromTouch();
    }

    /**
     * 缩放动画
     *
     * @param view 需要播放动画的视图
     * @return AnimationSet
     */
    public static AnimationSet playScaleBounce(View view) {
        final float scale = 1.03f;
        return playScaleAlpha(view, scale, scale);
    }

    /**
     * 缩放加透明度
     *
     * @param view   view
     * @param scaleX scaleX
     * @param scaleY scaleY
     * @return AnimationSet
     */
    public static AnimationSet playScaleAlpha(View view, float scaleX, float scaleY) {
        // Each cycle is 500 ms and repeats 200 times after the first, about 100 s in all.
        return playScaleAlphaAnimation(view, scaleX, scaleY, 500, 200);
    }

    /**
     * 缩放跟透明度动画结合播放
     *
     * @param view          view
     * @param scaleX        scaleX
     * @param scaleY        scaleY
     * @param durationMills durationMills
     * @param repeatCount   repeatCount
     * @return AnimationSet
     */
    public static AnimationSet playScaleAlphaAnimation(View view, float scaleX, float scaleY, int durationMills, int repeatCount) {
        AnimationSet animationSet = new AnimationSet(true);
        // This constructor scales about the top-left corner.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, scaleX, 1f, scaleY);
        scaleAnimation.setDuration(durationMills);
        scaleAnimation.setRepeatCount(repeatCount);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.95f, 1f);
        alphaAnimation.setDuration(durationMills);
        alphaAnimation.setRepeatCount(repeatCount);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        // With a null view the set is built and returned but not started.
        if (view != null) {
            view.startAnimation(animationSet);
        }
        return animationSet;
    }

    /**
     * 上下键调节时，选中下一个视图对象
     *
     * @param originFocus 焦点列表
     * @param allowedIndexes       可选位置列表，为空时不限制
     * @param nextPos     下一个视图对象的位置
     */
    public static int findNextVisible(List<View> originFocus, List<Integer> allowedIndexes, int nextPos) {
        // Searches forward from nextPos for a visible view whose index is in allowedIndexes, where an empty
        // list means any index. It wraps to index 0 after the end and stops after one lap. A
        // nextPos past the end, or one with no match in the lap, is returned unchanged.
        int max = originFocus.size() - 1;
        int getPos = nextPos;
        if (nextPos > max) return getPos;
        for (int i = nextPos, n = 0; i <= max && n <= max; i++, n++) {
            if (originFocus.get(i).getVisibility() == View.VISIBLE) {
                if (allowedIndexes.isEmpty() || (!allowedIndexes.isEmpty() && allowedIndexes.contains(i))) {
                    getPos = i;
                    break;
                }
            }
            // i becomes -1 so the loop increment restarts at 0.
            if (max == i) { i = -1; }
        }
        return getPos;
    }

    /**
     * 上下键调节时，选中上一个视图对象
     *
     * @return prevPos
     */
    public static int findPreviousVisible(List<View> originFocus, List<Integer> allowedIndexes, int prevPos) {
        // Mirror of findNextVisible: walks backward, wraps from index 0 to the last index and
        // stops after one lap.
        int max = originFocus.size() - 1;
        int getPos = prevPos;
        if (prevPos > max) return getPos;
        for (int i = prevPos, n = 0; i >= 0 && n <= max; i--, n++) {
            if (originFocus.get(i).getVisibility() == View.VISIBLE) {
                if (allowedIndexes.isEmpty() || (!allowedIndexes.isEmpty() && allowedIndexes.contains(i))) {
                    getPos = i;
                    break;
                }
            }
            if (i == 0) { i = max + 1; }// 回到末尾继续查找
        }
        return getPos;
    }

    /**
     * 更新Focus状态
     *
     * @param tool  目标视图
     * @param focus 是否获取焦点
     */
    public static void updateFocusState(View tool, boolean focus) {
        boolean isSeekBar = tool instanceof SeekBar;
        boolean isListView = tool instanceof ListView;
        // SeekBar and ListView get no scale animation. A SeekBar instead marks its tagged TextView
        // selected.
        if (!isSeekBar && !isListView) {
            //  播放动画
            playEnlargeShrink(tool, focus);
        }
        if (isSeekBar) {
            Object o = tool.getTag();
            if (o != null && o instanceof TextView) {
                TextView text = (TextView) o;
                text.setSelected(focus);
            }
        } else if (tool instanceof EditText) {
            EditText editText = (EditText) tool;
            if (focus) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) editText.getContext().
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            } else {
                // TYPE_NULL keeps the unfocused field from taking text input. Gaining focus
                // restores plain text input and shows the keyboard.
                editText.setInputType(InputType.TYPE_NULL);
            }
        }
    }
}
