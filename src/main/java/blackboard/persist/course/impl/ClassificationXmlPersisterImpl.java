/*
 * Writes a Classification as XML that ClassificationXmlLoaderImpl can read back. If the object has
 * a parent, an outer CLASSIFICATION element holds the parent's persistent title and wraps the
 * object's own element.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Classification;
import blackboard.persist.course.ClassificationXmlPersister;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.xml.XmlUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ClassificationXmlPersisterImpl extends BaseXmlPersister
  implements ClassificationXmlPersister, ClassificationXmlDef
{
  public Element persist(Classification obj, Document doc)
  {
    Element parentElement = null;
    Element childElement = null;
    // Only the direct parent is written, so any grandparent is left out.
    if (obj.getParent() != null) {
      parentElement = XmlUtil.buildValueElement(doc, "CLASSIFICATION", obj.getParent().getPersistentTitle());
    }

    childElement = XmlUtil.buildValueElement(doc, "CLASSIFICATION", obj.getPersistentTitle());
    if (parentElement != null)
    {
      parentElement.appendChild(childElement);
      return parentElement;
    }
    return childElement;
  }
}
