/*
 * Checks RecordParamUtils and AlayaSettingsHelper against the model names that DeviceNames gives
 * for model numbers. It covers which scene table loadScene picks per model, the default settings
 * per model, that a scene value set for one model survives a reload and does not affect another
 * model, and the mapping between reverb values and levels. Each test ends by clearing the
 * service's device name and loading the scene for an empty name, since both are shared between
 * tests.
 */
package com.torbelio.library.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.solvifen.service.SWRecordService;
import com.solvifen.swiss.sdk.device.DeviceNames;
import com.torbelio.library.audio.alaya.AlayaSettingsHelper;
import com.xiaomi.maiba.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the scene screens rest on: each model's scene table, the values a scene keeps, the reverb levels. */
@RunWith(RobolectricTestRunner.class)
public class RecordParamUtilsTest {

    @After
    public void forgetTheDevice() {
        // The device name and the loaded scene table are shared static state, so both are reset
        // after each test.
        SWRecordService.deviceName = "";
        RecordParamUtils.loadScene("");
    }

    @Test
    public void eachModelTheMicrophoneNamesGetsItsOwnSceneTable() {
        // The three arrays run in parallel: entry i of each belongs to model i.
        int[] models = {0x31, 0x32, 0x01, 0x10, 0x41}; // SOLO, 星河K歌, ALAYA Pro, SMIC, AudioWow
        int[] secondScene = {R.string.str_sence_dry, R.string.str_sence_dry, R.string.str_sence_instruments,
                R.string.str_sence_sing, R.string.str_sence_dry};
        int[] fourthMonitor = {90, 90, 90, 70, 90};
        for (int i = 0; i < models.length; i++) {
            RecordParamUtils.loadScene(DeviceNames.getDeviceName(models[i]));
            assertEquals(secondScene[i], RecordParamUtils.getSceneName(1));
            // Index 3 of scene 3's values tells the tables apart: 70 for 0x10, 90 for the rest.
            assertEquals(fourthMonitor[i], RecordParamUtils.getModeParams(3)[3]);
        }
        // The settings each model's scenes start from: AGC, reverb, gain, ANS, monitor, mix, devocal, check, volume.
        assertArrayEquals(new int[]{1, 0, 70, 1, 90, 0, 0, 1, 60}, AlayaSettingsHelper.defaultSettings(DeviceNames.getDeviceName(0x32), 1));
        // For model 0x32 with 1 and model 0x10 with 3, the two results differ in ANS, monitor,
        // mix, devocal and volume.
        assertArrayEquals(new int[]{1, 0, 70, 3, 70, 1, 1, 1, 0}, AlayaSettingsHelper.defaultSettings(DeviceNames.getDeviceName(0x10), 3));
    }

    @Test
    public void aSceneKeepsItsValuesForItsModelAlone() {
        SWRecordService.deviceName = DeviceNames.getDeviceName(0x31);
        RecordParamUtils.loadScene(SWRecordService.deviceName);
        // Sets indexes 3 and 4 of scene 2 for model 0x31.
        RecordParamUtils.setModeParam(2, 3, 40);
        RecordParamUtils.setModeParam(2, 4, 0);

        // Reloading the same model keeps the values set above, and scene 1 keeps its own 90.
        RecordParamUtils.loadScene(SWRecordService.deviceName);
        assertEquals(40, RecordParamUtils.getModeParams(2)[3]);
        assertEquals(0, RecordParamUtils.getModeParams(2)[4]);
        assertEquals(90, RecordParamUtils.getModeParams(1)[3]);
        SWRecordService.deviceName = DeviceNames.getDeviceName(0x10);
        RecordParamUtils.loadScene(SWRecordService.deviceName);
        // Model 0x10's scene 2 still has its value 55, so the 40 set for 0x31 stayed with that
        // model.
        assertEquals(55, RecordParamUtils.getModeParams(2)[3]);
    }

    @Test
    public void reverbLevelsRoundTripAndOtherValuesCountAsOff() {
        // Levels 1 to 4 map to 0, 30, 60 and 100, and each of those maps back to its level.
        int[] reverbs = {0, 30, 60, 100};
        for (int level = 1; level <= 4; level++) {
            assertEquals(reverbs[level - 1], RecordParamUtils.levelToReverb(level));
            assertEquals(level, RecordParamUtils.reverbToLevel(reverbs[level - 1]));
        }
        // 45 is none of the four values and gives level 1, the same as a reverb of 0.
        assertEquals(1, RecordParamUtils.reverbToLevel(45));
    }
}
