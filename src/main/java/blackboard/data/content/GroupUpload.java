/*
 * Upload that belongs to a group and not to a course membership. Its group id starts unset, and
 * validate rejects the upload until a group id is set.
 */
package blackboard.data.content;

import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;
import blackboard.persist.Id;

public class GroupUpload extends Upload
{

	public GroupUpload()
	{
		// Starting with UNSET_ID makes validate fail until a real group is assigned.
		setGroupId(Id.UNSET_ID);
	}


	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}

	public Id getGroupId()
	{
		return _bbAttributes.getSafeId("GroupId");
	}

	public void setGroupId(Id groupId)
	{
		_bbAttributes.setId("GroupId", groupId);
	}


	// Static variables.
	public static final DataType DATA_TYPE = new DataType(GroupUpload.class);

	@Override
    public void validate() throws ValidationException
    {
        // Collects all warnings and throws once; the group id is the only field checked.
        ValidationException ve = new ValidationException();
        
        if (!getGroupId().isSet()) 
        {
            ve.addWarning(new ValidationWarning("Required field not set.", "GroupId value must be set."));
        }
        
        if (ve.getWarnings().size() > 0) 
        {
            throw ve;
        }
    }
}
