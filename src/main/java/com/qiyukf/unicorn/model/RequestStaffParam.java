/*
 * Mutable request settings filled through setters and compared by value across all six fields.
 */
package com.qiyukf.unicorn.model;

public class RequestStaffParam {

    private long staffId;
    private long groupId;
    private long robotId;
    private boolean humanOnly;
    private boolean robotFirst;
    private long qtype;
    
    @Override
    public boolean equals(Object o) {
        return o instanceof RequestStaffParam &&
                staffId == ((RequestStaffParam) o).staffId &&
                groupId == ((RequestStaffParam) o).groupId &&
                robotId == ((RequestStaffParam) o).robotId &&
                humanOnly == ((RequestStaffParam) o).humanOnly &&
                robotFirst == ((RequestStaffParam) o).robotFirst&&
                qtype ==((RequestStaffParam) o).qtype;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setRobotId(long robotId) {
        this.robotId = robotId;
    }

    public void setHumanOnly(boolean humanOnly) {
        this.humanOnly = humanOnly;
    }

    public void setRobotFirst(boolean robotFirst) {
        this.robotFirst = robotFirst;
    }

    public void setQtype(long qtype) {
        this.qtype = qtype;
    }
}
