/*
 * Reads and writes Theme records through the generic SimpleDAO support, with plain load, insert,
 * update and delete calls. Two lookups build their own queries: one inner-joins the portal
 * branding table to find the theme a branding uses, and the other selects by extRef.
 */
package blackboard.platform.branding.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.platform.branding.common.Theme;
import blackboard.platform.branding.service.ThemeDAO;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.portal.persist.impl.PortalBrandingDbMap;

import java.util.List;

public class ThemeDAOImpl extends SimpleDAO<Theme> implements ThemeDAO
{
	public ThemeDAOImpl()
	{
		// The class and the "Theme" name tell SimpleDAO which object map the inherited DAO support
		// uses.
		super(Theme.class, "Theme");
	}
    /**
     * {@inheritDoc}
     */
	public List<Theme> getAllThemes()
	{
		return (List<Theme>) getDAOSupport().loadAll();
	}
    /**
     * {@inheritDoc}
     */
	public Theme getThemeByThemeId(Id id)  throws KeyNotFoundException, 
	PersistenceRuntimeException
	{
		return getDAOSupport().loadById(id);
	}
    /**
     * {@inheritDoc}
     */  
	public void createTheme(Theme theme)  
	throws PersistenceRuntimeException
	{
		getDAOSupport().insert(theme);
	}
    /**
     * {@inheritDoc}
     */  
	public void updateTheme(Theme theme)
	throws PersistenceRuntimeException 
	{
		getDAOSupport().update(theme);
	}
    /**
     * {@inheritDoc}
     */  
	  public void deleteThemeByThemeId(Id id)
	  throws PersistenceRuntimeException
	  {
		  getDAOSupport().deleteById(id);
	  }
	  
    /**
     * {@inheritDoc}
     */
	  public Theme getThemeByBrandingId(Id id)
      throws KeyNotFoundException,PersistenceRuntimeException  
    {
    // The query is built on the theme map under the alias "theme_a" and returns a single object.
    SimpleJoinQuery query = new SimpleJoinQuery(getDAOSupport().getMap(), "theme_a");
    query.setSingleObject(true);
    // Inner-joins portal branding rows whose ThemeId equals the theme's id, so only themes
    // referenced by a branding can match.
    SimpleJoinQuery.Join moduleUuidJoin = query.addJoin(SimpleJoinQuery.JoinType.Inner, 
    	PortalBrandingDbMap.MAP, "branding", "ThemeId", "id", false);
    Criteria joinCriteria = moduleUuidJoin.getCriteria();
    CriterionBuilder builder = joinCriteria.createBuilder("branding");
    // Restricts the join to the one branding whose id was given.
    joinCriteria.add(builder.equal("id", id));
    return (Theme)getDAOSupport().load(query);   

   }
	  /**
	     * {@inheritDoc}
	     */
    public Theme getThemeByExtRef(String ext_ref)
    		throws KeyNotFoundException, PersistenceRuntimeException  
    {
    	SimpleSelectQuery query = new SimpleSelectQuery(getDAOSupport().getMap(), "theme");
    	// Matches the extRef column exactly and loads one Theme. KeyNotFoundException is declared
    	// for the case where none matches.
    	query.addWhere("extRef", ext_ref);
    	
        return (Theme)getDAOSupport().load(query); 
    }
}
