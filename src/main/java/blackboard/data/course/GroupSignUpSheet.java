/*
 * Maps a row of group_signup_sheet that holds a group's sign-up settings: the owning group id, a
 * name, a formatted description and a flag for showing members. The class has plain accessors
 * only. The one rule it enforces is the length limit on the name, and the accessors for the name
 * and description use shorter names than their fields.
 */
package blackboard.data.course;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.platform.validation.constraints.Length;

@Table("group_signup_sheet")
public class GroupSignUpSheet extends AbstractIdentifiable
{
  public static final DataType DATA_TYPE = new DataType(GroupSignUpSheet.class);
  @Column("groups_pk1")
  @RefersTo(Group.class)
  private Id groupId;
  /**
   * The FormattedText is split over two columns, the text and its format type, and is stored as a
   * multibyte LOB so long descriptions fit.
   */
  @Column(value={"description", "desc_format_type"}, lob=true, multiByte=true)
  private FormattedText signUpDescription;
  @Column(value="name", multiByte=true)
  private String signUpName;
  /**
   * A primitive boolean, so a new sheet starts with members hidden until setShowGroupMembers(true)
   * is called.
   */
  @Column("show_mem_ind")
  private boolean showGroupMembers;

  public FormattedText getDescription()
  {
    return this.signUpDescription;
  }

  public void setDescription(FormattedText description) {
    this.signUpDescription = description;
  }

  /**
   * Validation rejects names longer than 333 characters and reports the given message key.
   */
  @Length(max=333, message="group.signup.sheet.validation.column.name.length")
  public String getName() {
    return this.signUpName;
  }

  public void setName(String signUpName) {
    this.signUpName = signUpName;
  }

  public boolean isShowGroupMembers()
  {
    return this.showGroupMembers;
  }

  public void setShowGroupMembers(boolean showMems) {
    this.showGroupMembers = showMems;
  }

  public Id getGroupId()
  {
    return this.groupId;
  }

  public void setGroupId(Id groupId) {
    this.groupId = groupId;
  }
}
