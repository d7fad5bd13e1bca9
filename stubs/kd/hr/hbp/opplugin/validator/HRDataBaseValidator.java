/*
 * Stand-in for the host platform's HR base of validators; not the real one. The HR base checks
 * are the host's; none of them applies to the records here.
 */
package kd.hr.hbp.opplugin.validator;

import kd.bos.entity.validate.AbstractValidator;

public abstract class HRDataBaseValidator extends AbstractValidator {
    @Override
    public void validate() {
    }
}
