/*
 * Starts the app, the record service and the record screen, then connects a StandInMicrophone set
 * to an older firmware, and works through the settings screen. It picks the breathing light and
 * turns on automatic devocal, then reads the LED and devocal values back from the frames the
 * microphone received. It then rebuilds the settings to see both choices kept, and sends the
 * modify-device broadcast to see both sent again. Last, it opens the FAQ, help, about, agreement
 * and privacy pages, follows the privacy link and opens the product page. The sent and u helpers
 * read values out of the raw frames.
 */
package com.torbelio.voice.mobile.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.solvifen.alaya.util.DeviceStateChecker;
import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.core.SwissSdk;
import com.solvifen.swiss.stub.StandInMicrophone;
import com.torbelio.stub.StartApp;
import com.xiaomi.maiba.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Settings, from the main screen, with the microphone connected, and the pages they open. */
@RunWith(RobolectricTestRunner.class)
public class ActSettingTest {
    /**
     * Kept in a field so sent can read the frames this microphone received.
     */
    private StandInMicrophone mic;

    @Test
    public void settingsDriveTheMicrophoneKeepTheirChoicesAndOpenTheirPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StartApp.install(app);
        SwissSdk.initWithAuth(app, "machine", "token");
        mic = new StandInMicrophone("00:11:22:33:44:55");
        mic.model = 0x32; // "星河K歌"
        mic.version = "0.4.8";
        Robolectric.buildService(SWRecordService.class).create().startCommand(0, 1);
        RecordActivity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        mic.connect();
        // Polls up to 500 × 10 ms for the service to learn the device name, then allows 1500 more
        // for the rest of the connection to settle.
        for (int i = 0; i < 500 && SWRecordService.deviceName.isEmpty(); i++) StandInMicrophone.pass(10);
        StandInMicrophone.pass(1500);
        ShadowDialog.getLatestDialog().dismiss(); // the firmware prompt for this old firmware

        // On the record screen, the top music button opens the settings.
        ActSetting settings = open(record, R.id.fl_record_top_music, ActSetting.class);
        assertEquals("V 0.4.8", text(settings, R.id.tv_vision));
        assertEquals(app.getString(R.string.str_has_new_version), text(settings, R.id.tv_has_new));

        settings.findViewById(R.id.ll_light).performClick();
        // In the light menu, the second item is breathing.
        ShadowDialog.getLatestDialog().findViewById(R.id.item_second).performClick();
        CompoundButton autoDevocal = settings.findViewById(R.id.swb_shade);
        autoDevocal.performClick();
        // Lets the light and devocal commands reach the microphone before its frames are read.
        StandInMicrophone.pass(100);
        assertEquals(app.getString(R.string.str_light_breathing), text(settings, R.id.tv_light_state));
        assertEquals(3, sent(0, 0x12, 0)); // LED_PATTERN BREATHING
        assertEquals(1, sent(0, 0x11, 4)); // MUSIC_DEVOCAL on

        // Both are kept: the settings show them again, and the next connection sends them.
        ActSetting again = Robolectric.buildActivity(ActSetting.class).setup().get();
        assertEquals(app.getString(R.string.str_light_breathing), text(again, R.id.tv_light_state));
        assertTrue(((CompoundButton) again.findViewById(R.id.swb_shade)).isChecked());
        // Only frames received from here on count, so the values checked below must have been sent
        // again, not left from the first round.
        int from = mic.received.size();
        // The broadcast carries the connected device's name, as happens when a device connects,
        // and that makes the kept settings go out again.
        app.sendBroadcast(new Intent("action_modify_device_alaya").putExtra("device_name", SWRecordService.deviceName));
        StandInMicrophone.pass(100);
        assertEquals(3, sent(from, 0x12, 0));
        assertEquals(1, sent(from, 0x11, 4));

        open(settings, R.id.ll_faq, ActFAQ.class);
        ActHelpePage help = open(settings, R.id.ll_use_help, ActHelpePage.class);
        assertEquals(4, ((ViewPager) help.findViewById(R.id.vp_start_index)).getAdapter().getCount());
        ActAboutUs about = open(settings, R.id.ll_about_us, ActAboutUs.class);
        assertEquals("V" + DeviceStateChecker.getVersion(app), text(about, R.id.tv_vision));
        open(about, R.id.user_agreement, ActSettingAgreement.class);
        ActSettingPrivacy privacy = open(about, R.id.privacy_policy, ActSettingPrivacy.class);
        TextView policy = privacy.findViewById(R.id.tv_privacy_policy);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        assertEquals("https://privacy.example/all/zh_CN/", shadowOf(privacy).getNextStartedActivity().getStringExtra("key_url"));
        settings.findViewById(R.id.ll_product).performClick();
        assertEquals(ActCommentWeb.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        mic.close();
    }

    /** Taps the view and builds the screen it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        // Checking the started class first makes a wrong target fail here. The screen is then
        // built from that same intent, so its extras arrive.
        from.findViewById(viewId).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Scans frames from index from to the end and keeps the value of the last frame that has 'S'
     * at byte 11, the type at bytes 15–16 and the param at bytes 19–20. The value comes from bytes
     * 21–22. It returns -1 when no frame matches. The length check of 23 or more keeps the read of
     * byte 22 in bounds.
     */
    private int sent(int from, int type, int param) {
        int value = -1;
        for (byte[] f : mic.received.subList(from, mic.received.size())) {
            if (f.length >= 23 && f[11] == 'S' && u(f, 15) == type && u(f, 19) == param) value = u(f, 21);
        }
        return value;
    }

    /**
     * Reads two bytes as one unsigned 16-bit value, high byte first: 0x01 then 0xF4 gives 500.
     */
    private static int u(byte[] f, int at) {
        return (f[at] & 0xFF) << 8 | f[at + 1] & 0xFF;
    }
}
