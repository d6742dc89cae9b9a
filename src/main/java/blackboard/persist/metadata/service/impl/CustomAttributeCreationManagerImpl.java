/*
 * Four create methods fill a new definition through one shared init, differing only in the class
 * built (plain or enumerated) and the writable flag; nothing is stored until
 * deployAttributeDefinition runs. Deploy and delete each build a fresh chain of two handlers from
 * their factories and run it, the chain being the only state, made anew on each call. Deploy rolls
 * the chain back on any exception and rethrows; delete does not.
 */
package blackboard.persist.metadata.service.impl;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.DataType;
import blackboard.persist.metadata.AttributeDefinition;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.metadata.impl.BasePropertyDefinition;
import blackboard.persist.metadata.impl.EnumeratedAttributeDefinitionImpl;
import blackboard.persist.metadata.service.CustomAttributeCreationManager;
import blackboard.persist.metadata.service.EntityTypeRegistry;
import blackboard.persist.metadata.service.EntityTypeRegistryFactory;
import blackboard.persist.metadata.service.FatalRollbackException;
import blackboard.persist.metadata.service.InvalidAttributeDefinitionException;
import blackboard.platform.CorePlatformService;
import blackboard.platform.config.ConfigurationService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.persistence.PersistenceServiceFactory;
import blackboard.util.StringUtil;

/**
 * Builds custom attribute definitions of a registered entity type, held in a column of the type's
 * table named after the attribute, and deploys and deletes them: the definition row
 * (CustomAttributePersistHandler) and its column (CustomAttributeDDLHandler). When a deploy step
 * fails, the steps done are rolled back.
 */
public class CustomAttributeCreationManagerImpl implements CustomAttributeCreationManager, CorePlatformService
{
  /**
   * Creates a non-writable definition; createCustomDefinitionWritable differs only in that flag.
   */
  public BasePropertyDefinition createCustomDefinition(String attrName, String attrFriendlyName, DataType dataType,
                                                       PropertyAttributeDefinition.ValueType vt, String helpInfo,
                                                       boolean isRequired, boolean isVisible, boolean showInRequest)
  {
    return init(new BasePropertyDefinition(), attrName, attrFriendlyName, dataType, vt, helpInfo, isRequired,
                isVisible, false);
  }

  public BasePropertyDefinition createCustomDefinitionWritable(String attrName, String attrFriendlyName,
                                                               DataType dataType,
                                                               PropertyAttributeDefinition.ValueType vt,
                                                               String helpInfo, boolean isRequired,
                                                               boolean isVisible, boolean showInRequest)
  {
    return init(new BasePropertyDefinition(), attrName, attrFriendlyName, dataType, vt, helpInfo, isRequired,
                isVisible, true);
  }

  /**
   * Builds an EnumeratedAttributeDefinitionImpl through the same init, so it gets the same table,
   * column and flags; no enumerated values are set here.
   */
  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinition(String attrName, String attrFriendlyName,
                                                                      DataType dataTypesUsingCustomEnumeration,
                                                                      PropertyAttributeDefinition.ValueType valueType,
                                                                      String helpInfo, boolean isRequired,
                                                                      boolean isVisible, boolean showInRequest)
  {
    return init(new EnumeratedAttributeDefinitionImpl(), attrName, attrFriendlyName, dataTypesUsingCustomEnumeration,
                valueType, helpInfo, isRequired, isVisible, false);
  }

  public EnumeratedAttributeDefinitionImpl createEnumeratedDefinitionWritable(String attrName,
                                                                              String attrFriendlyName,
                                                                              DataType dataTypesUsingCustomEnumeration,
                                                                              PropertyAttributeDefinition.ValueType valueType,
                                                                              String helpInfo, boolean isRequired,
                                                                              boolean isVisible, boolean showInRequest)
  {
    return init(new EnumeratedAttributeDefinitionImpl(), attrName, attrFriendlyName, dataTypesUsingCustomEnumeration,
                valueType, helpInfo, isRequired, isVisible, true);
  }

