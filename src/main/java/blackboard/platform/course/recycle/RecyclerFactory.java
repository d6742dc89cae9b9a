package blackboard.platform.course.recycle;

import blackboard.data.course.Course;
import blackboard.db.TransactionInterfaceFactory;
import blackboard.platform.course.recycle.impl.RecyclerImpl;

/**
 * Static factory only; each call builds a fresh handler set around a new RecyclerImpl.
 */
public class RecyclerFactory
{

  /**
   * Instantiates a new (non-cached) transaction interface instance of a {@link Recycler}.
   * 
   * @param course Will be the {@link Recycler}'s course context
   * @return A new transaction interface instance of a {@link Recycler}
   */
  public static final Recycler newInstance(Course course)
  {
    // Wrapping in a transaction interface proxy means calls on the returned Recycler go through
    // the transaction handling rather than straight to RecyclerImpl.
    return TransactionInterfaceFactory.getInstance(Recycler.class, new RecyclerImpl(course));
  }

}
