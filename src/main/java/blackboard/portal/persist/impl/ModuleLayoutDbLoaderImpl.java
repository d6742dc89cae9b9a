/*
 * Reads ModuleLayout rows, each placing a module at a column and position within a layout, from
 * the module_layout table. Lookups by row id or module id use SimpleSelectQuery over
 * ModuleLayoutDbMap.MAP. Lookups by layout, by layout plus module, and by a tab's default layouts
 * filtered by portal roles use inner UnmarshallSelectQuery classes, which write separate SQL for
 * SQL Server and Oracle. Those queries left-join layout_family_req_module to add an is_required
 * column, and CustomModuleLayoutUnmarshaller turns that column into the isRequired flag after the
 * mapped columns are read. Each overload without a Connection passes null to the overload that
 * takes one.
 */
package blackboard.portal.persist.impl;

import blackboard.data.role.PortalRole;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.portal.data.ModuleLayout;
import blackboard.portal.persist.ModuleLayoutDbLoader;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

public class ModuleLayoutDbLoaderImpl extends NewBaseDbLoader<ModuleLayout> implements ModuleLayoutDbLoader
{

    /* (non-Javadoc)
     * @see blackboard.portal.persist.ModuleLayoutDbLoader#loadById(blackboard.persist.Id)
     */
    public ModuleLayout loadById(Id id) throws KeyNotFoundException,
            PersistenceException {
        // This query does not use CustomModuleLayoutUnmarshaller, so isRequired is not filled from
        // layout_family_req_module here.
        SimpleSelectQuery query = new SimpleSelectQuery(ModuleLayoutDbMap.MAP);
        // "id" is the mapping name from ModuleLayoutDbMap, which binds to the pk1 column.
        query.addWhere("id", id);
        return loadObject(query, null);
    }

