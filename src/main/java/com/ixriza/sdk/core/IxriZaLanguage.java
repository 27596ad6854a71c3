package com.ixriza.sdk.core;

/**
 * The game's languages; the game names one by its index in this list
 */
public enum IxriZaLanguage {
    ENGLISH("en"),
    ARABIC("ar"),
    TURKISH("tr"),
    FRENCH("fr"),
    GERMAN("de"),
    SPANISH("es"),
    PORTUGUESE("pt"),
    RUSSIAN("ru"),
    JAPANESE("ja"),
    KOREAN("ko"),
    CHINESE_SIMPLIFIED("zh-CN"),
    CHINESE_TRADITIONAL("zh-TW"),
    INDONESIAN("id"),
    THAI("th"),
    ITALIAN("it"),
    PERSIAN("fa"),
    VIETNAMESE("vi"),
    POLISH("pl");

    private final String code;

    IxriZaLanguage(String code) {
        this.code = code;
    }

    /** the BCP 47 tag, e.g. "en" or "zh-CN" */
    public String getCode() {
        return code;
    }

    /** null for an index outside the list */
    public static IxriZaLanguage getLanguageByIndex(int index) {
        IxriZaLanguage[] languages = values();
        return index >= 0 && index < languages.length ? languages[index] : null;
    }
}
