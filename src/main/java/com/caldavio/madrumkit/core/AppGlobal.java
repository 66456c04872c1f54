/*
 * Application subclass that holds the app-wide state for a nine-channel drum kit: saved settings,
 * one SoundPool with forty samples, and the per-channel mix. onCreate loads the settings and turns
 * each channel's volume and balance into left and right gains in ArrayVolume. It then loads the
 * samples in the same order as the SoundId enum. Each playSound method picks the dry or reverb
 * sample by the reverb flag and plays it with one channel's gains. After changing CurrentVolume,
 * CurrentBalance or the preset, call initArrayVolume to recompute the gains, and save them with
 * saveCurrentVolume and saveCurrentBalance.
 */
package com.caldavio.madrumkit.core;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.media.SoundPool;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldavio.madrumkit.R;

public class AppGlobal extends Application
{
    private SoundPool soundPool;
    private int[] soundIds;
    private boolean isShowMenu;
    private int soundTypeId;
    /**
     * Starts true, matching the default that onCreate passes to loadBoolean for this key.
     */
    private boolean isRate = true;
    private boolean isFlip = false;
    /**
     * Null until setScreenSize is called; getScreenWidth, getScreenHeight and getBack all
     * dereference it.
     */
    private Point screenSize;
    private float fontScale;
    /**
     * Multiplier that getBack uses to scale its hit-test bounds from base units to pixels.
     */
    private float screenScale;
    private boolean isReverb;
    private int adLinkShowCount;

    public void setSoundTypeId(int value)
    {
        soundTypeId = value;
    }

    public int getSoundTypeId()
    {
        return soundTypeId;
    }

    public void setIsRate(boolean value)
    {
        isRate = value;
    }

    public boolean getIsRate()
    {
        return isRate;
    }

    public void setIsFlip(boolean value)
    {
        isFlip = value;
    }

    public boolean getIsFlip()
    {
        return isFlip;
    }

    public void setIsShowMenu(boolean value)
    {
        isShowMenu = value;
    }

    public boolean getIsShowMenu()
    {
        return isShowMenu;
    }

    public void setSoundIds(int[] value)
    {
        soundIds = value;
    }

    public int[] getSoundIds()
    {
        return soundIds;
    }

    public void setSoundPool(SoundPool value)
    {
        soundPool = value;
    }

    public SoundPool getSoundPool()
    {
        return soundPool;
    }

    public void setScreenSize(int cx, int cy)
    {
        screenSize = new Point(cx, cy);
    }

    public int getScreenWidth()
    {
        return screenSize.x;
    }

    public int getScreenHeight()
    {
        return screenSize.y;
    }

    public float getFontScale()
    {
        return fontScale;
    }

    public void setFontScale(float value)
    {
        fontScale = value;
    }

    public float getScreenScale()
    {
        return screenScale;
    }

    public void setScreenScale(float value)
    {
        screenScale = value;
    }

    public boolean getIsReverb()
    {
        return isReverb;
    }

    public void setIsReverb(boolean value)
    {
        isReverb = value;
    }

    public int getAdLinkShowCount()
    {
        return adLinkShowCount;
    }

    public void setAdLinkShowCount(int value)
    {
        adLinkShowCount = value;
    }

