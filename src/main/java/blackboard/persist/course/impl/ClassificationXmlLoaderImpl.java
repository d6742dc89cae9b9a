/*
 * Rebuilds a Classification from a CLASSIFICATION element that may contain one nested
 * CLASSIFICATION, the shape that ClassificationXmlPersisterImpl writes. Both objects get fresh
 * generated ids. Their titles are the element values with every space replaced by the empty
 * string.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.Classification;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ClassificationXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

public class ClassificationXmlLoaderImpl extends BaseXmlLoader
  implements ClassificationXmlLoader, ClassificationXmlDef
{
  public Classification load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("CLASSIFICATION")) {
      throw new IllegalArgumentException();
    }
    Classification parentObj = null;
    Classification childObj = null;

    parentObj = new Classification();
    parentObj.setId(_pm.generateId(Classification.DATA_TYPE, XmlUtil.createKey()));
    parentObj.setTitle(StringUtil.replace(XmlUtil.getValueElementValue(rootElement), " ", ""));

    // Only the first nested CLASSIFICATION is read. Deeper nesting is ignored, so at most two
    // levels come back.
    Element childElement = XmlUtil.getFirstNamedElement(rootElement, "CLASSIFICATION", false);
    if (childElement != null)
    {
      childObj = new Classification();
      childObj.setId(_pm.generateId(Classification.DATA_TYPE, XmlUtil.createKey()));
      childObj.setTitle(StringUtil.replace(XmlUtil.getValueElementValue(childElement), " ", ""));
    }
    // With a nested element, the inner object is returned and the outer one becomes its parent.
    // For example, an outer A holding an inner B yields B, whose parent is A. Without a nested
    // element, the outer object alone is returned.
    if (childObj != null)
    {
      childObj.setParent(parentObj);
      return childObj;
    }
    return parentObj;
  }

  public Classification load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
