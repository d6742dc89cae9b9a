/*
 * DesignTemplate holds a set of course and organization settings as named entries in the attribute
 * store inherited from BbObject. The constructor gives every key a starting value, and each getter
 * and setter reads or writes one of those keys by its literal string name. The nested BbEnum
 * classes supply the allowed values for the enum-typed keys. getCourseFromTemplate copies part of
 * these settings onto a new Course, converting the enrollment and duration values into their
 * Course equivalents along the way.
 */
package blackboard.data.navigation;

import blackboard.base.BbEnum;
import blackboard.data.BbFile;
import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.persist.DataType;
import blackboard.persist.Id;

import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * Every getter and setter must use exactly the key string the constructor seeds. A misspelled key
 * silently refers to a separate entry that nobody initialized.
 */
public class DesignTemplate
  extends BbObject
{
  /**
   * Returns the shared static DATA_TYPE declared at the bottom of the class, so every instance
   * reports the same type object.
   */
  public DataType getDataType()
  {
    return DATA_TYPE;
  }

  /**
   * Seeds every attribute key, so a newly built template reads back definite values: enums start
   * at their DEFAULT constants, limits and counts start at zero, and most text and date entries
   * start as null.
   */
  public DesignTemplate()
  {
    // The button style starts as Id.UNSET_ID rather than null, so getButtonStyleId has an Id
    // object to return before any setter runs.
    _bbAttributes.setId("ButtonStyleId", Id.UNSET_ID);
    _bbAttributes.setString("TemplateName", null);
    _bbAttributes.setString("TemplateDescription", null);
    _bbAttributes.setString("TemplateUid", null);
    _bbAttributes.setString("PropertyType", null);
    _bbAttributes.setBoolean("IsLocaleEnforced", false);
    _bbAttributes.setString("Locale", null);
    _bbAttributes.setBbEnum("EnrollmentType", Enrollment.DEFAULT);
    _bbAttributes.setBbEnum("DurationType", Duration.DEFAULT);
    _bbAttributes.setBbEnum("PaceType", Pace.DEFAULT);
    _bbAttributes.setLong("AbsoluteLimit", 0L);
    _bbAttributes.setLong("SoftLimit", 0L);
    _bbAttributes.setLong("UploadLimit", 0L);
    _bbAttributes.setCalendar("StartDate", null);
    _bbAttributes.setCalendar("EndDate", null);
    _bbAttributes.setCalendar("EnrollmentStartDate", null);
    _bbAttributes.setCalendar("EnrollmentEndDate", null);
    _bbAttributes.setInteger("NumDaysOfUse", Integer.valueOf(0));
    // These are the only non-zero numeric defaults. A fresh template allows 5 content areas and 15
    // table-of-contents areas until setMaxContentAreas or setMaxTocAreas change them.
    _bbAttributes.setInteger("MaxContentAreas", Integer.valueOf(5));
    _bbAttributes.setInteger("MaxTocAreas", Integer.valueOf(15));
    _bbAttributes.setFloat("Fee", 0.0F);
    _bbAttributes.setString("EnrollmentAccessCode", null);
    // Each template gets its own new BbFile here, so two freshly built templates never start out
    // sharing one banner file object.
    _bbAttributes.setObject("BannerImageFile", new BbFile());
    _bbAttributes.setBbEnum("NavStyle", NavStyle.DEFAULT);
    _bbAttributes.setString("NavColorFg", null);
    _bbAttributes.setString("NavColorBg", null);
    _bbAttributes.setBoolean("IsNavCollapsible", true);
    _bbAttributes.setBoolean("AllowGuests", false);
    _bbAttributes.setBoolean("ShowInCatalog", true);
    _bbAttributes.setBoolean("AllowExternalLinks", true);
    _bbAttributes.setBoolean("AllowInternalLinks", true);
    _bbAttributes.setBoolean("IsLockedOut", false);
    _bbAttributes.setBoolean("HasDescriptionPage", false);
    _bbAttributes.setBoolean("IsAvailable", true);
    _bbAttributes.setBoolean("AllowObservers", false);
    _bbAttributes.setBbEnum("DefaultContentView", ContentView.DEFAULT);
  }

  /**
   * Each constant carries a string identical to its own name. Because the TemplateUid attribute is
   * a plain String, callers pass getTemplateUid() of a constant to setTemplateUid rather than the
   * enum itself.
   */
  public static enum TemplateUid
  {
    COURSE_DEFAULT("COURSE_DEFAULT"), 
    COURSE_OVERRIDE("COURSE_OVERRIDE"), 
    MIGRATION_DEFAULT("MIGRATION_DEFAULT"), 
    ORGANIZATION_DEFAULT("ORGANIZATION_DEFAULT"), 
    ORGANIZATION_OVERRIDE("ORGANIZATION_OVERRIDE"), 
    SYSTEM_DEFAULT("SYSTEM_DEFAULT");
    String _templateUid;

    private TemplateUid(String templateUid) {
      this._templateUid = templateUid;
    }

    public String getTemplateUid() {
      return this._templateUid;
    }
  }

  /**
   * The allowed values for the DefaultContentView attribute, built on BbEnum so they can be listed
   * with getValues or parsed with fromExternalString.
   */
  public static final class ContentView extends BbEnum
  {
    public static final ContentView ICON_ONLY = new ContentView("ICON_ONLY");

    public static final ContentView TEXT_ONLY = new ContentView("TEXT_ONLY");
    public static final ContentView TEXT_ICON_ONLY = new ContentView("TEXT_ICON_ONLY");
    /**
     * This line must stay below TEXT_ICON_ONLY. Static fields initialize in textual order, so
     * moving it above would pass null to defineDefault. The same ordering applies to every other
     * DEFAULT constant in this file.
     */
    public static final ContentView DEFAULT = (ContentView)BbEnum.defineDefault(TEXT_ICON_ONLY);

    private ContentView(String enumContentView)
    {
      super(enumContentView);
    }

    public static ContentView[] getValues()
    {
      return (ContentView[])BbEnum.getValues(ContentView.class);
    }

    public static ContentView fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      // Delegates parsing to BbEnum against this class. The declared IllegalArgumentException
      // covers a string that matches none of the constants.
      return (ContentView)BbEnum.fromExternalString(externalString, ContentView.class);
    }

  }

  /**
   * The allowed values for the EnrollmentType attribute. Each constant has a same-named
   * counterpart in Course.Enrollment, and getCourseEnrollment converts to it.
   */
  public static final class Enrollment extends BbEnum
  {
    public static final Enrollment INSTRUCTOR_LED = new Enrollment("INSTRUCTOR_LED");

    public static final Enrollment SELF_ENROLLMENT = new Enrollment("SELF_ENROLLMENT");
    public static final Enrollment EMAIL_ENROLLMENT = new Enrollment("EMAIL_ENROLLMENT");
    public static final Enrollment DEFAULT = (Enrollment)BbEnum.defineDefault(INSTRUCTOR_LED);

    private Enrollment(String enumEnrollment)
    {
      super(enumEnrollment);
    }

    public static Enrollment[] getValues()
    {
      return (Enrollment[])BbEnum.getValues(Enrollment.class);
    }

    public static Enrollment fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Enrollment)BbEnum.fromExternalString(externalString, Enrollment.class);
    }

    /**
     * Converts by comparing this value's field name against the three constant names in turn. For
     * example, SELF_ENROLLMENT matches the second test and yields
     * Course.Enrollment.SELF_ENROLLMENT.
     */
    public Course.Enrollment getCourseEnrollment()
    {
      if (toFieldName().equals("INSTRUCTOR_LED"))
        return Course.Enrollment.INSTRUCTOR_LED;
      if (toFieldName().equals("SELF_ENROLLMENT"))
        return Course.Enrollment.SELF_ENROLLMENT;
      if (toFieldName().equals("EMAIL_ENROLLMENT"))
      {
        return Course.Enrollment.EMAIL_ENROLLMENT;
      }

      // Any field name not matched above falls back to instructor-led, so the method never returns
      // null.
      return Course.Enrollment.INSTRUCTOR_LED;
    }
  }

  public static final class Duration extends BbEnum
  {
    public static final Duration CONTINUOUS = new Duration("CONTINUOUS");
    public static final Duration DATE_RANGE = new Duration("DATE_RANGE");
    public static final Duration FIXED_NUM_DAYS = new Duration("FIXED_NUM_DAYS");

    public static final Duration DEFAULT = (Duration)BbEnum.defineDefault(CONTINUOUS);

    private Duration(String enumDuration)
    {
      super(enumDuration);
    }

    public static Duration[] getValues()
    {
      return (Duration[])BbEnum.getValues(Duration.class);
    }

    public static Duration fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Duration)BbEnum.fromExternalString(externalString, Duration.class);
    }

    /**
     * Works like Enrollment.getCourseEnrollment. It matches by field name, and any unmatched name
     * falls back to Course.Duration.CONTINUOUS. For example, FIXED_NUM_DAYS maps to
     * Course.Duration.FIXED_NUM_DAYS.
     */
    public Course.Duration getCourseDuration() {
      if (toFieldName().equals("CONTINUOUS"))
        return Course.Duration.CONTINUOUS;
      if (toFieldName().equals("DATE_RANGE"))
        return Course.Duration.DATE_RANGE;
      if (toFieldName().equals("FIXED_NUM_DAYS")) {
        return Course.Duration.FIXED_NUM_DAYS;
      }
      return Course.Duration.CONTINUOUS;
    }
  }

  /**
   * Unlike Enrollment and Duration, Pace has no Course conversion, and getCourseFromTemplate does
   * not copy the pace setting.
   */
  public static final class Pace extends BbEnum
  {
    public static final Pace INSTRUCTOR_LED = new Pace("INSTRUCTOR_LED");
    public static final Pace SELF_PACED = new Pace("SELF_PACED");

    public static final Pace DEFAULT = (Pace)BbEnum.defineDefault(INSTRUCTOR_LED);

    private Pace(String enumPace)
    {
      super(enumPace);
    }

    public static Pace[] getValues()
    {
      return (Pace[])BbEnum.getValues(Pace.class);
    }

    public static Pace fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (Pace)BbEnum.fromExternalString(externalString, Pace.class);
    }
  }

  public static final class NavStyle extends BbEnum
  {
    public static final NavStyle BUTTON = new NavStyle("BUTTON");
    public static final NavStyle TEXT = new NavStyle("TEXT");

    /**
     * TEXT is the default navigation style, so the constructor starts every template with text
     * navigation rather than buttons.
     */
    public static final NavStyle DEFAULT = (NavStyle)BbEnum.defineDefault(TEXT);

    private NavStyle(String enumNavStyle)
    {
      super(enumNavStyle);
    }

    public static NavStyle[] getValues()
    {
      return (NavStyle[])BbEnum.getValues(NavStyle.class);
    }

    public static NavStyle fromExternalString(String externalString)
      throws IllegalArgumentException
    {
      return (NavStyle)BbEnum.fromExternalString(externalString, NavStyle.class);
    }
  }

  /**
   * Reads the key DefaultContentView, even though the accessor pair is named ViewContent. Keep the
   * key string unchanged if the methods are renamed.
   */
  public ContentView getDefaultViewContent()
  {
    return (ContentView)this._bbAttributes.getBbEnum("DefaultContentView");
  }

  public void setDefaultViewContent(ContentView eViewContent)
  {
    this._bbAttributes.setBbEnum("DefaultContentView", eViewContent);
  }

  public long getAbsoluteLimit()
  {
    return this._bbAttributes.getSafeLong("AbsoluteLimit");
  }

  public boolean getAllowGuests()
  {
    return this._bbAttributes.getSafeBoolean("AllowGuests");
  }

  public boolean getAllowObservers()
  {
    return this._bbAttributes.getSafeBoolean("AllowObservers");
  }

  public BbFile getBannerImageFile()
  {
    // Returns the stored BbFile object itself, so changes the caller makes to it show up in this
    // template.
    return (BbFile)this._bbAttributes.getObject("BannerImageFile");
  }

  public Id getButtonStyleId()
  {
    return this._bbAttributes.getSafeId("ButtonStyleId");
  }

  public String getDescription()
  {
    // The description lives under the key TemplateDescription. The title likewise lives under
    // TemplateName.
    return this._bbAttributes.getSafeString("TemplateDescription");
  }

  public Duration getDurationType()
  {
    return (Duration)this._bbAttributes.getBbEnum("DurationType");
  }

  public Calendar getEndDate()
  {
    return this._bbAttributes.getCalendar("EndDate");
  }

  public String getEnrollmentAccessCode()
  {
    return this._bbAttributes.getSafeString("EnrollmentAccessCode");
  }

  public Calendar getEnrollmentEndDate()
  {
    return this._bbAttributes.getCalendar("EnrollmentEndDate");
  }

  public Calendar getEnrollmentStartDate()
  {
    return this._bbAttributes.getCalendar("EnrollmentStartDate");
  }

  public Enrollment getEnrollmentType()
  {
    return (Enrollment)this._bbAttributes.getBbEnum("EnrollmentType");
  }

  public float getFee()
  {
    return this._bbAttributes.getSafeFloat("Fee");
  }

  public boolean getHasDescriptionPage()
  {
    return this._bbAttributes.getSafeBoolean("HasDescriptionPage");
  }

  public boolean getIsAvailable()
  {
    return this._bbAttributes.getSafeBoolean("IsAvailable");
  }

  public boolean getIsLocaleEnforced()
  {
    return this._bbAttributes.getSafeBoolean("IsLocaleEnforced");
  }

  public boolean getIsLockedOut()
  {
    return this._bbAttributes.getSafeBoolean("IsLockedOut");
  }

  public boolean getIsNavCollapsible()
  {
    return this._bbAttributes.getSafeBoolean("IsNavCollapsible");
  }

  public String getLocale() {
    // Uses plain getString, while the other string getters here use getSafeString. Whatever
    // setLocale stored, including the constructor's null, is read back through this different
    // call.
    return this._bbAttributes.getString("Locale");
  }

  public String getNavColorBg()
  {
    return this._bbAttributes.getSafeString("NavColorBg");
  }

  public String getNavColorFg()
  {
    return this._bbAttributes.getSafeString("NavColorFg");
  }

  public NavStyle getNavStyle()
  {
    return (NavStyle)this._bbAttributes.getBbEnum("NavStyle");
  }

  public int getNumDaysOfUse()
  {
    return this._bbAttributes.getSafeInteger("NumDaysOfUse");
  }

  public Pace getPaceType()
  {
    return (Pace)this._bbAttributes.getBbEnum("PaceType");
  }

  public long getSoftLimit()
  {
    return this._bbAttributes.getSafeLong("SoftLimit");
  }

  public Calendar getStartDate()
  {
    return this._bbAttributes.getCalendar("StartDate");
  }

  /**
   * Nothing is stored for a target audience. This getter always returns Id.UNSET_ID, whatever was
   * passed to setTargetAudienceId.
   */
  @Deprecated
  public Id getTargetAudienceId()
  {
    return Id.UNSET_ID;
  }

  public String getTitle() {
    return this._bbAttributes.getSafeString("TemplateName");
  }

  public long getUploadLimit()
  {
    // Reads with getLong, while the sibling getters for AbsoluteLimit and SoftLimit use
    // getSafeLong.
    return this._bbAttributes.getLong("UploadLimit");
  }

  public void setAbsoluteLimit(long lAbsoluteLimit)
  {
    this._bbAttributes.setLong("AbsoluteLimit", lAbsoluteLimit);
  }

  public void setAllowGuests(boolean bAllowGuests)
  {
    this._bbAttributes.setBoolean("AllowGuests", bAllowGuests);
  }

  public void setAllowObservers(boolean bAllowObservers)
  {
    this._bbAttributes.setBoolean("AllowObservers", bAllowObservers);
  }

  /**
   * Stores the caller's BbFile reference, replacing the per-instance file created in the
   * constructor.
   */
  public void setBannerImageFile(BbFile bannerImageFile)
  {
    this._bbAttributes.setObject("BannerImageFile", bannerImageFile);
  }

  public void setButtonStyleId(Id iButtonStyleId)
  {
    this._bbAttributes.setId("ButtonStyleId", iButtonStyleId);
  }

  public void setDescription(String strDescription)
  {
    this._bbAttributes.setString("TemplateDescription", strDescription);
  }

  public void setDurationType(Duration eDurationType)
  {
    this._bbAttributes.setBbEnum("DurationType", eDurationType);
  }

  public void setEndDate(Calendar cEndDate)
  {
    this._bbAttributes.setCalendar("EndDate", cEndDate);
  }

  public void setEnrollmentAccessCode(String strEnrollmentAccessCode)
  {
    this._bbAttributes.setString("EnrollmentAccessCode", strEnrollmentAccessCode);
  }

  public void setEnrollmentEndDate(Calendar cEnrollmentEndDate)
  {
    this._bbAttributes.setCalendar("EnrollmentEndDate", cEnrollmentEndDate);
  }

  public void setEnrollmentStartDate(Calendar cEnrollmentStartDate)
  {
    this._bbAttributes.setCalendar("EnrollmentStartDate", cEnrollmentStartDate);
  }

  public void setEnrollmentType(Enrollment eEnrollmentType)
  {
    this._bbAttributes.setBbEnum("EnrollmentType", eEnrollmentType);
  }

  public void setFee(float fFee)
  {
    this._bbAttributes.setFloat("Fee", fFee);
  }

  public void setHasDescriptionPage(boolean bHasDescriptionPage)
  {
    this._bbAttributes.setBoolean("HasDescriptionPage", bHasDescriptionPage);
  }

  public void setIsAvailable(boolean bIsAvailable)
  {
    this._bbAttributes.setBoolean("IsAvailable", bIsAvailable);
  }

  public void setIsLocaleEnforced(boolean bIsEnforced)
  {
    this._bbAttributes.setBoolean("IsLocaleEnforced", bIsEnforced);
  }

  public void setIsLockedOut(boolean bIsLockedOut)
  {
    this._bbAttributes.setBoolean("IsLockedOut", bIsLockedOut);
  }

  public void setIsNavCollapsible(boolean bIsNavCollapsible)
  {
    this._bbAttributes.setBoolean("IsNavCollapsible", bIsNavCollapsible);
  }

  public void setLocale(String strLocale) {
    // Normalizes "ll_CC" locales to lowercase language and uppercase country
    if ((strLocale != null) && (strLocale.indexOf("_") >= 0)) {
      // StringTokenizer skips empty tokens. For example, "EN_us" becomes "en_US", and
      // "en_US_POSIX" keeps only the first two tokens, giving "en_US". Input with an underscore
      // but fewer than two non-empty parts, such as "en_" or "_US", makes the second nextToken
      // call throw NoSuchElementException before anything is stored.
      StringTokenizer tkn = new StringTokenizer(strLocale, "_");
      String lang = tkn.nextToken().toLowerCase();
      String country = tkn.nextToken().toUpperCase();
      strLocale = lang + '_' + country;
    }
    // Strings without an underscore, and null, are stored exactly as given.
    this._bbAttributes.setString("Locale", strLocale);
  }

  public void setNavColorBg(String strNavColorBg)
  {
    this._bbAttributes.setString("NavColorBg", strNavColorBg);
  }

  public void setNavColorFg(String strNavColorFg)
  {
    this._bbAttributes.setString("NavColorFg", strNavColorFg);
  }

  public void setNavStyle(NavStyle eNavStyle)
  {
    this._bbAttributes.setBbEnum("NavStyle", eNavStyle);
  }

  /**
   * The int is boxed into an Integer, matching the Integer stored for this key in the constructor.
   */
  public void setNumDaysOfUse(int nNumDaysOfUse)
  {
    this._bbAttributes.setInteger("NumDaysOfUse", Integer.valueOf(nNumDaysOfUse));
  }

  public void setPaceType(Pace ePaceType)
  {
    this._bbAttributes.setBbEnum("PaceType", ePaceType);
  }

  public void setSoftLimit(long lSoftLimit)
  {
    this._bbAttributes.setLong("SoftLimit", lSoftLimit);
  }

  public void setStartDate(Calendar cStartDate)
  {
    this._bbAttributes.setCalendar("StartDate", cStartDate);
  }

  /**
   * Accepts and discards its argument, so getTargetAudienceId stays Id.UNSET_ID.
   */
  @Deprecated
  public void setTargetAudienceId(Id iTargetAudienceId)
  {
  }

  public void setTitle(String strTitle)
  {
    this._bbAttributes.setString("TemplateName", strTitle);
  }

  public void setUploadLimit(long lUploadLimit)
  {
    this._bbAttributes.setLong("UploadLimit", lUploadLimit);
  }

  public boolean getAllowExternalLinks() {
    return this._bbAttributes.getSafeBoolean("AllowExternalLinks");
  }

  public void setAllowExternalLinks(boolean allowExternalLinks) {
    this._bbAttributes.setBoolean("AllowExternalLinks", allowExternalLinks);
  }

  public boolean getAllowInternalLinks() {
    return this._bbAttributes.getSafeBoolean("AllowInternalLinks");
  }

  public void setAllowInternalLinks(boolean allowInternalLinks) {
    this._bbAttributes.setBoolean("AllowInternalLinks", allowInternalLinks);
  }

  public int getMaxContentAreas() {
    return this._bbAttributes.getSafeInteger("MaxContentAreas");
  }

  public void setMaxContentAreas(int maxContentAreas) {
    this._bbAttributes.setInteger("MaxContentAreas", Integer.valueOf(maxContentAreas));
  }

  public int getMaxTocAreas() {
    return this._bbAttributes.getSafeInteger("MaxTocAreas");
  }

  public void setMaxTocAreas(int maxTocAreas) {
    this._bbAttributes.setInteger("MaxTocAreas", Integer.valueOf(maxTocAreas));
  }

  public String getPropertyType() {
    return this._bbAttributes.getSafeString("PropertyType");
  }

  public void setPropertyType(String propertyType) {
    this._bbAttributes.setString("PropertyType", propertyType);
  }

  public String getTemplateUid() {
    return this._bbAttributes.getSafeString("TemplateUid");
  }

  /**
   * Takes any string. Values from the TemplateUid enum are obtained through its getTemplateUid
   * method.
   */
  public void setTemplateUid(String templateUid) {
    this._bbAttributes.setString("TemplateUid", templateUid);
  }

  /**
   * Builds a new Course and copies availability, guest and observer access, enrollment settings
   * and dates, duration type, start and end dates, and number of days of use. Title, description,
   * navigation, limits, fee, pace and locale are not transferred.
   */
  public Course getCourseFromTemplate() {
    Course c = new Course();
    c.setIsAvailable(getIsAvailable());
    c.setAllowGuests(getAllowGuests());
    c.setAllowObservers(getAllowObservers());
    // Enrollment and duration are converted through the nested enums' mapping methods. If either
    // attribute was set to null through its setter, the method call on that null value throws
    // NullPointerException.
    c.setEnrollmentType(getEnrollmentType().getCourseEnrollment());
    c.setEnrollmentAccessCode(getEnrollmentAccessCode());
    c.setEnrollmentStartDate(getEnrollmentStartDate());
    c.setEnrollmentEndDate(getEnrollmentEndDate());
    c.setDurationType(getDurationType().getCourseDuration());
    c.setStartDate(getStartDate());
    c.setEndDate(getEndDate());
    c.setNumDaysOfUse(getNumDaysOfUse());
    return c;
  }

  /**
   * Declared last, but as a static field it is initialized when the class loads, before
   * getDataType can be called on any instance.
   */
  public static final DataType DATA_TYPE = new DataType(DesignTemplate.class);
}
