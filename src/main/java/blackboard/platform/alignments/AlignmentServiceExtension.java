package blackboard.platform.alignments;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.plugin.ContentHandler;

import java.util.List;

/**
 * This extension will allow other services to add support for Aligning content.
 *
 */

public interface AlignmentServiceExtension
{

  /**
   * The data types of the supported types.
   *
   * @return
   *
   */
  public List<DataType> getSupportedDataTypes();

  /**
   * Given a GradableItem, this method will convert it into an ExternalRefId which is
   * the reference to AlignableContent.
   *
   * You can be sure that:
   *
   * getSupportedDataTypes().contains(getDataType(extId))
   *
   * @param gi
   * @return
   *
   */
  public ExternalRefId toRefId(GradableItem gi);

  /**
   * @param handler
   * @param appCtx
   * @return
   */
  public ExternalRefId toRefId(ContentHandler handler, Id appCtx);

  /**
   * For the external id, this will return the proper
   * display Name as defined in the content type.
   *
   * @param extId
   * @return
   *
   */
  public String getName(ExternalRefId extId);

  /**
   * @param extId
   * @return
   */
  public String getDescription(ExternalRefId extId);

  /**
   * Given the refId this will return the Gradable Item ID.
   *
   * When this content is loaded, for a list of Ids it will
   * call getGradableItem, and this method will map it back.
   *
   * @param extId
   *
   */
  public Id getGradableItemId(ExternalRefId extId);

  /**
   * @param extId
   * @return
   */
  public boolean isValid(ExternalRefId extId);


  /**
   * @param dataType
   * @return
   */
  public String translateContentType(DataType dataType);
}
