/*
 * Enumerates the supported translation directions, each with a display name, a short code and its
 * source and target languages. The codes match the offline package names that TransEngine and
 * YoudaoNMT check for, and getLanguageConvert maps a language pair back to a direction.
 */
package com.youdao.localtransengine;

import com.youdao.sdk.app.Language;

public enum LanguageConvert
{
    /**
     * Callers resolve AUTO from the input text before any model loads, so its language pair does
     * not pick the direction.
     */
    AUTO( "自动", "auto", Language.CHINESE, Language.ENGLISH ),

    EN2CH( "英文转中文", "e2c", Language.ENGLISH, Language.CHINESE ),

    CH2EN( "中文转英文", "c2e", Language.CHINESE, Language.ENGLISH ),

    JA2CH( "日文转中文", "j2c", Language.JAPANESE, Language.CHINESE ),

    CH2JA( "中文转日文", "c2j", Language.CHINESE, Language.JAPANESE ),

    KO2CH( "韩文转中文", "k2c", Language.KOREAN, Language.CHINESE ),

    CH2KO( "中文转韩文", "c2k", Language.CHINESE, Language.KOREAN ),

    ;

    private final String name;

    private final String code;

    private final Language from;

    private final Language to;

    LanguageConvert( String name, String code, Language f, Language t)
    {
        this.name = name;
        this.code = code;
        this.from = f;
        this.to = t;
    }

    /**
     * Only pairs with Chinese on exactly one side and English, Japanese or Korean on the other map
     * to a direction. Any other pair, including Chinese to Chinese, returns null, and AUTO is
     * never returned.
     */
    public static LanguageConvert getLanguageConvert( Language from, Language to )
    {
        LanguageConvert convert = null;
        if ( from == Language.CHINESE )
        {
            if ( to == Language.ENGLISH )
            {
                convert = CH2EN;
            }
            else if ( to == Language.JAPANESE )
            {
                convert = CH2JA;
            }
            else if ( to == Language.KOREAN )
            {
                convert = CH2KO;
            }
        }
        else if ( to == Language.CHINESE )
        {
            if ( from == Language.ENGLISH )
            {
                convert = EN2CH;
            }
            else if ( from == Language.JAPANESE )
            {
                convert = JA2CH;
            }
            else if ( from == Language.KOREAN )
            {
                convert = KO2CH;
            }
        }
        return convert;
    }

    public String getName()
    {
        return name;
    }

    public String getCode()
    {
        return code;
    }

    public Language getFrom()
    {
        return from;
    }

    public Language getTo()
    {
        return to;
    }
}
