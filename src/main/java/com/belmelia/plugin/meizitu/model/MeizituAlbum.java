/*
 * Holds one album entry from the listing JSON and is Serializable so a list of them can travel in
 * an Intent extra. The JSON constructor copies the id, three cover URLs, page URL and title as
 * strings, and parses width and height to int, falling back to 0. date, category and author are
 * set only through setters. toString dumps all instance fields into a JSON string by reflection,
 * for logging.
 */
package com.belmelia.plugin.meizitu.model;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

public class MeizituAlbum implements Serializable {
    /**
     * Fixed so that serialized albums in Intent extras stay compatible while the field layout
     * keeps matching.
     */
    private static final long serialVersionUID = -2964957044731931060L;
    
    /**
     * Keys read from each entry of the listing's "list" array.
     */
    private static final String PROP_PK = "pk";
    private static final String PROP_THUMBNAIL_PIC_S = "thumbnail_pic_s";
    private static final String PROP_THUMBNAIL_PIC_M = "thumbnail_pic_m";
    private static final String PROP_THUMBNAIL_PIC = "thumbnail_pic";
    private static final String PROP_URL = "url";
    private static final String PROP_TITLE = "title";
    private static final String PROP_THUMBNAIL_PIC_W = "thumbnail_pic_w";
    private static final String PROP_THUMBNAIL_PIC_H = "thumbnail_pic_h";
    
    private String id;
    private String smallCoverURL;
    private String mediumCoverURL;
    private String originalCoverURL;
    private String url;
    private String title;
    private int width;
    private int height;
    /**
     * Not filled by the JSON constructor; these stay null unless a setter is called.
     */
    private String date;
    private String category;
    private String author;
    
    /**
     * Leaves every string null and both sizes 0.
     */
    public MeizituAlbum() {
        
    }
    
    public MeizituAlbum(JSONObject dataObject) {
        // optString gives "" for a missing key, so these fields are never null after this
        // constructor.
        id = dataObject.optString(PROP_PK);
        smallCoverURL = dataObject.optString(PROP_THUMBNAIL_PIC_S);
        mediumCoverURL = dataObject.optString(PROP_THUMBNAIL_PIC_M);
        originalCoverURL = dataObject.optString(PROP_THUMBNAIL_PIC);
        url = dataObject.optString(PROP_URL);
        title = dataObject.optString(PROP_TITLE);
        try {
            // The width is read as text and parsed, so "640" gives 640; a missing key or a value
            // such as "640px" gives 0.
            width = Integer.parseInt(dataObject.getString(PROP_THUMBNAIL_PIC_W));
        } catch (NumberFormatException e) {
            width = 0;
        } catch (JSONException e) {
            width = 0;
        }
        
        try {
            // Same fallback as width: an absent or non-integer value gives 0.
            height = Integer.parseInt(dataObject.getString(PROP_THUMBNAIL_PIC_H));
        } catch (NumberFormatException e) {
            height = 0;
        } catch (JSONException e) {
            height = 0;
        }
    }
    
    public String getAuthor() {
        return author;
    }

    public String getCategory() {
        return category;
    }

    public String getDate() {
        return date;
    }

    public int getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }
    
    public String getMediumCoverURL() {
        return mediumCoverURL;
    }
    
    public String getOriginalCoverURL() {
        return originalCoverURL;
    }
    
    public String getSmallCoverURL() {
        return smallCoverURL;
    }
    
    public String getTitle() {
        return title;
    }
    
    public String getURL() {
        return url;
    }
    
    public int getWidth() {
        return width;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMediumCoverURL(String mediumCoverURL) {
        this.mediumCoverURL = mediumCoverURL;
    }

    public void setOriginalCoverURL(String originalCoverURL) {
        this.originalCoverURL = originalCoverURL;
    }

    public void setSmallCoverURL(String smallCoverURL) {
        this.smallCoverURL = smallCoverURL;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setURL(String url) {
        this.url = url;
    }

    public void setWidth(int width) {
        this.width = width;
    }
    
    @Override
    public String toString() {
        // Only fields declared in this class are read, so a subclass's own fields would be listed
        // but not inherited ones. Static fields such as serialVersionUID and the key names are
        // skipped.
        JSONObject jsonObject = new JSONObject();
        Class<?> clazz = getClass();
        Field[] fields = clazz.getDeclaredFields();
        for(Field field : fields) {
            if(!Modifier.isStatic(field.getModifiers())) {
                try {
                    // Needed because every instance field is private.
                    field.setAccessible(true);
                    // org.json drops a key whose value is null, so unset fields such as author are
                    // missing from the output rather than shown as null; a failure on one field is
                    // ignored and the rest are still added.
                    jsonObject.put(field.getName(), field.get(this));
                } catch(Exception e) {
                    // do nothing
                }
            }
        }
        return jsonObject.toString();
    }
}
