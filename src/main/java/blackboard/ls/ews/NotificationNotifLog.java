/*
 * Persistent log entry linking a notification rule to a course user, with the last time that user
 * was notified under it. Annotations map each field to a column of the ews_notif_log table.
 * Equality and hashing use the inherited id plus the two reference ids and leave the notified date
 * out.
 */
package blackboard.ls.ews;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.gradebook2.CourseUserInformation;

import java.util.Calendar;

import org.apache.commons.lang.ObjectUtils;

@Table("ews_notif_log")
public class NotificationNotifLog extends AbstractIdentifiable
{

    /**
     * Shared type tag for every log entry, built from this class.
     */
    public final static DataType DATA_TYPE = new DataType(NotificationNotifLog.class);

    /**
     * Points at a NotificationRule through the ews_rule_pk1 column.
     */
    @Column(value = "ews_rule_pk1", def = "ewsRuleId")
    @RefersTo(NotificationRule.class)
    private Id _ruleId; // EWS Rule ID

    @Column(value = "course_users_pk1", def = "courseUsersId")
    @RefersTo(CourseUserInformation.class)
    private Id _courseUserId; // Course User ID

    /**
     * Not part of equals or hashCode, so changing the date keeps an entry equal to its earlier
     * self and in the same hash bucket.
     */
    @Column(value = "last_notified_date", def = "lastNotifiedDate")
    private Calendar _lastNotifiedDate;


    public void setLastNotifiedDated(Calendar date)
    {
        _lastNotifiedDate = date;
    }

    public Calendar getLastNotifiedDated()
    {
        return _lastNotifiedDate;
    }

    public void setRuleId(Id ruleId)
    {
        _ruleId = ruleId;
    }

    public void setCourseUserId(Id courseUserId)
    {
        _courseUserId = courseUserId;
    }

    /**
     * @return Id
     */
    public Id getRuleId()
    {
        return _ruleId;
    }

    /**
     * @return Id
     */
    public Id getCourseUserId()
    {
        return _courseUserId;
    }

    @Override
    public boolean equals(Object notificationNotifLog)
    {
        boolean isEqual = false;

        if (this == notificationNotifLog)
        {
            isEqual = true;                    
        }
        else if (notificationNotifLog instanceof NotificationNotifLog)
        {
            NotificationNotifLog notifLog = (NotificationNotifLog) notificationNotifLog;

            // All three ids must match; ObjectUtils.equals treats two nulls as equal, so two
            // entries with no ids set compare equal.
            isEqual = ObjectUtils.equals(super.getId(), notifLog.getId());
            isEqual &= ObjectUtils.equals(this._ruleId, notifLog._ruleId);
            isEqual &= ObjectUtils.equals(this._courseUserId, notifLog._courseUserId);
        }

        return isEqual;
    }

    @Override
    public int hashCode()
    {
        // ObjectUtils.hashCode gives 0 for null; the three hashes are summed and then scaled, e.g.
        // 5 + 7 + 11 = 23 becomes 713.
        int hash = ObjectUtils.hashCode(super.getId());

        hash += ObjectUtils.hashCode(this._ruleId);
        hash += ObjectUtils.hashCode(this._courseUserId);

        return 31 * hash;
    }
}
