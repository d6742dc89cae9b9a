/*
 * Turns one property attribute definition into database schema changes: an added column whose type
 * follows the definition's value type, plus a check constraint or foreign key for boolean,
 * formatted text and enumerated attributes. The constructor expands the definition into column and
 * constraint handlers and loads them into a creation chain and a deletion chain. Because of this,
 * an unsupported type fails when the handler is constructed, not when it is run. handleCreate,
 * rollbackCreate and handleRemove only forward to those chains. Each inner handler fetches its own
 * schema from the persistence service, applies one change and closes the schema again, so no
 * connection is shared between steps.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.db.BbDatabase;
import blackboard.db.schema.CheckValueConstraint;
import blackboard.db.schema.ColumnDefinition;
import blackboard.db.schema.Constraint;
import blackboard.db.schema.DbSchema;
import blackboard.db.schema.ForeignKeyConstraint;
import blackboard.persist.DatabaseContainer;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.service.AttributeModificationHandler;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.platform.persistence.PersistenceServiceFactory;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementation notes:
 * 
 * This class is tightly coupled with the PropertyAttributeDefinition class. Changes to how
 * PropertyAttributeDefinitions are created and their tables structured may have drastic
 * consequences.
 * 
 */
public class CustomAttributeDDLHandler implements AttributeModificationHandler
{
  /**
   * Supplies every table name, column name and value type used below; it is read only while the
   * constructor builds the chains.
   */
  private final PropertyAttributeDefinition _definition;
  /**
   * Both chains are filled in the constructor and hold the same handler objects, so the column
   * handler that creates a column is the one that later removes it.
   */
  private ChainedAttributeCreationHandler _creationHandler;
  private ChainedAttributeDeletionHandler _deletionHandler;
  
  /**
   * The only values the boolean check constraint lets into its char(1) column.
   */
  private static final String [] BOOLEAN_ACCEPTED_VALUES = {"Y", "N"};
  /**
   * The only values the check constraint lets into the second formatted text column, the
   * one-character type code.
   */
  private static final String [] FORMATTED_TEXT_TYPE_ACCEPTED_VALUES = {"H", "P", "S"};
  
  public CustomAttributeDDLHandler(PropertyAttributeDefinition definition)
  {
    _definition = definition;
    // Runs the whole expansion now, so an Id, TinyString, Enum or unknown value type throws from
    // the constructor and therefore from either factory method.
    buildCreateHandler();
  }
  
  private void buildCreateHandler()
  {
    List<AttributeModificationHandler> definitions = buildColumnDefinitions(_definition);
    
    _creationHandler = new ChainedAttributeCreationHandler();
    _deletionHandler = new ChainedAttributeDeletionHandler();
    
    // Only ColumnHandler and ConstraintHandler instances go into the chains; a handler of any
    // other class in the list would be left out of both.
    for(AttributeModificationHandler handler : definitions)
    {
      // Creation runs in definition order, deletion in reverse order.
      if(handler instanceof ColumnHandler)
      {
        // For a Boolean attribute the creation chain ends up column then constraint, and the
        // deletion chain constraint then column, so the check constraint is dropped before the
        // column it sits on.
        _creationHandler.addLast(handler);
        _deletionHandler.addFirst(handler);
      }
      else if(handler instanceof ConstraintHandler)
      {
        _creationHandler.addLast(handler);
        _deletionHandler.addFirst(handler);
      }
    }
  }
  
