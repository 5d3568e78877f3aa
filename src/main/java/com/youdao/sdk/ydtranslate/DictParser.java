package com.youdao.sdk.ydtranslate;

import android.content.Context;

import com.youdao.dict.parser.YDLocalDictEntity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The loaded offline dictionary, shared by every translator. The file is UTF-8 text with one entry
 * a line, "word<TAB>json", the json being what YDLocalDictEntity.parseFromJSON reads. Lines without
 * a tab are skipped.
 */
public class DictParser {

    private static volatile Map<String, String> entries;

    /**
     * Reads the dictionary at path from the context's assets, or from the file system when context
     * is null, and replaces the loaded one. Returns false when the file cannot be read; the
     * dictionary is then unloaded.
     */
    public static boolean load(Context context, String path) {
        entries = null;
        Map<String, String> map = new HashMap<>();
        BufferedReader reader = null;
        try {
            InputStream in = context != null ? context.getAssets().open(path) : new FileInputStream(path);
            reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (tab > 0) {
                    map.put(line.substring(0, tab), line.substring(tab + 1));
                }
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        entries = map;
        return true;
    }

    public static boolean isInited() {
        return entries != null;
    }

    /**
     * The entry for exactly this word, or null when it is absent or nothing is loaded.
     */
    public static YDLocalDictEntity lookup(String word) {
        Map<String, String> map = entries;
        if (map == null || word == null) {
            return null;
        }
        String json = map.get(word);
        if (json == null) {
            return null;
        }
        return YDLocalDictEntity.parseFromJSON(json, word);
    }
}
