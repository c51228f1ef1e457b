/*
 * Holds one dictionary check result as four final values set in the constructor. The two nested
 * enums are matched by constant name in the bridge messages, so ProfanityWordMapper converts
 * between them with valueOf on the name.
 */
package com.jaldavan.npf.sdk.audit;

/**
 * A word checked against a profanity dictionary: its language, text, the dictionary it was checked
 * against and the result.
 */
public class ProfanityWord {
    /**
     * Renaming or adding a constant here needs the same change in the bridge enum, or valueOf
     * throws IllegalArgumentException during conversion.
     */
    public enum ProfanityDictionaryType {
        NICKNAME,
        COMMON
    }

    public enum ProfanityCheckStatus {
        VALID,
        INVALID
    }

    private final String language;
    private final String text;
    private final ProfanityDictionaryType dictionaryType;
    private final ProfanityCheckStatus checkStatus;

    public ProfanityWord(String language, String text, ProfanityDictionaryType dictionaryType,
                         ProfanityCheckStatus checkStatus) {
        this.language = language;
        this.text = text;
        this.dictionaryType = dictionaryType;
        this.checkStatus = checkStatus;
    }

    public String getLanguage() {
        return language;
    }

    public String getText() {
        return text;
    }

    public ProfanityDictionaryType getDictionaryType() {
        return dictionaryType;
    }

    public ProfanityCheckStatus getCheckStatus() {
        return checkStatus;
    }
}
