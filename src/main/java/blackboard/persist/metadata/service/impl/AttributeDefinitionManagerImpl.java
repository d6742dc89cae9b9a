/*
 * Serves attribute definitions for data types from two sources. Property definitions are loaded
 * from the database on each call through the default AttributeDefinitionDbLoader. Relationship
 * definitions are built once in serviceInit from a configured descriptor file and kept in two
 * in-memory maps. serviceInit must run before any lookup, since it creates the log and both maps.
 * Name lookups check the relationship map first and fall back to the database, while related-type
 * lookups use bean introspection to find ReferenceAttribute annotations on getters and then query
 * each referenced type. Persistence failures are rethrown wrapped in RuntimeException.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.base.InitializationException;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.ReferenceAttribute;
import blackboard.persist.metadata.Relationship;
import blackboard.persist.metadata.RelationshipAttributeDefinition;
import blackboard.persist.metadata.impl.AttributeDefinitionSet;
import blackboard.persist.metadata.impl.BaseRelationshipDefinition;
import blackboard.persist.metadata.service.AttributeDefinitionDbLoader;
import blackboard.persist.metadata.service.AttributeDefinitionManager;
import blackboard.platform.LicenseComponent;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Simple implementation of the <code>AttributeDefinitionManager</code>
 * interface.
 *
 */
public class AttributeDefinitionManagerImpl implements AttributeDefinitionManager
{
  /**
   * Relationship definitions for each entity data type, filled only by registerRelationship during
   * serviceInit; a type with no licensed relationships has no entry, and
   * getRelationshipDefinitions maps that to an empty set.
   */
  private Map<DataType, Set<RelationshipAttributeDefinition>> _relDefMap;
  // Quick manager lookup of sub-object by 'type.name'
  private Map<String, AttributeDefinition> _namespaceDefMap;

  /**
   * Key under which the configuration service supplies the relationship descriptor file that
   * serviceInit parses.
   */
  public static final String CONFIG_PARAM = "blackboard.service.attributedefinitionmanager.param.config";
  private LogService _log;

  /**
   * Service initializer
   * @param  config
   *         A ConfigurationService instance for loading parameters
   *
   * @throws InitializationException
   *         If there is a problem during initialization
   */
  public void serviceInit(ConfigurationService config)
      throws InitializationException
  {
    _log = LogServiceFactory.getInstance();
    // Both maps are replaced with empty ones on each call, so a repeated initialization discards
    // earlier registrations instead of adding to them.
    _relDefMap = new HashMap<DataType, Set<RelationshipAttributeDefinition>>();
    _namespaceDefMap = new HashMap<String, AttributeDefinition>();
    String configParam = CONFIG_PARAM;
    try {
      File configFile = config.getConfiguredFile(configParam, true);
      // Each parsed descriptor names a parent data type class and the relationship items to
      // register for it.
      Vector<RelationshipDescriptor> relDescList = RelationshipDescriptor.parseConfigFile(configFile);

      for (RelationshipDescriptor relDesc : relDescList) {
        // A failure for one descriptor, such as an unknown class name or a relationship class that
        // cannot be instantiated, is logged and skipped so the others still register; only errors
        // reading or parsing the file reach the outer catch and abort initialization.
        try {
          // ClassNotFoundException for an unknown parent class name is caught by the
          // per-descriptor handler below.
          DataType dType = new DataType(Class.forName(relDesc.getParentDataType()));

          for (RelationshipDescriptor.DescriptorItem impl : relDesc.getDescriptorItemList()) {
            //impl is a relationship
            registerRelationship(dType, impl);
          }
        } catch (Exception e) {
          // An exception partway through a descriptor's items keeps the items registered before it
          // and skips the rest.
          _log.logError("Unable to initialize relationship: " + relDesc.getParentDataType(), e);
        }
      }
    } catch(Exception exc) {
      throw new InitializationException("Config file error: ", exc);
    }
  }

  /**
   * Service hook to perform shutdown duties.
   */
  public void serviceShutdown()
  {
  }

  /**
   * Service hook to perform any duties immediately before the
   * service goes into full operation.
   */
  public void serviceStartup()
  {
  }

  /**
   * Returns the service interface Class.
   */
  public Class<?> getServiceInterface()
  {
    return AttributeDefinitionManager.class;
  }




  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getPropertyDefinitions(blackboard.persist.DataType)
   */
  public AttributeDefinitionSet getPropertyDefinitions(DataType dataType)
  {
    if (null == dataType)
      throw new NullPointerException("dataType is null");

    try
    {
      AttributeDefinitionDbLoader loader = AttributeDefinitionDbLoader.Default.getInstance();


      // Definitions are loaded from the database on every call; nothing is cached in this class.
      List<PropertyAttributeDefinition> defs = loader.loadByDataType(dataType);

      return new AttributeDefinitionSet(defs);
    } catch (PersistenceException e) {
      _log.logError("Error loading definitions for dataType: " + dataType, e);
      throw new RuntimeException(e);
    }
  }

