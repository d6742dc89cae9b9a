/*
 * Row of the course_content_group table linking one content item to one course group, mapped
 * through the column annotations, with the group's name stored beside the ids and an assigned flag
 * that starts true. Two methods reach past the row: hasAttempts asks GroupAssignmentDAO using this
 * object's id, and getContent loads the content through ContentDbLoader, turning its checked
 * PersistenceException into PersistenceRuntimeException.
 */
package blackboard.platform.coursecontent;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.content.Content;
import blackboard.data.course.Group;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.content.ContentDbLoader;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.coursecontent.impl.GroupAssignmentDAO;

/**
 * Assigns a course content item (an assignment) to a course group.
 */
@Table("course_content_group")
public class GroupAssignment extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupAssignment.class);

  @Column("course_contents_pk1")
  @RefersTo(Content.class)
  private Id _contentId;

  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id _groupId;

  /**
   * Marked multiByte, so the column holds group names in multibyte text.
   */
  @Column(value = "group_name", multiByte = true)
  private String _groupName;

  /**
   * A new object starts assigned, so it need not be set before the first save.
   */
  @Column("assigned_ind")
  private boolean _assigned = true;

  public Id getContentId()
  {
    return _contentId;
  }

  public void setContentId(Id contentId)
  {
    _contentId = contentId;
  }

  public Id getGroupId()
  {
    return _groupId;
  }

  public void setGroupId(Id groupId)
  {
    _groupId = groupId;
  }

  public String getGroupName()
  {
    return _groupName;
  }

  public void setGroupName(String groupName)
  {
    _groupName = groupName;
  }

  public boolean isAssigned()
  {
    return _assigned;
  }

  public void setAssigned(boolean assigned)
  {
    _assigned = assigned;
  }

  /**
   * True while a group attempt on this assignment is in progress.
   */
  public boolean hasAttempts()
  {
    // Queries the DAO on each call; the answer is read fresh, not cached.
    return GroupAssignmentDAO.get().hasAttemptInProgress(getId());
  }

  public Content getContent()
  {
    try
    {
      // Nothing is cached: each call loads the content again.
      return ContentDbLoader.Default.getInstance().loadById(_contentId);
    }
    catch (PersistenceException e)
    {
      // Wrapped so the getter declares no checked exception; callers get an unchecked
      // PersistenceRuntimeException carrying e.
      throw new PersistenceRuntimeException(e);
    }
  }
}
