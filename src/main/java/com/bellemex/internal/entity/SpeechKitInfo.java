/*
 * Carries speech service settings, filled field by field through setters. The class offers no way
 * to read them back, and every field keeps its default, null, 0 or false, until set.
 */
package com.bellemex.internal.entity;

/**
 * Speech service credentials of an ad ("nuance_credential"). An ad that has them needs RECORD_AUDIO.
 */
public class SpeechKitInfo {

    private String appId;
    private String appKey;
    private String description;
    private String lang;
    private String logicalName;
    /**
     * Stored as given; 0 until setPort is called.
     */
    private int port;
    private String server;
    private boolean ssl;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLogicalName(String logicalName) {
        this.logicalName = logicalName;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setSSL(boolean ssl) {
        this.ssl = ssl;
    }
}
