/*
 * Stand-in for the host platform's KDBizException; not the real one: a business error shown to
 * the user.
 */
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    public KDBizException(String message) {
        super(message);
    }
}
