/*
 * Rebuilds a CourseToc from XML in the COURSETOC layout. load(InputStream) parses the stream into
 * a DOM document and passes its root element to load(Element), which reads each value element in
 * turn. Missing values fall back to defaults rather than failing: the target type to
 * Target.DEFAULT, the internal handle to null and each flag to the value the new object already
 * holds.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.data.navigation.CourseToc.Target;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.navigation.CourseTocXmlLoader;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

public class CourseTocXmlLoaderImpl extends BaseXmlLoader implements CourseTocXmlLoader, CourseTocXmlDef
{
  public CourseToc load(Element rootElement)
                              throws IllegalArgumentException, PersistenceException
  {
    // Only a root named COURSETOC is accepted; any other name throws an IllegalArgumentException
    // with no message.
    if (!rootElement.getNodeName().equals(STR_XML_COURSETOC))
    {
      throw new IllegalArgumentException();
    }

    CourseToc obj = new CourseToc();

    String strTemp = null;

    // id
    obj.setId(loadId(obj.getDataType(), rootElement));

    // Label
    obj.setLabel(XmlUtil.getValueElementValue(rootElement, STR_XML_LABEL));

    // Url
    obj.setUrl(XmlUtil.getValueElementValue(rootElement, STR_XML_URL));

    // TargetType
    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_TARGETTYPE);
    obj.setTargetType((Target)XmlUtil.parseBbEnum(strTemp, Target.class, Target.DEFAULT));

    // Internal Handle
    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_INTERNALHANDLE);
    // An absent element and an empty one are both stored as null, so the object never holds an
    // empty handle.
    if (strTemp != null && strTemp.length() > 0)
    {
      obj.setInternalHandle(strTemp);
    }
    else
    {
      obj.setInternalHandle(null);
    }

    // Flags
    Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);
    // FLAGS is optional, and when it is absent every flag keeps the value the new CourseToc was
    // built with. Each flag also passes its current getter value as the parse default, so a single
    // missing flag element keeps that value too.
    if (flagsElement != null) {
      obj.setLaunchInNewWindow(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_LAUNCHINNEWWINDOW), obj.getLaunchInNewWindow()));
      obj.setIsEnabled(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ISENABLED), obj.getIsEnabled()));
      obj.setIsEntryPoint(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ISENTRYPOINT), obj.getIsEntryPoint()));
      obj.setAllowObservers(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWOBSERVERS), obj.getAllowObservers()));
      obj.setAllowGuests(
        XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, STR_XML_ALLOWGUESTS), obj.getAllowGuests()));
    }

    return obj;
  }

  /**
   * Provided an {@link InputStream} that contains the XML that defines the object, this method will load an object
   * and return it.
   * @throws IllegalArgumentException
   * @throws PersistenceException
   */
  public CourseToc load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      // The catch takes every Exception, including the IllegalArgumentException for a wrong root
      // name. On this path a bad document therefore surfaces as a PersistenceException with the
      // cause attached.
      throw new PersistenceException("Unable to parse provided InputStream.", e);
    }
  }
}
