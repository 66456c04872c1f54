/*
 * Shared constants: an ad unit identifier, a cap on ad-link shows, the sample count, the
 * SharedPreferences file name and keys, and store links for related apps and for rating this one.
 */
package com.caldavio.madrumkit.core;

public class Constants
{
    public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

    public static final int MAX_AD_LINK_SHOW_COUNT = 5;

    /**
     * Must equal the number of SoundId values and cannot exceed the resource list in
     * AppGlobal.onCreate, which loads exactly this many samples.
     */
    public static final int TOTAL_SOUNDS = 40;

    // SharedPreferences
    public static final String PREFERENCES_NAME = "MADrumKit_Name";
    /**
     * Renaming any of these key strings makes previously saved settings unreadable, so loads fall
     * back to their defaults.
     */
    public static final String KEY_SOUND_TYPE_ID = "KeySoundTypeId";
    /**
     * The volume and balance keys hold nine semicolon-separated floats rather than separate
     * entries.
     */
    public static final String KEY_VOLUME = "KeyVolume";
    public static final String KEY_BALANCE = "KeyBalance";
    public static final String KEY_IS_RATE = "KeyIsRate";
    public static final String KEY_IS_FLIP = "KeyIsFlip";
    public static final String KEY_IS_REVERB = "KeyIsReverb";
    public static final String KEY_AD_LINK_SHOW_COUNT = "KeyAdLinkShowCount";

    // links
    public static final String AD_URI = "https://play.google.com/store/apps/details?id=com.example.classicapiano";
    public static final String RAM_URI = "https://play.google.com/store/apps/details?id=com.example.classicapiano";
    public static final String RETRO_DRUM_KIT_URI = "https://play.google.com/store/apps/details?id=com.example.radrumkit";
    public static final String ELECTRONIC_DRUM_KIT_URI = "https://play.google.com/store/apps/details?id=com.example.eadrumkit";
    /**
     * Uses the market scheme, which the store app handles, whereas the other links are web
     * addresses.
     */
    public static final String RATE_URI = "market://details?id=com.example.madrumkit";
    public static final String LINK_GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=com.example.madrumkit";
}
