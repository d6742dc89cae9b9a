/*
 * Holds the column definitions of one list over one entity type: a sorted set of displayed columns
 * and a separate unordered set of permanent columns. The displayed columns are ordered by position
 * through ColumnIndexComparator, which also acts as their equality, so two columns with the same
 * position count as one. The entity key is given directly or looked up from a DataType in the
 * entity type registry, and getEntityDataType maps it back the same way. The displayed-attribute
 * methods walk the sorted columns and keep only primary or only reference attributes.
 */
package blackboard.platform.attributelist;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class AttributeList
{
  public static final DataType DATA_TYPE = new DataType(AttributeList.class);
  private ListId _listId = null;
  private Id _id = null;
  private String _entityKey = null;
  private String _handle = null;
  private AttributeListTypes.ColumnType _type = AttributeListTypes.ColumnType.Customized;

  /**
   * A TreeSet with a position comparator: adding a second column at an already used position is
   * rejected. Changing a column's position after it is added does not re-sort the set.
   */
  private final SortedSet<AttributeColumnDefinition> _columns;
  private final HashSet<PermanentColumnDefinition> _hiddenColumns;
  private boolean _customizable = true;

  /**
   * Leaves list id, entity key and handle null and also sets the type to null, replacing the
   * Customized field default.
   */
  public AttributeList()
  {
    // The String cast picks the protected constructor over the public DataType one.
    this(null, (String) null, null);
  }

  protected AttributeList(ListId listId, String entityKey, AttributeListTypes.ColumnType type)
  {
    _entityKey = entityKey;
    _type = type;
    _listId = listId;
    // The handle is copied from the list id only here; setListId later does not update it.
    if (_listId != null)
      _handle = _listId.getHandle();

    // Every new list starts with the unset id until setId is called.
    _id = Id.UNSET_ID;
    _columns = new TreeSet<AttributeColumnDefinition>(new ColumnIndexComparator());
    _hiddenColumns = new HashSet<PermanentColumnDefinition>();
  }
  
  /**
   * @param listId
   * @param entityType must be in the EntityTypeRegistry to be looked up
   * @param type
   */
  public AttributeList(ListId listId, DataType entityType, AttributeListTypes.ColumnType type)
  {
    // The DataType is turned into its registry key, so only the key is stored.
    this(listId, EntityTypeRegistryFactory.getInstance().getKey(entityType), type);
  }


  public void addPermanentColumn(PermanentColumnDefinition column)
  {
    _hiddenColumns.add(column);
  }

  public boolean addAllPermanentColumns(Collection<? extends PermanentColumnDefinition> c)
  {
    return _hiddenColumns.addAll(c);
  }

  /**
   * Returns the live set, so callers' changes write through to this list.
   */
  public Set<PermanentColumnDefinition> getPermanentColumns()
  {
    return _hiddenColumns;
  }

  /**
   * Returns the live sorted set, not a copy.
   */
  public SortedSet<AttributeColumnDefinition> getColumns()
  {
    return _columns;
  }

  /**
   * Returns false when a column with the same position is already present.
   */
  public boolean add(AttributeColumnDefinition o)
  {
    return _columns.add(o);
  }

  public boolean addAll(Collection<? extends AttributeColumnDefinition> c)
  {
    return _columns.addAll(c);
  }

  public void clear()
  {
    _columns.clear();
  }

  public DataType getEntityDataType()
  {
    // Resolves the stored key through the registry on every call; nothing is cached.
    return EntityTypeRegistryFactory.getInstance().getDataType(getEntityKey());
  }

  public String getEntityKey()
  {
    return _entityKey;
  }
  
  public void setEntityKey(String key)
  {
    _entityKey = key;
  }

  public AttributeListTypes.ColumnType getType()
  {
    return _type;
  }

  public void setType(AttributeListTypes.ColumnType type)
  {
    _type = type;
  }

  public ListId getListId()
  {
    return _listId;
  }

  public void setListId(ListId id)
  {
    _listId = id;
  }


  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
    _id = id;
  }

  public void setHandle(String handle)
  {
    _handle = handle;
  }

  public String getHandle()
  {
    return _handle;
  }

  public boolean isCustomizable()
  {
    return _customizable;
  }

  public void setCustomizable(boolean customizable)
  {
    _customizable = customizable;
  }

  @Override
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("ListColumnSet[");
    buf.append("listId: " + getListId() + "; ");
    buf.append("id: " + getId() + "; ");
    buf.append("entityKey: " + getEntityKey() + "; ");
    buf.append("customizable: " + isCustomizable() + "; ");
    buf.append("type: " + getType() + "; ");
    buf.append("columns: " + getColumns() + "; ");
    buf.append("hiddenColumns: " + getPermanentColumns());
    buf.append("]");

    return buf.toString();
  }

  private static final class ColumnIndexComparator implements Comparator<AttributeColumnDefinition>
  {
    @Override
    public int compare(AttributeColumnDefinition o1, AttributeColumnDefinition o2)
    {
      // Nulls sort first, and two nulls compare equal.
      if (null == o1)
      {
        if (null == o2)
          return 0;
        else
          return -1;
      }
      else if (null == o2)
        return 1;

      // Boxed only to use compareTo; positions 3 and 5 give a negative result, so position 3 comes
      // first.
      Integer o1pos = o1.getPosition();
      Integer o2pos = o2.getPosition();
      
      return o1pos.compareTo(o2pos);
    }
  }

  public Set<AttributeDefinition> getDisplayedPrimaryAttributes()
  {
    return getDisplayedAttributes(false);
  }
  
  public Set<AttributeDefinition> getDisplayedReferenceAttributes()
  {
    return getDisplayedAttributes(true);
  }

  /**
   * The result is a HashSet, so the position order of the columns is not kept.
   */
  private Set<AttributeDefinition> getDisplayedAttributes(boolean isReference)
  {
    HashSet<AttributeDefinition> atts = new HashSet<AttributeDefinition>();

    for (AttributeColumnDefinition column : _columns)
    {
      if (column.isReference() == isReference)
        atts.add(column.getAttribute());
    }

    return atts;
  }
}
