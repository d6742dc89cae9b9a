package blackboard.xml;

import blackboard.base.BbEnum;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers of the XML formats: a "value element" is an element carrying its value in a
 * <code>value</code> attribute (<code>&lt;TITLE value="..."/&gt;</code>); an element value is the
 * element's text; properties are child elements with <code>name</code> and <code>value</code>
 * attributes.
 */
public class XmlUtil
{
  private static final String VALUE_ATTR = "value";
  private static final String NAME_ATTR = "name";
  private static final String PROPERTY_ELEMENT = "property";
  /**
   * Pattern shared by formatDate and parseDate. z writes the zone, which parseDate reads back.
   */
  private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss z";
  /**
   * Counter shared by createKey. It starts at 0, so the first key is "_1_1". Keys are unique only
   * within this JVM run.
   */
  private static final AtomicLong _keySequence = new AtomicLong();

  private XmlUtil()
  {
  }

  // ---------------------------------------------------------------- documents

  public static Document buildDocument()
  {
    try
    {
      return newBuilder().newDocument();
    }
    catch (ParserConfigurationException e)
    {
      // Builder settings are fixed in code, so a failure here is a setup error and is thrown
      // unchecked.
      throw new IllegalStateException(e);
    }
  }

  /**
   * Parses the stream (without validation) and closes it.
   */
  public static Document createDocFromInputStream(InputStream in) throws IOException, SAXException
  {
    try
    {
      return newBuilder().parse(new InputSource(in));
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e);
    }
    finally
    {
      // Closed even when parsing fails. The caller's stream is spent afterwards.
      in.close();
    }
  }

  public static Document createDocFromFile(String filePath) throws IOException, SAXException
  {
    // The stream is closed by createDocFromInputStream.
    return createDocFromInputStream(new FileInputStream(filePath));
  }

  public static Document createDocFromString(String xml) throws IOException, SAXException
  {
    // Handed to the parser as UTF-8 bytes.
    return createDocFromInputStream(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
  }

  public static String createStringFromDoc(Document doc) throws TransformerException
  {
    StringWriter out = new StringWriter();
    // Written with newTransformer's settings: UTF-8 and indented.
    newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    return out.toString();
  }

  /**
   * Writes the document to the file, making the file's folder when there is none.
   */
  public static void createFileFromDoc(String filePath, Document doc) throws IOException
  {
    // Made absolute, so getParentFile is not null for a bare file name.
    File file = new File(filePath).getAbsoluteFile();
    file.getParentFile().mkdirs();
    OutputStream out = new FileOutputStream(file);
    try
    {
      newTransformer().transform(new DOMSource(doc), new StreamResult(out));
    }
    catch (TransformerException e)
    {
      // Transform failures become IOException, so callers handle one checked type. The stream is
      // closed either way.
      throw new IOException(e);
    }
    finally
    {
      out.close();
    }
  }

  static DocumentBuilder newBuilder() throws ParserConfigurationException
  {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Namespace-aware, to match the no-namespace elements buildElement makes.
    factory.setNamespaceAware(true);
    factory.setValidating(false);
    // External general and parameter entities are not fetched, so parsing reads only the given
    // input.
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    // Skips loading external DTDs when not validating. A parser that does not know this feature
    // makes setFeature throw ParserConfigurationException.
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory.newDocumentBuilder();
  }

  private static Transformer newTransformer() throws TransformerException
  {
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    // Indented output, so files written here are readable by hand.
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    return t;
  }

  // ---------------------------------------------------------------- building

  /**
   * @return a new element, holding the text when it is not null (not yet attached)
   */
  public static Element buildElement(Document doc, String name, String text)
  {
    // A null namespace gives an element with no namespace.
    Element e = doc.createElementNS(null, name);
    // Empty text adds no text node, the same as null.
    if (text != null && text.length() > 0)
    {
      e.appendChild(doc.createTextNode(text));
    }
    return e;
  }

  /**
   * @return a new element holding the text, appended to the parent
   */
  public static Element buildChildElement(Document doc, Element parent, String name, String text)
  {
    Element e = buildElement(doc, name, text);
    parent.appendChild(e);
    return e;
  }

  /**
   * @return a new element with the value in its value attribute (none when null), not yet attached
   */
  public static Element buildValueElement(Document doc, String name, Object value)
  {
    Element e = doc.createElementNS(null, name);
    if (value != null)
    {
      // Any object is written through String.valueOf. Reading it back is left to the parse methods
      // below.
      e.setAttribute(VALUE_ATTR, String.valueOf(value));
    }
    return e;
  }

  /**
   * @return a new value element, appended to the parent
   */
  public static Element buildChildValueElement(Document doc, Element parent, String name, Object value)
  {
    Element e = buildValueElement(doc, name, value);
    parent.appendChild(e);
    return e;
  }

  // ---------------------------------------------------------------- reading

  /**
   * @return the first child element of the name, else the first one below it in document order
   *         that stands under wrapper elements (as DESCRIPTION/FLAGS/ISHTML), but not inside an
   *         item of a list (an element whose parent holds only elements of its name, as a COMMENT
   *         in an entry's COMMENTS): an item is a record of its own, and its values are not the
   *         element's
   */
  public static Element getFirstNamedElement(Element element, String name)
  {
    Element child = getFirstNamedElement(element, name, false);
    // Direct children are tried first, so a direct child wins over an earlier element deeper down.
    return child != null ? child : getFirstNamedElement(element, name, true);
  }

  private static Element getFirstNamedElementOutsideItems(Element element, String name)
  {
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE)
      {
        if (n.getNodeName().equals(name))
        {
          return (Element) n;
        }
        // List items are not searched into, because their children belong to the item.
        Element found = isListItem(n) ? null : getFirstNamedElementOutsideItems((Element) n, name);
        if (found != null)
        {
          return found;
        }
      }
    }
    return null;
  }

  /**
   * @return true when the node's parent holds no element of another name
   */
  private static boolean isListItem(Node node)
  {
    // Also true for a parent's only element child, so a lone child element counts as an item and
    // is not searched into.
    for (Node n = node.getParentNode().getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && !n.getNodeName().equals(node.getNodeName()))
      {
        return false;
      }
    }
    return true;
  }

  /**
   * @param deep false: only the element's direct children are looked at; true: also below them in
   *        document order, outside items of a list (see getFirstNamedElement(Element, String))
   * @return the first element of the name, or null
   */
  public static Element getFirstNamedElement(Element element, String name, boolean deep)
  {
    if (element == null)
    {
      return null;
    }
    if (deep)
    {
      return getFirstNamedElementOutsideItems(element, name);
    }
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
      {
        return (Element) n;
      }
    }
    return null;
  }

  /**
   * @return the element's value attribute ("" when it has none), or null when there is no element
   */
  public static String getValueElementValue(Element element)
  {
    if (element == null)
    {
      return null;
    }
    // getAttribute returns "" for a missing attribute, so a missing value and an empty value look
    // alike.
    return element.getAttribute(VALUE_ATTR);
  }

  /**
   * @return the value attribute of the element getFirstNamedElement finds, or "" when there is none
   */
  public static String getValueElementValue(Element element, String name)
  {
    String value = getValueElementValue(getFirstNamedElement(element, name));
    // No element found gives "", never null.
    return value == null ? "" : value;
  }

  /**
   * @return the value attributes of all elements of the name below the element
   */
  public static String[] getValueElementValues(Element element, String name)
  {
    // Searches all descendants in document order, list items included, unlike
    // getFirstNamedElement. Missing values become "".
    NodeList list = element.getElementsByTagName(name);
    List<String> values = new ArrayList<String>();
    for (int i = 0; i < list.getLength(); i++)
    {
      String value = getValueElementValue((Element) list.item(i));
      values.add(value == null ? "" : value);
    }
    return values.toArray(new String[values.size()]);
  }

  /**
   * @return the text the element holds, or null for a null element
   */
  public static String getElementValue(Element element)
  {
    // getTextContent joins the text of all descendants, so nested elements' text is included.
    return element == null ? null : element.getTextContent();
  }

  /**
   * @return the text of the element getFirstNamedElement finds, or null
   */
  public static String getElementValue(Element element, String name)
  {
    return getElementValue(getFirstNamedElement(element, name));
  }

  /**
   * @return the properties held by "property" child elements (name and value attributes)
   */
  public static Properties getProperties(Element element)
  {
    return getProperties(element, PROPERTY_ELEMENT);
  }

  /**
   * @return the properties held by child elements of the given name (name and value attributes)
   */
  public static Properties getProperties(Element element, String childName)
  {
    Properties props = new Properties();
    for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
    {
      if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(childName))
      {
        Element e = (Element) n;
        // A later property of the same name replaces an earlier one. A missing name or value
        // attribute becomes "".
        props.setProperty(e.getAttribute(NAME_ATTR), e.getAttribute(VALUE_ATTR));
      }
    }
    return props;
  }

  // ---------------------------------------------------------------- values

  /**
   * @return a new key for an object read from XML that carries no id
   */
  public static String createKey()
  {
    // For example, the third call in a run gives "_3_1".
    return "_" + _keySequence.incrementAndGet() + "_1";
  }

  public static Id parseId(Container container, DataType dataType, String strId) throws PersistenceException
  {
    // The container makes the id from the string for the given data type.
    return container.generateId(dataType, strId);
  }

  public static boolean parseBoolean(String str)
  {
    return parseBoolean(str, false);
  }

  /**
   * "true", "y", "yes" and "1" are true (any case); an empty value gives the default.
   */
  public static boolean parseBoolean(String str, boolean defaultValue)
  {
    if (str == null || str.trim().length() == 0)
    {
      return defaultValue;
    }
    String s = str.trim();
    // Any other text, such as "no" or "2", is false, not the default.
    return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes") || s.equals("1");
  }

  public static String writeBoolean(boolean value)
  {
    return value ? "true" : "false";
  }

  public static int parseInteger(String str)
  {
    return parseInteger(str, 0);
  }

  public static int parseInteger(String str, int defaultValue)
  {
    try
    {
      // The text is trimmed. Null, bad text and values outside int range all give the default.
      return Integer.parseInt(str.trim());
    }
    catch (RuntimeException e)
    {
      return defaultValue;
    }
  }

  public static long parseLong(String str)
  {
    return parseLong(str, 0L);
  }

  public static long parseLong(String str, long defaultValue)
  {
    try
    {
      // As parseInteger, with long range.
      return Long.parseLong(str.trim());
    }
    catch (RuntimeException e)
    {
      return defaultValue;
    }
  }

  public static float parseFloat(String str)
  {
    return parseFloat(str, 0f);
  }

  public static float parseFloat(String str, float defaultValue)
  {
    try
    {
      // Float also accepts forms such as "1e3", "NaN" or "Infinity". Null and bad text give the
      // default.
      return Float.parseFloat(str.trim());
    }
    catch (RuntimeException e)
    {
      return defaultValue;
    }
  }

  public static Calendar parseDate(String str)
  {
    return parseDate(str, null);
  }

  /**
   * @return the date written by formatDate, or the default when the text is empty or no such date
   */
  public static Calendar parseDate(String str, Calendar defaultValue)
  {
    if (str == null || str.trim().length() == 0)
    {
      return defaultValue;
    }
    try
    {
      Calendar cal = Calendar.getInstance();
      // A new SimpleDateFormat on each call, since an instance must not be shared between threads.
      // The result is a Calendar in the default zone, and the written zone only fixes the instant.
      cal.setTime(new SimpleDateFormat(DATE_FORMAT).parse(str.trim()));
      return cal;
    }
    catch (ParseException e)
    {
      return defaultValue;
    }
  }

  /**
   * @return the date as "yyyy-MM-dd HH:mm:ss zone", or "" for null
   */
  public static String formatDate(Calendar cal)
  {
    if (cal == null)
    {
      return "";
    }
    SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
    // Formatted in the calendar's own zone, which z writes out, so parseDate gets the same instant
    // back.
    format.setTimeZone(cal.getTimeZone());
    return format.format(cal.getTime());
  }

  public static String writeBbEnum(BbEnum value)
  {
    // Null is written as "", the value the parse methods treat as missing.
    return value == null ? "" : value.toFieldName();
  }

  public static BbEnum parseBbEnum(String str, Class<?> enumClass)
  {
    return BbEnum.fromFieldName(str, enumClass);
  }

  /**
   * @return the constant of the field name, or the default when the text names none
   */
  public static BbEnum parseBbEnum(String str, Class<?> enumClass, BbEnum defaultValue)
  {
    try
    {
      BbEnum value = BbEnum.fromFieldName(str, enumClass);
      // Both a null result and an exception fall back to the default.
      return value == null ? defaultValue : value;
    }
    catch (RuntimeException e)
    {
      return defaultValue;
    }
  }

  public static String writeEnum(Enum<?> value)
  {
    // name(), not toString(), so parseEnum reads the value back.
    return value == null ? "" : value.name();
  }

  public static <E extends Enum<E>> E parseEnum(String str, Class<E> enumClass)
  {
    // Trimmed and case-sensitive. An unknown name throws IllegalArgumentException, and null throws
    // NullPointerException.
    return Enum.valueOf(enumClass, str.trim());
  }

  public static <E extends Enum<E>> E parseEnum(String str, Class<E> enumClass, E defaultValue)
  {
    try
    {
      return parseEnum(str, enumClass);
    }
    catch (RuntimeException e)
    {
      // Any failure, including null or an unknown name, gives the default.
      return defaultValue;
    }
  }
}
