/*
 * A serialisable pair of a key and its list of meanings, read and written only through plain
 * getters and setters.
 */
package com.youdao.sdk.ydtranslate;

import java.io.Serializable;
import java.util.List;

public class WebExplain implements Serializable {
	
    private String key;
    private List<String> means;
    
    public String getKey() {
        return this.key;
    }

    public List<String> getMeans() {
        return this.means;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setMeans(List<String> means) {
        this.means = means;
    }
}
