/*
 * Seeds database tables from tab-separated template files in the datatemplates subdirectory of
 * each schema directory, or deletes those rows again. For each directory, parseMainTemplateList
 * turns main_templates.lst into DataTemplate objects, and each <table>.txt header and its rows
 * then go row by row to updateDataRow or removeDataRow. A row is matched by its key columns,
 * inserted through SQL or a <table>_cr procedure when absent, and otherwise updated on its listed
 * columns. Each row's own <table>_mpk value is stored against its real pk1 in _mpkMap, so a *_mpk
 * reference resolves only if the referenced row was processed earlier.
 */
package blackboard.db.datatemplate;

import blackboard.base.InitializationException;
import blackboard.db.logging.DbSchemaLogger;
import blackboard.db.schema.DbSchema;
import blackboard.platform.LicenseManager;
import blackboard.platform.LicenseManagerFactory;
import blackboard.util.FileUtil;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

public class DataTemplateUpdater
{
  public static final String DATA_TEMPLATES_DIR = "datatemplates";
  private static final String RUNTIME_DB_NAME = "runtime.db.name";
  private static final String SOFTWARE_TITLE = "software_title";
  private static final String SOFTWARE_TITLE_HTML = "software_title_html";
  private static final String DEFAULT_PRODUCT_NAME = "Blackboard_Learning_System";
  
  private static final String LICENSE_FILE = "config/license/blackboard-license.xml";
  
  private final List<File> _schemaDirs;
  private final DbSchema _dbSchema;
  /**
   * Templates of the schema directory currently being processed; both public methods replace this
   * list for each directory before parsing its list file.
   */
  private List<DataTemplate> _dataTemplates = new ArrayList<DataTemplate>();
  /**
   * Set once initLicenseInfo has filled the title properties, so repeated update calls skip the
   * license and properties file reads.
   */
  private boolean _licenseInit = false;
  
  /**
   * Maps "<mpk column>:<template value>" to the pk1 found or created for that row. For example,
   * gradebook_mpk:7 maps to 1042 once the gradebook row with mpk 7 has pk1 1042.
   */
  private Map<String, String> _mpkMap = new HashMap<String, String>();
  
  private final Properties _bbConfigProperties;
  
  private final DbSchemaLogger _dbSchemaLogger;

  /**
   * Outcome of updateDataRow, used only to count inserted and updated rows per template.
   */
  private enum RowStatus { Unchanged, Inserted, Updated };

  public DataTemplateUpdater(List<File> schemaDirs, DbSchema dbSchema, Properties bbConfigProperties,
      DbSchemaLogger dbSchemaLogger)
  {
    _schemaDirs = schemaDirs;
    _dbSchema = dbSchema;
    _dbSchemaLogger = dbSchemaLogger;
    
    // The caller's properties become defaults of a new Properties object. Values set here stay in
    // this instance, while getProperty lookups fall back to the caller's entries.
    _bbConfigProperties = new Properties(bbConfigProperties);
    _bbConfigProperties.setProperty(RUNTIME_DB_NAME, _dbSchema.getSchemaName().toLowerCase());
  }
  
  /**
   * Runs once per instance. It prefers a pending .new license file over the current one and reads
   * the product name from it. It then looks up the product-family titles in the en_US license_info
   * properties, falling back to the default product's titles when either one is missing.
   */
  private void initLicenseInfo()  throws InitializationException
  {
    if (_licenseInit)
    {
      return;
    }
    
    File licenseFile = new File(_bbConfigProperties.getProperty("bbconfig.basedir"), LICENSE_FILE.concat(".new"));
    if (!licenseFile.exists())
    {
      licenseFile = new File(_bbConfigProperties.getProperty("bbconfig.basedir"), LICENSE_FILE);
    }    
    LicenseManager license = LicenseManagerFactory.newInstance(licenseFile, true);
    
    File file = new File(_bbConfigProperties.getProperty("bbconfig.base.shared.dir") + "/locale/en_US/messages", "license_info.properties");
    Properties licenseProps = FileUtil.loadPropertiesFromFile(file);
    
    // Spaces become underscores to form the properties key prefix; for example, a product name
    // "Foo Bar" is looked up as Foo_Bar.product_family_name.tm.
    String key = license.getProductName().replace(' ', '_');
    
    String softwareTitle = licenseProps.getProperty(key + ".product_family_name.tm");
    String softwareTitleHtml = licenseProps.getProperty(key + ".product_family_name_html.tm");
    
    if (null == softwareTitle || null == softwareTitleHtml)
    {
      _dbSchemaLogger.logError("Could not find product name \"" + key + "\"; using " + DEFAULT_PRODUCT_NAME + " instead!");
      softwareTitle = licenseProps.getProperty(DEFAULT_PRODUCT_NAME + ".product_family_name.tm");
      softwareTitleHtml = licenseProps.getProperty(DEFAULT_PRODUCT_NAME + ".product_family_name_html.tm");
    }
    
    // Properties rejects null values, so if the default product's titles are also absent, these
    // calls throw NullPointerException.
    _bbConfigProperties.setProperty(SOFTWARE_TITLE, softwareTitle);
    _bbConfigProperties.setProperty(SOFTWARE_TITLE_HTML, softwareTitleHtml);    
    
    _licenseInit = true;
  }

