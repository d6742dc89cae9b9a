/*
 * Writes and deletes report brands through NewBaseDbPersister, using the ReportBrandMappingFactory
 * map. init sets create, modify and delete permissions, all named ReportBrand, and then runs the
 * base initialization. persist hands the brand to doPersist, and deleteById runs a delete keyed on
 * the id property. Overloads without a Connection pass null.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.base.AppVersion;
import blackboard.data.ValidationException;
import blackboard.persist.BbPersistenceManager;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistPermission;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.platform.reporting.ReportBrand;
import blackboard.platform.reporting.service.ReportBrandDbPersister;

import java.sql.Connection;

public class ReportBrandDbPersisterImpl extends NewBaseDbPersister<ReportBrand> implements ReportBrandDbPersister 
{
    private static final String permName = "ReportBrand";    
    
    public ReportBrandDbPersisterImpl()
    {
        super(false);
    }
    
    @Override
    public void init( BbPersistenceManager oBbPm, AppVersion oBbVersion )
    {
        // The three permissions share the name in permName and differ only by action; they are
        // assigned before super.init, so they are already set when it runs.
        _createPermission = new PersistPermission( permName, "create" );
        _modifyPermission = new PersistPermission( permName, "modify" );
        _deletePermission = new PersistPermission( permName, "delete" );
        super.init(oBbPm, oBbVersion);
    }
    
    public void persist( ReportBrand oReportBrand ) throws ValidationException, PersistenceException
    {
        persist( oReportBrand, null );
    }
    public void persist( ReportBrand oReportBrand, Connection oCon ) throws ValidationException, PersistenceException
    {
        DbObjectMap aDbObjectMap = ReportBrandMappingFactory.getMap();
        super.doPersist( aDbObjectMap, oReportBrand, oCon );
    }
    public void deleteById( Id oId ) throws KeyNotFoundException, PersistenceException
    {
        deleteById( oId, null );
    }
    public void deleteById( Id oId, Connection oCon ) throws KeyNotFoundException, PersistenceException
    {
        DbObjectMap aDbObjectMap = ReportBrandMappingFactory.getMap();
        // Deletes by ReportBrandDef.ID through runQuery, the same key the loader's loadById
        // filters on.
        DeleteByIdQuery query = new DeleteByIdQuery( aDbObjectMap, ReportBrandDef.ID, oId );
        super.runQuery(query, oCon);
    }
}
