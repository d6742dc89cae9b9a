/*
 * Brings a live database schema in line with the XML schema definitions and SQL files found in one
 * or more schema directories. If a schema directory has a sibling "common" directory, a nested
 * updater runs that directory first. update() drives a fixed sequence: pre-update scripts,
 * parsing, queuing character-type conversions per table, running those conversions on a small set
 * of worker threads, then reconciling tables, columns, indexes, primary, unique and foreign keys,
 * Oracle sequences, stored code and views, further scripts and finally data templates. The
 * conversion queue, its shared iterator and the recorded failure are instance fields shared by the
 * workers, so the queue must be complete before the workers start. Database type names are
 * resolved once in the constructor and lowercased for prefix matching.
 */
package blackboard.db.schema;

import blackboard.base.InitializationException;
import blackboard.db.datatemplate.DataTemplateUpdater;
import blackboard.db.logging.DbSchemaLogger;
import blackboard.db.schema.impl.AbstractDbSchema;
import blackboard.db.schema.impl.MSSqlSchema;
import blackboard.db.schema.impl.OracleSchema;
import blackboard.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class DbSchemaUpdater extends DbSchemaLogger
{
    /**
     * Directories scanned in list order for schema XML, entity folders, manifests and templates;
     * update() reads the first entry's name, so the list must not be empty when it runs.
     */
    private final List<File> _schemaDirs;
    private final DbSchema _dbSchema;
    /**
     * Shared with nested updaters and the data-template updater; the constructor writes the
     * default instance name into it, so the caller's object is modified.
     */
    private final Properties _bbConfigProps;
    private final String _bbuid;
    /**
     * Appended to entity folder names and to file names listed in custom SQL manifests; empty when
     * not given.
     */
    private final String _fileNameSuffix;
    /**
     * Database-specific names for the generic types, lowercased once here so
     * doInternationalizationConversion can match current column types by prefix.
     */
    protected String IMAGE;
    protected String VARCHAR;
    protected String NVARCHAR;
    protected String TEXT;
    protected String NTEXT;
    protected String NUMBER;
    protected String FLOAT;
    protected String INTEGER;
    /**
     * Pending conversions grouped by lowercased table name; the comparator decides the order in
     * which worker threads receive tables. Filled by internationalizeTable and drained through
     * nextTablesConversions.
     */
    protected TreeMap<String, List<ConversionProcedureInvocation>> _conversionsByTable
								  = new TreeMap<String, List<ConversionProcedureInvocation>>(new TableNameComparator());

    /**
     * Property key, also used as the @@...@@ placeholder name in .sql.template files.
     */
    private static final String TEMPLATE_DEFAULT_VI = "runtime.db.default_vi";

    /**
     * Creates an updater for the given schema directories.
     *
     * @param schemaDirs - List of Files to search for common and product specific schema files.
     * @param dbSchema - DbSchema implementation for the database you wish to update.
     * @param bbConfigProps - configuration properties
     * @param bbuid - Blackboard Unique Identifier (substituted into SQL templates).
     * @param fileNameSuffix - A string to append to schema related file names (e.g. "_112")
     */
    public DbSchemaUpdater(List<File> schemaDirs, DbSchema dbSchema, Properties bbConfigProps, String bbuid, String fileNameSuffix)
    {
        _schemaDirs = schemaDirs;
        _dbSchema = dbSchema;
        _bbConfigProps = bbConfigProps;
        // Storing the derived instance name in the properties makes it available to template
        // substitution in executeEntitySql and to every other reader of these properties.
        String identifier = _bbConfigProps.getProperty("bbconfig.database.identifier");
        _bbConfigProps.setProperty(TEMPLATE_DEFAULT_VI, AbstractDbSchema.getDefaultInstanceName(identifier));
        _bbuid = bbuid;
        _fileNameSuffix = fileNameSuffix;

        IMAGE = dbSchema.getImplDataType("image").toLowerCase();
        VARCHAR = dbSchema.getImplDataType("varchar").toLowerCase();
        NVARCHAR = dbSchema.getImplDataType("nvarchar").toLowerCase();
        TEXT = dbSchema.getImplDataType("text").toLowerCase();
        NTEXT = dbSchema.getImplDataType("ntext").toLowerCase();
        NUMBER = dbSchema.getImplDataType("number").toLowerCase();
        FLOAT = dbSchema.getImplDataType("float").toLowerCase();
        INTEGER = dbSchema.getImplDataType("int").toLowerCase();
    }

    /**
     * Creates an updater for the given schema directories, without a file name suffix.
     *
     * @param schemaDirs - List of Files to search for common and product specific schema files.
     * @param dbSchema - DbSchema implementation for the database you wish to update.
     * @param bbConfigProps - configuration properties
     * @param bbuid - Blackboard Unique Identifier (substituted into SQL templates).
     */
    public DbSchemaUpdater(List<File> schemaDirs, DbSchema dbSchema, Properties bbConfigProps, String bbuid)
    {
        this(schemaDirs, dbSchema, bbConfigProps, bbuid, "");
    }

    /**
     * Same as the 4 parameter constructor, except takes a single File rather than a list.
     * @param schemaDir - Schema directory.
     * @param dbSchema - DbSchema instance.
     * @param bbConfigProps - configuration properties
     * @param bbuid - Blackboard Unique Identifier (substituted into SQL templates).
     */
    public DbSchemaUpdater(File schemaDir, DbSchema dbSchema, Properties bbConfigProps, String bbuid)
    {
        // Passes a new list and then adds the directory to it; this works because _schemaDirs
        // holds the very list handed to the main constructor.
        this(new ArrayList<File>(), dbSchema, bbConfigProps, bbuid);
        _schemaDirs.add(schemaDir);
    }

    /**
     * Update the database to match the desired schema and data described in one or more schema directories.
     */
    public void update() throws SQLException, ParserConfigurationException, SAXException, IOException, InitializationException
    {
        // The label reads the first directory's name, so at least one directory is required.
        startTiming("overall update of schema in " + _dbSchema.getSchemaName() + " (" + _schemaDirs.get(0).getName() + ")");

        for (File schemaDir : _schemaDirs) // update the sibling "common" schema first, if there is one
        {
            // A common directory never looks for another common sibling, which keeps the recursion
            // one level deep.
            if (schemaDir.getName().equals("common"))
            {
                continue;
            }

            File commonSchemaDir = new File(schemaDir.getParentFile(), "common");
            if (commonSchemaDir.exists())
            {
                // The nested updater uses the four-argument constructor, so no file name suffix
                // applies to the common directory, and it logs through this updater's logger.
                DbSchemaUpdater commonSchemaUpdater = new DbSchemaUpdater(commonSchemaDir, _dbSchema, _bbConfigProps, _bbuid);
                commonSchemaUpdater.setLogger(getLogger());
                commonSchemaUpdater.update();
            }
        }

        // Scripts listed in pre_update_sql/manifest.txt run before any schema comparison or
        // change.
        executeCustomSql("pre_update_sql");

        SchemaXmlParser schemaXmlParser = new SchemaXmlParser(this);
        SchemaDefinition schemaDef = schemaXmlParser.parse(_schemaDirs);

        List<TableDefinition> tableDefs = schemaDef.getTableDefinitions();

        // First pass only queues conversions for existing tables and drops the indexes and
        // constraints that would block them; nothing is converted yet.
        for (int i = 0; i < tableDefs.size(); i++)
        {
            TableDefinition desiredTableDef = tableDefs.get(i);
            internationalizeTable(_dbSchema, desiredTableDef);
        }

        // start processing threads for conversions        
        int threadCount = 2;
        String strThreadCount = System.getenv("conversion_thread_count");
        try
        {
        	threadCount = Integer.parseInt(strThreadCount);
        }
        catch (NumberFormatException e) {} // just use the default
        
        // Clamped to 1..8: for example "12" gives 8, and "0" or "-3" give 1.
        if (threadCount < 1) threadCount = 1;
        if (threadCount > 8) threadCount = 8;

        logDebug("Conversion Processing Threads: " + threadCount);
        
        List<Thread> processingThreads = new ArrayList<Thread>();
		try
		{
	        // Each worker pulls whole tables from the shared queue until the queue is empty or a
	        // failure is recorded; join waits for all workers before any structural change is
	        // made.
	        for (int i=0; i<threadCount; i++)
	        {
	    		Thread t = new Thread(new ConversionProcessor(this, i), "ConversionProcessor");
	    		t.start();
	    		processingThreads.add(t);
	        }
	        
	        for (Thread t : processingThreads)
	        {
	        	t.join();
	        }
		}
		catch (InterruptedException e)
		{
			// An interrupt of the waiting thread is rethrown unchecked because update() does not
			// declare InterruptedException.
			throw new RuntimeException(e);
		}
        
        // A SQLException recorded by a worker is rethrown only after every worker has finished, so
        // none of the later steps run after a failed conversion.
        if (_conversionException != null)
        {
            throw _conversionException;
        }
        
        // Second pass, per table: columns first, then indexes, then the primary key and unique
        // constraints, so the index and key checks see the columns they name.
        for (int i = 0; i < tableDefs.size(); i++)
        {
            TableDefinition desiredTableDef = tableDefs.get(i);
            updateTableAndColumns(_dbSchema, desiredTableDef);
            updateIndexes(_dbSchema, desiredTableDef);			// make sure unique indexes are created
            updatePrimaryKey(_dbSchema, desiredTableDef);
            updateUniqueConstraints(_dbSchema, desiredTableDef);
        }

        for (int i = 0; i < tableDefs.size(); i++) // so foreign keys can refer to other tables
        {
            TableDefinition desiredTableDef = tableDefs.get(i);
            updateForeignKeys(_dbSchema, desiredTableDef);
        }

        // Sequences are handled only on Oracle; a null SQL from getCreateSequenceSql means there
        // is nothing to run for that definition.
        if (_dbSchema.isOracle())
        {
            List<SequenceDefinition> seqDefs = schemaDef.getSequenceDefinitions();

            for (SequenceDefinition def : seqDefs)
            {
                String sql = OracleSchema.getCreateSequenceSql(def);

                if (null != sql)
                {
                    logDebug("creating sequence " + def.getSequenceName());
                    _dbSchema.executeSQL(sql);
                }
            }
        }

        // Runs only when the first directory is not a common directory. It submits a daily Oracle
        // job that calls cnv_drop_unused_columns, but only if that procedure exists and no such
        // job is registered yet. The first run is at trunc(sysdate) + 1/24, which is one hour
        // after midnight of the current day. Each run schedules the next at SYSDATE + 1, one day
        // later.
        if (_dbSchema.isOracle() && !_schemaDirs.get(0).getName().equals("common"))
        {
            StringBuilder sb = new StringBuilder();
            sb.append("DECLARE ");
            sb.append("   v_job number; ");
            sb.append("   v_job_count integer; ");
            sb.append("   v_proc_count integer; ");
            sb.append("BEGIN ");
            sb.append("   select count(*) into v_job_count from user_jobs where what = 'cnv_drop_unused_columns;'; ");
            sb.append("   select count(*) into v_proc_count from user_procedures where object_name='CNV_DROP_UNUSED_COLUMNS'; ");
            sb.append("   if (v_job_count = 0 and v_proc_count=1) then ");
            sb.append("      DBMS_JOB.SUBMIT(v_job,'cnv_drop_unused_columns;',trunc(sysdate) + 1/24,'SYSDATE + 1'); ");
            sb.append("   end if; ");
            sb.append("END; ");
            _dbSchema.executeUpdate(sb.toString(), new ArrayList<>());
        }

        // Packages go before package bodies, and stored code goes before views and triggers, so
        // each kind is created after the kinds listed above it.
        updateEntities("PACKAGE");
        updateEntities("PACKAGE BODY");
        updateEntities("FUNCTION");
        updateEntities("PROCEDURE");
        updateEntities("VIEW");
        updateEntities("TRIGGER");

        executeCustomSql("post_schema_update_sql");

        // Data templates run after all structure and code objects exist and after
        // post_schema_update_sql; post_update_sql runs last.
        DataTemplateUpdater dataTemplateUpdater = new DataTemplateUpdater(_schemaDirs, _dbSchema, _bbConfigProps, this);
        dataTemplateUpdater.update();

        executeCustomSql("post_update_sql");

        stopTiming();
    }

    /**
     * Remove all default/seed data associated with this schema.
     */
    public void remove() throws IOException
    {
        // Delegates to DataTemplateUpdater with the same directories, schema and properties that
        // update() uses.
        DataTemplateUpdater dataTemplateUpdater = new DataTemplateUpdater(_schemaDirs, _dbSchema, _bbConfigProps, this);
        dataTemplateUpdater.removeAllData();
    }

    /**
     * @param entityType - Package, Package Body, Function, Procedure, Trigger, or View.
     */
    public void updateEntities(String entityType) throws IOException, SQLException
    {
        // Maps each entity type to its folder name, with the suffix appended: PROCEDURE with
        // suffix "_112" reads stored_procedures_112.
        Map<String, String> dirMapping = new HashMap<String, String>();
        dirMapping.put("FUNCTION", "functions");
        dirMapping.put("PACKAGE", "packages");
        dirMapping.put("PACKAGE BODY", "package_bodies");
        dirMapping.put("PROCEDURE", "stored_procedures");
        dirMapping.put("TRIGGER", "triggers");
        dirMapping.put("VIEW", "views");
        String dirName = dirMapping.get(entityType) + _fileNameSuffix;

        if (dirName != null)
        {
            // creation-order.txt lists files that must run before the rest, one per line and
            // trimmed; entries that name missing files are skipped.
            List<File> preCreateList = new ArrayList<File>();
            List<File> entityFiles = new ArrayList<File>();

            for (File schemaDir : _schemaDirs)
            {
                File entitiesDir = new File(schemaDir, dirName);
                if (entitiesDir.exists())
                {
                    File creationOrderFile = new File(entitiesDir, "creation-order.txt");
                    if (creationOrderFile.exists())
                    {
                        // The reader is closed in finally, so a read error does not leave the file
                        // open.
                        BufferedReader buffReader = new BufferedReader(new FileReader(creationOrderFile));
                        try
                        {
                            String sTmp = "";

                            while (sTmp != null)
                            {
                                sTmp = buffReader.readLine();
                                if (sTmp != null)
                                {
                                    File tempFile = new File(entitiesDir, sTmp.trim());
                                    if (tempFile.exists())
                                        preCreateList.add(tempFile);
                                }
                            }
                        }
                        finally
                        {
                            if (buffReader != null)
                            {
                                buffReader.close();
                            }
                        }
                    }

                    // Every file in the folder is collected, including creation-order.txt itself;
                    // executeEntitySql ignores anything not ending in .sql or .sql.template.
                    // listFiles gives no guaranteed order.
                    entityFiles.addAll(Arrays.asList(entitiesDir.listFiles()));
                }
            }

            // Just in case there are duplicates in creation list & directory list, use
            // a set to make sure we don't execute the creation ddl twice.
            Set<File> preCreatedFileSet = new HashSet<File>();

            // Ordered files run first, across all schema directories, in the order they were read;
            // the set then keeps the full listing from running them a second time.
            for (File entityFile : preCreateList)
            {
                executeEntitySql(entityType, entityFile);
                preCreatedFileSet.add(entityFile);
            }

            for (File entityFile : entityFiles)
            {
                if (!preCreatedFileSet.contains(entityFile))
                    executeEntitySql(entityType, entityFile);
            }
        }
    }

    protected void executeEntitySql(String entityType, File entityFile) throws IOException, SQLException
    {
        // The name is lowercased, so the extension checks ignore case and the derived entity name
        // is lowercase.
        String fileName = entityFile.getName().toLowerCase();

        if (fileName.endsWith(".sql") || fileName.endsWith(".sql.template"))
        {
            String entityName = null;
            String entityBody = MiscUtil.readStringFromFile(entityFile);

            if (fileName.endsWith(".sql"))
            {
                // Strips the 4-character .sql, so get_user.sql gives get_user.
                entityName = fileName.substring(0, fileName.length() - 4);
            }
            else if (fileName.endsWith(".sql.template"))
            {
                // Strips the 13-character .sql.template, so get_user.sql.template gives get_user.
                // Only template files get placeholder substitution.
                entityName = fileName.substring(0, fileName.length() - 13);

                if (_bbuid != null)
                {
                    // replaceAll treats its first argument as a regular expression; these
                    // placeholders contain no special characters, so they match literally.
                    entityBody = entityBody.replaceAll("@@runtime.bbuid@@", _bbuid);
                }

                entityBody = entityBody.replaceAll("@@runtime.db.name@@", _dbSchema.getSchemaName());
                entityBody = entityBody.replaceAll("@@runtime.db.stats.name@@", _dbSchema.getStatsSchemaName());
                entityBody = entityBody.replaceAll("@@" + TEMPLATE_DEFAULT_VI + "@@", _bbConfigProps.getProperty(TEMPLATE_DEFAULT_VI));
            }

            // On SQL Server the existing object with this name and type is dropped before the body
            // runs.
            if (_dbSchema.isSqlServer())
            {
                ((MSSqlSchema) _dbSchema).dropEntity(entityName, entityType);
            }

            logDebug("creating/replacing " + entityType + " " + entityName);
            _dbSchema.executeSQL(entityBody);
        }
    }

    /**
     * Create or update desiredTableDef's table and columns in dbSchema.
     * 
     * @param dbSchema
     * @param desiredTableDef
     * @throws SQLException
     */
    public void updateTableAndColumns(DbSchema dbSchema, TableDefinition desiredTableDef) throws SQLException
    {
        // The definition may come from the schema's cache; methods clear it with
        // clearTableDefinitionByName after changes that would make it stale.
        TableDefinition currentTableDef = dbSchema.getTableDefinitionByName(desiredTableDef.getTableName());

        List<ColumnDefinition> currentColumns = currentTableDef.getColumnDefinitions();

        // No columns means the table does not exist yet, so the whole desired definition is
        // created; update() reconciles indexes and constraints afterwards.
        if (currentColumns.size() == 0)
        {
            logDebug("creating table " + desiredTableDef.getTableName());
            dbSchema.createTable(desiredTableDef); // we'll update the indexes and constraints later
        }
        else
        {
            // Only desired columns are examined; columns that exist in the database but not in the
            // definition are left untouched.
            List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();
            logDebug("updating table " + desiredTableDef.getTableName() + ", " + desiredColumns.size() + " column(s)");

            for (int j = 0; j < desiredColumns.size(); j++)
            {
                ColumnDefinition desiredColumn = desiredColumns.get(j);
                ColumnDefinition currentColumn = currentTableDef.getColumnDefinition(desiredColumn.getColumnName());

                if (currentColumn == null)
                {
                    StringBuilder logMessage = new StringBuilder();
                    logMessage.append("altering table ");
                    logMessage.append(desiredTableDef.getTableName());
                    logMessage.append(" adding column ");
                    logMessage.append(desiredColumn.getColumnName());
                    logMessage.append(" as ");
                    logMessage.append(dbSchema.getImplDataType(desiredColumn.getDataType()));
                    logMessage.append(desiredColumn.isNullable() ? " NULL " : " NOT NULL ");
                    logMessage.append(" DEFAULT ");
                    logMessage.append(desiredColumn.getDefaultValue());
                    logDebug(logMessage.toString());

                    dbSchema.addColumn(desiredColumn);
                }
                else
                {
                    // A desired default is compared with equals. With no desired default, any
                    // current default counts as a change: desired null against current '0' on an
                    // int column triggers an alter.
                    boolean defaultChanged = false;
                    if (desiredColumn.getDefaultValue() != null)
                    {
                        defaultChanged = !desiredColumn.getDefaultValue().equals(currentColumn.getDefaultValue());
                    }
                    else
                    {
                        // a current default on a rowversion column does not count as a change
                        defaultChanged = (null != currentColumn.getDefaultValue() && !"rowversion".equalsIgnoreCase(desiredColumn.getDataType()));
                    }

                    // The desired generic type is mapped to the implementation type before
                    // comparison, so both sides use the database's own type names.
                    if (!dbSchema.getImplDataType(desiredColumn.getDataType()).equals(currentColumn.getImplDataType())
                                               || desiredColumn.isNullable() != currentColumn.isNullable()
                                               || defaultChanged)
                    {
                        alterColumnDefinition(desiredTableDef.getTableName(), dbSchema, currentColumn, desiredColumn);
                    }

                    boolean dropCkConst = false;
                    boolean addCkConst = false;

                    // Check constraints are compared by their accepted-value sets, ignoring order.
                    // Desired {A,B} against current {B,A} is equal. Desired {A,B} against current
                    // {A,C} has the same size but B is missing, so the old constraint is dropped
                    // and the new one added.
                    if (desiredColumn.getCheckValueConstraint() == null && currentColumn.getCheckValueConstraint() != null)
                    {
                        dropCkConst = true;
                    }
                    else if (desiredColumn.getCheckValueConstraint() != null && currentColumn.getCheckValueConstraint() == null)
                    {
                        addCkConst = true;
                    }
                    else if (desiredColumn.getCheckValueConstraint() != null && currentColumn.getCheckValueConstraint() != null)
                    {
                        boolean constsDiffer = false;

                        if (desiredColumn.getCheckValueConstraint().getAcceptedValues().size() != currentColumn.getCheckValueConstraint().getAcceptedValues().size()) constsDiffer = true;
                        else
                        {
                            for (String acceptedValue : desiredColumn.getCheckValueConstraint().getAcceptedValues())
                            {
                                if (!currentColumn.getCheckValueConstraint().getAcceptedValues().contains(acceptedValue)) constsDiffer = true;
                            }
                        }

                        dropCkConst = constsDiffer;
                        addCkConst = constsDiffer;
                    }

                    if (dropCkConst)
                    {
                        dbSchema.dropConstraint(currentColumn.getCheckValueConstraint());
                    }

                    if (addCkConst)
                    {
                        dbSchema.addConstraint(desiredColumn.getCheckValueConstraint());
                    }

                    // Only a difference in sequence cache, on a sequence with the same name, is
                    // altered here; a missing or differently named current sequence is left alone.
                    SequenceDefinition desiredSequence = desiredColumn.getSequence();
                    
                    if (null != desiredSequence)
                    {
                        SequenceDefinition currentSequence = currentColumn.getSequence();
                        
                        if (null != currentSequence &&
                                StringUtil.isEqual(currentSequence.getSequenceName(), desiredSequence.getSequenceName()) &&
                                !StringUtil.isEqual(currentSequence.getSequenceCache(), desiredSequence.getSequenceCache()))
                        {
                            dbSchema.alterSequenceDefinition(desiredSequence);
                        }
                    }
                }
            }
        }
    }

    /**
     * Alter the given column definition. 
     * 
     * <p>If the call generated an ORA-01440 error, the column is converted
     * right away by the cnv_between_numeric stored procedure and the cached
     * table definition is cleared.
     */
    protected void alterColumnDefinition(String tableName, DbSchema dbSchema, ColumnDefinition currentColumn, ColumnDefinition desiredColumn) throws SQLException
    {
        StringBuilder logMessage = new StringBuilder();
        logMessage.append("altering table ");
        logMessage.append(tableName);
        logMessage.append(" altering column ");
        logMessage.append(desiredColumn.getColumnName());
        logMessage.append(" from ");
        logMessage.append(currentColumn.getImplDataType());
        logMessage.append(currentColumn.isNullable() ? " NULL " : " NOT NULL ");
        logMessage.append(" DEFAULT ");
        logMessage.append(currentColumn.getDefaultValue());
        logMessage.append(" to ");
        logMessage.append(dbSchema.getImplDataType(desiredColumn.getDataType()));
        logMessage.append(desiredColumn.isNullable() ? " NULL " : " NOT NULL ");
        logMessage.append(" DEFAULT ");
        logMessage.append(desiredColumn.getDefaultValue());

        // The full from/to description doubles as the timing label.
        startTiming(logMessage.toString());

        try
        {
            dbSchema.alterColumn(desiredColumn, currentColumn);
        }
        catch (SQLException sqle)
        {
            // on ORA-01440 fall back to the numeric conversion procedure
            if (sqle.getMessage().contains("ORA-01440"))
            {
                // Built like a queued conversion but executed at once on the main connection, not
                // added to _conversionsByTable. Parameters pair by position: table_name,
                // column_name and new_data_type match the three values added below.
                ConversionProcedureInvocation cpi = new ConversionProcedureInvocation();

                cpi.tableName = desiredColumn.getTableName().toLowerCase();
                cpi.columnName = desiredColumn.getColumnName().toLowerCase();
                cpi.inParameterNames.add("table_name");
                cpi.inParameterNames.add("column_name");
                cpi.inParameterNames.add("new_data_type");

                cpi.inParameterValues.add(tableName);
                cpi.inParameterValues.add(desiredColumn.getColumnName());
                cpi.inParameterValues.add(dbSchema.getImplDataType(desiredColumn.getDataType()));

                cpi.procedureName = "cnv_between_numeric";
                cpi.logMessage = logMessage.toString();
                _dbSchema.executeStoredProcedure(cpi.procedureName, cpi.inParameterNames, cpi.inParameterValues, cpi.outParameterNames);

                // The cached definition is cleared because the procedure changed the column
                // outside alterColumn.
                _dbSchema.clearTableDefinitionByName(tableName);
            }
            else
            {
                // Any other SQL error propagates and stops the update.
                throw sqle;
            }
        }

        stopTiming();

    }

    /**
     * If desiredTableDef corresponds to an existing table (currentTableDef) in dbSchema, queue the
     * conversions needed to internationalize its character data columns (e.g. to nvarchar or ntext).
     *
     * @param dbSchema
     * @param desiredTableDef
     * @throws SQLException
     */
    public void internationalizeTable(DbSchema dbSchema, TableDefinition desiredTableDef) throws SQLException
    {
        // Called before updateTableAndColumns in update(), so it sees column types as they are
        // before any alter.
        TableDefinition currentTableDef = dbSchema.getTableDefinitionByName(desiredTableDef.getTableName());
        List<ColumnDefinition> currentColumns = currentTableDef.getColumnDefinitions();

        // A table that does not exist yet is skipped; it is later created with the desired types
        // directly.
        if (currentColumns.size() != 0)
        {
            logInfo("checking table " + desiredTableDef.getTableName() + " is internationalized");
            List<ColumnDefinition> desiredColumns = desiredTableDef.getColumnDefinitions();

            for (int j = 0; j < desiredColumns.size(); j++)
            {
                ColumnDefinition desiredColumn = desiredColumns.get(j);
                ColumnDefinition currentColumn = currentTableDef.getColumnDefinition(desiredColumn.getColumnName());

                // Columns missing from the current table are skipped; updateTableAndColumns adds
                // them later.
                if (currentColumn != null)
                {
                    doInternationalizationConversion(dbSchema, currentTableDef, currentColumn, desiredColumn);
                }
            }
        }
    }

    /**
     * Chooses at most one conversion procedure from the current and desired implementation types.
     * It queues that conversion for the worker threads and drops the indexes and constraints on
     * the column that would restrict it.
     */
    private void doInternationalizationConversion(DbSchema dbSchema, TableDefinition currentTableDef, ColumnDefinition currentColumn, ColumnDefinition desiredColumn)
    												                                                                                          throws SQLException
    {
        String desiredImplDataType = dbSchema.getImplDataType(desiredColumn.getDataType());
        String currentImplDataType = currentColumn.getImplDataType();

        ConversionProcedureInvocation cpi = new ConversionProcedureInvocation();

        cpi.tableName = desiredColumn.getTableName().toLowerCase();
        cpi.columnName = desiredColumn.getColumnName().toLowerCase();
        cpi.inParameterNames.add("table_name");
        cpi.inParameterNames.add("column_name");
        // table_name and column_name pair by position with these values; the branches below may
        // append new_length.
        cpi.inParameterValues.add(desiredColumn.getTableName());
        cpi.inParameterValues.add(desiredColumn.getColumnName());

        // Types are matched by lowercased prefix against the names resolved in the constructor, so
        // a length suffix such as nvarchar(255) still matches; the first matching branch wins.
        if (currentImplDataType.toLowerCase().startsWith(TEXT) && desiredImplDataType.toLowerCase().startsWith(IMAGE))
        {
            cpi.procedureName = "cnv_text_to_image";
        }
        else if (currentImplDataType.toLowerCase().startsWith(TEXT) && desiredImplDataType.toLowerCase().startsWith(NTEXT))
        {
            cpi.procedureName = "cnv_text_to_ntext";
        }
        else if (currentImplDataType.toLowerCase().startsWith(TEXT) && desiredImplDataType.toLowerCase().startsWith(NVARCHAR))
        {
            cpi.inParameterNames.add("new_length");
            // For a desired type of nvarchar(255), getLengthFromDataType yields "255" as
            // new_length.
            cpi.inParameterValues.add(getLengthFromDataType(desiredColumn.getDataType()));
            cpi.procedureName = "cnv_text_to_nvarchar";
        }
        else if (currentImplDataType.toLowerCase().startsWith(VARCHAR) && desiredImplDataType.toLowerCase().startsWith(NTEXT))
        {
            cpi.procedureName = "cnv_varchar_to_ntext";
        }
        else if (currentImplDataType.toLowerCase().startsWith(NVARCHAR) && desiredImplDataType.toLowerCase().startsWith(NTEXT))
        {
            cpi.procedureName = "cnv_nvarchar_to_ntext";
        }
        else if (currentImplDataType.toLowerCase().startsWith(VARCHAR) && desiredImplDataType.toLowerCase().startsWith(NVARCHAR))
        {
            cpi.inParameterNames.add("new_length");
            cpi.inParameterValues.add(getLengthFromDataType(desiredColumn.getDataType()));
            cpi.procedureName = "cnv_varchar_to_nvarchar";
        }

        // Any other pairing, including unchanged types, queues nothing and leaves indexes and
        // constraints in place.
        if (cpi.procedureName == null) // nothing to convert
        {
            return;
        }

        StringBuilder logMessage = new StringBuilder();
        logMessage.append("converting datatype on table ");
        logMessage.append(currentTableDef.getTableName());
        logMessage.append(" column ");
        logMessage.append(desiredColumn.getColumnName());
        logMessage.append(" from ");
        logMessage.append(currentColumn.getImplDataType());
        logMessage.append(" to ");
        logMessage.append(dbSchema.getImplDataType(desiredColumn.getDataType()));

        cpi.logMessage = logMessage.toString();

        // Grouping per lowercased table name means one worker handles all the columns of a table
        // in sequence.
        List<ConversionProcedureInvocation> conversions = _conversionsByTable.get(cpi.tableName);
        if (conversions == null)
        {
        	conversions = new ArrayList<ConversionProcedureInvocation>();
        	_conversionsByTable.put(cpi.tableName, conversions);
        }
        
        conversions.add(cpi);
        
        // Dropped at queue time, before any conversion runs; updateIndexes, updatePrimaryKey and
        // updateUniqueConstraints later create any desired ones that are missing.
        dbSchema.dropRestrictingIndexesAndConstraintsOnColumn(currentTableDef, currentColumn);
    }

    /**
     * Shared by the worker threads: the iterator hands out tables, and a recorded failure tells
     * the other workers to stop taking new ones.
     */
    protected Iterator<List<ConversionProcedureInvocation>> _conversionsByTableItr = null;
    protected SQLException _conversionException = null;
    
    /**
     * Synchronized, so each table's list goes to exactly one worker. The iterator is created on
     * the first call, so every conversion must be queued before then; adding to the map afterwards
     * would invalidate the iterator. Returns null once every table has been handed out.
     */
    protected synchronized List<ConversionProcedureInvocation> nextTablesConversions() {
    	
    	if (_conversionsByTableItr == null) _conversionsByTableItr = _conversionsByTable.values().iterator();
    	
    	if (_conversionsByTableItr.hasNext()) return _conversionsByTableItr.next();
    	
    	return null;
    }
    
    /**
     * Update the indexes from desiredTableDef in dbSchema if necessary.
     *
     * @param schema
     * @param desiredTableDef <code>TableDefinition</code> from desired schema
     */
    public void updateIndexes(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
    {
        DbSchema.DatabaseType dbType = schema.getDatabaseType();
        List<IndexDefinition> indexes = desiredTableDef.getIndexDefinitions();
        TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());

        for (int i = 0; i < indexes.size(); i++)
        {
            IndexDefinition index = indexes.get(i);

            // Indexes not available for this database type are skipped.
            if (index.isAvailable(dbType))
            {
                // Current indexes with the same name or the same ordered columns are candidates;
                // identical ones are kept and the others dropped. Desired idx_a(col1,col2) against
                // current idx_b(col1,col2) matches by columns but differs by name, so idx_b is
                // dropped and idx_a created.
                List<IndexDefinition> matchingIndexes = getIndexesOnSameColumnSet(currentTableDef, index);
                boolean needToCreate = true;
                for (IndexDefinition matchingIndex : matchingIndexes)
                {
                    if (compareIndexDefinitions(matchingIndex, index))
                    {
                        needToCreate = false;
                    }
                    else
                    {
                        schema.dropIndex(matchingIndex);
                    }
                }
                if (needToCreate)
                {
                    startTiming("creating index [" + safeString(index.getIndexName()) + "] on " + index.getTableName());
                    schema.createIndex(index);
                    stopTiming();
                }
            }
        }
    }

    /**
     * Make sure the PK on the physical table is same as desired PK.
     * 
     * @param schema
     * @param desiredTableDef
     * @throws SQLException
     */
    private void updatePrimaryKey(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
    {
        PrimaryKeyConstraint pkConst = desiredTableDef.getPrimaryKeyConstraint();
        // Only a missing key is created. For an existing key, only the reverse-index flag is
        // reconciled, by rebuilding the index named after the constraint.
        if ((pkConst != null) && pkConst.isAvailable(schema.getDatabaseType()))
        {
            TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());
            PrimaryKeyConstraint currentPKConst = currentTableDef.getPrimaryKeyConstraint();
            if (currentPKConst == null)
            {
                startTiming("creating primary key [" + safeString(pkConst.getConstraintName()) + "] on " + pkConst.getTableName());
                schema.addConstraint(pkConst);
                // We want subsequent calls to the TableDefinition to reflect the new primary key.
                schema.clearTableDefinitionByName(desiredTableDef.getTableName());
                stopTiming();
            }
            else if (pkConst.getUseReverseIndex() != currentPKConst.getUseReverseIndex())
            {
                schema.rebuildIndex(pkConst.getConstraintName(), pkConst.getUseReverseIndex());
            }
        }
    }

    /**
     * Make sure the FKs corresponding to FKs from desiredTableDef exist and if not, create them.
     *
     * @param schema
     * @param desiredTableDef <code>TableDefinition</code> from desired schema
     */
    private void updateForeignKeys(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
    {
        List<ForeignKeyConstraint> fkConsts = desiredTableDef.getForeignKeyConstraints();
        TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());
        for (int i = 0; i < fkConsts.size(); i++)
        {
            ForeignKeyConstraint fkConst = fkConsts.get(i);

            if (fkConst.isAvailable(schema.getDatabaseType()))
            {
                // A foreign key is created only if no current one has the same ordered columns and
                // the same on-delete action; names are not compared here.
                List<ForeignKeyConstraint> matchingIndexes = (List<ForeignKeyConstraint>) getConstraintsOnSameColumnSet(currentTableDef.getForeignKeyConstraints(),
                        fkConst);
                if (matchingIndexes.size() == 0)
                {
                    startTiming("creating foreign key [" + safeString(fkConst.getConstraintName()) + "] on " + fkConst.getTableName());
                    // The second argument tells addConstraint whether the desired name is already
                    // used by a current foreign key on this table.
                    schema.addConstraint(fkConst, isConstraintNameDuplicated(currentTableDef.getForeignKeyConstraints(), fkConst));
                    stopTiming();
                }
            }
        }
    }

    /**
     * Make sure the UQs corresponding to UQs from desiredTableDef exist and if not, create them.
     * 
     * @param schema
     * @param desiredTableDef
     * @throws SQLException
     */
    private void updateUniqueConstraints(DbSchema schema, TableDefinition desiredTableDef) throws SQLException
    {
        List<UniqueConstraint> uqConsts = desiredTableDef.getUniqueConstraints();
        TableDefinition currentTableDef = schema.getTableDefinitionByName(desiredTableDef.getTableName());
        for (int i = 0; i < uqConsts.size(); i++)
        {
            UniqueConstraint uqConst = uqConsts.get(i);
            if (uqConst.isAvailable(schema.getDatabaseType()))
            {
                // Unique constraints match only on the same ordered column list; an existing
                // constraint on those columns keeps the desired one from being created.
                List<UniqueConstraint> matchingIndexes = (List<UniqueConstraint>) getConstraintsOnSameColumnSet(currentTableDef.getUniqueConstraints(),
                        uqConst);
                if (matchingIndexes.size() == 0)
                {
                    startTiming("creating unique constraint [" + safeString(uqConst.getConstraintName()) + "] on " + uqConst.getTableName());
                    schema.addConstraint(uqConst);
                    stopTiming();
                }
            }
        }
    }

    /**
     * @param tableDef - A <code>TableDefinition</code> from the <code>CurrentSchema</code>
     * @param index - An <code>IndexDefinition</code> from the <code>DesiredSchema</code> table definition
     * @return List of matching Indexes
     */
    private List<IndexDefinition> getIndexesOnSameColumnSet(TableDefinition tableDef, IndexDefinition index)
    {
        List<IndexDefinition> indexes = new ArrayList<IndexDefinition>();
        for (IndexDefinition currentIndexDef : tableDef.getIndexDefinitions())
        {
            boolean matchFound = true;
            // A case-insensitive name match selects the index whatever its columns. Otherwise the
            // columns must match in count and order, compared ignoring case.
            if (index.getIndexName().equalsIgnoreCase(currentIndexDef.getIndexName()))
            {
                matchFound = true;
            }
            else if (index.getColumnNames().size() != currentIndexDef.getColumnNames().size())
            {
                matchFound = false;
            }
            else
            {
                for (int i = 0; i < index.getColumnNames().size(); i++)
                {
                    if (!index.getColumnNames().get(i).equalsIgnoreCase(currentIndexDef.getColumnNames().get(i)))
                    {
                        matchFound = false;
                    }
                }
            }

            if (matchFound)
            {
                indexes.add(currentIndexDef);
            }
        }

        return indexes;
    }

    private boolean compareIndexDefinitions(IndexDefinition index1, IndexDefinition index2)
    {
        // Equal only if table, name, the reverse, unique and case-insensitive flags, and the
        // ordered column list all agree; names are compared ignoring case.
        if (index1.getTableName().equalsIgnoreCase(index2.getTableName())
                && index1.getIndexName().equalsIgnoreCase(index2.getIndexName()))
        {
            // verify the reverse index, unique index, case sensitive index settings
            if (index1.isReverse() == index2.isReverse() && index1.isUnique() == index2.isUnique()
                    && index1.isCaseInsensitive() == index2.isCaseInsensitive())
            {
                // verify the lists of columns
                if (index1.getColumnNames().size() != index2.getColumnNames().size())
                {
                    return false;
                }
                for (int i = 0; i < index1.getColumnNames().size(); i++)
                {
                    if (!index1.getColumnNames().get(i).equalsIgnoreCase(index2.getColumnNames().get(i)))
                    {
                        return false;
                    }
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }
        return true;
    }

    /**
     * @param currentConstraints - Constraints from a <code>TableDefinition</code> of the <code>CurrentSchema</code>
     * @param constToMatch - A constraint from <code>TableDefinition</code> from the <code>DesiredSchema</code>
     * @return List of matching constraints
     */
    private List<? extends Constraint> getConstraintsOnSameColumnSet(List<? extends Constraint> currentConstraints, Constraint constToMatch)
    {
        List<Constraint> matchingConstraints = new ArrayList<Constraint>();
        for (Constraint currentConst : currentConstraints)
        {
            boolean matchFound = true;

            // Columns must match in count and order and are compared case-sensitively, unlike
            // index matching. Two foreign keys with different on-delete actions never match, so
            // the desired one gets created.
            if (constToMatch.getColumnNames().size() != currentConst.getColumnNames().size())
            {
                matchFound = false;
            }
            else if (constToMatch instanceof ForeignKeyConstraint &&
                     currentConst instanceof ForeignKeyConstraint &&
                     ((ForeignKeyConstraint)constToMatch).getOnDelete() != ((ForeignKeyConstraint)currentConst).getOnDelete())
            {
                matchFound = false;
            }
            else
            {
                for (int i = 0; i < constToMatch.getColumnNames().size(); i++)
                {
                    if (!constToMatch.getColumnNames().get(i).equals(currentConst.getColumnNames().get(i)))
                    {
                        matchFound = false;
                    }
                }
            }

            if (matchFound)
            {
                matchingConstraints.add(currentConst);
            }
        }

        return matchingConstraints;
    }

    /**
     * If there is an existing constraint with the same name as the <code>constToMatch</code>, true will be returned.
     * @param currentConstraints - existing constraints
     * @param constToMatch - constraint whose name is looked for
     * @return true if the name is already used
     */
    private boolean isConstraintNameDuplicated(List<? extends Constraint> currentConstraints, Constraint constToMatch)
    {
        for (Constraint currentConst : currentConstraints)
        {
           // Exact, case-sensitive name comparison.
           if ( currentConst.getConstraintName().equals(constToMatch.getConstraintName()) )
           {
              return true;
           }
        }
        return false;
    }

    /**
     * @param dataType - ex. VARCHAR(80)
     * @return - 80
     */
    private String getLengthFromDataType(String dataType)
    {
        // Takes the text between the first '(' and the first ')', so VARCHAR(80) gives "80". A
        // type without parentheses makes substring throw StringIndexOutOfBoundsException.
        return dataType.substring(dataType.indexOf("(") + 1, dataType.indexOf(")"));
    }

    /**
     * Runs the scripts listed in manifest.txt under the named subfolder of each schema directory.
     * All manifests are read first; scripts then run in directory order and, within a directory,
     * in manifest order. Absent folders or manifests are skipped.
     */
    public void executeCustomSql(String dirName) throws IOException, SQLException
    {
        List<File> sqlFiles = new ArrayList<File>();

        for (File schemaDir : _schemaDirs)
        {
            File dir = new File(schemaDir, dirName);
            if (!dir.exists())
            {
                continue;
            }

            File manifest = new File(dir, "manifest.txt");
            if (!manifest.exists())
            {
                continue;
            }

            BufferedReader br = new BufferedReader(new FileReader(manifest));
            String strLine = "";

            while (strLine != null)
            {
                strLine = br.readLine();

                // Lines starting with # are ignored, and so are blank lines; the name is trimmed
                // only after the # check, so an indented # line is treated as a file name.
                if ((strLine != null) && !strLine.startsWith("#"))
                {
                    String sqlFileName = strLine.trim();

                    if (!sqlFileName.equals(""))
                    {
                        // The suffix goes after the whole listed name: with suffix "_112", the
                        // line fix.sql looks for fix.sql_112. Missing files are skipped without
                        // error.
                        File sqlFile = new File(dir, sqlFileName + _fileNameSuffix);
                        if (sqlFile.exists())
                        {
                            sqlFiles.add(sqlFile);
                        }
                    }
                }
            }
            
            br.close();
        }

        for (File sqlFile : sqlFiles)
        {
            logDebug("executing SQL script: " + dirName + "/" + sqlFile.getName());
            // The file is split into statements with the configuration properties; each statement
            // runs and is timed separately, labelled part 1, part 2 and so on.
            List<String> sqlCommands = MiscUtil.readSqlFromFile(sqlFile, _bbConfigProps);
            int stmtCount = 0;
            for (String sql : sqlCommands)
            {
                ++stmtCount;
                startTiming("script: " + dirName + "/" + sqlFile.getName() + " part " + stmtCount);
                _dbSchema.executeSQL(sql);
                stopTiming();
            }
        }
    }

    /**
     * One stored procedure call: parameter names and values pair by position, and out parameters
     * stay empty. tableName and columnName are lowercased and used for grouping and logging.
     */
    private static class ConversionProcedureInvocation
    {
        List<String> inParameterNames = new ArrayList<String>();
        List<String> inParameterValues = new ArrayList<String>();
        List<String> outParameterNames = new ArrayList<String>();
        String procedureName = null;
        String tableName = null;
        String columnName = null;
        String logMessage = null;
    }

    /**
     * Worker that drains the shared conversion queue table by table on its own connection,
     * recording a SQLException on the updater instead of throwing it.
     */
    private static class ConversionProcessor implements Runnable
    {
    	DbSchemaUpdater _dbSchemaUpdater;
    	int _threadNumber;
    	
		private ConversionProcessor(DbSchemaUpdater dbSchemaUpdater, int threadNumber) 
		{
			_dbSchemaUpdater = dbSchemaUpdater; 
			_threadNumber = threadNumber;
		}
    	
		@Override
		public void run() 
		{
			Connection con = null;
			
			try
			{				
				List<ConversionProcedureInvocation> tableConversions = null;				
				
				if (_threadNumber > 0)	// Conversion Thread 0 uses the main connection
					con = _dbSchemaUpdater._dbSchema.getConnection(true);
				else 
					con = _dbSchemaUpdater._dbSchema.getConnection();
				
				// The failure check comes before each new table, so once a worker sees a recorded
				// error it stops after finishing its current table.
				while (_dbSchemaUpdater._conversionException == null &&
					  (tableConversions = _dbSchemaUpdater.nextTablesConversions()) != null)
				{						
					String tableName = null;
					for (ConversionProcedureInvocation cpi : tableConversions)
					{
						tableName = cpi.tableName;
						_dbSchemaUpdater.startTiming("conversion of " + tableName + "." + cpi.columnName + " processed by " + _threadNumber + ": " + cpi.logMessage);
						_dbSchemaUpdater._dbSchema.executeStoredProcedure(	con,
																			cpi.procedureName,
																			cpi.inParameterNames,
																			cpi.inParameterValues,
																			cpi.outParameterNames);
						_dbSchemaUpdater.stopTiming();
					}
										
					// tableName stays null only for an empty list. The cache is cleared after the
					// table's last column, so later steps reread the converted types.
					if (tableName != null)
					{
						// clear the cached table definition while holding the DbSchema lock
						synchronized (_dbSchemaUpdater._dbSchema)
						{
							_dbSchemaUpdater._dbSchema.clearTableDefinitionByName(tableName);
						}
					}
				}
			}
			catch (SQLException e) 
			{
				// update() rethrows this after joining all workers; a later failure in another
				// worker overwrites an earlier one.
				_dbSchemaUpdater._conversionException = e; 
			}
			finally			
			{
				if (_threadNumber > 0)	// only close connections this thread opened itself
					_dbSchemaUpdater._dbSchema.closeConnection(con);
			}
		}
    }

    /**
     * <p>Orders table names so that tables with a special order value come before all
     * other tables; the remaining tables are ordered by name.</p> 
     */
    private static class TableNameComparator implements Comparator<String>, Serializable
    {
        private static final long serialVersionUID = 0L;

        /**
         * Listed tables sort before all others in ascending value, and unlisted names count as 0.
         * qti_asi_data (-100) against alpha (0) returns -100, so qti_asi_data comes first,
         * followed by qti_result_data (-99).
         */
        private static Map<String,Integer> ORDINAL_VALUE = new HashMap<String,Integer>();
        
        static
        {
            ORDINAL_VALUE.put("qti_asi_data", -100);
            ORDINAL_VALUE.put("qti_result_data", -99);
        }
        
        @Override
        public int compare( String comp1, String comp2 )
        {
            Integer i1 = ORDINAL_VALUE.get(comp1);
            Integer i2 = ORDINAL_VALUE.get(comp2);
            
            if (i1 == null) i1 = 0;
            if (i2 == null) i2 = 0;
            
            // Two unlisted names fall back to natural String order, so course sorts before users.
            if (i1 == 0 && i2 == 0) return comp1.compareTo(comp2);
            
            // All values are small, so the subtraction cannot overflow.
            return i1 - i2;
        }
        
    }
    
    private static String safeString(String str)
    {
        // Turns a null name into an empty string, so log labels show nothing instead of the text
        // null.
        return (str == null) ? "" : str;
    }
}
