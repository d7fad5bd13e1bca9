/*
 * Stand-in for the host platform's HR base constants; not the real one. No constant is read here.
 */
package kd.hr.hbp.common.constants;

public interface HRBaseConstants {
}
