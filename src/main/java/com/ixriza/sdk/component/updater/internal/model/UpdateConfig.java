/*
 * Holds the updater settings as plain fields. Gson maps the JSON keys patchDir and obbDir onto the
 * unzip directory fields. Most members are simple accessors. The two directory getters turn an
 * empty string into null, so callers need to check only for null. UpdateApiManager's constructor
 * reads urls to decide whether to add its retrying interceptor.
 */
package com.ixriza.sdk.component.updater.internal.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

public class UpdateConfig {

    public boolean useCustomDialog;

    public boolean shouldDownloadObb;

    public long obbFileSize;

    public String obbMd5;

    public String obbPublicKey;

    /**
     * Filled from the JSON key "patchDir", not from the field name.
     */
    @SerializedName("patchDir")
    public String unzipPatchDir;

    /**
     * Filled from the JSON key "obbDir".
     */
    @SerializedName("obbDir")
    public String unzipObbDir;

    public String gameVersion;

    public String game;

    public String lang;

    /**
     * Read when UpdateApiManager is constructed. If this is null or empty, that client gets no
     * retrying interceptor, and later changes here do not affect the client already built.
     */
    public List<String> urls;

    public String crossVersionFilePath;

    public List<String> searchPath;

    public Map<String,String> updateReport;

    public boolean isUseCustomDialog() {
        return useCustomDialog;
    }

    public boolean isShouldDownloadObb() {
        return shouldDownloadObb;
    }

    public long getObbFileSize() {
        return obbFileSize;
    }

    public String getObbMd5() {
        return obbMd5;
    }

    public String getObbPublicKey() {
        return obbPublicKey;
    }

    /**
     * Both null and "" return null, so a configured empty string reads the same as an unset value.
     */
    public String getUnzipPatchDir() {
        return TextUtils.isEmpty(unzipPatchDir)?null:unzipPatchDir;
    }

    /**
     * Normalized the same way as the patch directory: an empty value returns null.
     */
    public String getUnzipObbDir() {
        return TextUtils.isEmpty(unzipObbDir)?null:unzipObbDir;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public String getGame() {
        return game;
    }

    public String getLang() {
        return lang;
    }

    public List<String> getUrls() {
        return urls;
    }

    public List<String> getSearchPath() {
        return searchPath;
    }

    public String getCrossVersionFilePath() {
        return crossVersionFilePath;
    }

    public Map<String, String> getUpdateReport() {
        return updateReport;
    }

    public void setUseCustomDialog(boolean useCustomDialog) {
        this.useCustomDialog = useCustomDialog;
    }

    public void setShouldDownloadObb(boolean shouldDownloadObb) {
        this.shouldDownloadObb = shouldDownloadObb;
    }

    /**
     * Stores the value as given; an empty string is turned into null only when read through the
     * getter.
     */
    public void setUnzipPatchDir(String unzipPatchDir) {
        this.unzipPatchDir = unzipPatchDir;
    }

    public void setUnzipObbDir(String unzipObbDir) {
        this.unzipObbDir = unzipObbDir;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setObbFileSize(long obbFileSize) {
        this.obbFileSize = obbFileSize;
    }

    public void setObbMd5(String obbMd5) {
        this.obbMd5 = obbMd5;
    }

    public void setObbPublicKey(String obbPublicKey) {
        this.obbPublicKey = obbPublicKey;
    }

    public void setCrossVersionFilePath(String crossVersionFilePath) {
        this.crossVersionFilePath = crossVersionFilePath;
    }

    public void setSearchPath(List<String> searchPath) {
        this.searchPath = searchPath;
    }

    public void setUpdateReport(Map<String, String> updateReport) {
        this.updateReport = updateReport;
    }

    /**
     * Set this before UpdateApiManager.getInstance is first called, because the client is built
     * only once from this list.
     */
    public void setUrls(List<String> urls) {
        this.urls = urls;
    }

    @Override
    public String toString() {
        // The text includes only these fields and leaves out crossVersionFilePath, searchPath and
        // updateReport.
        return "UpdateConfig{" +
                "useCustomDialog=" + useCustomDialog +
                ", shouldDownloadObb=" + shouldDownloadObb +
                ", obbFileSize=" + obbFileSize +
                ", obbMd5='" + obbMd5 + '\'' +
                ", obbPublicKey='" + obbPublicKey + '\'' +
                ", unzipObbDir='" + unzipObbDir + '\'' +
                ", unzipPatchDir='" + unzipPatchDir + '\'' +
                ", gameVersion='" + gameVersion + '\'' +
                ", game='" + game + '\'' +
                ", lang='" + lang + '\'' +
                ", urls=" + urls +
                '}';
    }
}
