package blackboard.data.course;

import blackboard.base.FormattedText;
import blackboard.data.AbstractIdentifiable;
import blackboard.data.Available;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.navigation.Tab;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PkId;
import blackboard.persist.course.impl.AvailableGroupToolDAO;
import blackboard.persist.course.impl.GroupDAO;
import blackboard.persist.course.impl.GroupMembershipDAO;
import blackboard.persist.course.impl.GroupSignUpSheetDAO;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;
import blackboard.persist.impl.mapping.annotation.UpdateUse;
import blackboard.persist.impl.mapping.annotation.Use;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * This is a class to store group information. Each group is connected to a
 * course in the Blackboard system.
 * 
 * @see blackboard.persist.Id
 */

@Table("groups")
public class Group extends AbstractIdentifiable implements Available
{

  public static final DataType DATA_TYPE = new DataType(Group.class);
  
  public static final int TITLE_MAX_LENGTH = 255;
  
  /**
   * Application handles for the group tools that have their own getters and setters below.
   */
  private static final String CHAT_ROOM_HANDLE = "collaboration";
  private static final String DISCUSSION_BOARD_HANDLE = "discussion_board";
  private static final String EMAIL_HANDLE = "course_email";
  private static final String FILE_EXCHANGE = "file_exchange";

  /**
   * Id field of the course
   */
  @Column(value="crsmain_pk1")
  @RefersTo(Course.class)
  @UpdateUse(Use.None)
  private Id courseId;
  
  /*
   * Whether the group is available.
   */
  @Column(value="available_ind")
  private boolean isAvailable;
  
  /*
   * Title of group.
   * Maximum length : 255  
   */
  @Column(value="group_name", multiByte=true)
  private String title;
  
  /*
   * Description of group.
   */
  @Column(value={"group_desc", "text_format_type"}, lob=true, multiByte=true)
  private FormattedText description;
  
  /*
   * The date of last modification.
   */  
  @Column(value="dtmodified")
  private Calendar modifiedDate;
  
  /*
  * The id of the group set if this group is in a group set.
  */  
  @Column(value="set_pk1")
  @UpdateUse(Use.None)
  @RefersTo(Group.class)
  private Id setId;
  
  /**
   *  If this group is a set of groups.
   */
  @Column(value="set_ind")
  @UpdateUse(Use.None)
  private boolean isGroupSet;
  
  /**
   * If this group allows self-enrolment
   * 
   */
  @Column(value="self_enroll_ind")
  @UpdateUse(Use.None)
  private boolean selfEnrolledAllowed;

  /**
   * If the group adds sign up sheet in the list box for self enrolment
   * of a group set.
   */
  @Column(value="show_self_enroll_ind")
  private boolean showSignUp;
  
  /**
   * If users join a sign up sheet to join a group.
   */
  @Column(value="signup_ind")
  private boolean isSignUpOnly;
  
  /**
   * If this group can customize by users.
   */
  @Column(value="customize_ind")
  private boolean isCustomizable;
  
  /**
   * The maximum enrollment of the group.
   */
  @Column(value="enroll_limit")
  private int maximumEnrollment;
  
  /**
   * Id for the the tab if it's in a tab. 
   */
  @Column(value="tab_pk1")
  @RefersTo(Tab.class)
  private Id tabId;
  
  /**
   * If the group customized tool can update the group name/description.
   */
  @Column(value="allow_edit_to_group_ind")
  private boolean allowEditToGroup;
  
  /**
   * Loaded lazily and not mapped to a column; null means it has not been loaded yet.
   */
  private List<AvailableGroupTool> availableTools;
  
  private GroupSignUpSheet signupSheet;
  
  /**
   * Hint to user this group is associated with Forum.
   */
  private boolean withForum = false;
  
  public boolean isSignUpOnly()
  {
    return isSignUpOnly;
  }
  
  public void setSignUpOnly(boolean isSignUpOnly)
  {
    this.isSignUpOnly = isSignUpOnly;
  }
  
  /** 
   * Returns the Id of the parent course 
   * 
   * @return The Id of the parent course 
   */
  @NotNull(message = "group.course.id.required", bundle = "groups")
  public Id getCourseId()
  {
    return courseId;
  }
  
  /** 
   * Set the Id of the parent course. Any further updates to the course Id
   * will be ignored.
   * 
   * @param courseId The Id to set
   */
  public void setCourseId(Id courseId)
  {
    this.courseId = courseId;
  }
  
  /**
   * Validation allows up to 333 characters, but setTitle already cuts titles down to 255.
   */
  @Length(max = 333, message = "groups.validation.column.title.length")
  public String getTitle()
  {
    return title;
  }
  
  /**
   * Titles longer than TITLE_MAX_LENGTH are cut to 255 characters; a null title throws
   * NullPointerException.
   */
  public void setTitle(String title)
  {
    this.title = title;
    if (title.length() > TITLE_MAX_LENGTH)
      this.title = title.substring(0, TITLE_MAX_LENGTH);
  }
  
  public FormattedText getDescription()
  {
    return description;
  }

  public void setDescription(FormattedText desc)
  {
    this.description = desc;
  }

