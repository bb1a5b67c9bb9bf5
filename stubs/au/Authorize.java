/*
 * A stand-in for the outside authorization service, which cannot be had here. It always
 * refuses: the exit check answers 1 (refused, show a message), and the URLs point at this
 * machine.
 */
package au;

/**
 * Stand-in for the outside authorization service.
 */
public class Authorize {

    private Authorize() {
    }

    /**
     * Returns the service URL of the given type: the base URL from the system property
     * "authorize.url" (default "http://localhost:8080/") followed by the type.
     * 
     * @param type the URL type (the game asks for 4 and 2)
     * @return the URL
     */
    public static String a(int type) {
        String base = System.getProperty("authorize.url");
        if (base == null) {
            base = "http://localhost:8080/";
        }
        return base + type;
    }

    /**
     * The exit check: 0 nothing to do, 1 show a message, 2 nothing to do. This stand-in always
     * answers refused.
     * 
     * @return 1
     */
    public static int a() {
        return 1;
    }
}
