package blackboard.portal.data;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Named settings of a portal module, kept in the extra_info column of portal_extra_info as XML:
 * an ExtraInfo element with one child element per setting, its name in the key attribute.
 */
public class ExtraInfo
{
  /**
   * The root element name; toXmlElement writes it, but fromElement reads any root, so a manifest's
   * ExtraInfo element and the stored form read the same way.
   */
  private static final String ROOT = "ExtraInfo";
  private static final String ENTRY = "entry";
  private static final String KEY = "key";

  /**
   * Insertion order is kept, so settings are written in the order first set. Setting an existing
   * key again keeps its place.
   */
  private final Map<String, String> _values = new LinkedHashMap<String, String>();

  public String getValue(String key)
  {
    return _values.get(key);
  }

  public void setValue(String key, String value)
  {
    // A null value is allowed here, but it is written as empty text, so after a round trip it
    // reads back as "" rather than null.
    _values.put(key, value);
  }

  public void clearValue(String key)
  {
    _values.remove(key);
  }

  /**
   * Reads the settings from an element (a plug-in manifest's ExtraInfo element or the stored
   * XML); a child without a key attribute is named by its tag. A null element gives no settings.
   */
  public static ExtraInfo fromElement(Element element)
  {
    ExtraInfo info = new ExtraInfo();
    if (element == null)
    {
      return info;
    }
    NodeList children = element.getChildNodes();
    for (int i = 0; i < children.getLength(); i++)
    {
      Node node = children.item(i);
      // Only direct child elements count. Text, whitespace and comment nodes are skipped, and a
      // nested element's text is folded into its parent's value.
      if (node.getNodeType() == Node.ELEMENT_NODE)
      {
        Element child = (Element) node;
        // When two children give the same key, the later value wins but keeps the earlier one's
        // position.
        String key = child.hasAttribute(KEY) ? child.getAttribute(KEY) : child.getTagName();
        info._values.put(key, child.getTextContent());
      }
    }
    return info;
  }

  /**
   * Reads the stored form; an empty or null string gives no settings.
   */
  public static ExtraInfo fromExternalString(String str)
  {
    // Whitespace-only input also gives no settings instead of a parse error.
    if (str == null || str.trim().length() == 0)
    {
      return new ExtraInfo();
    }
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(str)));
      return fromElement(doc.getDocumentElement());
    }
    catch (Exception e)
    {
      // Any parse or parser setup failure surfaces unchecked, with the whole input in the message.
      throw new IllegalArgumentException("Unreadable extra info: " + str, e);
    }
  }

  /**
   * The settings as an ExtraInfo element of the given document.
   */
  public Element toXmlElement(Document doc)
  {
    Element root = doc.createElement(ROOT);
    for (Map.Entry<String, String> e : _values.entrySet())
    {
      Element entry = doc.createElement(ENTRY);
      entry.setAttribute(KEY, e.getKey());
      entry.setTextContent(e.getValue() == null ? "" : e.getValue());
      root.appendChild(entry);
    }
    return root;
  }

  /**
   * The stored form, read back by fromExternalString.
   */
  public String toExternalString()
  {
    try
    {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      doc.appendChild(toXmlElement(doc));
      StringWriter out = new StringWriter();
      Transformer t = TransformerFactory.newInstance().newTransformer();
      // Without the declaration, the stored string starts directly with the ExtraInfo element.
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(doc), new StreamResult(out));
      return out.toString();
    }
    catch (Exception e)
    {
      throw new IllegalStateException("Cannot write extra info", e);
    }
  }
}
