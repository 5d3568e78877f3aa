package com.youdao.sdk.ydtranslate;

import java.io.Serializable;
import java.util.List;

/**
 * One lookup result: the query, its direction and pronunciation language, the line translations
 * and the dictionary explanations, stored as passed to the setters.
 */
public class Translate implements Serializable {

    private String query;
    private String from;
    private String to;
    private String le;
    private List<String> translations;
    private List<String> explains;

    public void setQuery(String query) {
        this.query = query;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setLe(String le) {
        this.le = le;
    }

    public List<String> getTranslations() {
        return this.translations;
    }

    public void setTranslations(List<String> translations) {
        this.translations = translations;
    }

    public List<String> getExplains() {
        return this.explains;
    }

    public void setExplains(List<String> explains) {
        this.explains = explains;
    }
}
