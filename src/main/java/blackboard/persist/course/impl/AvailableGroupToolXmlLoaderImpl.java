/*
 * Rebuilds AvailableGroupTool objects from XML laid out with the element names of
 * AvailableGroupToolXmlDef. The element form of load checks the root name, then reads the id, the
 * group id and the application handle. loadList walks only the direct children named for a single
 * entry and sends each one through that same load. The stream forms parse the stream into a DOM
 * document and pass its root element to the element forms. Any failure in the stream forms, a
 * wrong root name included, reaches the caller as a PersistenceException.
 */
package blackboard.persist.course.impl;

import blackboard.data.course.AvailableGroupTool;
import blackboard.data.course.Group;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.AvailableGroupToolXmlLoader;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 
 * XML Loader Implementation for {@link AvailableGroupTool}
 *
 */
public class AvailableGroupToolXmlLoaderImpl extends BaseXmlLoader implements AvailableGroupToolXmlLoader, AvailableGroupToolXmlDef
{

  @Override
  public AvailableGroupTool load(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    String strTemp;

    // Verify the incoming document actually has the GroupApplication that we're intending to load
    if (!rootElement.getNodeName().equals(STR_XML_GROUPAPPLICATION))
    {
      // Only a single GROUPAPPLICATION root is accepted here, so a GROUPAPPLICATIONS list root
      // also fails and must go through loadList instead.
      throw new IllegalArgumentException();
    }

    AvailableGroupTool obj = new AvailableGroupTool();

    // load id
    obj.setId(loadId(obj.getDataType(), rootElement));

    // load group id
    strTemp = XmlUtil.getValueElementValue(rootElement, STR_XML_GROUPID);
    // The group id is parsed against the persistence manager's container with the Group data type,
    // not the tool's own data type.
    obj.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strTemp));

    obj.setApplicationHandle(XmlUtil.getValueElementValue(rootElement, STR_XML_APPLICATION));
    return obj;
  }

  @Override
  public AvailableGroupTool load(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      // The catch below also covers the IllegalArgumentException thrown for a wrong root name, so
      // stream callers only ever see a PersistenceException.
      return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");

      // The message comes from the common resource bundle, and the original exception is kept as
      // the cause.
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

  @Override
  public List<AvailableGroupTool> loadList(Element rootElement) throws IllegalArgumentException, PersistenceException
  {
    List<AvailableGroupTool> list;
    Node childNode;
    NodeList childList;
    int nLoop;

    // determine if single or multiple
    if (!rootElement.getNodeName().equals(STR_XML_GROUPAPPLICATIONS))
    {
      // A list must be wrapped in GROUPAPPLICATIONS; a bare single entry is rejected here.
      throw new IllegalArgumentException();
    }

    // parse DOM into list of AvailableGroupTools
    list = new ArrayList<AvailableGroupTool>();
    childList = rootElement.getChildNodes();
    for (nLoop = 0; nLoop < childList.getLength(); nLoop++)
    {
      childNode = childList.item(nLoop);
      // Whitespace text nodes and elements with other names are skipped. An exception from any
      // entry propagates, so no partial list is returned.
      if ((childNode instanceof Element) && (childNode.getNodeName().equals(STR_XML_GROUPAPPLICATION)))
      {
        list.add(load((Element) childNode));
      }
    }
    return list;
  }

  @Override
  public List<AvailableGroupTool> loadList(InputStream is) throws IllegalArgumentException, PersistenceException
  {
    try
    {
      return loadList(XmlUtil.createDocFromInputStream(is).getDocumentElement());
    }
    catch (Exception e)
    {
      // Same wrapping as the single-object stream load, with the same bundle message.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("common");
      throw new PersistenceException(bundle.getString("common.error.parse.input.stream"), e);
    }
  }

}
