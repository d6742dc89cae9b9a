/*
 * Keeps a user's personal details (name, title, email, work, address, phone, fax and web page) as
 * string attributes in the inherited _bbAttributes store, under keys such as "GivenName" and
 * "Email". Each getter and setter first checks the matching get or set permission when _checkPerms
 * is true, then reads or writes its key. The constructor puts every key in place with a null
 * value. Since _checkPerms is protected and starts false, subclasses decide whether the checks
 * apply.
 */
package blackboard.data.user;

import blackboard.data.AttributePermission;
import blackboard.data.BbObject;
import blackboard.platform.security.SecurityUtil;

/**
 * The personal information of a user (name, address, telephone, work): the part of {@link User} that
 * {@link blackboard.persist.user.impl.UserDbMap} maps under these attribute names. Reading and writing it is
 * guarded by the "User.PersonalInfo" attribute permission while {@link #_checkPerms} is set.
 */
public abstract class UserInfo extends BbObject
{
  /**
   * False by default, so no permission is checked until a subclass turns it on; it is read on
   * every access, so a change takes effect on the next call.
   */
  protected boolean _checkPerms = false;

  /**
   * Every getter checks this one permission and every setter the one below, so reading any of the
   * fields needs the same right, as does writing any of them.
   */
  protected AttributePermission _getPersonalInfo = new AttributePermission("User.PersonalInfo", "get");

  protected AttributePermission _setPersonalInfo = new AttributePermission("User.PersonalInfo", "set");

  /**
   * Sets all 22 personal keys to null up front, so the store holds every one of them from
   * construction on, before any setter runs.
   */
  public UserInfo()
  {
    _bbAttributes.setString("GivenName", null);
    _bbAttributes.setString("MiddleName", null);
    _bbAttributes.setString("FamilyName", null);
    _bbAttributes.setString("Title", null);
    _bbAttributes.setString("Email", null);
    _bbAttributes.setString("JobTitle", null);
    _bbAttributes.setString("Department", null);
    _bbAttributes.setString("Company", null);
    _bbAttributes.setString("Street1", null);
    _bbAttributes.setString("Street2", null);
    _bbAttributes.setString("City", null);
    _bbAttributes.setString("State", null);
    _bbAttributes.setString("ZipCode", null);
    _bbAttributes.setString("Country", null);
    _bbAttributes.setString("BusinessPhone1", null);
    _bbAttributes.setString("BusinessPhone2", null);
    _bbAttributes.setString("HomePhone1", null);
    _bbAttributes.setString("HomePhone2", null);
    _bbAttributes.setString("MobilePhone", null);
    _bbAttributes.setString("BusinessFax", null);
    _bbAttributes.setString("HomeFax", null);
    _bbAttributes.setString("WebPage", null);
  }

  public String getGivenName()
  {
    if (_checkPerms)
    {
      // The check runs before the read, so the attribute is fetched only once checkPermission has
      // returned.
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Read through getSafeString, while the setters store any string, null included.
    return _bbAttributes.getSafeString("GivenName");
  }

  public void setGivenName(String strGivenName)
  {
    if (_checkPerms)
    {
      // The set check also comes first, so the attribute keeps its old value unless
      // checkPermission returns.
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    // Stores the value as given, with no trimming or validation.
    _bbAttributes.setString("GivenName", strGivenName);
  }

  public String getMiddleName()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Same guard and read pattern as the given name, under the "MiddleName" key.
    return _bbAttributes.getSafeString("MiddleName");
  }

  public void setMiddleName(String strMiddleName)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("MiddleName", strMiddleName);
  }

