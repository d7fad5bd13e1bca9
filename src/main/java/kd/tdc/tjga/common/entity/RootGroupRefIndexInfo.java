/*
 * A mutable holder that pairs a root group id and name with the row index where that group sits.
 */
package kd.tdc.tjga.common.entity;

/**
 * 指标点-行索引信息
 */
public class RootGroupRefIndexInfo {

    private Long rootGroupId;

    private String rootGroupName;

    /**
     * The row index is a primitive int, so an unset index reads as 0, unlike the id and name,
     * which read as null.
     */
    private int rowIndex;

    public void setRootGroupId(Long rootGroupId) {
        this.rootGroupId = rootGroupId;
    }

    public String getRootGroupName() {
        return rootGroupName;
    }

    public void setRootGroupName(String rootGroupName) {
        this.rootGroupName = rootGroupName;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }
}
