/*
 * Parses sample JSON in both entry shapes and checks the fields of the resulting entity, including
 * that input which is not JSON still yields an entity.
 */
package com.youdao.dict.parser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.*;

/** A dictionary entry in the full and in the simple format. */
@RunWith(RobolectricTestRunner.class)
public class YDLocalDictEntityTest {

    @Test
    public void fullFormatGivesPhoneticsSpeechTypeAndTranslationsOfEveryTr() {
        String json = "{\"word\":[{\"phone\":\"buk\",\"ukphone\":\"buk\",\"ukspeech\":\"book&type=1\",\"usspeech\":\"book&type=2\","
                + "\"trs\":[{\"tr\":[{\"l\":{\"i\":[\"n. \",{\"#text\":\"书\"},\"\",\"；书籍\"]}}]},{\"tr\":[{\"l\":{\"i\":[\"vt. \",\"预订\"]}}]}]}]}";
        YDLocalDictEntity e = YDLocalDictEntity.parseFromJSON(json, "book");
        // The input has no US phonetic, so phoneticUS comes back as an empty string rather than
        // null.
        assertEquals("buk", e.phoneticUK);
        assertEquals("", e.phoneticUS);
        // phoneticType is asserted as the literal 3A for this input.
        assertEquals("3A", e.phoneticType);
        // Each tr becomes one line made of its i pieces, plain strings and #text values alike,
        // joined with no separator. Example: "n. ", "书", "" and "；书籍" give "n. 书；书籍".
        assertEquals(Arrays.asList("n. 书；书籍", "vt. 预订"), e.translations);
        assertNotNull(e.json);
    }

    @Test
    public void simpleFormatsReadHeadSimpleOrFirstPhrase() {
        YDLocalDictEntity head = YDLocalDictEntity.parseFromJSON("{\"word\":{\"head\":{\"simple\":[\"book\",\"volume\"]}}}", "书");
        assertEquals(Arrays.asList("book", "volume"), head.translations);
        assertNull(head.phonetic);
        // In the head format no phonetic is set and the raw json is not kept.
        assertNull(head.json);

        YDLocalDictEntity phr = YDLocalDictEntity.parseFromJSON(
                "{\"word\":{\"sense\":[{\"phrList\":[{\"jmsy\":\"hello\"},{\"jmsy\":\"hi\"}]}]}}", "你好");
        // Only the first phrase's jmsy is taken, so "hi" is dropped.
        assertEquals(Collections.singletonList("hello"), phr.translations);

        YDLocalDictEntity bad = YDLocalDictEntity.parseFromJSON("not json", "x");
        // Input that cannot be parsed still returns an entity holding the queried word and an
        // empty translation list.
        assertEquals("x", bad.word);
        assertTrue(bad.translations.isEmpty());
    }
}