  /**
   * The enumerated flag is tested first, so an enumerated definition gets an int foreign key
   * column whatever its value type; Id value types are refused next, and only then does the switch
   * on value type pick the column shape.
   */
  private List<AttributeModificationHandler> buildColumnDefinitions(PropertyAttributeDefinition definition)
  {
    List<AttributeModificationHandler> definitions = new LinkedList<AttributeModificationHandler>();
    
    if (definition.isEnumerated())
    {
      definitions.addAll(getEnumerationDefinition(definition));
    }
    else if (definition.isIdValueType())
    {
      throw new IllegalArgumentException("Id definitions cannot be created.");
    }
    else
    {
      // Integer and Long both map to numeric and all three calendar types map to datetime, so
      // attributes of those types get identically typed columns.
      switch (definition.getValueType()) {
      case Boolean:
        definitions.addAll(getBooleanColumn(definition));
        break;
      case DateTime:
      case Time:
      case Date:
        definitions.addAll(getCalendarDefinition(definition));
        break;
      case TinyString: 
        throw new IllegalArgumentException("TinyString definitions cannot be created.");
      case Enum:
        throw new IllegalArgumentException("Enum definitions cannot be created.");
      case Float:
        definitions.addAll(getFloatDefinition(definition));
        break;
      case FormattedText:
        definitions.addAll(getFormattedTextColumns(definition));
        break;
      case Integer:
        definitions.addAll(getIntegerDefinition(definition));
        break;
      case Long:
        definitions.addAll(getLongDefinition(definition));
        break;
      case UnlimitedString:
        definitions.addAll(getUnlimitedStringColumn(definition));
        break;
      case LongString:
        definitions.addAll(getLongStringColumn(definition));
        break;
      case ShortString:
        definitions.addAll(getShortStringColumn(definition));
        break;
      case MediumString:
        definitions.addAll(getMediumStringColumn(definition));
        break;
      default:
        throw new IllegalStateException("Unknown ValueType: " + definition.getValueType());
      }
    }
  
    return definitions;
  }
  
  /**
   * Forwards to the creation chain; how a failing step is treated is up to
   * ChainedAttributeCreationHandler.
   */
  public void handleCreate() throws Exception
  {
    _creationHandler.handleCreate();
  }
  
  /**
   * Each inner rollback prints and swallows its own errors, so the column and constraint steps
   * never raise FatalRollbackException themselves.
   */
  public void rollbackCreate() throws FatalRollbackException
  {
    _creationHandler.rollbackCreate();
  }
  
  /**
   * Removal walks the separately ordered deletion chain, not the creation chain in reverse.
   */
  public void handleRemove() throws Exception
  {
    _deletionHandler.handleRemove();
  }
  
  /**
   * Constructs an int column and a foreign key constraint on it referencing enum_attribute_value.
   */
  private List<AttributeModificationHandler> getEnumerationDefinition(PropertyAttributeDefinition definition)
  {
    // The int column is tied by the key below to enum_attribute_value; only the referenced table
    // name is set on the constraint.
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "int");
    // The name is hashed from table name, column name and suffix, so its length stays the same
    // however long the table and column names are; see encodeName.
    String constraintName = encodeName(definition.getTableName() + definition.getColumnName() + "_fk");
    ForeignKeyConstraint fc = new ForeignKeyConstraint(constraintName
        , definition.getTableName()
        , Arrays.asList(new String[]{definition.getColumnName()})
        , false
        , ForeignKeyConstraint.OnDelete.NONE);
    fc.setReferencedTableName("enum_attribute_value");
    List<String> essentialColumns = Arrays.asList(new String[]{"pk1"});
    
