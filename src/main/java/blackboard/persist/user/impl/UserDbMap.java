/*
 * Defines, when the class loads, how a User is bound to the users table: MAP holds one mapping per
 * persisted User property, pairing the property name with its column, mostly through
 * UserColumnMapping names and once through a literal. Most properties are plain string, calendar,
 * integer, boolean, clob or id mappings; gender and education level are enum columns that need
 * text conversion. Gender gets the nested GenderMapping with hand-written conversion, while
 * education level uses a DbBbEnumMapping filled by bind calls. Both enum mappings are also
 * published as static fields next to MAP.
 */
package blackboard.persist.user.impl;

import blackboard.base.BbEnum;
import blackboard.data.datasource.BbDataSource;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.data.user.UserColumnMapping;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;

/**
 * Data binding table for {@link User User} and the "users" table in the
 * database.
 */

public class UserDbMap
{

  /**
   * Converts the gender column to and from User.Gender by code rather than by a bind table: "F"
   * and "M" stand for FEMALE and MALE, and a null column stands for UNKNOWN. Reads tolerate
   * unexpected text by falling back to a default, while writes accept only the three named values.
   */
  public static class GenderMapping extends DbBbEnumMapping
  {

    /**
     * Only forwards its arguments; no values are bound, because the two overrides below do all
     * conversion between column text and enum.
     */
    public GenderMapping(String strName, String strColumnName, DbMapping.Use eInsertUse, DbMapping.Use eUpdateUse, boolean bPrimaryKey)
    {
      super(strName, strColumnName, eInsertUse, eUpdateUse, bPrimaryKey);
    }

    /**
     * Reading is lenient: comparison ignores case, so "f" loads as FEMALE just as "F" does; a null
     * column loads as UNKNOWN; any other text, such as "X", falls through both checks and loads as
     * User.Gender.DEFAULT instead of throwing. The null check must come first, because
     * str.equalsIgnoreCase would throw a NullPointerException on null.
     */
    public BbEnum stringToEnum(String str)
    {
      if (str == null)
      {
        return User.Gender.UNKNOWN;
      }
      else if (str.equalsIgnoreCase(FEMALE))
      {
        return User.Gender.FEMALE;
      }
      else if (str.equalsIgnoreCase(MALE))
      {
        return User.Gender.MALE;
      }
      // Unrecognized gender data. Use the default value for
      // the current environment.
      return User.Gender.DEFAULT;
    }

    /**
     * Writing is strict and compares by reference: FEMALE writes "F", MALE writes "M", UNKNOWN
     * writes a null column. Any other argument reaches the throw below, so a value read as DEFAULT
     * can be saved only if DEFAULT is the same instance as one of those three.
     */
    public String enumToString(BbEnum val)
    {
      if (val == User.Gender.FEMALE)
      {
        return FEMALE;
      }
      else if (val == User.Gender.MALE)
      {
        return MALE;
      }
      else if (val == User.Gender.UNKNOWN)
      {
        // Writing null lets the value round-trip, because stringToEnum turns a null column back
        // into UNKNOWN.
        return null;
      }
      // Also reached when val is null, since null matches none of the three comparisons above.
      throw new RuntimeException("Unknown enumeration value provided.");
    }
    
    /**
     * Always written in this upper-case form; reads match it in either case.
     */
    private static final String FEMALE = "F";
    
    private static final String MALE = "M";
  }

  /**
   * Maps the user object to the "users" table. This database object contains all the
   * information related to a user..
   */
  public static final DbObjectMap MAP = new DbBbObjectMap(User.class, "users");

  /**
   * To acquire the enumeration value for the educational level of the user, corresponding to the persisted
   * representation of that value as it appears in the database.
   */
  public static final DbBbEnumMapping EDUCATION_LEVEL_MAPPING;

  /**
   * To acquire the enumeration value for the gender of the user, corresponding to the persisted representation of that
   * value as it appears in the database.
   */
  public static final DbBbEnumMapping GENDER_MAPPING;
  
  /////////////////////////////////////////////////////////////////////////////////
  // Constants
  /////////////////////////////////////////////////////////////////////////////////
  /**
   * Persistent value for educational level of K-8.
   */
  private static final String EDC_LEV_8 = "8";

  /**
   * Persistent value for educational level of high school.
   */
  private static final String EDC_LEV_12 = "12";

  /**
   * Persistent value for educational level of freshman.
   */
  private static final String EDC_LEV_13 = "13";