  public String getFamilyName()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Family name uses its own key, "FamilyName"; no combined full name is kept here.
    return _bbAttributes.getSafeString("FamilyName");
  }

  public void setFamilyName(String strFamilyName)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("FamilyName", strFamilyName);
  }

  public String getTitle()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Reads the personal title stored under "Title", one of the keys set to null in the
    // constructor.
    return _bbAttributes.getSafeString("Title");
  }

  public void setTitle(String strTitle)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("Title", strTitle);
  }

  public String getEmailAddress()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // The key is "Email", not "EmailAddress" as the method name suggests; the constructor
    // registers that same key.
    return _bbAttributes.getSafeString("Email");
  }

  public void setEmailAddress(String strEmailAddress)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    // Writes to the same "Email" key the getter reads; no address format is checked.
    _bbAttributes.setString("Email", strEmailAddress);
  }

  public String getJobTitle()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Work details (job title, department, company) follow the same guarded pattern with one key
    // each.
    return _bbAttributes.getSafeString("JobTitle");
  }

  public void setJobTitle(String strJobTitle)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("JobTitle", strJobTitle);
  }

  public String getDepartment()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("Department");
  }

  public void setDepartment(String strDepartment)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("Department", strDepartment);
  }

  public String getCompany()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("Company");
  }

  public void setCompany(String strCompany)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("Company", strCompany);
  }

  public String getStreet1()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Street1 and Street2 are separate keys; neither getter joins them into one address line.
    return _bbAttributes.getSafeString("Street1");
  }

  public void setStreet1(String strStreet1)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("Street1", strStreet1);
  }

  public String getStreet2()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("Street2");
  }

  public void setStreet2(String strStreet2)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("Street2", strStreet2);
  }

  public String getCity()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // City, state, zip code and country are each read from their own key with the get check first.
    return _bbAttributes.getSafeString("City");
  }

  public void setCity(String strCity)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("City", strCity);
  }

  public String getState()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("State");
  }

  public void setState(String strState)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("State", strState);
  }

  public String getZipCode()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Stored as a string, so leading zeros and letters are kept exactly as set.
    return _bbAttributes.getSafeString("ZipCode");
  }

  public void setZipCode(String strZipCode)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("ZipCode", strZipCode);
  }

  public String getCountry()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("Country");
  }

  public void setCountry(String strCountry)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("Country", strCountry);
  }

  public String getBusinessPhone1()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Each phone and fax number is its own string key, with no format check on read or write.
    return _bbAttributes.getSafeString("BusinessPhone1");
  }

  public void setBusinessPhone1(String strBusinessPhone1)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("BusinessPhone1", strBusinessPhone1);
  }

  public String getBusinessPhone2()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("BusinessPhone2");
  }

  public void setBusinessPhone2(String strBusinessPhone2)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("BusinessPhone2", strBusinessPhone2);
  }

  public String getHomePhone1()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Home phones use keys "HomePhone1" and "HomePhone2", distinct from the business ones.
    return _bbAttributes.getSafeString("HomePhone1");
  }

  public void setHomePhone1(String strHomePhone1)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("HomePhone1", strHomePhone1);
  }

  public String getHomePhone2()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("HomePhone2");
  }

  public void setHomePhone2(String strHomePhone2)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("HomePhone2", strHomePhone2);
  }

  public String getMobilePhone()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // The mobile number has one key only, "MobilePhone".
    return _bbAttributes.getSafeString("MobilePhone");
  }

  public void setMobilePhone(String strMobilePhone)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("MobilePhone", strMobilePhone);
  }

  public String getBusinessFax()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // Fax numbers follow the phone pattern, under "BusinessFax" and "HomeFax".
    return _bbAttributes.getSafeString("BusinessFax");
  }

  public void setBusinessFax(String strBusinessFax)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("BusinessFax", strBusinessFax);
  }

  public String getHomeFax()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    return _bbAttributes.getSafeString("HomeFax");
  }

  public void setHomeFax(String strHomeFax)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    _bbAttributes.setString("HomeFax", strHomeFax);
  }

  public String getWebPage()
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_getPersonalInfo);
    }
    // The web page is kept as plain text under "WebPage"; nothing here checks that it is a link.
    return _bbAttributes.getSafeString("WebPage");
  }

  public void setWebPage(String strWebPage)
  {
    if (_checkPerms)
    {
      SecurityUtil.checkPermission(_setPersonalInfo);
    }
    // Last of the 22 keys; like the others it is written only after the set check passes when
    // _checkPerms is true.
    _bbAttributes.setString("WebPage", strWebPage);
  }
}
