/*
 * Maps a row of group_users, pairing a course user record with a group; GroupView holds a list of
 * these as its membership. It carries only the two ids and their accessors.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

@Table(value="group_users")
public class GroupMembershipView extends AbstractIdentifiable
{
    
    public static final DataType DATA_TYPE = new DataType(GroupMembershipView.class);
    
    /**
     * Refers to CourseUserInformation, so it is a course-user key rather than a user id like
     * GroupAttempt's users_pk1.
     */
    @Column(value="course_users_pk1")
    @RefersTo(CourseUserInformation.class)
    private Id courseUserId;
    
    @Column(value="groups_pk1")
    @RefersTo(GroupView.class)
    private Id groupId;
    
    public GroupMembershipView()
    {}

    public Id getCourseUserId()
    {
        return courseUserId;
    }

    public void setCourseUserId(Id courseUserId)
    {
        this.courseUserId = courseUserId;
    }
    
    public Id getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Id groupId)
    {
        this.groupId = groupId;
    }
    
}
