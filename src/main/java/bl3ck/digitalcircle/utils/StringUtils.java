package bl3ck.digitalcircle.utils;

public class StringUtils {

    /**
     * True for a string with a character other than white space.
     */
    public static boolean isNotBlank(String string) {
        return string != null && string.trim().length() > 0;
    }
}
