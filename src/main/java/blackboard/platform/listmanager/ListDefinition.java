/*
 * Base for list definitions, keeping all persisted state in one ListDefRecord that every getter
 * reads through. One constructor builds a fresh record with context availability set to All; the
 * other wraps a record that already exists. Copying and loading materialized lists are handed to
 * manager singletons keyed by the record's id. Availability helpers compare the record's
 * availability against the Availability constants.
 */
package blackboard.platform.listmanager;

import blackboard.persist.Id;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.MaterializedListManager;
import blackboard.platform.listmanager.service.MaterializedListManagerFactory;
import blackboard.platform.listmanager.service.impl.ListDefRecord;

import java.sql.Connection;
import java.util.Calendar;
import java.util.List;

/**
 * Abstract base class for materialized list definitions.
 *
 */
public abstract class ListDefinition
{
	
  /**
   * Shared, not copied: getListDefRecord returns this same object, so changes made through it show
   * up in every getter.
   */
  private final ListDefRecord _listDefRec;

  /*
   * Constructors
   */
  protected ListDefinition(String name, String description, ListDefRecord.ListType listType,
                           String typeKey, boolean isAvailable, boolean isRefreshable)
  {
    _listDefRec = new ListDefRecord();
    _listDefRec.setName(name);
    _listDefRec.setDescription(description);
    _listDefRec.setType(listType);
    _listDefRec.setTypeKey(typeKey);
    _listDefRec.setIsAvailable(isAvailable);
    _listDefRec.setIsRefreshable(isRefreshable);
    // New definitions start open to all contexts, which keeps the availability checks below from
    // working on null.
    _listDefRec.setContextAvailability(ListDefRecord.Availability.All);

  }

  protected ListDefinition(ListDefRecord listDefRecord)
  {
    _listDefRec = listDefRecord;
  }

  /*
   * Accessors and Mutators for Instance variables. 
   */
  public ListDefRecord.ListType getListType()
  {
    return _listDefRec.getType();
  }

  public Id getId()
  {
    return _listDefRec.getId();
  }
  
	/**
	 * Throws NullPointerException for a definition whose record has no id yet.
	 */
	public String getExternalStringId() {
		return _listDefRec.getId().toExternalString();
	}


  public String getName()
  {
    return _listDefRec.getName();
  }

  public String getDescription()
  {
    return _listDefRec.getDescription();
  }

  public String getTypeKey()
  {
    return _listDefRec.getTypeKey();
  }

  public boolean getIsAvailable()
  {
    return _listDefRec.getIsAvailable();
  }

  public boolean getIsRefreshable()
  {
    return _listDefRec.getIsRefreshable();
  }
  
  public String getPointOfContact()
  {
  	return _listDefRec.getPointOfContact();
  }
  
  public Calendar getCreatedDate()
  {
  	return _listDefRec.getCreatedDate();
  }
  
  public Calendar getModifiedDate()
  {
  	return _listDefRec.getModifiedDate();
  }
  /**
   * Returns an empty string when there is no modified date; otherwise formats it with the current
   * user's locale.
   */
  public String getModifiedDateStr()
  {
		if (null != _listDefRec.getModifiedDate())
		{
			BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
			return locale.formatDateTime(_listDefRec.getModifiedDate().getTime());
		}
  	return "";
  }

  public ListDefRecord getListDefRecord()
  {
    return _listDefRec;
  }
  
  public int getVersions() {
  	return _listDefRec.getVersions();
  }
  
  public ListDefRecord.Availability getContextAvailability(){
  	return _listDefRec.getContextAvailability();
  }
  
  public void setContextAvailability( ListDefRecord.Availability availability){
  	_listDefRec.setContextAvailability(availability);
  }
  
  public boolean getContextAvailabilityRestricted(){
  	// True for any availability other than All, including Selected and SelectedWithChildren.
  	return !_listDefRec.getContextAvailability().equals(ListDefRecord.Availability.All);
  }
  
  public boolean getAvailableToSelectedContexts(){
  	// The restricted check is implied by the equality test and only adds the All comparison first.
  	return getContextAvailabilityRestricted() && _listDefRec.getContextAvailability().equals(ListDefRecord.Availability.Selected);
  }

  public boolean getAvailableToContextsAndDecendents(){
  	return getContextAvailabilityRestricted() && _listDefRec.getContextAvailability().equals(ListDefRecord.Availability.SelectedWithChildren);
  }
  
  public MaterializedList getCurrentMaterializedList() {
  	return _listDefRec.getCurrentMaterializedList();
  }
  
  /* 
   * Miscellaneous instance methods
   */
  public ListDefinition copy(Connection con)
  {
    ListDefinitionManager mgr = ListDefinitionManagerFactory.getInstance();
    return mgr.copy(_listDefRec.getId(), con);
  }

  
	public List<MaterializedList> loadMaterializedLists() {
		MaterializedListManager mgr = MaterializedListManagerFactory.getInstance();
		// Passes null for both the second and third arguments of the manager call.
		return mgr.loadByListDefinitionId(_listDefRec.getId(), null, null);
	}

  /**
   * Deployment may start once at least one version exists, or at any time if the list is
   * refreshable; e.g. 0 versions and not refreshable gives false.
   */
  public boolean canStartDeployment() {
    return (getVersions() > 0) || getIsRefreshable();
  }
  
}
