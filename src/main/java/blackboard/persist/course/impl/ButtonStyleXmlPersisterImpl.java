/*
 * Writes a ButtonStyle as a BUTTON element holding only SHAPE and STYLE. SHAPE is encoded through
 * the same enum mapping as the database column, and STYLE is taken from the name, which is exactly
 * what ButtonStyleXmlLoaderImpl reads back.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.course.ButtonStyleXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ButtonStyleXmlPersisterImpl extends BaseXmlPersister
  implements ButtonStyleXmlPersister, ButtonStyleXmlDef
{
  public Element persist(ButtonStyle obj, Document doc)
  {
    Element rootElement = XmlUtil.buildElement(doc, "BUTTON", null);

    String strTemp = ButtonStyleDbMap.SHAPE_MAPPING.enumToString(obj.getShape());
    XmlUtil.buildChildValueElement(doc, rootElement, "SHAPE", strTemp);

    XmlUtil.buildChildValueElement(doc, rootElement, "STYLE", obj.getName());

    return rootElement;
  }
}