    List<AttributeModificationHandler> handlers = new LinkedList<AttributeModificationHandler>();
    // Column before constraint, so creation adds the column before the key that is declared on it.
    handlers.add(new ColumnHandler(c));
    handlers.add(new ConstraintHandler(fc));
    return handlers;
  }
  
  private List<AttributeModificationHandler> getCalendarDefinition(PropertyAttributeDefinition definition)
  {
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "datetime");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getLongDefinition(PropertyAttributeDefinition definition)
  {
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "numeric");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getFloatDefinition(PropertyAttributeDefinition definition)
  {
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "float");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getIntegerDefinition(PropertyAttributeDefinition definition)
  {
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "numeric");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getFormattedTextColumns(PropertyAttributeDefinition definition)
  {
    List<AttributeModificationHandler> cols = new LinkedList<AttributeModificationHandler>();
    
    // Formatted text takes two columns: getColumnNames()[0] holds the text as ntext, and
    // getColumnNames()[1] holds a one-character type code limited to H, P or S.
    ColumnDefinition valueCol = buildColumnDefinition(definition.getTableName()
        , definition.getColumnNames()[0]
        , "ntext");
    ColumnDefinition typeCol = buildColumnDefinition(definition.getTableName()
        , definition.getColumnNames()[1]
        , "char(1)");
    // The name is hashed from the table name plus getColumnName(), while the constraint itself is
    // placed on getColumnNames()[1].
    String constraintName = encodeName(definition.getTableName() + definition.getColumnName() + "_cr");
    CheckValueConstraint constraint = new CheckValueConstraint(constraintName
        , definition.getTableName()
        , definition.getColumnNames()[1]
        , false);
    constraint.setAcceptedValues(Arrays.asList(FORMATTED_TEXT_TYPE_ACCEPTED_VALUES));
    // The constraint is also returned as its own handler below, so ConstraintHandler adds and
    // drops it as a step separate from the column.
    typeCol.setCheckValueConstraint(constraint);
    
    // Creation order is text column, type column, constraint; the deletion chain reverses this to
    // constraint, type column, text column.
    cols.add(new ColumnHandler(valueCol));
    cols.add(new ColumnHandler(typeCol));
    cols.add(new ConstraintHandler(constraint));
    
    return cols;
  }
  
  private List<AttributeModificationHandler> getUnlimitedStringColumn(PropertyAttributeDefinition definition)
  {
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "ntext");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getLongStringColumn(PropertyAttributeDefinition definition)
  {
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "nvarchar(1000)");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getShortStringColumn(PropertyAttributeDefinition definition)
  {
    // Short, medium and long strings differ only in the nvarchar length: 100, 255 and 1000
    // characters.
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "nvarchar(100)");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getMediumStringColumn(PropertyAttributeDefinition definition)
  {
    ColumnDefinition c = buildColumnDefinition(definition.getTableName(), definition.getColumnName(), "nvarchar(255)");
    return Collections.<AttributeModificationHandler>singletonList(new ColumnHandler(c));
  }
  
  private List<AttributeModificationHandler> getBooleanColumn(PropertyAttributeDefinition definition)
  {
    // A char(1) column restricted to Y or N by the check constraint built below.
    ColumnDefinition c = new ColumnDefinition(definition.getTableName(), definition.getColumnName(), "char(1)", null, true, null, false, null);
    String constraintName = encodeName(definition.getTableName() + definition.getColumnName() + "_cr");
    CheckValueConstraint constraint = new CheckValueConstraint(constraintName
        , definition.getTableName()
        , definition.getColumnName()
        , false);
    constraint.setAcceptedValues(Arrays.asList(BOOLEAN_ACCEPTED_VALUES));
    c.setCheckValueConstraint(constraint);
    List<AttributeModificationHandler> handlers = new LinkedList<AttributeModificationHandler>();
    handlers.add(new ColumnHandler(c));
    handlers.add(new ConstraintHandler(constraint));
    return handlers;
  }
  
  private ColumnDefinition buildColumnDefinition(String tableName, String columnName, String dataType)
  {
    // Every type except boolean goes through here; the boolean column passes the same constructor
    // arguments inline.
    return new ColumnDefinition(tableName, columnName, dataType, null , true, null, false, null);
  }
  
  /**
   * Produces a fixed-length name from any input. The 16-byte MD5 digest of the name's bytes, in
   * the platform default charset, gets 0x03 in front and is read as one integer. That value lies
   * between 3·2^128 and 2^130 − 1, so its base-32 form is always 26 characters of 0-9 and a-v. The
   * first character is always one of o through v, so the name starts with a letter. Equal inputs
   * always give equal names.
   */
  private String encodeName(String name)
  {
    try
    {
      MessageDigest digest = MessageDigest.getInstance("MD5");
      byte[] digested = digest.digest(name.getBytes());
      
      byte[] modified = new byte[17];
      // The array has 17 bytes: position 0 takes the prefix, and positions 1 to 16 take digest
      // bytes 0 to 15.
      for (int i = 0; i < modified.length; i++) {
        // a positive leading byte keeps the number positive and of a fixed magnitude
        if (i == 0)
          modified[i] = 0x3;
        else
          modified[i] = digested[i - 1];
      }
  
      // BigInteger reads the bytes as big-endian two's complement; without the prefix, a digest
      // whose first byte has its top bit set would give a negative number and a leading minus
      // sign.
      BigInteger numeric = new BigInteger(modified);
      return numeric.toString(32);
    }
    catch(NoSuchAlgorithmException e)
    {
      // The checked exception is wrapped as unchecked, so it surfaces from the constructor like
      // the other construction failures.
      throw new RuntimeException("Unable to encode the constraint name: ", e);
    }
  }
  
  /**
   * Looked up afresh on every call; each handler step gets its own schema and closes it in a
   * finally block.
   */
  private static DbSchema getSchema()
  {
    DatabaseContainer dbContainer = (DatabaseContainer)PersistenceServiceFactory.getInstance().getDbPersistenceManager().getContainer();
    BbDatabase database = dbContainer.getBbDatabase();
    DbSchema schema = database.getSchema();
    return schema;
  }

  /**
   * A handler that uses blackboard.db to create and remove constraints to the database.
   *
   */
  private static class ConstraintHandler implements AttributeModificationHandler
  {
    private final Constraint _constraint;
    
    public ConstraintHandler(Constraint constraint)
    {
      _constraint = constraint;
    }
    
    /**
     * If addConstraint throws, the finally block still closes the schema; an SQLException from
     * close is only printed, so the caller sees the addConstraint exception.
     */
    public void handleCreate() throws Exception
    {
      DbSchema schema = getSchema();
      try
      {
        schema.addConstraint(_constraint);
      }
      finally
      {
        try
        {
          if(schema != null)
            schema.close();
        }
        catch(SQLException e)
        {
          e.printStackTrace();
          //swallow.
        }
      }
    }
    
    /**
     * Undoes a create by dropping the constraint; any failure is printed and swallowed, so this
     * returns normally even when the drop fails.
     */
    public void rollbackCreate()
    {
      try
      {
        handleRemove();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    
    public void handleRemove() throws Exception
    {
      DbSchema schema = getSchema();
      try
      {
        schema.dropConstraint(_constraint);
      }
      finally
      {
        try
        {
          if(schema != null)
            schema.close();
        }
        catch(SQLException e)
        {
          e.printStackTrace();
          //swallow.
        }
      }
    }
  }
  
  /**
   * Adds a column through DbSchema.addColumn but removes it with hand-built SQL passed to
   * executeSQL.
   */
  private static class ColumnHandler implements AttributeModificationHandler
  {
    private final ColumnDefinition _columnDefinition;
    
    public ColumnHandler(ColumnDefinition definition)
    {
      _columnDefinition = definition;
    }
    
    public void handleCreate() throws Exception
    {
      DbSchema schema = getSchema();
      try
      {
        schema.addColumn(_columnDefinition);
      }
      finally
      {
        try
        {
          if(schema != null)
            schema.close();
        }
        catch(SQLException e)
        {
          e.printStackTrace();
          //swallow.
        }
      }
    }

    /**
     * Drops the column again; any failure is printed and swallowed, so this never throws.
     */
    public void rollbackCreate()
    {
      try
      {
        handleRemove();
      }
      catch(Exception e)
      {
        e.printStackTrace();
      }
    }
    
    /**
     * For table t and column c this yields "ALTER TABLE t DROP COLUMN c", with both names appended
     * as they stand.
     */
    private String generateDropColumn(ColumnDefinition column)
    {
      StringBuilder sql = new StringBuilder();
      sql.append("ALTER TABLE ");
      sql.append(column.getTableName());
      sql.append(" DROP COLUMN ");
      sql.append(column.getColumnName());
      return sql.toString();
    }

    public void handleRemove() throws Exception
    {
      DbSchema schema = getSchema();
      try
      {
        schema.executeSQL(generateDropColumn(_columnDefinition));
      }
      finally
      {
        try
        {
          if(schema != null)
            schema.close();
        }
        catch(SQLException e)
        {
          e.printStackTrace();
          //swallow.
        }
      }
    }
  }
}
