/*
 * Holds only constants: string keys for the scene list and four scene selections, two device-type
 * labels, and the seven-value Scene enum.
 */
package com.solvifen.alaya.audio.util;

public class SceneConstants {
  public static final String SCENE_LIST_KEY = "ALAYA_SCENE_LIST";
  public static final String SMIC_SCENE_KEY = "alaya_set_scene_selection_smic";
  public static final String PRO_SCENE_KEY = "alaya_set_scene_selection_pro";
  public static final String SILVER_SCENE_KEY = "alaya_set_scene_selection_silver";
  public static final String M_MIKE_SCENE_KEY = "alaya_set_scene_selection_m_mike";
  public static final String LOCAL_DEVICE_TYPE = "LOCAL_DEVICE";
  public static final String BLUETOOTH_DEVICE_TYPE = "BLUETOTH_DEVICE";

  /**
   * Declaration order fixes each value's ordinal.
   */
  public enum Scene {
    CHAT,
    INSTRUMENT,
    SING,
    OUTDOOR,
    INTERVIEW,
    ASMR,
    STUDIO
  }
}
