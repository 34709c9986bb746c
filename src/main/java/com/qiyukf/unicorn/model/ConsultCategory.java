package com.qiyukf.unicorn.model;

/**
 * One entry of a staff-group choice: type 1 is a staff group (id is its group id), type 2 a single
 * staff member (id is the staff id).
 */
public class ConsultCategory {

    public int type;
    public long id;
    public String label;
    public long entryId;

    /**
     * Kept apart from id, and this class does not derive either one from type or id.
     */
    private long groupId;
    private long staffId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public long getStaffId() {
        return staffId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }
}
