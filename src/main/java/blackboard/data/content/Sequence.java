package blackboard.data.content;

/**
 * An interface for sequence stuff.  This is intended to be updated to support both
 * folders and containers that are of the same relative type (before and after).
 */
@Deprecated
public interface Sequence
{
  /** 
   * Return the next content in the folder or null if none is found.
   * @param conSelf A ref to the content that is asking
   * @return The next content in the sequence, null if there isn't one.
   */
  Content next(SequenceContext conSelf);
  /** 
   * Return the previous content in the folder or null if none is found.
   * @param conSelf A ref to the content that is asking
   * @return The previous content in the sequence, null if there isn't one.
   */
  Content previous(SequenceContext conSelf);  
  /** 
   * Return the first content in the folder or null if none is found.
   * @param conSelf A ref to the content that is asking
   * @return The first content in the sequence, null if there isn't one.
   */
  Content first(SequenceContext conSelf);  
  /** 
   * Return the last content in the folder or null if none is found.
   * @param conSelf A ref to the content that is asking
   * @return The last content in the sequence, null if there isn't one.
   */
  Content last(SequenceContext conSelf);  
}
