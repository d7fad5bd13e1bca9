/*
 * Stand-in for the host platform's Log; not the real one.
 */
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void error(String message, Object... args);
}
