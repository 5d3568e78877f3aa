package com.youdao.sdk.ydtranslate;

import java.util.List;

/**
 * Answers of TranslatorOffline's lookups. requestId is the langDirection the caller passed in.
 */
public interface TranslateListener {

    void onError(TranslateErrorCode code, String requestId);

    void onResult(Translate result, String input, String requestId);

    /**
     * The three lists line up with the texts: a failed text has a null result and its error.
     */
    void onResult(List<Translate> results, List<String> inputs, List<TranslateErrorCode> errors, String requestId);
}
