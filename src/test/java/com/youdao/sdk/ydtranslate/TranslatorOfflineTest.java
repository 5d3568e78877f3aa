/*
 * Tests the offline translator from the caller's side, with Robolectric standing in for the
 * Android runtime. Each translator call reports its outcome to a shared Recorder, and each test
 * reads that outcome straight after the call. Loading a word dictionary succeeds, but a lookup
 * that follows still ends with the invalid-key code. Input checks, the storage permission and
 * line-engine setup each answer with their own codes. The last test calls EnWordTranslator and
 * TranslationParser directly, which shows the dictionary content and the parsing that sit behind
 * that code.
 */
package com.youdao.sdk.ydtranslate;

import android.Manifest;
import android.app.Application;

import com.youdao.Recorder;
import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydofflinetranslate.other.TranslationParser;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** TranslatorOffline as the host app calls it, and the word lookup behind the licence check. */
@RunWith(RobolectricTestRunner.class)
public class TranslatorOfflineTest {
    /**
     * One English-to-Chinese parameter set shared by the tests; the list lookups pass it once per
     * word.
     */
    private static final TranslateParameters EN_ZH = new TranslateParameters(Language.ENGLISH, Language.CHINESE, false, false);
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    private final TranslatorOffline translator = new TranslatorOffline();
    /**
     * Collects what the translator reports: last holds the latest result string or error code, and
     * requestId holds the id passed with a lookup.
     */
    private final Recorder r = new Recorder();

    @Before
    public void setUp() {
        // The SDK is initialised with the application before any translator call, and storage
        // permission is granted here; the denial test withdraws it.
        YouDaoApplication.init(app, "test-key");
        shadowOf(app).grantPermissions(STORAGE);
    }

    @Test
    public void dictionaryFromAssetsThenLookupStopsAtLicence() {
        // With true the dictionary is named by "localdict" alone, while the storage test below
        // passes false with a full directory path.
        translator.initWordDict("localdict", true, r);
        assertEquals("success", r.last);
        assertTrue(TranslatorOffline.isWordInited());

        // Even with the dictionary loaded, the lookup stops at the key check, and the request id
        // still comes back unchanged.
        translator.lookupNative("book", EN_ZH, "en2zh", r);
        assertEquals(TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, r.last);
        assertEquals("en2zh", r.requestId);
        translator.lookupNativeWithList(Arrays.asList("book", "书"), Arrays.asList(EN_ZH, EN_ZH), "en2zh", r);
        assertEquals(TranslateErrorCode.INPUT_PARAM_ILLEGAL_KEY_INVALID, r.last);
    }

    @Test
    public void dictionaryFromStorageAndMissingFile() throws Exception {
        File dir = Recorder.copyLocaldict(tmp.getRoot());
        // The directory is a copy of localdict made under the temporary folder, so the load reads
        // from a file path.
        translator.initWordDictWithWordConvert(dir.getPath(), false, WordConvert.EN2CH, r);
        assertEquals("success", r.last);
        assertTrue(TranslatorOffline.isWordInited());

        // Loading the same directory with the Japanese converter fails and clears the loaded flag,
        // so isWordInited reflects only the latest attempt.
        translator.initWordDictWithWordConvert(dir.getPath(), false, WordConvert.JA2CH, r);
        assertEquals(TranslateErrorCode.UN_SPECIFIC_ERROR, r.last);
        assertFalse(TranslatorOffline.isWordInited());
        translator.initWordDict(new File(dir, "missing").getPath(), false, r);
        assertEquals(TranslateErrorCode.UN_SPECIFIC_ERROR, r.last);
    }

    @Test
    public void withoutStoragePermissionNothingLoadsOrLooksUp() {
        // Withdraws the permission granted in setUp; each call below must then fail before
        // anything loads.
        shadowOf(app).denyPermissions(STORAGE);
        translator.initWordDict("localdict", true, r);
        assertEquals(TranslateErrorCode.STORAGE_PERMISSION_ERROR, r.last);
        // Cleared between calls, so each assertion sees a fresh report rather than the previous
        // call's code.
        r.last = null;
        translator.initWordDictWithWordConvert("localdict", true, WordConvert.EN2CH, r);
        assertEquals(TranslateErrorCode.STORAGE_PERMISSION_ERROR, r.last);
        r.last = null;
        translator.lookupNativeWithList(Collections.singletonList("book"), Collections.singletonList(EN_ZH), "en2zh", r);
        assertEquals(TranslateErrorCode.STORAGE_PERMISSION_ERROR, r.last);
    }

