package blackboard.platform.branding.common;

import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.portal.data.PortalBranding;

import java.util.Calendar;

import org.apache.commons.lang.ObjectUtils;

/**
 * All the required/optional attributes of a Branding (Global Navigation rule): name, id, default flag, role, host name,
 * availability, theme, color palette, last update time, course name usage and brand association.
 * 
 */
public class Branding
{

  /**
   * Host name constant. New instances start with the lower-case value "default" in _hostName, not
   * this one.
   */
  public static final String DEFAULT_HOSTNAME = "DEFAULT";
  public static final DataType DATA_TYPE = new DataType(Branding.class);

  // private fields

  private String _name;
  private Id _id;
  private boolean _isDefault = false;
  private Id _roleId;
  private String _roleName;
  /**
   * Initial host name for a new rule. Note the case differs from DEFAULT_HOSTNAME.
   */
  private String _hostName = "default";
  private boolean _isAvailableInd;
  private Id _themeId;
  private Id _colorPaletteId;
  private Calendar _lastUpdated;
  /**
   * New rules show the course title unless another usage is set.
   */
  private PortalBranding.CourseNameUsageType _courseNameUsage = PortalBranding.CourseNameUsageType.COURSENAME;
  /**
   * No brand association until one is set.
   */
  private Id _brandAssociationId = null;

  /**
   * get theme id for the branding rule
   * 
   * @return theme id of this branding rule
   */
  public Id getThemeId()
  {
    return _themeId;
  }

  /**
   * set the theme id for the branding rule
   * 
   * @param themeId
   */
  public void setThemeId(Id themeId)
  {
    this._themeId = themeId;
  }

  /**
   * get the color palette id for this branding rule
   * 
   * @return color palette id
   */
  public Id getColorPaletteId()
  {
    return _colorPaletteId;
  }

  /**
   * set the color palette id for this branding rule
   * 
   * @param paletteId
   */
  public void setColorPaletteId(Id paletteId)
  {
    this._colorPaletteId = paletteId;
  }

  /**
   * set the name of the branding rule
   * 
   * @param name
   *          name to set
   */
  public void setName(String name)
  {
    this._name = name;
  }

  /**
   * is the pre defined system branding rule
   * 
   * @return is predefined system branding rule
   */
  public boolean isDefault()
  {
    return _isDefault;
  }

  /**
   * set whether the branding rule is default or not
   * 
   * @param isDefault
   *          the value to set
   */
  public void setDefault(boolean isDefault)
  {
    this._isDefault = isDefault;
  }

  /**
   * get the role id for this role
   * 
   * @return role id for this role
   */
  public Id getRoleId()
  {
    return _roleId;
  }

  /**
   * set the role id for this branding rule
   * 
   * @param roleId
   */
  public void setRoleId(Id roleId)
  {
    _roleId = roleId;
  }

  /**
   * set the role name
   * 
   * @param name
   *          role name
   */
  public void setRoleName(String name)
  {
    this._roleName = name;
  }

  /**
   * get the role name of the branding rule
   * 
   * @return role name
   */
  public String getRoleName()
  {
    return _roleName;
  }

  /**
   * get the name of the branding rule
   * 
   * @return the name of the branding rule
   * @see {@link Branding#setName(String)}
   */
  public String getName()
  {
    return _name;
  }

  /**
   * get the id of the branding rule
   * 
   * @return id of the branding rule
   */
  public Id getId()
  {
    return _id;
  }

  /**
   * set the id of the branding rule
   * 
   * @param id
   *          id to set
   */
  public void setId(Id id)
  {
    this._id = id;
  }

  /**
   * gets the host name of the branding rule
   * 
   * @return
   */
  public String getHostName()
  {
    return _hostName;
  }

  /**
   * set the host name for the branding rule
   * 
   * @param hostName
   *          name to set
   */
  public void setHostName(String hostName)
  {
    this._hostName = hostName;
  }

  /**
   * check whether branding is available, true if available, false if not
   * 
   * @return is avialbale
   */
  public boolean isAvailableInd()
  {
    return _isAvailableInd;
  }

  /**
   * sets the availability of this branding rule
   * 
   * @param available
   */
  public void setAvailableInd(boolean available)
  {
    this._isAvailableInd = available;
  }

