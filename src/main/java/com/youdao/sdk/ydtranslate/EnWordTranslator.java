package com.youdao.sdk.ydtranslate;

import android.content.Context;

import com.youdao.dict.parser.YDLocalDictEntity;
import com.youdao.sdk.app.YouDaoApplication;

/**
 * Word lookup in the offline dictionary. The dictionary file is dictPath/<WordConvert's file>,
 * read from the assets when init's useContext is true, else from the file system.
 */
public class EnWordTranslator {

    public interface EnWordInitListener {
        void success();

        void fail(TranslateErrorCode code);
    }

    private final Context context;
    private final String dictPath;

    public EnWordTranslator(Context context, String dictPath) {
        this.context = context;
        this.dictPath = dictPath;
    }

    /**
     * For a dictionary folder on the file system; the flag only sets this form apart. init's
     * useContext still decides where the file is read from.
     */
    public EnWordTranslator(String dictPath, boolean fromFileSystem) {
        this(YouDaoApplication.getApplicationContext(), dictPath);
    }

    /**
     * The folder is given to init(listener, dictPath, wordConvert, useContext).
     */
    public EnWordTranslator() {
        this(YouDaoApplication.getApplicationContext(), null);
    }

    /**
     * Loads the English-Chinese dictionary (localdict.datx) from the constructor's folder.
     */
    public void init(EnWordInitListener listener, boolean useContext) {
        init(listener, dictPath, WordConvert.EN2CH, useContext);
    }

    /**
     * Calls success once the file is loaded, fail(UN_SPECIFIC_ERROR) when it is missing or
     * unreadable.
     */
    public void init(EnWordInitListener listener, String dictPath, WordConvert wordConvert, boolean useContext) {
        String path = dictPath + "/" + wordConvert.getCode();
        if (DictParser.load(useContext ? context : null, path)) {
            listener.success();
        } else {
            listener.fail(TranslateErrorCode.UN_SPECIFIC_ERROR);
        }
    }

    /**
     * The dictionary entry for text, with its translations as the explains and the direction of
     * params, or null when the word is not in the dictionary.
     */
    public Translate lookupNative(String text, TranslateParameters params) {
        YDLocalDictEntity entity = DictParser.lookup(text);
        if (entity == null) {
            return null;
        }
        Translate translate = new Translate();
        translate.setQuery(text);
        translate.setExplains(entity.translations);
        translate.setFrom(params.getFrom().getCode());
        translate.setTo(params.getTo().getCode());
        translate.setLe(params.getTo().getVoiceCode());
        return translate;
    }
}
