/*
 * Robolectric tests that copy the shipped local dictionary to a temporary folder and load it
 * through TranslatorOffline. They then check which base form Lemmatizer returns for regular,
 * doubled-consonant and irregular inflections. The lemmatizer is pointed at the same folder, so
 * both read the copied files.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import com.youdao.Recorder;
import com.youdao.sdk.app.YouDaoApplication;
import com.youdao.sdk.ydtranslate.TranslatorOffline;

import android.Manifest;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Base forms from the shipped IrregularWords file and the dictionary's tags and phonetics. */
@RunWith(RobolectricTestRunner.class)
public class LemmatizerTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private Lemmatizer lemmatizer;

    @Before
    public void setUp() throws Exception {
        YouDaoApplication.init(RuntimeEnvironment.getApplication(), "test-key");
        // Storage write permission is granted on the shadow application before the dictionary is
        // loaded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Recorder.copyLocaldict(tmp.getRoot());
        Recorder r = new Recorder();
        new TranslatorOffline().initWordDict(dir.getPath(), false, r);
        // Setup fails here if the dictionary did not load, so no lemma assertion runs against a
        // missing dictionary.
        assertEquals("success", r.last);
        // The lemmatizer reads the copied folder, which holds IrregularWords next to the
        // dictionary data.
        Lemmatizer.setDictPath(dir.getPath());
        lemmatizer = Lemmatizer.getInstance();
    }

    private void assertLemma(String base, String word) {
        // The word serves as the failure message. A null base means lemmatize must return an empty
        // list.
        assertEquals(word, base == null ? Collections.emptyList() : Collections.singletonList(base), lemmatizer.lemmatize(word));
    }

    @Test
    public void regularFormsNeedTheDictionaryTag() {
        assertLemma("book", "books");
        assertLemma("city", "cities");
        assertLemma("leaf", "leaves");
        assertLemma("knife", "knives");
        assertLemma("box", "boxes");
        assertLemma("go", "goes");
        assertLemma("study", "studied");
        assertLemma("make", "making");
        assertLemma("save", "saved");
        assertLemma("argue", "arguing");
        assertLemma("see", "seeing");
        // cats is expected to yield no base form with this dictionary, unlike books.
        assertLemma(null, "cats");
    }

    @Test
    public void doubledConsonantFollowsThePronunciation() {
        assertLemma("stop", "stopped");
        assertLemma("run", "running");
        assertLemma("prefer", "preferred");
        assertLemma("visit", "visited");
        // visitted gets no base form even though visit exists, while stopped, running and
        // preferred undo the doubling.
        assertLemma(null, "visitted");
    }

    @Test
    public void irregularSuffixAndExcludedEntries() {
        assertLemma("child", "children");
        // went and gone both lead back to go.
        assertLemma("go", "went");
        assertLemma("go", "gone");
        assertLemma("woman", "women");
        assertLemma("understand", "understood");
        // evening yields no base form rather than a stripped stem.
        assertLemma(null, "evening");
    }
}
