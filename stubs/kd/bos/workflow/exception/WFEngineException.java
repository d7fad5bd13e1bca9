/*
 * Stand-in for the host platform's WFEngineException; not the real one: a workflow engine error.
 */
package kd.bos.workflow.exception;

public class WFEngineException extends RuntimeException {
    public WFEngineException(String message) {
        super(message);
    }
}