  /** 
   * Returns a boolean indicating if this group is available 
   * 
   * @return true if this group is available 
   */
  @Override
  public boolean getIsAvailable()
  {
    return isAvailable;
  }

  /**
   * @param isAvailable the isAvailable to set
   */
  @Override
  public void setIsAvailable(boolean isAvailable)
  {
    this.isAvailable = isAvailable;
  }
  
  /**
   * @return the modifiedDate
   */
  public Calendar getModifiedDate()
  {
    return modifiedDate;
  }

  /**
   * @param modifiedDate the modifiedDate to set
   */
  public void setModifiedDate(Calendar modifiedDate)
  {
    this.modifiedDate = modifiedDate;
  }
  
  /**
   * @return the setId
   */
  public Id getSetId()
  {
    return setId;
  }

  /**
   * @param setId Id of the set the group belongs to.
   */
  public void setSetId(Id setId)
  {
    this.setId = setId;
  }
  
  /**
   * Check if this group is sits under a set of group.
   * @return true if the group belongs to a set, false otherwise. 
   */
  public boolean isInGroupSet()
  {
    // Neither a null id nor UNSET_ID counts as membership in a set.
    return setId != null && !setId.equals(Id.UNSET_ID);
  }

  public boolean isGroupSet()
  {
    return isGroupSet;
  }

  public void setGroupSet(boolean isSet)
  {
    this.isGroupSet = isSet;
  }

  /**
   * Only a persisted group set can load its member groups; anything else throws
   * IllegalStateException.
   */
  public List<Group> loadSetGroups()
  {
    if (!Id.isValidPkId(getId()))
    {
      throw new IllegalStateException("Group is not persisted yet, cannot load groups");
    }
    if(!isGroupSet())
    {
      throw new IllegalStateException("This group is not a set; id:"+getId().toExternalString());
    }
    GroupDAO dao = GroupDAO.get();
    List<Group> groups = dao.loadGroupSetList(getId());
    return groups;
  }

  /**
   * An unsaved group has no set members, so it returns 0 without going to the database.
   */
  public int getGroupSetSize()
  {
    if (!Id.isValidPkId(getId()))
    {
      return 0;
    }
    GroupDAO dao = GroupDAO.get();
    return dao.getGroupSetSize(getId());
  }

  /**
   * If add sign up sheet to the list for students to self enroll to this set. 
   * @return add sign up sheet in the list or not.
   */
  public boolean isShowSignUp()
  {
    return showSignUp;
  }
  
  public void setShowSignUp(boolean showSignUp)
  {
    this.showSignUp = showSignUp;
  }
  
  public boolean isCustomizable()
  {
    return isCustomizable;
  }
  
  public void setCustomizable(boolean isCustomizable)
  {
    this.isCustomizable = isCustomizable;
  }
  
  public int getMaximumEnrollment()
  {
    return maximumEnrollment;
  }
  
  /**
   * Set the maximum enrollment. There is no check for the value. 
   */
  public void setMaximumEnrollment(int enrollLimit)
  {
    maximumEnrollment = enrollLimit;
  }

  public boolean isSelfEnrolledAllowed()
  {
    return selfEnrolledAllowed;
  }

  public void setSelfEnrolledAllowed(boolean selfEnrolledEnabled)
  {
    this.selfEnrolledAllowed = selfEnrolledEnabled;
  }
  
  public GroupSignUpSheet getSignUpSheet()
  {
    return signupSheet;
  }

  /**
   * The loaded sheet is cached, so later calls do not see changes in the database.
   */
  public GroupSignUpSheet loadSignUpSheet()
  {
    if (signupSheet != null)
    {
      return signupSheet;
    }
    if (getId() == null || !Id.isValidPkId(getId()))
    {
      return null;
    }
    signupSheet = GroupSignUpSheetDAO.get().loadByGroupId(getId());
    return signupSheet;
  }

  public void setSignUpSheet(GroupSignUpSheet signupSheet)
  {
    this.signupSheet = signupSheet;
  }

  public List<AvailableGroupTool> getAvailableTools()
  {
    return getAvailableTools(true);
  }

  /**
   * When a persisted group is asked not to load from the database, it can return null; a group
   * that is not persisted gets a fresh empty list.
   */
  public List<AvailableGroupTool> getAvailableTools(boolean loadFromDb)
  {
    if (availableTools != null)
    {
      // Just to handle the case there are/were null group ids in the list.
      for (AvailableGroupTool tool : availableTools)
      {
        // Copies this group's id onto cached tools that were added before the group had an id.
        tool.setGroupId(getId());
      }
      return availableTools;
    }

    if (getId() != null && getId().isSet() && getId() instanceof PkId)
    {
      if(loadFromDb)
      {
        AvailableGroupToolDAO dao = AvailableGroupToolDAO.get();
        availableTools = dao.loadByGroupId(getId());
      }
      return availableTools;
    }
    availableTools = new ArrayList<AvailableGroupTool>();
    return availableTools;
  }

