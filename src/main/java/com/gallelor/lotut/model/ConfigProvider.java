package com.gallelor.lotut.model;

/**
 * Stored settings for one video host: its domain, an extra "Name: value" header and the referer.
 */
public class ConfigProvider {
    private final String domain;
    private final String header;
    private final String referer;

    public ConfigProvider(String domain, String header, String referer) {
        this.domain = domain;
        this.header = header;
        this.referer = referer;
    }

    public String getDomain() {
        return domain;
    }

    public String getHeader() {
        return header;
    }

    public String getReferer() {
        return referer;
    }
}
