// Stand-in for the report platform (resource strings): only the members this module calls.
package kd.bos.dataentity.resource;

/** Multi-language text: here the text given in the code. */
public class ResManager {

    /** The given text; with arguments, String.format of it. */
    public static String loadKDString(String text, String resourceId, String systemType, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
