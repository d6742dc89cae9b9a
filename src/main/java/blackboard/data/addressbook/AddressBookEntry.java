package blackboard.data.addressbook;

import blackboard.data.AbstractIdentifiable;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.impl.mapping.annotation.Column;
import blackboard.persist.impl.mapping.annotation.RefersTo;
import blackboard.persist.impl.mapping.annotation.Table;

/**
 * An Address book entry is a Contact assigned to an user that defines personal 
 * information such as name, contact information, and company. 
 * 
 */
@Table(value = "addressbook")
public class AddressBookEntry extends AbstractIdentifiable
{
  // Shared by every instance; getDATA_TYPE returns this same object.
  public static final DataType DATA_TYPE = new DataType(AddressBookEntry.class);

  // Holds the owning user's id and refers to the User table through users_pk1, so an entry belongs
  // to exactly one user.
  @Column(value = { "users_pk1" }, def = AddressBookEntryDef.USER_ID)
  @RefersTo(User.class)
  private Id _userId;

  // Fields marked multiByte hold text that may need multibyte storage; email and webpage are the
  // only string columns without the flag.
  @Column(value = { "title" }, def = AddressBookEntryDef.TITLE, multiByte = true)
  private String _title;

  @Column(value = { "firstname" }, def = AddressBookEntryDef.FIRST_NAME, multiByte = true)
  private String _firstName;

  @Column(value = { "middlename" }, def = AddressBookEntryDef.MIDDLE_NAME, multiByte = true)
  private String _middleName;

  @Column(value = { "lastname" }, def = AddressBookEntryDef.LAST_NAME, multiByte = true)
  private String _lastName;

  // Email is also the column behind the Email search key of AddressBookEntryFilter.
  @Column(value = { "email" }, def = AddressBookEntryDef.EMAIL)
  private String _email;

  @Column(value = { "job_title" }, def = AddressBookEntryDef.JOB_TITLE, multiByte = true)
  private String _jobTitle;

  @Column(value = { "company" }, def = AddressBookEntryDef.COMPANY, multiByte = true)
  private String _company;

  @Column(value = { "department" }, def = AddressBookEntryDef.DEPARTMENT, multiByte = true)
  private String _department;

  @Column(value = { "street_1" }, def = AddressBookEntryDef.STREET_ONE, multiByte = true)
  private String _streetOne;

  @Column(value = { "street_2" }, def = AddressBookEntryDef.STREET_TWO, multiByte = true)
  private String _streetTwo;

  @Column(value = { "city" }, def = AddressBookEntryDef.CITY, multiByte = true)
  private String _city;

  @Column(value = { "state" }, def = AddressBookEntryDef.STATE, multiByte = true)
  private String _state;

  @Column(value = { "zip_code" }, def = AddressBookEntryDef.ZIP_CODE, multiByte = true)
  private String _zipCode;

  @Column(value = { "country" }, def = AddressBookEntryDef.COUNTRY, multiByte = true)
  private String _country;

  @Column(value = { "b_phone_1" }, def = AddressBookEntryDef.BUSINESS_PHONE_ONE, multiByte = true)
  private String _businessPhoneOne;

  @Column(value = { "b_phone_2" }, def = AddressBookEntryDef.BUSINESS_PHONE_TWO, multiByte = true)
  private String _businessPhoneTwo;

  @Column(value = { "h_phone_1" }, def = AddressBookEntryDef.HOME_PHONE_ONE, multiByte = true)
  private String _homePhoneOne;

  @Column(value = { "h_phone_2" }, def = AddressBookEntryDef.HOME_PHONE_TWO, multiByte = true)
  private String _homePhoneTwo;

  // The column is m_phone and the key is MOBILE_PHONE, although the field and accessors carry
  // "One".
  @Column(value = { "m_phone" }, def = AddressBookEntryDef.MOBILE_PHONE, multiByte = true)
  private String _mobilePhoneOne;

  @Column(value = { "b_fax" }, def = AddressBookEntryDef.BUSINESS_FAX, multiByte = true)
  private String _businessFax;

  @Column(value = { "webpage" }, def = AddressBookEntryDef.WEBPAGE)
  private String _webpage;

  /**
   * Returns the data type of this object.
   *
   * @return The data type of this object.
   */
  public static DataType getDATA_TYPE()
  {
    return DATA_TYPE;
  }

  /**
   * Returns the business fax telephone number of this user.
   *
   * @return The business fax telephone number of this user.
   */
  public String getBusinessFax()
  {
    return _businessFax;
  }