  /**
   * Duplicate handles are ignored, so a tool is listed at most once.
   */
  public void addAvailableTool(String toolHandle)
  {
    // Calls the loading form, so the stored tool list is fetched before it is changed.
    for (AvailableGroupTool tool : getAvailableTools())
    {
      if (tool.getApplicationHandle().equals(toolHandle))
      {
        return;
      }
    }
    AvailableGroupTool tool = new AvailableGroupTool();
    tool.setGroupId(getId());
    tool.setApplicationHandle(toolHandle);
    getAvailableTools().add(tool);
  }

  public void addAvailableTool(Collection<AvailableGroupTool> tools)
  {
    for (AvailableGroupTool tool : tools)
    {
      addAvailableTool(tool.getApplicationHandle());
    }
  }

  public void removeAvailableTool(String toolHandle)
  {
    for (Iterator<AvailableGroupTool> iter = getAvailableTools().iterator(); iter.hasNext();)
    {
      if (iter.next().getApplicationHandle().equals(toolHandle))
      {
        iter.remove();
      }
    }
  }

  public boolean isAvailableTool(String toolHandle)
  {
    for (AvailableGroupTool tool : getAvailableTools())
    {
      if (tool.getApplicationHandle().equals(toolHandle))
      {
        return true;
      }
    }
    return false;
  }

  public void updateGroupToolAvailability(boolean available, String handle)
  {
    if (available)
    {
      addAvailableTool(handle);
    }
    else
    {
      removeAvailableTool(handle);
    }
  }

  public boolean getIsChatRoomAvailable()
  {
    return isAvailableTool(CHAT_ROOM_HANDLE);
  }

  public void setIsChatRoomAvailable(boolean isChatRoomAvailable)
  {
    updateGroupToolAvailability(isChatRoomAvailable, CHAT_ROOM_HANDLE);
  }

  public boolean getIsDiscussionBoardAvailable()
  {
    return isAvailableTool(DISCUSSION_BOARD_HANDLE);
  }

  public void setIsDiscussionBoardAvailable(boolean isDiscussionBoardAvailable)
  {
    updateGroupToolAvailability(isDiscussionBoardAvailable, DISCUSSION_BOARD_HANDLE);
  }

  public boolean getIsEmailAvailable()
  {
    return isAvailableTool(EMAIL_HANDLE);
  }

  public void setIsEmailAvailable(boolean isEmailAvailable)
  {
    updateGroupToolAvailability(isEmailAvailable, EMAIL_HANDLE);
  }

  public boolean getIsTransferAreaAvailable()
  {
    return isAvailableTool(FILE_EXCHANGE);
  }

  public void setIsTransferAreaAvailable(boolean isTransferAreaAvailable)
  {
    updateGroupToolAvailability(isTransferAreaAvailable, FILE_EXCHANGE);
  }

  public Id getTabId()
  {
    return tabId;
  }

  public void setTabId(Id tabId)
  {
    this.tabId = tabId;
  }

  /** 
   * Returns the DataType object that supports this object. 
   * 
   * @return The DataType object that supports this object. 
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();
    Id iCourseId = getCourseId();
    // Both a null course id and UNSET_ID are treated as a missing value.
    if (iCourseId == null || iCourseId.equals(Id.UNSET_ID))
    {
      ve.addWarning(new ValidationWarning("Required field not set", "CourseId value must be set."));
    }

    if (ve.getWarnings().size() > 0)
      throw ve;
  }

  public List<GroupMembership> getGroupMemberships()
  {
    // An unsaved group returns a new empty list without going to the database.
    if (!Id.isValidPkId(getId()))
    {
      // It is a new group, no members yet
      return new ArrayList<GroupMembership>();
    }
    return GroupMembershipDAO.get().loadByGroupId(getId());
  }
  
  public void clearAvailableTools()
  {
    // This sets an empty list instead of null, so later calls do not reload tools from the
    // database.
    this.availableTools = new ArrayList<AvailableGroupTool>();
  }
  
  public static class GroupMember
  {
    Id userId;
    String firstName;
    String lastName;
    String userName;    
    
    public GroupMember(Id userId, String firstName, String lastName, String userName)
    {
      this.userId = userId;
      this.firstName = firstName;
      this.lastName = lastName;
      this.userName = userName;
    }
    
    public String getFirstName()
    {
      return firstName;
    }
    
    public String getLastName()
    {
      return lastName;
    }
    
    public String getUserName()
    {
      return userName;
    }
    
    public String getShortLocaleName()
    {
      BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
      // The name is formatted with the locale of the current request context.
      return locale.formatName(getFirstName(), "", getLastName(), "", BbLocale.Name.SHORT);
    }
    
    public Id getUserId()
    {
      return userId;
    }
  }

  /**
   * @return if its group instructor allows to rename the group
   */
  public boolean isAllowEditToGroup()
  {
    return allowEditToGroup;
  }

  /**
   * @param allowEditToGroup whether the group instructor allow to change the group directly or not
   */
  public void setAllowEditToGroup(boolean allowEditToGroup)
  {
    this.allowEditToGroup = allowEditToGroup;
  }

  public boolean isWithForum()
  {
    return withForum;
  }

  public void setWithForum(boolean withForum)
  {
    this.withForum = withForum;
  }
  
}
