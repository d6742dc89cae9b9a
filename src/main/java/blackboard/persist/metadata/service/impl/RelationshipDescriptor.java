package blackboard.persist.metadata.service.impl;

import blackboard.base.InitializationException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Describes the relationship implementations configured for a parent data type.
 * 
 */
public class RelationshipDescriptor
{

  private String _parentDataType;

  private final List<DescriptorItem> _implList = new ArrayList<DescriptorItem>();

  /**
   * Sets the parent data type of this descriptor.
   * 
   * @param parentDataType data type name
   */
  public void setParentDataType(String parentDataType)
  {
    _parentDataType = parentDataType;
  }

  /**
   * Adds an implementation item to this descriptor.
   * 
   * @param impl implementation to add
   */
  public void addItem(DescriptorItem impl)
  {
    _implList.add(impl);
  }

  /**
   * Get Implementation list.
   * 
   * @return List
   */
  public List<DescriptorItem> getDescriptorItemList()
  {
    // The live internal list is returned; callers can change it.
    return _implList;
  }

  /**
   * Get parent data type.
   * 
   * @return string parent data type
   */
  public String getParentDataType()
  {
    return _parentDataType;
  }

  /**
   * Parse the config file.
   * 
   * @param configFilePath the file to parse
   * @return Vector
   * @throws InitializationException in case of initialization failure
   */
  public static Vector<RelationshipDescriptor> parseConfigFile(File configFilePath) throws InitializationException
  {
    return RelationshipConfigFileParser.parseConfigFile(configFilePath);
  }

  /**
   * Parse a config document.
   * 
   * @param cfgDocument the document to parse
   * @return Vector
   * @throws InitializationException in case of initialization failure
   */
  public static Vector<RelationshipDescriptor> parseConfigDocument(Document cfgDocument) throws InitializationException
  {
    return RelationshipConfigFileParser.parseConfigDocument(cfgDocument);
  }

  /**
   * Parses a relationship config file.
   * 
   */
  static class RelationshipConfigFileParser
  {
    static final String RELATIONSHIP = "relationship-set";

    static final String DATATYPE_CLASS_ATTR = "datatype-classname";

    static final String RELATIONSHIP_IMPL_NODE = "impl";

    static final String RELATIONSHIP_NAME_ATTR = "name";

    static final String RELATIONSHIP_LABEL_ATTR = "label";

    static final String RELATIONSHIP_DESC_ATTR = "description";

    static final String RELATIONSHIP_IMPL_ATTR = "classname";

    /**
     * Parse the config file.
     * 
     * @param filePath file containing valid xml.
     * @return Vector containing RelationShipDescriptor objects
     * @exception InitializationException if there is any error while parsing
     */
    static Vector<RelationshipDescriptor> parseConfigFile(File filePath) throws InitializationException
    {
      Document doc = null;
      LogServiceFactory.getInstance().logInfo("RelationshipConfigFileParser: Parsing configuration file " + filePath);
      try
      {
        // Every failure while reading or parsing becomes an InitializationException naming the
        // file.
        doc = XmlUtil.createDocFromFile(filePath.getAbsolutePath());
      }
      catch (FileNotFoundException e)
      {
        throw new InitializationException("Can't find config file: " + filePath, e);
      }
      catch (IOException e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (SAXException e)
      {
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }
      catch (Exception e)
      {
        // The broad catch also wraps unchecked exceptions thrown by the parser.
        throw new InitializationException("Exception while parsing config file: " + filePath, e);
      }

      // If we didn't get document, then something went wrong.
      if (doc == null)
      {
        // A null document is treated as a failure even when no exception was thrown.
        throw new InitializationException("Unable to create doc from config file: " + filePath);
      }

      return parseConfigDocument(doc);
    }

    /**
     * Parse config Doc.
     * 
     * @param cfgDocument cfg document implementation to parse
     * @return Vector containing RelationshipDescriptor objects
     * @exception InitializationException if there is any error while parsing
     */
    static Vector<RelationshipDescriptor> parseConfigDocument(Document cfgDocument) throws InitializationException
    {
      Document doc = cfgDocument;
      if (doc == null)
      {
        throw new InitializationException("Unable to locate doc from arguments.");
      }

      // One descriptor per relationship-set element
      Vector<RelationshipDescriptor> vec = new Vector<RelationshipDescriptor>();
      // getElementsByTagName searches the whole document, so nested relationship-set elements are
      // found too, in document order.
      NodeList list = doc.getElementsByTagName(RelationshipConfigFileParser.RELATIONSHIP);

      for (int i = 0; i < list.getLength(); i++)
      {
        // Only element nodes are converted.
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          vec.addElement(RelationshipConfigFileParser.elementToRelationshipDescriptor((Element)list.item(i)));
        }
      }

      return vec;
    }

    private static RelationshipDescriptor elementToRelationshipDescriptor(Element element)
    {
      RelationshipDescriptor rDesc = new RelationshipDescriptor();

      // Assign the parent data type for this descriptor
      rDesc.setParentDataType(element.getAttribute(RelationshipConfigFileParser.DATATYPE_CLASS_ATTR));

      // Select all impl nodes under one implementation set
      // that means all implementation nodes under a relation node
      NodeList list = element.getElementsByTagName(RelationshipConfigFileParser.RELATIONSHIP_IMPL_NODE);

      for (int i = 0; i < list.getLength(); i++)
      {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          DescriptorItem item = new DescriptorItem();

          // Missing attributes end up as empty strings on the item.
          item.setName(((Element)list.item(i)).getAttribute(RelationshipConfigFileParser.RELATIONSHIP_NAME_ATTR));
          item.setLabel(((Element)list.item(i)).getAttribute(RelationshipConfigFileParser.RELATIONSHIP_LABEL_ATTR));
          item.setDescription(((Element)list.item(i)).getAttribute(RelationshipConfigFileParser.RELATIONSHIP_DESC_ATTR));
          item.setClassName(((Element)list.item(i)).getAttribute(RelationshipConfigFileParser.RELATIONSHIP_IMPL_ATTR));
          rDesc.addItem(item);
        }
      }

      return rDesc;
    }
  }

  /**
   * Item of an implementation list (implementation tree) The Descriptor Item object.
   * 
   */
  public static class DescriptorItem
  {

    private String _name;

    private String _desc;

    private String _label;

    private String _className;

    /**
     * Set name.
     * 
     * @param name short name
     */
    public void setName(String name)
    {
      _name = name;
    }

    /**
     * Gets name.
     * 
     * @return string name
     */
    public String getName()
    {
      return _name;
    }

    /**
     * Class name of the extension service implementation.
     * 
     * @param name implementation class name
     */
    public void setClassName(String name)
    {
      _className = name;
    }

    /**
     * Class name of the extension service implementation.
     * 
     * @return the implementation class name
     */
    public String getClassName()
    {
      return _className;
    }

    /**
     * Set description.
     * 
     * @param desc description
     */
    public void setDescription(String desc)
    {
      _desc = desc;
    }

    /**
     * Gets description.
     * 
     * @return string description
     */
    public String getDescription()
    {
      return _desc;
    }

    /**
     * Set label.
     * 
     * @param label string label
     */
    public void setLabel(String label)
    {
      _label = label;
    }

    /**
     * Gets label.
     * 
     * @return string label
     */
    public String getLabel()
    {
      return _label;
    }
  }
}
