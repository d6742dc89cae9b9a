package blackboard.persist;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * This simple implementation of PersistenceContext keeps, per source container,
 * a map from each Id to the Ids it has been mapped to in other containers.
 * 
 * See PersistenceContext docs for more information.
 *
 */
public class DefaultPersistenceContext
implements PersistenceContext
{
    /**
     * Containers are matched by reference (==), not equals, so two equal but distinct Container
     * objects get separate entries. A Vector is searched linearly, which is fine for a few
     * containers.
     */
    Vector<ContainerEntry> _entries = new Vector<ContainerEntry>();

    private static class ContainerEntry
    {
        public Container _container = null;

        public Map<Id, Vector<IdEntry>> _idsMap = null;

        public ContainerEntry(Container container, Map<Id, Vector<IdEntry>> map)
        {
            _container = container; _idsMap = map;
        }
    }

    private static class IdEntry
    {
        public Container _container = null;

        public Id _id = null;

        public IdEntry(Container container, Id id)
        {
            _container = container; _id = id;
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.PersistenceContext#mapId(blackboard.persist.Id, blackboard.persist.Container)
     */
    @Override
    public Id mapId(Id idInContainerA, Container containerB)
    {
        // A lookup never creates a container entry; an unknown container simply gives null.
        ContainerEntry entry = getContainerEntry(idInContainerA.getContainer(), false);

        if(entry != null)
        {
            //have container entry
            //now get Id-map collection for idInContainerA
            Vector<IdEntry> entries = entry._idsMap.get(idInContainerA);

            if(entries != null)
            {
                //have IdEntries
                for(int iLoop = 0; iLoop < entries.size(); iLoop++)
                {
                    IdEntry idEntry = entries.elementAt(iLoop);

                    // Reference comparison: containerB must be the same object that was
                    // registered, not merely an equal one.
                    if(idEntry._container == containerB)
                    {
                        //have the desired entry
                        //return the associated Id
                        return idEntry._id;
                    }
                }
            }
        }

        // Null covers all three misses: unknown source container, unmapped Id, or no mapping into
        // containerB.
        return null;
    }

    /* (non-Javadoc)
     * @see blackboard.persist.PersistenceContext#registerReference(blackboard.persist.Id, blackboard.persist.Id)
     */
    @Override
    public void registerReference(Id idInContainerA, Id idInContainerB)
    {
        // Registering always creates the source container's entry, so hasMapping may become true
        // from this call onward.
        ContainerEntry entry = getContainerEntry(idInContainerA.getContainer(), true);

        //now get Id-map collection for idInContainerA
        Vector<IdEntry> entries = entry._idsMap.get(idInContainerA);

        if(entries != null)
        {
            //update entry for idInContainerB for matching container(s)
            for(int iLoop = 0; iLoop < entries.size(); iLoop++)
            {
                IdEntry idEntry = entries.elementAt(iLoop);

                // At most one target Id is kept per target container; a second registration into
                // the same container overwrites the first.
                if(idEntry._container == idInContainerB.getContainer())
                {
                    idEntry._id = idInContainerB;
                    return;
                }
            }

            //if no matching container found, add it
            IdEntry idEntry = new IdEntry(idInContainerB.getContainer(), idInContainerB);
            entries.addElement(idEntry);
        }
        else
        {
            //need new entry
            entries = new Vector<IdEntry>();

            //create entry for idInContainerB
            IdEntry idEntry = new IdEntry(idInContainerB.getContainer(), idInContainerB);

            //add to list
            entries.addElement(idEntry);

            //set on container entry
            entry._idsMap.put(idInContainerA, entries);
        }
    }

    /* (non-Javadoc)
     * @see blackboard.persist.PersistenceContext#hasMapping(blackboard.persist.Id)
     */
    @Override
    public boolean hasMapping(Id id)
    {
        ContainerEntry entry = getContainerEntry(id.getContainer(), false);

        // True when the Id has any mapping list, whichever containers it maps into.
        if(entry != null && entry._idsMap.get(id) != null)
        {
            return true;
        }

        return false;
    }

    private ContainerEntry getContainerEntry(Container container, boolean autoVivify)
    {
        ContainerEntry entry = null;

        for(int iLoop = 0; iLoop < _entries.size(); iLoop++)
        {
            entry = _entries.elementAt(iLoop);

            // The first entry whose container is the same object wins; entries are only ever
            // added, so order is insertion order.
            if(entry._container == container)
            {
                return entry;
            }
        }

        if(autoVivify)
        {
            // Hashtable rejects null keys, so registering a null source Id throws.
            entry = new ContainerEntry(container, new Hashtable<Id, Vector<IdEntry>>());
            _entries.addElement(entry);
            return entry;
        }

        return null;
    }
}
