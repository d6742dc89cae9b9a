/*
 * Maps a row of the groups table: the owning course, title, description and availability flag,
 * plus a list of membership rows. getExternalId renders the group's id as text, using the bare key
 * number where it can.
 */
package blackboard.platform.gradebook2;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

import java.util.List;

@Table(value="groups")
public class GroupView extends AbstractIdentifiable
{
    
    public static final DataType DATA_TYPE = new DataType(GroupView.class);
    
    @Column(value="crsmain_pk1")
    @RefersTo(Course.class)
    private Id courseId;
    
    @Column(value="group_name", multiByte = true)
    private String title;
    
    @Column(value="group_desc", multiByte = true)
    private String description;
    
    @Column(value="available_ind")
    private boolean available;
    
    /**
     * Has no column annotation. In the shown code it is filled only through setMembership and is
     * null until then.
     */
    private List<GroupMembershipView> membership;
    
    
    public GroupView()
    {}

    public boolean isAvailable()
    {
        return available;
    }

    public void setAvailable(boolean available)
    {
        this.available = available;
    }

    public Id getCourseId()
    {
        return courseId;
    }

    public void setCourseId(Id courseId)
    {
        this.courseId = courseId;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public List<GroupMembershipView> getMembership()
    {
        return membership;
    }

    public void setMembership(List<GroupMembershipView> membership)
    {
        this.membership = membership;
    }

    /**
     * Returns the external id; the plain pk1 for primary key ids.
     */
    public String getExternalId()
    {
        Id id = getId();
        // Primary-key ids give their bare pk1 as a decimal string; for example, pk1 42 gives '42'.
        // Any other Id kind uses getExternalString. The group must have an id, since a null id
        // fails the instanceof check and is then dereferenced.
        if(id instanceof PkId)
        {
            return "" + ((PkId)id).getPk1();
        }

        return id.getExternalString();
    }
}
