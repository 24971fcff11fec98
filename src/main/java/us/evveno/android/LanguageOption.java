package us.evveno.android;

/**
 * One entry of the language list: the locale code ("" for the device's language, "pt_BR") and the
 * name shown for it.
 */
public class LanguageOption {
    private final String code;
    private final String name;

    public LanguageOption(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return name;
    }
}
