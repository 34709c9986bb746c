/*
 * Only setters are exposed, so the caller fills the request. Fields it leaves untouched keep Java
 * defaults: false for humanOnly and 0 for the ids and scenes, and 0 is what the class doc gives as
 * none for group or staff.
 */
package com.qiyukf.unicorn.protocol.attach.request;

import com.qiyukf.unicorn.protocol.attach.YsfAttachmentBase;
import com.qiyukf.unicorn.protocol.attach.constant.AttachTag;
import com.qiyukf.unicorn.protocol.attach.constant.CmdId;
import com.qiyukf.unicorn.protocol.attach.constant.YsfCmd;

/**
 * Asks for staff in a session (cmd 1): human staff only or not, the chosen staff group or staff
 * member (0 for none) with its entry, and the request's scene. The server answers with an
 * AssignStaffAttachment message in the session.
 */
@CmdId(YsfCmd.REQUEST_STAFF)
public class RequestStaffAttachment extends YsfAttachmentBase {

    @AttachTag("humanOnly")
    private boolean humanOnly;

    @AttachTag("groupid")
    private long groupId;

    @AttachTag("staffid")
    private long staffId;

    @AttachTag("entryid")
    private long entryId;

    /**
     * scenes is passed through as given; nothing here checks its value.
     */
    @AttachTag("scenes")
    private int scenes;

    public void setHumanOnly(boolean humanOnly) {
        this.humanOnly = humanOnly;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public void setStaffId(long staffId) {
        this.staffId = staffId;
    }

    public void setEntryId(long entryId) {
        this.entryId = entryId;
    }

    public void setScenes(int scenes) {
        this.scenes = scenes;
    }
}
