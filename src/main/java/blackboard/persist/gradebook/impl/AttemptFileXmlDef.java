package blackboard.persist.gradebook.impl;

/**
 * XML Definition for the AttemptFile data type.
 * 
 */
public interface AttemptFileXmlDef
{
	/** The 'ATTEMPTFILE' XML tag. */
	public static final String STR_XML_ATTEMPTFILE = "ATTEMPTFILE";

	/** The 'ATTEMPTFILES' XML tag. */
	public static final String STR_XML_ATTEMPTFILES = "ATTEMPTFILES";
	
	/** The 'ATTEMPTID' XML tag. */
	public static final String STR_XML_ATTEMPTID = "ATTEMPTID";

	/** The 'FILETYPE' XML tag. */
	public static final String STR_XML_FILETYPE = "FILETYPE";
}
