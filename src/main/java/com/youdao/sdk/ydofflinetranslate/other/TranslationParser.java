package com.youdao.sdk.ydofflinetranslate.other;

import com.youdao.sdk.ydtranslate.Translate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the line engine's answer, {"translation": ["...", ...]}.
 */
public class TranslationParser {
    /**
     * The input as query with the answer's translations, or null when the answer is not JSON or
     * has no "translation" array.
     */
    public static Translate parse(String input, String json) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("translation");
            List<String> translations = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                translations.add(array.getString(i));
            }
            Translate translate = new Translate();
            translate.setQuery(input);
            translate.setTranslations(translations);
            return translate;
        } catch (JSONException e) {
            return null;
        }
    }
}
