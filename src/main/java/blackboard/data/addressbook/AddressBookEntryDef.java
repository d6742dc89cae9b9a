/*
 * Holds the attribute names that each @Column annotation in AddressBookEntry uses as its def,
 * tying every mapped field to one of these keys; AddressBookEntryFilter.SearchKey also reuses the
 * last-name and email keys.
 */
package blackboard.data.addressbook;

/**
 * A definition of the column names in the file
 * that contains Blackboard structural data.
 *
 */
public interface AddressBookEntryDef
{
  // keys
  public static final String USER_ID = "userId";
  public static final String TITLE = "title";
  public static final String FIRST_NAME = "firstName";
  public static final String MIDDLE_NAME = "middleName";
  /**
   * AddressBookEntryFilter.SearchKey.LastName returns this value from getDefString, so changing it
   * changes both the column mapping and that search key.
   */
  public static final String LAST_NAME = "lastName";
  /**
   * Shared the same way with SearchKey.Email.
   */
  public static final String EMAIL = "email";
  public static final String JOB_TITLE = "jobTitle";
  public static final String COMPANY = "company";
  public static final String DEPARTMENT = "department";
  public static final String STREET_ONE = "streetOne";
  public static final String STREET_TWO = "streetTwo";
  public static final String CITY = "city";
  public static final String STATE = "state";
  public static final String ZIP_CODE = "zipCode";
  public static final String COUNTRY = "country";
  public static final String BUSINESS_PHONE_ONE = "businessPhoneOne";
  public static final String BUSINESS_PHONE_TWO = "businessPhoneTwo";
  public static final String HOME_PHONE_ONE = "homePhoneOne";
  public static final String HOME_PHONE_TWO = "homePhonetwo";
  public static final String MOBILE_PHONE = "mobilePhone";
  public static final String BUSINESS_FAX = "businessFax";
  public static final String WEBPAGE = "webpage";
}
