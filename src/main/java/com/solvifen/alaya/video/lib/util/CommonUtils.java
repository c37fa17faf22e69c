/*
 * Static helpers that copy text to the clipboard, rewrite URLs to a CDN host, check email and
 * phone strings against regexes, and break text into lines that fit a pixel width measured with a
 * Paint.
 */
package com.solvifen.alaya.video.lib.util;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Paint;
import android.os.Build;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class CommonUtils {

    @SuppressLint("NewApi")
    public static void copyToClipboard(Context context, String text) {
        if (context != null) {
            // API 12 and up use the content ClipboardManager; API 11 and lower fall back to the
            // older text ClipboardManager.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {// 11为API 3.0
                ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(null, text);
                clipboardManager.setPrimaryClip(clip);
            } else {
                android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(text);
            }
        }
    }

    public static String toCdnUrl(String url) {
        if (url != null && !url.equals("")) {
            // Every ".bj." is replaced, so "a.bj.x.bj.y" becomes "a.cdn.x.cdn.y"; null or empty
            // input gives "".
            return url.replace(".bj.", ".cdn.");
        }
        return "";
    }

    public static boolean isValidEmail(String string) {
        boolean result = false;
        try {
            String str = "^[a-z0-9A-Z]([-|_|\\.]?[a-z0-9A-Z])+@"
                    + "([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(str);
            Matcher matcher = regex.matcher(string);

            if (matcher.matches()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    /**
     * 验证手机号码
     *
     * @param number 号码
     */
    public static boolean isValidPhone(String number)
            throws PatternSyntaxException {
        // The 11-digit mobile form is tried first, then the 8-digit form.
        boolean matches = isValidMobile(number);
        if (!matches) {
            matches = isValidEightDigitPhone(number);
        }
        return matches;
    }

    public static boolean isValidMobile(String number) throws PatternSyntaxException {
        // Three-digit prefix plus eight digits, eleven in all; "13812345678" matches.
        String regExp = "^((13[0-9])|(15[^4])|(18[0,2,3,5-9])|(17[0-8])|(147))\\d{8}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    public static boolean isValidEightDigitPhone(String number) throws PatternSyntaxException {
        // Eight digits starting with 5, 6, 8 or 9; "91234567" matches.
        String regExp = "^(5|6|8|9)\\d{7}$";
        Pattern p = Pattern.compile(regExp);
        Matcher m = p.matcher(number);
        return m.matches();
    }

    public static String[] splitTextByWidth(String text, Paint paint, float width) {
        int textLen = text.length();
        float textWidth = paint.measureText(text);
        if (textWidth <= width) {
            return new String[]{text};
        }
        // start is where the current line begins, end is the exclusive end of the prefix being
        // measured, and i counts finished lines.
        int start = 0, end = 1, i = 0;
        // A line holds at least one character, so there are at most textLen lines.
        String[] lineTexts = new String[textLen];
        while (start < textLen) {
            // The character that overflows starts the next line; a single character wider than
            // width gets a line of its own.
            if (paint.measureText(text, start, end) > width && end - 1 > start) {// 文本宽度超出控件宽度时
                lineTexts[i++] = (String) text.subSequence(start, end - 1);
                start = end - 1;
            }
            // Example with 10 px per character, width 25 and "abc": "ab" measures 20 and fits,
            // "abc" measures 30, so "ab" is stored and start moves to 2; end now equals 3, so "c"
            // is stored, giving ["ab","c"].
            if (end == textLen) { // 不足一行的文本
                lineTexts[i] = (String) text.subSequence(start, end);
                break;
            }
            end += 1;
        }
        // Trims the unused slots; i + 1 counts the last, partial line.
        return Arrays.copyOf(lineTexts, i + 1);
    }
}
