package unnamed;

public class ChoiceCodes {
    private static int noIndex;
    private static int yesIndex;

    private ChoiceCodes() {
    }

    /**
     * Sets the index of the choice that means no.
     * 
     * @param code the choice index
     * @return the set index
     */
    public static int setNoIndex(int code) {
        noIndex = code;
        return code;
    }

    /**
     * Sets the index of the choice that means yes.
     * 
     * @param code the choice index
     * @return the set index
     */
    public static int setYesIndex(int code) {
        yesIndex = code;
        return code;
    }

    /**
     * Returns the index of the choice that means no.
     * 
     * @return the index
     */
    public static int getNoIndex() {
        return noIndex;
    }

    /**
     * Returns the index of the choice that means yes.
     * 
     * @return the index
     */
    public static int getYesIndex() {
        return yesIndex;
    }
}
