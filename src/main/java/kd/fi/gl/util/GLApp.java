package kd.fi.gl.util;

/**
 * 总账应用信息
 */
public class GLApp {

    /**
     * One shared instance. It holds no state.
     */
    public static final GLApp instance = new GLApp();

    /**
     * The resource module of the report strings.
     */
    public String reportModule() {
        return "fi-gl-report";
    }
}
