package kd.tdc.tjga.common.constants;

/**
 * 职级评定申报常量
 */
public interface JobAssessApplyConstants {
}
