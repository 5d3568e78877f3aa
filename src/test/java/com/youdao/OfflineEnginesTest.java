/*
 * Robolectric tests that initialise the translation SDK with a test key. They check which language
 * pairs map to a direction, and how the line engine and the neural engine behave when only an e2c
 * package sits in a temporary folder. Each engine test first installs a package by creating an
 * empty marker file, then initialises, translates and releases in that order.
 */
package com.youdao;

import com.youdao.localtransengine.LanguageConvert;
import com.youdao.localtransengine.TransEngine;
import com.youdao.nmt.YoudaoNMT;
import com.youdao.sdk.app.Language;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydtranslate.EnLineNMTTranslator;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;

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

import static org.junit.Assert.*;

/** The direction of a language pair and the two native engines (stand-ins) as a caller drives them. */
@RunWith(RobolectricTestRunner.class)
public class OfflineEnginesTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before each test, so every engine call below sees an initialised application.
        YouDaoApplication.init(RuntimeEnvironment.getApplication(), "test-key");
    }

    @Test
    public void languagePairGivesDirectionOnlyWithOneChineseSide() {
        // A pair resolves only when exactly one side is Chinese. English to Chinese and Chinese to
        // Korean map to directions, while English to Japanese and Chinese to Chinese give null.
        assertEquals(LanguageConvert.EN2CH, LanguageConvert.getLanguageConvert(Language.ENGLISH, Language.CHINESE));
        assertEquals(LanguageConvert.CH2KO, LanguageConvert.getLanguageConvert(Language.CHINESE, Language.KOREAN));
        assertNull(LanguageConvert.getLanguageConvert(Language.ENGLISH, Language.JAPANESE));
        assertNull(LanguageConvert.getLanguageConvert(Language.CHINESE, Language.CHINESE));
    }

    @Test
    public void lineEngineLoadsInstalledPackageAndTranslateStopsAtLicence() throws Exception {
        File data = tmp.newFolder("transdata");
        // An empty file at e2c/e2c.ini is enough for the package to be listed as installed.
        Recorder.touch(data, "e2c/e2c.ini");
        TransEngine.setDataDir(data.getPath());
        assertEquals(Collections.singletonList("e2c"), TransEngine.getInstalledPackages());

        TransEngine engine = TransEngine.getInstance();
        // c2e is not installed, so initLanguage returns 1 and the engine stays uninitialised. e2c
        // then returns 0.
        assertEquals(1, engine.initLanguage("c2e"));
        assertFalse(engine.isInitialized());
        assertEquals(0, engine.initLanguage("e2c"));
        assertTrue(engine.isInitialized());
        // Even after a successful init, translate yields null under this test key.
        assertNull(engine.translate(RuntimeEnvironment.getApplication(), "good book", LanguageConvert.EN2CH));
        // release returns the engine to the uninitialised state checked next.
        engine.release();
        assertFalse(engine.isInitialized());
    }

    @Test
    public void neuralEngineOpensInstalledModelOnlyAndLookupStopsAtLicence() throws Exception {
        File models = tmp.newFolder("nmt");
        // The model folder is named nmt_e2c, while getInstalledOfflinePackages reports the package
        // as e2c.
        Recorder.touch(models, "nmt_e2c/model.npz");
        EnLineNMTTranslator.initAbsoultDictPath(models.getPath());
        assertEquals(Collections.singletonList("e2c"), YoudaoNMT.getInstalledOfflinePackages());

        Recorder r = new Recorder();
        // Recorder captures the listener's answer. CH2EN has no model, so init reports
        // UN_SPECIFIC_ERROR and the line stays uninitialised.
        EnLineNMTTranslator.init(LanguageConvert.CH2EN, r);
        assertEquals(TranslateErrorCode.UN_SPECIFIC_ERROR, r.last);
        assertFalse(EnLineNMTTranslator.isLineInited());
        EnLineNMTTranslator.init(LanguageConvert.EN2CH, r);
        assertEquals("success", r.last);
        assertTrue(EnLineNMTTranslator.isLineInited());
        // A reference kept across close can be initialised again and reopens the model.
        YoudaoNMT kept = YoudaoNMT.instance();
        kept.close();
        kept.initLang(LanguageConvert.EN2CH, r);
        assertTrue("a kept reference loads the model again", kept.opened());

        // Splitting keeps the trailing space on the first sentence.
        assertEquals(Arrays.asList("Hello there. ", "How are you?"), YoudaoNMT.breakSentence("Hello there. How are you?"));
        // As with the line engine, lookup returns null under this key.
        assertNull(EnLineNMTTranslator.lookup("Hello there.", LanguageConvert.EN2CH));
        EnLineNMTTranslator.close();
        assertFalse(EnLineNMTTranslator.isLineInited());
    }
}
