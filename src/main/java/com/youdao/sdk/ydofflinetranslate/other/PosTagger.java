package com.youdao.sdk.ydofflinetranslate.other;

import com.youdao.dict.parser.YDLocalDictEntity;
import com.youdao.sdk.ydtranslate.DictParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part-of-speech marks and pronunciations of a word, taken from the loaded dictionary. An unknown
 * word, or no dictionary, gives empty arrays.
 */
public class PosTagger {
    /**
     * A mark is the lowercase abbreviation with its dot that opens a translation, as "vt." in
     * "vt. 停止".
     */
    private static final Pattern POS_MARK = Pattern.compile("^([a-z]+\\.)\\s");

    public String[] getPosTags(String word) {
        List<String> tags = new ArrayList<>();
        YDLocalDictEntity entity = DictParser.lookup(word);
        if (entity != null) {
            for (String translation : entity.translations) {
                Matcher matcher = POS_MARK.matcher(translation);
                if (matcher.find()) {
                    tags.add(matcher.group(1));
                }
            }
        }
        return tags.toArray(new String[0]);
    }

    /**
     * The non-empty ones of phone, ukphone and usphone, in that order.
     */
    public String[] getPhonetics(String word) {
        List<String> phonetics = new ArrayList<>();
        YDLocalDictEntity entity = DictParser.lookup(word);
        if (entity != null) {
            for (String phonetic : new String[]{entity.phonetic, entity.phoneticUK, entity.phoneticUS}) {
                if (!StringUtils.isEmpty(phonetic)) {
                    phonetics.add(phonetic);
                }
            }
        }
        return phonetics.toArray(new String[0]);
    }
}
