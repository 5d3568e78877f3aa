/*
 * Produces candidate base forms (lemmas) of an English word by undoing plural, third-person, past,
 * past-participle and -ing inflections. A single shared instance loads an IrregularWords rule file
 * into per-part-of-speech tables of exception forms, suffix rules and excluded words, and also
 * fills a table of phoneme codes. It reloads only when the dictionary path changes. lemmatize runs
 * five add*Lemmas steps in order. Each step first takes a lemma from the tables, then strips
 * regular endings to propose stems. A stem is kept only if generating its inflections again (from
 * the tables or from spelling rules, with a pronunciation check for consonant doubling) gives back
 * the input word, and PosTagger gives the stem a matching part-of-speech label.
 */
package com.youdao.sdk.ydofflinetranslate.other;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Lemmatizer {
    /**
     * Created lazily under the class lock in getInstance and reused afterwards.
     */
    private static Lemmatizer instance;
    /**
     * Base directory of the IrregularWords file; loadIrregularWords appends "/IrregularWords" to
     * it.
     */
    private static String dictPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Youdao/localdict/";
    private static Context appContext;
    /**
     * Volatile so that a reset by setDictPath on one thread is seen by getInstance. It becomes
     * true only after loadIrregularWords finishes without an IOException.
     */
    private static volatile boolean dataLoaded;
    /**
     * Slot indexes shared by all five per-slot arrays below: plural nouns, third-person verbs,
     * past, past participle and -ing.
     */
    private final int nounIndex = 0;
    private final int verbIndex = 1;
    private final int pastIndex = 2;
    private final int pastParticipleIndex = 3;
    private final int ingIndex = 4;
    private final int posCount = 5;
    /**
     * Tag names from the rule file with a dot appended, matched by position to the slots; for
     * example a line tagged "VBD" fills slot 2.
     */
    private final String[] posMarkers = new String[]{"NNS.", "VBZ.", "VBD.", "VBN.", "VBG."};
    /**
     * Shared zero-length result, also passed to toArray as the array type.
     */
    private final String[] emptyArray = new String[0];
    /**
     * Dictionary labels that hasPosTag accepts per slot: slot 0 accepts only "n.", and slots 1 to
     * 4 all accept the same verb labels.
     */
    private final String[][] posAbbreviations = new String[][]{new String[]{"n."}, new String[]{"v.", "vt.", "vi.", "vbl."}, new String[]{"v.", "vt.", "vi.", "vbl."}, new String[]{"v.", "vt.", "vi.", "vbl."}, new String[]{"v.", "vt.", "vi.", "vbl."}};
    /**
     * Words from NON lines; the matching add*Lemmas step ignores such a word entirely.
     */
    private Set<String>[] excludedWords = new HashSet[posCount];
    /**
     * Base word mapped to its listed inflected forms from exact rule lines; read by lookupForms.
     */
    private Map<String, String[]>[] irregularForms = new HashMap[posCount];
    /**
     * Base ending mapped to inflected endings from SUF lines; the ending replaces a word's
     * matching suffix.
     */
    private Map<String, String[]>[] irregularSuffixForms = new HashMap[posCount];
    /**
     * Inflected form mapped to its base; this is the inverse of irregularForms and is read by
     * lookupBase.
     */
    private Map<String, String>[] exactLemmas = new HashMap[posCount];
    /**
     * Inflected ending mapped to base ending from SUF lines.
     */
    private Map<String, String>[] suffixLemmas = new HashMap[posCount];
    /**
     * Filled by initialize. Keys are multi-character phoneme tokens and values are small integer
     * codes tested by the is*Phoneme range checks.
     */
    private Map<String, Integer> phonemeCodes = new HashMap<>();
    /**
     * Supplies part-of-speech labels and phonetic transcriptions for words.
     */
    private PosTagger tagger = new PosTagger();

    /**
     * Instances come only from getInstance.
     */
    private Lemmatizer() {
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * Also clears dataLoaded, so the next getInstance reloads the tables from the new path into
     * the existing instance.
     */
    public static void setDictPath(String path) {
        dictPath = path;
        dataLoaded = false;
    }



    /**
     * Adds singular candidates of a plural noun to list. Excluded words and acronyms such as "USA"
     * are skipped. The ending checks are independent, so one word can yield several stems. For
     * example, "leaves" tries "leaf" and "leafe" through -ves, "leav" through -es and "leave"
     * through -s. A stem is kept only if its nounPluralForms contain "leaves" and it has a noun
     * label.
     */
    private void addNounLemmas(String word, List<String> list, int startIndex) {
        if (!this.excludedWords[nounIndex].contains(word) && !this.isAcronym(word)) {
            String lemma = this.lookupBase(this.exactLemmas[nounIndex], this.suffixLemmas[nounIndex], word);
            String stem;
            if (lemma != null) {
                this.addUnique(list, lemma, startIndex);
            }

            // Consonant-y plurals, e.g. "cities" gives the stem "city".
            if (word.endsWith("ies")) {
                stem = word.substring(0, word.length() - 3) + "y";
                if (this.containsString(this.nounPluralForms(stem), word) && this.hasPosTag(stem, nounIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("ves")) {
                stem = word.substring(0, word.length() - 3) + "f";
                if (this.containsString(this.nounPluralForms(stem), word) && this.hasPosTag(stem, nounIndex)) {
                    this.addUnique(list, stem, startIndex);
                }

                // Second -ves candidate with an e, e.g. "knives" gives "knife" after "knif" fails.
                stem = stem + "e";
                if (this.containsString(this.nounPluralForms(stem), word) && this.hasPosTag(stem, nounIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            // The -es and -s checks also run on words already handled above. For example, "boxes"
            // gives "box" here, and the -s check then tries "boxe", which is kept only if it
            // passes the same two checks.
            if (word.endsWith("es")) {
                stem = word.substring(0, word.length() - 2);
                if (this.containsString(this.nounPluralForms(stem), word) && this.hasPosTag(stem, nounIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("s")) {
                stem = word.substring(0, word.length() - 1);
                if (this.containsString(this.nounPluralForms(stem), word) && this.hasPosTag(stem, nounIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

        }
    }

    /**
     * The line is "base form form ..." and must contain a space. formsByBase collects forms per
     * base across lines, and baseByForm maps each form back to its base; a form listed under two
     * bases keeps the later one.
     */
    private void parseRule(String line, Map<String, Set<String>> formsByBase, Map<String, String> baseByForm) {
        int index = line.indexOf(' ');
        String base = line.substring(0, index);
        Set<String> forms;
        if (formsByBase.containsKey(base)) {
            forms = formsByBase.get(base);
        } else {
            forms = new HashSet<>();
        }

        String[] splitLine = line.substring(index + 1).split(" ");

        for(int i = 0; i < splitLine.length; ++i) {
            forms.add(splitLine[i]);
            baseByForm.put(splitLine[i], base);
        }

        formsByBase.put(base, forms);
    }

    /**
     * Scans only from startIndex, so entries before it are not checked for duplicates. The list
     * keeps first-added order.
     */
    private void addUnique(List<String> list, String word, int startIndex) {
        for(int i = startIndex; i < list.size(); ++i) {
            if (list.get(i).equals(word)) {
                return;
            }
        }

        list.add(word);
    }



    /**
     * True if any label from tagger.getPosTags(word) equals a label accepted for slot type. Slots
     * 1 to 4 all test verb labels, so a past-tense stem is tested for being a verb.
     */
    private boolean hasPosTag(String word, int type) {
        String[] posTags = tagger.getPosTags(word);

        for(int k = 0; k < posTags.length; ++k) {
            for(int i = 0; i < this.posAbbreviations[type].length; ++i) {
                if (posTags[k].equals(this.posAbbreviations[type][i])) {
                    return true;
                }
            }
        }

        return false;
    }

    // Parses the phonetic transcription into phoneme codes and checks how the word ends
    private boolean hasSyllableShape(String word, String phonetic) {
        // There is at most one phone per input character, so phonetic.length() slots are enough.
        int[] phones = new int[phonetic.length()];
        int i = 0;
        int k = 0;
        int phoneCount = 0;

        while(i < phonetic.length()) {
            // A plain character is used as its own char code. An '&' token is replaced below by
            // its phonemeCodes value, which is 0 to 10.
            k = phonetic.charAt(i);
            // Commas are skipped and add no phone.
            if (k == ',') {
                i = i + 1;
            } else {
                String dPhone;
                // An '&' starts a six-character token, so six characters must remain from i. The
                // token must be a key of phonemeCodes, or the whole phonetic fails.
                if (k == '&') {
                    dPhone = phonetic.substring(i, i + 6);
                    if (!this.phonemeCodes.containsKey(dPhone)) {
                        return false;
                    }

                    k = phonemeCodes.get(dPhone);
                    i += 6;
                } else {
                    ++i;
                }

                // Each new phone is tried as the second half of a pair with the previous phone.
                // The previous code is written as a digit if it is below 10, otherwise as its
                // character, and the new code is appended the same way. If the pair is a key, it
                // replaces the previous phone. For example, 't' then 'r' gives "tr" (code 24), and
                // 't' then an '&' token coded 6 gives "t6" (code 26), so each pair counts as one
                // consonant.
                if (phoneCount > 0) {
                    if (phones[phoneCount - 1] < 10) {
                        dPhone = Integer.toString(phones[phoneCount - 1]);
                    } else {
                        dPhone = Character.toString((char)phones[phoneCount - 1]);
                    }

                    if (k < 10) {
                        dPhone = dPhone + Integer.toString(k);
                    } else {
                        dPhone = dPhone + Character.toString((char)k);
                    }

                    if (this.phonemeCodes.containsKey(dPhone)) {
                        phones[phoneCount - 1] = this.phonemeCodes.get(dPhone);
                    } else {
                        phones[phoneCount] = k;
                        ++phoneCount;
                    }
                } else {
                    phones[phoneCount] = k;
                    ++phoneCount;
                }
            }
        }

        // This is true when the pronunciation ends consonant, vowel, consonant and either nothing
        // precedes, the phone before is a stress mark ('), or no earlier phone falls in
        // isLongVowelPhoneme.
        if (phoneCount >= 3 && this.isConsonantPhoneme(phones[phoneCount - 1]) && this.isVowelPhoneme(phones[phoneCount - 2]) && this.isConsonantPhoneme(phones[phoneCount - 3])) {
            // Exactly three phones means the whole pronunciation is the consonant-vowel-consonant
            // ending.
            if (phoneCount == 3) {
                return true;
            }

            if (phones[phoneCount - 4] == '\'') {
                return true;
            }

            for(i = 0; i < phoneCount - 3; ++i) {
                if (this.isLongVowelPhoneme(phones[i])) {
                    return false;
                }
            }

            return true;
        } else if (phoneCount >= 2 && word.endsWith("r") && this.isConsonantPhoneme(phones[phoneCount - 2]) && phones[phoneCount - 1] >= 11 && phones[phoneCount - 1] <= 15) {
            if (phoneCount == 2) {
                return true;
            } else if (phones[phoneCount - 3] == '\'') {
                return true;
            } else {
                // With three or more phones and no stress mark before the consonant, only a
                // three-phone pronunciation that starts with a consonant passes.
                return phoneCount == 3 && this.isConsonantPhoneme(phones[phoneCount - 3]);
            }
        } else {
            return false;
        }
    }

    /**
     * Exact, case-sensitive comparison; an empty array gives false.
     */
    private boolean containsString(String[] strings, String searched) {
        for(int i = 0; i < strings.length; ++i) {
            if (strings[i].equals(searched)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the exact exception forms if word is a key. Otherwise it tries suffixes from longest
     * to shortest, starting with the whole word and stopping before the last two characters, so
     * suffixes shorter than three characters are never tried. The first matching rule puts each
     * listed ending onto the unchanged prefix. For example, a rule from "man" to "men" would turn
     * "fireman" (i = 4) into "firemen". Returns null when nothing matches, and callers then fall
     * back to spelling rules.
     */
    private String[] lookupForms(Map<String, String[]> exceptions, Map<String, String[]> suffixForms, String word) {
        String[] forms = null;
        String suffix;
        if (exceptions.containsKey(word)) {
            forms = exceptions.get(word);
            return forms;
        } else {
            for(int i = 0; i < word.length() - 2; ++i) {
                suffix = word.substring(i);
                if (suffixForms.containsKey(suffix)) {
                    String[] endings = suffixForms.get(suffix);
                    forms = new String[endings.length];

                    for(int j = 0; j < forms.length; ++j) {
                        forms[j] = word.substring(0, i) + endings[j];
                    }

                    return forms;
                }
            }

            return forms;
        }
    }

    public static String getDictPath() {
        return dictPath;
    }

    /**
     * Codes 1 to 4 and 11 to 23 from phonemeCodes, or the plain characters 'i', 'e' and 'u'.
     */
    private boolean isLongVowelPhoneme(int code) {
        return 1 <= code && code <= 4 || 11 <= code && code <= 23 || "ieu".indexOf(code) != -1;
    }

    /**
     * Works like lookupForms in reverse. An exact exception comes first; otherwise the longest
     * matching suffix of at least three characters is replaced by its base ending. Returns null
     * when neither matches.
     */
    private String lookupBase(Map<String, String> exceptions, Map<String, String> suffixBase, String word) {
        String base = null;
        String suffix;
        if (exceptions.containsKey(word)) {
            base = exceptions.get(word);
        } else {
            for(int i = 0; i < word.length() - 2; ++i) {
                suffix = word.substring(i);
                if (suffixBase.containsKey(suffix)) {
                    return word.substring(0, i) + suffixBase.get(suffix);
                }
            }
        }

        return base;
    }

    /**
     * Works like addNounLemmas for third-person -s forms, without the acronym and -ves checks. A
     * stem must produce the word again through verbThirdPersonForms and carry a verb label.
     */
    private void addVerbLemmas(String word, List<String> list, int startIndex) {
        if (!this.excludedWords[verbIndex].contains(word)) {
            String lemma = this.lookupBase(this.exactLemmas[verbIndex], this.suffixLemmas[verbIndex], word);
            String stem;
            if (lemma != null) {
                this.addUnique(list, lemma, startIndex);
            }

            if (word.endsWith("ies")) {
                stem = word.substring(0, word.length() - 3) + "y";
                if (this.containsString(this.verbThirdPersonForms(stem), word) && this.hasPosTag(stem, verbIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("es")) {
                stem = word.substring(0, word.length() - 2);
                if (this.containsString(this.verbThirdPersonForms(stem), word) && this.hasPosTag(stem, verbIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("s")) {
                stem = word.substring(0, word.length() - 1);
                if (this.containsString(this.verbThirdPersonForms(stem), word) && this.hasPosTag(stem, verbIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

        }
    }

    /**
     * Same ranges as isLongVowelPhoneme except codes 11 to 15.
     */
    private boolean isVowelPhoneme(int code) {
        return 1 <= code && code <= 4 || 16 <= code && code <= 23 || "ieu".indexOf(code) != -1;
    }

    /**
     * The whole check-and-load runs under the class lock, so concurrent first calls create one
     * instance and load it once. If loading fails, dataLoaded stays false and every later call
     * runs initialize again.
     */
    public static Lemmatizer getInstance() {
        synchronized(Lemmatizer.class){
            if (instance == null) {
                instance = new Lemmatizer();
            }

            if (!dataLoaded) {
                instance.initialize();
            }
        }


        return instance;
    }

    /**
     * Tries, in order: -ied to y ("carried" gives "carry"); a doubled final consonant ("stopped"
     * gives "stop" when hasDoubledEnding accepts "stopp"); dropping -ed ("walked" gives "walk");
     * and dropping only -d ("liked" gives "like"). Each stem is kept only if its pastForms contain
     * the word and it has a verb label.
     */
    private void addPastLemmas(String word, List<String> list, int startIndex) {
        if (!this.excludedWords[pastIndex].contains(word)) {
            String lemma = this.lookupBase(this.exactLemmas[pastIndex], this.suffixLemmas[pastIndex], word);
            String stem;
            if (lemma != null) {
                this.addUnique(list, lemma, startIndex);
            }

            if (word.endsWith("ied")) {
                stem = word.substring(0, word.length() - 3) + "y";
                if (this.containsString(this.pastForms(stem), word) && this.hasPosTag(stem, pastIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("ed") && this.hasDoubledEnding(word.substring(0, word.length() - 2))) {
                stem = word.substring(0, word.length() - 3);
                if (this.containsString(this.pastForms(stem), word) && this.hasPosTag(stem, pastIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("ed")) {
                stem = word.substring(0, word.length() - 2);
                if (this.containsString(this.pastForms(stem), word) && this.hasPosTag(stem, pastIndex)) {
                    this.addUnique(list, stem, startIndex);
                }

                stem = word.substring(0, word.length() - 1);
                if (this.containsString(this.pastForms(stem), word) && this.hasPosTag(stem, pastIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

        }
    }



    /**
     * Codes 6 to 10 and 24 to 29, or one of the listed plain consonant letters.
     */
    private boolean isConsonantPhoneme(int code) {
        return 6 <= code && code <= 10 || 24 <= code && code <= 29 || "ptkfsbdgvzmnhrlwj".indexOf(code) != -1;
    }

    /**
     * Generates plurals of a candidate singular. Table forms are used when lookupForms finds any,
     * and nothing is returned without a noun label. Otherwise the rules apply in order: -f (but
     * not -ff) and -fe become -ves, consonant-y becomes -ies, endings s, x, sh, ch, z or
     * consonant-o take -es, and anything else takes -s. For example, "hero" gives "heroes" and
     * "radio" gives "radios".
     */
    private String[] nounPluralForms(String word) {
        String[] forms = lookupForms(this.irregularForms[nounIndex], this.irregularSuffixForms[nounIndex], word);
        if (forms != null) {
            return forms;
        } else if (!hasPosTag(word, nounIndex)) {
            return this.emptyArray;
        } else if (word.endsWith("f") && !word.endsWith("ff")) {
            return new String[]{word.substring(0, word.length() - 1) + "ves"};
        } else if (word.endsWith("fe")) {
            return new String[]{word.substring(0, word.length() - 2) + "ves"};
        } else if (word.length() >= 2 && word.endsWith("y") && !this.isVowel(word.charAt(word.length() - 2))) {
            return new String[]{word.substring(0, word.length() - 1) + "ies"};
        } else {
            return !word.endsWith("s") && !word.endsWith("x") && !word.endsWith("sh") && !word.endsWith("ch") && !word.endsWith("z") && (word.length() < 2 || !word.endsWith("o") || this.isVowel(word.charAt(word.length() - 2))) ? new String[]{word + "s"} : new String[]{word + "es"};
        }
    }

    /**
     * Resets every slot of all tables, then reads IrregularWords line by line. Each line has the
     * form "[SUF ][NON ]TAG words", and every prefix and the tag must be followed by a space. A
     * TAG that matches no posMarkers entry after adding a dot makes the line be ignored. NON lines
     * fill excludedWords. Other lines go through parseRule into the local forms-by-base maps and
     * the form-to-base fields.
     */
    private void loadIrregularWords() throws IOException {
        Map<String, Set<String>>[] exactForms = new HashMap[posCount];
        Map<String, Set<String>>[] suffixForms = new HashMap[posCount];
        boolean isSuffix = false;

        int pos;
        for(pos = 0; pos < posCount; ++pos) {
            this.excludedWords[pos] = new HashSet<>();
            this.irregularForms[pos] = new HashMap<>();
            this.irregularSuffixForms[pos] = new HashMap<>();
            this.exactLemmas[pos] = new HashMap<>();
            this.suffixLemmas[pos] = new HashMap<>();
            exactForms[pos] = new HashMap<>();
            suffixForms[pos] = new HashMap<>();
        }

        BufferedReader reader = null;
        String path = (new File(dictPath + "/IrregularWords")).getAbsolutePath();
        // With an app context, the same path is opened from the app's assets; otherwise the
        // absolute path on the file system is used.
        if(appContext != null){
            reader = new BufferedReader(new InputStreamReader(appContext.getAssets().open(dictPath + "/IrregularWords")));
        }else{
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
        }

        // The finally block closes the reader even when parsing throws.
        try {
            String line;
            while((line = reader.readLine()) != null) {
                pos = line.indexOf(' ');
                String type = line.substring(0, pos);
                // The flags are reset for each line. NON may follow SUF, as in "SUF NON VBD ...",
                // and then the excluded branch wins.
                isSuffix = false;
                String form=line;

                if (type.equals("SUF")) {
                    isSuffix = true;
                    form = line.substring(pos + 1);
                    pos = form.indexOf(' ');
                    type = form.substring(0, pos);
                }

                boolean isExcluded = false;
                if (type.equals("NON")) {
                    isExcluded = true;
                    form = form.substring(pos + 1);
                    pos = form.indexOf(' ');
                    type = form.substring(0, pos);
                }

                int thisPosIndex = -1;

                int i;
                for(i = 0; i < this.posMarkers.length; ++i) {
                    if (this.posMarkers[i].equals(type + ".")) {
                        thisPosIndex = i;
                        break;
                    }
                }

                if (thisPosIndex != -1) {
                    if (isExcluded) {
                        String[] excluded = form.substring(pos + 1).split(" ");

                        for(i = 0; i < excluded.length; ++i) {
                            this.excludedWords[thisPosIndex].add(excluded[i]);
                        }

                    } else if (!isSuffix) {
                        parseRule(form.substring(pos + 1), exactForms[thisPosIndex], this.exactLemmas[thisPosIndex]);
                    } else {

                        parseRule(form.substring(pos + 1), suffixForms[thisPosIndex], this.suffixLemmas[thisPosIndex]);
                    }
                }
            }
        } finally {
            reader.close();
        }

        // Sets become arrays only now, so forms of one base spread over several lines are merged.
        // Array order follows the set, not the file.
        for(pos = 0; pos < posCount; ++pos) {
            for(String base : exactForms[pos].keySet()) {
                this.irregularForms[pos].put(base, exactForms[pos].get(base).toArray(this.emptyArray));
            }

            for(String base : suffixForms[pos].keySet()) {
                this.irregularSuffixForms[pos].put(base, suffixForms[pos].get(base).toArray(this.emptyArray));
            }
        }

    }

    /**
     * Same steps as addPastLemmas, but checked against pastParticipleForms, so the VBN table
     * entries can differ from the VBD ones.
     */
    private void addPastParticipleLemmas(String word, List<String> list, int startIndex) {
        if (!this.excludedWords[pastParticipleIndex].contains(word)) {
            String lemma = this.lookupBase(this.exactLemmas[pastParticipleIndex], this.suffixLemmas[pastParticipleIndex], word);
            String stem;
            if (lemma != null) {
                this.addUnique(list, lemma, startIndex);
            }

            if (word.endsWith("ied")) {
                stem = word.substring(0, word.length() - 3) + "y";
                if (this.containsString(this.pastParticipleForms(stem), word) && this.hasPosTag(stem, pastParticipleIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("ed") && this.hasDoubledEnding(word.substring(0, word.length() - 2))) {
                stem = word.substring(0, word.length() - 3);
                if (this.containsString(this.pastParticipleForms(stem), word) && this.hasPosTag(stem, pastParticipleIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("ed")) {
                stem = word.substring(0, word.length() - 2);
                if (this.containsString(this.pastParticipleForms(stem), word) && this.hasPosTag(stem, pastParticipleIndex)) {
                    this.addUnique(list, stem, startIndex);
                }

                stem = word.substring(0, word.length() - 1);
                if (this.containsString(this.pastParticipleForms(stem), word) && this.hasPosTag(stem, pastParticipleIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

        }
    }



    /**
     * True for words of two or more characters made only of A to Z, '.' and '-'. For example,
     * "U.S." counts, while "A" and "Cats" do not.
     */
    private boolean isAcronym(String word) {
        if (word.length() > 1) {
            for(int i = 0; i < word.length(); ++i) {
                if ((word.charAt(i) < 'A' || word.charAt(i) > 'Z') && word.charAt(i) != '.' && word.charAt(i) != '-') {
                    return false;
                }
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Fills phonemeCodes, then loads the rule file, and runs again on every reload. The
     * IOException is printed and not rethrown. getInstance still returns the instance, and its
     * tables may then be empty or partly filled.
     */
    private void initialize() {
        // Six-character '&' tokens get codes 0 to 10. Two-character pairs get 11 to 29, and
        // hasSyllableShape uses them to join adjacent phones.
        this.phonemeCodes.put("&#593;", 0);
        this.phonemeCodes.put("&#230;", 1);
        this.phonemeCodes.put("&#596;", 2);
        this.phonemeCodes.put("&#652;", 3);
        this.phonemeCodes.put("&#601;", 4);
        this.phonemeCodes.put("&#603;", 5);
        this.phonemeCodes.put("&#643;", 6);
        this.phonemeCodes.put("&#240;", 7);
        this.phonemeCodes.put("&#658;", 8);
        this.phonemeCodes.put("&#952;", 9);
        this.phonemeCodes.put("&#331;", 10);
        // Codes 11 to 15 are the ':' pairs used by the r-final rule. Codes 16 to 23 are further
        // pairs counted by isVowelPhoneme, and 24 to 29 are pairs counted by isConsonantPhoneme.
        this.phonemeCodes.put("0:", 11);
        this.phonemeCodes.put("i:", 12);
        this.phonemeCodes.put("2:", 13);
        this.phonemeCodes.put("u:", 14);
        this.phonemeCodes.put("4:", 15);
        this.phonemeCodes.put("0i", 16);
        this.phonemeCodes.put("ei", 17);
        this.phonemeCodes.put("2i", 18);
        this.phonemeCodes.put("i4", 19);
        this.phonemeCodes.put("u4", 20);
        this.phonemeCodes.put("4u", 21);
        this.phonemeCodes.put("0u", 22);
        this.phonemeCodes.put("54", 23);
        this.phonemeCodes.put("tr", 24);
        this.phonemeCodes.put("ts", 25);
        this.phonemeCodes.put("t6", 26);
        this.phonemeCodes.put("dr", 27);
        this.phonemeCodes.put("dz", 28);
        this.phonemeCodes.put("d8", 29);


        try {
            this.loadIrregularWords();
            dataLoaded = true;
        } catch (IOException ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Tries a doubled consonant ("running" gives "run" when hasDoubledEnding accepts "runn"),
     * plain removal ("walking" gives "walk") and removal plus e ("making" gives "make"). Each stem
     * must produce the word again through ingForms and carry a verb label.
     */
    private void addIngLemmas(String word, List<String> list, int startIndex) {
        if (!this.excludedWords[ingIndex].contains(word)) {
            String lemma = this.lookupBase(this.exactLemmas[ingIndex], this.suffixLemmas[ingIndex], word);
            String stem;
            if (lemma != null) {
                this.addUnique(list, lemma, startIndex);
            }

            if (word.endsWith("ing") && this.hasDoubledEnding(word.substring(0, word.length() - 3))) {
                stem = word.substring(0, word.length() - 4);
                if (this.containsString(this.ingForms(stem), word) && this.hasPosTag(stem, ingIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

            if (word.endsWith("ing")) {
                stem = word.substring(0, word.length() - 3);
                if (this.containsString(this.ingForms(stem), word) && this.hasPosTag(stem, ingIndex)) {
                    this.addUnique(list, stem, startIndex);
                }

                stem = stem + "e";
                if (this.containsString(this.ingForms(stem), word) && this.hasPosTag(stem, ingIndex)) {
                    this.addUnique(list, stem, startIndex);
                }
            }

        }
    }

    /**
     * Only lowercase a, e, i, o and u count; 'y' and capital letters count as consonants.
     */
    private boolean isVowel(char c) {
        return "aeiou".indexOf(c) != -1;
    }

    /**
     * Same spelling rules as nounPluralForms without the -f and -fe cases, and gated by a verb
     * label. For example, "try" gives "tries" and "go" gives "goes".
     */
    private String[] verbThirdPersonForms(String word) {
        String[] forms = lookupForms(this.irregularForms[verbIndex], this.irregularSuffixForms[verbIndex], word);
        if (forms != null) {
            return forms;
        } else {
            if (!hasPosTag(word, verbIndex)) {
                return this.emptyArray;
            }

            return word.length() >= 2 && word.endsWith("y") && !this.isVowel(word.charAt(word.length() - 2)) ? new String[]{word.substring(0, word.length() - 1) + "ies"} : (!word.endsWith("s") && !word.endsWith("x") && !word.endsWith("sh") && !word.endsWith("ch") && !word.endsWith("z") && (word.length() < 2 || !word.endsWith("o") || this.isVowel(word.charAt(word.length() - 2))) ? new String[]{word + "s"} : new String[]{word + "es"});
        }
    }

    /**
     * Table forms come first. Otherwise consonant-y takes -ied, an accepted
     * consonant-vowel-consonant ending doubles its last letter ("stop" gives "stopped"), a final e
     * takes -d, and anything else takes -ed.
     */
    private String[] pastForms(String word) {
        String[] forms = lookupForms(this.irregularForms[pastIndex], this.irregularSuffixForms[pastIndex], word);
        if (forms != null) {
            return forms;
        } else {
            if (!hasPosTag(word, pastIndex)) {
                return this.emptyArray;
            }

            if (word.endsWith("y") && !this.isVowel(word.charAt(word.length() - 2))) {
                return new String[]{word.substring(0, word.length() - 1) + "ied"};
            }

            if (this.endsInConsonantVowelConsonant(word)) {
                return new String[]{word + word.substring(word.length() - 1) + "ed"};
            }

            return word.endsWith("e") ? new String[]{word + "d"} : new String[]{word + "ed"};
        }
    }

    /**
     * Same rules as pastForms, but it reads the past-participle tables.
     */
    private String[] pastParticipleForms(String word) {
        String[] forms = lookupForms(this.irregularForms[pastParticipleIndex], this.irregularSuffixForms[pastParticipleIndex], word);
        if (forms != null) {
            return forms;
        } else {
            if (!hasPosTag(word, pastParticipleIndex)) {
                return this.emptyArray;
            }

            if (word.endsWith("y") && !this.isVowel(word.charAt(word.length() - 2))) {
                return new String[]{word.substring(0, word.length() - 1) + "ied"};
            }

            if (this.endsInConsonantVowelConsonant(word)) {
                return new String[]{word + word.substring(word.length() - 1) + "ed"};
            }

            return word.endsWith("e") ? new String[]{word + "d"} : new String[]{word + "ed"};
        }
    }

    /**
     * Table forms come first. Otherwise an accepted consonant-vowel-consonant ending doubles
     * ("run" gives "running"), and a final e after a consonant or 'u' is dropped ("make" gives
     * "making", "argue" gives "arguing"). Anything else takes -ing ("see" gives "seeing").
     */
    private String[] ingForms(String word) {
        String[] forms = lookupForms(this.irregularForms[ingIndex], this.irregularSuffixForms[ingIndex], word);
        if (forms != null) {
            return forms;
        } else {
            if (!hasPosTag(word, ingIndex)) {
                return this.emptyArray;
            }

            if (this.endsInConsonantVowelConsonant(word)) {
                return new String[]{word + word.substring(word.length() - 1) + "ing"};
            }

            return word.length() >= 2 && word.endsWith("e") && (!this.isVowel(word.charAt(word.length() - 2)) || word.charAt(word.length() - 2) == 'u') ? new String[]{word.substring(0, word.length() - 1) + "ing"} : new String[]{word + "ing"};
        }
    }

    /**
     * True if any phonetic transcription of the word passes hasSyllableShape; an empty array gives
     * false.
     */
    private boolean matchesPattern(String word) {
        String[] phonetics = this.tagger.getPhonetics(word);
        for(int i = 0; i < phonetics.length; ++i) {
            if (this.hasSyllableShape(word, phonetics[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * The spelling test runs first on the last three letters and treats 'y' as a consonant, so
     * matchesPattern runs only when it passes. For example, "stop" passes the spelling test, and
     * its pronunciation then decides whether the letter doubles.
     */
    private boolean endsInConsonantVowelConsonant(String word) {
        return word.length() >= 3 && !this.isVowel(word.charAt(word.length() - 3)) && this.isVowel(word.charAt(word.length() - 2)) && !this.isVowel(word.charAt(word.length() - 1)) && this.matchesPattern(word);
    }

    /**
     * Tests a stem after the inflection is removed: it needs at least four letters and equal last
     * two letters, and without its final letter it must end consonant-vowel-consonant. For
     * example, "stopp" is tested through "stop".
     */
    private boolean hasDoubledEnding(String word) {
        return word.length() >= 4 && word.charAt(word.length() - 1) == word.charAt(word.length() - 2) && this.endsInConsonantVowelConsonant(word.substring(0, word.length() - 1));
    }

    /**
     * Runs the five steps into one list in a fixed order, so noun stems come first. addUnique with
     * start 0 keeps each lemma once across all steps. A word that no step recognizes gives an
     * empty list. The tables are filled only through getInstance.
     */
    public List<String> lemmatize(String word) {
        List<String> results = new ArrayList<>();
        this.addNounLemmas(word, results, 0);
        this.addVerbLemmas(word, results, 0);
        this.addPastLemmas(word, results, 0);
        this.addPastParticipleLemmas(word, results, 0);
        this.addIngLemmas(word, results, 0);
        return results;
    }
}
