/*
 * Exercises the global application object under Robolectric. It checks the startup defaults and
 * the settings restored from preferences. It checks how each pad method chooses a plain or reverb
 * sample and the left and right gains it plays at, and how presets, current values and per-pad
 * gains derive from one another. It also covers the string form the mix is saved in, the corner
 * hit test for going back, and recursive text scaling. Playback is read from the shadow sound
 * pool, whose record is cleared after each check, so every assertion sees only the sound just
 * triggered.
 */
package com.caldavio.madrumkit.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class AppGlobalTest
{
    /**
     * Robolectric builds a fresh application and preferences for each test, so state set in one
     * test does not reach the next.
     */
    private AppGlobal app;

    @Before
    public void setUp()
    {
        // The application that Robolectric starts from AndroidManifest.xml, through onCreate.
        app = (AppGlobal)RuntimeEnvironment.getApplication();
    }

    private int rawId(AppGlobal.SoundId id)
    {
        // SoundId A maps to raw resource "a". Locale.ROOT keeps the lowercasing independent of the
        // device language.
        return app.getResources().getIdentifier(id.name().toLowerCase(Locale.ROOT), "raw", app.getPackageName());
    }

    private void assertPlayed(AppGlobal.SoundId id, float left, float right)
    {
        // Playbacks are looked up by resource id, so a sound played from the wrong file shows up
        // as a count of zero rather than as a wrong volume.
        List<ShadowSoundPool.Playback> played = shadowOf(app.getSoundPool()).getResourcePlaybacks(rawId(id));
        assertEquals(id.name(), 1, played.size());
        assertEquals(left, played.get(0).leftVolume, 1e-6f);
        assertEquals(right, played.get(0).rightVolume, 1e-6f);
        // Clearing here lets a test trigger several sounds in a row and check each one on its own.
        shadowOf(app.getSoundPool()).clearPlayed();
    }

    @Test
    public void startsWithDefaultsAndFortySamplesInSoundIdOrder()
    {
        assertEquals(0, app.getSoundTypeId());
        assertTrue(app.getIsRate());
        assertFalse(app.getIsFlip());
        assertFalse(app.getIsReverb());
        assertEquals(0, app.getAdLinkShowCount());
        assertArrayEquals(app.VolumeType[0], app.CurrentVolume, 0f);
        assertArrayEquals(app.BalanceType[0], app.CurrentBalance, 0f);
        // Equal sides show that pad 8 starts with no pan.
        assertArrayEquals(new float[] {0.8f, 0.8f}, app.ArrayVolume[8], 1e-6f);

        assertEquals(Constants.TOTAL_SOUNDS, app.getSoundIds().length);
        // Exactly one playback of the resource with the matching name proves that samples are
        // loaded in SoundId order, with the ordinal as the index.
        for (AppGlobal.SoundId id : AppGlobal.SoundId.values())
        {
            app.getSoundPool().play(app.getSoundIds()[id.ordinal()], 1f, 1f, 0, 0, 1f);
            assertPlayed(id, 1f, 1f);
        }
    }

    @Test
    public void startRestoresSavedSettings()
    {
        app.saveInteger(Constants.KEY_SOUND_TYPE_ID, 3);
        app.saveBoolean(Constants.KEY_IS_RATE, false);
        app.saveBoolean(Constants.KEY_IS_FLIP, true);
        app.saveBoolean(Constants.KEY_IS_REVERB, true);
        app.saveInteger(Constants.KEY_AD_LINK_SHOW_COUNT, 4);
        // The first entry uses a comma as its decimal separator and is still expected to load as
        // 0.5.
        app.saveString(Constants.KEY_VOLUME, "0,5;0.6;0.6;0.6;0.6;0.6;0.6;0.6;0.6");
        app.saveString(Constants.KEY_BALANCE, "-0.5;0;0;0;0;0;0;0;0.25");

        // Running onCreate again makes the application read the values just saved.
        app.onCreate();

        assertEquals(3, app.getSoundTypeId());
        assertFalse(app.getIsRate());
        assertTrue(app.getIsFlip());
        assertTrue(app.getIsReverb());
        assertEquals(4, app.getAdLinkShowCount());
        // A balance of -0.5 lowers only the right side: 0.5 × (1 − 0.5) = 0.25. Pad 8's balance of
        // 0.25 lowers the left side: 0.6 × 0.75 = 0.45.
        assertArrayEquals(new float[] {0.5f, 0.25f}, app.ArrayVolume[0], 1e-6f);
        assertArrayEquals(new float[] {0.45f, 0.6f}, app.ArrayVolume[8], 1e-6f);
    }

    @Test
    public void padsPlayPlainOrReverbSampleAtTheirGains()
    {
        // Pad i gets a left gain of 0.1·i, so the left gain heard reveals which pad slot a sound
        // reads: J, K and L use slots 6, 7 and 8.
        for (int i = 0; i < 9; i++)
        {
            app.ArrayVolume[i] = new float[] {0.1f * i, 0.9f};
        }
        app.playSoundA();
        assertPlayed(AppGlobal.SoundId.A, 0f, 0.9f);

        // With reverb on, the same method switches to the _R sample and keeps the pad's gains.
        app.setIsReverb(true);
        app.playSoundA();
        assertPlayed(AppGlobal.SoundId.A_R, 0f, 0.9f);

        app.playSoundJ();
        assertPlayed(AppGlobal.SoundId.J, 0.6f, 0.9f);
        app.playSoundK();
        assertPlayed(AppGlobal.SoundId.K, 0.7f, 0.9f);
        app.playSoundL();
        assertPlayed(AppGlobal.SoundId.L, 0.8f, 0.9f);

        // With every gain zeroed, P, Q and R still play at full volume, so they do not read the
        // per-pad table.
        app.ArrayVolume = new float[9][2];
        app.playSoundP();
        assertPlayed(AppGlobal.SoundId.P_R, 1f, 1f);
        app.playSoundQ();
        assertPlayed(AppGlobal.SoundId.Q_R, 1f, 1f);
        app.playSoundR();
        assertPlayed(AppGlobal.SoundId.R_R, 1f, 1f);
    }

    @Test
    public void presetsFeedCurrentValuesAndGains()
    {
        app.setSoundTypeId(2);
        app.initCurrentValue();
        assertArrayEquals(app.VolumeType[2], app.CurrentVolume, 0f);
        assertArrayEquals(app.BalanceType[2], app.CurrentBalance, 0f);
        // Writing to the current arrays leaves the preset unchanged, so initCurrentValue copies
        // the values instead of sharing the preset arrays.
        app.CurrentVolume[0] = 0.1f;
        app.CurrentBalance[0] = 0.1f;
        assertEquals(0.55f, app.VolumeType[2][0], 0f);
        assertEquals(0f, app.BalanceType[2][0], 0f);

        // METALL pad 3: volume 0.9, balance -0.5; the current values stay as they are.
        app.initArrayVolume(4);
        assertArrayEquals(new float[] {0.9f, 0.45f}, app.ArrayVolume[3], 1e-6f);
        assertEquals(0.1f, app.CurrentVolume[0], 0f);
    }

    @Test
    public void panLowersOnlyTheOppositeSide()
    {
        app.CurrentVolume[0] = 0.8f;
        app.CurrentBalance[0] = -0.5f;
        app.CurrentVolume[1] = 0.4f;
        app.CurrentBalance[1] = 0.3f;
        // Negative balance gives right = 0.8 × (1 − 0.5) = 0.4, and positive balance gives left =
        // 0.4 × (1 − 0.3) = 0.28. The side the sound pans toward keeps its full volume.
        app.initArrayVolume();
        assertArrayEquals(new float[] {0.8f, 0.4f}, app.ArrayVolume[0], 1e-6f);
        assertArrayEquals(new float[] {0.28f, 0.4f}, app.ArrayVolume[1], 1e-6f);
    }

    @Test
    public void mixIsSavedAsSemicolonListAndLoadedBack()
    {
        app.setSoundTypeId(1);
        app.initCurrentValue();
        app.saveCurrentVolume();
        app.saveCurrentBalance();
        // Values are written as float text joined by semicolons, so zero appears as 0.0 and
        // negatives keep their sign.
        assertEquals("0.8;0.6;0.4;0.6;0.7;0.8;0.4;0.45;0.45", app.loadString(Constants.KEY_VOLUME, null));
        assertEquals("0.0;-0.1;0.3;0.0;0.2;0.2;0.3;0.3;0.2", app.loadString(Constants.KEY_BALANCE, null));

        app.CurrentVolume = new float[9];
        app.CurrentBalance = new float[9];
        app.loadCurrentVolume();
        app.loadCurrentBalance();
        // A tolerance of zero requires the save-and-load round trip to return the preset values
        // exactly.
        assertArrayEquals(app.VolumeType[1], app.CurrentVolume, 0f);
        assertArrayEquals(app.BalanceType[1], app.CurrentBalance, 0f);
    }

    private boolean back(float x, float y)
    {
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state; only the
        // position matters here.
        return app.getBack(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
    }

    @Test
    public void backCornerBoundsAreExclusive()
    {
        // On a 720×1280 screen at scale 2 the back area is 40 < x < 200 with y > 1160. Each false
        // case sits exactly on one of these limits.
        app.setScreenSize(720, 1280);
        app.setScreenScale(2);
        assertTrue(back(41, 1161));
        assertTrue(back(199, 1279));
        assertFalse(back(40, 1200));
        assertFalse(back(200, 1200));
        assertFalse(back(100, 1160));
    }

    @Test
    public void scaleTextSizeDescendsOnlyIntoLinearAndFrameLayouts()
    {
        LinearLayout root = new LinearLayout(app);
        FrameLayout frame = new FrameLayout(app);
        RelativeLayout relative = new RelativeLayout(app);
        TextView direct = new TextView(app), inFrame = new TextView(app), inRelative = new TextView(app);
        for (TextView tv : new TextView[] {direct, inFrame, inRelative})
        {
            // Pixel units keep the expected sizes free of screen density: 10 px × 1.5 = 15 px.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, 10);
        }
        root.addView(direct);
        root.addView(frame);
        root.addView(relative);
        frame.addView(inFrame);
        relative.addView(inRelative);

        app.scaleTextSize(root, 1.5f);

        assertEquals(15f, direct.getTextSize(), 1e-6f);
        assertEquals(15f, inFrame.getTextSize(), 1e-6f);
        // Text inside a RelativeLayout keeps its size because the scaling does not descend into
        // that layout.
        assertEquals(10f, inRelative.getTextSize(), 1e-6f);
    }
}
