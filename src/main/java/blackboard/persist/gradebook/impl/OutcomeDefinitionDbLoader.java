/*
 * Declares the loader contract for OutcomeDefinition records and the sort keys it accepts. Callers
 * obtain an implementation through the Default factory, then look definitions up by their own id
 * or by a related key such as course, category, content, scale or link reference. Most lookups
 * come in pairs, one of which also takes a Connection supplied by the caller. The nested Order
 * type lists the column names a course-wide load can be sorted by, with display names read from
 * the localization bundle.
 */
package blackboard.persist.gradebook.impl;

import blackboard.base.BbEnum;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.persist.DbLoaderFactory;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.Loader;
import blackboard.persist.PersistenceException;
import blackboard.platform.intl.LocalizationUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

public interface OutcomeDefinitionDbLoader extends Loader
{
  // The type of this loader when created
  public static final String TYPE = "OutcomeDefinitionDbLoader";

  /**
   * Factory for producing this type of loader
   */
  public static final DbLoaderFactory<OutcomeDefinitionDbLoader> Default =
    DbLoaderFactory.newInstance(OutcomeDefinitionDbLoader.class, TYPE);

  public OutcomeDefinition loadByAsiDataId(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The Connection overloads let a caller run the lookup on a connection it already holds, such as
   * one inside a larger transaction, instead of having the loader obtain its own.
   */
  public OutcomeDefinition loadByAsiDataId(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadByCategoryId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadByCategoryId(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinition loadByContentId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinition loadByContentId(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadByCourseId(Id id)
    throws KeyNotFoundException, PersistenceException;

  /**
   * The Order argument chooses the sort column; Order.DEFAULT sorts by position.
   */
  public List<OutcomeDefinition> loadByCourseId(Id id, Order order)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadByCourseId(Id id, Order order, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Returns a single definition, while loadListByCourseIdAndCategoryTitle below returns a List for
   * the same id and title.
   */
  public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id id, String title)
    throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinition loadByCourseIdAndCategoryTitle(Id id, String title, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle(Id id, String title)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadListByCourseIdAndCategoryTitle(Id id, String title, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinition loadById(Id id)
    throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinition loadById(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadByScaleId(Id id)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadByScaleId(Id id, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  /**
   * Unlike the other lookups, this one takes a score id and returns a primitive float rather than
   * a definition.
   */
  public float loadClassAverageById(Id scoreId)
    throws KeyNotFoundException, PersistenceException;

  public float loadClassAverageById(Id scoreId, Connection connection)
    throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadOutcomesByCourseId(Id id)
          throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadOutcomesByCourseId(Id id, Connection connection)
          throws KeyNotFoundException, PersistenceException;

  /**
   * The link reference is a plain String rather than an Id, and only PersistenceException is
   * declared, not KeyNotFoundException.
   */
  public OutcomeDefinition loadByLinkRefId(String linkRefId)
          throws PersistenceException;

  public OutcomeDefinition loadByLinkRefId(String linkRefId, Connection con)
          throws PersistenceException;

  /**
   * Filters a course's definitions by the CalculationType enum nested in OutcomeDefinition; its
   * Connection overload is declared further down, after the course-content lookups.
   */
  public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType calculationType)
      throws KeyNotFoundException, PersistenceException;
  public List<OutcomeDefinition> loadByCourseContentId(Id courseContentId)
      throws KeyNotFoundException, PersistenceException;

    public List<OutcomeDefinition> loadByCourseContentId(Id courseContentId, Connection con)
            throws KeyNotFoundException, PersistenceException;

  public List<OutcomeDefinition> loadByCourseIdAndCalculationType(Id courseId, OutcomeDefinition.CalculationType calculationType, Connection con)
      throws KeyNotFoundException, PersistenceException;

  public OutcomeDefinition loadByCourseIdAndLinkRefId(Id courseId, String linkRefId)
      throws PersistenceException;

  public OutcomeDefinition loadByCourseIdAndLinkRefId(Id courseId, String linkRefId, Connection con)
      throws PersistenceException;



  /**
   * Defines the column names this loader may sort by.  These column names are
   * to be used in conjunction with <code>List</code> values to sort query results.
   */
  public final static class Order extends BbEnum
  {
    /**
     * Each constant's string is the field name handed to BbEnum, and it also builds the
     * localization key in getDisplayName.
     */
    public static final Order CATEGORY = new Order("categoryId");
    public static final Order CATEGORY_NAME = new Order("category");
    public static final Order DATE_ADDED = new Order("dateCreated");
    public static final Order DUE_DATE = new Order("date");
    public static final Order OUTCOMEDEFINITION = new Order("outcomeDefinitionId");
    public static final Order POSITION = new Order("position");
    public static final Order POSSIBLE = new Order("possible");
    public static final Order TITLE = new Order("title");
    public static final Order WEIGHT = new Order("weight");
    /**
     * defineDefault registers POSITION as the default value, and the cast is needed because it is
     * returned as the base enum type.
     */
    public static final Order DEFAULT = (Order)defineDefault(Order.POSITION);

    /**
     * Private, so the constants declared here are the only Order values.
     */
    private Order(String fieldName)
    {
      super(fieldName);
    }

    /**
     * @see blackboard.base.BbEnum#fromFieldName(String, Class)
     */
    public static Order fromFieldName(String fieldName)
            throws IllegalArgumentException
    {
      // Resolves a field name such as "weight" back to its constant; a name matching no constant
      // raises IllegalArgumentException.
      return (Order)BbEnum.fromFieldName(fieldName, Order.class);
    }

    /**
     * @see blackboard.base.BbEnum#getDisplayNames()
     */
    public static List<String> getDisplayNames()
    {
      // The list follows the order of getValues, one localized name per constant.
      Order[] values = Order.getValues();
      List<String> displayNames = new ArrayList<String>();
      for (Order value : values)
      {
        final String displayName = value.getDisplayName();
        displayNames.add(displayName);
      }
      return displayNames;
    }

    /**
     * @see blackboard.base.BbEnum#getFieldNames()
     */
    public static List<String> getFieldNames()
    {
      // Yields the raw field names, for example "categoryId" for CATEGORY, in the same order as
      // getDisplayNames.
      Order[] values = Order.getValues();
      List<String> fieldNames = new ArrayList<String>();
      for (Order value : values)
      {
        final String fieldName = value.toFieldName();
        fieldNames.add(fieldName);
      }
      return fieldNames;
    }

    /**
     * @see blackboard.base.BbEnum#getValues(Class)
     */
    public static Order[] getValues()
    {
      // The cast narrows the base enum's array to Order[] so callers need no cast.
      return (Order[])BbEnum.getValues(Order.class);
    }

    /**
     * Typesafe displayName retrieval method which removes the requirement
     * for the caller to specifically cast the return value.
     */
    public String getDisplayName()
    {
      // For TITLE the key becomes "OutcomeDefinitionOrder.Name.title", which is then looked up in
      // the "gradebook" bundle.
      String key = "OutcomeDefinitionOrder.Name." + toFieldName();
      String value = LocalizationUtil.getBundleString("gradebook", key);
      return value;
    }
  }
}
