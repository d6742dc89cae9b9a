/*
 * Saves a Sponsorship through SponsorshipDbMap and then asks the persistence manager to refresh
 * the loader named SponsorshipDbLoader.
 */
package blackboard.portal.persist.impl;

import blackboard.data.ValidationException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.portal.data.Sponsorship;
import blackboard.portal.persist.SponsorshipDbPersister;

import java.sql.Connection;

public class SponsorshipDbPersisterImpl extends NewBaseDbPersister<Sponsorship>
        implements SponsorshipDbPersister
{
    public void persist(Sponsorship target) throws ValidationException,
    		PersistenceException
    {
        persist(target, null);
    }

    public void persist(Sponsorship target, Connection con) throws ValidationException,
            PersistenceException
    {
        super.doPersist(SponsorshipDbMap.MAP, target, con);
        // This runs only after doPersist returns normally, so when doPersist throws, the cache is
        // left as it was.
        notifyCache();
    }

    private void notifyCache() throws PersistenceException
    {
        _pm.refreshLoader("SponsorshipDbLoader");
    }
}
