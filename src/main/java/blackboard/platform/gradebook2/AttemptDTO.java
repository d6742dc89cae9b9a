package blackboard.platform.gradebook2;

import blackboard.persist.Id;
import blackboard.persist.PkId;

/**
 * This carries user and attempt ids as plain Longs; for a group item, the group fields overwrite
 * them.
 */
public class AttemptDTO {

    Long uid;
    Long aid;

    Long gaid;

    // In the case of Group Item, the userId is in fact a groupId.
    Long gid; // the same as uid, but it refers to the groupId
    String gn;

    public AttemptDTO(final Id uid, final Id aid) {

        this.uid = id2Long(uid);
        this.aid = id2Long(aid);
    }

    Long id2Long(final Id id) {

        if (null == id) {
            return null;
        } else {
            // This assumes every Id passed in is a PkId; only pk1 is kept.
            return new Long(((PkId) id).getPk1());
        }
    }

    public Long getUid() {

        return uid;
    }

    public Long getAid() {

        return aid;
    }

    public Long getGroupId() {

        return gid;
    }

    /**
     * Setting the group id also replaces uid, so getUid returns the group id for a group item.
     */
    public void setGroupId(Long groupId) {

        this.gid = groupId;

        // uid mirrors the group id
        uid = gid;

    }

    /**
     * A null Id sets both gid and uid to null.
     */
    public void setGroupId(Id groupId) {

        setGroupId(id2Long(groupId));

    }

    public String getGroupName() {

        return gn;
    }

    public void setGroupName(String groupName) {

        this.gn = groupName;

    }

    public Long getGroupAttemptId() {

        return gaid;
    }

    /**
     * Setting the group attempt id also replaces aid, so getAid returns the group attempt id
     * afterwards.
     */
    public void setGroupAttemptId(Long groupAttemptId) {

        this.gaid = groupAttemptId;

        // aid mirrors the group attempt id
        aid = gaid;
    }

    public void setGroupAttemptId(Id groupAttemptId) {

        setGroupAttemptId(id2Long(groupAttemptId));
    }
}
