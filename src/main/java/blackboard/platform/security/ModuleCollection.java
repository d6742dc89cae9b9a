/*
 * Links portal modules to a domain by calling the stored procedure domain_module_cr with the
 * domain's id and a module's id. The constructor fixes the collection's type to Type.Module.
 * addModule reads the domain id from the inherited getDomainId, so that id must be set before any
 * module is added.
 */
package blackboard.platform.security;

import blackboard.data.ValidationException;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.platform.security.impl.SimpleProcedureQuery;
import blackboard.portal.data.Module;

/**
 * The portal modules of a domain (delegated administration), kept through domain_module_cr.
 */
public class ModuleCollection extends DomainCollection
{
  public ModuleCollection()
  {
    super(Type.Module);
  }

  public void addModule(Id moduleId)
    throws PersistenceException, ValidationException
  {
    SimpleProcedureQuery query = new SimpleProcedureQuery("domain_module_cr");
    // domain_pk1 is bound from this collection's domain and module_pk1 from the argument. Each is
    // mapped as an input id of its own data type.
    query.addInputParameter(new DbIdMapping("domain_pk1",
                                            Domain.DATA_TYPE,
                                            "domain_pk1",
                                            DbMapping.Use.INPUT,
                                            DbMapping.Use.NONE,
                                            false),
                            getDomainId());
    query.addInputParameter(new DbIdMapping("module_pk1",
                                            Module.DATA_TYPE,
                                            "module_pk1",
                                            DbMapping.Use.INPUT,
                                            DbMapping.Use.NONE,
                                            false),
                            moduleId);
    runQuery(query, null);
  }
}