    /**
     * Makes the mix arrays, restores the saved settings and loads the 40 samples into one pool,
     * stored in SoundId order.
     */
    @Override
    public void onCreate()
    {
        super.onCreate();

        // The arrays must exist before loadCurrentVolume and loadCurrentBalance run, because those
        // methods write into them; nine is the channel count used by every loop in this class.
        CurrentVolume = new float[9];
        CurrentBalance = new float[9];
        ArrayVolume = new float[9][2];

        setSoundTypeId(loadInteger(Constants.KEY_SOUND_TYPE_ID, 0));
        setIsRate(loadBoolean(Constants.KEY_IS_RATE, true));
        setIsFlip(loadBoolean(Constants.KEY_IS_FLIP, false));
        setIsReverb(loadBoolean(Constants.KEY_IS_REVERB, false));
        setAdLinkShowCount(loadInteger(Constants.KEY_AD_LINK_SHOW_COUNT, 0));
        loadCurrentVolume();
        loadCurrentBalance();
        // Must follow the two loads, because the no-argument initArrayVolume reads CurrentVolume
        // and CurrentBalance to fill the gains.
        initArrayVolume();

        // The order must match SoundId: each dry sample sits at an even index and its reverb
        // variant at the next one. That way ids[SoundId.X.ordinal()] finds the right sample. The
        // array must hold at least TOTAL_SOUNDS entries.
        int[] resIds = {
                R.raw.a, R.raw.a_r, R.raw.b, R.raw.b_r, R.raw.c, R.raw.c_r, R.raw.d, R.raw.d_r,
                R.raw.e, R.raw.e_r, R.raw.f, R.raw.f_r, R.raw.g, R.raw.g_r, R.raw.h, R.raw.h_r,
                R.raw.i, R.raw.i_r, R.raw.j, R.raw.j_r, R.raw.k, R.raw.k_r, R.raw.l, R.raw.l_r,
                R.raw.m, R.raw.m_r, R.raw.n, R.raw.n_r, R.raw.o, R.raw.o_r, R.raw.p, R.raw.p_r,
                R.raw.q, R.raw.q_r, R.raw.r, R.raw.r_r, R.raw.s, R.raw.s_r, R.raw.t, R.raw.t_r,
        };
        // At most nine streams play at once; beyond that SoundPool stops an existing stream to
        // start the new one.
        SoundPool pool = new SoundPool.Builder().setMaxStreams(9).build();
        int[] ids = new int[Constants.TOTAL_SOUNDS];

        for (int i = 0; i < Constants.TOTAL_SOUNDS; i++)
        {
            // load returns a sample id at once while decoding goes on in the background, so a play
            // call made before decoding finishes may produce no sound.
            ids[i] = pool.load(this, resIds[i], 1);
        }

        setSoundPool(pool);
        setSoundIds(ids);
    }

    /**
     * Copies the preset row picked by soundTypeId, which must be 0 to 6, into the current arrays.
     * ArrayVolume keeps its old gains until initArrayVolume() is called.
     */
    public void initCurrentValue()
    {
        System.arraycopy(BalanceType[soundTypeId], 0,  CurrentBalance, 0, 9);
        System.arraycopy(VolumeType[soundTypeId], 0,  CurrentVolume, 0, 9);
    }

    /**
     * Fills ArrayVolume straight from a preset row and leaves CurrentVolume and CurrentBalance
     * untouched. The parameter hides the soundTypeId field, so the argument decides the row.
     */
    public void initArrayVolume(int soundTypeId)
    {
        float balanceValue, volumeValue, leftVolume, rightVolume;

        for (int i = 0; i < 9; i++)
        {
            balanceValue = BalanceType[soundTypeId][i];
            volumeValue = VolumeType[soundTypeId][i];

            // A negative balance keeps the left gain at full volume and scales the right by (1 +
            // balance). For example, volume 0.6 with balance -0.1 gives left 0.6 and right 0.54. A
            // balance of 0 takes the else branch and gives both sides the full volume.
            if (balanceValue < 0)
            {
                leftVolume = volumeValue;
                rightVolume = (balanceValue + 1) * volumeValue;
            }
            else
            {
                // A positive balance scales the left side by (1 - balance). For example, volume
                // 0.4 with balance 0.3 gives left 0.28 and right 0.4.
                leftVolume = (1 - balanceValue) * volumeValue;
                rightVolume = volumeValue;
            }

            ArrayVolume[i][0] = leftVolume;
            ArrayVolume[i][1] = rightVolume;
        }
    }

    /**
     * Same pan rule as the overload above, but it reads the user's CurrentBalance and
     * CurrentVolume instead of a preset row.
     */
    public void initArrayVolume()
    {
        float balanceValue, volumeValue, leftVolume, rightVolume;

        for (int i = 0; i < 9; i++)
        {
            balanceValue = CurrentBalance[i];
            volumeValue = CurrentVolume[i];

            if (balanceValue < 0)
            {
                leftVolume = volumeValue;
                rightVolume = (balanceValue + 1) * volumeValue;
            }
            else
            {
                leftVolume = (1 - balanceValue) * volumeValue;
                rightVolume = volumeValue;
            }

            ArrayVolume[i][0] = leftVolume;
            ArrayVolume[i][1] = rightVolume;
        }
    }

    public void saveInteger(String key, int value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(key, value);
        // commit writes to disk synchronously before returning, so the value is stored once the
        // call ends.
        editor.commit();
    }

    public int loadInteger(String key, int value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        // Returns the given default when the key has never been saved.
        return sharedPreferences.getInt(key, value);
    }

