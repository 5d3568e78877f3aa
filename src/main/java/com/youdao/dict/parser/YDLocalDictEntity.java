/*
 * Holds one dictionary lookup result built from a JSON string: the word, its phonetics, a
 * pronunciation type code, flattened translation lines and the parsed JSON. parseFromJSON is the
 * entry point. It first tries the full layout, where "word" is an array whose first entry carries
 * the phonetic and speech fields. If that fails, it falls back to an object layout that yields
 * translations only. getTransArray walks the full layout separately for parseFromJSON, and parse
 * errors are swallowed, so every path returns an entity, possibly holding only the word.
 */
package com.youdao.dict.parser;

import com.youdao.sdk.ydofflinetranslate.other.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YDLocalDictEntity implements Serializable
{
    public static final String[] WORD_FORM =
    { "比较级", "名词", "第三人称单数", "现在分词", "复数", "过去式", "最高级", "过去分词" };

    public String word = null;

    public String phonetic = null;

    public String phoneticUK = null;

    public String phoneticUS = null;

    public String phoneticType = null;

    public Boolean pronoucer = true;

    /**
     * Set only on the full-layout path, as its last step; it stays null after a parse failure or
     * on the fallback layout.
     */
    public JSONObject json = null;

    /**
     * parseFromJSON replaces this list rather than appending to it; it stays empty when nothing
     * parses.
     */
    public ArrayList<String> translations = new ArrayList<String>();

    public ArrayList<String> synonyms = new ArrayList<String>(1);

    public ArrayList<WordForm> wordForms = new ArrayList<WordForm>();

    public int studyType;

    public static class WordForm
    {
        public int formIndex;

        public String formText;

        public WordForm( int formindex, String formText )
        {
            this.formIndex = formindex;
            this.formText = formText;
        }
    }

    /**
     * Flattens word[i].trs[j].tr[k].l.i into one string per tr entry, across every word entry.
     * Plain strings are appended as they are and empty ones are skipped. Objects contribute their
     * "#text" value, and other types are ignored. For i = ["to ", {"#text":"run"}, ""] the entry
     * is "to run". A missing key, a wrong type or a null json ends the walk, and the lines
     * gathered so far are returned.
     */
    public static ArrayList<String> getTransArray( JSONObject json )
    {
        ArrayList<String> transArray = new ArrayList<String>();
        try
        {
            JSONArray wordArr = json.getJSONArray( "word" );
            for ( int i = 0; i < wordArr.length(); i++ )
            {
                JSONArray trsArray = wordArr.getJSONObject( i ).getJSONArray( "trs" );
                for ( int j = 0; j < trsArray.length(); j++ )
                {
                    JSONArray trArray = trsArray.getJSONObject( j ).getJSONArray( "tr" );
                    for ( int k = 0; k < trArray.length(); k++ )
                    {
                        JSONObject lObj = trArray.getJSONObject( k ).getJSONObject( "l" );
                        JSONArray iArray = lObj.getJSONArray( "i" );
                        StringBuffer sb = new StringBuffer();
                        for ( int z = 0; z < iArray.length(); z++ )
                        {
                            Object o = iArray.get( z );
                            if ( ( o instanceof String ) && !StringUtils.isEmpty( ( String ) o ) )
                            {
                                sb.append( ( String ) o );
                            }
                            else if ( o instanceof JSONObject )
                            {
                                JSONObject jsonObject = ( JSONObject ) o;
                                sb.append( jsonObject.getString( "#text" ) );
                            }
                        }
                        transArray.add( sb.toString() );
                    }
                }
            }
        }
        catch ( Exception e )
        {
        }
        return transArray;
    }

    public static YDLocalDictEntity parseFromJSON( String jsonString, String word )
    {
        // The entity starts out carrying only the given word, so malformed JSON returns it in that
        // bare state.
        YDLocalDictEntity entity = new YDLocalDictEntity();
        entity.word = word;
        JSONObject json = null;
        try
        {
            json = new JSONObject( jsonString );
        }
        catch ( Exception e )
        {
            return entity;
        }

        JSONObject wordObj = null;
        try
        {
            // Throws when "word" is absent, is not an array or is empty, which switches to the
            // fallback object layout below.
            wordObj = json.optJSONArray( "word" ).getJSONObject( 0 );
        }
        catch ( Exception e )
        {
            try
            {
                JSONArray simpleArray;
                JSONObject trans = json.optJSONObject( "word" );
                JSONObject heads = trans.optJSONObject( "head" );
                ArrayList<String> transArray = new ArrayList<String>();
                // Prefers the head.simple strings; if head or simple is missing, the resulting
                // exception switches to the jmsy text of the first phrase in the first sense.
                try
                {
                    simpleArray = heads.optJSONArray( "simple" );

                    for ( int i = 0; i < simpleArray.length(); i++ )
                    {
                        transArray.add( simpleArray.getString( i ) );
                    }
                }
                catch ( Exception ex )
                {
                    simpleArray = trans.optJSONArray( "sense" ).optJSONObject( 0 ).optJSONArray( "phrList" );
                    transArray.add( simpleArray.optJSONObject( 0 ).optString( "jmsy" ) );
                }
                entity.translations = transArray;
            }
            catch ( Exception ex )
            {
            }
            // Fallback exit: phonetics, phoneticType and json remain null here.
            return entity;
        }
        try
        {
            // optString gives an empty string for a missing key, so these fields are non-null on
            // this path.
            entity.phonetic = wordObj.optString( "phone" );
            entity.phoneticUK = wordObj.optString( "ukphone" );
            entity.phoneticUS = wordObj.optString( "usphone" );
            // Reads from the whole JSON, so the translations cover every word entry, not only the
            // first one used for phonetics.
            entity.translations = getTransArray( json );

            entity.phoneticType = null;

            String usTag = wordObj.optString( "usspeech" );
            String ukTag = wordObj.optString( "ukspeech" );
            String phTag = wordObj.optString( "speech" );

            // A UK speech tag containing "&type=1" yields "3A" or "3B" when the US tag has type 2
            // or 3, and "1" otherwise. Without it, a US tag yields "2A", "2B" or "0". A plain
            // speech field alone yields "0", and with none of these phoneticType stays null.
            // Example: ukspeech with "&type=1" and usspeech with "&type=3" give "3B".
            if ( !StringUtils.isEmpty( ukTag ) && ukTag.contains( "&type=1" ) )
            {
                if ( !StringUtils.isEmpty( usTag ) )
                {
                    if ( usTag.contains( "&type=2" ) )
                    {
                        entity.phoneticType = "3A";
                    }
                    else if ( usTag.contains( "&type=3" ) )
                    {
                        entity.phoneticType = "3B";
                    }
                    else
                    {
                        entity.phoneticType = "1";
                    }
                }
                else
                {
                    entity.phoneticType = "1";
                }
            }
            else if ( !StringUtils.isEmpty( usTag ) )
            {
                if ( usTag.contains( "&type=2" ) )
                    entity.phoneticType = "2A";
                else if ( usTag.contains( "&type=3" ) )
                    entity.phoneticType = "2B";
                else
                    entity.phoneticType = "0";
            }
            else
            {
                if ( !StringUtils.isEmpty( phTag ) )
                {
                    entity.phoneticType = "0";
                }
            }

            entity.json = json;
        }
        catch ( Exception e )
        {
        }
        return entity;
    }
}
