// Stand-in for the report platform (extension plug-ins): only the members this module calls.
package kd.bos.extplugin;

import java.util.ArrayList;
import java.util.List;
import java.util.ServiceLoader;
import java.util.function.Function;

/**
 * The implementations of an extension interface, found with java.util.ServiceLoader: a jar or
 * test class path registers one in META-INF/services/&lt;interface binary name&gt;.
 */
public class PluginProxy<T> {

    private final List<T> plugins = new ArrayList<>();

    private PluginProxy(Class<T> clazz) {
        for (T plugin : ServiceLoader.load(clazz)) {
            plugins.add(plugin);
        }
    }

    /** extPointName names the extension point; the plug-ins are those of the interface. */
    public static <T> PluginProxy<T> create(Class<T> clazz, String extPointName) {
        return new PluginProxy<>(clazz);
    }

    public List<T> getPlugins() {
        return plugins;
    }

    /** Calls every plug-in and returns their results in order. */
    public <R> List<R> callReplace(Function<T, R> call) {
        List<R> results = new ArrayList<>(plugins.size());
        for (T plugin : plugins) {
            results.add(call.apply(plugin));
        }
        return results;
    }
}
