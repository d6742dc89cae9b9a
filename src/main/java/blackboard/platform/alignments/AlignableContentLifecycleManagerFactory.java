/*
 * Loads the alignment lifecycle manager implementation by class name through reflection, and makes
 * a new instance on every getInstance call.
 */
package blackboard.platform.alignments;

public class AlignableContentLifecycleManagerFactory
{
  /**
   * Internal platform alignment manager impl
   */
	protected static final String ALIGNMENT_LIFE_MGR_IMPL = "blackboard.platform.align.impl.AlignableContentLifecycleManagerImpl";

	public static AlignableContentLifecycleManager getInstance()
	{
	  try
    {
	    return AlignableContentLifecycleManager.class.cast(Class.forName(ALIGNMENT_LIFE_MGR_IMPL).newInstance());
    }
    catch (Exception e)
    {
	    // Any failure, such as a missing class or a failed cast, is rethrown as an unchecked
	    // RuntimeException.
	    throw new RuntimeException("No alignment Manager implementation found.", e);
    }
	}
}
