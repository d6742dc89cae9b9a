package blackboard.db.schema;

import blackboard.db.file.FileEntry;
import blackboard.db.file.PhysicalFileEntry;
import blackboard.db.logging.DbSchemaLogger;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The {@link SchemaXmlParser} parses the Database Schema XML Definition files
 * into the {@link SchemaDefinition} object.
 */
public class SchemaXmlParser
{
  private DbSchemaLogger _dbSchemaLogger = null;

  /**
   * The constructor.
   *
   * @param dbSchemaLogger
   */
  public SchemaXmlParser(DbSchemaLogger dbSchemaLogger) {
    _dbSchemaLogger = dbSchemaLogger;
  }

  /**
   * The main schema parse method.
   *
   * @param schemaFileEntry
   * @return
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public SchemaDefinition parse(FileEntry schemaFileEntry)
      throws ParserConfigurationException, SAXException, IOException
  {
    // Only tables are read from a single file entry; sequences stay as an empty list.
    SchemaDefinition schemaDefinition = new SchemaDefinition();
    List<TableDefinition> tableDefinitions = parseTableDefinitions(schemaFileEntry);
    schemaDefinition.setTableDefinitions(tableDefinitions);
    return schemaDefinition;
  } // END of parse(FileEntry schemaFileEntry)


  /**
   * Parses and returns the table and sequence definitions of the
   * given schema directories.
   *
   * @param schemaDirs
   *
   * @return
   *
   * @throws IOException
   * @throws SAXException
   * @throws ParserConfigurationException
   */
  public SchemaDefinition parse(List<File> schemaDirs)
      throws ParserConfigurationException, SAXException, IOException
  {
    SchemaDefinition schemaDefinition = new SchemaDefinition();
    List<TableDefinition> tableDefinitions = new ArrayList<TableDefinition>();
    List<SequenceDefinition> sequenceDefinitions = new ArrayList<SequenceDefinition>();
    // Directories are handled in the given order, so tables and sequences keep that order. A
    // directory without schema.xml is skipped, and its sequences file is ignored too.
    for (File schemaDir : schemaDirs) {
      File schemaFile = new File(schemaDir, "schema.xml");

      if (!schemaFile.exists()) {
        continue;
      }
      // Use the parseTableDefinitions method to parse the table definitions.
      // Note that we have to create a new PhysicalFileEntry to do this.
      PhysicalFileEntry pfe = new PhysicalFileEntry(schemaFile);
      List<TableDefinition> returnedTableDefinitions = parseTableDefinitions(pfe);
      tableDefinitions.addAll(returnedTableDefinitions);
      File sequenceFile = new File(schemaDir, "sequences");
      if (sequenceFile.exists()) {
        _dbSchemaLogger.logDebug("Reading sequences from: " + sequenceFile.toString());
        BufferedReader br = null;
        try {
          br = new BufferedReader(new FileReader(sequenceFile));
          String line = "";
          while (line != null) {
            line = br.readLine();
            if (line != null) {
              // One sequence per line: a name, then an optional cache value, split on single
              // whitespace characters. A blank line gives an empty name, and two spaces between
              // fields leave the cache field empty.
              String[] fields = line.toLowerCase().trim().split("\\s");
              String sequenceName = fields[0];
              String sequenceCache = null;
              if (fields.length >= 2) {
                sequenceCache = fields[1];
              }
              sequenceDefinitions.add(new SequenceDefinition(sequenceName, sequenceCache));
            }
          }
        }
        finally {
          if (null != br) {
            try {
              br.close();
            } catch (IOException ioe) {
              // A failure to close is only logged, so the sequences already read are still
              // returned.
              _dbSchemaLogger.logError(ioe);
            }
          }
        }
      }
    }
    schemaDefinition.setTableDefinitions(tableDefinitions);
    schemaDefinition.setSequenceDefinitions(sequenceDefinitions);
    return schemaDefinition;
  } // END of parse(List<File> schemaDirs)


