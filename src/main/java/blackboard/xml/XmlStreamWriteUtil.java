/*
 * Serializes a DOM subtree into a StAX writer by recursive descent: elements with their
 * attributes, text, CDATA and comments are written, and every other node type, such as processing
 * instructions, is skipped.
 */
package blackboard.xml;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Writes DOM nodes to a StAX stream.
 */
public class XmlStreamWriteUtil
{
  private XmlStreamWriteUtil()
  {
  }

  /**
   * Writes the node and everything below it.
   */
  public static void visitNode(Node node, XMLStreamWriter writer) throws XMLStreamException
  {
    switch (node.getNodeType())
    {
      case Node.ELEMENT_NODE:
        // The qualified node name is written without namespace handling, so a prefix goes out as
        // part of the name and any xmlns attributes are written like ordinary ones.
        writer.writeStartElement(node.getNodeName());
        NamedNodeMap attrs = node.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++)
        {
          Attr attr = (Attr) attrs.item(i);
          writer.writeAttribute(attr.getName(), attr.getValue());
        }
        // Children are written before writeEndElement, so the element closes after its content.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
        {
          visitNode(child, writer);
        }
        writer.writeEndElement();
        break;
      case Node.TEXT_NODE:
        writer.writeCharacters(node.getNodeValue());
        break;
      case Node.CDATA_SECTION_NODE:
        writer.writeCData(node.getNodeValue());
        break;
      case Node.COMMENT_NODE:
        writer.writeComment(node.getNodeValue());
        break;
      default:
        break;
    }
  }
}