    public void saveBoolean(String key, boolean value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean loadBoolean(String key, boolean value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, value);
    }

    public void saveString(String key, String value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public String loadString(String key, String value)
    {
        SharedPreferences sharedPreferences = getSharedPreferences(Constants.PREFERENCES_NAME, MODE_PRIVATE);
        return sharedPreferences.getString(key, value);
    }

    /**
     * Stores the nine volumes as one string, with a semicolon between values and none after the
     * last, e.g. "0.8;0.6;...;0.45". loadCurrentVolume parses this format back.
     */
    public void saveCurrentVolume()
    {
        StringBuilder str = new StringBuilder("");

        for (int i = 0; i < 9; i++)
        {
            if (i == (9 - 1))
            {
                str.append(CurrentVolume[i]);
            }
            else
            {
                str.append(CurrentVolume[i]);
                str.append(";");
            }
        }

        saveString(Constants.KEY_VOLUME, str.toString());
    }

    public void saveCurrentBalance()
    {
        StringBuilder str = new StringBuilder("");

        for (int i = 0; i < 9; i++)
        {
            if (i == (9 - 1))
            {
                str.append(CurrentBalance[i]);
            }
            else
            {
                str.append(CurrentBalance[i]);
                str.append(";");
            }
        }

        saveString(Constants.KEY_BALANCE, str.toString());
    }

    public void saveSoundTypeId()
    {
        saveInteger(Constants.KEY_SOUND_TYPE_ID, getSoundTypeId());
    }

    public void saveReverb()
    {
        saveBoolean(Constants.KEY_IS_REVERB, getIsReverb());
    }

    public void loadCurrentVolume()
    {
        // The default gives all nine channels 0.8, the same as the INIT preset. A stored string
        // with fewer than nine fields throws ArrayIndexOutOfBoundsException, and a field that is
        // not a number throws NumberFormatException.
        String resultVolume = loadString(Constants.KEY_VOLUME, "0.8;0.8;0.8;0.8;0.8;0.8;0.8;0.8;0.8");
        // Turns comma decimal separators into dots so Float.parseFloat accepts them; this only
        // works because the fields are split on semicolons, not commas.
        resultVolume = resultVolume.replaceAll(",", ".");

        String[] volumes = resultVolume.split(";");

        for (int i = 0; i < 9; i++)
        {
            CurrentVolume[i] = Float.parseFloat(volumes[i]);
        }
    }

    public void loadCurrentBalance()
    {
        // The default centres all nine channels at balance 0, the same as the INIT preset.
        String resultBalance = loadString(Constants.KEY_BALANCE, "0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0;0.0");
        resultBalance = resultBalance.replaceAll(",", ".");

        String[] balances = resultBalance.split(";");

        for (int i = 0; i < 9; i++)
        {
            CurrentBalance[i] = Float.parseFloat(balances[i]);
        }
    }

    /**
     * Walks the layout recursively and multiplies each TextView's current size, so calling it
     * twice on the same views compounds the scale. Only LinearLayout and FrameLayout children are
     * descended into.
     */
    public void scaleTextSize(ViewGroup viewGroup, float fontScale)
    {
        for (int i = 0; i < viewGroup.getChildCount(); i++)
        {
            if (viewGroup.getChildAt(i) instanceof TextView)
            {
                TextView tv = (TextView)viewGroup.getChildAt(i);
                // getTextSize returns pixels, so the new size is set in pixels too. For example,
                // 30 px with a scale of 1.5 becomes 45 px.
                float normalsize = tv.getTextSize();
                tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalsize * fontScale);
            }

            if (viewGroup.getChildAt(i) instanceof LinearLayout || viewGroup.getChildAt(i) instanceof FrameLayout)
            {
                scaleTextSize((ViewGroup)viewGroup.getChildAt(i), fontScale);
            }
        }
    }

    /**
     * Hit test for a strip near the bottom-left of the screen, measured in scaled units. For
     * example, with screenScale 2 and a screen height of 1280, it is true for x between 40 and 200
     * and y above 1160.
     */
    public boolean getBack(MotionEvent motion)
    {
        float x = motion.getX();
        float y = motion.getY();

        return x > 20 * getScreenScale() && x < 100 * getScreenScale() && y > getScreenHeight() - 60 * getScreenScale();
    }

