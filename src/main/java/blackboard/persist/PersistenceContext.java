package blackboard.persist;

/**
 * A <code>PersistenceContext</code> records mappings between Ids of the same
 * entity in different {@link Container}s.
 */
public interface PersistenceContext
{
    /**
     * Get the Id that idInContainerA is mapped to in containerB.
     * @param idInContainerA Id to lookup mapping for
     * @param containerB Target Container instance of mapped entry
     * @return mapped id value or null
     */
    public Id mapId(Id idInContainerA, Container containerB);

    /**
     * Register a mapping from idInContainerA to idInContainerB, replacing any
     * existing mapping of idInContainerA into the container of idInContainerB.
     * @param idInContainerA Source id 
     * @param idInContainerB Target id in target Container 
     */
    public void registerReference(Id idInContainerA, Id idInContainerB);
    
    /**
     * Get whether a mapping exists for the id.
     * @param id id to lookup
     * @return whether a mapping exists
     */
    public boolean hasMapping(Id id);
}
