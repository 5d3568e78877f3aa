package com.youdao.sdk.ydtranslate;

/**
 * Why a lookup or an init failed.
 */
public enum TranslateErrorCode {
    /** Empty input. */
    INPUT_PARAM_ILLEGAL,
    /** The application is not authorised for offline use. */
    INPUT_PARAM_ILLEGAL_KEY_INVALID,
    /** Neither side of the direction is Chinese. */
    INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG,
    /** The texts and the parameters do not pair up. */
    JSON_PARSE_PARAMETER_ERROR,
    /** The app lacks WRITE_EXTERNAL_STORAGE. */
    STORAGE_PERMISSION_ERROR,
    /** A text or the batch is over its limit. */
    TRANS_MAX_QUERY_LENGTH_ERROR,
    /** No result, a missing data file or an engine failure. */
    UN_SPECIFIC_ERROR
}
