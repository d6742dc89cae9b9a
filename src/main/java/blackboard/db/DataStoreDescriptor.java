/*
 * Holds one data store's connection settings and builds lists of them from an XML configuration.
 * The static parse methods pass work to a private parser. A file path is opened as a stream, the
 * stream is parsed into a DOM document, and each data-store element becomes one descriptor. The
 * root element's default-store attribute decides which descriptor is marked default. Setters store
 * values as given, except that the instance name is trimmed and null property sets are replaced
 * with empty ones.
 */
package blackboard.db;

import blackboard.base.AppVersion;
import blackboard.base.InitializationException;
import blackboard.platform.log.LogServiceFactory;
import blackboard.xml.XmlUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The DataStoreDescriptor class represents the configuration information of a
 * data store. Additionally it contains a static inner class to perform parsing
 * of db configuration files contents.
 * <p/>
 * This class is a simple data container that can be filled out manually or
 * filled out by a call to parseConfigFile().
 */
public class DataStoreDescriptor
{
  /**
   * Name of the driver property that supportsLob reads.
   */
  private static final String PARAM_SUPPORTS_LOB = "supports-lob";

  private String _key;
  private String _jdbcUrl;
  private String _dbUser;
  private String _dbPass;
  private String _dbHost;
  private String _dbName;
  private String _driver;

  private boolean _isDefault;
  private boolean _isVirtualTemplate;
  private boolean _isStatisticInstance;

  private String _poolClassName;

  private String _dbInstance;

  private Properties _poolProps;
  private Properties _driverProps;

  private AppVersion _appVersion;
  /**
   * The parser passes -1 to XmlUtil.parseInteger as the fallback value for this port.
   */
  private int _dbPort;

  public DataStoreDescriptor()
  {
    super();
  };


  /**
   * Returns true only when the property text equals "true", ignoring case. For example, "TRUE"
   * gives true, while "yes" or a missing value gives false.
   */
  public boolean supportsLob()
  {
    // Driver properties may never have been set; parsing only sets them when a driver element
    // exists, so null is treated as no value.
    String val = _driverProps == null ? null : _driverProps.getProperty(PARAM_SUPPORTS_LOB);
    return val == null ? false : val.equalsIgnoreCase("true");
  }


  public String getKey()
  {
    return _key;
  }

  public String getJdbcUrl()
  {
    return _jdbcUrl;
  }

  public String getDbUser()
  {
    return _dbUser;
  }

  public String getDbPass()
  {
    return _dbPass;
  }

  public String getDbHost()
  {
    return _dbHost;
  }

  public String getDbName()
  {
    return _dbName;
  }

  public int getDbPort()
  {
    return _dbPort;
  }

  public String getDriver()
  {
    return _driver;
  }

  public boolean isDefault()
  {
    return _isDefault;
  }

  public boolean isVirtualTemplate()
  {
    return _isVirtualTemplate;
  }

  public boolean isStatisticInstance()
  {
    return _isStatisticInstance;
  }

  public String getPoolClassName()
  {
    return _poolClassName;
  }

  public Properties getPoolProps()
  {
    return _poolProps;
  }

  public Properties getDriverProps()
  {
    return _driverProps;
  }

  public AppVersion getAppVersion()
  {
    return _appVersion;
  }

  public void setKey(String key_)
  {
    _key = key_;
  }

  public void setJdbcUrl(String jdbcUrl_)
  {
    _jdbcUrl = jdbcUrl_;
  }

  public void setDbUser(String dbUser_)
  {
    _dbUser = dbUser_;
  }

  public void setDbPass(String dbPass_)
  {
    _dbPass = dbPass_;
  }

  public void setDbPort(int dbPort_)
  {
    _dbPort = dbPort_;
  }

  public void setDbHost(String dbHost_)
  {
    _dbHost = dbHost_;
  }

  public void setDriver(String driver_)
  {
    _driver = driver_;
  }

  public void setDbName(String dbName_)
  {
    _dbName = dbName_;
  }

  /**
   * Trims surrounding whitespace before storing, so " ORCL " is stored as "ORCL". A null value
   * stays null.
   */
  public void setDbInstance(String instance_)
  {
    if (instance_ != null) {
      instance_ = instance_.trim();
    }
    _dbInstance = instance_;

  }


