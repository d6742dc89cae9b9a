package blackboard.platform.batch.helper;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.platform.batch.BatchException;
import blackboard.platform.batch.BatchSuccess;

import java.util.List;
import java.util.Map;

/**
 * The interface used to perform business-object specific preprocessing and processing actions specific to a particular
 * batch process implementation. These actions include line-based persistence, removal, and mapping, and are essential
 * to vendor-specific business-object processing.
 */
public interface EntityHelper {
    /**
	 * Initialization routine that must be called prior to use of any other entity helper object operations
	 */
	public void init() throws BatchException;

    /** The "natural" identifying attribute for the target business object */
    public String getUniqueAttributeKey();

    /**
     * Indicates whether a unique attribute key exists or not
     */
    public boolean isUniqueAttributeKeyExists();

    /**
     * The 0-based index of the input file column that is expected to contain values for the attribute returned by
     * {@link #getUniqueAttributeKey()} See {@link #processKeyColumn(String[], Map)}
     */
    public int getKeyColumn();

    /**
     * A <em>bsb.getKeyColumnId</em> default implementation uses the key column index, but may be overridden.
     *
     * @param line
     *        The current input file line
     */

    public String getKeyColumnId(final String[] line);

    /**
     * Perform a test for preexistence on a single data line
     * <p>
     * A <em>bsb.exists</em> default implementation checks if the identifier located in the column, identified by the
     * column index returned by {@link #getKeyColumn()} is in the default identifier map. Any sub-classes should
     * override this method to adjust default behavior (such as constructing a key from multiple columns).
     * @param line The current input file line
     * @return {@code true} if the line exists already or false otherwise
     * @see #mapFromSymbolicReference(String, PropertyAttributeDefinition)
     */
    public boolean exists(final String[] line, final Object extras);

    /**
     * Turns a text key into the Id of the referenced entity. For BaseEntityHelper the lookup is
     * case-insensitive and gives UNSET_ID for an unmapped type or null for an unknown key.
     */
    public Id mapFromSymbolicReference(final String row, final PropertyAttributeDefinition refDef);

    /**
     * The reverse mapping. The base class always returns null.
     */
    public String mapToSymbolicReference(final Id id, final PropertyAttributeDefinition refDef);

    /**
     * Persist the input data object. This method should call the appropriate Persister method, during which it
     * should both validate and perform a preexistence test on the input object
     *
     * @param vo the input data object
     * @param cont the context object
     * @throws PersistenceException wraps the same if generated and upcasts all others
     * @throws ValidationException can be thrown explicitly if desired sometime during the course of the method
     */
    public BatchSuccess persist(final Object vo, final Object cont) throws PersistenceException, ValidationException;

    /**
     * Remove the data object associated with the input identifier
     *
     * @param data the supplied object identifier
     * @param cont the context object
     * @throws PersistenceException this wraps the same if generated and upcasts all others
     */
    public BatchSuccess remove(final String[] data, final Object cont) throws PersistenceException;

    /**
     * Preview the remove of the data object associated with the input identifier
     *
     * @param data the supplied object identifier
     * @param context the context object
     * @throws PersistenceException this wraps the same if generated and upcasts all others
     */
    public BatchSuccess previewRemove(final String[] data, final Object context) throws PersistenceException;

    /**
     * Load a data object specified by the input identifier.
     *
     * @param data the supplied object identifier
     * @param cont the context object
     * @return a valid object instance
     * @throws PersistenceException Wraps up the same if generated and upcasts all others
     * @throws KeyNotFoundException if no instance object could be returned via load
     */
    public Object load(final String[] data, final Object cont) throws KeyNotFoundException, PersistenceException;

    /**
     * Return a list of the data object's attribute definitions supported by the batch specification. Any property
     * attribute definition found to violate any of the following conditions should be rejected:
     * <ol>
     *     <li>The attribute must be writable</li>
     *     <li>The attribute must be a user-understandable alternative id</li>
     * </ol>
     *
     * @return a list of attribute definitions
     */
    public List<PropertyAttributeDefinition> getAttributeDefinitions();

    /**
     * In the base class, getAttributeDefinitions simply returns this list, with system-required
     * attributes placed first.
     */
    public List<PropertyAttributeDefinition> getSupportedAttributes();

    /**
     * Return a map of the data object's attribute definitions supported by the batch specification keyed by attribute
     * name
     *
     * @return a map of attribute definitions
     */
    public Map<String, PropertyAttributeDefinition> getAttributeDefinitionsMap();

    /**
     * Validates the header row: every column must be a known attribute name and appear once, and
     * the unique-key column must be present. Records that column's index for getKeyColumn and
     * exists.
     */
    public void processKeyColumn(final String[] firstLine, Map<String, PropertyAttributeDefinition> defMap)
            throws BatchException;

    /**
     * Return a fixed start of file header row for this entity, or null if not applicable. A use case for this
     * custom header row, would be remaining properties since they may occur before required properties.
     */
    public String[] getFixedHeaderRow();

    /**
     * Base implementation returns 0 and disallows variable line lengths.
     */
    public int minimumColumns();

    public boolean variableLineLengthAllowed();
}
