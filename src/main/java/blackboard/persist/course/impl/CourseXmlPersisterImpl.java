/*
 * Builds a COURSE element in the caller's document from a Course, using the tag names and layout
 * that the course XML loader reads back. Enum fields are turned into codes through the same
 * CourseDbMap mappings, in the enumToString direction. FLAGS, STORAGELIMITS, NAVIGATION and BANNER
 * are always written. LOCALE, the button style, the classification and REGISTRY are written only
 * when the course has them. Nested button style and classification elements come from other
 * persisters obtained by name through getPersister.
 */
package blackboard.persist.course.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.data.registry.RegistryEntry;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleXmlPersister;
import blackboard.persist.course.ClassificationXmlPersister;
import blackboard.persist.course.CourseXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseXmlPersisterImpl extends BaseXmlPersister implements CourseXmlPersister, CourseXmlDef {

  /**
   * Returns the COURSE element it built; the document is used only as the factory for new nodes.
   */
  @Override
  public Element persist(Course obj, Document doc) throws ValidationException, PersistenceException {
    Element rootElement = XmlUtil.buildElement(doc, "COURSE", null);
    // persistId gives the course an XML id: a copy keeps the caller's course (the cached one) as
    // it is
    obj = (Course) obj.clone();

    // save basic values
    persistId(obj, rootElement);
    XmlUtil.buildChildValueElement(doc, rootElement, "COURSEID", obj.getCourseId());
    final String locale = obj.getLocale();
    // LOCALE is omitted when it is null or empty. On reading, the loader then keeps the Course's
    // default locale.
    if (locale != null && locale.length() > 0) {
      XmlUtil.buildChildValueElement(doc, rootElement, "LOCALE", obj.getLocale());
    }
    XmlUtil.buildChildValueElement(doc, rootElement, "BATCHUID", obj.getBatchUid());
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", obj.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", obj.getDescription());

    String strViewTemp = CourseDbMap.CONTENTVIEW_TYPE_MAPPING.enumToString(obj.getDefaultViewContent());
    XmlUtil.buildChildValueElement(doc, rootElement, "DEFAULTCONTENTVIEW", strViewTemp);

    // dates
    Element datesElement = persistDates(obj, doc, rootElement);
    // persistDates is inherited and returns the element that receives the four formatted dates, in
    // the order the loader reads them.
    XmlUtil.buildChildValueElement(doc, datesElement, "COURSESTART", XmlUtil.formatDate(obj.getStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "COURSEEND", XmlUtil.formatDate(obj.getEndDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "ENROLLSTART", XmlUtil.formatDate(obj.getEnrollmentStartDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "ENROLLEND", XmlUtil.formatDate(obj.getEnrollmentEndDate()));

    // flags
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", String.valueOf(obj.getIsAvailable()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "INCATALOG", String.valueOf(obj.getShowInCatalog()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ISDESCRIBED", String.valueOf(obj.getHasDescriptionPage()));
    // EMAILENROLL is true only for EMAIL_ENROLLMENT. The full enrollment type is also written as
    // ALLOWENROLL below, which is the value the loader keeps.
    XmlUtil.buildChildValueElement(doc, flagsElement, "EMAILENROLL",
        String.valueOf(obj.getEnrollmentType() == blackboard.data.course.Course.Enrollment.EMAIL_ENROLLMENT));

    XmlUtil.buildChildValueElement(doc, flagsElement, "ISLOCKEDOUT", String.valueOf(obj.getIsLockedOut()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWGUESTS", String.valueOf(obj.getAllowGuests()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOWOBSERVERS", String.valueOf(obj.getAllowObservers()));
    XmlUtil.buildChildValueElement(doc, flagsElement, "ENFORCE_LOCALE", String.valueOf(obj.getIsLocaleEnforced()));

    // enrollment
    String strTemp = CourseDbMap.ENROLLMENT_TYPE_MAPPING.enumToString(obj.getEnrollmentType());
    XmlUtil.buildChildValueElement(doc, rootElement, "ALLOWENROLL", strTemp);

    strTemp = CourseDbMap.DURATION_TYPE_MAPPING.enumToString(obj.getDurationType());
    XmlUtil.buildChildValueElement(doc, rootElement, "DURATION", strTemp);

    strTemp = CourseDbMap.PACE_TYPE_MAPPING.enumToString(obj.getPaceType());
    XmlUtil.buildChildValueElement(doc, rootElement, "PACING", strTemp);

    strTemp = CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.enumToString(obj.getServiceLevelType());
    XmlUtil.buildChildValueElement(doc, rootElement, "SERVICELEVEL", strTemp);

    // Numbers are written in Java's default text form, for example 30 or 1048576, so the loader's
    // parseInteger, parseFloat and parseLong calls can read them back.
    XmlUtil.buildChildValueElement(doc, rootElement, "DAYSOFUSE", Integer.toString(obj.getNumDaysOfUse()));
    XmlUtil.buildChildValueElement(doc, rootElement, "FEE", Float.toString(obj.getFee()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ENROLLACCESSCODE", obj.getEnrollmentAccessCode());
    XmlUtil.buildChildValueElement(doc, rootElement, "INSTITUTIONNAME", obj.getInstitutionName());

    Element storageElement = XmlUtil.buildChildElement(doc, rootElement, "STORAGELIMITS", null);
    XmlUtil.buildChildValueElement(doc, storageElement, "HARD", Long.toString(obj.getAbsoluteLimit()));
    XmlUtil.buildChildValueElement(doc, storageElement, "SOFT", Long.toString(obj.getSoftLimit()));
    XmlUtil.buildChildValueElement(doc, storageElement, "UPLOAD", Long.toString(obj.getUploadLimit()));

    // An empty string stands for no banner file. The loader skips an empty BANNER, so the course
    // is left without a banner image.
    if (obj.getBannerImageFile() != null) {
      XmlUtil.buildChildValueElement(doc, rootElement, "BANNER", obj.getBannerImageFile().getPath());
    } else {
      XmlUtil.buildChildValueElement(doc, rootElement, "BANNER", "");
    }

    Element navElement = XmlUtil.buildChildElement(doc, rootElement, "NAVIGATION", null);
    strTemp = CourseDbMap.NAV_STYLE_MAPPING.enumToString(obj.getNavStyle());
    XmlUtil.buildChildValueElement(doc, navElement, "STYLE", strTemp);
    XmlUtil.buildChildValueElement(doc, navElement, "COLORFG", obj.getNavColorFg());
    XmlUtil.buildChildValueElement(doc, navElement, "COLORBG", obj.getNavColorBg());
    XmlUtil.buildChildValueElement(doc, navElement, "ISCOLLAPSIBLE", String.valueOf(obj.getIsNavCollapsible()));

    // The nested persister builds its own element, which is then appended under COURSE; nothing is
    // written when there is no button style.
    if (obj.getButtonStyle() != null) {
      ButtonStyleXmlPersister bsPersister = (ButtonStyleXmlPersister) getPersister("ButtonStyleXmlPersister");
      rootElement.appendChild(bsPersister.persist(obj.getButtonStyle(), doc));
    }

    if (obj.getClassification() != null) {
      ClassificationXmlPersister clsPersister = (ClassificationXmlPersister) getPersister("ClassificationXmlPersister");
      rootElement.appendChild(clsPersister.persist(obj.getClassification(), doc));
    }
    // Only each entry's key and value are written, as attributes. The loader assigns new ids and
    // the course id when it reads them back.
    if (obj.getRegistry() != null) {
      Element regElement = XmlUtil.buildChildElement(doc, rootElement, "REGISTRY", null);
      Collection<RegistryEntry> entries = obj.getRegistry().entries();

      for (RegistryEntry entry : entries) {
        Element entryElement = XmlUtil.buildChildElement(doc, regElement, "REGISTRYENTRY", null);
        entryElement.setAttribute("key", entry.getKey());
        entryElement.setAttribute("value", entry.getValue());
      }
    }

    return rootElement;
  }
}
