package blackboard.persist.discussionboard.impl;

import blackboard.data.discussionboard.ConferenceOwner;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbBbEnumMapping;
import blackboard.persist.impl.mapping.DbBbObjectMap;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * This is the db map for ConferenceOwnerDbPersist.
 *
 */
public class ConferenceOwnerDbMap
{
  public static final DbObjectMap MAP;
  /**
   * Kept as a field so OwnerIdMapping can read the owner type from the same row.
   */
  public static final DbBbEnumMapping OWNER_ID_TABLE_MAPPING;
  
  static
  {
    MAP = new DbBbObjectMap(ConferenceOwner.class, "conference_owner");

    MAP.addMapping( new DbIdMapping("id", ConferenceOwner.DATA_TYPE, "pk1", Use.OUTPUT,
        Use.NONE, true));

    MAP.addMapping( new DbCalendarMapping("createdDate", "dtcreated", Use.NONE,
        Use.NONE, false));

    MAP.addMapping( new DbCalendarMapping("modifiedDate", "dtmodified", Use.NONE,
        Use.NONE, false));        
    
    OWNER_ID_TABLE_MAPPING = new DbBbEnumMapping( "OwnerName", "owner_table", Use.INPUT, Use.INPUT, false );
    // The bound strings are the values stored in owner_table. Changing one orphans rows that
    // already hold the old value.
    OWNER_ID_TABLE_MAPPING.bind(ConferenceOwner.OwnerType.COURSE, "COURSE_MAIN" );    
    OWNER_ID_TABLE_MAPPING.bind(ConferenceOwner.OwnerType.GROUP, "GROUPS" );
    OWNER_ID_TABLE_MAPPING.bind(ConferenceOwner.OwnerType.SYSTEM, "SYSTEM" );    
    MAP.addMapping( OWNER_ID_TABLE_MAPPING );
    
    // Registered after the enum mapping. It reads the owner type itself rather than relying on
    // mapping order.
    MAP.addMapping( new OwnerIdMapping( OWNER_ID_TABLE_MAPPING ) );    
  }

  /**
   * A custom Id mapping that is related to the enum which points to the
   * table which names the owner id column.
   */
  private static class OwnerIdMapping extends DbIdMapping
  {
    private DbBbEnumMapping _ownerMapping = null;
    
    public OwnerIdMapping( DbBbEnumMapping ownerMapping )
    {
      // The data type is NULL_DATA_TYPE because the real type is only known per row. For example,
      // a row whose owner_table is "GROUPS" yields an Id carrying GROUP's data type.
      super("OwnerId", DataType.NULL_DATA_TYPE, "owner_pk1", Use.INPUT, Use.INPUT, false);
      
      _ownerMapping = ownerMapping;
    }

    /**
     * {@inheritDoc}
     */
    @Override    
    public Object unmarshall(Container container, ResultSet rst, String tableAlias)
    throws SQLException, PersistenceException
    {
      //read the base id mapping...
      Id foo = (Id)super.unmarshall(container, rst, tableAlias);

      //read the enum of the owner table
      ConferenceOwner.OwnerType ownerType = (ConferenceOwner.OwnerType)_ownerMapping.unmarshall(
          container, rst, tableAlias );

      //change the data type of the id based on the owner type
      return container.generateId( ownerType.toDataType(), foo.toExternalString() );
    }

    /**
     * {@inheritDoc}
     */
    @Override    
    public Object unmarshall(Container container, CallableStatement stmt, int nStartPos)
    throws SQLException, PersistenceException
    {
      //read the base id mapping...
      Id foo = (Id)super.unmarshall(container, stmt, nStartPos);

      //read the enum of the owner table
      ConferenceOwner.OwnerType ownerType = (ConferenceOwner.OwnerType)_ownerMapping.unmarshall(
          container, stmt, nStartPos );

      //change the data type of the id based on the owner type
      return container.generateId( ownerType.toDataType(), foo.toExternalString() );
    }
  }
}
