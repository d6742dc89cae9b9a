/*
 * Converts between XML text and a java.security.Permissions set. parsePermissions(String) parses
 * with a locked-down DOM parser, finds the permissions element, and hands it to
 * parsePermissions(Element). That method builds each permission element's object by reflection
 * through createPermission. serializePermissions writes the same format with escaped attribute
 * values, so its output can be parsed again. Parse and construction failures surface as
 * IllegalArgumentException.
 */
package blackboard.platform.security;

import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.security.Permission;
import java.security.Permissions;
import java.util.Enumeration;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads and writes the permissions a plug-in or web service asks for:
 * {@code <permissions><permission type="class" name="..." actions="..."/>...</permissions>}, where type is the
 * permission's class name.
 */
public class PermissionParser
{
  private static final String PERMISSIONS = "permissions";

  private static final String PERMISSION = "permission";

  /**
   * Parse the first permissions element of an XML text (a whole manifest or a serialized list);
   * blank text gives no permissions.
   */
  public static Permissions parsePermissions(String xml)
  {
    if (xml == null || xml.trim().length() == 0)
    {
      return new Permissions();
    }
    try
    {
      DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
      // Secure processing is switched on, and external entities, external DTDs and XInclude are
      // switched off. The text therefore cannot pull in outside content while it is parsed.
      dbf.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
      dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
      dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      dbf.setXIncludeAware(false);
      Element root = dbf.newDocumentBuilder()
          .parse(new InputSource(new StringReader(xml))).getDocumentElement();
      // When the root is not permissions itself, as in a whole manifest, the first permissions
      // element anywhere below it is used. getElementsByTagName searches all descendants in
      // document order.
      if (!PERMISSIONS.equals(root.getNodeName()))
      {
        NodeList list = root.getElementsByTagName(PERMISSIONS);
        if (list.getLength() == 0)
        {
          return new Permissions();
        }
        root = (Element) list.item(0);
      }
      return parsePermissions(root);
    }
    catch (Exception e)
    {
      // Any failure, whether a parse error or a bad permission from createPermission, is wrapped
      // here, so callers see one unchecked type.
      throw new IllegalArgumentException("Invalid permissions XML", e);
    }
  }

  public static Permissions parsePermissions(Element permissionsElement)
  {
    Permissions perms = new Permissions();
    NodeList children = permissionsElement.getChildNodes();
    // Only direct child elements named permission count. Nested ones, text nodes and other
    // elements are skipped.
    for (int i = 0; i < children.getLength(); i++)
    {
      Node node = children.item(i);
      if (node instanceof Element && PERMISSION.equals(node.getNodeName()))
      {
        Element e = (Element) node;
        perms.add(createPermission(e.getAttribute("type"), e.getAttribute("name"), e.getAttribute("actions")));
      }
    }
    return perms;
  }

  public static String serializePermissions(Permissions perms)
  {
    StringBuilder buf = new StringBuilder("<").append(PERMISSIONS).append(">");
    for (Enumeration<Permission> e = perms.elements(); e.hasMoreElements();)
    {
      Permission p = e.nextElement();
      // type is the permission's runtime class name, which createPermission later loads with
      // Class.forName to rebuild the object.
      buf.append("<").append(PERMISSION).append(" type=\"").append(escape(p.getClass().getName()))
          .append("\" name=\"").append(escape(p.getName())).append("\"");
      // The actions attribute is written only when it is non-empty. On parsing, its absence sends
      // createPermission down the one-argument path.
      if (p.getActions() != null && p.getActions().length() > 0)
      {
        buf.append(" actions=\"").append(escape(p.getActions())).append("\"");
      }
      buf.append("/>");
    }
    return buf.append("</").append(PERMISSIONS).append(">").toString();
  }

  private static Permission createPermission(String type, String name, String actions)
  {
    try
    {
      Class<?> cls = Class.forName(type);
      // With actions, the (name, actions) constructor is required. Without them, the (name)
      // constructor is tried first, and the (name, actions) constructor with null actions is the
      // fallback.
      if (actions != null && actions.length() > 0)
      {
        Constructor<?> c = cls.getConstructor(String.class, String.class);
        return (Permission) c.newInstance(name, actions);
      }
      try
      {
        return (Permission) cls.getConstructor(String.class).newInstance(name);
      }
      catch (NoSuchMethodException e)
      {
        return (Permission) cls.getConstructor(String.class, String.class).newInstance(name, null);
      }
    }
    catch (Exception e)
    {
      throw new IllegalArgumentException("Invalid permission " + type + " " + name, e);
    }
  }

  /**
   * Escapes ampersand, double quote and less-than for values inside double-quoted attributes. The
   * ampersand is replaced first, so the entities added afterwards are not escaped a second time.
   */
  private static String escape(String s)
  {
    return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
  }
}