    public List<ModuleLayout> loadByModuleId(Id moduleId)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(ModuleLayoutDbMap.MAP);
        // "ModuleId" maps to module_pk1, so the result holds this module's placements in every
        // layout that contains it.
        query.addWhere("ModuleId", moduleId);
        return loadList(query, null);
    }

    public List<ModuleLayout> loadByLayoutId(Id id)
            throws KeyNotFoundException, PersistenceException {
        // A null connection is passed through to the base loader.
        return loadByLayoutId(id, null);
    }

    public List<ModuleLayout> loadByLayoutId(Id id, Connection con)
            throws KeyNotFoundException, PersistenceException {
        // The custom query is used so that each result has isRequired set and the list comes back
        // ordered by column number, then position.
        LoadByLayoutId query = new LoadByLayoutId(id);
        return super.loadList(query, con);
    }
    
    public ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId)
        throws KeyNotFoundException, PersistenceException {
    
        // A null connection is passed through to the base loader.
        return loadByLayoutIdAndModuleId(layoutId, moduleId, null);
    }
    
    public ModuleLayout loadByLayoutIdAndModuleId(Id layoutId, Id moduleId, Connection con)
        throws KeyNotFoundException, PersistenceException {

        // The query constructor takes the module id first, which is the reverse of this method's
        // parameter order.
        LoadByModuleIdAndLayoutId query = new LoadByModuleIdAndLayoutId(moduleId, layoutId);
        return super.loadObject(query, con);
    }

	public List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles)
    	throws KeyNotFoundException, PersistenceException 
	{
		// A null connection is passed through to the base loader.
		return loadDefaultByTabIdAndPortalRoles(tabId, roles, null);
	}

	public List<ModuleLayout> loadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles, Connection con)
    	throws KeyNotFoundException, PersistenceException 
    {
		// The size of the roles list sets how many role placeholders the SQL gets.
		LoadDefaultByTabIdAndPortalRoles query = new LoadDefaultByTabIdAndPortalRoles(tabId, roles);  
		return super.loadList(query, con);
	}

    /*
     * 
     * INNER CLASSES
     * 
     */
    private static class LoadByLayoutId extends UnmarshallSelectQuery
    {
        /**
         * The constructor always replaces this default.
         */
        Id _id = Id.UNSET_ID;
        public LoadByLayoutId(Id id)
        {
            _id = id;
        } 

        protected DbUnmarshaller createUnmarshaller()
        {
            CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
            return um;
        }
        
        protected Statement prepareStatement(Connection con)
            throws KeyNotFoundException, SQLException
        {
            StringBuilder sql = new StringBuilder();
            
            // The SQL Server branch uses ANSI joins and isnull, while the Oracle branch below uses
            // an inline view with (+) outer joins. Both return is_required plus the mapped
            // columns.
            if( _bbDatabase.isSqlServer()){
            	/**
            	 *  'is_required' is -1 unless the mapping is present in the layout_family_req_module table
            	 */
                sql.append("select isnull(lfrm.pk1, -1) is_required, " +  ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml"));
                sql.append(" from module_layout ml join ");
                // Binds the layout id to the only placeholder in the statement.
                sql.append("    layout l on (ml.layout_pk1 = l.pk1 and l.pk1=?) ");
                sql.append("left join layout_family_req_module lfrm on  ");
                // The requirement row is matched on both module and layout family. When no row
                // matches, lfrm.pk1 is null and is_required becomes -1.
                sql.append("    (ml.module_pk1 = lfrm.module_pk1 and l.layout_family_pk1=lfrm.layout_family_pk1) " );
                sql.append(" order by ml.column_number, ml.position");
            }            
            else if ( _bbDatabase.isOracle()){
            	// getSelectColumnListSql("ml") produces column aliases of the form ml__<column>.
            	// That is why the outer WHERE and ORDER BY refer to l_ml.ml__module_pk1 and the
            	// similar names.
            	sql.append(" select NVL(lfrm.pk1, -1) is_required, l_ml.* ") 
            	   .append(" from layout_family_req_module lfrm, (select " + ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml") + ",l.layout_family_pk1 ")
            	   .append("                                        from module_layout ml, layout l ") 
            	   .append("                                       where ml.layout_pk1 = l.pk1 and l.pk1=?) l_ml ")
            	   .append(" where l_ml.ml__module_pk1 = lfrm.module_pk1(+)  ")
            	   .append("   and l_ml.layout_family_pk1 = lfrm.layout_family_pk1(+) ")
            	   .append(" order by l_ml.ml__column_number, l_ml.ml__position ");
            }
            else {
            	// Any other database fails here, before a statement is prepared.
            	throw new SQLException("Error, database is neither Oracle or MSSQL.");
            }
            // An unset layout id is caught here, before the statement is prepared or bound.
            _id.assertIsSet();

            PreparedStatement stmt = con.prepareStatement(sql.toString());
            Bb5Util.setId(stmt, 1, _id);
            return stmt;
        }
    }
    
    private static class LoadDefaultByTabIdAndPortalRoles extends UnmarshallSelectQuery
    {
    	Id _tabId = Id.UNSET_ID;
    	/**
    	 * The list must be non-null, because its size() is read while the SQL is built and again
    	 * while binding.
    	 */
    	List<PortalRole> _roles = null;
    	
    	public LoadDefaultByTabIdAndPortalRoles(Id tabId, List<PortalRole> roles)
        {
    		_tabId = tabId;
    		_roles = roles;
        } 

        protected DbUnmarshaller createUnmarshaller()
        {
            CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
            return um;
        }
        
        protected Statement prepareStatement(Connection con)
            throws  SQLException, PersistenceException
        {
            StringBuilder sql = new StringBuilder();
            if( _bbDatabase.isSqlServer())
                
            {
            	/**
            	 *  'is_required' is -1 unless the mapping is present in the layout_family_req_module table
            	 */
                sql.append("select isnull(lfrm.pk1, -1) is_required, " + ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml"));
                sql.append(" from layout_family lf ");
                // The tab id fills the first placeholder. Only layouts flagged default_ind='Y' in
                // that tab's layout families are included.
                sql.append(" join layout l on (l.layout_family_pk1 = lf.pk1 and l.default_ind='Y' and lf.tab_pk1=?) ");
                sql.append(" join module_layout ml on (ml.layout_pk1 = l.pk1) ");
                sql.append(" join module_module_group mmg on (ml.module_pk1 = mmg.module_pk1) ");
                // Modules in a group of type 'E' are included whatever the roles. Modules in a
                // group of type 'R' are included only when the group's institution_roles_pk1
                // matches one of the given roles.
                sql.append(" join module_group mg on (mmg.module_group_pk1 = mg.pk1 and (mg.module_group_type = 'E' or" +
                		"(mg.module_group_type = 'R' and mg.institution_roles_pk1 in ( ");
                // Writes one placeholder per role, separated by commas. For example, three roles
                // give " ?, ?, ?".
                for(int i=0; i<_roles.size(); i++)
                {
                	sql.append(" ?");
                    if(i+1<_roles.size())
                    	sql.append(",");	
                }
                sql.append(" ) ");
                // These three parentheses close the 'R' condition, the 'E'-or-'R' group and the
                // join's ON clause, in that order.
                sql.append(" ))) ");
                sql.append(" left join layout_family_req_module lfrm on  ");
                sql.append("   (ml.module_pk1 = lfrm.module_pk1 and l.layout_family_pk1=lfrm.layout_family_pk1) " );
                sql.append(" order by ml.column_number, ml.position ");
              }
            else if ( _bbDatabase.isOracle()){
                // The Oracle branch applies the same tab, default-layout and module-group filters
                // inside the inline view l_ml_lf_mmg_mg, then outer-joins the requirement table.
                sql.append(" select NVL(lfrm.pk1, -1) is_required, l_ml_lf_mmg_mg.* ")
                   .append(" from layout_family_req_module lfrm,  ")
                   .append(" (select " + ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml") + ",l.layout_family_pk1  ")
                   .append("    from layout l,module_layout ml,layout_family lf,module_module_group mmg,module_group mg ")
                   .append("   where l.layout_family_pk1 = lf.pk1 and l.default_ind='Y' and lf.tab_pk1=? ")
                   .append("     and ml.layout_pk1 = l.pk1 ")
                   .append("     and ml.module_pk1 = mmg.module_pk1  ")
                   .append("     and mmg.module_group_pk1 = mg.pk1  ")
                   .append("     and (mg.module_group_type = 'E'  ")
                   .append("          or (mg.module_group_type = 'R' and mg.institution_roles_pk1 in ( ");
           
                // Builds the same comma-separated role placeholders as the SQL Server branch.
                for(int x=0; x<_roles.size(); x++){
                    sql.append(" ?");
                    if((x+1)<_roles.size())
                        sql.append(",");
                }
                sql.append(")");
                
                // These three parentheses close the 'R' condition, the 'E'-or-'R' group and the
                // inline view's select.
                sql.append(" ))) l_ml_lf_mmg_mg ");
                sql.append(" where l_ml_lf_mmg_mg.ml__module_pk1 = lfrm.module_pk1(+)  ");
                sql.append("   and l_ml_lf_mmg_mg.layout_family_pk1=lfrm.layout_family_pk1(+)  ");
                sql.append(" order by l_ml_lf_mmg_mg.ml__column_number, l_ml_lf_mmg_mg.ml__position ");               
            } else {
            	throw new SQLException("Error, database is neither Oracle or MSSQL.");
            }
                        
            
            // An unset tab id is caught here, before the statement is prepared.
            _tabId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // The tab placeholder comes before the role list in both dialects, so the tab id goes
            // to index 1 and the role ids follow in list order. For example, three roles are bound
            // at indexes 2, 3 and 4.
            Bb5Util.setId(stmt, 1, _tabId);
            int index= 2;
            for(int y=0; y<_roles.size(); y++){
                PortalRole role = _roles.get(y);
                Bb5Util.setId(stmt,index, role.getId());
                ++index;
            }
            return stmt;
             
        }
    }
    
    private static class LoadByModuleIdAndLayoutId extends UnmarshallSelectQuery
    {
        /**
         * The constructor always replaces both defaults.
         */
        Id _modId = Id.UNSET_ID;
        Id _lytId = Id.UNSET_ID;
        public LoadByModuleIdAndLayoutId(Id modId, Id lytId)
        {
            _modId = modId;
            _lytId = lytId;
        } 

        protected DbUnmarshaller createUnmarshaller()
        {
            CustomModuleLayoutUnmarshaller um = new CustomModuleLayoutUnmarshaller();
            return um;
        }
        
        protected Statement prepareStatement(Connection con)
            throws KeyNotFoundException, SQLException
        {
            StringBuilder sql = new StringBuilder();
            if( _bbDatabase.isSqlServer()){
          	/**
        	 *  'is_required' is -1 unless the mapping is present in the layout_family_req_module table
        	 */
            sql.append("select isnull(lfrm.pk1, -1) is_required, " +  ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml"));
            sql.append(" from module_layout ml join ");
            // The module placeholder comes first and the layout placeholder second. The binding
            // order further down must match this.
            sql.append("    layout l on (ml.layout_pk1 = l.pk1 and ml.module_pk1=? and l.pk1=? ) ");
            sql.append("left join layout_family_req_module lfrm on  ");
            sql.append("    (ml.module_pk1 = lfrm.module_pk1 and l.layout_family_pk1=lfrm.layout_family_pk1) " );
            }
            else if (_bbDatabase.isOracle()){
            	// This query has no ORDER BY because it is loaded as a single object rather than a
            	// list.
            	sql.append(" select NVL(lfrm.pk1, -1) is_required, l_ml.* ");
            	sql.append(" from layout_family_req_module lfrm,(select  " + ModuleLayoutDbMap.MAP.getSelectColumnListSql("ml") + ", l.layout_family_pk1 ")
            	   .append("                                        from module_layout ml, layout l ") 
            	   .append("                                       where ml.layout_pk1 = l.pk1 ")
            	   .append("                                         and ml.module_pk1=? and l.pk1=?) l_ml ")
            	   .append(" where l_ml.ml__module_pk1 = lfrm.module_pk1(+) ")
            	   .append("   and l_ml.layout_family_pk1 = lfrm.layout_family_pk1(+) ");
            } else {
            	// Any other database fails here, before a statement is prepared.
            	throw new SQLException("Error, database is neither Oracle or MSSQL.");
            }
            
            // Unset ids are caught here, before the statement is prepared or bound.
            _modId.assertIsSet();
            _lytId.assertIsSet();
            PreparedStatement stmt = con.prepareStatement(sql.toString());
            // Parameter 1 is the module id and parameter 2 is the layout id, matching the
            // placeholder order in both dialects.
            Bb5Util.setId(stmt, 1, _modId);
            Bb5Util.setId(stmt, 2, _lytId);
            return stmt;
        }
    }
    

	/**
	 * Custom unmarshaller for the custom is_required column
	 */
	private static class CustomModuleLayoutUnmarshaller extends DbBbObjectMapUnmarshaller
	{

		public CustomModuleLayoutUnmarshaller()
		{
			// The "ml" prefix matches the alias passed to getSelectColumnListSql("ml") in each
			// custom query, so the base class can find the mapped columns.
			super(ModuleLayoutDbMap.MAP, "ml");
		}
		
		public Object unmarshall() throws SQLException, PersistenceException
		{
			// The base class fills the mapped fields first. This subclass then adds only the flag
			// that the map does not cover.
			ModuleLayout ml = (ModuleLayout)super.unmarshall();
			boolean isRequired = true;
			// A value of -1 means no layout_family_req_module row matched. Any other value is the
			// matched row's pk1 and marks the module as required. For example, -1 gives false and
			// 42 gives true.
			if( _rst.getInt("is_required") == -1){
					isRequired = false;
			}
			ml.setIsRequired(isRequired);
			
			return ml;
		}	
	}

    
 }
