package rs.nom.dev.ugo.util;

public class Utils {

    /**
     * Returns the fixed currency code RSD on every call.
     */
    public static String valuta() {
        return "RSD";
    }
}