  /**
   * Applied to each field of an update row. It strips the enclosing quotes and turns each doubled
   * quote into a single one. For example, a field "say ""hi""" becomes say "hi". removeAllData
   * splits its rows without this step.
   */
  private List<String> cleanQuotes(List<String> strings)
  {
    List<String> results = new ArrayList<String>();
    for (String item : strings)
    {
      results.add(StringUtil.replace(StringUtil.stripEnclosingQuotes(item), "\"\"", "\""));
    }
    return results;
  }

  /**
   * Loads the license titles first so that config lookups in getDataValue can substitute them. The
   * mpk map is cleared once for the whole run, so mappings made under one schema directory stay
   * visible to later directories.
   */
  public synchronized void update() throws IOException, SQLException, InitializationException
  {
    initLicenseInfo();
    
    _mpkMap = new HashMap<String, String>();
    
    for (File schemaDir : _schemaDirs)
    {

      File dataTemplateDir = new File(schemaDir, DATA_TEMPLATES_DIR);

      if (dataTemplateDir.exists() == true)
      {
        // Each directory starts with a fresh template list, and a directory without
        // main_templates.lst is skipped entirely.
        _dataTemplates = new ArrayList<DataTemplate>();
        File mainTemplatesFile = new File(dataTemplateDir, "main_templates.lst");
        if (mainTemplatesFile.exists() == true)
        {
          parseMainTemplateList(mainTemplatesFile);          
        }
        else
        {
          continue;
        }
        
        for (DataTemplate dataTemplate : _dataTemplates)
        {
          // A template with no matching .txt file is skipped without a log entry, but it still
          // occupies its place in the list order.
          File dataTemplateFile = new File(dataTemplateDir, dataTemplate.getTableName() + ".txt");

          if (dataTemplateFile.exists() == true)
          {
            _dbSchemaLogger.logDebug("Parsing data template: " + dataTemplateFile.toString());
            
            BufferedReader br = null;
            try
            {
              br = new BufferedReader(new FileReader(dataTemplateFile));

              // The first line is the header. An empty file throws before any row is read.
              String strLine = br.readLine();
              if (null == strLine)
              {
                throw new IOException("Unable to read from " + dataTemplateFile);
              }
              strLine = strLine.toLowerCase();
              // The header is split on tabs with limit -1, which keeps trailing empty names, so
              // the header order fixes each field's position in every row.
              dataTemplate.getColumnNames().addAll(Arrays.asList(strLine.split("\t", -1)));

              int insertCount = 0;
              int updateCount = 0;
              while (strLine != null)
              {
                strLine = br.readLine();

                // Blank and whitespace-only lines are skipped, so they are neither inserted nor
                // counted.
                if (strLine != null && !strLine.trim().equals(""))
                {
                  // Limit -1 keeps trailing empty fields. Rows with fewer fields than the header
                  // read the missing columns as empty strings in getDataValue.
                  List<String> dataList = cleanQuotes(Arrays.asList(strLine.split("\t", -1)));
                  RowStatus rowStatus = RowStatus.Unchanged;
                  
                  try
                  {
                    rowStatus = updateDataRow(dataTemplate, dataList);
                  }
                  catch (SQLException se)
                  {
                    _dbSchemaLogger.logError("Failed to update row '" + strLine + "'");
                    // Logs the offending line, then rethrows, which ends the whole update; the
                    // reader is still closed in the finally block.
                    throw se;
                  }
                  
                  if (RowStatus.Inserted == rowStatus)
                  {
                    insertCount++;
                  }
                  else if (RowStatus.Updated == rowStatus)
                  {
                    updateCount++;
                  }
                }
              }
              _dbSchemaLogger.logDebug("Updating datatemplate for " + dataTemplate.getTableName() + " : " + insertCount + " row(s) inserted, " + updateCount + " row(s) updated");              
            } finally {
              if (null != br)
              {
                try
                {
                  br.close();
                } catch (IOException ioe)
                {
                  _dbSchemaLogger.logError(ioe);
                }
              }
            }
          }
        }
      }
    }
  }
  /**
   * Walks the same files as update but deletes each row's matching record. Unlike update, it
   * clears the mpk map for each directory, does not load the license titles, does not skip blank
   * lines and does not strip quotes. A row whose lookup fails on SQL or on an unmapped mpk
   * reference is counted as not removed, and the run continues.
   */
  public synchronized void removeAllData() throws IOException
  {
    for (File schemaDir : _schemaDirs)
    {
      File dataTemplateDir = new File(schemaDir, DATA_TEMPLATES_DIR);
      if (dataTemplateDir.exists() == true)
      {
        _dataTemplates = new ArrayList<DataTemplate>();
        _mpkMap = new HashMap<String, String>();
        File mainTemplatesFile = new File(dataTemplateDir, "main_templates.lst");

        if (mainTemplatesFile.exists() == true)
        {
          parseMainTemplateList(mainTemplatesFile);        
        }
        else
        {
          continue;
        }
        
        for (int i = 0; i < _dataTemplates.size(); i++)
        {
          DataTemplate dataTemplate = _dataTemplates.get(i);

          File dataTemplateFile = new File(dataTemplateDir, dataTemplate.getTableName() + ".txt");

          if (dataTemplateFile.exists() == true)
          {
            _dbSchemaLogger.logDebug("Parsing data template: " + dataTemplateFile.toString());
            BufferedReader br = null;
            try
            {
              br = new BufferedReader(new FileReader(dataTemplateFile));

              String strLine = br.readLine();
              if (null == strLine)
              {
                throw new IOException("Unable to read from " + dataTemplateFile);
              }
              
              strLine = strLine.toLowerCase();
              dataTemplate.getColumnNames().addAll(Arrays.asList(strLine.split("\t", -1)));

              int removeCount = 0;
              while (strLine != null)
              {
                strLine = br.readLine();

                if (strLine != null)
                {
                  List<String> dataList = Arrays.asList(strLine.split("\t", -1));

                  if (true == removeDataRow(dataTemplate, dataList))
                  {
                    removeCount++;
                  }
                }
              }
              
              _dbSchemaLogger.logDebug("Removing data from " + dataTemplate.getTableName() + " : " + removeCount + " row(s) deleted");
            } finally {
              if (null != br)
              {
                try
                {
                  br.close();
                } catch (IOException ioe)
                {
                  _dbSchemaLogger.logError(ioe);
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Each non-comment line has the form table:key1,key2:upd1,upd2. A leading * marks insertion
   * through the <table>_cr procedure, and a ~ after it marks the table read-only. For example,
   * *~Foo:name:descr gives table foo with both flags, key column name and update column descr. The
   * ~ is only recognised after the *.
   */
  private void parseMainTemplateList(File mainTemplatesFile) throws IOException
  {
    BufferedReader br = new BufferedReader(new FileReader(mainTemplatesFile));
    String strLine = "";
    while (strLine != null)
    {
      strLine = br.readLine();

      if (strLine != null && !strLine.startsWith("#") && !strLine.trim().equals(""))
      {
        // StringTokenizer skips empty tokens, so a line such as foo::descr reads descr as the key
        // list rather than the update list.
        StringTokenizer stMain = new StringTokenizer(strLine, ":");

        String tableName = stMain.nextToken().toLowerCase().trim();
        boolean useProcToInsert = false;
        boolean readonly = false;
        
        if (tableName.startsWith("*"))
        {
          tableName = tableName.substring(1, tableName.length());
          useProcToInsert = true;    
        }
        
        if (tableName.startsWith("~"))
        {
          tableName = tableName.substring(1, tableName.length());
          readonly = true;    
        }
        
        DataTemplate dataTemplate = new DataTemplate(tableName, useProcToInsert, readonly);
        
        if (stMain.hasMoreTokens())
        {
          String strKeyList = stMain.nextToken();
          StringTokenizer stKeys = new StringTokenizer(strKeyList, ",");

          while (stKeys.hasMoreTokens())
          {
            String strKeyCol = stKeys.nextToken().toLowerCase().trim();
            if (!strKeyCol.equals(""))
            {
              dataTemplate.getKeyColumnNames().add(strKeyCol);
            }
          }
        }

        if (stMain.hasMoreTokens())
        {
          String strUpdateList = stMain.nextToken();
          StringTokenizer stUpdates = new StringTokenizer(strUpdateList, ",");

          while (stUpdates.hasMoreTokens())
          {
            String strUpdateCol = stUpdates.nextToken().toLowerCase().trim();
            if (!strUpdateCol.equals(""))
            {
              dataTemplate.getUpdateColumnNames().add(strUpdateCol);
            }
          }
        }
        
        _dataTemplates.add(dataTemplate);
      }
    }
    
    br.close();
  }  
  
  /**
   * Looks the row up by its key columns. If no row matches, it inserts one and reports Inserted.
   * If a row matches, it updates the listed update columns and reports Updated, unless the
   * template is read-only or has no update columns, in which case it reports Unchanged. In every
   * case where a pk1 is known, the row's own mpk value is then mapped to it.
   */
  private RowStatus updateDataRow(DataTemplate dataTemplate, List<String> dataList) throws SQLException
  {
    String pk1 = null;
    RowStatus status = RowStatus.Unchanged;

    // first look to see if the row needs to be inserted
    // look for parentMpk then update pk value so that we
    // can lookup the mapped pk value later

    // check to see if the item needs to be inserted
    // setup the select statement - this will only get one key

    List<String> sqlParams = new ArrayList<String>();
    StringBuilder sql = new StringBuilder();
    sql.append("select pk1 from ");
    sql.append(dataTemplate.getTableName());
    sql.append(" where ");
    appendKeyConditions(dataTemplate, dataList, sql, sqlParams);

    // A null result is taken to mean no matching row exists.
    pk1 = _dbSchema.executeSingleValueQuery(sql.toString(), sqlParams);

    if (pk1 == null)
    {
      if (dataTemplate.getInsertViaStoredProcedure())
      {
        pk1 = insertViaProc(dataTemplate, dataList);
      }
      else
      {
        // insertViaSQL can return null, for example on Oracle when the header carries pk1. In that
        // case no mpk mapping is recorded below.
        pk1 = insertViaSQL(dataTemplate, dataList);
      }
      
      status = RowStatus.Inserted;
    }
    // if the data already exists then update it (if it's not readonly)
    else if (!dataTemplate.isReadonly() && dataTemplate.getUpdateColumnNames().size() > 0)
    {
      sqlParams = new ArrayList<String>();
      sql = new StringBuilder();
      sql.append("update ");
      sql.append(dataTemplate.getTableName());
      sql.append(" set ");

      // process the column names that need updates
      for (int i = 0; i < dataTemplate.getUpdateColumnNames().size(); i++)
      {
        String updateColName = dataTemplate.getUpdateColumnNames().get(i);
        if (i > 0)
        {
          sql.append(" , ");
        }

        // Update values are bound in column order before appendKeyConditions adds the key values,
        // matching the order of the ? placeholders in the statement.
        sqlParams.add(getDataValue(dataTemplate, dataList, updateColName));
        sql.append(getColumnName(dataTemplate, updateColName)).append("= ? ");
      }

      // process the column names that need to identify the data in the where
      // clause
      sql.append(" where ");
      // An empty key value uses the same "is null" form that the select above uses.
      appendKeyConditions(dataTemplate, dataList, sql, sqlParams);
      _dbSchema.executeUpdate(sql.toString(), sqlParams);
      status = RowStatus.Updated;
    }

    // Add the mpk mapping
    int mpkPosition = dataTemplate.getColumnPosition(dataTemplate.getTableName() + "_mpk");
    if (mpkPosition >= 0 && pk1 != null)
    {
      String mpkValue = dataList.get(mpkPosition);
      String mpkKey = dataTemplate.getTableName() + "_mpk" + ":" + mpkValue;
      _mpkMap.put(mpkKey, pk1);
    } 
    
    return status;
  }

  /**
   * Appends the conditions on the template's key columns, joined by "and", binding their values.
   */
  private void appendKeyConditions(DataTemplate dataTemplate, List<String> dataList, StringBuilder sql,
                                   List<String> sqlParams)
  {
    // Key values pass through getDataValue, so a *_mpk key is compared against the resolved pk1
    // rather than the template value.
    for (int i = 0; i < dataTemplate.getKeyColumnNames().size(); i++)
    {
      String keyColName = dataTemplate.getKeyColumnNames().get(i);
      if (i > 0)
      {
        sql.append(" and ");
      }

      String param = getDataValue(dataTemplate, dataList, keyColName);
      if ("".equals(param))
      {
        sql.append(getColumnName(dataTemplate, keyColName)).append(" is null ");
      }
      else
      {
        sqlParams.add(param);
        sql.append(getColumnName(dataTemplate, keyColName)).append("= ? ");
      }
    }
  }

  /**
   * Finds the row with a plain "= ?" comparison for every key, binding empty values as empty
   * strings rather than using "is null". Unless the template is read-only, it deletes the row
   * through the <table>_rm procedure, passing pk1 as parameter p1.
   */
  private boolean removeDataRow(DataTemplate dataTemplate, List<String> dataList)
  {
    String pk1 = null;
    boolean dataRemoved = false;

    // look up the existing row
    // setup the select statement - this will only get one key

    try
    {
      List<String> sqlParams = new ArrayList<String>();
      StringBuilder sql = new StringBuilder();
      sql.append("select pk1 from ");
      sql.append(dataTemplate.getTableName());
      sql.append(" where ");

      for (int i = 0; i < dataTemplate.getKeyColumnNames().size(); i++)
      {
        String keyColName = dataTemplate.getKeyColumnNames().get(i);
        if (i > 0)
        {
          sql.append(" and ");
        }

        sqlParams.add(getDataValue(dataTemplate, dataList, keyColName));
        sql.append(getColumnName(dataTemplate, keyColName)).append("= ? ");
      }

      pk1 = _dbSchema.executeSingleValueQuery(sql.toString(), sqlParams);

      // delete the record (if it's not readonly)

      if (false == dataTemplate.isReadonly() && pk1 != null)
      {
        List<String> inParams = new ArrayList<String>();
        inParams.add("p1");
        List<String> inValues = new ArrayList<String>();
        inValues.add(pk1);

        List<String> outParams = new ArrayList<String>();

        _dbSchema.executeStoredProcedure(dataTemplate.getTableName() + "_rm", inParams, inValues, outParams);

        dataRemoved = true;
      }

      // Add the mpk mapping
      int mpkPosition = dataTemplate.getColumnPosition(dataTemplate.getTableName() + "_mpk");
      if (mpkPosition >= 0 && pk1 != null)
      {
        String mpkValue = dataList.get(mpkPosition);
        String mpkKey = dataTemplate.getTableName() + "_mpk" + ":" + mpkValue;
        _mpkMap.put(mpkKey, pk1);
      }
    } catch (SQLException e)
    {
    } catch (UnknownKeyMappingException e2)
    {
    }

    return dataRemoved;
  }

  /**
   * Maps template column names to the database column names used in SQL. Names without the _mpk
   * suffix pass through unchanged.
   */
  private String getColumnName(DataTemplate dataTemplate, String colName)
  {
    String value = colName;

    if (colName.endsWith("_mpk"))
    {
      // special case for the data_source table
      if (colName.equals("data_source_mpk"))
      {
        value = "data_src_pk1";
      }
      // default to table_mpk -> pk1
      else if (colName.equalsIgnoreCase(dataTemplate.getTableName() + "_mpk"))
      {
        value = "pk1";
      }
      // look for a column name override using the '|' character
      // for example (gradable_item_fk1|gradebook_mpk) = gradable_item_fk1
      else
      {
        int colonIndex = colName.indexOf('|');

        if (colonIndex == -1)
        {
          // replaceAll treats _mpk as a pattern and replaces every occurrence; for example,
          // course_mpk becomes course_pk1.
          value = colName.replaceAll("_mpk", "_pk1");
        }
        else
        {
          value = colName.substring(0, colonIndex);
        }
      }
    }

    return value;
  }

  /**
   * Returns the trimmed field for a column and resolves references in it. It returns an empty
   * string when the row is too short. A non-empty *_mpk field becomes the mapped pk1, or
   * UnknownKeyMappingException is thrown when no earlier row supplied it. Two tables get
   * @@-separated substitutions, and values starting with @@ become config lookups. A column
   * missing from the header throws.
   */
  private String getDataValue(DataTemplate dataTemplate, List<String> dataList, String colName)
  {
    String value = null;

    int position = dataTemplate.getColumnPosition(colName);
    if (position < 0)
    {
      throw new RuntimeException("Column " + colName + " not found in datatemplate " + dataTemplate.getTableName() + ".");
    }

    // if the data file has missing columns then treat the column as a null
    // value
    if (position >= dataList.size())
    {
      return "";
    }

    value = dataList.get(position);

    // verify the parent mpk is valid
    // parent mpk is the <columnname>_mpk value that is specified in the data
    // file which is directly associated to a column.
    // For example, gradebook_mpk is associated to the column gradable_item_fk1.
    if (dataTemplate.getTableName().equals("layout_family") && colName.endsWith("module_mpk") && !value.equals(""))
    {
      // For layout_family, any column ending in module_mpk, including a name|module_mpk override,
      // is looked up as module_mpk:<value>.
      String mpkKey = "module_mpk" + ":" + value;
      value = _mpkMap.get(mpkKey);
      if (value == null)
      {
        throw new UnknownKeyMappingException("Requested data " + mpkKey + " not found in datatemplate.");
      }
    }
    else if (colName.endsWith("_mpk") && !value.equals(""))
    {
      String mpkColName = colName;

      // look for a column name override using the '|' character
      // for example (gradable_item_fk1|gradebook_mpk) = gradebook_mpk
      int colonIndex = colName.indexOf('|');
      if (colonIndex != -1)
      {
        // For example, gradable_item_fk1|gradebook_mpk with value 7 resolves the key
        // gradebook_mpk:7.
        mpkColName = colName.substring(colonIndex + 1);
      }
      String mpkKey = mpkColName + ":" + value;
      value = _mpkMap.get(mpkKey);
      if (value == null)
      {
        throw new UnknownKeyMappingException("Requested data " + mpkKey + " not found in datatemplate.");
      }
    }
    else if (dataTemplate.getTableName().equals("design_template_item") && colName.equals("label") && !value.equals(""))
    {
      // Each piece between @@ markers that is a whole mpk key is replaced by its pk1, and other
      // pieces are kept. For example, "@@gradebook_mpk:7@@ items" splits into "",
      // "gradebook_mpk:7" and " items", giving "1042 items".
      String[] splitValues = value.split("@@");
      String newValue = "";

      for (String splitValue : splitValues)
      {
        String tmp = _mpkMap.get(splitValue);
        if (tmp != null)
        {
          newValue = newValue + tmp;
        }
        else
        {
          newValue = newValue + splitValue;
        }
      }

      value = newValue;
    }
    else if (dataTemplate.getTableName().equals("score_provider") && colName.endsWith("_action") && !value.equals(""))
    {
      // Works the same way, but each piece is looked up in the config properties, so a piece such
      // as software_title becomes the title set by initLicenseInfo.
      String[] splitValues = value.split("@@");
      String newValue = "";

      for (String splitValue : splitValues)
      {
        String tmp = _bbConfigProperties.getProperty(splitValue, null);
        if (tmp != null)
        {
          newValue = newValue + tmp;
        }
        else
        {
          newValue = newValue + splitValue;
        }
      }

      value = newValue;
    }    
    // change column name substitution tokens to based upon configuration values
    // for example, @@runtime.db.name@@ becomes the lower-cased schema name
    else if (value.startsWith("@@"))
    {
      // The key is the text between the leading @@ and the last two characters. An unknown key
      // leaves the original text in place; for example, @@missing@@ stays as is.
      String keyName = value.substring(2, value.length() - 2);
      value = _bbConfigProperties.getProperty(keyName, value);
    }

    if (value != null)
    {
      value = value.trim();
    }

    return value;
  }

  /**
   * Calls "<table>_cr" with every header column but the table's own _mpk column, mapped through
   * getColumnName, and returns the pk1 output parameter.
   */
  protected String insertViaProc(DataTemplate dataTemplate, List<String> dataList) throws SQLException
  {
    List<String> inParams = new ArrayList<String>();
    // Names and values are built in two passes over the same header order with the same skip, so
    // the i-th parameter name matches the i-th value.
    for (int i = 0; i < dataTemplate.getColumnNames().size(); i++)
    {
      if (dataTemplate.getColumnNames().get(i).equalsIgnoreCase(dataTemplate.getTableName() + "_mpk"))
      {
        continue;
      }
      inParams.add(getColumnName(dataTemplate, dataTemplate.getColumnNames().get(i)));
    }

    List<String> inValues = new ArrayList<String>();
    for (int i = 0; i < dataTemplate.getColumnNames().size(); i++)
    {
      if (dataTemplate.getColumnNames().get(i).equalsIgnoreCase(dataTemplate.getTableName() + "_mpk"))
      {
        continue;
      }
      inValues.add(getDataValue(dataTemplate, dataList, dataTemplate.getColumnNames().get(i)));
    }

    List<String> outParams = new ArrayList<String>();
    outParams.add("pk1");

    List<String> outValues = _dbSchema.executeStoredProcedure(dataTemplate.getTableName() + "_cr", inParams, inValues, outParams);

    // The single requested output parameter comes back first and is taken as the new row's pk1.
    return outValues.get(0);
  }

  protected String insertViaSQL(DataTemplate dataTemplate, List<String> dataList) throws SQLException
  {
    String pk1 = null;

    if (_dbSchema.isOracle() && dataTemplate.getColumnPosition("pk1") < 0)
    {
      // insert the sequence value of the table
      StringBuilder sql = new StringBuilder();
      sql.append("select ").append(dataTemplate.getTableName()).append("_seq.nextval from dual");

      pk1 = _dbSchema.executeSingleValueQuery(sql.toString(), new ArrayList<String>());
    }

    // insert the data row
    List<String> sqlParams = new ArrayList<String>();
    StringBuilder colNames = new StringBuilder();
    StringBuilder colValues = new StringBuilder();

    // Repeats the earlier test so the sequence value and its pk1 column and placeholder come
    // first, ahead of the header columns bound in the loop below.
    if (_dbSchema.isOracle() && dataTemplate.getColumnPosition("pk1") < 0)
    {
      colNames.append("pk1, ");
      colValues.append("?, ");
      sqlParams.add(pk1);
    }

    boolean needsPreceedingComma = false;

    for (int i = 0; i < dataTemplate.getColumnNames().size(); i++)
    {
      String colName = dataTemplate.getColumnNames().get(i);

      // exclude the _mpk column
      if (colName.equalsIgnoreCase(dataTemplate.getTableName() + "_mpk"))
      {
        continue;
      }

      if (needsPreceedingComma)
      {
        colNames.append(" ,");
        colValues.append(" ,");
      }

      sqlParams.add(getDataValue(dataTemplate, dataList, colName));
      colNames.append(getColumnName(dataTemplate, colName));
      colValues.append("?");
      
      needsPreceedingComma = true;
    }

    StringBuilder sql = new StringBuilder();
    
    // on SQL server, we'll need to turn identity insert on
    if (_dbSchema.isSqlServer() && dataTemplate.getColumnPosition("pk1") >= 0)
    {
      sql.append("SET IDENTITY_INSERT " + dataTemplate.getTableName() + " ON;");
    }
    
    sql.append("insert into ");
    sql.append(dataTemplate.getTableName());
    sql.append("(");
    sql.append(colNames.toString());
    sql.append(") values (");
    sql.append(colValues.toString());
    sql.append(")");

    // on SQL server, we'll need to turn identity insert off
    if (_dbSchema.isSqlServer() && dataTemplate.getColumnPosition("pk1") >= 0)
    {
      sql.append("; SET IDENTITY_INSERT " + dataTemplate.getTableName() + " OFF;");
    }
    
    _dbSchema.executeUpdate(sql.toString(), sqlParams);
    
    if (_dbSchema.isSqlServer())
    {
      // Read after every SQL Server insert, including inserts where the header supplied pk1
      // itself.
      pk1 = _dbSchema.executeSingleValueQuery("select @@identity", new ArrayList<String>());
    }

    return pk1;
  }
  
  /**
   * Unchecked, so it passes out of getDataValue's callers without being declared. removeDataRow
   * catches it to skip rows with an unmapped parent reference, while update lets it end the run.
   */
  private static class UnknownKeyMappingException extends RuntimeException
  {
    private static final long serialVersionUID = 0L;
    
    public UnknownKeyMappingException(String message)
    {
      super(message);
    }
  }
}
