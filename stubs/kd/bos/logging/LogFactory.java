/*
 * Stand-in for the host platform's LogFactory; not the real one. Logs go to stderr, each {} filled
 * with the next argument.
 */
package kd.bos.logging;

public class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
                write("INFO", message, args);
            }

            @Override
            public void error(String message, Object... args) {
                write("ERROR", message, args);
            }

            private void write(String level, String message, Object... args) {
                StringBuilder text = new StringBuilder(String.valueOf(message));
                for (Object arg : args) {
                    int at = text.indexOf("{}");
                    if (at < 0) {
                        break;
                    }
                    text.replace(at, at + 2, String.valueOf(arg));
                }
                System.err.println(level + " " + type.getSimpleName() + " - " + text);
            }
        };
    }
}
