/*
 * Loads organization category memberships through the shared table mapping in
 * OrganizationCategoryMembershipDbMap, either one record by primary key or every record for one
 * organization. Each public overload without a Connection passes null on to its Connection
 * overload. That overload builds a SimpleSelectQuery over the map and hands it to the base loader.
 */
package blackboard.persist.category.impl;

import blackboard.data.category.BbOrganizationCategoryMembership;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.category.OrganizationCategoryMembershipDbLoader;
import blackboard.persist.impl.NewBaseDbLoader;
import blackboard.persist.impl.SimpleSelectQuery;

import java.sql.Connection;
import java.util.List;

public class OrganizationCategoryMembershipDbLoaderImpl extends NewBaseDbLoader<BbOrganizationCategoryMembership>
        implements OrganizationCategoryMembershipDbLoader {

    public OrganizationCategoryMembershipDbLoaderImpl() {
    }

    @Override
    public BbOrganizationCategoryMembership loadById(Id id) throws KeyNotFoundException, PersistenceException {
        return (this.loadById(id, null));
    }

    public BbOrganizationCategoryMembership loadById(Id id, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryMembershipDbMap.MAP);
        // "id" is the mapping name declared in OrganizationCategoryMembershipDbMap, not a column
        // name. The map binds it to the pk1 column.
        query.addWhere("id", id);
        // loadObject returns a single object, whereas the organization lookup below uses loadList
        // for a list.
        return super.loadObject(query, con);
    }

    @Override
    public List<BbOrganizationCategoryMembership> loadByOrganizationId(Id crsId)
            throws KeyNotFoundException, PersistenceException {
        return this.loadByOrganizationId(crsId, null);
    }

    public List<BbOrganizationCategoryMembership> loadByOrganizationId(Id orgId, Connection con)
            throws KeyNotFoundException, PersistenceException {
        SimpleSelectQuery query = new SimpleSelectQuery(OrganizationCategoryMembershipDbMap.MAP);
        // Organizations are filtered through the mapping named "CourseId", which the map binds to
        // crsmain_pk1. Renaming that mapping means changing this string too.
        query.addWhere("CourseId", orgId);
        return super.loadList(query, con);
    }
}
