package blackboard.platform.workctx;

import blackboard.data.AbstractIdentifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;

/**
 * Stores descriptive information about a particular work context.
 * 
 */
public class WorkContextInfo extends AbstractIdentifiable
{
  /**
   * DataType of this class.
   */
  public static final DataType DATA_TYPE = new DataType(WorkContextInfo.class);
  /**
   * Only the id takes part in equals and hashCode; the fields below take no part in either.
   */
  private Id _ownerId;
  private String _title;
  private String _description;
  private String _batchUid;
  private Id _formId;
  private String _formTitle;

  private boolean _isPublic;

  private String _ownerType;

	/**
	 * @return the _is_public
	 */
	public boolean getIsPublic() {
		return _isPublic;
	}
	
	/**
	 * @return the _is_public
	 */
	public boolean isPublic() {
		return _isPublic;
	}

	/**
	 * @param isPublic Set isPublic
	 */
	public void setPublic(boolean isPublic) {
		_isPublic = isPublic;
	}
	
	/**
	 * @param isPublic Set isPublic
	 */
	public void setIsPublic(boolean isPublic) {
		// Both setters write the same field, so the isPublic and getIsPublic property names stay
		// in step.
		setPublic(isPublic);
	}
	
  /**
   * @return the _batchUid
   */
  public String getBatchUid() {
          return _batchUid;
  }

  /**
   * @param batchUid the _batchUid to set
   */
  public void setBatchUid(String batchUid) {
          this._batchUid = batchUid;
  }

  /**
   * @return Returns the description.
   */
  public String getDescription() {
    return _description;
  }

  /**
   * @param description The description to set.
   */
  public void setDescription(String description) {
    this._description = description;
  }

  /**
   * @return Returns the formId.
   */
  public Id getFormId() {
    return _formId;
  }

  /**
   * @param formId The formId to set.
   */
  public void setFormId(Id formId) {
    this._formId = formId;
  }

  /**
   * @return Returns the formTitle.
   */
  public String getFormTitle() {
    return _formTitle;
  }

  /**
   * @param formTitle The formTitle to set.
   */
  public void setFormTitle(String formTitle) {
    this._formTitle = formTitle;
  }

  /**
   * @return Returns the ownerId.
   */
  public Id getOwnerId() {
    return _ownerId;
  }

  /**
   * @param ownerId The ownerId to set.
   */
  public void setOwnerId(Id ownerId) {
    this._ownerId = ownerId;
  }

  /**
   * @return Returns the data type of the owner id, or null if there is no owner id.
   */
  public DataType getOwnerDataType() {
    // The owner's data type comes from the owner Id itself; null when no owner is set.
    return getOwnerId() == null ? null : getOwnerId().getDataType();
  }

  /**
   * @param type The ownerType to set.
   */
  public void setOwnerType(String type) {
    this._ownerType = type;
  }
  /**
   * Free text kept apart from getOwnerDataType, so the two can disagree.
   */
  public String getOwnerType(){ return _ownerType; }

  /**
   * @return Returns the title.
   */
  public String getTitle() {
    return _title;
  }

  /**
   * @param title The title to set.
   */
  public void setTitle(String title) {
    this._title = title;
  }

	/*
	 * (non-Javadoc)
	 * @see blackboard.data.AbstractIdentifiable#equals(java.lang.Object)
	 */
	public boolean equals(Object obj)
	{
		if(this == obj)
			return true;
		// An exact class match, so a subclass never equals a plain WorkContextInfo.
		if(obj == null || obj.getClass() != getClass())
			return false;
		WorkContextInfo test = (WorkContextInfo)obj;

		return this.getId().equals(test.getId());
	}

	/*
	 * (non-Javadoc)
	 * @see blackboard.data.AbstractIdentifiable#hashCode()
	 */
	public int hashCode() {
		// Hashes the id alone, as equals compares it alone, so instances equal by id hash alike
		// whatever their other fields.
		int hash = 7;
		hash = 31 * hash + this.getId().hashCode();
		
	    return hash;
	}
	
}
