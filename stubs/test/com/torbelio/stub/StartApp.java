// The start command: runs the app in Robolectric as Android would, prints each screen's class and visible texts and writes its PNG under target/screens; -Dstart.mic=true switches the stand-in microphone on.
package com.torbelio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvifen.swiss.stub.StandInMicrophone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * mvn -B -q test -Dtest=StartApp [-Dstart.mic=true]
 * The Application and the launcher come from the manifest; the services and activities the app
 * starts are started in turn, until the app waits for its user.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private int shots;

    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer(StandInServer.DATA);
        server.point();
        System.out.println("stand-in server at " + server.url());
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application " + app.getClass().getName());
        install(app);
        StandInMicrophone mic = Boolean.getBoolean("start.mic") ? new StandInMicrophone("00:11:22:33:44:55") : null;
        Intent next = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Dialog shown = null;
        while (next != null) {
            startServices(app);
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, next).setup().get();
            if (mic != null) {
                mic.connect();
                mic = null;
                System.out.println("stand-in microphone switched on");
                StandInMicrophone.pass(1500);
            }
            StandInMicrophone.pass(500);
            show(activity.getClass().getName(), activity.getWindow().getDecorView());
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog != shown && dialog.isShowing()) {
                shown = dialog;
                show("dialog over " + activity.getClass().getSimpleName(), dialog.getWindow().getDecorView());
            }
            next = shadowOf(app).getNextStartedActivity();
        }
        server.stop();
    }

    /** Grants what Android grants at install: the manifest's permissions but the runtime ones, which the app asks its user for. */
    public static void install(Application app) throws Exception {
        List<String> runtime = Arrays.asList(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Every requested permission outside these four is granted, including other dangerous ones
        // such as location, unlike Android, which leaves each dangerous permission ungranted at
        // install until the user allows it at run time.
        for (String permission : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            if (!runtime.contains(permission)) shadowOf(app).grantPermissions(permission);
        }
    }

    private void startServices(Application app) throws Exception {
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
            System.out.println("service " + type.getName());
        }
    }

    private void show(String name, View root) throws Exception {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("screen " + name + ": " + texts);
        if (root.getWidth() == 0 || root.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens", String.format("%02d-%s.png", ++shots, name.replaceAll("\\W+", "_")));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  " + png);
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
