/*
 * Rebuilds a ButtonStyle from a BUTTON element, the inverse of ButtonStyleXmlPersisterImpl. The
 * shape code goes back through ButtonStyleDbMap.SHAPE_MAPPING, and the STYLE text becomes the
 * name.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;

import org.w3c.dom.Element;

public class ButtonStyleXmlLoaderImpl extends BaseXmlLoader
  implements ButtonStyleXmlLoader, ButtonStyleXmlDef
{
  public ButtonStyle load(Element rootElement)
    throws IllegalArgumentException, PersistenceException
  {
    if (!rootElement.getNodeName().equals("BUTTON")) {
      throw new IllegalArgumentException();
    }
    ButtonStyle obj = new ButtonStyle();
    // Each load gets a new generated id, so loading the same XML twice gives two distinct objects.
    obj.setId(_pm.generateId(ButtonStyle.DATA_TYPE, XmlUtil.createKey()));
    String strTemp = XmlUtil.getValueElementValue(rootElement, "SHAPE");
    // A missing or empty SHAPE element falls back to Shape.DEFAULT instead of being passed to
    // stringToEnum.
    if ((strTemp != null) && (strTemp.length() > 0))
    {
      ButtonStyle.Shape enumType = (ButtonStyle.Shape)ButtonStyleDbMap.SHAPE_MAPPING.stringToEnum(strTemp);
      obj.setShape(enumType);
    }
    else
    {
      obj.setShape(ButtonStyle.Shape.DEFAULT);
    }

    obj.setName(XmlUtil.getValueElementValue(rootElement, "STYLE"));

    return obj;
  }

  public ButtonStyle load(InputStream is)
    throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // Any failure is caught and rethrown as a PersistenceException with a localized parse
      // message. This includes the IllegalArgumentException thrown for a root that is not BUTTON.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    } catch (Exception e) {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }
}
