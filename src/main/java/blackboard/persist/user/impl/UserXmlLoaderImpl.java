/*
 * Builds User objects from one XML user layout. load(Element) reads a single USER element field by
 * field into a new User, with optional blocks for names, address, phones, flags and registry
 * entries. It resolves an institution role to a portal role through the database loader and may
 * replace that role with a full PORTALROLE element. The InputStream overloads parse the stream
 * into a DOM and delegate, wrapping any failure in a PersistenceException with a localized
 * message, and loadList collects every USER child of a USERS root.
 */
package blackboard.persist.user.impl;

import blackboard.data.registry.Registry;
import blackboard.data.registry.UserRegistryEntry;
import blackboard.data.role.PortalRole;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.persist.role.PortalRoleXmlLoader;
import blackboard.persist.user.UserXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserXmlLoaderImpl
  extends BaseXmlLoader
  implements UserXmlLoader, UserXmlDef
{
  /**
   * Throws IllegalArgumentException, with no message, when the element is not named USER; each
   * optional block that is absent leaves its User fields as new User() set them.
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

    // The id must be set first, because each registry entry built at the end copies obj.getId() as
    // its user id.
    obj.setId(loadId(obj.getDataType(),rootElement));
    obj.setUserName(XmlUtil.getValueElementValue(rootElement, "USERNAME"));
    obj.setPassword(XmlUtil.getValueElementValue(rootElement, "PASSWORD"));
    obj.setBatchUid(XmlUtil.getValueElementValue(rootElement, "BATCHUID"));
    obj.setStudentId(XmlUtil.getValueElementValue(rootElement, "STUDENTID"));
    // loadDates is inherited from BaseXmlLoader; the birth date is read only when it returns a
    // dates element, with null passed to parseDate as the fallback.
    Element datesElement = loadDates(obj,rootElement);
    if (datesElement != null)
    {
      obj.setBirthDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "BIRTH"), null));
    }

    Element namesElement = XmlUtil.getFirstNamedElement(rootElement, "NAMES", false);
    if (namesElement != null)
    {
      obj.setTitle(XmlUtil.getValueElementValue(namesElement, "TITLE"));
      obj.setGivenName(XmlUtil.getValueElementValue(namesElement, "GIVEN"));
      obj.setMiddleName(XmlUtil.getValueElementValue(namesElement, "MIDDLE"));
      obj.setFamilyName(XmlUtil.getValueElementValue(namesElement, "FAMILY"));
    }

    //
    // All the usual values... 
    // 
    String locale = XmlUtil.getValueElementValue(rootElement, "LOCALE");
    // An empty or missing LOCALE keeps the locale that new User() started with.
    if ((locale != null) && (locale.length() > 0))
    {
      obj.setLocale(locale);
    }

    // An institution role also sets the matching portal role
    String strInstRole = XmlUtil.getValueElementValue(rootElement, "INSTITUTIONROLE");
    // When INSTITUTIONROLE is empty or missing, both the enum and the portal role are skipped.
    // Otherwise the raw string is parsed with InstRole.DEFAULT as fallback and also used as a role
    // id for a database lookup of the portal role.
    if ((strInstRole != null) && (!strInstRole.equals("")))
    {
      obj.setInstitutionRole((User.InstRole)XmlUtil.parseBbEnum(strInstRole, User.InstRole.class, 
        User.InstRole.DEFAULT));
      PortalRole backCompatRole = PortalRoleDbLoader.Default.getInstance().loadByRoleId(strInstRole);
      obj.setPortalRole(backCompatRole);
    }

    //
    // Portal Role Id
    // 
    String strPortalRoleId = XmlUtil.getValueElementValue(rootElement, "PORTALROLEID");
    // Runs whether or not PORTALROLEID is present; the text is turned into an id through the
    // persistence manager's container.
    obj.setPortalRoleId(XmlUtil.parseId(_pm.getContainer(), PortalRole.DATA_TYPE, strPortalRoleId));

    //
    // just in case we have a full role element...
    //
    Element portalRoleElement = XmlUtil.getFirstNamedElement(rootElement, "PORTALROLE",false);
    // Comes after the INSTITUTIONROLE lookup, so a full PORTALROLE element overrides the portal
    // role set there.
    if (portalRoleElement != null)
    {
      PortalRoleXmlLoader prLoader = (PortalRoleXmlLoader)getLoader("PortalRoleXmlLoader");
      obj.setPortalRole(prLoader.load(portalRoleElement));
    }

    //
    // Security attributes
    // 
    String strTemp = XmlUtil.getValueElementValue(rootElement, "SYSTEMROLE");
    // Each of these enums is parsed with a fallback: SystemRole.DEFAULT, Gender.UNKNOWN and
    // EducationLevel.DEFAULT.
    obj.setSystemRole((User.SystemRole)XmlUtil.parseBbEnum(strTemp, User.SystemRole.class, 
      User.SystemRole.DEFAULT));

    strTemp = XmlUtil.getValueElementValue(rootElement, "GENDER");
    obj.setGender((User.Gender)XmlUtil.parseBbEnum(strTemp, User.Gender.class, 
      User.Gender.UNKNOWN));
    strTemp = XmlUtil.getValueElementValue(rootElement, "EDUCATIONLEVEL");
    obj.setEducationLevel((User.EducationLevel)XmlUtil.parseBbEnum(strTemp, User.EducationLevel.class, 
      User.EducationLevel.DEFAULT));

    // 
    // ADDRESS block - multiline address
    //
    Element addressElement = XmlUtil.getFirstNamedElement(rootElement, "ADDRESS",false);
    // STREET1 and STREET2 are set first, so a non-empty multiline STREET below replaces them.
    if (addressElement != null)
    {
      obj.setStreet1(XmlUtil.getValueElementValue(addressElement, "STREET1"));
      obj.setStreet2(XmlUtil.getValueElementValue(addressElement, "STREET2"));
      obj.setCity(XmlUtil.getValueElementValue(addressElement, "CITY"));
      obj.setState(XmlUtil.getValueElementValue(addressElement, "STATE"));
      obj.setZipCode(XmlUtil.getValueElementValue(addressElement, "ZIPCODE"));
      obj.setCountry(XmlUtil.getValueElementValue(addressElement, "COUNTRY"));
 
      //
      // handle multiline fields as well   
      // 
      String mlStreet = XmlUtil.getValueElementValue(addressElement, "STREET");
      if ((mlStreet != null) && (mlStreet.length() > 0))
      {
        // The 100-character split fills two street fields. For example, a 130-character STREET
        // puts characters 0 to 99 in Street1 and the last 30 in Street2. At 100 characters or
        // fewer only Street1 changes, and Street2 keeps the STREET2 value.
        if (mlStreet.length() > 100)
        {
          obj.setStreet1(mlStreet.substring(0, 100));
          obj.setStreet2(mlStreet.substring(100));
        }
        else
        {
          obj.setStreet1(mlStreet);
        }
      }
    }

    //
    // Phones
    // 
    Element phonesElement = XmlUtil.getFirstNamedElement(rootElement, "PHONES",false);
    if (phonesElement != null)
    {
      obj.setHomePhone1(XmlUtil.getValueElementValue(phonesElement, "HOME1"));
      obj.setHomePhone2(XmlUtil.getValueElementValue(phonesElement, "HOME2"));
      obj.setHomeFax(XmlUtil.getValueElementValue(phonesElement, "HOMEFAX"));
      obj.setBusinessPhone1(XmlUtil.getValueElementValue(phonesElement, "BUSINESS1"));
      obj.setBusinessPhone2(XmlUtil.getValueElementValue(phonesElement, "BUSINESS2"));
      obj.setBusinessFax(XmlUtil.getValueElementValue(phonesElement, "BUSINESSFAX"));
      obj.setMobilePhone(XmlUtil.getValueElementValue(phonesElement, "MOBILE"));
    }

    //
    // Single element values
    //
    obj.setEmailAddress(XmlUtil.getValueElementValue(rootElement, "EMAILADDRESS"));
    obj.setWebPage(XmlUtil.getValueElementValue(rootElement, "WEBPAGE"));
    obj.setJobTitle(XmlUtil.getValueElementValue(rootElement, "JOBTITLE"));
    obj.setDepartment(XmlUtil.getValueElementValue(rootElement, "DEPARTMENT"));
    obj.setCompany(XmlUtil.getValueElementValue(rootElement, "COMPANY"));
    obj.setCardNumber(XmlUtil.getValueElementValue(rootElement, "CARDNUMBER"));

    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS",false);
    // Each flag passes the User's current value to parseBoolean as the fallback, so a flag left
    // out keeps its initial value.
    if (flagsElement != null)
    {
      obj.setIsAvailable(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
      
      obj.setIsInfoPublic(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, "ISINFOPUBLIC"), obj.getIsInfoPublic()));
      obj.setShowWorkInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, "SHOWWORKINFO"), obj.getShowWorkInfo()));
       obj.setShowEmailInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, "SHOWEMAILINFO"), obj.getShowEmailInfo()));
       obj.setShowAddressInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, "SHOWADDRESSINFO"), obj.getShowAddressInfo()));
       obj.setShowAddContactInfo(
        XmlUtil.parseBoolean(
        XmlUtil.getValueElementValue(flagsElement, "SHOWADDCONTACTINFO"), obj.getShowAddContactInfo()));
    }

    //
    // Unvalidated settings
    // 
    obj.setSettings(XmlUtil.getElementValue(rootElement, "SETTINGS"));

    //
    // Registry
    //
    Element regElement = XmlUtil.getFirstNamedElement(rootElement, "REGISTRY",false);
    if (regElement != null)
    {
      Registry reg = new Registry();

      UserRegistryEntry regEntry = null;
      int nLoop = 0;

      Element entry = (Element)null;
      // getElementsByTagName matches REGISTRYENTRY elements at any depth below REGISTRY, not only
      // direct children.
      NodeList entryList = regElement.getElementsByTagName("REGISTRYENTRY");

      // Iterate the list while getting list items
      while ((entry = (Element)entryList.item(nLoop++)) != null)
      {
         // Per DOM, getAttribute returns an empty string, not null, for a missing key or value
         // attribute.
         String key = entry.getAttribute("key");
         String value = entry.getAttribute("value");

         regEntry = new UserRegistryEntry(key, value);

         // Each entry gets a new id made from a fresh key through the persistence manager and is
         // linked to the user id loaded earlier.
         regEntry.setId(_pm.generateId(UserRegistryEntry.DATA_TYPE, XmlUtil.createKey()));
         regEntry.setUserId(obj.getId());
         reg.addEntry(regEntry);
      }
      obj.setRegistry(reg);
    }

    return obj;
  }

  /**
   * Any exception is wrapped in a PersistenceException carrying the localized parse-error message
   * and the original as cause. This includes a parse failure, the IllegalArgumentException for a
   * non-USER root and a PersistenceException thrown by load.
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
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  @Override
  public List<User> loadList(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    // The root must be named USERS, otherwise IllegalArgumentException.
    if (!rootElement.getNodeName().equals("USERS"))
    {
      throw new IllegalArgumentException();
    }
    List<User> list = new ArrayList<>();

    NodeList childList = rootElement.getChildNodes();

    // Only direct children that are elements named USER are loaded, in document order; text,
    // comments and other elements are skipped, and an exception from any one user aborts the whole
    // list.
    for (int nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      Node childNode = childList.item(nLoop);

      if (!(childNode instanceof Element)) {
        continue;
      }
      if (!childNode.getNodeName().equals("USER")) {
        continue;
      }
      list.add(load((Element)childNode));
    }

    return list;
  }

  /**
   * Wraps failures the same way as load(InputStream), including a non-USERS root.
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
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
