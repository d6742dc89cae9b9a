package blackboard.platform.workctx;

import blackboard.data.IdentifiableDef;

/**
 * WorkContextInfo Data Def.
 * 
 */
public interface WorkContextInfoDef extends IdentifiableDef
{

	/**
	 * BbObject Id. String  OWNER_ID = "ownerId"
	 */
	public static final String OWNER_ID = "ownerId";

	/**
	 * BbObject title.String  TITLE = "title"
	 */
	public static final String TITLE = "title";

	/**
	 * BbObject description String  DESCRIPTION = "description"
	 */
	public static final String DESCRIPTION = "description";

	/**
	 * Attribute key for batch_uid column. String BATCH_UID = "batchUid"
	 */
	public static final String BATCH_UID = "batchUid";

	/**
	 * Type of the owner. String OWNER_TYPE = "ownerType"
	 */
	public static final String OWNER_TYPE = "ownerType";

	/**
	 * Reference to internal form. String FORM_ID = "formId" 
	 */
	public static final String FORM_ID = "formId";

	/**
	 * Form title. String FORM_TITLE = "formTitle"
	 */
	public static final String FORM_TITLE = "formTitle";

	/**
	 * Indicates if this should be viewable by everyone. String IS_PUBLIC = "isPublic"
	 */
	public static final String IS_PUBLIC = "isPublic";

}