  /**
   * Fills a new (not yet deployed) definition. An entity type that is not registered throws
   * EntityTypeNotFoundException. Whether it shows in a request has no column of its own: the
   * definition does not keep it.
   */
  private static <T extends BasePropertyDefinition> T init(T def, String attrName, String attrFriendlyName,
                                                           DataType dataType,
                                                           PropertyAttributeDefinition.ValueType vt,
                                                           String helpInfo, boolean isRequired, boolean isVisible,
                                                           boolean writable)
  {
    // Checked before the registry is touched, so a null or empty name fails with
    // IllegalArgumentException and nothing on the definition is set.
    if (StringUtil.isEmpty(attrName))
    {
      throw new IllegalArgumentException("A custom attribute needs a name.");
    }
    EntityTypeRegistry registry = EntityTypeRegistryFactory.getInstance();
    def.setName(attrName);
    def.setLabel(attrFriendlyName);
    def.setDescription(helpInfo);
    // Key and table both come from the registry, so the new column belongs to the entity type's
    // own table.
    def.setEntityDataTypeKey(registry.getKey(dataType));
    def.setTableName(registry.getTableName(dataType));
    def.setColumnName(attrName);
    // A FormattedText value takes a second column for its type: an attribute named bio uses
    // columns bio and bio_type. Every other value type uses the one column.
    if (vt == PropertyAttributeDefinition.ValueType.FormattedText)
    {
      def.setColumnName2(attrName + "_type");
    }
    def.setValueType(vt);
    def.setSystemRequired(isRequired);
    def.setUserVisible(isVisible);
    def.setWritable(writable);
    return def;
  }

  public void deployAttributeDefinition(AttributeDefinition ad) throws InvalidAttributeDefinitionException
  {
    // Only custom definitions that do not yet carry a valid Id may be deployed; anything else is
    // rejected before any handler is built.
    if (!ad.isCustom() || PersistenceServiceFactory.getInstance().getDbPersistenceManager().isValidId(ad.getId()))
    {
      throw new InvalidAttributeDefinitionException("Not a custom definition to deploy: " + ad.getName());
    }
    // Order matters: the definition row is persisted before the column is added.
    ChainedAttributeCreationHandler handler = new ChainedAttributeCreationHandler();
    handler.add(new CustomAttributePersistHandlerFactory().getCreateHandler(ad));
    handler.add(new CustomAttributeDDLHandlerFactory().getCreateHandler(ad));
    try
    {
      handler.handleCreate();
    }
    catch (Exception e)
    {
      // A failing rollback is only logged, so the caller always sees the deploy error, wrapped in
      // NestedRuntimeException, not the rollback error.
      try
      {
        handler.rollbackCreate();
      }
      catch (FatalRollbackException fre)
      {
        LogServiceFactory.getInstance().logError("Unable to roll back the deploy of " + ad.getName(), fre);
      }
      throw new NestedRuntimeException("Unable to deploy " + ad.getName(), e);
    }
  }

  /**
   * Drops the column, then the definition row.
   */
  public void deleteAttributeDefinition(AttributeDefinition pad)
  {
    // Reverse of the deploy order: the column is dropped before the row is removed. Unlike deploy
    // there is no rollback, so a failure after the first step leaves that step done.
    ChainedAttributeDeletionHandler handler = new ChainedAttributeDeletionHandler();
    handler.add(new CustomAttributeDDLHandlerFactory().getDeleteHandler(pad));
    handler.add(new CustomAttributePersistHandlerFactory().getDeleteHandler(pad));
    try
    {
      handler.handleRemove();
    }
    catch (Exception e)
    {
      throw new NestedRuntimeException("Unable to delete " + pad.getName(), e);
    }
  }

  /**
   * Lifecycle hooks do nothing; the manager keeps no fields and reaches the registry and factories
   * on each call.
   */
  public void serviceInit(ConfigurationService config)
  {
  }

  public void serviceStartup()
  {
  }

  public void serviceShutdown()
  {
  }

  /**
   * Reports CustomAttributeCreationManager as the service interface this object implements.
   */
  public Class<?> getServiceInterface()
  {
    return CustomAttributeCreationManager.class;
  }
}
