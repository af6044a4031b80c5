/*
 * Builds an edition's table of contents from JSON and answers text-to-speech and sharing queries
 * about it. fromJson reads the orientation and the ordered list of content URLs. addSections
 * parses the sections of articles and numbers each article by its position in that list.
 * addMetadata loads per-article texts and the site address through Gson. Article numbers come from
 * contents, so fromJson must run before addSections, or every article gets number 0. The TTS and
 * sharing accessors then index the metadata articles by those numbers minus one.
 */
package com.dalsaria.abaker.model;

import com.dalsaria.abaker.ABakerApp;
import com.dalsaria.abaker.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.calvofen.R;

public class BookJson {

    private static final String NAME_PROPERTY = "name";
    private static final String ARTICLES_PROPERTY = "articles";
    private static final String CONTENTS_PROPERTY = "contents";
    private static final String SECTIONS_PROPERTY = "Sections";
    private static final String ORIENTATION_PROPERTY = "orientation";

    private static final String URL_PROPERTY = "Url";
    private static final String IMAGE_PROPERTY = "Image";
    private static final String TTS_PROPERTY = "articles";

    private boolean isTrial = false;

    private List<String> contents = new ArrayList<>();
    private List<Section> sections = new ArrayList<>();
    /**
     * Stays null until addMetadata succeeds, so each accessor below that reads it guards against
     * null first.
     */
    private Metadata metadata;
    private String orientation = "";
    private String magazineName;

    public String getOrientation() {
        return orientation;
    }

    public List<String> getContents() {
        return contents;
    }

    public String getMagazineName() {
        return magazineName;
    }

    public void setMagazineName(String magazineName) {
        this.magazineName = magazineName;
    }


    public List<Section> getSections() {
        return sections;
    }

    /**
     * Replaces contents instead of appending to it. If the orientation key exists but contents is
     * missing, orientation is already updated when the JSONException is thrown, while the old
     * contents list remains.
     */
    public void fromJson(String data) throws JSONException, ParseException {
        JSONObject jsonObject = new JSONObject(data);

        orientation = jsonObject.getString(ORIENTATION_PROPERTY);
        JSONArray contentJson = jsonObject.getJSONArray(CONTENTS_PROPERTY);
        contents = new ArrayList<>();
        for (int i = 0; i < contentJson.length(); i++) {
            contents.add(contentJson.getString(i));
        }
    }

    /**
     * Appends to the existing sections, so a second call adds duplicates. A JSONException stops
     * parsing at the failing section and silently keeps the sections added before it.
     */
    public void addSections(String data) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(data);
            JSONArray contentJson = jsonObject.getJSONArray(SECTIONS_PROPERTY);

            for (int i = 0; i < contentJson.length(); i++) {
                JSONObject sectionJson = contentJson.getJSONObject(i);
                Section sect = parseSection(sectionJson);
                sections.add(sect);
            }
        } catch (JSONException e) {
            // parse errors are ignored
        }
    }

    /**
     * Malformed JSON is only logged, and metadata keeps its previous value.
     */
    public void addMetadata(String data) {
        Gson gson = new Gson();

        try {
            metadata = gson.fromJson(data, Metadata.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }


    }


    private Section parseSection(JSONObject jsonObject) throws JSONException {
        Section section;
        String sectionName = jsonObject.getString(NAME_PROPERTY);
        section = new Section(sectionName);

        JSONArray articlesJS = jsonObject.getJSONArray(ARTICLES_PROPERTY);
        for (int i = 0; i < articlesJS.length(); i++) {
            JSONObject articleJS = articlesJS.getJSONObject(i);
            Article article = parseArticle(articleJS);


            section.addArticle(article);

        }

        return section;
    }

    /**
     * Both the "Url" and "Image" keys are required and case-sensitive. A missing key throws, and
     * that aborts the whole addSections pass.
     */
    private Article parseArticle(JSONObject jsonObject) throws JSONException {
        String url = jsonObject.getString(URL_PROPERTY);
        String image = jsonObject.getString(IMAGE_PROPERTY);
        int articleNo = findArticleNumber(url);
        return new Article(url, image, articleNo);
    }

    /**
     * Linear search that returns the first matching index. For example, with contents ["a.html",
     * "b.html"], the URL "b.html" gives 1. An unmatched URL gives 0, which cannot be told apart
     * from the first content entry.
     */
    private int findArticleNumber(String url) {
        for (int i = 0; i < contents.size(); i++) {
            String content = contents.get(i);
            if (content.equals(url)) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Get tts string for given article
     *
     * @param articleNumber article number in contents array
     * @return tts string for article (if found) or an empty string (if not found)
     */
    public String getTtsString(int articleNumber) {
        // Article number n maps to metadata article n-1, so number 0 has no text. With 3 metadata
        // articles, number 3 reads index 2, while number 4 fails the size check and yields "".
        if ((metadata == null) || (metadata.getArticles() == null) || (metadata.getArticles().size() < articleNumber) || (articleNumber == 0)) {
            return "";
        }

        return (metadata.getArticles().get(articleNumber - 1).getText());
    }

    /**
     * Uses the same n-1 offset and returns null for any number outside 1..size.
     */
    public Art getShareData(int articleNumber) {
        if (metadata != null && metadata.getArticles() != null && (articleNumber - 1) >= 0
                && (articleNumber - 1) < metadata.getArticles().size()) {
            return metadata.getArticles().get(articleNumber - 1);
        }
        return null;
    }

    /**
     * TTS needs more than one metadata article and the isTTSOn boolean resource set to true.
     */
    public boolean isTTSON() {
        boolean tts = true;
        if ((metadata == null) || (metadata.getArticles() == null)) {
            tts = false;
        } else if ((metadata.getArticles().size() <= 1) || !ABakerApp.getContext().getResources().getBoolean(R.bool.isTTSOn)) {
            tts = false;
        }
        return tts;

    }

    public boolean isSharingON() {
        // The short-circuit means getShareURL runs only when metadata is non-null. Sharing is on
        // only when the site address is non-empty.
        return !(metadata == null || metadata.getArticles() == null) && !StringUtils.isEmpty(getShareURL());
    }


    public boolean isTrial() {
        return isTrial;
    }

    public void setTrial(boolean trial) {
        isTrial = trial;
    }

    public String getShareURL() {
        return metadata.getSiteAddress();
    }

}
