package blackboard.persist.metadata.service;

import blackboard.persist.DataType;

import java.util.Set;

/**
 * This specification defines a means by which the
 * key used to access EnumeratedFieldDatum values can be found for any entity
 * created in the lite system. 
 */

public interface EntityTypeRegistry
{
  /**
   * Key used to look up the EnumeratedType values.
   * 
   * @param className class name used to create the entity.
   * @return EnumeratedType table key.
   *
   */
  public String getKey(String className);

  /**
   * Key used to lookup the EnumeratedType values.
   * 
   * @param entityClass class used to create the entity.
   * @return EnumeratedType table key.
   *
   */
  public String getKey(Class<?> entityClass);

  /**
   * Key used to lookup the EnumeratedType values.
   * 
   * @param entityType entity type used.
   * @return EnumeratedType table key.
   *
   */
  public String getKey(DataType entityType);
  
  /**
   * Look up the class name using the type key.
   * @param entityType entity type key.
   * @return entity class name.
   *
   */
  public String getClassName(String entityType);
  
  /**
   * Look up the data type using the type key.
   * @param entityType entity type key.
   * @return entity data type.
   *
   */
  public DataType getDataType(String entityType);

  /**
   * Look up the table name using the type key.
   * @param entityType entity type key.
   * @return entity table name.
   *
   */
  public String getTableName(String entityType);
  
  /**
   * Look up the table name using the DataType.
   * @param dataType DataType.
   * @return entity table name.
   */
  public String getTableName(DataType dataType);
  
  /**
   * Look up the extension table prefix using the type key.
   * @param entityType entity type key.
   * @return entity extension table prefix.
   *
   */
  public String getExtensionTablePrefix(String entityType);
  
  /**
   * Look up the extension table prefix using the DataType.
   * @param dataType <code>DataType</code>.
   * @return Entity extension table prefix.
   * 
   */
  public String getExtensionTablePrefix(DataType dataType);
  
  /**
   * @return A set of <code>EntityRecord</code>s which are the set of the contents of the registry.
   */
  public Set<EntityRecord> getEntrySet();
  
  /**
   * Returns a boolean indicating whether the entity can be extended
   * @param type
   * @return
   */
  public boolean isExtensible( DataType type );

  /**
   * Returns a boolean indicating whether the entity can be extended
   * @param type
   * @return
   */
  public boolean isExtensible( String type );

  /**
   * Returns a boolean indicating whether the entity can be extended
   * @param type
   * @return
   */
  public boolean isExtensible( Class<?> type );

  /**
   * Returns a boolean indicating whether the entity is displayable via UI
   * @param type
   * @return
   */
  public boolean isDisplayable( DataType type );

  /**
   * Returns a boolean indicating whether the entity is displayable via UI
   * @param type
   * @return
   */
  public boolean isDisplayable( String type );

  /**
   * Returns a boolean indicating whether the entity is displayable via UI
   * @param type
   * @return
   */
  public boolean isDisplayable( Class<?> type );

  /**
   * Returns the <code>EntityRecord</code> for the passed <code>DataType</code>.
   * 
   * @param dataType A <code>DataType</code>.
   * @return The corresponding <code>EntityTypeRegistry.EntityRecord</code>.
   *
   */
  public EntityRecord getEntry(DataType dataType);
  
  /**
   * Returns the <code>EntityRecord</code> for the passed <code>String</code>
   * which represents the type of <code>PersistentObject</code>.
   * 
   * @param entityType A <code>PersistentObject</code> as a <code>String</code>.
   * @return The corresponding <code>EntityTypeRegistry.EntityRecord</code>.
   *
   */
  public EntityRecord getEntry(String entityType);
  
  /**
   * One registry entry. The key, class name, tables and flags describe a single entity type. The
   * extension table name is formed from the base table name and getExtensionTablePrefix, and rows
   * are joined on getExtensionTablePK.
   */
  public interface EntityRecord
  {
    /**
     * Type key used to access the EnumerationMap instance for this entity.
     * 
     * @return Type key used for this entity.
     *
     */
    public String getKey();
    
    /**
     * Class name used to create instances of this entity.
     * 
     * @return Class name used to create instances of this entity.
     *
     */
    public String getClassName();
    
    /**
     * Can the entity be extended?
     * 
     * @return true if entity can be extended.
     *
     */
    public boolean isExtensible();
    
    /**
     * Is the entity displayable via UI?
     * 
     * @return true if entity can be displayed via UI.
     *
     */
    public boolean isDisplayable();
    
    /**
     * The base table name.
     * 
     * @return The base table name.
     *
     */
    public String getTableName();
    
    /**
     * this needs to be appended to the table name to get the name of the extension table.
     * 
     * @return The prefix that should be appended to the table name to get the extension table name.
     *
     */
    public String getExtensionTablePrefix();
    
    /**
     * The primary field name used to join the base table and extension tables.
     * 
     * @return The primary field name used to join the base table and extension tables.
     *
     */
    public String getExtensionTablePK();
    
    /**
     * This is the map factory builder (fully qualified) class that should be used to create that persistent object.
     * 
     * @return A <code>String</code> representing the fully qualified class as a string.
     *
     */
    public String getMapFactoryBuilderClass();
  }
}
