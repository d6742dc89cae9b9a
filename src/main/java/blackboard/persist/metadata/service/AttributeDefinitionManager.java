package blackboard.persist.metadata.service;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.platform.CorePlatformService;
import blackboard.platform.SingletonService;

import java.util.List;
import java.util.Set;

/**
 * Supported operations on <code>blackboard.persist.metadata.AttributeDefinition</code>.
 *
 */
public interface AttributeDefinitionManager extends CorePlatformService, SingletonService 
{

    /**
	  * Returns an un-editable Set of the <code>AttributeDefinition</code> objects for the 
	  * provided {@link DataType}.  Note: This set will be immutable.
	  * 
	  * @return The <code>AttributeDefinition</code>.
	  *
	  */
    public Set<AttributeDefinition> getDefinitions( DataType dataType );
   
    /**
	  * Returns an un-editable Set of the <code>PropertyAttributeDefinition</code> objects for the 
	  * provided {@link DataType}.  Note: This set will be immutable.
	  * 
	  * @return The <code>PropertyAttributeDefinition</code>s.
	  *
	  */
    public Set<PropertyAttributeDefinition> getPropertyDefinitions( DataType dataType );
    
    /**
     * Returns an un-editable Set of the <code>PropertyAttributeDefinition</code> objects for the 
     * provided {@link DataType} which are deemed to be custom.  Custom is defined as being 
     * "none of the ConstantsDef.EXCLUDE_FIELDS_FROM_CLP".
     * Note: This set will be immutable.
     *
     * @return The <code>PropertyAttributeDefinition</code>s.
     *
     */
    public Set<PropertyAttributeDefinition> getCustomDefinitions( DataType dataType );
    
    /**
     * Returns an un-editable Set of <code>PropertyAttributeDefinition</code> objects from inputSet which are
     * deemed to be custom.  Custom is defined as being "none of the ConstantsDef.EXCLUDE_FIELDS_FROM_CLP".
     * Note: This set will be immutable.
     * 
     * @param inputSet The set to filter
     * @return
     */
    public Set<PropertyAttributeDefinition> getCustomDefinitions( Set<PropertyAttributeDefinition> inputSet );
    
    /**
     * Returns an un-editable Set of the <code>PropertyAttributeDefinition</code> objects for the 
     * provided {@link DataType} which are deemed to not be custom.  Not custom is defined as 
     * "one of the ConstantsDef.EXCLUDE_FIELDS_FROM_CLP".
     * Note: This set will be immutable.
     *
     * @return The <code>PropertyAttributeDefinition</code>s.
     *
     */
    public Set<PropertyAttributeDefinition> getNonCustomDefinitions( DataType dataType );
    
    /**
     * Returns an un-editable Set of <code>PropertyAttributeDefinition</code> objects from inputSet which are
     * deemed to be not custom.  Not custom is defined as being "one the ConstantsDef.EXCLUDE_FIELDS_FROM_CLP".
     * Note: This set will be immutable.
     * 
     * @param inputSet The set to filter
     * @return
     */
    public Set<PropertyAttributeDefinition> getCoreDefinitions( Set<PropertyAttributeDefinition> inputSet );
    
    /**
	 * Returns the <code>AttributeDefinition</code> for a specific field name
	 * 
	 * @param fieldName
	 * @return The <code>AttributeDefinition</code>.
	 *
	 */
	public AttributeDefinition getDefinition( DataType dataType, String fieldName );
	
	/**
	 * Finds the <code>PropertyAttributeDefinition</code> for a specific field name
	 * 
	 * @param fieldName
	 * @return The <code>PropertyAttributeDefinition</code>
	 *
	 */
	public PropertyAttributeDefinition getPropertyDefinition( DataType dataType, String fieldName );
    
    /**
	  * Returns an un-editable Set of the <code>RelationshipAttributeDefinition</code> objects for the 
	  * provided {@link DataType}.  Note: This set will be immutable.
	  * 
	  * @return The <code>RelationshipAttributeDefinition</code>s that are related to the given dataType (any direction).
	  *
	  */
    public Set<AttributeDefinition> getRelatedDefinitions( DataType dataType );
    
    /**
     * Returns the <code>RelationshipAttributeDefinition</code> for a specific definition name.
     * 
     * @param defName
     * @return The <code>RelationshipAttributeDefinition</code>.
     *
     */
    public AttributeDefinition getRelatedDefinition( DataType dataType, String defName );
    
    /**
     * Returns all of the entity dataTypes related to the given dataType (in any direction)
     * via a RelationshipAttributeDefinition
     * 
     * @param dataType The specified dataType.
     * @return Set of <code>DataType</code>'s.
     */
    public Set<DataType> getRelatedEntityDataTypes( DataType dataType );
    
    
    /**
	 * Returns the <code>Id</code> object for an Id attribute
	 * Note that this will support any of the types of AttributeDefinitions, but the underlying
	 * object on which this AttributeDefinition is actually doing to work must have a valid
	 * accessor method to implement the lookup
	 * 
	 * @param dbObject
	 * @param ad
	 * @return The <code>Id</code>.
	 *
	 */
	public Id getReferenceId( Object dbObject, AttributeDefinition ad );
	
   /**
	 * Determines the <code>DataType</code> for a PropertyAttributeDefinition of type ID
	 * representing (i.e. storing) entity Id's of that returned DataType
	 * 
	 * @param ad
	 * @return The <code>DataType</code>.
	 *
	 */
	public DataType getIdDataType( PropertyAttributeDefinition ad );		
    
	  /** 
	  * Returns list of fields which act like "types", 
	  * e.g.:  CourseImpl.UserRoleType
	  * and 
	  * UserImpl.Availability
	  */
	 public List<ReferenceAttribute> getReferenceAttributes( DataType dataType );
	
	 /**
	   * Returns a set of relationship attributes that deal with the dataType 
	   * specified as the "source" entity.
	   * 
	   * @param dataType A <code>DataType</code> instance.
	   * @return The <code>RelationshipAttributeDefinition</code>s.
	   */
	  public Set<RelationshipAttributeDefinition> getRelationshipDefinitions(DataType dataType);
}
