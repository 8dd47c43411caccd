package com.elrerel.download;

import android.content.ContentValues;

import com.elrerel.defaultClasses.BaseModel;
import com.elrerel.defaultClasses.BaseObject;
import com.elrerel.defaultClasses.Factory;

/**
 * Eén download: een gewone URL, of een actie van de call collector met haar POST waarden.
 */
public class Download {
    private final BaseObject baseObject;
    private final String url;
    private final String action;
    private final ContentValues post;
    private final boolean useingOAuth;
    private final String fileName;
    /**
     * These counters are ints, so sizes above about 2 GB overflow.
     */
    private int fileSize;
    private int amountDownloadedSoFar;
    private boolean gelukt;

    /**
     * Download via een URL.
     * @param baseObject het object dat de download vraagt, of null
     * @param url de URL van het bestand
     * @param fileName de naam waaronder het bestand in de map van de app komt
     */
    public Download(BaseObject baseObject, String url, String fileName) {
        // With a URL, action and post stay null and isUrl is true.
        this(baseObject, url, null, null, false, fileName);
    }

    /**
     * Download via een actie van de call collector.
     * @param baseObject het object dat de download vraagt, of null
     * @param action de actie, ook de naam waaronder de server het bestand terugstuurt
     * @param post de parameters van de actie
     * @param useingOAuth of het access token moet worden meegestuurd
     * @param fileName de naam waaronder het bestand in de map van de app komt
     */
    public Download(BaseObject baseObject, String action, ContentValues post, boolean useingOAuth, String fileName) {
        // With an action, url is null and isUrl is false.
        this(baseObject, null, action, post, useingOAuth, fileName);
    }

    private Download(BaseObject baseObject, String url, String action, ContentValues post, boolean useingOAuth, String fileName) {
        this.baseObject = baseObject;
        this.url = url;
        this.action = action;
        this.post = post;
        this.useingOAuth = useingOAuth;
        this.fileName = fileName;
    }

    public BaseObject getBaseObject() {
        return baseObject;
    }

    public boolean isUrl() {
        return url != null;
    }

    public String getUrl() {
        return url;
    }

    public String getAction() {
        return action;
    }

    /**
     * @return de parameters van de actie, met de actie zelf en zo nodig het huidige access token
     */
    public ContentValues getPOST() {
        // Builds a new copy on every call, so the stored post is never changed and the token is
        // read at call time. A refreshed token is used on the next call. "action" replaces any key
        // of that name, and the token may be null before the first refresh.
        ContentValues values = post != null ? new ContentValues(post) : new ContentValues();
        values.put("action", action);
        if (useingOAuth) {
            values.put("access_token", Factory.getoAuthHandler().getAccessToken());
        }
        return values;
    }

    public boolean isUseingOAuth() {
        return useingOAuth;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileNameAndDirectory() {
        // Same directory as BaseModel.getAbsolutePath, so setContext must have run.
        return BaseModel.getAbsolutePath() + "/" + fileName;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getAmountDownloadedSoFar() {
        return amountDownloadedSoFar;
    }

    public void addAmountDownloadedSoFar(int amount) {
        // Only ever adds, never resets. Reusing a Download counts on top of the earlier total.
        amountDownloadedSoFar += amount;
    }

    public boolean isGelukt() {
        return gelukt;
    }

    public void setGelukt(boolean gelukt) {
        this.gelukt = gelukt;
    }
}
