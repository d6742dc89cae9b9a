/*
 * Writes ModuleLayout rows. It can save a whole object through the base persister using
 * ModuleLayoutDbMap.MAP, set minimized_ind for one module and layout pair, or delete placements.
 * Deletion can target one layout or every layout in a layout family. Minimize and maximize share
 * ModuleLayoutMinimizationQuery and differ only in the boolean they pass. Each overload without a
 * Connection passes null to the overload that takes one, and every operation runs through
 * doPersist or runQuery.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.ModificationQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleDeleteQuery;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.ModuleLayoutDbPersister;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class ModuleLayoutDbPersisterImpl 
    extends NewBaseDbPersister<ModuleLayout>
    implements ModuleLayoutDbPersister
{

    public void persist(ModuleLayout target) throws ValidationException, PersistenceException 
    {
        // A null connection is passed through to the base persister.
        persist(target, null);
    }

    public void persist(ModuleLayout target, Connection con) throws ValidationException, PersistenceException 
    {
        // The column mapping comes entirely from ModuleLayoutDbMap.MAP.
        super.doPersist(ModuleLayoutDbMap.MAP, target, con);
    }
    
    
    /* (non-Javadoc)
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#minimizeByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id)
     */
    public void minimizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException {
        // A null connection is passed through to the base persister.
        minimizeByModuleIdAndLayoutId(mId, lId, null);
    }

    /* (non-Javadoc)
     * @see blackboard.portal.persist.ModuleLayoutDbPersister#minimizeByModuleIdAndLayoutId(blackboard.persist.Id, blackboard.persist.Id, java.sql.Connection)
     */
    public void minimizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException {
        // Passing true marks the module as minimized in this layout.
        ModuleLayoutMinimizationQuery query = new ModuleLayoutMinimizationQuery(mId, lId, true);
        super.runQuery(query, con);
    }

    public void maximizeByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException {
        // A null connection is passed through to the base persister.
        maximizeByModuleIdAndLayoutId(mId, lId, null);
    }

    public void maximizeByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException {
        // Passing false clears the minimized flag through the same update statement.
        ModuleLayoutMinimizationQuery query = new ModuleLayoutMinimizationQuery(mId, lId, false);
        super.runQuery(query, con);
    }

    
    public void deleteByModuleIdAndLayoutId(Id mId, Id lId) throws PersistenceException
    {
        // A null connection is passed through to the base persister.
        deleteByModuleIdAndLayoutId(mId, lId, null);
    }

    public void deleteByModuleIdAndLayoutId(Id mId, Id lId, Connection con) throws PersistenceException
    {
        // Both conditions use mapping names from ModuleLayoutDbMap, so only rows for this module
        // in this one layout are deleted.
        SimpleDeleteQuery query = new SimpleDeleteQuery(ModuleLayoutDbMap.MAP);
        query.addWhere("ModuleId", mId);
        query.addWhere("LayoutId", lId);
        
        super.runQuery(query, con);
    }
    
    public void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId) throws KeyNotFoundException,
            PersistenceException {
        // A null connection is passed through to the base persister.
        deleteByModuleIdAndLayoutFamilyId(moduleId, layoutFamilyId, null);
        
    }
    
    public void deleteByModuleIdAndLayoutFamilyId(Id moduleId, Id layoutFamilyId, Connection con)
        throws KeyNotFoundException, PersistenceException {
        
        // Removes the module from every layout in the family with a single statement, instead of
        // one delete per layout.
        DeleteByModuleIdAndLayoutFamilyIdQuery query = new DeleteByModuleIdAndLayoutFamilyIdQuery(moduleId, layoutFamilyId);
        super.runQuery(query, con);

    }

    
    
    private static class DeleteByModuleIdAndLayoutFamilyIdQuery extends ModificationQuery {

        private final Id _moduleId;
        private final Id _layoutFamilyId;
        
        public DeleteByModuleIdAndLayoutFamilyIdQuery(Id moduleId, Id layoutFamilyId){
            _moduleId = moduleId;
            _layoutFamilyId = layoutFamilyId;
        }

        protected Statement prepareStatement(Connection con) throws SQLException
        {
            // The subquery collects the pk1 of each layout in the family. Parameter 1 is the
            // module id and parameter 2 is the family id.
            PreparedStatement stmt = con.prepareStatement(
                    "DELETE FROM module_layout " +
                    "WHERE module_pk1 = ? " +
                    "AND layout_pk1 IN ( " +
                    "SELECT pk1 " +
                    "FROM layout " +
                    "WHERE layout_family_pk1 = ? " +
                    " )"
                    );
            
            Bb5Util.setId(stmt, 1, _moduleId);
            Bb5Util.setId(stmt, 2, _layoutFamilyId);
            
            return stmt;
        }
    }

    private static class ModuleLayoutMinimizationQuery extends ModificationQuery {

        /**
         * True sets the flag and false clears it.
         */
        private final boolean _blnMinimize;
        private final Id _modId;
        private final Id _lytId;
        
        public ModuleLayoutMinimizationQuery(Id modId, Id lytId, boolean bln){
            _modId=modId;
            _lytId=lytId;
            _blnMinimize = bln;
        }

        protected Statement prepareStatement(Connection con) throws SQLException
        {
            // The update is limited to the single module and layout pair.
            PreparedStatement stmt = con.prepareStatement("update module_layout set minimized_ind=? where module_pk1=? and layout_pk1=?");
            
            // The boolean is stored as a string converted by DbUtil.booleanToYN.
            DbUtil.setString(stmt, 1, DbUtil.booleanToYN(_blnMinimize));
            Bb5Util.setId(stmt, 2, _modId);
            Bb5Util.setId(stmt, 3, _lytId);
            
            return stmt;
        }
    }
}