  /**
   * Sets the business fax telephone number of this user.
   *
   * @param businessFax The business fax telephone number of this user.
   */
  public void setBusinessFax(String businessFax)
  {
     _businessFax = businessFax;
  }

  /**
   * Returns the first business telephone number of this user.
   *
   * @return The first business telephone number of this user.
   */
  public String getBusinessPhoneOne()
  {
    return _businessPhoneOne;
  }

  /**
   * Sets the first business telephone number of this user.
   *
   * @param businessPhoneOne The first business telephone number of this user.
   */
  public void setBusinessPhoneOne(String businessPhoneOne)
  {
     _businessPhoneOne = businessPhoneOne;
  }

  /**
   * Returns the second business telephone number of this user.
   *
   * @return The second business telephone number of this user.
   */
  public String getBusinessPhoneTwo()
  {
    return _businessPhoneTwo;
  }

  /**
   * Sets the second business telephone number of this user.
   *
   * @param businessPhoneTwo The second business telephone number of this user.
   */
  public void setBusinessPhoneTwo(String businessPhoneTwo)
  {
    _businessPhoneTwo = businessPhoneTwo;
  }

  /**
   * Returns the city (that part of the user's address) of this user.
   *
   * @return The city (that part of the user's address) of this user.
   */
  public String getCity()
  {
    return _city;
  }

  /**
   * Sets the city (that part of the user's address) of this user.
   *
   * @param city The city (that part of the user's address) of this user.
   */
  public void setCity(String city)
  {
    _city = city;
  }

  /**
   * Returns the name of this user's company.
   *
   * @return The name of this user's company.
   */
  public String getCompany()
  {
    return _company;
  }

  /**
   * Sets the name of this user's company.
   *
   * @param company The name of this user's company.
   */
  public void setCompany(String company)
  {
    _company = company;
  }

  /**
   * Returns the country (that part of the user's address) of this user.
   *
   * @return The country (that part of the user's address) of this user.
   */
  public String getCountry()
  {
    return _country;
  }

  /**
   * Sets the country (that part of the user's address) of this user.
   *
   * @param country The country (that part of the user's address) of this user.
   */
  public void setCountry(String country)
  {
    _country = country;
  }

  /**
   * Returns the name of this user's department.
   *
   * @return The name of this user's department.
   */
  public String getDepartment()
  {
    return _department;
  }

  /**
   * Sets the name of this user's department.
   *
   * @param department The name of this user's department.
   */
  public void setDepartment(String department)
  {
    _department = department;
  }

  /**
   * Returns the email address of this user.
   *
   * @return The email address of this user.
   */
  public String getEmail()
  {
    return _email;
  }

  /**
   * Sets the email address of this user.
   *
   * @param email The email address of this user.
   */
  public void setEmail(String email)
  {
     _email = email;
  }

  /**
   * Returns the first name of this user.
   *
   * @return The first name of this user.
   */
  public String getFirstName()
  {
    return _firstName;
  }

  /**
   * Sets the first name of this user.
   *
   * @param firstName The first name of this user.
   */
  public void setFirstName(String firstName)
  {
     _firstName = firstName;
  }

  /**
   * Returns the first home telephone number of this user.
   *
   * @return The first home telephone number of this user.
   */
  public String getHomePhoneOne()
  {
    return _homePhoneOne;
  }

  /**
   * Sets the first home telephone number of this user.
   *
   * @param homePhoneOne The first home telephone number of this user.
   */
  public void setHomePhoneOne(String homePhoneOne)
  {
     _homePhoneOne = homePhoneOne;
  }

  /**
   * Returns the second home telephone number of this user.
   *
   * @return The second home telephone number of this user.
   */
  public String getHomePhoneTwo()
  {
    return _homePhoneTwo;
  }

  /**
   * Sets the second home telephone number of this user.
   *
   * @param homePhoneTwo The second home telephone number of this user.
   */
  public void setHomePhoneTwo(String homePhoneTwo)
  {
    _homePhoneTwo = homePhoneTwo;
  }

  /**
   * Returns the title of this user's job.
   *
   * @return The title of this user's job.
   */
  public String getJobTitle()
  {
    return _jobTitle;
  }

  /**
   * Sets the title of this user's job.
   *
   * @param jobTitle The title of this user's job.
   */
  public void setJobTitle(String jobTitle)
  {
     _jobTitle = jobTitle;
  }