  /**
   * Computes the Availability value from an Element. Default is all database
   * types if there is no availability attribute.
   *
   * @param element
   *            the Element to check the "availability" attribute, if the attribute
   *            doesn't exist, all database types will be returned;
   * @return Availability for the element
   */
  private DbSchema.DatabaseType[] getAvailability(Element element)
  {
    // A missing attribute means every database type; an empty attribute is still passed to
    // fromString.
    if (element.hasAttribute("availability"))
    {
      String availability = element.getAttribute("availability");
      return DbSchema.DatabaseType.fromString(availability);
    }
    else
    {
      return DbSchema.DatabaseType.values();
    }
  } // END of getAvailability(Element element)


  /**
   * Parses table definitions from the schema XML file.
   *
   * @param schemaFileEntry
   *
   * @return
   *
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  protected List<TableDefinition> parseTableDefinitions(FileEntry schemaFileEntry)
      throws ParserConfigurationException, SAXException, IOException
  {
    // Instantiate the DOM Document object from the table definition XML file.
    DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
    docBuilderFactory.setValidating(false);
    docBuilderFactory.setNamespaceAware(false);
    // Do not resolve external entities
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
    Document doc = docBuilder.parse(schemaFileEntry.getInputStream());

    // Get the document's root XML node
    Element rootElement = doc.getDocumentElement();
    List<TableDefinition> tableDefinitions = new ArrayList<TableDefinition>();
    // getElementsByTagName searches all depths, so nested "table" elements are also parsed as
    // tables.
    NodeList tableDefs = rootElement.getElementsByTagName("table");
    for (int i = 0; i < tableDefs.getLength(); i++)
    {
      Node tableDefNode = tableDefs.item(i);
      if (tableDefNode instanceof Element)
      {
        TableDefinition tableDef = parseTableDefinition((Element) tableDefNode);
        tableDefinitions.add(tableDef);
      }
    }
    return tableDefinitions;
  } // END of parseTableDefinitions(FileEntry schemaFileEntry)



  /**
   * Parses a table definition from the table definition XML object.
   *
   * @param tableDef
   * @return
   */
  private TableDefinition parseTableDefinition(Element tableDef) {
    String tableName = tableDef.getAttribute("name");
    TableDefinition tableDefinition = new TableDefinition(tableName);
    // Get the list of table column definitions
    List<ColumnDefinition> columnDefinitions = getColumnDefinitions(tableDef, tableName);
    // Set the column definitions on the table.
    tableDefinition.setColumnDefinitions(columnDefinitions);

    // Parse the primary key definition....
    Node pkDef = tableDef.getElementsByTagName("primary-key").item(0);
    if (pkDef instanceof Element) {
      PrimaryKeyConstraint pkConst = getPrimaryKeyConstraint((Element) pkDef, tableName);
      tableDefinition.setPrimaryKeyConstraint(pkConst);
    }
    // Parse the unique constraints
    List<UniqueConstraint> uqConsts = getUniqueConstraints(tableDef, tableName);
    tableDefinition.setUniqueConstraints(uqConsts);

    // Parse the foreign key definition....
    List<ForeignKeyConstraint> fkConsts = getForeignKeyConstraints(tableDef, tableName);
    tableDefinition.setForeignKeyConstraints(fkConsts);

    //Parse the index definitions
    List<IndexDefinition> indexes = getIndexDefinitions(tableDef, tableName);
    tableDefinition.setIndexDefinitions(indexes);
    return tableDefinition;
  } // END of parseTableDefinition(Element tableDef)






  /**
   * Parses and returns the column definitions for a table
   * @param tableDef
   * @param tableName
   * @return
   */
  private List<ColumnDefinition> getColumnDefinitions(Element tableDef, String tableName)
  {
    NodeList colDefs = tableDef.getElementsByTagName("column");
    List<ColumnDefinition> columnDefinitions = new ArrayList<ColumnDefinition>();
    for (int i = 0; i < colDefs.getLength(); i++)
    {
      Node colDefNode = colDefs.item(i);
      if (colDefNode instanceof Element)
      {
        ColumnDefinition columnDef = getColumnDefinition((Element) colDefNode, tableName);
        columnDefinitions.add(columnDef);
      }
    }
    return columnDefinitions;
  } // END of getColumnDefinitions(Element tableDef, String tableName)




