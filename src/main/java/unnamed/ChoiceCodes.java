package unnamed;

public class ChoiceCodes {
    private static int firstCode;
    private static int secondCode;

    private ChoiceCodes() {
    }

    /**
     * Sets the first choice code.
     * 
     * @param code the choice code
     * @return the set code
     */
    public static int setFirst(int code) {
        firstCode = code;
        return code;
    }

    /**
     * Sets the second choice code.
     * 
     * @param code the choice code
     * @return the set code
     */
    public static int setSecond(int code) {
        secondCode = code;
        return code;
    }

    /**
     * Returns the first choice code.
     * 
     * @return the first code
     */
    public static int getFirst() {
        return firstCode;
    }

    /**
     * Returns the second choice code.
     * 
     * @return the second code
     */
    public static int getSecond() {
        return secondCode;
    }
}