  /**
   * gets the course name usage
   * 
   * @return course name usage
   */
  public PortalBranding.CourseNameUsageType getCourseNameUsage()
  {
    return _courseNameUsage;
  }

  /**
   * sets the course name usage
   * 
   * @param nameUsage
   *          course name usage to set
   */
  public void setCourseNameUsage(PortalBranding.CourseNameUsageType nameUsage)
  {
    this._courseNameUsage = nameUsage;
  }

  /**
   * gets the last updated for the branding rule
   * 
   * @return
   */
  public Calendar getLastUpdated()
  {
    return _lastUpdated;
  }

  /**
   * set the last updated time for the branding rule
   * 
   * @param lastUpdated
   */
  public void setLastUpdated(Calendar lastUpdated)
  {
    this._lastUpdated = lastUpdated;
  }

  /**
   * this method checks for the equality of the object <br>
   * two branding rules are equal if their color palette, course name usage, host name, id, name, role id and theme id are equal
   */
  @Override
  public boolean equals(Object obj)
  {
    // The null check is redundant with instanceof, which is already false for null. Subclass
    // instances also pass this test.
    if (null != obj && obj instanceof Branding)
    {
      if (obj == this)
      {
        return true;
      }
      else
      {
        Branding branding = (Branding) obj;
        // Role name, availability, default flag, last-updated time and brand association are not
        // compared. Two rules that differ only in those fields are equal.
        return (ObjectUtils.equals(branding.getColorPaletteId(), this.getColorPaletteId()) && ObjectUtils.equals(branding.getCourseNameUsage(), this.getCourseNameUsage())
            && ObjectUtils.equals(branding.getHostName(), this.getHostName()) && ObjectUtils.equals(branding.getId(), this.getId())
            && ObjectUtils.equals(branding.getName(), this.getName()) && ObjectUtils.equals(branding.getRoleId(), this.getRoleId()) && ObjectUtils.equals(branding
            .getThemeId(), this.getThemeId()));
      }
    }
    return false;
  }

  /**
   * get the hash code for the branding rule
   * 
   */
  @Override
  public int hashCode()
  {
    // Hashes exactly the seven fields compared in equals. Keep both lists in sync, or equal rules
    // could land in different hash buckets.
    final int prime = 31;
    int result = 1;
    result = prime * result + ((_colorPaletteId == null) ? 0 : _colorPaletteId.hashCode());
    result = prime * result + ((_courseNameUsage == null) ? 0 : _courseNameUsage.hashCode());
    result = prime * result + ((_hostName == null) ? 0 : _hostName.hashCode());
    result = prime * result + ((_id == null) ? 0 : _id.hashCode());
    result = prime * result + ((_name == null) ? 0 : _name.hashCode());
    result = prime * result + ((_roleId == null) ? 0 : _roleId.hashCode());
    result = prime * result + ((_themeId == null) ? 0 : _themeId.hashCode());
    return result;
  }

  /**
   * get the branding association id
   * 
   * @return branding association id
   */
  public Id getBrandAssociationId()
  {
    return _brandAssociationId;
  }

  /**
   * sets the branding association id
   * 
   * @param brandAssociationId
   *          branding association id
   */
  public void setBrandAssociationId(Id brandAssociationId)
  {
    this._brandAssociationId = brandAssociationId;
  }

  /**
   * returns the course title based on the course name usage type
   * 
   * @param course
   * @return course title derived from course ID and course name
   */
  public String getCourseTitle(Course course)
  {
    PortalBranding.CourseNameUsageType courseNameType = getCourseNameUsage();
    String courseTitle = null;

    // The course must not be null, since every branch dereferences it. Example for course ID
    // "BIO101" and title "Biology": COURSEID gives "BIO101", COURSENAME gives "Biology", and
    // COURSENAMEANDID gives "Biology (BIO101)".
    if (courseNameType == PortalBranding.CourseNameUsageType.COURSEID)
      courseTitle = course.getCourseId();
    else if (courseNameType == PortalBranding.CourseNameUsageType.COURSENAME)
      courseTitle = course.getTitle();
    else if (courseNameType == PortalBranding.CourseNameUsageType.COURSENAMEANDID)
      courseTitle = course.getTitle() + " (" + course.getCourseId() + ")";
    else
      courseTitle = course.getCourseId() + " (" + course.getTitle() + ")";

    return courseTitle;
  }
}
