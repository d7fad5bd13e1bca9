/*
 * Carries one row's link between a job level or grade, its display name, a root group id and that
 * root group's row-index details. It is a plain mutable holder with no validation, so any field
 * left unset stays null.
 */
package kd.tdc.tjga.common.entity;

/**
 * 职级/职等-指标点-行数据状态信息
 */
public class JobLevelGradeRefRootGroupInfo {

    private Long jobLevelGradeId;

    private String jobLevelGradeName;

    private Long rootGroupId;

    /**
     * The nested info carries its own root group id, and it is set separately from rootGroupId, so
     * nothing here keeps the two ids equal.
     */
    private RootGroupRefIndexInfo rootGroupRefIndexInfo;

    public void setJobLevelGradeId(Long jobLevelGradeId) {
        this.jobLevelGradeId = jobLevelGradeId;
    }

    public String getJobLevelGradeName() {
        return jobLevelGradeName;
    }

    public void setJobLevelGradeName(String jobLevelGradeName) {
        this.jobLevelGradeName = jobLevelGradeName;
    }

    public void setRootGroupId(Long rootGroupId) {
        this.rootGroupId = rootGroupId;
    }

    public RootGroupRefIndexInfo getRootGroupRefIndexInfo() {
        return rootGroupRefIndexInfo;
    }

    public void setRootGroupRefIndexInfo(RootGroupRefIndexInfo rootGroupRefIndexInfo) {
        this.rootGroupRefIndexInfo = rootGroupRefIndexInfo;
    }
}
