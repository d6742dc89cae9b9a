/*
 * Writes a CourseToc as a COURSETOC element, the layout CourseTocXmlLoaderImpl reads back. The id,
 * label, URL, target type and internal handle become children of the root, and the five booleans
 * go under a FLAGS child. The built root element is returned to the caller.
 */
package blackboard.persist.navigation.impl;

import blackboard.data.navigation.CourseToc;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.navigation.CourseTocXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CourseTocXmlPersisterImpl extends BaseXmlPersister implements CourseTocXmlPersister, CourseTocXmlDef
{
  public Element persist(CourseToc obj, Document doc) throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, STR_XML_COURSETOC, null);

    // id
    persistId(obj, rootElement);

    // Label
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_LABEL, obj.getPersistentLabel());

    // Url
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_URL, obj.getUrl());

    // TargetType
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TARGETTYPE, XmlUtil.writeBbEnum(obj.getTargetType()));

    // Internal Handle
    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_INTERNALHANDLE, obj.getInternalHandle());

    // Flags
    Element flagsElement = XmlUtil.buildChildElement(doc, rootElement, "FLAGS", null);
    // Flags are always written, as the strings String.valueOf gives for a boolean, which the
    // loader turns back into booleans with parseBoolean. The FLAGS element is therefore present in
    // every document this class writes.
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_LAUNCHINNEWWINDOW, String.valueOf(obj.getLaunchInNewWindow()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISENABLED, String.valueOf(obj.getIsEnabled()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ISENTRYPOINT, String.valueOf(obj.getIsEntryPoint()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ALLOWOBSERVERS, String.valueOf(obj.getAllowObservers()));
    XmlUtil.buildChildValueElement(doc, flagsElement, STR_XML_ALLOWGUESTS, String.valueOf(obj.getAllowGuests()));

    return rootElement;
  }
}
