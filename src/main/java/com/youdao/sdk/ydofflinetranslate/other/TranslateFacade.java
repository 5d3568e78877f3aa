/*
 * Static wrapper around the offline TransEngine. It checks the app context and the input, runs one
 * translation, releases the engine and converts the returned JSON with TranslationParser.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import android.content.Context;
import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.common.YouDaoLog;
import com.youdao.sdk.ydtranslate.Translate;

public class TranslateFacade {
    /**
     * Returns null when the context is missing, the input is empty or longer than
     * TransEngine.bufferSize, or the engine returns an empty string.
     */
    public static Translate translate(String input, LanguageConvert languageConvert) {
        Context context = YouDaoApplication.getApplicationContext();
        if (null == context) {
            YouDaoLog.e("context is null,please check youdao application init");
        } else {
            if (TextUtils.isEmpty(input)) {
                YouDaoLog.e("input is null");
                return null;
            }

            if (input.length() > TransEngine.bufferSize) {
                YouDaoLog.e("more than the maximum characters of queries."); // 超过每次翻译最大字符
                return null;
            }
            String json = TransEngine.getInstance().translate(context, input,languageConvert);

            if (!TextUtils.isEmpty(json)) {
                // The engine is released only after a non-empty result. Parsing then uses just the
                // returned string.
                TranslateFacade.resetEngine();
                return TranslationParser.parse(input, json);
            }
        }
        return null;
    }

    public static void setEngineDataDir(String dataDir) {
        TransEngine.setDataDir(dataDir);
    }

    /**
     * 用于判断翻译引擎是否已被初始化好
     */
    public static boolean isEngineReady() {
        return TransEngine.getInstance().isInitialized();
    }

    public static void resetEngine() {
        TransEngine.getInstance().release();
    }
}
