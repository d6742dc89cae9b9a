/*
 * Upload submitted within a course, with free-text comments and a status. The constructor starts
 * it with empty comments and the ADDED status. validate requires a course membership id before the
 * upload counts as valid.
 */
package blackboard.data.content;

import blackboard.base.BbEnum;
import blackboard.data.ValidationException;
import blackboard.data.ValidationWarning;
import blackboard.persist.DataType;

public class CourseUpload extends Upload implements CourseUploadDef
{

	public CourseUpload()
	{
		// Comments start as an empty string rather than unset.
		setComments("");
		setStatus(Status.DEFAULT);
	}


	@Override
	public DataType getDataType()
	{
		return DATA_TYPE;
	}
	public String getComments()
	{
		return _bbAttributes.getSafeString(CourseUploadDef.COMMENTS);
	}

	public void setComments(String comments)
	{
		_bbAttributes.setString(CourseUploadDef.COMMENTS, comments);
	}

	public Status getStatus()
	{
		// Casts whatever enum is stored under STATUS, which the constructor seeds with ADDED.
		return (Status) _bbAttributes.getBbEnum(CourseUploadDef.STATUS);
	}

	public void setStatus(Status status)
	{
		_bbAttributes.setBbEnum(CourseUploadDef.STATUS, status);
	}
	public static final class Status extends BbEnum {
		private Status(String enumFieldName) {
			super(enumFieldName);
		}
		public static final Status ADDED = new Status("ADDED");
		public static final Status SENT = new Status("SENT");
		public static final Status RECEIVED = new Status("RECEIVED");
		/**
		 * ADDED is the default status, and the constructor assigns it.
		 */
		public static final Status DEFAULT = (Status) defineDefault(ADDED);
	}

	// Static variables.
	public static final DataType DATA_TYPE = new DataType(CourseUpload.class);


	@Override
    public void validate() throws ValidationException
    {
        // Warnings are collected first and thrown together, so validation reports every problem at
        // once instead of only the first.
        ValidationException ve = new ValidationException();
        
        // The course membership id is the only field this override checks.
        if (!getCourseMembershipId().isSet())
        {
            ve.addWarning(new ValidationWarning("Required field not set.", "CourseMembershipId value must be set."));
        }
        
        if (ve.getWarnings().size() > 0) 
        {
            throw ve;
        }
    }
}
