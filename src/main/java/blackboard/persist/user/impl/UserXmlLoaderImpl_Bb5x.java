/*
 * Builds User objects from another XML user layout whose tag names come from UserXmlDef_Bb5x.
 * Login and password are read from LOGINID and PASSPHRASE, contact details from BUSINESS and
 * PRIVATE blocks, and display flags from HAS* and ISPUBLIC entries. Gender and education level go
 * through the UserDbMap mappings. The stream overloads parse and delegate with the same
 * PersistenceException wrapping, and loadList gathers the USER children of a USERS root. Locale,
 * roles, settings and registry entries are not read here.
 */
package blackboard.persist.user.impl;

import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.user.UserXmlLoader;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserXmlLoaderImpl_Bb5x
  extends BaseXmlLoader
  implements UserXmlLoader, UserXmlDef_Bb5x
{
  /**
   * Throws IllegalArgumentException when the element is not named USER; absent blocks leave the
   * matching User fields at their initial values.
   */
  @Override
  public User load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("USER"))
    {
      throw new IllegalArgumentException();
    }
    User obj = new User();

    // Id handling
    obj.setId(loadId(obj.getDataType(), rootElement));

    //
    // LOGINID and PASSPHRASE
    // 
    obj.setUserName(XmlUtil.getValueElementValue(rootElement, STR_XML_LOGINID));
    obj.setPassword(XmlUtil.getValueElementValue(rootElement, STR_XML_PASSPHRASE));

    //
    // STUDENTID
    //
    obj.setStudentId(XmlUtil.getValueElementValue(rootElement, STR_XML_STUDENTID));

    //
    // TITLE and JOB TITLE
    //
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));
    // In this layout TITLE sits directly under the root, not inside NAMES.
    obj.setJobTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_JOBTITLE));

    // 
    // NAME block
    // 
    Element namesElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_NAMES,false);
    if (namesElement != null)
    {
      obj.setFamilyName(XmlUtil.getValueElementValue(namesElement, STR_XML_FAMILY));
      obj.setGivenName(XmlUtil.getValueElementValue(namesElement, STR_XML_GIVEN));
      obj.setMiddleName(XmlUtil.getValueElementValue(namesElement, STR_XML_MIDDLE));
    }

    String strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_SEX);
    // Only the upper-cased first character reaches GENDER_MAPPING, so "female" is looked up as
    // "F"; an empty or missing SEX gives Gender.UNKNOWN.
    if ((strTemp != null) && (strTemp.length() > 0))
    {
      obj.setGender(
        (User.Gender)UserDbMap.GENDER_MAPPING.stringToEnum(strTemp.toUpperCase().substring(0, 1)));
    }
    else {
      obj.setGender(User.Gender.UNKNOWN);
    }

    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_EDUCATIONLEVEL);
    // The whole EDUCATION_LEVEL text goes to EDUCATION_LEVEL_MAPPING; empty or missing gives
    // EducationLevel.DEFAULT.
    if ((strTemp != null) && (strTemp.length() > 0))
    {
      obj.setEducationLevel((User.EducationLevel)UserDbMap.EDUCATION_LEVEL_MAPPING.stringToEnum(strTemp));
    }
    else {
      obj.setEducationLevel(User.EducationLevel.DEFAULT);
    }
    
    // 
    // BUSINESS block 
    // 
    Element busElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_BUSINESS);
    // BUSINESS carries the address, the business phones and fax, and also the mobile phone, email
    // and web page.
    if (busElement != null)
    {
      obj.setDepartment(XmlUtil.getValueElementValue(busElement, STR_XML_DEPARTMENT));
      obj.setCompany(XmlUtil.getValueElementValue(busElement, STR_XML_COMPANY));

      obj.setStreet1(XmlUtil.getValueElementValue(busElement, STR_XML_STREET1));
      obj.setStreet2(XmlUtil.getValueElementValue(busElement, STR_XML_STREET2));
      obj.setCity(XmlUtil.getValueElementValue(busElement, STR_XML_CITY));
      obj.setState(XmlUtil.getValueElementValue(busElement, STR_XML_STATE));
      obj.setZipCode(XmlUtil.getValueElementValue(busElement, STR_XML_ZIPCODE));
      obj.setCountry(XmlUtil.getValueElementValue(busElement, STR_XML_COUNTRY));

      obj.setBusinessPhone1(XmlUtil.getValueElementValue(busElement, STR_XML_PHONE1));
      obj.setBusinessPhone2(XmlUtil.getValueElementValue(busElement, STR_XML_PHONE2));
      obj.setMobilePhone(XmlUtil.getValueElementValue(busElement, STR_XML_MOBILE));

      obj.setEmailAddress(XmlUtil.getValueElementValue(busElement, STR_XML_EMAIL));
      obj.setWebPage(XmlUtil.getValueElementValue(busElement, STR_XML_WWW));
      obj.setBusinessFax(XmlUtil.getValueElementValue(busElement, STR_XML_FAX));
    }

    //
    // PRIVATE block
    //
    Element privElement = XmlUtil.getFirstNamedElement(rootElement, STR_XML_PRIVATE);
    // PRIVATE reuses the PHONE1, PHONE2 and FAX tags, and here they fill the home phone and home
    // fax fields.
    if (privElement != null)
    {
      obj.setHomePhone1(XmlUtil.getValueElementValue(privElement, STR_XML_PHONE1));
      obj.setHomePhone2(XmlUtil.getValueElementValue(privElement, STR_XML_PHONE2));
      obj.setHomeFax(XmlUtil.getValueElementValue(privElement, STR_XML_FAX));
    }

    // The birth date is taken from BIRTH inside the dates element, only when loadDates finds one.
    Element datesElement = loadDates(obj, rootElement);
    if (datesElement != null)
    {
      obj.setBirthDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, STR_XML_BIRTHDATE), null));
    }

    // 
    // FLAGS block
    // 
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS",false);
    // Each flag keeps its current value as the parseBoolean fallback; HASPHONE drives the
    // show-additional-contact-info flag, and ISAVAILABLE uses a literal tag name.
    if (flagsElement != null)
    {
      obj.setIsInfoPublic(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, STR_XML_ISPUBLIC), obj.getIsInfoPublic()));
 
      obj.setShowWorkInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, STR_XML_HASWORK), obj.getShowWorkInfo()));  
      
      obj.setShowEmailInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, STR_XML_HASEMAIL), obj.getShowEmailInfo()));  
        
      obj.setShowAddressInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, STR_XML_HASADDRESS), obj.getShowAddressInfo()));  
      
      obj.setShowAddContactInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, STR_XML_HASPHONE), obj.getShowAddContactInfo()));  

      obj.setIsAvailable(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
    }

    return obj;
  }

  /**
   * Wraps any exception, including a non-USER root, in a PersistenceException with the localized
   * parse-error message.
   */
  @Override
  public User load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      String errMsg = BundleManagerFactory.getInstance().getBundle("common").getString("common.error.parse.input.stream");

      throw new PersistenceException(errMsg, e);
    }
  }

  /**
   * The root must be named USERS, otherwise IllegalArgumentException.
   */
  @Override
  public List<User> loadList(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("USERS"))
    {
      throw new IllegalArgumentException();
    }
    List<User> list = new ArrayList<>();

    // Read through all the user nodes.
    NodeList childList = rootElement.getChildNodes();

    // Basic Java DOM list parsing.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);

      // Skip if not an element node...
      if (!(childNode instanceof Element))
        continue;
      // Elements with other names are skipped; only USER children are loaded, in document order,
      // and one failing user aborts the list.
      if (!childNode.getNodeName().equals("USER"))
      {
        continue;
      }

      list.add(load((Element)childNode));
    }

    return list;
  }

  /**
   * Wraps failures the same way as load(InputStream).
   */
  @Override
  public List<User> loadList(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      String errMsg = BundleManagerFactory.getInstance().getBundle("common").getString("common.error.parse.input.stream");

      throw new PersistenceException(errMsg, e);
    }
  }
}
