package blackboard.platform.filesystem;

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
 * Represents a filemanager description for a particular datatype.  Each
 * datatype can have multiple filemanager implementations.
 */
public class FileManagerDescriptor
{
  /**
   * Holds items in config file order. The getter hands out this live list, so callers can modify
   * it.
   */
  private final List<DescriptorItem> _implList = new ArrayList<DescriptorItem>();

  public void addItem(final DescriptorItem item)
  {
    _implList.add(item);
  }

  public List<DescriptorItem> getDescriptorItemList()
  {
    return _implList;
  }

  /**
   * Parse the config file and create FileManagerDescriptor for serialdatatype
   * file.
   *
   * @param configFilePath A File object representing the location of the
   *                       config file
   *
   * @return A Vector of all the FileManagerDescriptor objects
   * @throws InitializationException
   */
  static public Vector<FileManagerDescriptor> parseConfigFile(File configFilePath)
  throws InitializationException
  {
    return FileManagerConfigFileParser.parseConfigFile(configFilePath);
  }

  /**
   * Parse the config document and create FileManagerDescriptor for
   * serialdatatype file.
   *
   * @param d The config document
   *
   * @return A Vector of all the FileManagerDescriptor objects
   * @throws InitializationException
   */
  static public Vector<FileManagerDescriptor> parseConfigDocument(final Document d)
  throws InitializationException
  {
    return FileManagerConfigFileParser.parseConfigDocument(d);
  }



  public static class DescriptorItem
  {

    private String _dataType;
    private String _className;

    public void setDataType(String datatype)
    {
      _dataType = datatype;
    }

    public String getDataType()
    {
      return _dataType;
    }

    public void setClassName(String name)
    {
      _className = name;
    }

    public String getClassName()
    {
      return _className;
    }


  }



   /**
    * Reads filemanager elements, each holding impl children that carry datatype and classname
    * attributes.
    */
   static class  FileManagerConfigFileParser
   {
    /**
     * String used to locate the filemanager subtree in the config file
     */
    final static String FILEMANAGER                = "filemanager";

    /**
     * String used to locate the filemanager implementation nodes in the
     * config file
     */
    final static String FILEMANAGER_IMPL_NODE      = "impl";

    /**
     * String used to locate the classname of an implementation in the config file
     */
    final static String FILEMANAGER_CLASS_ATTR     = "classname";

    /**
     * String used to locate the datatype attribute in the config file
     */
    final static String FILEMANAGER_DATATYPE_ATTR  = "datatype";

    /**
     * Parse the config file and create FileManagerDescriptor for serialdatatype
     * file.
     *
     * @param filePath location of the config file
     * @return a vector of filemanager descriptors for all datatypes
     * @throws InitializationException if the file can't be read or parsed
     */
    static Vector<FileManagerDescriptor>
    parseConfigFile(File filePath)
    throws InitializationException
    {
      Document doc = null;

      // Log that this call occurred
      LogServiceFactory.getInstance().logInfo
      ("FileManagerConfigFileParser: Parsing configuration file " + filePath);

      // Every read or parse failure becomes InitializationException, with the cause kept for
      // diagnosis.
      try
      {
        // Grab the file with XmlUtil
        doc = XmlUtil.createDocFromFile(filePath.getAbsolutePath());

      } catch(FileNotFoundException e)
      {
        throw new InitializationException("Can't find config file: " +
                                          filePath, e);
      } catch(IOException e)
      {
        throw new InitializationException
        ("Exception while parsing config file: " +
         filePath, e);

      } catch (SAXException e)
      {
        // The config file was not well formed
        throw new InitializationException
        ("Exception while parsing config file: " +
         filePath, e);

      } catch (Exception e)
      {
        throw new InitializationException
        ("Exception while parsing config file: " +
         filePath, e);
      }

      // Treats a null document from the parser as a failure, so parseConfigDocument never receives
      // null from this path.
      if(doc == null)
         throw new InitializationException("Unable to create doc from config file: " + filePath);

      return parseConfigDocument(doc);
    }

    /**
     * Parse the config document and create FileManagerDescriptor for
     * serialdatatype file.
     *
     * @param cfgDocument the config document
     * @return returns a vector of filemanager descriptors for all datatypes
     * @throws InitializationException if the document is null
     */
    static Vector<FileManagerDescriptor>
    parseConfigDocument(Document cfgDocument)
    throws InitializationException
    {

      Document doc = cfgDocument;
      if(doc == null)
        throw new InitializationException("Unable to locate doc from arguments.");

      Vector<FileManagerDescriptor> vec = new Vector<FileManagerDescriptor>();

      // find all the "filemanager" tags
      NodeList list = doc.getElementsByTagName(FILEMANAGER);
      // getElementsByTagName searches the whole tree, so nested filemanager tags are collected
      // too, in document order.
      for(int i = 0; i < list.getLength(); i++)
      {
        if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          vec.addElement(elementToFileManagerDescriptor((Element) list.item(i)));
        }
      }
      return vec;
    }

    /**
     * Returns an FileManagerDescriptor object that represents the information
     * contained within the filemanager element tag.
     *
     * @param element An Element object that represents a filemanager tag.
     * @return FileManagerDescriptor
     */
    private static FileManagerDescriptor elementToFileManagerDescriptor(Element element)
    {
      FileManagerDescriptor rDesc = new FileManagerDescriptor();
      // This also matches impl tags nested at any depth below the element.
      NodeList list = element.getElementsByTagName(FILEMANAGER_IMPL_NODE);

      for(int i = 0; i < list.getLength(); i++)
      {
        if(list.item(i).getNodeType() == Node.ELEMENT_NODE)
        {
          DescriptorItem item = new DescriptorItem();

          // getAttribute returns an empty string, not null, when the attribute is absent, so an
          // impl without datatype or classname still produces an item.
          item.setDataType(((Element) list.item(i)).getAttribute(FILEMANAGER_DATATYPE_ATTR));
          item.setClassName(((Element) list.item(i)).getAttribute(FILEMANAGER_CLASS_ATTR));
          rDesc.addItem(item);
        }
      }

      return rDesc;
    }


  }

}
