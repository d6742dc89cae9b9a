package blackboard.data.navigation;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

/**
 * The  class stores data about a specific application course custom navigation item
 */
public class CourseNavigationApplication extends ApplicationLabel
{
  /**
   * Hides the parent bundle name so that getLabel here reads from "application".
   */
  private static final String RESOURCE_BUNDLE = "application";

  /**
   * Constructor.
   */
  public CourseNavigationApplication()
  {
    _bbAttributes.setId(CourseNavigationApplicationDef.COURSE_ID, Id.UNSET_ID);
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.ALLOW_OBSERVERS, false);
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.ALLOW_GUESTS, false);
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.IS_ENABLED, true);
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.IS_VISIBLE, true);
  }

  /**
   * @return the course id
   */
  public Id getCourseId()
  {
    return _bbAttributes.getSafeId(CourseNavigationApplicationDef.COURSE_ID);
  }

  /**
   * @param iCourseId the course id to set
   */
  public void setCourseId(Id iCourseId)
  {
    _bbAttributes.setId(CourseNavigationApplicationDef.COURSE_ID, iCourseId);
  }

  /**
   * @return the persistent label
   */
  @Override
  public String getPersistentLabel()
  {
    return _bbAttributes.getSafeString(ApplicationLabelDef.LABEL);
  }

  /**
   * @return the label
   */
  @Override
  public String getLabel()
  {
    return LocalizationUtil.getBundleString(RESOURCE_BUNDLE, getPersistentLabel());
  }

  /**
   * @return the allow observers flag
   */
  public boolean getAllowObservers()
  {
    return _bbAttributes.getSafeBoolean(CourseNavigationApplicationDef.ALLOW_OBSERVERS);
  }

  /**
   * @param bAllowObservers the allow observers flag to set
   */
  public void setAllowObservers(boolean bAllowObservers)
  {
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.ALLOW_OBSERVERS, bAllowObservers);
  }

  /**
   * @return the allow guests flag
   */
  public boolean getAllowGuests()
  {
    return _bbAttributes.getSafeBoolean(CourseNavigationApplicationDef.ALLOW_GUESTS);
  }

  /**
   * @param bAllowGuests the allow guests flag to set
   */
  public void setAllowGuests(boolean bAllowGuests)
  {
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.ALLOW_GUESTS, bAllowGuests);
  }

  /**
   * @return the enabled flag
   */
  public boolean getIsEnabled()
  {
    return _bbAttributes.getSafeBoolean(CourseNavigationApplicationDef.IS_ENABLED);
  }

  /**
   * @param bIsEnabled the enabled flag to set
   */
  public void setIsEnabled(boolean bIsEnabled)
  {
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.IS_ENABLED, bIsEnabled);
  }

  /**
   * @return the visible flag
   */
  public boolean getIsVisible()
  {
    return _bbAttributes.getSafeBoolean(CourseNavigationApplicationDef.IS_VISIBLE);
  }

  /**
   * @param bIsVisible the visible flag to set
   */
  public void setIsVisible(boolean bIsVisible)
  {
    _bbAttributes.setBoolean(CourseNavigationApplicationDef.IS_VISIBLE, bIsVisible);
  }

  /**
   * @see blackboard.data.BbObject#getDataType()
   */
  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * @see blackboard.data.ValidatableData#validate()
   */
  @Override
  public void validate() throws ValidationException
  {
    ValidationException ve = new ValidationException();
    BundleManager bundleMgr = BundleManagerFactory.getInstance();
    BbResourceBundle bundle = bundleMgr.getBundle("data_validation");
    String required = bundle.getString("required");
    String courseId = bundle.getString("required.courseid");
    String application = bundle.getString("required.application");

    // An unset course id is a validation failure here, in addition to the parent's application
    // check, and both warnings are reported together.
    if(!getCourseId().isSet())
    {
      ve.addWarning(new ValidationWarning(required, courseId));
    }

    if(getApplication() == null || getApplication().length() == 0)
    {
      ve.addWarning(new ValidationWarning(required, application));
    }

    if(ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }

  public static final DataType DATA_TYPE = new DataType(CourseNavigationApplication.class);
}
