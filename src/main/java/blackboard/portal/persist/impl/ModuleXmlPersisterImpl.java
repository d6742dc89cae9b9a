/*
 * Serializes a Module into a MODULE element of the given Document and returns it without attaching
 * it, leaving placement to the caller. It writes the id, the title, the formatted description with
 * its type, the module type's ext ref, six boolean flags and the portal extra info.
 */
package blackboard.portal.persist.impl;

import blackboard.db.DbUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ModuleXmlPersisterImpl extends BaseXmlPersister implements ModuleXmlPersister, ModuleXmlDef
{
  /**
   * Generate an XML version of the object.
   * 
   * @param obj the Module object to write to XML
   *
   * @return an XML Element
   */
  public Element persist(Module obj, Document doc) throws PersistenceException
  {
    Element rootElement = doc.createElement(STR_XML_MODULE);
    persistId(obj, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, STR_XML_TITLE, obj.getTitle());
    // DESCRIPTION and TYPE are written as plain child elements and TITLE as a value element, the
    // forms ModuleXmlLoaderImpl reads back.
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_DESCRIPTION, obj.getDescriptionFormatted().getText());
    XmlUtil.buildChildElement(doc, rootElement, STR_XML_TYPE, DbFormattedTextMapping.typeToString(obj.getDescriptionFormatted().getType()));
    // The ext ref and the six flags below use literal element names that ModuleXmlDef does not
    // define, and ModuleXmlLoaderImpl does not read them. Each flag is converted with
    // DbUtil.booleanToYN.
    XmlUtil.buildChildValueElement(doc, rootElement, "MODULE_TYPE_EXT_REF", obj.getModuleTypeExtRef());
    XmlUtil.buildChildValueElement(doc, rootElement, "ENABLED_IND", DbUtil.booleanToYN(obj.getEnabledInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "USER_ADDABLE_IND", DbUtil.booleanToYN(obj.getUserAddableInd()));    
    XmlUtil.buildChildValueElement(doc, rootElement, "DELETABLE_IND", DbUtil.booleanToYN(obj.getDeletableInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ADMIN_IND", DbUtil.booleanToYN(obj.getAdminInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "AVAILABLE_COURSE_IND", DbUtil.booleanToYN(obj.getAvailableCourseInd()));
    XmlUtil.buildChildValueElement(doc, rootElement, "AVAILABLE_ORG_IND", DbUtil.booleanToYN(obj.getAvailableOrgInd()));

    // The extra info builds its own element, which is nested inside a PORTAL_EXTRA_INFO wrapper.
    Element peiEl = doc.createElement("PORTAL_EXTRA_INFO");
    peiEl.appendChild(obj.getPortalExtraInfo().getExtraInfo().toXmlElement(doc));
    rootElement.appendChild(peiEl);
    
    return rootElement;
  }
}
