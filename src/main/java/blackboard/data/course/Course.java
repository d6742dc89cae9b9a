/*
 * Stores a course's settings in the inherited _bbAttributes map, which the constructor fills with
 * defaults and the typed getters and setters read and write by string key. Setters for linked
 * objects such as the button style, cartridge and classification also keep the matching id
 * attribute in step with the object. validate runs the @Length limits declared on the getters,
 * then checks the course id, and throws one ValidationException carrying every warning found.
 * Static factories build ListFilter objects that judge a Course by its own fields or by a caller's
 * CourseMembership list, matched on course id. Nested BbEnum classes hold the fixed values for
 * enrollment, duration, pace, service level, navigation style and content view.
 */
package blackboard.data.course;

import blackboard.base.BbEnum;
import blackboard.base.GenericFieldFilter;
import blackboard.base.ListFilter;
import blackboard.data.Available;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.data.registry.Registry;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.integration.service.CourseIntegrationManagerFactory;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.security.CourseRole;
import blackboard.platform.security.persist.CourseRoleDbLoader;
import blackboard.platform.validation.ConstraintViolation;
import blackboard.platform.validation.constraints.Length;
import blackboard.platform.validation.service.ValidatorFactory;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each property lives in _bbAttributes under a string key. A getter and its setter must use the
 * same key, including case, or values written by one are never seen by the other.
 */
