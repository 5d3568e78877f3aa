/*
 * Wraps the native localTransEngine library in a lazily created singleton that serves the e2c and
 * c2e packages. The data directory is static and shared, and getInstalledPackages finds the
 * packages under it by their ini files. translate checks offline authorization, picks a package
 * code and calls initLanguage to load it through native init. translatorPara then writes the
 * result into a fixed byte buffer. setDataDir has to run before initLanguage for a new directory
 * to be used.
 */
package com.youdao.localtransengine;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.youdao.sdk.app.Auth;
import com.youdao.sdk.app.Stats;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TransEngine
{
    private static String dataDir = Environment.getExternalStorageDirectory() + "/Youdao/Translator/transdata/data/";

    private static TransEngine instance = null;

    /**
     * Length of the byte buffer translate hands to translatorPara; the same value is passed to
     * native init.
     */
    public static int bufferSize = 5000;

    public static int limit = 50;

    static
    {
        System.loadLibrary( "localTransEngine" );
    }

    public static TransEngine getInstance()
    {
        if ( instance == null )
        {
            instance = new TransEngine();
        }
        return instance;
    }

    public static void setDataDir( String dataDir )
    {
        TransEngine.dataDir = dataDir;
    }

    /**
     * True only when ASCII letters make up more than half the characters. Because of the integer
     * division, 5 characters need at least 3 letters, and an empty string gives false.
     */
    public static boolean isEnglishText( String text )
    {
        int len = text.length();
        int englishCount = 0;
        for ( int i = 0; i < len; i++ )
        {
            char c = text.charAt( i );
            if ( ( c >= 'a' && c <= 'z' ) || ( c >= 'A' && c <= 'Z' ) )
            {
                englishCount++;
            }
        }
        if ( englishCount > len / 2 )
        {
            return true;
        }
        return false;
    }

    public static List<String> getInstalledPackages()
    {
        List<String> list = new ArrayList<String>();
        // Both package checks require the data directory itself to exist.
        if ( getDataFile().exists() )
        {
            if ( new File( dataDir + "/e2c/e2c.ini" ).exists() )
            {
                list.add( "e2c" );
            }
            if ( new File( dataDir + "/c2e/c2e.ini" ).exists() )
            {
                list.add( "c2e" );
            }
        }
        return list;
    }

    public static boolean containsChinese( String text )
    {
        return chinesePattern.matcher( text ).find();
    }

    private static Pattern chinesePattern = Pattern.compile( "([\\u4e00-\\u9fa5]+)" );

    private boolean initialized = false;

    private native int init( byte[] type, byte[] path, int bufferSize );

    private native int destroy();

    private native int translatorPara( byte[] src, byte[] dst );

    private static File getDataFile()
    {
        return new File( dataDir );
    }

    public String translate( Context context, String sentence, LanguageConvert convert )
    {
        // Without offline authorization nothing is loaded and null is returned.
        if ( !Auth.isOfflineAuth() )
        {
            Log.e( "ChDictor", "This application may be not init or authorized,please use YouDaoApplication init" );
            return null;
        }
        int response = -1;
        // AUTO applies the letter test before the Chinese test, so mixed text that is mostly
        // letters goes to e2c. Text matching neither test leaves response at -1 and returns null,
        // as does any direction other than AUTO, EN2CH or CH2EN.
        if ( convert == LanguageConvert.AUTO )
        {
            if ( isEnglishText( sentence ) )
            {
                response = TransEngine.getInstance().initLanguage( "e2c" );
            }
            else if ( containsChinese( sentence ) )
            {
                response = TransEngine.getInstance().initLanguage( "c2e" );
            }
        }
        else if ( convert == LanguageConvert.EN2CH )
        {
            response = TransEngine.getInstance().initLanguage( "e2c" );
        }
        else if ( convert == LanguageConvert.CH2EN )
        {
            response = TransEngine.getInstance().initLanguage( "c2e" );
        }
        // The package is loaded again on every call, and only a 0 from initLanguage continues; 1
        // (not installed) and -1 both return null.
        if ( response == 0 )
        {
            int len;
            byte[] buffer = new byte[bufferSize];
            // The sentence is encoded with the platform default charset, and len is the count of
            // result bytes, decoded the same way. A count below 1 is recorded as a failure.
            len = TransEngine.getInstance().translatorPara( sentence.getBytes(), buffer );
            if ( len < 1 )
            {
                Stats.doOtherStatistics( "querysdk_translate", sentence, "failed", null, null );
                return null;
            }
            else
            {
                String rsp = new String( buffer, 0, len );
                if ( TextUtils.isEmpty( rsp ) )
                {
                    Stats.doOtherStatistics( "querysdk_translate", sentence, "failed", null, null );
                    return null;
                }
                Stats.doOtherStatistics( "querysdk_translate", sentence, "successed", null, null );
                return rsp;
            }
        }
        return null;
    }

    /**
     * Returns 0 when native init loads the package and 1 when the code is not among the installed
     * packages. It returns -1 when listing fails or native init returns non-zero. initialized is
     * set on success but is not cleared by a later failure.
     */
    public int initLanguage( String languageCode )
    {
        byte[] path = getDataFile().getAbsolutePath().getBytes();
        int result = 0;
        List<String> installPkgs;
        try
        {
            installPkgs = getInstalledPackages();
        }
        catch ( Exception e )
        {
            return -1;
        }
        if ( installPkgs == null )
        {
            return -1;
        }
        boolean exist = false;
        for ( String pkg : installPkgs )
        {
            if ( pkg.equals( languageCode ) )
            {
                exist = true;
                break;
            }
        }
        if ( exist )
        {
            result = TransEngine.getInstance().init( languageCode.getBytes(), path, bufferSize );
            if ( result == 0 )
                initialized = true;
            return result == 0 ? 0 : -1;
        }
        return 1;
    }

    public boolean isInitialized()
    {
        return initialized;
    }

    /**
     * The native destroy result is ignored; initialized is cleared either way.
     */
    public void release()
    {
        TransEngine.getInstance().destroy();
        initialized = false;
    }
}