  public String getDbInstance()
  {
    return _dbInstance;
  }

  public void setIsDefault(boolean isDefault_)
  {
    _isDefault = isDefault_;
  }

  public void setIsStatisticInstance(boolean isStatisticInstance_)
  {
    _isStatisticInstance = isStatisticInstance_;
  }

  public void setIsVirtualTemplate(boolean isVirtualTemplate_)
  {
    _isVirtualTemplate = isVirtualTemplate_;
  }

  public void setPoolClassName(String poolClassName_)
  {
    _poolClassName = poolClassName_;
  }

  /**
   * A null argument becomes a new empty Properties, so after any call to this setter getPoolProps
   * never returns null. If the setter is never called, the field stays null.
   */
  public void setPoolProps(Properties poolProps_)
  {
    _poolProps = poolProps_ == null ? new Properties() : poolProps_;
  }

  public void setDriverProps(Properties driverProps_)
  {
    // Same null-to-empty rule as the pool properties.
    _driverProps = driverProps_ == null ? new Properties() : driverProps_;
  }

  public void setAppVersion(AppVersion appVersion_)
  {
    _appVersion = appVersion_;
  }

  /**
   * Opens the file at this path and parses it. A file that cannot be found is reported as an
   * InitializationException.
   */
  public static Vector<DataStoreDescriptor> parseConfigFile(String configFilePath_)
      throws blackboard.base.InitializationException
  {
    return DbConfigFileParser.parseConfigFile(configFilePath_);
  }

  public static Vector<DataStoreDescriptor> parseConfigFile(InputStream iStream)
      throws blackboard.base.InitializationException
  {
    return DbConfigFileParser.parseConfigFile(iStream);
  }

  /**
   * Use this entry point when the caller already holds a parsed DOM document.
   */
  public static Vector<DataStoreDescriptor> parseConfigDocument(Document cfgDocument_)
      throws blackboard.base.InitializationException
  {
    return DbConfigFileParser.parseConfigDocument(cfgDocument_);
  }



  /**
   * Stateless helper that holds the XML element and attribute names and the three parsing steps.
   * Each step calls the next: path, then stream, then document, then one element per descriptor.
   */
  private static class DbConfigFileParser
  {

    final static String DEFAULT_STORE = "default-store";

    final static String DATA_STORE = "data-store";
    final static String KEY_ATTR = "key";

    final static String DB_TYPE_ATTR = "type";

    final static String APP_NAME_ATTR = "app-name";

    final static String VERSION_ATTR = "version";

    final static String POOL = "pool";

    final static String CLASSNAME_ATTR = "classname";

    final static String DRIVER = "driver";

    final static String DBUSER = "db-user";

    final static String DBHOST = "db-host";

    final static String DBPASS = "db-pass";

    final static String DBPORT = "db-port";

    final static String DBNAME = "db-name";

    final static String DBINSTANCE = "db-instance";

    final static String JDBC_URL = "jdbc-url";

    final static String VIRTUAL_TEMPLATE = "template";


    static Vector<DataStoreDescriptor> parseConfigFile(String filePath)
        throws blackboard.base.InitializationException
    {
      LogServiceFactory.getInstance().logInfo("DataStoreDescriptor: Parsing configuration file "
          + filePath);

      FileInputStream fis;
      try {
        fis = new FileInputStream(filePath);
      } catch (FileNotFoundException e) {
        // Converts the missing-file case into the checked initialization error the callers
        // declare.
        throw new InitializationException("Can't find config file: " + filePath, e);
      }
      return parseConfigFile(fis);
    }


    static Vector<DataStoreDescriptor> parseConfigFile(InputStream iStream)
        throws blackboard.base.InitializationException
    {

      Document doc = null;
      LogServiceFactory.getInstance().logInfo("DataStoreDescriptor: Parsing configuration stream ");


      // Every exception from building the document is wrapped the same way, so callers only ever
      // see InitializationException.
      try {
        doc = XmlUtil.createDocFromInputStream(iStream);
      } catch (IOException e) {
        throw new InitializationException("Exception while parsing config stream: ", e);
      } catch (SAXException e) {
        throw new InitializationException("Exception while parsing config stream: ", e);
      } catch (Exception e) {
        throw new InitializationException("Exception while parsing config stream: ", e);
      }

      // A null document with no exception is treated as a failure too, so parseConfigDocument
      // never receives null from this path.
      if (doc == null)
        throw new InitializationException("Unable to create doc from config stream: ");

      return parseConfigDocument(doc);
    }