  /**
   * Returns the last name of this user.
   *
   * @return The last name of this user.
   */
  public String getLastName()
  {
    return _lastName;
  }

  /**
   * Sets the last name of this user.
   *
   * @param lastName The last name of this user.
   */
  public void setLastName(String lastName)
  {
     _lastName = lastName;
  }

  /**
   * Returns the middle name of this user.
   *
   * @return The middle name of this user.
   */
  public String getMiddleName()
  {
    return _middleName;
  }

  /**
   * Sets the middle name of this user.
   *
   * @param middleName The middle name of this user.
   */
  public void setMiddleName(String middleName)
  {
     _middleName = middleName;
  }

  /**
   * Returns the first mobile telephone number of this user.
   *
   * @return The first mobile telephone number of this user.
   */
  public String getMobilePhoneOne()
  {
    return _mobilePhoneOne;
  }

  /**
   * Sets the first mobile telephone number of this user.
   *
   * @param mobilePhoneOne The first mobile telephone number of this user.
   */
  public void setMobilePhoneOne(String mobilePhoneOne)
  {
     _mobilePhoneOne = mobilePhoneOne;
  }

  /**
   * Returns the state or province (that part of the user's address) of this user.
   *
   * @return The state or province (that part of the user's address) of this user.
   */
  public String getState()
  {
    return _state;
  }

  /**
   * Sets the state or province (that part of the user's address) of this user.
   *
   * @param state The state or province (that part of the user's address) of this user.
   */
  public void setState(String state)
  {
    _state = state;
  }

  /**
   * Returns the first line of the street (that part of the user's address) of this user.
   *
   * @return The first line of the street (that part of the user's address) of this user.
   */
  public String getStreetOne()
  {
    return _streetOne;
  }

  /**
   * Sets the first line of the street (that part of the user's address) of this user.
   *
   * @param streetOne The first line of the street (that part of the user's address) of this user.
   */
  public void setStreetOne(String streetOne)
  {
     _streetOne = streetOne;
  }

  /**
   * Returns the second line of the street (that part of the user's address) of this user.
   *
   * @return The second line of the street (that part of the user's address) of this user.
   */
  public String getStreetTwo()
  {
    return _streetTwo;
  }

  /**
   * Sets the second line of the street (that part of the user's address) of this user.
   *
   * @param streetTwo The second line of the street (that part of the user's address) of this user.
   */
  public void setStreetTwo(String streetTwo)
  {
    _streetTwo = streetTwo;
  }

  /**
   * Returns the title (that is Mr.,Ms., Doctor, etc) of this user.
   *
   * @return The title (that is Mr.,Ms., Doctor, etc) of this user.
   */
  public String getTitle()
  {
    return _title;
  }

  /**
   * Sets the title (that is Mr.,Ms., Doctor, etc) of this user.
   *
   * @param title The title (that is Mr.,Ms., Doctor, etc) of this user.
   */
  public void setTitle(String title)
  {
     _title = title;
  }

  /**
   * Returns a unique identification number for this user.
   *
   * @return A unique identification number for this user.
   */
  public Id getUserId()
  {
    return _userId;
  }

  /**
   * Sets a unique identification number for this user.
   *
   * @param userId A unique identification number for this user.
   */
  public void setUserId(Id userId)
  {
    _userId = userId;
  }

  /**
   * Returns the webpage URL of this user.
   *
   * @return The webpage URL of this user.
   */
  public String getWebpage()
  {
    return _webpage;
  }

  /**
   * Sets the webpage URL of this user.
   *
   * @param webpage The webpage URL of this user.
   */
  public void setWebpage(String webpage)
  {
    _webpage = webpage;
  }

  /**
   * Returns the zip code (that part of the user's address) of this user.
   *
   * @return The zip code (that part of the user's address) of this user.
   */
  public String getZipCode()
  {
    return _zipCode;
  }

  /**
   * Sets the zip code (that part of the user's address) of this user.
   *
   * @param zipCode The zip code (that part of the user's address) of this user.
   */
  public void setZipCode(String zipCode)
  {
    _zipCode = zipCode;
  }

  // Equality rests only on the identifier, so two entries with different field values but the same
  // id are equal. No hashCode override is shown here, so hash-based collections may not group
  // equal entries together.
  @Override
  public boolean equals(final Object o)
  {
    // An entry whose getId() returns null throws NullPointerException here instead of returning
    // false.
    return o instanceof AddressBookEntry && ((AddressBookEntry)o).getId().equals(getId());
  }
}