  /**
   * Parses a single column defintion
   * @param colDef
   * @param tableName
   * @return
   */
  private ColumnDefinition getColumnDefinition(Element colDef, String tableName)
  {
    String colName = colDef.getAttribute("name");
    String dataType = colDef.getAttribute("data-type");
    String defaultValue = null;
    // hasAttribute is checked so that a missing default stays null instead of becoming an empty
    // string.
    if(colDef.hasAttribute("default")) {
      defaultValue = colDef.getAttribute("default");
    }
    // Columns are nullable unless they say exactly "false", ignoring case. Identity is true only
    // when the attribute says "true".
    boolean isNullable = !"false".equalsIgnoreCase(colDef.getAttribute("nullable"));
    boolean isIdentity = "true".equalsIgnoreCase(colDef.getAttribute("identity"));
    SequenceDefinition seqDef = null;
    // A non-identity column still gets the default "<table>_seq" name, so seqDef is set for every
    // column unless an identity column has an empty "sequence" attribute.
    String sequence = SequenceDefinition.getSequenceNameFor(colDef, tableName, isIdentity);
    if (null != sequence) {
      String sequenceCache = null;
      if (colDef.hasAttribute("sequence-cache")) {
        sequenceCache = colDef.getAttribute("sequence-cache");
      }
      // Build the sequence info
      seqDef = new SequenceDefinition(sequence, sequenceCache);
    }
    ColumnDefinition colDefinition = new ColumnDefinition(
        tableName, colName, dataType, null, isNullable, defaultValue, isIdentity, seqDef);

    // Only the first value-constraint is used. getAttribute returns "" rather than null for a
    // missing attribute, so accepted values may include empty strings.
    Element valueConstElement = (Element) ((colDef.getElementsByTagName("value-constraint")).item(0));
    if(valueConstElement != null) {
      String valueConstName = valueConstElement.getAttribute("name");
      NodeList acceptedValuesNodeList = valueConstElement.getElementsByTagName("accepted-value");
      List<String> acceptedValues = new ArrayList<String>();
      for (int k = 0; k < acceptedValuesNodeList.getLength(); k++)
      {
        Element acceptedValueElement = (Element) acceptedValuesNodeList.item(k);
        String acceptedValue = acceptedValueElement.getAttribute("value");
        if (acceptedValue != null)
        {
          acceptedValues.add(acceptedValue);
        }
      }
      // An empty constraint name marks the name as generated; the same rule is used for the keys
      // and indexes below.
      CheckValueConstraint cvConst = new CheckValueConstraint(valueConstName, tableName, colName, StringUtil.isEmpty(valueConstName));
      cvConst.setAcceptedValues(acceptedValues);
      colDefinition.setCheckValueConstraint(cvConst);
    }
    return colDefinition;
  } // END of getColumnDefinition(Element colDef, String tableName)






  /**
   * Parses the primary key definition -- reads the primary key name, column references, and availability.
   *
   * @param pkDefElement
   * @param tableName
   * @return
   */
  private PrimaryKeyConstraint getPrimaryKeyConstraint(Element pkDefElement, String tableName)
  {
    String constName = pkDefElement.getAttribute("name");
    NodeList columnRefs = pkDefElement.getElementsByTagName("columnref");
    List<String> columns = new ArrayList<String>();
    for (int k = 0; k < columnRefs.getLength(); k++)
    {
      Node columnRefNode = columnRefs.item(k);
      if (columnRefNode instanceof Element)
      {
        Element columnRefElement = (Element) columnRefNode;
        String colName = columnRefElement.getAttribute("name");
        if (colName != null)
        {
          columns.add(colName);
        }
      }
    }
    // create a PrimaryKeyConstraint object from the name and columns found above.
    PrimaryKeyConstraint pkConst = new PrimaryKeyConstraint(constName, tableName, columns, StringUtil.isEmpty(constName));
    // Set the availability
    pkConst.setAvailability(getAvailability(pkDefElement));

    // Set whether or not to use a reverse index
    pkConst.setUseReverseIndex("true".equalsIgnoreCase(pkDefElement.getAttribute("reverse")));

    return pkConst;
  } // END of getPrimaryKeyConstraint(Element pkDefElement, String tableName)