    @SuppressWarnings("unchecked")
    static Vector<DataStoreDescriptor> parseConfigDocument(Document cfgDocument_)
        throws blackboard.base.InitializationException
    {

      Document doc = cfgDocument_;

      if (doc == null)
        throw new InitializationException("Unable to locate doc from arguments.");

      Vector<DataStoreDescriptor> vec = new Vector<DataStoreDescriptor>();

      // DOM getAttribute returns an empty string rather than null when the attribute is absent, so
      // the equals call in elementToDataStoreDescriptor cannot throw on a missing default-store.
      String defaultStore = doc.getDocumentElement().getAttribute(DEFAULT_STORE);

      // Matches data-store elements at any depth in document order. The returned vector keeps that
      // order.
      NodeList list = doc.getElementsByTagName(DATA_STORE);
      for (int i = 0; i < list.getLength(); i++) {
        if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
          vec.addElement(elementToDataStoreDescriptor((Element) list.item(i), defaultStore));
      }
      return vec;
    }

    /*
     * Method to create a DSD from an XML DOM. That is, from a datastore element.
     */
    private static DataStoreDescriptor elementToDataStoreDescriptor(Element element_,
        String defaultStore_)
    {
      // Builds one descriptor from a data-store element. Connection values come from child
      // elements, and the key and version come from attributes.
      DataStoreDescriptor dsd = new DataStoreDescriptor();
      dsd.setKey(element_.getAttribute(KEY_ATTR));

      /* AppVersion */
      String appName = element_.getAttribute(APP_NAME_ATTR);
      String type = element_.getAttribute(DB_TYPE_ATTR);
      String versionNum = element_.getAttribute(VERSION_ATTR);
      // A missing attribute arrives here as an empty string, not null.
      dsd.setAppVersion(new AppVersion(appName, type, versionNum));

      /* Is default. */
      dsd.setIsDefault(defaultStore_.equals(dsd.getKey()));

      // Get the connection settings if they exist.

      dsd.setJdbcUrl(XmlUtil.getValueElementValue(element_, JDBC_URL));
      dsd.setDbUser(XmlUtil.getValueElementValue(element_, DBUSER));
      dsd.setDbPass(XmlUtil.getValueElementValue(element_, DBPASS));
      // A missing or non-numeric db-port falls back to -1 through parseInteger's default argument.
      dsd.setDbPort(XmlUtil.parseInteger(XmlUtil.getValueElementValue(element_, DBPORT), -1));
      dsd.setDbHost(XmlUtil.getValueElementValue(element_, DBHOST));
      dsd.setDbName(XmlUtil.getValueElementValue(element_, DBNAME));
      dsd.setDbInstance(XmlUtil.getValueElementValue(element_, DBINSTANCE));


      // The driver element is read twice: once here for its text value, which is stored as the
      // driver, and once below for its property children.
      dsd.setDriver(XmlUtil.getValueElementValue(element_, DRIVER));

      Element driverNode = XmlUtil.getFirstNamedElement(element_, DRIVER);
      // With no driver element, setDriverProps is never called, so the driver properties stay
      // null. supportsLob allows for that case.
      if (driverNode != null)
        dsd.setDriverProps(XmlUtil.getProperties(driverNode));

      Element poolNode = XmlUtil.getFirstNamedElement(element_, POOL);
      // Without a pool element, both the pool class name and the pool properties stay null.
      if (poolNode != null) {
        dsd.setPoolClassName(poolNode.getAttribute(CLASSNAME_ATTR));
        dsd.setPoolProps(XmlUtil.getProperties(poolNode));
      }

      // Determine if we are a real db key or not.
      String key = dsd.getKey();
      // A key ending in "template", such as "main-template", marks the descriptor as a virtual
      // template. The key comes from getAttribute, so it is never null here.
      if (key.endsWith(VIRTUAL_TEMPLATE))
        dsd.setIsVirtualTemplate(true);

      return dsd;
    }
  }
}
