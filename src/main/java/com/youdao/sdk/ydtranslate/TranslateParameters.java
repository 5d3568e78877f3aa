package com.youdao.sdk.ydtranslate;

import com.youdao.sdk.app.Language;

/**
 * What the caller asks of one lookup: the direction, and whether the word and line steps may pick
 * the en/zh direction from the text instead.
 */
public class TranslateParameters {

    private final Language from;
    private final Language to;
    private final boolean useAutoConvertWord;
    private final boolean useAutoConvertLine;

    public TranslateParameters(Language from, Language to, boolean useAutoConvertWord, boolean useAutoConvertLine) {
        this.from = from;
        this.to = to;
        this.useAutoConvertWord = useAutoConvertWord;
        this.useAutoConvertLine = useAutoConvertLine;
    }

    public Language getFrom() {
        return from;
    }

    public Language getTo() {
        return to;
    }

    public boolean isUseAutoConvertWord() {
        return useAutoConvertWord;
    }

    public boolean isUseAutoConvertLine() {
        return useAutoConvertLine;
    }
}
