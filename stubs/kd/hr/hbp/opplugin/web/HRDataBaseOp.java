/*
 * Stand-in for the host platform's HR base of operation plug-ins; not the real one. It adds
 * nothing to the platform's base here.
 */
package kd.hr.hbp.opplugin.web;

import kd.bos.entity.plugin.AbstractOperationServicePlugIn;

public abstract class HRDataBaseOp extends AbstractOperationServicePlugIn {
}
