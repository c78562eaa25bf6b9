// Stand-in for the report platform (large "in" list setting): only the members this module calls.
package kd.bos.orm.query.hugein;

public class HugeInConfig {
    /** Size from which an "in" list counts as huge; system property orm.hugein.threshold, default 1000. */
    public static int inThreshold() {
        return Integer.getInteger("orm.hugein.threshold", 1000);
    }
}