    @Test
    public void lookupInputChecksAnswerWithTheirCodes() {
        translator.lookupNative("", EN_ZH, "en2zh", r);
        assertEquals(TranslateErrorCode.INPUT_PARAM_ILLEGAL, r.last);
        // One character past TransEngine.bufferSize; a text of exactly bufferSize would not trip
        // this check.
        char[] longText = new char[TransEngine.bufferSize + 1];
        Arrays.fill(longText, 'a');
        translator.lookupNative(new String(longText), EN_ZH, "en2zh", r);
        assertEquals(TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, r.last);
        // English to Japanese is refused as an unsupported pair before any dictionary work.
        translator.lookupNative("book", new TranslateParameters(Language.ENGLISH, Language.JAPANESE, false, false), "en2ja", r);
        assertEquals(TranslateErrorCode.INPUT_PARAM_ILLEGAL_NOT_SPPORT_LANG, r.last);
    }

    @Test
    public void listLookupInputChecksAnswerWithTheirCodes() {
        translator.lookupNativeWithList(null, null, "en2zh", r);
        assertEquals(TranslateErrorCode.INPUT_PARAM_ILLEGAL, r.last);
        // One word more than TransEngine.limit, each with its matching parameters, so only the
        // count is wrong.
        List<String> many = Collections.nCopies(TransEngine.limit + 1, "book");
        translator.lookupNativeWithList(many, Collections.nCopies(many.size(), EN_ZH), "en2zh", r);
        assertEquals(TranslateErrorCode.TRANS_MAX_QUERY_LENGTH_ERROR, r.last);
        // Two words but one parameter set: a size mismatch answers with the parameter-parse code.
        translator.lookupNativeWithList(Arrays.asList("book", "city"), Collections.singletonList(EN_ZH), "en2zh", r);
        assertEquals(TranslateErrorCode.JSON_PARSE_PARAMETER_ERROR, r.last);
    }

    @Test
    public void lineEngineSetupReachesTheEngines() throws Exception {
        File data = tmp.newFolder("transdata");
        // An e2c.ini under e2c is enough for TransEngine to list "e2c" as installed, yet
        // initLineDict alone leaves the line engine unloaded.
        Recorder.touch(data, "e2c/e2c.ini");
        translator.initLineDict(data.getPath());
        assertEquals(Collections.singletonList("e2c"), TransEngine.getInstalledPackages());
        assertFalse(translator.isLineInited());

        EnLineNMTTranslator.initAbsoultDictPath(data.getPath());
        // With the path set and only the marker file present, loading the EN2CH line engine fails
        // with the unspecific code.
        translator.initLineLanguage(LanguageConvert.EN2CH, r);
        assertEquals(TranslateErrorCode.UN_SPECIFIC_ERROR, r.last);
        translator.close();
        assertFalse(translator.isLineInited());
    }

    @Test
    public void wordLookupAndLineAnswerBehindTheLicence() {
        // Used without the licence check, which shows what the dictionary holds for each
        // direction.
        EnWordTranslator words = new EnWordTranslator(app, "localdict");
        words.init(r, true);
        assertEquals("success", r.last);
        Translate book = words.lookupNative("book", EN_ZH);
        assertEquals(Arrays.asList("n. 书；书籍", "vt. 预订"), book.getExplains());
        Translate hello = words.lookupNative("你好", new TranslateParameters(Language.CHINESE, Language.ENGLISH, false, false));
        assertEquals(Collections.singletonList("hello"), hello.getExplains());
        // Only exact headwords are found: "books" gives null, with no stemming back to "book".
        assertNull(words.lookupNative("books", EN_ZH));

        // The parser takes the "translation" array as the translations, and JSON without it yields
        // null.
        Translate line = TranslationParser.parse("good book", "{\"translation\":[\"好书\"]}");
        assertEquals(Collections.singletonList("好书"), line.getTranslations());
        assertNull(TranslationParser.parse("good book", "{\"error\":1}"));
    }
}
