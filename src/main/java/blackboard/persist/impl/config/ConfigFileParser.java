/*
 * Loads persistence bindings from an XML file or stream into the caller's map of bindings by kind.
 * Both entry points parse the input into a DOM and pass it to addBindingsFromDocument, turning any
 * read or parse error into an InitializationException. The root element's app name is applied to
 * every binding element in the document. Each binding's kind, types, versions and impl attributes
 * are read, the types and versions are split on commas, and the binding is appended to the
 * DataObjectBindings for its kind, which is created the first time that kind is seen.
 */
package blackboard.persist.impl.config;

import blackboard.base.InitializationException;
import blackboard.xml.XmlUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class is responsible for parsing XML files containing
 * configuration data, and adding the bindings found in them.
 */
public class ConfigFileParser implements ConfigXmlDefs
{
  /**
   * Adds bindings from the specified XML file.
   *
   * <br>throws an <code>InitializationException</code> if there is an
   * error while reading and parsing the config file.
   *
   * @param filePath - the path of the config file to be read in
   * @param dataObjects - the Map to save the bindings info into
   *
   * @throws blackboard.base.InitializationException
   */
  static void addBindingsFromFile(String filePath, Map<String, DataObjectBindings> dataObjects)
    throws InitializationException
  {
    Document doc = null;
    try {
      // FileNotFoundException is a subclass of IOException, so it has to be caught first to keep
      // its own message.
      doc = XmlUtil.createDocFromFile(filePath);
    } catch (FileNotFoundException e) {
      throw new InitializationException("Can't find config file: " + filePath, e);
    } catch (IOException e) {
      throw new InitializationException("Exception while parsing config file: " + filePath, e);
    } catch (SAXException e) {
      throw new InitializationException("Exception while parsing config file: " + filePath, e);
    }

    addBindingsFromDocument(doc, dataObjects);
  }

  static void addBindingsFromInputStream(InputStream in, Map<String, DataObjectBindings> dataObjects)
    throws InitializationException
  {
    Document doc = null;
    try {
      doc = XmlUtil.createDocFromInputStream(in);
    } catch (IOException e) {
      throw new InitializationException("Exception while parsing config file stream. ", e);
    } catch (SAXException e) {
      throw new InitializationException("Exception while parsing config file stream. ", e);
    }

    addBindingsFromDocument(doc, dataObjects);
  }

  static void addBindingsFromDocument(Document doc, Map<String, DataObjectBindings> dataObjects)
    throws InitializationException
  {
    Element elem = doc.getDocumentElement();
    // A single app name is read from the root element and shared by every binding in this
    // document.
    String appName = elem.getAttribute(APP_NAME_XML);

    // getElementsByTagName finds binding elements at any depth and returns them in document order,
    // which is the order they are added.
    NodeList list = doc.getElementsByTagName(BINDING_XML);

    for (int i=0; i<list.getLength(); i++) {
      if (list.item(i).getNodeType() != Node.ELEMENT_NODE) continue;
      addBinding(list.item(i), dataObjects, appName);
    }
  }

  /**
   * adds a &lt;binding&gt; element.
   */
  private static void addBinding(Node node, Map<String, DataObjectBindings> dataObjects, String appName)
    throws InitializationException
  {
    NamedNodeMap attrs = node.getAttributes();
    Vector<String> types, versions;
    String kind, typeList, versionList, impl;

    if (node.getNodeName().equals(BINDING_XML)) {
      kind = getStringAttr(attrs, KIND_XML);
      typeList = getStringAttr(attrs, TYPES_XML);
      versionList = getStringAttr(attrs, VERSIONS_XML);
      impl = getStringAttr(attrs, IMPL_XML);

      types = parseList(typeList);
      versions = parseList(versionList);

      // Bindings for the same kind build up across documents and files; since lookup takes the
      // first match, earlier entries win when several match.
      DataObjectBindings bindings = dataObjects.get(kind);
      if (bindings == null) {
        bindings = new DataObjectBindings(kind);
        dataObjects.put(kind, bindings);
      }
      bindings.addBinding(appName, types, versions, impl);
    }
  }

  // ==== private utility methods ================================================

  private static String getStringAttr(NamedNodeMap map, String attr) throws InitializationException
  {
    // All four attributes are required; a missing one stops loading with an
    // InitializationException.
    Node n = map.getNamedItem(attr);
    if (n==null) {
      throw new InitializationException("Undefined attribute in node: " + attr);
    }
    return n.getNodeValue();
  }

  private static Vector<String> parseList(String list)
    throws InitializationException
  {
    Vector<String> v = new Vector<String>();
    // Items are split on commas and then trimmed, and runs of commas give no extra token; e.g. "A,
    // B,,C" becomes [A, B, C]. The list is used for both types and versions, and an empty result
    // throws.
    StringTokenizer t = new StringTokenizer(list, ",");
    while (t.hasMoreTokens()) {
      v.addElement(t.nextToken().trim());
    }

    if (v.size()==0) {
      throw new InitializationException("Bad version list: " + list);
    }
    return v;
  }
}
