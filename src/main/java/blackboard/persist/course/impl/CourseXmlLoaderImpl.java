/*
 * Reads a COURSE XML element into a new Course object; the stream variant parses a whole document
 * and passes its root element to the element variant. Scalar fields are read from named child
 * elements, and the optional FLAGS, STORAGELIMITS and NAVIGATION groups change the course only
 * when present. Boolean and number parses fall back to the value the new Course already holds, so
 * a missing child keeps that value. Button style and classification are handed to other loaders
 * obtained by name through getLoader. Each registry entry gets a freshly generated id and is
 * linked to the course's id.
 */
package blackboard.persist.course.impl;

import blackboard.data.BbFile;
import blackboard.data.course.Course;
import blackboard.data.registry.CourseRegistryEntry;
import blackboard.data.registry.Registry;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleXmlLoader;
import blackboard.persist.course.ClassificationXmlLoader;
import blackboard.persist.course.CourseXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CourseXmlLoaderImpl extends BaseXmlLoader implements CourseXmlLoader, CourseXmlDef, ButtonStyleXmlDef, ClassificationXmlDef {

  /**
   * Creates a course object based on the information specified in
   * the input element.
   */
  @Override
  public Course load(Element rootElement) throws IllegalArgumentException, PersistenceException {
    String strTemp;

    // Any other root name is rejected with a message-less IllegalArgumentException; the stream
    // variant catches it and rethrows it as a PersistenceException.
    if (!rootElement.getNodeName().equals("COURSE")) {
      throw new IllegalArgumentException();
    }

    // The getters of this fresh Course supply the fallbacks for every parse below that passes
    // obj.getXxx() as its default.
    Course obj = new Course();

    // load basic info
    obj.setId(loadId(obj.getDataType(), rootElement));
    // The id loaded on the line above must be in place before the REGISTRY block, because each
    // registry entry copies obj.getId().
    obj.setCourseId(XmlUtil.getValueElementValue(rootElement, "COURSEID"));
    // LOCALE is set only when it is non-empty, so a missing or blank element leaves the Course's
    // own locale in place.
    strTemp = XmlUtil.getValueElementValue(rootElement, "LOCALE");
    if (strTemp != null && strTemp.length() > 0) {
      obj.setLocale(strTemp);
    }
    obj.setBatchUid(XmlUtil.getValueElementValue(rootElement, "BATCHUID"));

    obj.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE"));
    obj.setDescription(XmlUtil.getElementValue(rootElement, "DESCRIPTION"));

    // loadDates is inherited; when it returns null, none of the four dates is touched. Otherwise
    // each date is parsed with null as its fallback.
    Element datesElement = loadDates(obj, rootElement);

    if (datesElement != null) {
      // dates
      obj.setStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "COURSESTART"), null));
      obj.setEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "COURSEEND"), null));
      obj.setEnrollmentStartDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "ENROLLSTART"), null));
      obj.setEnrollmentEndDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "ENROLLEND"), null));
    }

    // flags
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    if (flagsElement != null) {
      // Each flag passes the course's current value as its default, so an absent child inside
      // FLAGS leaves that flag as it was.
      obj.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE"), obj.getIsAvailable()));
      obj.setShowInCatalog(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "INCATALOG"), obj.getShowInCatalog()));
      obj.setHasDescriptionPage(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISDESCRIBED"),
          obj.getHasDescriptionPage()));

      // The default is true only if the current type is already EMAIL_ENROLLMENT, so a missing
      // EMAILENROLL keeps email enrollment and otherwise yields INSTRUCTOR_LED.
      boolean emailEnroll = XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "EMAILENROLL"),
          (obj.getEnrollmentType() == Course.Enrollment.EMAIL_ENROLLMENT));
      if (emailEnroll) {
        obj.setEnrollmentType(Course.Enrollment.EMAIL_ENROLLMENT);
      } else {
        obj.setEnrollmentType(Course.Enrollment.INSTRUCTOR_LED);
      }

      obj.setIsLockedOut(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISLOCKEDOUT"), obj.getIsLockedOut()));
      obj.setAllowGuests(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOWGUESTS"), obj.getAllowGuests()));
      obj.setAllowObservers(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOWOBSERVERS"), obj.getAllowObservers()));
      obj.setIsLocaleEnforced(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ENFORCE_LOCALE"), obj.getIsLocaleEnforced()));
    }

    // A non-empty code is mapped to an enum through CourseDbMap, the same table the persister uses
    // with enumToString. A missing or empty code gives ContentView.DEFAULT, not the course's prior
    // value. DURATION, PACING and SERVICELEVEL below follow the same pattern.
    strTemp = XmlUtil.getValueElementValue(rootElement, "DEFAULTCONTENTVIEW");
    if (strTemp != null && strTemp.length() > 0) {
      obj.setDefaultViewContent((Course.ContentView)CourseDbMap.CONTENTVIEW_TYPE_MAPPING.stringToEnum(strTemp));
    } else {
      obj.setDefaultViewContent(Course.ContentView.DEFAULT);
    }

    // Both branches set the enrollment type, so ALLOWENROLL, or Enrollment.DEFAULT when it is
    // missing or empty, replaces whatever the EMAILENROLL flag set above.
    strTemp = XmlUtil.getValueElementValue(rootElement, "ALLOWENROLL");
    if (strTemp != null && strTemp.length() > 0) {
      obj.setEnrollmentType((Course.Enrollment)CourseDbMap.ENROLLMENT_TYPE_MAPPING.stringToEnum(strTemp));
    } else {
      obj.setEnrollmentType(Course.Enrollment.DEFAULT);
    }

    strTemp = XmlUtil.getValueElementValue(rootElement, "DURATION");
    if (strTemp != null && strTemp.length() > 0) {
      obj.setDurationType((Course.Duration)CourseDbMap.DURATION_TYPE_MAPPING.stringToEnum(strTemp));
    } else {
      obj.setDurationType(Course.Duration.DEFAULT);
    }

    strTemp = XmlUtil.getValueElementValue(rootElement, "PACING");
    if (strTemp != null && strTemp.length() > 0) {
      obj.setPaceType((Course.Pace)CourseDbMap.PACE_TYPE_MAPPING.stringToEnum(strTemp));
    } else {
      obj.setPaceType(Course.Pace.DEFAULT);
    }

    strTemp = XmlUtil.getValueElementValue(rootElement, "SERVICELEVEL");
    if (strTemp != null && strTemp.length() > 0) {
      obj.setServiceLevelType((Course.ServiceLevel)CourseDbMap.SERVICE_LEVEL_TYPE_MAPPING.stringToEnum(strTemp));
    } else {
      obj.setServiceLevelType(Course.ServiceLevel.DEFAULT);
    }

    // DAYSOFUSE falls back to the current value when it cannot be parsed as an integer, and the
    // check below turns -1 into 0.
    obj.setNumDaysOfUse(XmlUtil.parseInteger(XmlUtil.getValueElementValue(rootElement, "DAYSOFUSE"), obj.getNumDaysOfUse()));

    // a value of -1 is replaced by 0
    if (obj.getNumDaysOfUse() == -1) {
      obj.setNumDaysOfUse(0);
    }

    // FEE is parsed as a float. The persister writes it with Float.toString, for example "12.5",
    // which parses back to 12.5.
    obj.setFee(XmlUtil.parseFloat(XmlUtil.getValueElementValue(rootElement, "FEE"), obj.getFee()));
    // Unlike LOCALE, these two strings are stored exactly as returned, with no empty check.
    obj.setEnrollmentAccessCode(XmlUtil.getValueElementValue(rootElement, "ENROLLACCESSCODE"));
    obj.setInstitutionName(XmlUtil.getValueElementValue(rootElement, "INSTITUTIONNAME"));

    // Hard, soft and upload limits are read as longs, and each keeps its current value when its
    // child is missing.
    Element storageElement = XmlUtil.getFirstNamedElement(rootElement, "STORAGELIMITS", false);
    if (storageElement != null) {
      obj.setAbsoluteLimit(XmlUtil.parseLong(XmlUtil.getValueElementValue(storageElement, "HARD"), obj.getAbsoluteLimit()));
      obj.setSoftLimit(XmlUtil.parseLong(XmlUtil.getValueElementValue(storageElement, "SOFT"), obj.getSoftLimit()));
      obj.setUploadLimit(XmlUtil.parseLong(XmlUtil.getValueElementValue(storageElement, "UPLOAD"), obj.getUploadLimit()));
    }

    // An empty BANNER means no banner file. The persister writes "" when the course has none, so
    // that case survives a round trip.
    strTemp = XmlUtil.getValueElementValue(rootElement, "BANNER");
    if (strTemp != null && strTemp.length() > 0) {
      obj.setBannerImageFile(new BbFile(strTemp));
    }

    Element navElement = XmlUtil.getFirstNamedElement(rootElement, "NAVIGATION", false);
    // The style falls back to NavStyle.DEFAULT only when NAVIGATION is present. Without that
    // element, style, colours and collapsibility all keep their Course defaults.
    if (navElement != null) {
      strTemp = XmlUtil.getValueElementValue(navElement, "STYLE");
      if (strTemp != null && strTemp.length() > 0) {
        obj.setNavStyle((Course.NavStyle)CourseDbMap.NAV_STYLE_MAPPING.stringToEnum(strTemp));
      } else {
        obj.setNavStyle(Course.NavStyle.DEFAULT);
      }

      obj.setNavColorFg(XmlUtil.getValueElementValue(navElement, "COLORFG"));
      obj.setNavColorBg(XmlUtil.getValueElementValue(navElement, "COLORBG"));

      obj.setIsNavCollapsible(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(navElement, "ISCOLLAPSIBLE"), obj.getIsNavCollapsible()));
    }

    Element buttonElement = XmlUtil.getFirstNamedElement(rootElement, "BUTTON", false);
    if (buttonElement != null) {
      // The sub-loader is looked up by name and cast to its interface. It parses the whole BUTTON
      // element into the course's button style.
      ButtonStyleXmlLoader bsLoader = (ButtonStyleXmlLoader) getLoader("ButtonStyleXmlLoader");
      obj.setButtonStyle(bsLoader.load(buttonElement));
    }

    Element classElement = XmlUtil.getFirstNamedElement(rootElement, "CLASSIFICATION", false);
    if (classElement != null) {
      // The CLASSIFICATION element is delegated in the same way, through a loader obtained by
      // name.
      ClassificationXmlLoader clsLoader = (ClassificationXmlLoader) getLoader("ClassificationXmlLoader");
      obj.setClassification(clsLoader.load(classElement));
    }

    Element regElement = XmlUtil.getFirstNamedElement(rootElement, "REGISTRY", false);
    if (regElement != null) {
      Registry reg = new Registry();
      CourseRegistryEntry regEntry;
      Element entry;

      int nLoop = 0;
      entry = null;
      // getElementsByTagName returns every REGISTRYENTRY descendant of REGISTRY in document order,
      // including nested ones, not only direct children.
      NodeList entryList = regElement.getElementsByTagName("REGISTRYENTRY");
      // NodeList.item returns null once the index reaches the list length, which ends the loop.
      // With two entries, item(0) and item(1) are processed and item(2) stops it.
      while ((entry = (Element)entryList.item(nLoop++)) != null) {
        // A missing key or value attribute comes back from DOM getAttribute as an empty string
        // rather than null.
        regEntry = new CourseRegistryEntry(entry.getAttribute("key"), entry.getAttribute("value"));
        // Ids are not read from the XML: each entry gets a new id from the persistence manager,
        // built from a key made by XmlUtil.createKey.
        regEntry.setId(_pm.generateId(CourseRegistryEntry.DATA_TYPE, XmlUtil.createKey()));
        regEntry.setCourseId(obj.getId());

        reg.addEntry(regEntry);
      }

      // The registry is attached only when a REGISTRY element exists, even if that element holds
      // no entries.
      obj.setRegistry(reg);
    }

    return obj;
  }

  /**
   * Creates a course object based on the information specified in the
   * given XML.
   *
   * @param is XML input stream containing the course
   *
   * @throws PersistenceException if the stream cannot be parsed or loaded as a course
   */
  @Override
  public Course load(InputStream is) throws IllegalArgumentException, PersistenceException {
    try {
      // Any exception from parsing or loading, including the IllegalArgumentException for a wrong
      // root, is caught here. It is rethrown as a PersistenceException with the "common" bundle's
      // parse-error message and the original exception as the cause.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
