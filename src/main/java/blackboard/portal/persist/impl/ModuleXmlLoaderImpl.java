/*
 * Builds a Module from a MODULE XML element, reading only its title and its description with the
 * description's text format.
 */
package blackboard.portal.persist.impl;

import blackboard.base.FormattedText;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.portal.data.Module;
import blackboard.portal.persist.ModuleXmlLoader;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Element;

public class ModuleXmlLoaderImpl extends BaseXmlLoader implements ModuleXmlLoader, ModuleXmlDef
{
  public Module load(Element rootElement) throws IllegalArgumentException
  {
    // Any other root element name is rejected with IllegalArgumentException before a Module is
    // created.
    if (!rootElement.getNodeName().equals(STR_XML_MODULE))
      throw new IllegalArgumentException();

    Module obj = new Module();

    // The title is read as a value element and the description as a plain element, matching how
    // ModuleXmlPersisterImpl writes them.
    obj.setTitle(XmlUtil.getValueElementValue(rootElement, STR_XML_TITLE));

    // HTML is the default when TYPE is absent or empty. Otherwise the string is converted back
    // with the same DbFormattedTextMapping the persister used to write it.
    FormattedText.Type type = FormattedText.Type.HTML;
    String strType = XmlUtil.getElementValue(rootElement, STR_XML_TYPE);
    if (StringUtil.notEmpty(strType))
    { type = DbFormattedTextMapping.stringToType(strType); }
    obj.setDescription(new FormattedText(XmlUtil.getElementValue(rootElement, STR_XML_DESCRIPTION), type));

    return obj;
  }

}
