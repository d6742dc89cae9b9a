package blackboard.platform.alignments;

import blackboard.persist.Id;

/**
 * Keeps alignments in step with the content that carries them.
 */
public interface AlignableContentLifecycleManager
{

  /**
   * If you only possibly one Alignment for a Content
   * this operator should do
   *
   * Copy any alignments from fromId
   * to toId.
   *
   * This could clash if a pre-existing
   * alignment exists for toId
   *
   * And if you have a pre-exiting alignment
   * say from ALIGN_1
   * copying ALIGN_2 to it, should work, but
   * possibly an operator
   *
   * copyAlignmentAppend(ALIGN_1+ALIGN_2)
   *
   * would be more appropriate
   *
   * Note: this method does not handle aligned tests.
   *
   * @param fromId
   * @param toId
   */
  public void copyAlignment(Id fromId, Id toId);

  /*
   * This method will sync the alignments
   * for the target Id with the possible changes in
   * the externalIds for the collection.
   *
   * NOTE: this perform the final delete in cascadingRemoval
   *
   * Possible examples:
   *
   * 1) The name of the gradable item changed
   * 2) The link has been moved
   * 3) The gradable item has been deleted.
   *
   */

  public void sync(Id targetId);

  /**
   * This will still be called, except it must call
   * mark as orphan rather than delete, because
   * the cascading removal of items is handled by sync.
   *
   * However the scenarios above allow us not to
   * cascade with this call
   *
   * @param targetId
   */
  public void notifyContentDeleted(Id targetId);

  /**
   * Return the count of alignments for this content
   *
   * @param alignableId
   * @param withTests
   * @return
   */
  public int getAlignmentCount(Id alignableId, boolean withTests);

  public void cleanAlignmentsToExtRef(Id externalRefId);
}