 /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getDefinitions(blackboard.persist.DataType)
   */
  public Set<AttributeDefinition> getDefinitions(DataType dataType) {
    HashSet<AttributeDefinition> theSet = new HashSet<AttributeDefinition>();
    // Property definitions are loaded first, so a null dataType fails with the
    // NullPointerException from getPropertyDefinitions before the relationship map is consulted.
    AttributeDefinitionSet aSet = getPropertyDefinitions(dataType);
    // The HashSet drops any relationship and property definitions that are equal to each other.
    theSet.addAll(getRelationshipDefinitions(dataType));
    theSet.addAll(aSet);

    return theSet;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getCustomDefinitions(blackboard.persist.DataType)
   */
  public Set<PropertyAttributeDefinition> getCustomDefinitions(DataType dataType) {
    // Each call reloads the full property set and then keeps only the custom ones.
    return getPropertyDefinitions(dataType).getCustomAttributeDefinitions();
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getNonCustomDefinitions(blackboard.persist.DataType)
   */
  public Set<PropertyAttributeDefinition> getNonCustomDefinitions(DataType dataType) {
    return getPropertyDefinitions(dataType).getNonCustomAttributeDefinitions();
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getDefinition(blackboard.persist.DataType, java.lang.String)
   */
  public AttributeDefinition getDefinition(DataType dataType, String attributeName) {
    if (null == dataType)
      throw new NullPointerException("dataType is null");

    // A registered relationship takes priority over a database property of the same name; for
    // example, with relationship "r" registered on a type named "X", the key "X.r" is found and no
    // database query runs.
    AttributeDefinition def = getRelationshipDefinition(dataType, attributeName);
    if(def != null)
      return def;

    try {
      AttributeDefinitionDbLoader loader = AttributeDefinitionDbLoader.Default.getInstance();

      return loader.loadByAttributeNameDataType(attributeName, dataType);
    } catch (PersistenceException e) {
      _log.logError("Error loading definitions for dataType: " + dataType, e);
      throw new RuntimeException(e);
    }
  }

 /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getPropertyDefinition(blackboard.persist.DataType, java.lang.String)
   */
  public PropertyAttributeDefinition getPropertyDefinition(DataType dataType, String attributeName)
  {
    if (null == dataType)
      throw new NullPointerException("dataType is null");

    try
    {
      AttributeDefinitionDbLoader loader = AttributeDefinitionDbLoader.Default.getInstance();

      // Unlike getDefinition, this skips the relationship map and does not log before rethrowing.
      return loader.loadByAttributeNameDataType(attributeName, dataType);
    } catch (PersistenceException e) {
      throw new RuntimeException("Unable to find definition: " + dataType + " " + attributeName,e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getCustomDefinitions(Set)
   */
  public Set<PropertyAttributeDefinition> getCustomDefinitions(Set<PropertyAttributeDefinition> definitions) {
    // Filters without changing the given set; a null argument fails with NullPointerException from
    // the loop.
    Set<PropertyAttributeDefinition> customDefs = new HashSet<PropertyAttributeDefinition>();

    for (PropertyAttributeDefinition definition : definitions) {
      if (definition.isCustom()) {
        customDefs.add(definition);
      }
    }

    return customDefs;
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getCoreDefinitions(Set)
   */
  public Set<PropertyAttributeDefinition> getCoreDefinitions(Set<PropertyAttributeDefinition> definitions) {
    // Complement of getCustomDefinitions: keeps the definitions whose isCustom() is false.
    Set<PropertyAttributeDefinition> coreDefs = new HashSet<PropertyAttributeDefinition>();

    for (PropertyAttributeDefinition definition : definitions) {
      if (!definition.isCustom()) {
        coreDefs.add(definition);
      }
    }

    return coreDefs;
  }


  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getRelatedDefinitions(blackboard.persist.DataType)
   */
  public Set<AttributeDefinition> getRelatedDefinitions(DataType entityDataType) {
    Set<AttributeDefinition> relatedDefs = new HashSet<AttributeDefinition>();

    List<ReferenceAttribute> referenceAttributes = this.getReferenceAttributes(entityDataType);

    for (ReferenceAttribute attribute: referenceAttributes) {
      if (attribute.include()) {
        // Each included referenced type costs one database load, and its relationship definitions
        // are added as well.
        relatedDefs.addAll(this.getDefinitions(new DataType(attribute.type())));
      }
    }

    return relatedDefs;
  }


  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getRelatedDefinition(blackboard.persist.DataType, java.lang.String)
   */
  public AttributeDefinition getRelatedDefinition(DataType entityDataType, String attributeName) {
    AttributeDefinition relatedDefinition;
    // The order of this list sets priority, since the loop below returns on the first hit.
    List<ReferenceAttribute> referenceAttributes = this.getReferenceAttributes(entityDataType);

    // Included reference attributes are tried in order; the loop returns the first definition found
    // and otherwise tries later ones.
    for (ReferenceAttribute attribute: referenceAttributes) {
      if (attribute.include()) {
        try {
          relatedDefinition = this.getDefinition(new DataType(attribute.type()), attributeName);
        } catch (RuntimeException e) {
          // A type without the attribute is not found in the database; the later ones are tried.
          if (!(e.getCause() instanceof KeyNotFoundException))
            throw e;
          relatedDefinition = null;
        }

        if (relatedDefinition != null)
          return relatedDefinition;
      }
    }

    // Reached when no included reference yields a definition, including when the type has no
    // reference attributes at all.
    throw new RuntimeException("Could not find related definition for : " + entityDataType + ": with name " + attributeName);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getReferenceAttributes(blackboard.persist.DataType)
   */
  public List<ReferenceAttribute> getReferenceAttributes(DataType entityDataType) {
    List<ReferenceAttribute> referenceAtts = new LinkedList<ReferenceAttribute>();

    try
    {
      // getBeanInfo also reports properties inherited from superclasses, so annotated getters on a
      // parent class are found too.
      BeanInfo bean = Introspector.getBeanInfo(entityDataType.getTypeClass());
      PropertyDescriptor[] methods = bean.getPropertyDescriptors();

      for (PropertyDescriptor descriptor : methods) {
        Method readMethod = descriptor.getReadMethod();

        // Write-only properties have no read method and are skipped.
        if (null != readMethod) {
          // Only annotations on the getter count; an annotation on a field or setter is not seen.
          ReferenceAttribute ref = readMethod.getAnnotation(ReferenceAttribute.class);

          if (ref != null) {
            referenceAtts.add(ref);
          }

        }
      }

      return referenceAtts;
    }
    catch (IntrospectionException e)
    {
      _log.logError("Unable to reflect on type: " + entityDataType, e);
      throw new RuntimeException("Error retrieving reference attributes for type: " + entityDataType, e);
    }
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getReferenceId(java.lang.Object, blackboard.persist.metadata.AttributeDefinition)
   */
  public Id getReferenceId(Object dataObject, AttributeDefinition relatedAttribute) {
    Id id = null;

    // getDataType honors an object's own getDataType() method, so the reference list comes from
    // that type rather than always from the object's class.
    List<ReferenceAttribute> referenceAttributes = this.getReferenceAttributes(this.getDataType(dataObject));

    for (ReferenceAttribute ref : referenceAttributes) {
      // The first included reference whose target class equals the related attribute's entity
      // class wins; its name() is the property on this object that holds the Id.
      if (ref.include() && ref.type().equals(relatedAttribute.getEntityDataType().getTypeClass())) {
        PropertyAttributeDefinition definition = (PropertyAttributeDefinition) getDefinition(this.getDataType(dataObject), ref.name());

        // The definition reads the Id value from the data object itself.
        return (Id) definition.getValue(dataObject);
      }
    }

    // Null when no included reference targets the related attribute's entity class.
    return id;
  }

  private DataType getDataType(Object dataObject) {
    DataType dataType = new DataType(dataObject.getClass());
    PropertyDescriptor descriptor;
    try {
      // Describes a read-only property whose getter must be named getDataType; if no such method
      // exists, IntrospectionException is thrown and the class-based DataType from above is kept.
      descriptor = new PropertyDescriptor("dataType", dataObject.getClass(), "getDataType", null);
      // Any exception listed below, including a getter that returns something other than a
      // DataType, leaves the class-based fallback in place.
      dataType = ((DataType) descriptor.getReadMethod().invoke(dataObject));
    } catch (IntrospectionException e) {
      // no usable getDataType method on the object; fall back to the
      // data object class as the data type.
    }
    catch (IllegalArgumentException e) {
    }
    catch (IllegalAccessException e) {
    }
    catch (InvocationTargetException e) {
    } catch (ClassCastException e) {
    }

    return dataType;
  }

  /**
   * For an Id-valued definition, returns the data type named by the ReferenceAttribute on its
   * getter, or the definition's own entity type when the getter has no such annotation.
   */
  public DataType getIdDataType(PropertyAttributeDefinition idDefinition) {
    if (idDefinition.isIdValueType())
    {
      try
      {
        // This two-argument PropertyDescriptor constructor requires both a getter and a setter for
        // the named property under bean naming rules, and throws IntrospectionException if either
        // is missing.
        PropertyDescriptor descriptor = new PropertyDescriptor(idDefinition.getName(), idDefinition.getEntityDataType().getTypeClass());
        ReferenceAttribute ref  = descriptor.getReadMethod().getAnnotation(ReferenceAttribute.class);
        // For example, a getter annotated with a reference to class T yields new DataType(T),
        // while an unannotated getter yields the owning entity's type.
        return null == ref ? idDefinition.getEntityDataType() : new DataType(ref.type());
      }
      catch (IntrospectionException e)
      {
        _log.logError("Unable to access id setter for attribute: " + idDefinition.getName() + " on " + idDefinition.getEntityDataType(), e);
        throw new RuntimeException("Error retrieving data type for Id attribute " + idDefinition.getName(), e);
      }
    }

    // Any definition for which isIdValueType() is false is rejected here.
    throw new IllegalArgumentException("Definition must have an Id or Term ValueType, was " + idDefinition.getValueType());
  }

  private void registerRelationship(DataType entityDataType, RelationshipDescriptor.DescriptorItem relObj)
      throws Exception
  {
    // Unlicensed items are skipped entirely, so they leave no entry in either map, not even an
    // empty set.
    if (checkLicense(relObj)) {
      Set<RelationshipAttributeDefinition> aSet = null;
      // Get-or-create, so all relationships of one entity type share a single set.
      if (_relDefMap.containsKey(entityDataType))
        aSet = _relDefMap.get(entityDataType);
      else {
        aSet = new HashSet<RelationshipAttributeDefinition>();
        _relDefMap.put(entityDataType, aSet);
      }

      // Class.newInstance needs an accessible no-argument constructor; a failure here propagates
      // to serviceInit's per-descriptor catch after the set above has already been placed in the
      // map.
      Relationship r = (Relationship) Class.forName(relObj.getClassName()).newInstance();
      r.setName(relObj.getName());

      BaseRelationshipDefinition baseReldef = new BaseRelationshipDefinition();
      baseReldef.setName(relObj.getName());
      baseReldef.setLabel(relObj.getLabel());
      baseReldef.setDescription(relObj.getDescription());
      baseReldef.setDataType(entityDataType);

      baseReldef.setRelationship(r);

      aSet.add(baseReldef);

      // The key has the form "typeName.relationshipName", the same format
      // getRelationshipDefinition builds; a later item with the same key replaces the earlier
      // entry in this map.
      _namespaceDefMap.put(entityDataType.getName() + "." + relObj.getName(), baseReldef);
    }
  }

  /**
   * Checks whether the relationship is licensed; the goal association
   * relationship requires the enterprise outcomes license.
   *
   * @param relObj
   * @return true if the relationship may be registered
   */
  private boolean checkLicense(RelationshipDescriptor.DescriptorItem relObj)
  {
    // Every relationship is allowed except the one name checked below.
    boolean hasLicense = true;

    // Exact, case-sensitive name match; only this relationship depends on a license check.
    if (relObj.getName().equals("ims_adv_goal_association"))
      if (!LicenseComponent.ENTERPRISE_OUTCOMES.isAvailable())
        hasLicense = false;

    return hasLicense;
  }

  private AttributeDefinition getRelationshipDefinition(DataType entityDataType, String name) {
    // Returns null when no relationship is registered under this type and name, which lets
    // getDefinition fall through to the database.
    return _namespaceDefMap.get(entityDataType.getName() + "." + name);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getRelationshipDefinitions(blackboard.persist.DataType)
   */
  public Set<RelationshipAttributeDefinition> getRelationshipDefinitions(DataType entityDataType) {
    if (null == entityDataType)
      throw new NullPointerException("dataType is null");

    Set<RelationshipAttributeDefinition> defs = _relDefMap.get(entityDataType);

    if (defs == null)
      defs = Collections.emptySet();

    // Callers get a read-only view, so they cannot change the registered sets through it.
    return Collections.unmodifiableSet(defs);
  }

  /* (non-Javadoc)
   * @see blackboard.persist.metadata.service.AttributeDefinitionManager#getRelatedEntityDataTypes(blackboard.persist.DataType)
   */
  public Set<DataType> getRelatedEntityDataTypes(DataType sourceEntityDataType) {
    List<ReferenceAttribute> refAtts = this.getReferenceAttributes(sourceEntityDataType);
    Set<DataType> relatedTypes = new HashSet<DataType>();

    for (ReferenceAttribute attribute : refAtts) {
      if (attribute.include()) {
        // Several references to the same target class add only one entry to the set.
        relatedTypes.add(new DataType(attribute.type()));
      }
    }

    return relatedTypes;
  }
}
