package blackboard.persist.content.impl;

/**
 * Defines the XML constants for the CourseUpload XML persister and loader.
 */
public interface CourseUploadXmlDef
{
  // Upload

  public static final String STR_XML_UPLOAD = "UPLOAD";

  /**
   * Name of the upload-date element, read from inside the DATES element.
   */
  public static final String STR_XML_UPLOADED = "UPLOADED";

  public static final String STR_XML_COURSEMEMBERSHIPID = "COURSEMEMBERSHIPID";

  public static final String STR_XML_COMMENTS = "COMMENTS";

  public static final String STR_XML_STATUS = "STATUS";

  /**
   * Name of the root element that wraps a list of UPLOAD elements.
   */
  public static final String STR_XML_COURSEUPLOADS = "COURSEUPLOADS";
  
}
