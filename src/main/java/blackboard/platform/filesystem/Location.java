package blackboard.platform.filesystem;

import blackboard.data.Identifiable;

/**
 * Describes where embedded files in formatted text come from and where they go, for use by
 * FileSystemService.processEmbeddedFiles.
 */
public interface Location
{
  /**
   * Location of files supplied by the caller.
   *
   * @return Path of the file.
   */
  public String getEmbeddedFileDirectory();
  /**
   *
   * @param resource The resource to use to get the id from.
   * @return A string representing the principal id.
   */
  public String getPrincipalId(Identifiable resource);

  /**
   *
   * @return A string representing the principal id.
   */
  public String getPrincipalId();

  /**
   * Sets the form field name associated with the text.
   *
   * @param textboxName The form field name.
   */
  public void setTextboxName(String textboxName);

  /**
   * Allows the caller to specify the multipart request associated with the text
   *
   * @param mr The multipart request associated with this text.
   */
  public void setMultipartRequest(MultipartRequest mr);

  /**
   * Determine if the content should be saved as an artifact.
   *
   * @return boolean value
   */
  public boolean getSaveAsArtifact();

  /**
   * Returns the location where the artifact should be saved
   *
   * @return the artifact location
   */
  public String getSaveAsArtifactLocation();

  /**
   * Get the filing system location for the given object
   *
   * @return the given course location filing system path string
   */
  public String getCSLocationForEmbeddedLocalFiles();

  /**
   * Determine if the textbox uses private or public documents for any embedded files
   *
   * @return boolean value
   */
  public boolean getUsesPrivateDocumentsForEmbeddedFiles();
}
