package rs.nom.dev.ugo.util;

public class Language {

    /**
     * Returns the text unchanged, so every lookup gives back its input.
     */
    public static String get(String text) {
        return text;
    }
}