  /**
   * Parses a set of unique constraint definitions. Returns a List
   * @param tableDef
   * @param tableName
   * @return
   */
  private List<UniqueConstraint> getUniqueConstraints(Element tableDef, String tableName)
  {
    NodeList uqConstDefs = tableDef.getElementsByTagName("unique-constraint");
    List<UniqueConstraint> uqConsts = new ArrayList<UniqueConstraint>();
    for (int i = 0; i < uqConstDefs.getLength(); i++)
    {
      Node uqConstDef = uqConstDefs.item(i);
      if (uqConstDef instanceof Element)
      {
        UniqueConstraint uqConst = getUniqueConstraint((Element) uqConstDef, tableName);
        uqConsts.add(uqConst);
      }
    }
    return uqConsts;
  } // END of getUniqueConstraints(Element tableDef, String tableName)








  /**
   * Parses the unique key definition -- reads the unique key name, column references, and availability.
   *
   * @param uqConstDefElement
   * @param tableName
   * @return
   */
  private UniqueConstraint getUniqueConstraint(Element uqConstDefElement, String tableName)
  {
    String constName = uqConstDefElement.getAttribute("name");
    NodeList columnRefs = uqConstDefElement.getElementsByTagName("columnref");
    List<String> columns = new ArrayList<String>();
    for (int k = 0; k < columnRefs.getLength(); k++)
    {
      Node columnRefNode = columnRefs.item(k);
      if (columnRefNode instanceof Element)
      {
        Element columnRefElement = (Element) columnRefNode;
        String colName = columnRefElement.getAttribute("name");
        if (colName != null)
        {
          columns.add(colName);
        }
      }
    }
    UniqueConstraint uqConst = new UniqueConstraint(constName, tableName, columns, StringUtil.isEmpty(constName));
    // Set the availability
    uqConst.setAvailability(getAvailability(uqConstDefElement));

    return uqConst;
  } // END of getUniqueConstraint(Element uqConstDefElement, String tableName);









  /**
   * Parses a set of foreign key definitions from the table definition xml. This definition looks like:
   *
   *    <foreign-key name="FK_ASGNMNT_CRSE" reference-table="course_main" on-delete="NONE">
   *        <columnref name="CRSEMAIN_PK1"/>
   *    </foreign-key>
   *
   * @param tableDef
   * @param tableName
   * @return
   */
  private List<ForeignKeyConstraint> getForeignKeyConstraints(Element tableDef, String tableName)
  {
    NodeList fkConstDefs = tableDef.getElementsByTagName("foreign-key");
    List<ForeignKeyConstraint> fkConsts = new ArrayList<ForeignKeyConstraint>();
    for (int i = 0; i < fkConstDefs.getLength(); i++)
    {
      Node fkConstDef = fkConstDefs.item(i);
      if (fkConstDef instanceof Element)
      {
        ForeignKeyConstraint fkConst = getForeignKeyConstraint((Element) fkConstDef, tableName);
        fkConsts.add(fkConst);
      }
    }
    return fkConsts;

  } // END of getForeignKeyConstraints(Element tableDef, String tableName)






