/*
 * Stand-in for the host platform's ValidateContext; not the real one. A prefix path makes each
 * message start with that record's value of the path.
 */
package kd.bos.entity.validate;

public class ValidateContext {
    private String validatePrefix;

    public String getValidatePrefix() {
        return validatePrefix;
    }

    public void setValidatePrefix(String validatePrefix) {
        this.validatePrefix = validatePrefix;
    }
}