public class Course
  extends BbObject implements Available
{
  /**
   * Returned by getDataType. COURSE_DATA_TYPE refers to this same instance under an older name.
   */
  public static final DataType DATA_TYPE = new DataType(Course.class);
  
  /** @deprecated */
  @Deprecated
  public static final DataType COURSE_DATA_TYPE = DATA_TYPE;
  /**
   * This is a negated character class, so find() succeeds on the first character that is not a
   * letter, digit, underscore, dash or dot. For example, "BIO-101.a" has no match, while "BIO 101"
   * matches at the space.
   */
  private static final Pattern COURSE_ID_PATTERN = Pattern.compile("[^0-9a-zA-Z_\\-\\.]");
  
  public Course()
  {
    // Every id starts as UNSET_ID, which is the same value the object setters write back when they
    // are given null.
    this._bbAttributes.setId("ButtonStyleId", Id.UNSET_ID);
    this._bbAttributes.setId("CartridgeId", Id.UNSET_ID);
    this._bbAttributes.setId("ClassificationId", Id.UNSET_ID);
    this._bbAttributes.setId("DataSourceId", Id.UNSET_ID);
    this._bbAttributes.setString("Title", null);
    this._bbAttributes.setString("CourseId", null);
    this._bbAttributes.setString("Description", null);
    this._bbAttributes.setBoolean("IsLocaleEnforced", false);
    this._bbAttributes.setString("Locale", null);
    this._bbAttributes.setInteger("RowStatus", 0);
    this._bbAttributes.setString("BatchUid", null);
    // EnrollmentType and DurationType start as null rather than as their DEFAULT constants. A new
    // course therefore reports a null duration type, and createDurationFilter rejects it until a
    // type is set.
    this._bbAttributes.setBbEnum("EnrollmentType", null);
    this._bbAttributes.setBbEnum("DurationType", null);
    // Pace starts at INSTRUCTOR_LED and ServiceLevel starts at FULL, so isOrganization is false
    // for a freshly built course.
    this._bbAttributes.setBbEnum("PaceType", Pace.DEFAULT);
    this._bbAttributes.setBbEnum("ServiceLevelType", ServiceLevel.DEFAULT);
    this._bbAttributes.setLong("AbsoluteLimit", 0L);
    this._bbAttributes.setLong("SoftLimit", 0L);
    this._bbAttributes.setLong("UploadLimit", 0L);
    this._bbAttributes.setCalendar("StartDate", null);
    this._bbAttributes.setCalendar("EndDate", null);
    this._bbAttributes.setCalendar("EnrollmentStartDate", null);
    this._bbAttributes.setCalendar("EnrollmentEndDate", null);
    this._bbAttributes.setInteger("NumDaysOfUse", null);
    this._bbAttributes.setFloat("Fee", Float.valueOf(0.0F));
    this._bbAttributes.setString("EnrollmentAccessCode", null);
    // BannerImageFile starts as an empty BbFile, so getBannerImageFile returns an object rather
    // than null before anything is set.
    this._bbAttributes.setObject("BannerImageFile", new BbFile());
    this._bbAttributes.setString("InstitutionName", null);
    this._bbAttributes.setBbEnum("NavStyle", NavStyle.DEFAULT);
    this._bbAttributes.setString("NavColorFg", null);
    this._bbAttributes.setString("NavColorBg", null);
    this._bbAttributes.setBoolean("IsNavCollapsible", true);
    this._bbAttributes.setBoolean("AllowGuests", null);
    this._bbAttributes.setBoolean("ShowInCatalog", true);
    this._bbAttributes.setBoolean("IsLockedOut", false);
    this._bbAttributes.setBoolean("HasDescriptionPage", false);
    this._bbAttributes.setBoolean("IsAvailable", null);
    this._bbAttributes.setBoolean("AllowObservers", null);
    this._bbAttributes.setBbEnum("DefaultContentView", ContentView.DEFAULT);
    // The linked objects are registered without values. They are filled in through setButtonStyle,
    // setCartridge and setClassification, which also set the ids above.
    this._bbAttributes.setBbObject("ButtonStyle");
    this._bbAttributes.setBbObject("Cartridge");
    this._bbAttributes.setBbObject("Classification");
    this._bbAttributes.setObject("Registry");
    this._bbAttributes.setObject("Instructors", new ArrayList());
    this._bbAttributes.setString("SourcedidSource", null);
    // Starts at 0, which is below KEYWORDS_TO_CATEGORY_UPGRADE's value of 1.
    this._bbAttributes.setLong("AsmtUpgradeVersion", 0L);
  }
  





  /**
   * Reads only the id attribute. If setButtonStyleId is called on its own, the cached ButtonStyle
   * object is left as it was, so this id and getButtonStyle().getId() can differ.
   */
  public Id getButtonStyleId()
  {
    return this._bbAttributes.getSafeId("ButtonStyleId");
  }
  






  public void setButtonStyleId(Id iButtonStyleId)
  {
    this._bbAttributes.setId("ButtonStyleId", iButtonStyleId);
  }
  






  public Id getCartridgeId()
  {
    return this._bbAttributes.getSafeId("CartridgeId");
  }
  






  public void setCartridgeId(Id iCartridgeId)
  {
    this._bbAttributes.setId("CartridgeId", iCartridgeId);
  }
  






  public Id getClassificationId()
  {
    return this._bbAttributes.getSafeId("ClassificationId");
  }
  






  public void setClassificationId(Id iClassificationId)
  {
    this._bbAttributes.setId("ClassificationId", iClassificationId);
  }
  









  /** @deprecated */
  @Deprecated
  public Id getInstitutionId()
  {
    // Always returns UNSET_ID, and setInstitutionId discards its argument, so a value set here is
    // never read back. The target-audience pair below behaves the same way.
    return Id.UNSET_ID;
  }
  







  /** @deprecated */
  @Deprecated
  public void setInstitutionId(Id iInstitutionId) {}
  








  /** @deprecated */
  @Deprecated
  public Id getTargetAudienceId()
  {
    return Id.UNSET_ID;
  }
  







  /** @deprecated */
  @Deprecated
  public void setTargetAudienceId(Id iTargetAudienceId) {}
  







  public Id getDataSourceId()
  {
    return this._bbAttributes.getSafeId("DataSourceId");
  }
  






  public void setDataSourceId(Id iDataSourceId)
  {
    this._bbAttributes.setId("DataSourceId", iDataSourceId);
  }
  











  @Length(max=256, message="course.validation.column.batchuid.length")
  public String getBatchUid()
  {
    return this._bbAttributes.getSafeString("BatchUid");
  }
  







  public void setBatchUid(String strBatchUid)
  {
    this._bbAttributes.setString("BatchUid", strBatchUid);
  }
  









  public Enrollment getEnrollmentType()
  {
    return (Enrollment)this._bbAttributes.getBbEnum("EnrollmentType");
  }
  






  public void setEnrollmentType(Enrollment eEnrollmentType)
  {
    this._bbAttributes.setBbEnum("EnrollmentType", eEnrollmentType);
  }
  








  /**
   * @deprecated
   */
  @Deprecated
  public boolean getRequireAccountToEnroll()
  {
    // Always true. The setter below ignores its argument.
    return true;
  }
  






  /** @deprecated */
  @Deprecated
  public void setRequireAccountToEnroll(boolean bRequireAccountToEnroll) {}
  







  /**
   * createAvailabilityFilter refers to this getter by its name as a string, so renaming it means
   * changing that filter too.
   */
  @Override
  public boolean getIsAvailable()
  {
    return this._bbAttributes.getSafeBoolean("IsAvailable");
  }
  







  @Override
  public void setIsAvailable(boolean bIsAvailable)
  {
    this._bbAttributes.setBoolean("IsAvailable", bIsAvailable);
  }
  











  public boolean getShowInCatalog()
  {
    return this._bbAttributes.getSafeBoolean("ShowInCatalog");
  }
  






  public void setShowInCatalog(boolean bShowInCatalog)
  {
    this._bbAttributes.setBoolean("ShowInCatalog", bShowInCatalog);
  }
  












  public boolean getHasDescriptionPage()
  {
    return this._bbAttributes.getSafeBoolean("HasDescriptionPage");
  }
  







  public void setHasDescriptionPage(boolean bHasDescriptionPage)
  {
    this._bbAttributes.setBoolean("HasDescriptionPage", bHasDescriptionPage);
  }
  









  public Duration getDurationType()
  {
    return (Duration)this._bbAttributes.getBbEnum("DurationType");
  }
  






  public void setDurationType(Duration eDurationType)
  {
    this._bbAttributes.setBbEnum("DurationType", eDurationType);
  }
  







  /**
   * @deprecated
   */
  @Deprecated
  public boolean getAllowEmailEnrollRequests()
  {
    // True only for EMAIL_ENROLLMENT. A SELF_ENROLLMENT or INSTRUCTOR_LED course, or one with no
    // type set, reads as false.
    return getEnrollmentType() == Enrollment.EMAIL_ENROLLMENT;
  }
  






  /**
   * @deprecated
   */
  @Deprecated
  public void setAllowEmailEnrollRequests(boolean bAllowEmailEnrollRequests)
  {
    // Passing false always stores INSTRUCTOR_LED. A SELF_ENROLLMENT course given false therefore
    // becomes INSTRUCTOR_LED and does not keep its earlier type.
    if (bAllowEmailEnrollRequests) {
      setEnrollmentType(Enrollment.EMAIL_ENROLLMENT);
    } else
      setEnrollmentType(Enrollment.INSTRUCTOR_LED);
  }
  










  public boolean getIsLockedOut()
  {
    return this._bbAttributes.getSafeBoolean("IsLockedOut");
  }
  








  public void setIsLockedOut(boolean bIsLockedOut)
  {
    this._bbAttributes.setBoolean("IsLockedOut", bIsLockedOut);
  }
  









  public Pace getPaceType()
  {
    return (Pace)this._bbAttributes.getBbEnum("PaceType");
  }
  






  public void setPaceType(Pace ePaceType)
  {
    this._bbAttributes.setBbEnum("PaceType", ePaceType);
  }
  











  /**
   * Callers never get null here. A null attribute, for example after setServiceLevelType(null),
   * reads back as ServiceLevel.DEFAULT, which is FULL.
   */
  public ServiceLevel getServiceLevelType()
  {
    ServiceLevel serviceLevel = (ServiceLevel)this._bbAttributes.getBbEnum("ServiceLevelType");
    
    if (null == serviceLevel)
    {



      serviceLevel = ServiceLevel.DEFAULT;
    }
    
    return serviceLevel;
  }
  






  public void setServiceLevelType(ServiceLevel eServiceLevelType)
  {
    this._bbAttributes.setBbEnum("ServiceLevelType", eServiceLevelType);
  }
  











  /**
   * True only for COMMUNITY. It reads through getServiceLevelType, so an unset level counts as
   * FULL and gives false.
   */
  public boolean isOrganization()
  {
    ServiceLevel serviceLevel = getServiceLevelType();
    return serviceLevel == ServiceLevel.COMMUNITY;
  }
  







  /** @deprecated */
  @Deprecated
  public boolean getShowEmailInSR()
  {
    // Each of the SR display getters returns false whatever was set, and their setters store
    // nothing.
    return false;
  }
  







  /** @deprecated */
  @Deprecated
  public void setShowEmailInSR(boolean bShowEmailInSR) {}
  







  /** @deprecated */
  @Deprecated
  public boolean getShowFirstNameInSR()
  {
    return false;
  }
  







  /** @deprecated */
  @Deprecated
  public void setShowFirstNameInSR(boolean bShowFirstNameInSR) {}
  







  /** @deprecated */
  @Deprecated
  public boolean getShowLastNameInSR()
  {
    return false;
  }
  







  /** @deprecated */
  @Deprecated
  public void setShowLastNameInSR(boolean bShowLastNameInSR) {}
  







  /** @deprecated */
  @Deprecated
  public boolean getShowPhone1InSR()
  {
    return false;
  }
  







  /** @deprecated */
  @Deprecated
  public void setShowPhone1InSR(boolean bShowPhone1InSR) {}
  







  /** @deprecated */
  @Deprecated
  public boolean getShowStudentIdInSR()
  {
    return false;
  }
  







  /** @deprecated */
  @Deprecated
  public void setShowStudentIdInSR(boolean bShowStudentIdInSR) {}
  








  public boolean getAllowGuests()
  {
    return this._bbAttributes.getSafeBoolean("AllowGuests");
  }
  








  public void setAllowGuests(boolean bAllowGuests)
  {
    this._bbAttributes.setBoolean("AllowGuests", bAllowGuests);
  }
  







  public long getAbsoluteLimit()
  {
    return this._bbAttributes.getSafeLong("AbsoluteLimit");
  }
  







  public void setAbsoluteLimit(long lAbsoluteLimit)
  {
    this._bbAttributes.setLong("AbsoluteLimit", lAbsoluteLimit);
  }
  








  public long getSoftLimit()
  {
    return this._bbAttributes.getSafeLong("SoftLimit");
  }
  







  public void setSoftLimit(long lSoftLimit)
  {
    this._bbAttributes.setLong("SoftLimit", lSoftLimit);
  }
  











  public long getUploadLimit()
  {
    return this._bbAttributes.getLong("UploadLimit");
  }
  







  public void setUploadLimit(long lUploadLimit)
  {
    this._bbAttributes.setLong("UploadLimit", lUploadLimit);
  }
  







  /**
   * The limit here is 100 characters. validate also rejects an empty course id and any character
   * that COURSE_ID_PATTERN finds.
   */
  @Length(max=100, message="course.validation.column.courseid.length")
  public String getCourseId()
  {
    return this._bbAttributes.getSafeString("CourseId");
  }
  






  public void setCourseId(String strCourseId)
  {
    this._bbAttributes.setString("CourseId", strCourseId);
  }
  








  @Length(max=333, message="course.validation.column.title.length")
  public String getTitle()
  {
    return this._bbAttributes.getSafeString("Title");
  }
  








  public void setTitle(String strTitle)
  {
    this._bbAttributes.setString("Title", strTitle);
  }
  








  /**
   * May be null. createDurationFilter treats a null start or end date as an open bound of the date
   * range.
   */
  public Calendar getStartDate()
  {
    return this._bbAttributes.getCalendar("StartDate");
  }
  







  public void setStartDate(Calendar cStartDate)
  {
    this._bbAttributes.setCalendar("StartDate", cStartDate);
  }
  








  @Override
  public Calendar getCreatedDate()
  {
    // Uses the lower-case key "createdDate", unlike the capitalised keys used by the other
    // attributes.
    return this._bbAttributes.getCalendar("createdDate");
  }
  









  @Override
  public void setCreatedDate(Calendar cDate)
  {
    this._bbAttributes.setCalendar("createdDate", cDate);
  }
  






  public Calendar getEndDate()
  {
    return this._bbAttributes.getCalendar("EndDate");
  }
  







  public void setEndDate(Calendar cEndDate)
  {
    this._bbAttributes.setCalendar("EndDate", cEndDate);
  }
  








  public Calendar getEnrollmentStartDate()
  {
    return this._bbAttributes.getCalendar("EnrollmentStartDate");
  }
  







  public void setEnrollmentStartDate(Calendar cEnrollmentStartDate)
  {
    this._bbAttributes.setCalendar("EnrollmentStartDate", cEnrollmentStartDate);
  }
  






  public Calendar getEnrollmentEndDate()
  {
    return this._bbAttributes.getCalendar("EnrollmentEndDate");
  }
  







  public void setEnrollmentEndDate(Calendar cEnrollmentEndDate)
  {
    this._bbAttributes.setCalendar("EnrollmentEndDate", cEnrollmentEndDate);
  }
  







  /**
   * Used by createDurationFilter only for FIXED_NUM_DAYS courses, where it gives how many days
   * after enrollment access lasts. It starts as null in the constructor.
   */
  public int getNumDaysOfUse()
  {
    return this._bbAttributes.getSafeInteger("NumDaysOfUse");
  }
  







  public void setNumDaysOfUse(int nNumDaysOfUse)
  {
    this._bbAttributes.setInteger("NumDaysOfUse", nNumDaysOfUse);
  }
  








  public float getFee()
  {
    return this._bbAttributes.getSafeFloat("Fee");
  }
  







  public void setFee(float fFee)
  {
    this._bbAttributes.setFloat("Fee", fFee);
  }
  







  @Length(max=50, message="course.validation.column.enrollment.access.code.length")
  public String getEnrollmentAccessCode()
  {
    return this._bbAttributes.getSafeString("EnrollmentAccessCode");
  }
  






  public void setEnrollmentAccessCode(String strEnrollmentAccessCode)
  {
    this._bbAttributes.setString("EnrollmentAccessCode", strEnrollmentAccessCode);
  }
  







  @Length(max=100, message="course.validation.column.banner.image.file.length")
  public BbFile getBannerImageFile()
  {
    return (BbFile)this._bbAttributes.getObject("BannerImageFile");
  }
  







  public void setBannerImageFile(BbFile bannerImageFile)
  {
    this._bbAttributes.setObject("BannerImageFile", bannerImageFile);
  }
  







  @Length(max=255, message="course.validation.column.institution.name.length")
  public String getInstitutionName()
  {
    return this._bbAttributes.getSafeString("InstitutionName");
  }
  







  public void setInstitutionName(String strInstitutionName)
  {
    this._bbAttributes.setString("InstitutionName", strInstitutionName);
  }
  







  public String getDescription()
  {
    return this._bbAttributes.getSafeString("Description");
  }
  





  public void setDescription(String strDescription)
  {
    this._bbAttributes.setString("Description", strDescription);
  }
  








  @Length(max=20, message="course.validation.column.locale.length")
  public String getLocale()
  {
    return this._bbAttributes.getString("Locale");
  }
  










  /**
   * Puts locales that contain an underscore into lower-case language and upper-case country form,
   * and keeps any later subtag with its case unchanged. A locale without an underscore, or null,
   * is stored as given.
   */
  public void setLocale(String strLocale)
  {
    if ((strLocale != null) && (strLocale.indexOf("_") >= 0))
    {
      StringTokenizer tkn = new StringTokenizer(strLocale, "_");
      // The language is always the first token and the country the second, so "EN_us" becomes
      // "en_US".
      String lang = tkn.nextToken().toLowerCase();
      String country = tkn.nextToken().toUpperCase();
      String subTag = null;
      int subTagIndex = -1;
      if (tkn.hasMoreTokens()) {
        subTag = tkn.nextToken();
        // The subtag is cut from the original string starting at its first occurrence, so every
        // later token comes with it. For "sr_rs_Latn_x", the subtag is found at index 6 and
        // "Latn_x" is kept, giving "sr_RS_Latn_x".
        subTagIndex = strLocale.indexOf(subTag);
        subTag = strLocale.substring(subTagIndex, strLocale.length());
      }
      
      strLocale = lang + "_" + country;
      if (subTag != null)
        strLocale = strLocale + "_" + subTag;
    }
    this._bbAttributes.setString("Locale", strLocale);
  }
  






  public boolean getIsLocaleEnforced()
  {
    return this._bbAttributes.getSafeBoolean("IsLocaleEnforced");
  }
  





  public void setIsLocaleEnforced(boolean bIsEnforced)
  {
    this._bbAttributes.setBoolean("IsLocaleEnforced", bIsEnforced);
  }
  







  public boolean getAllowObservers()
  {
    return this._bbAttributes.getSafeBoolean("AllowObservers");
  }
  







  public void setAllowObservers(boolean bAllowObservers)
  {
    this._bbAttributes.setBoolean("AllowObservers", bAllowObservers);
  }
  






  /**
   * The method name uses ViewContent, but the attribute key is DefaultContentView, which starts as
   * TEXT_ICON_ONLY.
   */
  public ContentView getDefaultViewContent()
  {
    return (ContentView)this._bbAttributes.getBbEnum("DefaultContentView");
  }
  







  public void setDefaultViewContent(ContentView eViewContent)
  {
    this._bbAttributes.setBbEnum("DefaultContentView", eViewContent);
  }
  







  public NavStyle getNavStyle()
  {
    return (NavStyle)this._bbAttributes.getBbEnum("NavStyle");
  }
  







  public void setNavStyle(NavStyle eNavStyle)
  {
    this._bbAttributes.setBbEnum("NavStyle", eNavStyle);
  }
  







  @Length(max=20, message="course.validation.column.fgcolor.length")
  public String getNavColorFg()
  {
    return this._bbAttributes.getSafeString("NavColorFg");
  }
  







  public void setNavColorFg(String strNavColorFg)
  {
    this._bbAttributes.setString("NavColorFg", strNavColorFg);
  }
  







  @Length(max=20, message="course.validation.column.bgcolor.length")
  public String getNavColorBg()
  {
    return this._bbAttributes.getSafeString("NavColorBg");
  }
  







  public void setNavColorBg(String strNavColorBg)
  {
    this._bbAttributes.setString("NavColorBg", strNavColorBg);
  }
  






  public boolean getIsNavCollapsible()
  {
    return this._bbAttributes.getSafeBoolean("IsNavCollapsible");
  }
  







  public void setIsNavCollapsible(boolean bIsNavCollapsible)
  {
    this._bbAttributes.setBoolean("IsNavCollapsible", bIsNavCollapsible);
  }
  










  public ButtonStyle getButtonStyle()
  {
    return (ButtonStyle)this._bbAttributes.getBbObject("ButtonStyle");
  }
  










  /**
   * Writes the id before caching the object so the two always agree after this call. A null style
   * resets the id to UNSET_ID rather than leaving the old one.
   */
  public void setButtonStyle(ButtonStyle bstyle)
  {
    if (bstyle != null)
    {

      setButtonStyleId(bstyle.getId());
    }
    else {
      setButtonStyleId(Id.UNSET_ID);
    }
    this._bbAttributes.setBbObject("ButtonStyle", bstyle);
  }
  


















  public Cartridge getCartridge()
  {
    return (Cartridge)this._bbAttributes.getBbObject("Cartridge");
  }
  


















  /**
   * Uses the same rule as setButtonStyle: the cartridge id follows the object, and null clears it
   * to UNSET_ID.
   */
  public void setCartridge(Cartridge cartridge)
  {
    if (cartridge != null)
    {

      setCartridgeId(cartridge.getId());
    }
    else {
      setCartridgeId(Id.UNSET_ID);
    }
    
    this._bbAttributes.setBbObject("Cartridge", cartridge);
  }
  


















  public Classification getClassification()
  {
    return (Classification)this._bbAttributes.getBbObject("Classification");
  }
  



















  /**
   * Uses the same rule as setButtonStyle: the classification id follows the object, and null
   * clears it to UNSET_ID.
   */
  public void setClassification(Classification classif)
  {
    if (classif != null)
    {

      setClassificationId(classif.getId());
    }
    else {
      setClassificationId(Id.UNSET_ID);
    }
    
    this._bbAttributes.setBbObject("Classification", classif);
  }
  








  /**
   * The constructor registers this attribute with no value, so it reads as whatever the attribute
   * map holds for an unset object until setRegistry is called.
   */
  public Registry getRegistry()
  {
    return (Registry)this._bbAttributes.getObject("Registry");
  }
  







  public void setRegistry(Registry reg)
  {
    this._bbAttributes.setObject("Registry", reg);
  }
  


  @Override
  public DataType getDataType()
  {
    return DATA_TYPE;
  }
  








  public long getAssessmentUpgradeVersion()
  {
    return this._bbAttributes.getSafeLong("AsmtUpgradeVersion");
  }
  








  public void setAssessmentUpgradeVersion(long version)
  {
    this._bbAttributes.setLong("AsmtUpgradeVersion", version);
  }
  




  /**
   * Names the assessment upgrade steps that can be stored through setAssessmentUpgradeVersion.
   * MAXIMUM_UPGRADE_VALUE must stay the last constant, and new steps go before it, because its
   * getValue depends on that position.
   */
  public static enum AssessmentUpgradeVersion
  {
    KEYWORDS_TO_CATEGORY_UPGRADE(1L), 
    MAXIMUM_UPGRADE_VALUE(0L) {
      // The highest real upgrade value: the entry just before this one
      @Override
      public long getValue() {
        // With the two constants declared now, values().length is 2 and totalEnums is 1. Index 0
        // is KEYWORDS_TO_CATEGORY_UPGRADE, so the result is 1.
        int totalEnums = Course.AssessmentUpgradeVersion.values().length - 1;
        Course.AssessmentUpgradeVersion[] values = Course.AssessmentUpgradeVersion.values();
        return values[(totalEnums - 1)].getValue();
      }
    };
    
    /**
     * Holds the step number given to the constructor. MAXIMUM_UPGRADE_VALUE stores 0 here and
     * never reads it, because it overrides getValue.
     */
    private final long _value;
    
    private AssessmentUpgradeVersion(long value) {
      this._value = value;
    }
    
    public long getValue() {
      return this._value;
    }
  }
  








  /**
   * Gathers every problem into one exception before throwing, so the caller sees the length
   * violations and the course id problems together.
   */
  @Override
  public void validate()
    throws ValidationException
  {
    ValidationException ve = new ValidationException();
    

    // Checks the @Length annotations on this object's getters. The violations are recorded under
    // the "maxlength" key, with their messages resolved from the course bundle.
    ConstraintViolation[] violations = ValidatorFactory.getInstance().validate(this);
    ve.addConstraintViolations("maxlength", violations, getDataValidationBundle());
    

    // A null id and an empty id both give the "Required field not set" warning. The character
    // check runs only when an id is present, so an empty id produces one warning, not two.
    String strCourseId = getCourseId();
    if ((strCourseId == null) || (strCourseId.length() == 0)) {
      ve.addWarning(new ValidationWarning("Required field not set", "CourseId value must be set."));
    }
    
    else
    {
      Matcher matcher = COURSE_ID_PATTERN.matcher(strCourseId);
      if (matcher.find()) {
        ve.addWarning(new ValidationWarning("Invalid value provided", "CourseId can only contain the characters a-z, A-Z, 0-9, dot (\".\"), dash (\"-\"), and underscore (\"_\")."));
      }
    }
    




    // The method throws only when at least one warning has been recorded. Otherwise it returns
    // normally and the exception object is dropped.
    if (ve.getWarnings().size() > 0)
    {
      throw ve;
    }
  }
  









  /**
   * Looks up the bundle on every validate call through BundleManagerFactory. The bundle is not
   * cached in this class.
   */
  private BbResourceBundle getDataValidationBundle()
  {
    BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("course");
    return bundle;
  }
  








  /**
   * The getter is named as a string, so this filter depends on getIsAvailable keeping that exact
   * name. The same holds for the observer and service-level filters below.
   */
  public static final ListFilter createAvailabilityFilter(boolean targetAvailability)
  {
    return new GenericFieldFilter("getIsAvailable", Course.class, targetAvailability, ListFilter.Comparison.EQUALS);
  }
  








  public static final ListFilter createObserverAccessFilter(boolean targetAllow)
  {
    return new GenericFieldFilter("getAllowObservers", Course.class, targetAllow, ListFilter.Comparison.EQUALS);
  }
  







  /**
   * Compares against getServiceLevelType, which never returns null, so a course with no level
   * stored is compared as FULL.
   */
  public static final ListFilter createServiceLevelFilter(ServiceLevel targetServiceLevel)
  {
    return new GenericFieldFilter("getServiceLevelType", Course.class, targetServiceLevel, ListFilter.Comparison.EQUALS);
  }
  








  /**
   * The membership list is captured by reference and not copied, so changes made to it later
   * affect every later passesFilter call.
   */
  public static final ListFilter createMembershipRoleFilter(List<CourseMembership> membershipList, final CourseMembership.Role targetRole)
  {
    final List<CourseMembership> _membershipList = membershipList;
    final CourseMembership.Role _targetRole = targetRole;
    
    return new ListFilter() {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        CourseMembership member = null;
        
        // Only the first membership whose course id matches decides the result. Any later
        // memberships for the same course are not examined.
        for (int i = 0; i < _membershipList.size(); i++) {
          member = (CourseMembership)_membershipList.get(i);
          
          if (course.getId().equals(member.getCourseId()))
          {
            // Roles are compared by identifier string through StringUtil.isEqual rather than by
            // object identity.
            return StringUtil.isEqual(member.getRole().getIdentifier(), _targetRole.getIdentifier());
          }
        }
        

        // A course with no matching membership fails the filter.
        return false;
      }
    };
  }
  







  /**
   * This overload keeps a course only when none of its memberships holds any of the given roles. A
   * course with no matching membership passes, and an empty role array lets every course pass.
   */
  public static final ListFilter createMembershipRoleFilter(List<CourseMembership> membershipList, final CourseMembership.Role[] targetRoles)
  {
    final List<CourseMembership> _membershipList = membershipList;
    final CourseMembership.Role[] _targetRoles = targetRoles;
    
    return new ListFilter()
    {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        CourseMembership member = null;
        
        for (int i = 0; i < _membershipList.size(); i++) {
          member = (CourseMembership)_membershipList.get(i);
          
          // Every membership for the course is checked, not just the first, so a single matching
          // role anywhere excludes the course.
          if (course.getId().equals(member.getCourseId())) {
            for (CourseMembership.Role role : _targetRoles) {
              if (StringUtil.isEqual(member.getRole().getIdentifier(), role.getIdentifier()))
              {
                return false;
              }
            }
          }
        }
        
        return true;
      }
    };
  }
  








  /**
   * The first membership matching the course id decides, and the result is that membership's own
   * availability flag. A course with no membership fails.
   */
  public static final ListFilter createMembershipAvailabilityFilter(List<CourseMembership> membershipList)
  {
    final List<CourseMembership> _membershipList = membershipList;
    
    return new ListFilter()
    {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        CourseMembership member = null;
        
        for (int i = 0; i < _membershipList.size(); i++) {
          member = (CourseMembership)_membershipList.get(i);
          
          if (course.getId().equals(member.getCourseId()))
          {
            return member.getIsAvailable();
          }
        }
        
        return false;
      }
    };
  }
  








  /**
   * The first matching membership passes only when both its role identifier equals the target's
   * and its availability equals bIsAvailable. For example, with target true, an unavailable
   * membership in the right role fails.
   */
  public static final ListFilter createMembershipRoleFilter(List<CourseMembership> membershipList, final CourseMembership.Role targetRole, final boolean bIsAvailable)
  {
    final List<CourseMembership> _membershipList = membershipList;
    final CourseMembership.Role _targetRole = targetRole;
    final boolean _bIsAvailable = bIsAvailable;
    
    return new ListFilter()
    {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        CourseMembership member = null;
        
        for (int i = 0; i < _membershipList.size(); i++) {
          member = (CourseMembership)_membershipList.get(i);
          
          if (course.getId().equals(member.getCourseId())) {
            return (StringUtil.isEqual(member.getRole().getIdentifier(), _targetRole.getIdentifier())) && (_bIsAvailable == member.getIsAvailable());
          }
        }
        
        return false;
      }
    };
  }
  








  /**
   * Looks up each matching membership's CourseRole so it can ask isActAsInstructor, which means
   * the decision comes from the role's definition rather than from a fixed list of roles.
   */
  public static final ListFilter createActAsInstructorRoleFilter(List<CourseMembership> membershipList, final boolean bIsAvailable)
  {
    final List<CourseMembership> _membershipList = membershipList;
    final boolean _bIsAvailable = bIsAvailable;
    
    return new ListFilter()
    {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        
        for (CourseMembership member : _membershipList)
        {
          if (course.getId().equals(member.getCourseId())) {
            try {
              // This does a load for every course tested, and the first membership matching the
              // course id returns an answer.
              CourseRole role = CourseRoleDbLoader.Default.getInstance().loadByCourseRole(member.getRole());
              
              return (role.isActAsInstructor()) && (_bIsAvailable == member.getIsAvailable());
            } catch (Exception e) {
              // Any failure to load the role counts as not passing, so one error rejects that
              // course without stopping the filtering.
              return false;
            }
          }
        }
        
        return false;
      }
    };
  }
  







  /**
   * A course passes on the first matching membership that has no child course id. It also passes
   * when the course is not owned by an integration.
   */
  public static final ListFilter createDirectEnrollmentFilter(List<CourseMembership> membershipList)
  {
    final List<CourseMembership> _membershipList = membershipList;
    
    return new ListFilter()
    {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        CourseMembership member = null;
        
        for (int i = 0; i < _membershipList.size(); i++) {
          member = (CourseMembership)_membershipList.get(i);
          
          // Because of short-circuit evaluation, the integration lookup runs only when the
          // membership does have a child course id set.
          if ((course.getId().equals(member.getCourseId())) && ((member.getChildCourseId().equals(Id.UNSET_ID)) || (!CourseIntegrationManagerFactory.getInstance().isCourseOwnedByIntegration(course.getId())))) {
            return true;
          }
        }
        
        return false;
      }
    };
  }
  










  /**
   * Applies one availability rule per duration type. A course whose duration type is null, or of
   * any other type, fails.
   */
  public static final ListFilter createDurationFilter(Date availDate, List<CourseMembership> membershipList)
  {
    final Date _availDate = availDate;
    final List<CourseMembership> _membershipList = membershipList;
    
    return new ListFilter()
    {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        if (course.getDurationType() == Course.Duration.CONTINUOUS)
          return true;
        if (course.getDurationType() == Course.Duration.DATE_RANGE) {
          boolean afterStartDate = false;
          boolean beforeEndDate = false;
          // Both bounds are inclusive, and a missing date leaves that side open. A course with
          // neither date passes for any availDate.
          if (course.getStartDate() != null) {
            if (_availDate.compareTo(course.getStartDate().getTime()) >= 0)
              afterStartDate = true;
          } else
            afterStartDate = true;
          if (course.getEndDate() != null) {
            if (_availDate.compareTo(course.getEndDate().getTime()) <= 0)
              beforeEndDate = true;
          } else
            beforeEndDate = true;
          return (afterStartDate) && (beforeEndDate);
        }
        // Each membership for the course is tried in turn, and any one still inside its window
        // makes the course pass.
        if (course.getDurationType() == Course.Duration.FIXED_NUM_DAYS) {
          for (int i = 0; i < _membershipList.size(); i++) {
            CourseMembership member = (CourseMembership)_membershipList.get(i);
            if (course.getId().equals(member.getCourseId())) {
              Calendar enrollDate = member.getEnrollmentDate();
              // Field 5 is Calendar.DATE, so this moves the enrollment date forward by the
              // course's days of use. For example, enrolled on day 1 with 10 days of use, an
              // availDate up to day 11 passes.
              enrollDate.add(5, course.getNumDaysOfUse());
              if (_availDate.compareTo(enrollDate.getTime()) <= 0) {
                return true;
              }
            }
          }
        }
        
        return false;
      }
    };
  }
  









  /**
   * A course passes when a membership for it has never been accessed, or when its last access
   * falls within startDate to endDate, both ends included.
   */
  public static final ListFilter createMyPlacesFilter(Date startDate, Date endDate, List<CourseMembership> membershipList)
  {
    final Date _startDate = startDate;
    final Date _endDate = endDate;
    final List<CourseMembership> _membershipList = membershipList;
    
    return new ListFilter()
    {
      @Override
      public boolean passesFilter(Object obj) {
        Course course = (Course)obj;
        
        for (int i = 0; i < _membershipList.size(); i++) {
          CourseMembership member = (CourseMembership)_membershipList.get(i);
          
          if (course.getId().equals(member.getCourseId())) {
            Calendar _lastAccess = member.getLastAccessDate();
            
            // A null last-access date counts as a pass, so a course the member has never opened is
            // always kept.
            if (_lastAccess == null)
              return true;
            Date _lastAccessDate = member.getLastAccessDate().getTime();
            if ((_lastAccessDate.compareTo(_startDate) >= 0) && (_lastAccessDate.compareTo(_endDate) <= 0))
            {
              return true;
            }
          }
        }
        
        return false;
      }
    };
  }
  

  /**
   * This is a fixed set of enrollment modes. The private constructor means no other instances
   * exist, so comparing with == is reliable, as getAllowEmailEnrollRequests does.
   */
  public static final class Enrollment
    extends BbEnum
  {
    public static final Enrollment INSTRUCTOR_LED = new Enrollment("INSTRUCTOR_LED");
    public static final Enrollment SELF_ENROLLMENT = new Enrollment("SELF_ENROLLMENT");
    public static final Enrollment EMAIL_ENROLLMENT = new Enrollment("EMAIL_ENROLLMENT");
    

    /**
     * defineDefault returns the instance it is given, registered as this type's default, so
     * DEFAULT is the same object as INSTRUCTOR_LED.
     */
    public static final Enrollment DEFAULT = (Enrollment)defineDefault(INSTRUCTOR_LED);
    





    private Enrollment(String enumFieldName)
    {
      super(enumFieldName);
    }
    




    public static Enrollment[] getValues()
    {
      return (Enrollment[])BbEnum.getValues(Enrollment.class);
    }
    







    /**
     * Maps an external name back to its constant. The declared IllegalArgumentException is thrown
     * for names that do not belong to this type.
     */
    public static Enrollment fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Enrollment)BbEnum.fromExternalString(externalString, Enrollment.class);
    }
  }
  

  /**
   * These are the duration modes that createDurationFilter branches on: CONTINUOUS, DATE_RANGE and
   * FIXED_NUM_DAYS.
   */
  public static final class Duration
    extends BbEnum
  {
    public static final Duration CONTINUOUS = new Duration("CONTINUOUS");
    public static final Duration DATE_RANGE = new Duration("DATE_RANGE");
    public static final Duration FIXED_NUM_DAYS = new Duration("FIXED_NUM_DAYS");
    

    /**
     * DEFAULT is CONTINUOUS, but the Course constructor does not store it, so a new course still
     * reports null until setDurationType is called.
     */
    public static final Duration DEFAULT = (Duration)defineDefault(CONTINUOUS);
    





    private Duration(String enumFieldName)
    {
      super(enumFieldName);
    }
    




    public static Duration[] getValues()
    {
      return (Duration[])BbEnum.getValues(Duration.class);
    }
    







    public static Duration fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Duration)BbEnum.fromExternalString(externalString, Duration.class);
    }
  }
  




  /**
   * These are the pace values. The Course constructor stores DEFAULT, which is INSTRUCTOR_LED.
   */
  public static final class Pace
    extends BbEnum
  {
    public static final Pace INSTRUCTOR_LED = new Pace("INSTRUCTOR_LED");
    public static final Pace SELF_PACED = new Pace("SELF_PACED");
    

    public static final Pace DEFAULT = (Pace)defineDefault(INSTRUCTOR_LED);
    


    private Pace(String enumFieldName)
    {
      super(enumFieldName);
    }
    




    public static Pace[] getValues()
    {
      return (Pace[])BbEnum.getValues(Pace.class);
    }
    







    public static Pace fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (Pace)BbEnum.fromExternalString(externalString, Pace.class);
    }
  }
  



  /**
   * These are the service levels. isOrganization tests for COMMUNITY, and getServiceLevelType uses
   * DEFAULT, which is FULL, whenever nothing is stored.
   */
  public static final class ServiceLevel
    extends BbEnum
  {
    public static final ServiceLevel COMMUNITY = new ServiceLevel("COMMUNITY");
    public static final ServiceLevel FULL = new ServiceLevel("FULL");
    public static final ServiceLevel REGISTERED = new ServiceLevel("REGISTERED");
    public static final ServiceLevel TEST_DRIVE = new ServiceLevel("TEST_DRIVE");
    public static final ServiceLevel SYSTEM = new ServiceLevel("SYSTEM");
    

    public static final ServiceLevel DEFAULT = (ServiceLevel)defineDefault(FULL);
    




    private ServiceLevel(String enumFieldName)
    {
      super(enumFieldName);
    }
    




    public static ServiceLevel[] getValues()
    {
      return (ServiceLevel[])BbEnum.getValues(ServiceLevel.class);
    }
    







    public static ServiceLevel fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (ServiceLevel)BbEnum.fromExternalString(externalString, ServiceLevel.class);
    }
  }
  



  /**
   * These are the navigation styles. DEFAULT is TEXT, and the constructor stores it.
   */
  public static final class NavStyle
    extends BbEnum
  {
    public static final NavStyle BUTTON = new NavStyle("BUTTON");
    public static final NavStyle TEXT = new NavStyle("TEXT");
    


    public static final NavStyle DEFAULT = (NavStyle)defineDefault(TEXT);
    


    private NavStyle(String enumFieldName)
    {
      super(enumFieldName);
    }
    




    public static NavStyle[] getValues()
    {
      return (NavStyle[])BbEnum.getValues(NavStyle.class);
    }
    







    public static NavStyle fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (NavStyle)BbEnum.fromExternalString(externalString, NavStyle.class);
    }
  }
  




  /**
   * These are the content views. DEFAULT is TEXT_ICON_ONLY, and the constructor stores it under
   * DefaultContentView.
   */
  public static final class ContentView
    extends BbEnum
  {
    public static final ContentView ICON_ONLY = new ContentView("ICON_ONLY");
    public static final ContentView TEXT_ONLY = new ContentView("TEXT_ONLY");
    public static final ContentView TEXT_ICON_ONLY = new ContentView("TEXT_ICON_ONLY");
    

    public static final ContentView DEFAULT = (ContentView)defineDefault(TEXT_ICON_ONLY);
    




    private ContentView(String enumContentView)
    {
      super(enumContentView);
    }
    




    public static ContentView[] getValues()
    {
      return (ContentView[])BbEnum.getValues(ContentView.class);
    }
    







    public static ContentView fromExternalString(String externalString) throws IllegalArgumentException
    {
      return (ContentView)BbEnum.fromExternalString(externalString, ContentView.class);
    }
  }
}
