package unnamed;

/**
 * Integer helpers.
 */
public class MathUtil {

    private MathUtil() {
    }

    /**
     * Returns the smaller of two values.
     * 
     * @param a the first value
     * @param b the second value
     * @return the smaller value
     */
    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    /**
     * Returns the larger of two values.
     * 
     * @param a the first value
     * @param b the second value
     * @return the larger value
     */
    public static int max(int a, int b) {
        return a > b ? a : b;
    }
}
