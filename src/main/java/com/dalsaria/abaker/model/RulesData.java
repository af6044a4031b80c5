package com.dalsaria.abaker.model;

/**
 * Terms of service and privacy policy of a newspaper, as HTML.
 */
public class RulesData {
    /**
     * Both fields hold raw HTML and stay null unless deserialization fills them.
     */
    private String tos;
    private String privacyPolicy;

    public String getTos() {
        return tos;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