  /**
   * Persistent value for educational level of sophomore.
   */
  private static final String EDC_LEV_14 = "14";

  /**
   * Persistent value for educational level of junior.
   */
  private static final String EDC_LEV_15 = "15";

  /**
   * Persistent value for educational level of senior.
   */
  private static final String EDC_LEV_16 = "16";

  /**
   * Persistent value for educational level of graduate.
   */
  private static final String EDC_LEV_18 = "18";

  /**
   * Persistent value for educational level of post graduate.
   */
  private static final String EDC_LEV_20 = "20";

  /**
   * Persistent value for educational level of unknown.
   */
  private static final String EDC_LEV_0 = "0";

  /**
   * Runs once when the class is initialized, after MAP has been created by its field initializer,
   * so every addMapping below targets the same map. Insert and update use differ by column: id is
   * the primary key with OUTPUT on insert and NONE on update; createdDate and modifiedDate use
   * NONE for both, so this map never writes them; every other property is INPUT for both insert
   * and update. GENDER_MAPPING and EDUCATION_LEVEL_MAPPING are blank finals, so this block must
   * assign each exactly once.
   */
  static
  {
    // Primary key field
    MAP.addMapping(new DbIdMapping("id", User.DATA_TYPE, UserColumnMapping.pk1.name(), DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
    // Date created
    MAP.addMapping(new DbCalendarMapping("createdDate", UserColumnMapping.dtcreated.name(), DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // Date last modified
    MAP.addMapping(new DbCalendarMapping("modifiedDate", UserColumnMapping.dtmodified.name(), DbMapping.Use.NONE, DbMapping.Use.NONE, false));
    // INSTITUTION ROLE
    MAP.addMapping(new DbIdMapping("PortalRoleId", PortalRole.DATA_TYPE, UserColumnMapping.institution_roles_pk1.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // DATA SRC PK1
    MAP.addMapping(new DbIdMapping("DataSourceId", BbDataSource.DATA_TYPE, "data_src_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // SYSTEM_ROLE
    MAP.addMapping(new DbStringMapping("SystemRole", UserColumnMapping.system_role.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // ROW_STATUS
    MAP.addMapping(new DbIntegerMapping("RowStatus", UserColumnMapping.row_status.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // USERS.BATCH_UID
    MAP.addMapping(new DbStringMapping("BatchUid", UserColumnMapping.batch_uid.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // USER_ID
    MAP.addMapping(new DbStringMapping("UserName", UserColumnMapping.user_id.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // PASSWORD
    MAP.addMapping(new DbStringMapping("Password", UserColumnMapping.passwd.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // FIRSTNAME
    MAP.addMapping(new DbStringMapping("GivenName", UserColumnMapping.firstname.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // MIDDLENAME
    MAP.addMapping(new DbStringMapping("MiddleName", UserColumnMapping.middlename.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // LASTNAME
    MAP.addMapping(new DbStringMapping("FamilyName", UserColumnMapping.lastname.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // GENDER
    GENDER_MAPPING = new GenderMapping("Gender", UserColumnMapping.gender.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // The registered instance is the one stored in GENDER_MAPPING, so code using that field
    // converts gender exactly as loads and saves through MAP do.
    MAP.addMapping(GENDER_MAPPING);

    // Unlike gender, education level converts through a table: each bind pairs one
    // User.EducationLevel constant with its stored code, and the fallback value is set by
    // setDefault.
    EDUCATION_LEVEL_MAPPING = new DbBbEnumMapping("EducationLevel", UserColumnMapping.educ_level.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false);
    // Codes run "8" for K-8, "12" for high school, "13" to "16" for the four undergraduate years,
    // then "18" and "20" for graduate and post graduate; for example SENIOR is paired with "16".
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.K_8, EDC_LEV_8);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.HIGH_SCHOOL, EDC_LEV_12);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.FRESHMAN, EDC_LEV_13);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.SOPHOMORE, EDC_LEV_14);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.JUNIOR, EDC_LEV_15);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.SENIOR, EDC_LEV_16);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.GRADUATE_SCHOOL, EDC_LEV_18);
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.POST_GRADUATE_SCHOOL, EDC_LEV_20);
    // UNKNOWN has its own stored code "0", so it stays distinct from the value given to setDefault
    // below.
    EDUCATION_LEVEL_MAPPING.bind(User.EducationLevel.UNKNOWN, EDC_LEV_0);
    // Set after all binds and before the mapping joins MAP, so it is fully configured when
    // registered.
    EDUCATION_LEVEL_MAPPING.setDefault(User.EducationLevel.DEFAULT);
    // Added only once its binds and default are in place; this puts education level right after
    // gender in the sequence of MAP's mappings.
    MAP.addMapping(EDUCATION_LEVEL_MAPPING);

    // BIRTHDAY
    MAP.addMapping(new DbCalendarMapping("BirthDate", UserColumnMapping.birthdate.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // USERS.LAST_LOGIN_DATE
    MAP.addMapping(new DbCalendarMapping("LastLoginDate", UserColumnMapping.last_login_date.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // TITLE
    MAP.addMapping(new DbStringMapping("Title", UserColumnMapping.title.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // Student ID
    MAP.addMapping(new DbStringMapping("StudentId", UserColumnMapping.student_id.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // EMAIL
    MAP.addMapping(new DbStringMapping("Email", UserColumnMapping.email.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    // JOB_TITLE
    MAP.addMapping(new DbStringMapping("JobTitle", UserColumnMapping.job_title.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
    // DEPARTMENT
    MAP.addMapping(new DbStringMapping("Department", UserColumnMapping.department.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // COMPANY
    MAP.addMapping(new DbStringMapping("Company", UserColumnMapping.company.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // STREET1
    MAP.addMapping(new DbStringMapping("Street1", UserColumnMapping.street_1.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // STREET2
    MAP.addMapping(new DbStringMapping("Street2", UserColumnMapping.street_2.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // CITY
    MAP.addMapping(new DbStringMapping("City", UserColumnMapping.city.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // STATE
    MAP.addMapping(new DbStringMapping("State", UserColumnMapping.state.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // ZIP_CODE
    MAP.addMapping(new DbStringMapping("ZipCode", UserColumnMapping.zip_code.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // COUNTRY
    MAP.addMapping(new DbStringMapping("Country", UserColumnMapping.country.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // B_PHONE_1
    MAP.addMapping(new DbStringMapping("BusinessPhone1", UserColumnMapping.b_phone_1.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // B_PHONE_2
    MAP.addMapping(new DbStringMapping("BusinessPhone2", UserColumnMapping.b_phone_2.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // H_PHONE_1
    MAP.addMapping(new DbStringMapping("HomePhone1", UserColumnMapping.h_phone_1.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // H_PHONE_2
    MAP.addMapping(new DbStringMapping("HomePhone2", UserColumnMapping.h_phone_2.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // M_PHONE
    MAP.addMapping(new DbStringMapping("MobilePhone", UserColumnMapping.m_phone.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // B_FAX
    MAP.addMapping(new DbStringMapping("BusinessFax", UserColumnMapping.b_fax.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // H_FAX
    MAP.addMapping(new DbStringMapping("HomeFax", UserColumnMapping.h_fax.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // WEBPAGE
    MAP.addMapping(new DbStringMapping("WebPage", UserColumnMapping.webpage.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // SETTINGS
    MAP.addMapping(new DbClobMapping("Settings", UserColumnMapping.settings.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // LOCALE
    MAP.addMapping(new DbStringMapping("Locale", UserColumnMapping.locale.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // CDRomDriveMac
    MAP.addMapping(new DbStringMapping("CDRomDriveMac", UserColumnMapping.cdromdrive_mac.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));

    // CDRomDrivePC
    MAP.addMapping(new DbStringMapping("CDRomDrivePC", UserColumnMapping.cdromdrive_pc.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // IsInfoPublic
    MAP.addMapping(new DbBooleanMapping("IsInfoPublic", UserColumnMapping.public_ind.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // ShowAddressInfo
    MAP.addMapping(new DbBooleanMapping("ShowAddressInfo", UserColumnMapping.address_ind.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // ShowAddContactInfo
    MAP.addMapping(new DbBooleanMapping("ShowAddContactInfo", UserColumnMapping.phone_ind.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // ShowWorkInfo
    MAP.addMapping(new DbBooleanMapping("ShowWorkInfo", UserColumnMapping.work_ind.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // ShowEmailInfo
    MAP.addMapping(new DbBooleanMapping("ShowEmailInfo", UserColumnMapping.email_ind.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // IsAvailable
    MAP.addMapping(new DbBooleanMapping("IsAvailable", UserColumnMapping.available_ind.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    // CardNumber
    MAP.addMapping(new DbStringMapping("CardNumber", UserColumnMapping.card_number.name(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

  }

}
