/*
 * Turns a User into a USER element for XML export, and a list of users into a USERS element
 * holding one such element per user. persist works on a clone of the user, writes the id, and
 * writes the plain fields. It groups the names, address, phones and flags under child elements of
 * their own, and nests the portal role through the PortalRoleXmlPersister from getPersister.
 * Registry entries are written as key and value attributes only. Element and attribute names come
 * from the UserXmlDef constants.
 */
package blackboard.persist.user.impl;

import blackboard.data.ValidationException;
import blackboard.data.registry.RegistryEntry;
import blackboard.data.user.User;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.role.PortalRoleXmlPersister;
import blackboard.persist.user.UserXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a User as a USER element in the layout UserXmlLoaderImpl reads back. The returned root
 * element is not attached to doc; the caller must append it.
 */
public class UserXmlPersisterImpl
  extends BaseXmlPersister
  implements UserXmlPersister, UserXmlDef
{
  @Override
  public Element persist(User obj, Document doc)
    throws ValidationException, PersistenceException
  {
    // The USER element is created in doc, but nothing in this method attaches it; persistList
    // attaches each result to its USERS root.
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_USER, null);
    // persistId gives the user an XML id: a copy keeps the caller's user (the cached one) as it is
    obj = (User)obj.clone();

    // The id is written from the clone, so any change the write makes to the object stays on the
    // copy.
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_USERNAME, obj.getUserName());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_PASSWORD, obj.getPassword());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_BATCHUID, obj.getBatchUid());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_STUDENTID, obj.getStudentId());
    // persistDates returns the dates container, so the birth date is written next to the other
    // dates and not at the root.
    Element datesElement = persistDates(obj, doc, rootElement);
    // The birth date is passed through formatDate first, so it is written as text in that method's
    // format.
    XmlUtil.buildChildValueElement(doc, datesElement, STR_XML_BIRTH, XmlUtil.formatDate(obj.getBirthDate()));

    Element namesElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_NAMES, null);
    XmlUtil.buildChildValueElement(doc, namesElement, STR_XML_TITLE, obj.getTitle());
    XmlUtil.buildChildValueElement(doc, namesElement, STR_XML_GIVEN, obj.getGivenName());
    XmlUtil.buildChildValueElement(doc, namesElement, STR_XML_MIDDLE, obj.getMiddleName());
    XmlUtil.buildChildValueElement(doc, namesElement, STR_XML_FAMILY, obj.getFamilyName());

    // Locale is optional: a null or empty locale leaves the LOCALE element out entirely.
    final String locale = obj.getLocale();
    if (locale != null && locale.length() > 0)
    {
      XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_LOCALE, locale);
    }

    // The portal role goes out by id and, when the user holds it, as a full PORTALROLE element,
    // which the loader prefers; INSTITUTIONROLE is the older form and is only read.
    if (obj.getPortalRoleId() != null)
    {
      // The role id is written in its external string form; when the user has no role id, this
      // element is left out.
      XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_PORTALROLEID, obj.getPortalRoleId().toExternalString());
    }
    if (obj.getPortalRole() != null)
    {
      // The persister for the role is looked up by name through the base class, and the element it
      // returns is appended directly under USER.
      PortalRoleXmlPersister prPersister = (PortalRoleXmlPersister)getPersister("PortalRoleXmlPersister");
      rootElement.appendChild(prPersister.persist(obj.getPortalRole(), doc));
    }

    // Enum-valued fields are passed through writeBbEnum, so each one is stored as text.
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_SYSTEMROLE, XmlUtil.writeBbEnum(obj.getSystemRole()));
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_GENDER, XmlUtil.writeBbEnum(obj.getGender()));
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_EDUCATIONLEVEL, XmlUtil.writeBbEnum(obj.getEducationLevel()));

    // The address, phone and flag groups each get a container element even when every value inside
    // it is empty.
    Element addressElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_ADDRESS, null);
    XmlUtil.buildChildValueElement(doc, addressElement, STR_XML_STREET1, obj.getStreet1());
    XmlUtil.buildChildValueElement(doc, addressElement, STR_XML_STREET2, obj.getStreet2());
    XmlUtil.buildChildValueElement(doc, addressElement, STR_XML_CITY, obj.getCity());
    XmlUtil.buildChildValueElement(doc, addressElement, STR_XML_STATE, obj.getState());
    XmlUtil.buildChildValueElement(doc, addressElement, STR_XML_ZIPCODE, obj.getZipCode());
    XmlUtil.buildChildValueElement(doc, addressElement, STR_XML_COUNTRY, obj.getCountry());

    Element phonesElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_PHONES, null);
    XmlUtil.buildChildValueElement(doc, phonesElement, STR_XML_HOME1, obj.getHomePhone1());
    XmlUtil.buildChildValueElement(doc, phonesElement, STR_XML_HOME2, obj.getHomePhone2());
    XmlUtil.buildChildValueElement(doc, phonesElement, STR_XML_HOMEFAX, obj.getHomeFax());
    XmlUtil.buildChildValueElement(doc, phonesElement, STR_XML_BUSINESS1, obj.getBusinessPhone1());
    XmlUtil.buildChildValueElement(doc, phonesElement, STR_XML_BUSINESS2, obj.getBusinessPhone2());
    XmlUtil.buildChildValueElement(doc, phonesElement, STR_XML_BUSINESSFAX, obj.getBusinessFax());
    XmlUtil.buildChildValueElement(doc, phonesElement, STR_XML_MOBILE, obj.getMobilePhone());

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_EMAILADDRESS, obj.getEmailAddress());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_WEBPAGE, obj.getWebPage());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_JOBTITLE, obj.getJobTitle());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_DEPARTMENT, obj.getDepartment());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_COMPANY, obj.getCompany());
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_CARD_NUMBER, obj.getCardNumber());

    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_FLAGS, null);
    // The flags are written with String.valueOf, so each one reads as true or false.
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISAVAILABLE, String.valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISINFOPUBLIC, String.valueOf(obj.getIsInfoPublic()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_SHOWWORKINFO, String.valueOf(obj.getShowWorkInfo()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_SHOWEMAILINFO, String.valueOf(obj.getShowEmailInfo()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_SHOWADDRESSINFO, String.valueOf(obj.getShowAddressInfo()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_SHOWADDCONTACTINFO, String.valueOf(obj.getShowAddContactInfo()));

    // Settings are kept as the element's text, unvalidated.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_SETTINGS, obj.getSettings());

    // Registry entries keep only key and value; the loader gives them new ids.
    if (obj.getRegistry() != null)
    {
      // REGISTRY is written only when the user has a registry; a registry with no entries still
      // produces an empty REGISTRY element.
      Element regElement = XmlUtil.buildChildElement(doc, rootElement, STR_XML_REGISTRY, null);
      // The unchecked warning is suppressed because the result of entries() is assigned to a typed
      // Collection of RegistryEntry.
      @SuppressWarnings("unchecked")
      Collection<RegistryEntry> entries = obj.getRegistry().entries();
      for (RegistryEntry entry : entries)
      {
        // Each entry becomes an element with no content, holding its key and value as attributes,
        // in the order the collection iterates.
        Element entryElement = XmlUtil.buildChildElement(doc, regElement, STR_XML_REGISTRYENTRY, null);
        entryElement.setAttribute(STR_XML_ATTR_KEY, entry.getKey());
        entryElement.setAttribute(STR_XML_ATTR_VALUE, entry.getValue());
      }
    }

    return rootElement;
  }

  @Override
  public Element persistList(List<User> users, Document doc)
    throws ValidationException, PersistenceException
  {
    // Every user goes through persist, so each one is cloned and written the same way; an empty
    // list gives an empty USERS element, and a null list throws NullPointerException in the loop.
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_USERS, null);
    for (User user : users)
    {
      // Here the returned USER element is attached, unlike in persist itself.
      rootElement.appendChild(persist(user, doc));
    }
    return rootElement;
  }
}
