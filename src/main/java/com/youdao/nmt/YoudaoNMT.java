/*
 * Runs offline neural translation through the native youdaonmt library behind a lazily created
 * singleton. getInstalledOfflinePackages lists the directions whose model.npz exists under the
 * offline data directory, and init loads one of them through nativeInit. trans and initLang reload
 * only when the requested direction differs from mConvert, the direction last loaded. trans splits
 * the input into sentences, translates the list natively and joins the results. close releases the
 * native engine and drops the shared instance.
 */
package com.youdao.nmt;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Stats;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.YouDaoLog;
import com.youdao.sdk.ydtranslate.EnLineNMTTranslator;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;

import java.io.File;
import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class YoudaoNMT
{
    public static final String NMT_MODEL_PATH = Environment.getExternalStorageDirectory().toString() + "/ynmt/";

    public static final String NMT_CE_BASE = NMT_MODEL_PATH + "ce/";

    /**
     * Direction whose model is loaded, or null after a failed load or close; it is compared by
     * identity to decide whether to reload.
     */
    LanguageConvert mConvert = null;

    public static int length = 5000;

    static
    {
        System.loadLibrary( "youdaonmt" );
    }

    public static native boolean nativeInit( Context context, String langCode ,String dataDir, int threads );

    public static native void nativeRelease();

    public static native ArrayList<String> nativeTranslateSentences( ArrayList<String> sents );

    /**
     * Set by a successful init and cleared only by close.
     */
    private boolean mEngineOpened = false;

    private static Pattern PATTERN_CN = Pattern.compile( "([\\u4e00-\\u9fa5]+)" );

    private static YoudaoNMT instance = null;

    /**
     * Offline data root shared by package listing and init; setOffLineDataFile changes it for
     * later calls.
     */
    private static String mOffLineDataFile = Environment.getExternalStorageDirectory()
        + "/Youdao/Translator/transdata/data/";

    public static void setOffLineDataFile( String offLineDataFile )
    {
        mOffLineDataFile = offLineDataFile;
    }

    YoudaoNMT()
    {
    }

    /**
     * A single character in U+4E00–U+9FA5 is enough to match, including ideographs inside Japanese
     * text.
     */
    public static boolean isCnSent( String sentence )
    {
        return PATTERN_CN.matcher( sentence ).find();
    }

    /**
     * Same majority test as TransEngine.isEnglishText: more than half the characters must be ASCII
     * letters, so "ab 中" (4 characters, 2 letters) gives false.
     */
    public static boolean isEnSent( String sentence )
    {
        int len = sentence.length();
        int enNum = 0;
        for ( int i = 0; i < len; i++ )
        {
            char c = sentence.charAt( i );
            if ( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) )
            {
                enNum++;
            }
        }
        if ( enNum > len / 2 )
        {
            return true;
        }
        return false;
    }

    private static File getTranslateFile()
    {
        return new File( mOffLineDataFile );
    }

    /**
     * Model directories are "nmt_" plus the enum code, and codes are added in a fixed order.
     * Nothing is listed if the data directory is missing.
     */
    public static List<String> getInstalledOfflinePackages()
    {
        List<String> list = new ArrayList<String>();
        if ( getTranslateFile().exists() )
        {
            if ( new File( mOffLineDataFile + "/nmt_e2c/model.npz" ).exists() )
            {
                list.add( LanguageConvert.EN2CH.getCode() );
            }
            if ( new File( mOffLineDataFile + "/nmt_c2e/model.npz" ).exists() )
            {
                list.add( LanguageConvert.CH2EN.getCode() );
            }
            if ( new File( mOffLineDataFile + "/nmt_c2j/model.npz" ).exists() )
            {
                list.add( LanguageConvert.CH2JA.getCode() );
            }
            if ( new File( mOffLineDataFile + "/nmt_j2c/model.npz" ).exists() )
            {
                list.add( LanguageConvert.JA2CH.getCode() );
            }
            if ( new File( mOffLineDataFile + "/nmt_c2k/model.npz" ).exists() )
            {
                list.add( LanguageConvert.CH2KO.getCode() );
            }
            if ( new File( mOffLineDataFile + "/nmt_k2c/model.npz" ).exists() )
            {
                list.add( LanguageConvert.KO2CH.getCode() );
            }
        }
        return list;
    }

    public static YoudaoNMT instance()
    {
        if ( instance == null )
        {
            instance = new YoudaoNMT();
        }
        return instance;
    }

    /**
     * Also clears the shared instance, so the next instance() call creates a new object with
     * mConvert null. A reference held elsewhere loads its model again on its next use.
     */
    public synchronized void close()
    {
        nativeRelease();
        mEngineOpened = false;
        mConvert = null;
        instance = null;
    }

    /**
     * Returns the given direction once its model loads. It returns null for null, AUTO, a missing
     * package, or a native failure or exception. nativeInit receives the application context from
     * YouDaoApplication and 4 as its thread count.
     */
    public LanguageConvert init( LanguageConvert convert )
    {
        if ( convert == null || convert == LanguageConvert.AUTO )
        {
            return null;
        }
        String path = getTranslateFile().getAbsolutePath();
        List<String> installPkgs;
        try
        {
            installPkgs = getInstalledOfflinePackages();
        }
        catch ( Exception e )
        {
            YouDaoLog.e( "error occured", e );
            return null;
        }

        if ( installPkgs == null )
        {
            return null;
        }

        boolean installed = false;
        for ( String pkg : installPkgs )
        {
            if ( pkg.equals( convert.getCode() ) )
            {
                installed = true;
                break;
            }
        }
        if ( installed )
        {
            boolean success;
            try
            {
                success = nativeInit( YouDaoApplication.getApplicationContext(), convert.getCode(), path,
                    4 );
            }
            catch ( Exception e )
            {
                YouDaoLog.w( "unspecified error occured in so", e );
                success = false;
            }

            if ( success )
            {
                mEngineOpened = true;
                return convert;
            }
        }
        return null;
    }

    private boolean isInit = false;

    /**
     * The listener is called once, inside the lock. It gets success at once if convert is already
     * loaded, including null when nothing is loaded; otherwise it gets the outcome of init, and a
     * failed load sets mConvert to null. isInit is cleared before the block exits, so its fail
     * branch is reached only when a listener calls initLang again from its callback on the same
     * thread.
     */
    public void initLang( LanguageConvert convert, final EnLineNMTTranslator.EnLineInitListener listener )
    {
        synchronized ( this )
        {
            if ( mConvert == convert )
            {
                listener.success();
            }
            else if ( isInit )
            {
                listener.fail( TranslateErrorCode.UN_SPECIFIC_ERROR );
            }
            else
            {
                isInit = true;
                mConvert = init( convert );
                if (mConvert == convert)
                {
                    listener.success();
                    isInit = false;
                }
                else
                {
                    listener.fail( TranslateErrorCode.UN_SPECIFIC_ERROR );
                    isInit = false;
                }
            }
        }
    }

    public boolean opened()
    {
        return mEngineOpened;
    }

    public synchronized String trans( Context context, String sentence, LanguageConvert convert )
    {
        if ( !Auth.isOfflineAuth() )
        {
            Log.e( "ChDictor", "This application may be not init or authorized,please use YouDaoApplication init" );
            return null;
        }
        // AUTO becomes EN2CH for mostly-letter text or CH2EN for text containing Chinese.
        // Otherwise init(AUTO) returns null, mConvert is reset to null and the result is null. Any
        // failed load likewise clears mConvert, so the next call tries to load again.
        if ( convert == LanguageConvert.AUTO )
        {
            if ( isEnSent( sentence ) )
            {
                convert = LanguageConvert.EN2CH;
            }
            else if ( isCnSent( sentence ) )
            {
                convert = LanguageConvert.CH2EN;
            }
        }
        if (mConvert != convert) {
            mConvert = init( convert );
        }
        if ( mConvert == convert )
        {
            ArrayList<String> sen = breakSentence( sentence );
            ArrayList<String> rst = nativeTranslateSentences( sen );
            // Statistics record the loaded direction's languages for both outcomes.
            if ( rst == null || rst.size() == 0 )
            {
                Stats.doOtherStatistics( "querysdk_translate", sentence, "failed", mConvert.getFrom(),
                    mConvert.getTo() );
                return null;
            }
            else
            {
                Stats.doOtherStatistics( "querysdk_translate", sentence, "successed", mConvert.getFrom(),
                    mConvert.getTo() );
                // Pieces are joined without separators, so any spacing between sentences comes
                // only from the native output.
                StringBuilder result = new StringBuilder();
                for ( int i = 0; i < rst.size(); ++i )
                    result.append( rst.get( i ) );
                return result.toString();
            }
        }
        return null;
    }

    /**
     * Splits the text at sentence boundaries for the default locale. The pieces are contiguous and
     * cover the whole text, each keeping its trailing spaces, so "Hi. Ok." gives "Hi. " and "Ok.".
     * Null or empty text gives an empty list.
     */
    public static ArrayList<String> breakSentence( String text )
    {
        ArrayList<String> sentences = new ArrayList<String>();
        if ( !TextUtils.isEmpty( text ) )
        {
            BreakIterator bi = BreakIterator.getSentenceInstance();
            bi.setText( text );
            int start = bi.first();
            for ( int end = bi.next(); end != BreakIterator.DONE; start = end, end = bi.next() )
            {
                String s = text.substring( start, end );
                Log.i( "YoudaoNMT", start + " " + s );
                sentences.add( s );
            }
        }
        return sentences;
    }
}
