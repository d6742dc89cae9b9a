package blackboard.persist.category;

import blackboard.data.category.BbCourseCategoryMembership;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;

import java.util.List;

/**
 * The database loader for the <code>CourseCategoryMembership</code> data.
 */
public interface CourseCategoryMembershipDbLoader extends Loader
{
  /** @hidden The TYPE reference for this loader */
  public static final String TYPE = BbCourseCategoryMembership.class.getSimpleName() + "DbLoader";

  /** @hidden The Default instance of this loader */
  public static final DbLoaderFactory<CourseCategoryMembershipDbLoader> Default = DbLoaderFactory.newInstance(CourseCategoryMembershipDbLoader.class, TYPE);

  /**
   * Loads the CourseCategoryMembership with the specified ID.
   *
   * @param id The ID of the CourseCategoryMembership.
   * @return CourseCategoryMembership identified by the ID.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the CourseCategoryMembership from the persistent store.
   */
  public BbCourseCategoryMembership loadById(final Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Loads list of CourseCategoryMembership instances of the specified Course ID.
   *
   * @param courseId ID of the Course.
   * @return List of CourseCategoryMembership instances.
   * @throws KeyNotFoundException When the ID is not found in the persistent store.
   * @throws PersistenceException When an error occurs while loading the CourseCategoryMembership instances from the persistent store.
   */
  public List<BbCourseCategoryMembership> loadByCourseId(final Id courseId)
    throws KeyNotFoundException, PersistenceException;
}
