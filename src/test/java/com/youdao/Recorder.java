/*
 * Test helper that implements three SDK listener interfaces by storing whatever arrived last in
 * the public last field. It also offers two static file helpers that tests use to prepare data
 * folders.
 */
package com.youdao;

import com.youdao.sdk.ydtranslate.EnLineNMTTranslator;
import com.youdao.sdk.ydtranslate.EnWordTranslator;
import com.youdao.sdk.ydtranslate.Translate;
import com.youdao.sdk.ydtranslate.TranslateErrorCode;
import com.youdao.sdk.ydtranslate.TranslateListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/** Keeps the last answer a listener of the library got; "success" for a successful init. */
public class Recorder implements EnWordTranslator.EnWordInitListener, EnLineNMTTranslator.EnLineInitListener, TranslateListener {
    public Object last;
    public String requestId;

    /**
     * Stores the string "success", so tests can compare init outcomes with assertEquals against
     * either that string or an error code.
     */
    public void success() { last = "success"; }

    public void fail(TranslateErrorCode code) { last = code; }

    /**
     * Error callbacks overwrite last with the code and also keep the request id.
     */
    public void onError(TranslateErrorCode code, String requestId) { last = code; this.requestId = requestId; }

    public void onResult(Translate result, String input, String requestId) { last = result; }

    /**
     * Batch results store only the result list, and the inputs and errors are dropped.
     */
    public void onResult(List<Translate> results, List<String> inputs, List<TranslateErrorCode> errors, String requestId) { last = results; }

    /** The shipped data folder copied to storage, as the README tells the caller to do. */
    public static File copyLocaldict(File dir) throws IOException {
        // Source paths are relative to the working directory, so tests must run from the module
        // root. Files.copy throws if a target file already exists.
        for (String name : new String[]{"localdict.datx", "IrregularWords"}) {
            Files.copy(new File("src/main/assets/localdict", name).toPath(), new File(dir, name).toPath());
        }
        return dir;
    }

    public static void touch(File dir, String path) throws IOException {
        File f = new File(dir, path);
        // Parents are created first, so nested paths such as e2c/e2c.ini work in an empty folder.
        // An existing file is left as it is.
        f.getParentFile().mkdirs();
        f.createNewFile();
    }
}
