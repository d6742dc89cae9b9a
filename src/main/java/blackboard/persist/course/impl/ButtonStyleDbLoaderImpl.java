package blackboard.persist.course.impl;

import blackboard.data.course.ButtonStyle;
import blackboard.persist.CacheEh;
import blackboard.persist.CacheKey;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.course.ButtonStyleDbLoader;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Default implementation of the ButtonStyleDbLoader Interface
 * </p>
 *
 * @see blackboard.persist.Loader
 */
public class ButtonStyleDbLoaderImpl extends NewBaseDbLoader<ButtonStyle>
    implements ButtonStyleDbLoader {
  /**
   * Loads a ButtonStyle by Id
   *
   * @param id
   *          the Id of the ButtonStyle
   * @return the ButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the Id is not found
   * @throws PersistenceException
   */
  @Override
  public final ButtonStyle loadById(Id id) throws KeyNotFoundException,
      PersistenceException {
    // A null connection passes through to the base loader, which uses its own connection when none
    // is given.
    return loadById(id, null);
  }

  /**
   * Loads a ButtonStyle by Id
   *
   * @param id
   *          the Id of the ButtonStyle
   * @param db
   *          the DB container
   * @return the ButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the Id is not found
   * @throws PersistenceException
   */
  @Override
  public final ButtonStyle loadById(Id id, Connection db)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    query.addWhere("id", id); //$NON-NLS-1$
    // Marks the loaded style complete before it is returned; loadObject raises
    // KeyNotFoundException when no row matches.
    return setComplete(super.loadObject(query, db));
  }

  /**
   * Loads a ButtonStyle by name, shape
   *
   * @param strName
   *          the name of the ButtonStyle
   * @param eShape
   *          the ButtonStyle's shape
   * @return the ButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the name is not found
   * @throws PersistenceException
   */
  @Override
  public ButtonStyle loadByNameAndShape(String strName,
      ButtonStyle.Shape eShape) throws KeyNotFoundException,
      PersistenceException {
    return loadByNameAndShape(strName, eShape, null);
  }

  /**
   * Loads a ButtonStyle by name and shape
   *
   * @param strName
   *          the name of the ButtonStyle
   * @param eShape
   *          the ButtonStyle's shape
   * @param db
   *          the DB container
   * @return the ButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the name is not found
   * @throws PersistenceException
   */
  @Override
  public ButtonStyle loadByNameAndShape(String strName,
      ButtonStyle.Shape eShape, Connection db) throws KeyNotFoundException,
      PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    query.addWhere("Name", strName); //$NON-NLS-1$
    query.addWhere("Shape", eShape); //$NON-NLS-1$
    return setComplete(super.loadObject(query, db));
  }

  /**
   * Loads a ButtonStyle by Type, shape and name
   *
   * @param eType
   *          the ButtonStyle's type
   * @param eShape
   *          the ButtonStyle's shape
   * @param strName
   *          the Name of the ButtonStyle
   * @return the ButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the Type is not found
   * @throws PersistenceException
   */
  @Override
  public ButtonStyle loadByNameAndShapeAndType(String strName,
      ButtonStyle.Shape eShape, ButtonStyle.Type eType)
      throws KeyNotFoundException, PersistenceException {
    return loadByNameAndShapeAndType(strName, eShape, eType, null);
  }

  /**
   * Loads a ButtonStyle by Type, shape and name
   *
   * @param eType
   *          the ButtonStyle's type
   * @param eShape
   *          the ButtonStyle's shape
   * @param strName
   *          the Name of the ButtonStyle
   * @param db
   *          the DB container If null, get one from the AppContext
   * @return the ButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the Type is not found
   * @throws PersistenceException
   */
  @Override
  public ButtonStyle loadByNameAndShapeAndType(String strName,
      ButtonStyle.Shape eShape, ButtonStyle.Type eType, Connection db)
      throws KeyNotFoundException, PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    // The order of the where clauses does not change which row matches; all three must equal.
    query.addWhere("Type", eType); //$NON-NLS-1$
    query.addWhere("Shape", eShape); //$NON-NLS-1$
    query.addWhere("Name", strName); //$NON-NLS-1$
    return setComplete(super.loadObject(query, db));
  }

  /**
   * Loads a List of ButtonStyles by the ButtonStyle type and shape
   *
   * @param eType
   *          the type of the ButtonStyle to check for
   * @param eShape
   *          the shape of the ButtonStyle to check for
   * @return The List of ButtonStyles
   * @throws KeyNotFoundException
   *           if the id is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType,
      ButtonStyle.Shape eShape) throws KeyNotFoundException,
      PersistenceException {
    return loadByTypeAndShape(eType, eShape, null);
  }

  /**
   * Loads an List of ButtonStyles by the ButtonStyle type and shape
   *
   * @param eType
   *          the type of the ButtonStyle to check for
   * @param eShape
   *          the shape of the ButtonStyle to check for
   * @param db
   *          the DB container If null, get one from the AppContext
   * @return The List of ButtonStyles
   * @throws KeyNotFoundException
   *           if the id is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadByTypeAndShape(ButtonStyle.Type eType,
      ButtonStyle.Shape eShape, Connection db) throws KeyNotFoundException,
      PersistenceException {
    // check to see if this list is in the cache
    CacheKey ck = new CacheKey(
        "ButtonStyleDbLoader", "loadByTypeAndShape" + eType.toString()
            + eShape.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    CacheEh cache = _pm.getCache();
    List<ButtonStyle> value = null;

    // attempt to get the List from the cache
    try {
      // Returns null on a miss; an error from the cache fails the load rather than falling back to
      // the database.
      value = (List<ButtonStyle>) cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from cache.", e); //$NON-NLS-1$
    }

    if (value != null) { // we got it from the cache.
      // The cached list object itself is returned, so any caller that changes it changes what
      // later callers see.
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    query.addWhere("Type", eType); //$NON-NLS-1$
    query.addWhere("Shape", eShape); //$NON-NLS-1$
    value = super.loadList(query, db);

    // okay, we got the list from the database; add it to the cache
    try {
      // A cache write failure fails the whole call even though the list was loaded from the
      // database.
      cache.addEntry(ck, value);
      return value;
    } catch (Exception e) {
      throw new PersistenceException("Error caching object", e); //$NON-NLS-1$
    }
  }

  /**
   * Loads a list of ButtonStyles by the ButtonStyle type and shape and
   * description filter string.
   *
   * @param eType
   *          The type of the ButtonStyle, either solid or flat.
   * @param eShape
   *          The shape of the ButtonStyle, either a square or a rounded
   *          rectangle.
   * @param descriptionFilter
   *          A filter string that will be used to filter based on button
   *          description.
   * @return A list of ButtonStyles matching the search parameters.
   * @throws KeyNotFoundException
   *           if the ButtonStyle is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(
      ButtonStyle.Type eType, ButtonStyle.Shape eShape,
      String descriptionFilter) throws KeyNotFoundException,
      PersistenceException {
    return loadByTypeAndShapeAndDescriptionFilter(eType, eShape,
        descriptionFilter, null);
  }

  /**
   * Loads a list of ButtonStyles by the ButtonStyle type and shape and
   * description filter string.
   *
   * @param eType
   *          The type of the ButtonStyle, either solid or flat.
   * @param eShape
   *          The shape of the ButtonStyle, either a square or a rounded
   *          rectangle.
   * @param descriptionFilter
   *          A filter string that will be used to filter based on button
   *          description.
   * @param db
   *          A database container. If null, one will be retrieved from the
   *          AppContext.
   * @return A list of ButtonStyles matching the search parameters.
   * @throws KeyNotFoundException
   *           if the ButtonStyle is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadByTypeAndShapeAndDescriptionFilter(
      ButtonStyle.Type eType, ButtonStyle.Shape eShape,
      String descriptionFilter, Connection db) throws KeyNotFoundException,
      PersistenceException {
    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);

    // Add the filtering elements.
    query.addWhere("Type", eType); //$NON-NLS-1$
    query.addWhere("Shape", eShape); //$NON-NLS-1$

    // Execute the query to retrieve the list of available button styles.
    List<ButtonStyle> buttonList = super.loadList(query, db);

    // If the description filter string has been supplied, use it to
    // further filter the list of button styles.
    if (StringUtil.notEmpty(descriptionFilter)) {
      final List<ButtonStyle> filteredList = new ArrayList<ButtonStyle>();
      // Both sides are lowercased and the filter is trimmed, so "  Blue " matches "solid blue
      // rounded rect button".
      descriptionFilter = descriptionFilter.trim().toLowerCase();

      // Search for the description filter string in the button's
      // description (ex. solid blue rounded rect button)
      for (ButtonStyle button : buttonList) {
        // A style with a null description throws NullPointerException here.
        String buttonDesc = button.getDescription().toLowerCase();
        // The contains result is mapped to 1 or -1; only -1 means no match.
        final int index = buttonDesc.contains(descriptionFilter)
            ? 1
            : -1;

        // Add the button to the new list if its description matches the
        // input filter string.
        if (index != -1) {
          filteredList.add(button);
        }
      }

      buttonList = filteredList;
    }

    return buttonList;
  }

  /**
   * Loads the standard (solid, square) ButtonStyles
   *
   * @return The list of button styles
   * @throws KeyNotFoundException
   *           if the id is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadButtonStyles() throws KeyNotFoundException,
      PersistenceException {
    return loadButtonStyles(null);
  }

  /**
   * Loads the standard (solid, square) ButtonStyles
   *
   * @param db
   *          the DB container If null, get one from the AppContext
   * @return The list of button styles
   * @throws KeyNotFoundException
   *           if the id is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadButtonStyles(Connection db)
      throws KeyNotFoundException, PersistenceException {
    CacheKey ck = new CacheKey("ButtonStyleDbLoader", "loadButtonStyles"); //$NON-NLS-1$ //$NON-NLS-2$
    CacheEh cache = _pm.getCache();
    List<ButtonStyle> value = null;

    // attempt to get the List from the cache
    try {
      // Reads the "loadButtonStyles" key; this method never adds an entry to the cache itself.
      value = (List<ButtonStyle>) cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from cache.", e); //$NON-NLS-1$
    }

    if (value != null) { // we got it from the cache.
      return value;
    }

    LoadButtonStyleQuery query = new LoadButtonStyleQuery();
    // On a cache miss the result is loaded from the database and returned without being cached.
    return super.loadList(query, db);
  }

  /**
   * Loads all the ButtonStyle rows in the database
   *
   * @return the ListButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the Id is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadAll() throws KeyNotFoundException,
      PersistenceException {
    // A null connection is passed through, as in the other single-argument overloads.
    return loadAll(null);
  }

  /**
   * Loads all the ButtonStyle rows in the database
   *
   * @param db
   *          the DB container, may be null
   * @return the List of ButtonStyle loaded
   * @throws KeyNotFoundException
   *           if the Id is not found
   * @throws PersistenceException
   */
  @Override
  public List<ButtonStyle> loadAll(Connection db) throws KeyNotFoundException,
      PersistenceException {
    // check to see if this list is in the cache
    CacheKey ck = new CacheKey("ButtonStyleDbLoader", "loadAll"); //$NON-NLS-1$ //$NON-NLS-2$
    CacheEh cache = _pm.getCache();
    List<ButtonStyle> value = null;

    // attempt to get the List from the cache
    try {
      value = (List<ButtonStyle>) cache.getValue(ck);
    } catch (Exception e) {
      throw new PersistenceException("Error retrieving object from cache.", e); //$NON-NLS-1$
    }

    if (value != null) { // we got it from the cache.
      return value;
    }

    SimpleSelectQuery query = new SimpleSelectQuery(ButtonStyleDbMap.MAP);
    // An unfiltered select over the whole ButtonStyle table; the result is cached under "loadAll".
    value = super.loadList(query, db);

    // okay, we got the list from the database; add it to the cache
    try {
      // Cached with no expiry set here, so rows added later are not seen until the entry is
      // removed.
      cache.addEntry(ck, value);
      return value;
    } catch (Exception e) {
      throw new PersistenceException("Error caching object", e); //$NON-NLS-1$
    }
  }

  /**
   * Utility method to set Transient flag and return object
   *
   * @param bstyle
   *          the ButtonStyle
   * @return the ButtonStyle with transient flag set complete
   */
  private ButtonStyle setComplete(ButtonStyle bstyle) {
    // Changes the object passed in and returns the same instance.
    bstyle.setComplete();
    return bstyle;
  }

  /**
   * Query to load the standard (solid, square) button styles.
   *
   */
  private static class LoadButtonStyleQuery extends UnmarshallSelectQuery {
    /**
     * Constructor
     *
     */
    public LoadButtonStyleQuery() {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * blackboard.persist.impl.UnmarshallSelectQuery#createUnmarshaller()
     */
    @Override
    protected DbUnmarshaller createUnmarshaller() {
      // Rows are unmarshalled through the same column map that builds the select list below, so
      // the columns and the mapping stay aligned.
      DbBbObjectMapUnmarshaller um = new DbBbObjectMapUnmarshaller(
          ButtonStyleDbMap.MAP);
      return um;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * blackboard.persist.impl.BaseQuery#prepareStatement(java.sql.Connection)
     */
    @Override
    protected Statement prepareStatement(Connection con) throws SQLException {
      StringBuilder sql = new StringBuilder();

      // The standard button types are those which are solid and also
      // squares.
      sql.append("SELECT " //$NON-NLS-1$
          + ButtonStyleDbMap.MAP.getSelectColumnListSql());
      sql.append(" FROM " + ButtonStyleDbMap.MAP.getTableName()); //$NON-NLS-1$
      // The standard set is fixed as type 'solid' and shape 'sq', written as literals; these
      // stored values must match what the map stores for those enums.
      sql.append(" WHERE BTTNSTYLS_TYPE= 'solid' "); //$NON-NLS-1$
      sql.append(" AND SHAPE = 'sq' "); //$NON-NLS-1$

      // Create the statement
      PreparedStatement stmt = con.prepareStatement(sql.toString());

      return stmt;
    }
  }
}
