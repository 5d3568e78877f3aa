package com.youdao.sdk.ydtranslate;

import android.text.TextUtils;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.nmt.YoudaoNMT;
import com.youdao.sdk.app.YouDaoApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * Line translation through the neural engine's shared instance.
 */
public class EnLineNMTTranslator {

    public interface EnLineInitListener {
        void success();

        void fail(TranslateErrorCode code);
    }

    /**
     * The folder that holds the nmt_<code> model folders.
     */
    public static void initAbsoultDictPath(String path) {
        YoudaoNMT.setOffLineDataFile(path);
    }

    public static void init(LanguageConvert convert, EnLineInitListener listener) {
        YoudaoNMT.instance().initLang(convert, listener);
    }

    public static boolean isLineInited() {
        return YoudaoNMT.instance().opened();
    }

    /**
     * Null when the engine gives no text (not authorised, no model, nothing translated).
     */
    public static Translate lookup(String text, LanguageConvert convert) {
        String result = YoudaoNMT.instance().trans(YouDaoApplication.getApplicationContext(), text, convert);
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        Translate translate = new Translate();
        translate.setQuery(text);
        List<String> translations = new ArrayList<>();
        translations.add(result);
        translate.setTranslations(translations);
        return translate;
    }

    public static void close() {
        YoudaoNMT.instance().close();
    }
}