    /**
     * Dry and reverb ("_R") samples alternate, so each ordinal indexes directly into the ids array
     * built in onCreate.
     */
    public enum SoundId
    {
        A, A_R, B, B_R, C, C_R, D, D_R,
        E, E_R, F, F_R, G, G_R, H, H_R,
        I, I_R, J, J_R, K, K_R, L, L_R,
        M, M_R, N, N_R, O, O_R, P, P_R,
        Q, Q_R, R, R_R, S, S_R, T, T_R,
    }

    public void playSoundA()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.A_R.ordinal()]
                : getSoundIds()[SoundId.A.ordinal()];

        // Arguments after the gains are priority 0, loop 0 (play once) and rate 1 (normal pitch);
        // A and B both use channel 0.
        getSoundPool().play(id, ArrayVolume[0][0],
                ArrayVolume[0][1], 0, 0, 1f);
    }

    public void playSoundB()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.B_R.ordinal()]
                : getSoundIds()[SoundId.B.ordinal()];

        getSoundPool().play(id, ArrayVolume[0][0],
                ArrayVolume[0][1], 0, 0, 1f);
    }

    public void playSoundC()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.C_R.ordinal()]
                : getSoundIds()[SoundId.C.ordinal()];

        // C, D, E and F all play with channel 1's gains.
        getSoundPool().play(id, ArrayVolume[1][0],
                ArrayVolume[1][1], 0, 0, 1f);
    }

    public void playSoundD()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.D_R.ordinal()]
                : getSoundIds()[SoundId.D.ordinal()];

        getSoundPool().play(id, ArrayVolume[1][0],
                ArrayVolume[1][1], 0, 0, 1f);
    }

    public void playSoundE()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.E_R.ordinal()]
                : getSoundIds()[SoundId.E.ordinal()];

        getSoundPool().play(id, ArrayVolume[1][0],
                ArrayVolume[1][1], 0, 0, 1f);
    }

    public void playSoundF()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.F_R.ordinal()]
                : getSoundIds()[SoundId.F.ordinal()];

        getSoundPool().play(id, ArrayVolume[1][0],
                ArrayVolume[1][1], 0, 0, 1f);
    }

    public void playSoundG()
    {
        getSoundPool().stop(streamI);

        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.G_R.ordinal()]
                : getSoundIds()[SoundId.G.ordinal()];

        getSoundPool().play(id, ArrayVolume[2][0],
                ArrayVolume[2][1], 0, 0, 1f);
    }

    public void playSoundH()
    {
        getSoundPool().stop(streamI);

        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.H_R.ordinal()]
                : getSoundIds()[SoundId.H.ordinal()];

        getSoundPool().play(id, ArrayVolume[2][0],
                ArrayVolume[2][1], 0, 0, 1f);
    }

    public void playSoundI()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.I_R.ordinal()]
                : getSoundIds()[SoundId.I.ordinal()];

        streamI = getSoundPool().play(id, ArrayVolume[2][0],
                ArrayVolume[2][1], 0, 0, 1f);
    }

    public void playSoundJ()
    {
        // J, K and L play only their dry sample and ignore the reverb flag.
        int id = getSoundIds()[SoundId.J.ordinal()];

        getSoundPool().play(id, ArrayVolume[6][0],
                ArrayVolume[6][1], 0, 0, 1f);
    }

    public void playSoundK()
    {
        int id = getSoundIds()[SoundId.K.ordinal()];

        getSoundPool().play(id, ArrayVolume[7][0],
                ArrayVolume[7][1], 0, 0, 1f);
    }

    public void playSoundL()
    {
        int id = getSoundIds()[SoundId.L.ordinal()];

        getSoundPool().play(id, ArrayVolume[8][0],
                ArrayVolume[8][1], 0, 0, 1f);
    }

    public void playSoundM()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.M_R.ordinal()]
                : getSoundIds()[SoundId.M.ordinal()];

        // M, N and O map to channels 3, 4 and 5 respectively.
        getSoundPool().play(id, ArrayVolume[3][0],
                ArrayVolume[3][1], 0, 0, 1f);
    }

    public void playSoundN()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.N_R.ordinal()]
                : getSoundIds()[SoundId.N.ordinal()];

        getSoundPool().play(id, ArrayVolume[4][0],
                ArrayVolume[4][1], 0, 0, 1f);
    }

    public void playSoundO()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.O_R.ordinal()]
                : getSoundIds()[SoundId.O.ordinal()];

        getSoundPool().play(id, ArrayVolume[5][0],
                ArrayVolume[5][1], 0, 0, 1f);
    }

    public void playSoundP()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.P_R.ordinal()]
                : getSoundIds()[SoundId.P.ordinal()];

        // P, Q and R play at a fixed gain of 1 on both sides, so the mixer settings do not affect
        // them.
        getSoundPool().play(id, 1f,
                1f, 0, 0, 1f);
    }

    public void playSoundQ()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.Q_R.ordinal()]
                : getSoundIds()[SoundId.Q.ordinal()];

        getSoundPool().play(id, 1f,
                1f, 0, 0, 1f);
    }

    public void playSoundR()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.R_R.ordinal()]
                : getSoundIds()[SoundId.R.ordinal()];

        getSoundPool().play(id, 1f,
                1f, 0, 0, 1f);
    }

    public void playSoundS()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.S_R.ordinal()]
                : getSoundIds()[SoundId.S.ordinal()];

        // S shares channel 6 with J, and T shares channel 8 with L.
        getSoundPool().play(id, ArrayVolume[6][0],
                ArrayVolume[6][1], 0, 0, 1f);
    }

    public void playSoundT()
    {
        boolean r = getIsReverb();

        int id = r ? getSoundIds()[SoundId.T_R.ordinal()]
                : getSoundIds()[SoundId.T.ordinal()];

        getSoundPool().play(id, ArrayVolume[8][0],
                ArrayVolume[8][1], 0, 0, 1f);
    }

    /**
     * Index is soundTypeId; the order matches the rows of VolumeType and BalanceType.
     */
    public String[] PresetType = {"INIT", "POP", "BALLAD", "JAZZ", "METALL", "ROCK", "BLUES"};

    /**
     * One row per preset and one column per channel, nine gains each from 0.4 to 1.0.
     */
    public float[][] VolumeType = {
            {0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f, 0.8f}, // INIT
            {0.8f, 0.6f, 0.4f, 0.6f, 0.7f, 0.8f, 0.4f, 0.45f, 0.45f}, // POP
            {0.55f, 0.7f, 0.5f, 0.65f, 0.7f, 0.8f, 0.45f, 0.4f, 0.5f}, // BALLAD
            {0.5f, 0.4f, 0.55f, 0.5f, 0.6f, 0.5f, 0.5f, 0.5f, 0.5f}, // JAZZ
            {1.0f, 0.9f, 0.9f, 0.9f, 0.9f, 1.0f, 0.65f, 0.6f, 0.65f}, // METALL
            {0.81f, 0.9f, 0.6f, 0.76f, 0.9f, 0.81f, 0.73f, 0.67f, 0.75f}, // ROCK
            {0.65f, 0.55f, 0.55f, 0.5f, 0.6f, 0.5f, 0.5f, 0.5f, 0.5f}, // BLUES
    };

    /**
     * Same layout as VolumeType; values run from -0.5 to 0.4, and negative values lower the right
     * gain while positive values lower the left.
     */
    public float[][] BalanceType = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0}, // INIT
            {0, -0.1f, 0.3f, 0.0f, 0.2f, 0.2f, 0.3f, 0.3f, 0.2f}, // POP
            {0.0f, 0.0f, -0.1f, -0.5f, 0.0f, 0.4f, -0.1f, 0.4f, 0.4f}, // BALLAD
            {0.0f, 0.1f, -0.1f, 0.1f, -0.2f, 0.1f, 0.25f, 0.4f, 0.3f}, // JAZZ
            {0.0f, 0.0f, -0.3f, -0.5f, -0.4f, 0.4f, 0.4f, 0.4f, 0.3f}, // METALL
            {0.0f, 0.0f, -0.3f, -0.5f, -0.4f, 0.4f, 0.4f, 0.4f, 0.3f}, // ROCK
            {0.0f, 0.1f, -0.1f, 0.1f, -0.2f, 0.1f, 0.25f, 0.4f, 0.3f}, // BLUES
    };

    /**
     * The user's per-channel volumes, persisted by saveCurrentVolume and turned into gains by
     * initArrayVolume().
     */
    public float[] CurrentVolume;

    public float[] CurrentBalance;

    // per pad: [0] left volume, [1] right volume
    public float[][] ArrayVolume;

    /**
     * Stream id returned by the last playSoundI, or 0 if it has not been played yet.
     */
    private int streamI;
}
