/*
 * Builds integer-keyed PkId identifiers bound to this container and turns the
 * IllegalArgumentException that PkId raises for bad or negative keys into a checked
 * PersistenceException. A shared static instance carries a fixed default AppVersion.
 */
package blackboard.persist;

import blackboard.base.AppVersion;

public class RemoteDbContainer implements Container {
    private final AppVersion _defaultAppVersion;
    //Current default constructor always use 6x release version
    public static final RemoteDbContainer BB6X_CONTAINER = new RemoteDbContainer( new AppVersion("blackboard", "remote", "6.x"));
    public RemoteDbContainer(AppVersion defaultAppVersion)
    {
        _defaultAppVersion = defaultAppVersion;
    }

    @Override
    public AppVersion getAppVersion() {
        return _defaultAppVersion;
    }

    /**
     * Returns the one shared BB6X_CONTAINER created at class load rather than a new container.
     */
    public static synchronized RemoteDbContainer getDefaultInstance() {
       return BB6X_CONTAINER;
    }

    @Override
    public Id generateId(DataType dataType, String strKey) throws PersistenceException {
        try
        {
            // PkId takes the first run of digits in strKey as pk1 and sets pk2 to DEFAULT_PK2, so
            // "_12_5" yields pk1 12 and pk2 1. A null or digit-free string fails and is rethrown
            // below.
            return new PkId(this, dataType, strKey);
        }
        catch (IllegalArgumentException iae)
        {
            throw new PersistenceException("Unable to generate id.  The provided key value is invalid", iae);
        }
    }

    @Override
    public Id generateId(DataType dataType, int nKey1, int nKey2) throws PersistenceException {
        try
        {
            return new PkId(this, dataType, nKey1, nKey2);
        }
        catch (IllegalArgumentException iae)
        {
            throw new PersistenceException("Unable to generate id.  The provided key value(s) are invalid", iae);
        }
    }

    @Override
    public Id generateId(DataType dataType, int nKey1) throws PersistenceException {
        // Fills the second key with DEFAULT_PK2, so generateId(t, 42) builds the same key pair as
        // generateId(t, 42, 1).
        return generateId(dataType, nKey1, PkId.DEFAULT_PK2);
    }

    @Override
    public boolean isValidId(Id id) {
        // Only a PkId counts as valid, and PkId.isSet always returns true.
        return id != null && id.isSet() && (id instanceof PkId);
    }
}
