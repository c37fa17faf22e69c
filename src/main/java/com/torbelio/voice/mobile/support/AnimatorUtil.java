/*
 * Builds property animations on views: a pulse, a shrink-and-dim, a horizontal shake, alpha fades
 * that set the final visibility when they finish, and a paired slide of two views. The shake and
 * the slide size their offsets from the screen width, read through DisplayUtil on each call.
 * AnimatorEndListener turns both end and cancel into one onComplete callback, which the shrink,
 * shake and fade paths use to react when the motion stops. playPulse returns its set unstarted;
 * every other method starts its animators before returning.
 */
package com.torbelio.voice.mobile.support;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorUtil {

    /**
     * 拿到脉冲动画
     */
    public static AnimatorSet playPulse(View view) {
        // Scale runs for 300 ms and alpha for 1200 ms, so the view reaches 1.1x early and holds
        // that size while alpha moves through 0.1, 0.9, 0.9, 0.5 to 0. The caller must start the
        // returned set.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, 1.1f);
        scaleX.setDuration(300);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, 1.1f);
        scaleY.setDuration(300);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", 0.1f, 0.9f, 0.9f, 0.5f, 0f);
        alpha.setDuration(1200);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleY).with(scaleX).with(alpha);
        return animatorSet;
    }

    /**
     * 播放缩小隐藏动画
     *
     * @param context 缩小的视图
     * @param icon    变淡的视图
     */
    public static void playShrinkFade(View context, View icon, AnimatorEndListener leave) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(context, "scaleX", 1f, 0.4f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(context, "scaleY", 1f, 0.4f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(icon, "alpha", 1f, 0.7f);
        AnimatorSet shrink = new AnimatorSet();
        // A duration set on the AnimatorSet overrides each child's duration, so all three
        // animators run for 300 ms together.
        shrink.setDuration(300);
        shrink.addListener(leave);
        shrink.play(scaleY).with(scaleX).with(alpha);
        shrink.start();
    }


    /**
     * 播放抖动动画
     */
    public static void playShake(View lytEar, View shark, final AnimatorEndListener listen) {
        float sskSearcTranslateX = shark.getTranslationX();
        // Offsets follow the screen width: on a 1080 px wide screen the first swing reaches -162
        // px and the second -129.6 px.
        int sWidth = DisplayUtil.getScreenSizeFromContext().x;
        ObjectAnimator earObjA = ObjectAnimator.ofFloat(lytEar, "translationX", 0, -1 * sWidth * 0.15f, 0, 0, -1 * sWidth * 0.12f, 0);
        // The second view swings relative to its current translation, out to 0.6x and then 0.68x
        // of it and back, so a view at translation 0 stays still.
        ObjectAnimator searchObjA = ObjectAnimator.ofFloat(shark, "translationX", sskSearcTranslateX, 0.6f * sskSearcTranslateX, sskSearcTranslateX, sskSearcTranslateX, 0.68f * sskSearcTranslateX, sskSearcTranslateX);

        AnimatorSet earSet = new AnimatorSet();
        // Both keyframe tracks share the 1500 ms set duration, so their keyframes line up in time.
        earSet.setDuration(1500);
        earSet.addListener(listen);
        earSet.play(earObjA).with(searchObjA);

        earSet.start();
    }

    /**
     * 拿到一个转变的动画对象
     *
     * @param view    视图对象{@link android.view.View}
     * @param visible true:可见 otherwise:不可见
     * @return 返回ObjectAnimator {@link android.animation.ObjectAnimator}
     */
    public static ObjectAnimator fadeView(View view, boolean visible) {
        return setVisibilityAnimated(view, 350, visible, false);
    }

    /**
     * Makes the view VISIBLE first so that a fade-in from GONE or INVISIBLE can be seen. On end or
     * cancel it sets the final state: VISIBLE when visible is true, otherwise INVISIBLE if
     * removeLayout is true and GONE if it is false. A negative duration becomes 500 ms, and 0 is
     * kept. The returned animator has already started.
     */
    public static ObjectAnimator setVisibilityAnimated(final View view, int duration,
                                                       final boolean visible, final boolean removeLayout) {
        view.setVisibility(View.VISIBLE);
        AnimatorEndListener listener = new AnimatorEndListener() {
            @Override
            public void onComplete() {
                if (view == null) {
                    return;
                }
                view.setVisibility(visible ? View.VISIBLE : (removeLayout ? View.INVISIBLE : View.GONE));
            }
        };
        if (duration < 0) duration = 500;

        if (visible) {
            return fadeIn(view, duration, listener);
        } else {
            return fadeOut(view, duration, listener);
        }
    }

    private static ObjectAnimator fadeIn(View view, int duration, Animator.AnimatorListener animatorListener) {
        // The fade always starts from alpha 0, so a partly visible view jumps to transparent
        // first. fadeOut likewise always starts from 1.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0, 1);
        animator.setDuration(duration);
        animator.addListener(animatorListener);
        animator.start();
        return animator;
    }

    private static ObjectAnimator fadeOut(View view, int duration, Animator.AnimatorListener animatorListener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 1, 0);
        animator.setDuration(duration);
        animator.addListener(animatorListener);
        animator.start();
        return animator;
    }

    /**
     * Android calls onAnimationEnd after onAnimationCancel, so one cancel reaches onComplete
     * twice. Implementations must tolerate being called again.
     */
    public abstract static class AnimatorEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            onComplete();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            onComplete();
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        public abstract void onComplete();

    }

    /**
     * 平移视图
     *
     * @param rootView          主视图
     * @param topChrome         滑动时，移动的部分
     * @param duration          时间
     * @return 移动所需时间
     */
    public static int slideViews(View rootView, View topChrome, boolean isShow, int duration) {
        // Show sends rootView to -width and topChrome to 0. Hide returns rootView to 0 and
        // topChrome to 13.2% of the width, which is 142.56 px on a 1080 px screen.
        int sWidth = DisplayUtil.getScreenSizeFromContext().x;
        // 最大可偏移X值
        float maxTranslateX = sWidth * 13.2f / 100;
        // 当前偏移量
        float stChromeTransX = topChrome.getTranslationX();
        float stLayoutTransX = rootView.getTranslationX();

        float obChromeTransX;
        float obLayoutTransX;
        // The start of topChrome is clamped so that it never begins beyond its own target: it is
        // not below 0 when showing and not above maxTranslateX when hiding.
        if (isShow) {
            obLayoutTransX = -1 * sWidth; // 向左全部移出屏幕
            if (stChromeTransX < 0) {
                stChromeTransX = 0;
            }
            obChromeTransX = 0;
        } else {
            obLayoutTransX = 0;
            if (stChromeTransX > maxTranslateX) {
                stChromeTransX = maxTranslateX;
            }
            obChromeTransX = maxTranslateX; // 需要移动到的位置
        }

        // The duration scales with how far rootView still has to travel. With a width of 1080, a
        // duration of 400 and rootView at -540, showing gives 540*400/1080 = 200 ms. A rootView
        // already at its target gives 0 ms.
        int needDuration = Math.abs(((int) (obLayoutTransX - stLayoutTransX))) * duration / sWidth;

        ObjectAnimator layoutObjA = ObjectAnimator.ofFloat(rootView, "translationX", stLayoutTransX, obLayoutTransX);
        ObjectAnimator chromeObjA = ObjectAnimator.ofFloat(topChrome, "translationX", stChromeTransX, obChromeTransX);

        AnimatorSet layoutSet = new AnimatorSet();
        layoutSet.play(layoutObjA).with(chromeObjA);
        layoutSet.setDuration(needDuration);
        layoutSet.start();

        // Returning the computed time lets callers schedule follow-up work after the slide ends.
        return needDuration;
    }
}
