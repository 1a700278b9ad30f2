package lu.solronix.services.util;

/**
 * Services sur les chaînes
 */
public final class StringExtended {

    private StringExtended() {
    }

    /**
     * @return vrai si la chaîne est nulle ou blanche
     */
    public static boolean isStringNull(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static String emptyIfNull(String s) {
        return s == null ? "" : s;
    }
}
