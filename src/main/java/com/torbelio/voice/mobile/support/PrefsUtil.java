/*
 * Wraps SharedPreferences reads and writes in static helpers that open the named file through the
 * ApiUtil context on every call. The short forms set, get, setBoolean and getBoolean target the
 * file "sp_umic_default" and read with defaults "" and false. Every write goes through
 * ApplyCompat. It uses the asynchronous Editor.apply when reflection finds it and the synchronous
 * commit otherwise.
 */
package com.torbelio.voice.mobile.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbelio.voice.mobile.base.ApiUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class PrefsUtil {

    public static void set(String k, String v){
        putString("sp_umic_default", k, v);
    }

    public static void setBoolean(String k, boolean v){
        putBoolean("sp_umic_default", k, v);
    }

    public static void putString(String sharename, String k, String v){
        Context context = ApiUtil.getContext();
        // MODE_MULTI_PROCESS makes the platform check for changes written by another process. Each
        // helper repeats it, so all of them open the file the same way.
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = ss.edit();
        ed.putString(k, v);
        ApplyCompat.apply(ed);
    }

    public static String getStringOr(String sharename,String k, String def){
        // A null or empty default becomes "", so a missing key returns "" rather than null.
        def = TextUtils.isEmpty(def) ? "" : def;

        Context context = ApiUtil.getContext();
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);

        return ss.getString(k, def);
    }

    public static void putBoolean(String sharename, String k, boolean v){
        Context context = ApiUtil.getContext();
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = ss.edit();
        ed.putBoolean(k, v);
        ApplyCompat.apply(ed);
    }

    public static boolean getBooleanOr(String sharename, String sharkey, boolean isdefault) {
        Context context = ApiUtil.getContext();
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);
        return ss.getBoolean(sharkey, isdefault);
    }

    public static String get(String k){
        return getStringOr("sp_umic_default", k, "");
    }

    public static boolean getBoolean(String k){
        return getBooleanOr("sp_umic_default", k, false);
    }

    public static void remove(String sharename,String k){
        Context context = ApiUtil.getContext();
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = ss.edit();
        ed.remove(k);
        ApplyCompat.apply(ed);
    }

    public static void clear(String sharename){
        Context context = ApiUtil.getContext();
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor ed = ss.edit();
        ed.clear();
        ApplyCompat.apply(ed);
    }

    public static boolean contains(String sharename, String k){
        Context context = ApiUtil.getContext();
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);
        return ss.contains(k);
    }

    public static Map<String, ?> getAll(String sharename) {
        Context context = ApiUtil.getContext();
        SharedPreferences ss = context.getSharedPreferences(sharename, Context.MODE_MULTI_PROCESS);
        return ss.getAll();
    }


    /**
     * apply is looked up once by reflection when this class is first used and held in a static
     * final field. Null means the lookup failed.
     */
    private static class ApplyCompat {
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod(){
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (NoSuchMethodException e) {
                return null;
            }
        }

        /**
         * When apply was found it is invoked and the method returns. If the lookup failed, or the
         * invoke throws one of the three caught exceptions, the trace is printed and commit writes
         * the change synchronously instead.
         */
        public static void apply(SharedPreferences.Editor ed) {
            try{
                if(null != applyMethod){
                    applyMethod.invoke(ed);
                    return;
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            ed.commit();
        }
    }
}
