/*
 * Holds one downloadable app entry: string fields filled from a cached database row, plus an int
 * status, an installed flag and a row id that the list code sets after reading. Every field is
 * plain mutable state with no validation, so any value, null included, is stored as given, and
 * each getter returns exactly what the matching setter last stored.
 */
package com.nhn.android.search.appdownloader2.appinfo;

public class AppInfo {

    private String serviceName;
    private String displayName;
    private String serviceCode;
    private String packageName;
    private String thumbUrl;
    private String lastVersion;
    private String lastUpdate;
    private String downloadUrl;
    private String serviceUrl;
    /**
     * Receives the row's "new" column; the sorting code treats only the exact string "Y" as new
     * and anything else, null included, as not new.
     */
    private String isNew;
    private String isFirstRelease;
    private String description;
    private String price;
    private String currency;
    private String versionCode;
    private String fileSize;
    private String digest;
    /**
     * Holds "Y" or "N" as written into the table when each fetched row is stored; "Y" also marks
     * the entry as new for sorting, and the query orders on this column so "Y" rows come first.
     */
    private String newContents;

    /**
     * Set from the entry's action label: 32 for OPEN, 64 for INSTALL, 16 for UPDATE, 80 for
     * DOWNLOAD, or left at 0 for any other label. During sorting, a new entry holds 0x30 plus its
     * original value shifted right by four, and it is shifted back afterwards.
     */
    private int status = 0;
    private int priority = 0;
    private int extra = 0;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Filled from the table's "_id" column, read as a string.
     */
    private String rowId;

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    /**
     * Set to true only when the action label is INSTALL and the update check for the entry also
     * returns true; otherwise it stays false.
     */
    private boolean installed = false;

    public void setInstalled(boolean installed) { this.installed = installed; }

    public boolean isInstalled() { return installed; }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setServiceCode(String serviceCode) {
        this.serviceCode = serviceCode;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setLastVersion(String lastVersion) {
        this.lastVersion = lastVersion;
    }

    public String getLastVersion() {
        return lastVersion;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setServiceUrl(String serviceUrl) {
        this.serviceUrl = serviceUrl;
    }

    public String getServiceUrl() {
        return serviceUrl;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsFirstRelease(String isFirstRelease) {
        this.isFirstRelease = isFirstRelease;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public String getDigest() {
        return digest;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public String getNewContents() { return newContents; }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setNewContents(String newContents) { this.newContents = newContents; }

}
