/*
 * A materialized list: a named, timestamped snapshot with a recipient count, tied to its parent
 * list definition by id. The type key is copied from the parent definition on first use and
 * cached. Member loading uses that key to choose the member manager, so the parent id must be set
 * before either getTypeKey or getMemberList is called.
 */
package blackboard.platform.listmanager;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListMemberManager;
import blackboard.platform.listmanager.service.MaterializedListMemberManagerFactory;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

public class MaterializedList implements Identifiable
{
	public static final DataType DATA_TYPE = new DataType(MaterializedList.class);

  private Id					_id;
  private Id					_parentListDefinitionId;
  private String			_name;
  private String			_description;
  private Calendar		_timestamp;
  private Calendar		_modifiedDate;
  private int					_numberOfRecipients;
  /**
   * Cache filled by getTypeKey or set directly; null means not yet known.
   */
  private String  _typeKey;

  public Id getId()
  {
    return _id;
  }

  public void setId(Id id)
  {
  	_id = id;
  }

  public void setParentListDefinitionId(Id parentListDefinitionId) {
	  _parentListDefinitionId = parentListDefinitionId;
  }

	public Id getParentListDefinitionId()
  {
	  return _parentListDefinitionId;
  }

  public String getName()
  {
	  return _name;
  }

	public void setName(String name)
  {
	  _name = name;
  }

	/**
	 * On the first call, loads the parent definition over the given connection and caches its type
	 * key. Later calls return the cache and ignore the connection. If no definition is found, the
	 * call fails with a NullPointerException.
	 */
	public String getTypeKey(Connection con)
	{
		if (_typeKey == null)
		{
	  	ListDefinitionManager ldmgr = ListDefinitionManagerFactory.getInstance();
		  ListDefinition listDef = ldmgr.loadById(_parentListDefinitionId, con);
		  _typeKey = listDef.getTypeKey();
		}
		return _typeKey;
	}
	
	public void setTypeKey(String typeKey)
	{
		_typeKey = typeKey;
	}

  public String getDescription()
  {
	  return _description;
  }

  public void setDescription(String description)
  {
	  _description = description;
  }

	public Calendar getTimestamp()
  {
	  return _timestamp;
  }

	public void setTimestamp(Calendar timestamp)
  {
	  _timestamp = timestamp;
  }

	public Calendar getModifiedDate()
	{
		return _modifiedDate;
	}

	/**
	 * Returns an empty string when no modified date is set; otherwise formats it with the current
	 * user's locale.
	 */
	public String getModifiedDateStr()
	{
		if (null != _modifiedDate)
		{
			BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
			return locale.formatDateTime(_modifiedDate.getTime());
		}
		return "";
	}
	
  public void setModifiedDate(Calendar date)
  {
  	_modifiedDate = date;
  	
  }
	
	/**
	 * May run two lookups: one for the type key if it is not cached, then the member load by this
	 * list's id.
	 */
	public List<? extends MaterializedListMember> getMemberList(Connection con)
	{
  	MaterializedListMemberManager memberMgr = MaterializedListMemberManagerFactory.getInstance(getTypeKey(con));
  	return memberMgr.loadByMLId(_id, con);
	}

	public int getNumberOfRecipients()
	{
	  return _numberOfRecipients;
	}

	public void setNumberOfRecipients(int ofRecipients)
  {
	  _numberOfRecipients = ofRecipients;
  }

  public DataType getDataType()
  {
  	return DATA_TYPE;
  }

}