  /**
   * Parses the foreign key definition -- reads the foreign key name, column references, reference tables, cascade, and availability.
   * <br><br>
   * This definition looks like:
   * <br>
   * <pre>
   *    &lt;foreign-key name="FK_ASGNMNT_CRSE" reference-table="course_main" on-delete="NONE"&gt;
   *        &lt;columnref name="CRSEMAIN_PK1"/&gt;
   *        &lt;fk-columnref name="COURSE_ID"/&gt;
   *    &lt;/foreign-key&gt;
   * </pre>
   *
   * @param fkConstDefElement
   * @param tableName
   * @return
   */
  private ForeignKeyConstraint getForeignKeyConstraint(Element fkConstDefElement, String tableName)
  {
    String constName = fkConstDefElement.getAttribute("name");
    String refTableName = fkConstDefElement.getAttribute("reference-table");
    // "columnref" and "fk-columnref" are matched at any depth and kept in document order, so their
    // positions pair up columns.
    NodeList columnRefs = fkConstDefElement.getElementsByTagName("columnref");
    NodeList fkColumnRefs = fkConstDefElement.getElementsByTagName("fk-columnref");
    ForeignKeyConstraint.OnDelete cascadeDeletes = ForeignKeyConstraint.OnDelete.NONE;
    String ondel = fkConstDefElement.getAttribute("on-delete");

    if (StringUtil.notEmpty(ondel)) {
      // valueOf needs an exact constant name after upper-casing, so an unknown on-delete value
      // throws IllegalArgumentException. An empty value keeps NONE.
      cascadeDeletes = Enum.valueOf(ForeignKeyConstraint.OnDelete.class, ondel.toUpperCase());
    }

    List<String> columns = new ArrayList<String>();
    for (int k = 0; k < columnRefs.getLength(); k++)
    {
      Node columnRefNode = columnRefs.item(k);
      if (columnRefNode instanceof Element)
      {
        Element columnRefElement = (Element) columnRefNode;
        String colName = columnRefElement.getAttribute("name");
        if (colName != null)
        {
          columns.add(colName);
        }
      }
    }
    List<String> fkColumns = new ArrayList<String>();
    for (int k = 0; k < fkColumnRefs.getLength(); k++)
    {
      Node columnRefNode = fkColumnRefs.item(k);
      if (columnRefNode instanceof Element)
      {
        Element columnRefElement = (Element) columnRefNode;
        String colName = columnRefElement.getAttribute("name");
        if (colName != null)
        {
          fkColumns.add(colName);
        }
      }
    }
    ForeignKeyConstraint fkConst = new ForeignKeyConstraint(constName, tableName, columns, fkColumns, StringUtil.isEmpty(constName), cascadeDeletes);
    // Setting the reference table name
    fkConst.setReferencedTableName(refTableName);
    // Set the availability
    fkConst.setAvailability(getAvailability(fkConstDefElement));
    return fkConst;
  } // END of getForeignKeyConstraint(Element fkConstDefElement, String tableName);






  /**
   * Parses index definitions from the table definition xml.
   *
   * @param tableDef
   * @param tableName
   * @return
   */
  private List<IndexDefinition> getIndexDefinitions(Element tableDef, String tableName)
  {
    NodeList indexDefs = tableDef.getElementsByTagName("index");
    List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
    for (int i = 0; i < indexDefs.getLength(); i++)
    {
      Node indexDefNode = indexDefs.item(i);
      if (indexDefNode instanceof Element)
      {
        IndexDefinition indexDef = getIndexDefinition((Element)indexDefNode, tableName);
        indexes.add(indexDef);
      }
    }
    return indexes;

  } // END of getIndexDefinitions(Element tableDef, String tableName)








  /**
   * Parses an index definition from the table definition XML object.
   *
   * @param indexDefElement
   * @param tableName
   * @return
   */
  private IndexDefinition getIndexDefinition(Element indexDefElement, String tableName)
  {
    String indexName = indexDefElement.getAttribute("name");
    // These flags are true only for "true", ignoring case; a missing attribute means false.
    boolean isUnique = "true".equalsIgnoreCase(indexDefElement.getAttribute("unique"));
    boolean caseInsensitive = "true".equalsIgnoreCase(indexDefElement.getAttribute("case-insensitive"));
    boolean reverse = "true".equalsIgnoreCase(indexDefElement.getAttribute("reverse"));

    NodeList columnRefs = indexDefElement.getElementsByTagName("columnref");
    List<String> columns = new ArrayList<String>();
    for (int k = 0; k < columnRefs.getLength(); k++)
    {
      Node columnRefNode = columnRefs.item(k);
      if (columnRefNode instanceof Element)
      {
        Element columnRefElement = (Element) columnRefNode;
        String colName = columnRefElement.getAttribute("name");
        if (colName != null)
        {
          columns.add(colName);
        }
      }
    }
    IndexDefinition indexDef = new IndexDefinition(indexName, tableName, columns, isUnique, StringUtil.isEmpty(indexName), caseInsensitive, reverse);

    // Set the availability
    indexDef.setAvailability(getAvailability(indexDefElement));
    return indexDef;
  } // END of getIndexDefinition(Element indexDefElement, String tableName);

} // END of class
