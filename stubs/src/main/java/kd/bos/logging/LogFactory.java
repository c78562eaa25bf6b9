// Stand-in for the report platform (logging): only the members this module calls.
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Loggers over java.util.logging. Quiet by default: only errors are written (to System.err); the
 * system property kd.logging.level (e.g. INFO) lowers the level.
 */
public class LogFactory {

    /**
     * Read once, when the class loads. A level name that Level.parse does not know makes loading
     * the class fail, and every logger from getLog gets this one level.
     */
    private static final Level LEVEL = Level.parse(System.getProperty("kd.logging.level", "SEVERE"));

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        logger.setLevel(LEVEL);
        return new JulLog(logger);
    }

    private static class JulLog implements Log {

        private final Logger logger;

        JulLog(Logger logger) {
            this.logger = logger;
        }

        @Override
        public void info(String msg, Object... args) {
            if (logger.isLoggable(Level.INFO)) {
                logger.logp(Level.INFO, logger.getName(), null, format(msg, args));
            }
        }

        @Override
        public void error(String msg, Throwable t) {
            logger.logp(Level.SEVERE, logger.getName(), null, msg, t);
        }

        @Override
        public void error(Throwable t) {
            logger.logp(Level.SEVERE, logger.getName(), null, String.valueOf(t), t);
        }

        private static String format(String msg, Object... args) {
            StringBuilder sb = new StringBuilder();
            int from = 0;
            for (Object arg : args) {
                int at = msg.indexOf("{}", from);
                if (at < 0) {
                    break;
                }
                sb.append(msg, from, at).append(arg);
                from = at + 2;
            }
            return sb.append(msg.substring(from)).toString();
        }
    }
}
