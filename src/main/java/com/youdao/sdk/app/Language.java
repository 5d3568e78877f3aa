package com.youdao.sdk.app;

/**
 * Languages of the offline engines. getCode is the code the translation results carry, getVoiceCode
 * the language code of the pronunciation.
 */
public enum Language
{
    CHINESE( "zh-CHS", "zh" ),

    ENGLISH( "en", "en" ),

    JAPANESE( "ja", "ja" ),

    KOREAN( "ko", "ko" ),

    ;

    private final String code;

    private final String voiceCode;

    Language( String code, String voiceCode )
    {
        this.code = code;
        this.voiceCode = voiceCode;
    }

    public String getCode()
    {
        return code;
    }

    public String getVoiceCode()
    {
        return voiceCode;
    }
}
