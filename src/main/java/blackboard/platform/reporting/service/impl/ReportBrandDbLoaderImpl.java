/*
 * Loads report brands with single-table selects over the ReportBrandMappingFactory map under alias
 * b. Each overload without a Connection passes null to its Connection version, which does the work
 * through NewBaseDbLoader's loadObject or loadList. The queries differ only in their criteria on
 * id or work context, and in whether they sort by name.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.service.ReportBrandDbLoader;

import java.sql.Connection;
import java.util.List;

public class ReportBrandDbLoaderImpl extends NewBaseDbLoader<ReportBrand> implements ReportBrandDbLoader
{
  public ReportBrand loadById(Id rbId) throws KeyNotFoundException, PersistenceException
  {
    return loadById(rbId, null);
  }
  
  public ReportBrand loadById(Id rbId, Connection conIn) throws KeyNotFoundException, PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(ReportBrandDef.ID, rbId));
    return super.loadObject(query, conIn);
  }
  
  public List<ReportBrand> loadByWorkContextId(Id ctxId) throws PersistenceException
  {
    return loadByWorkContextId(ctxId, null);
  }
  
  public List<ReportBrand> loadByWorkContextId(Id ctxId, Connection conIn) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    Criteria criteria = query.getCriteria();
    criteria.add(criteria.equal(ReportBrandDef.WORK_CTX_ID, ctxId));
    // Returns only brands tied to exactly this context; loadAllForWorkContext also includes brands
    // with no context.
    query.getOrderBy().add(query.getOrderBy().ascending(ReportBrandDef.NAME));
    return super.loadList(query, conIn);
  }

  public List<ReportBrand> loadAllForWorkContext(Id ctxId) throws PersistenceException
  {
    return loadAllForWorkContext(ctxId, null);
  }

  public List<ReportBrand> loadAllForWorkContext(Id ctxId, Connection conIn) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    Criteria criteria = query.getCriteria();
    // Matches brands of the given context plus brands with no context, the same rows
    // loadSystemBrands selects. A context therefore sees its own brands and those together, sorted
    // by name.
    criteria.add(criteria.or(
      criteria.equal(ReportBrandDef.WORK_CTX_ID, ctxId),
      criteria.isNull(ReportBrandDef.WORK_CTX_ID)
    ));
    query.getOrderBy().add(query.getOrderBy().ascending(ReportBrandDef.NAME));
    return super.loadList(query, conIn);
  }

  public List<ReportBrand> loadAll() throws KeyNotFoundException, PersistenceException
  {
    return loadAll(null);
  }

  public List<ReportBrand> loadAll(Connection conIn) throws PersistenceException
  {
    SimpleSelectQuery query = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    query.getOrderBy().add(query.getOrderBy().ascending(ReportBrandDef.NAME));
    return super.loadList(query, conIn);
  }
  
  public List<ReportBrand> loadSystemBrands() throws PersistenceException
  {
    return loadSystemBrands(null);
  }

  public List<ReportBrand> loadSystemBrands(Connection conn) throws PersistenceException
  {
    SimpleSelectQuery aQuery = new SimpleSelectQuery(ReportBrandMappingFactory.getMap(), "b");
    Criteria criteria = aQuery.getCriteria();
    // Unlike the other list loads, no order is set here, so rows come back in whatever order the
    // database returns.
    criteria.add(criteria.isNull(ReportBrandDef.WORK_CTX_ID));    
    return loadList(aQuery, conn);
  }
}
