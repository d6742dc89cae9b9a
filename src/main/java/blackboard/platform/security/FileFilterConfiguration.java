package blackboard.platform.security;

/**
 * Interface to lookup file filter type to mime type maps
 * 
 */
public interface FileFilterConfiguration
{

  /**
   * Returns whether the provided mime type string is a "known" mime type that is permitted to be uploaded to the system. It is "known" if an associated file extension is
   * available in the file filter white list or black list.
   * 
   * @param mimeType
   *          mime type to find (e.g. "image/jpeg" or "text/plain")
   * @return true if known and permitted, otherwise false
   */
  public boolean isUploadPermittedMimeType(String mimeType);

  /**
   * Returns whether the provided mime type string is a "known" mime type that will be filtered when present in a zip file. It is "known" if an associated file extension is
   * available in the file filter black list.
   * 
   * @param mimeType
   *          mime type to find (e.g. "application/javascript")
   * @return true if known and filtered, otherwise false
   */
  public boolean isFilteredMimeType(String mimeType);

  /**
   * Returns whether the provided file type string is a "known" file type that is permitted to be uploaded to the system. It is "known" if using the provided type as a file
   * extension yields a valid mime type in the file filter white list or black list.
   * 
   * @param fileType
   *          file type to find (e.g. "jpeg" or "txt")
   * @return true if known and permitted, otherwise false
   */
  public boolean isUploadPermittedFileType(String fileType);

  /**
   * Returns whether the provided file type string is a "known" file type that will be filtered when present in a zip file. It is "known" if using the provided type as a file
   * extension yields a valid mime type in the file filter black list.
   * 
   * @param fileType
   *          file type to find (e.g. "js" or "sh")
   * @return true if known and filtered, otherwise false
   */
  public boolean isFilteredFileType(String fileType);

  /**
   * Returns the mapped mime type for the provided mime type string. The mapping is provided by a file type to mime type map.
   * 
   * @param mimeType
   *          mime type to find (e.g. "application/javascript")
   * @return the mapped mime type for the provided mime type, or null if this file/mime type is not known to the file type map
   */
  public String getMappedMimeTypeForMimeType(String mimeType);

  /**
   * Returns the mapped mime type for the provided file type string. The mapping is provided by a file type to mime type map.
   * 
   * @param fileType
   *          file type string to find (e.g. "js" or "sh")
   * @return the mapped mime type for the provided file type, or null if this file/mime type is not known to the file type map
   */
  public String getMappedMimeTypeForFileType(String fileType);

}
