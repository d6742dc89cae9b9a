/*
 * Manages deployments of deployable instruments: reading, creating, updating, moving, stopping,
 * copying and removing them, and handing start and response top-up work to a per-deployment
 * starter. Reads go straight to the deployment database loader, and each public method reports
 * failure as a DeploymentException. Work that touches several records runs as DatabaseTransaction
 * subclasses passed to the default connection manager. Their run methods call back into this
 * class's update, lookup and instrument-loading methods. Create and update resolve the
 * deployment's instrument first. They then fill empty message fields from the instrument, the
 * current user and a resource bundle before persisting.
 */
package blackboard.platform.deployment.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.UnsetId;
import blackboard.persist.metadata.FileRelationship;
import blackboard.persist.metadata.impl.BaseFileRelationship;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.DeploymentContact;
import blackboard.platform.deployment.DeploymentReminder;
import blackboard.platform.deployment.Instrument;
import blackboard.platform.deployment.service.DeploymentCopyVisitor;
import blackboard.platform.deployment.service.DeploymentCopyVisitorFactory;
import blackboard.platform.deployment.service.DeploymentManager;
import blackboard.platform.deployment.service.DeploymentManagerFactory;
import blackboard.platform.deployment.service.InstrumentManager;
import blackboard.platform.deployment.service.InstrumentManagerFactory;
import blackboard.platform.deployment.service.InternalResponseManager;
import blackboard.platform.deployment.service.InternalResponseManagerFactory;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.deployment.service.internal.InternalDeploymentManager;
import blackboard.platform.deployment.util.DeploymentFileUtil;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.integration.announcement.DeploymentAnnouncementHandler;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbPersister;
import blackboard.platform.listmanager.service.MaterializedListDbPersister;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.reporting.BundleAssociation;
import blackboard.platform.reporting.DeploymentBundleAssociation;
import blackboard.platform.reporting.service.BundleAssociationManager;
import blackboard.platform.reporting.service.BundleAssociationManagerFactory;
import blackboard.platform.reporting.service.ReportBundleExecutorFactory;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * Keeps no instance state; the inner transaction classes hold their own inputs and, for copying,
 * the produced copy. The non-static transactions call this instance's methods, while the static
 * removal transaction reaches the service through DeploymentManagerFactory.
 */
public class DeploymentManagerImpl implements DeploymentManager, InternalDeploymentManager
{
    /**
     * Resource bundle name used for the missing-instrument error text and for the three default
     * feedback messages in setupMessageDefaults.
     */
    protected static final String BUNDLE = "clp_instrument_core";
    
    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#getDeployments(java.lang.String, blackboard.persist.Id)
     */
    public List<Deployment> getDeployments(String deploymentMappingKey, Id contextId)
    {
        try
        {
            DeploymentDbLoader loader = DeploymentDbLoader.Default.getInstance();
            // The loader gets a null connection, as in every read here; any failure, checked or
            // not, comes back wrapped in a DeploymentException.
            return loader.loadByDeploymentCollectionKey(deploymentMappingKey, contextId, null);
        }
        catch(Exception e)
        {
            throw new DeploymentException(e);
        }
    }    
    
    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#loadBySearch(java.lang.String, blackboard.persist.Id, blackboard.platform.deployment.service.DeploymentDefSearch)
     */
    public List<Deployment> loadBySearch(String instrumentKey, Id contextId, DeploymentDefSearch search)
    {
        try
        {
            // The search object is passed through unchanged and the loader's list is returned as
            // is.
            return DeploymentDbLoader.Default.getInstance().loadBySearch(instrumentKey, contextId, search, null);
        }
        catch(Exception e)
        {
            throw new DeploymentException(e);
        }
    }

    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#getDeploymentsInContext(blackboard.persist.Id)
     */
    public List<Deployment> getDeploymentsInContext (Id contextId)
    {
        try
        {
            DeploymentDbLoader depLoader = DeploymentDbLoader.Default.getInstance();
            // Loads every deployment stored for the context, whatever its collection key.
            return depLoader.loadByContextId(contextId, null);
        }
        catch(Exception e)
        {
            throw new DeploymentException(e);
        }
    }
    
    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#getDeployment(blackboard.persist.Id)
     */
    public Deployment getDeployment(Id id)
    {
        Deployment deployment = null;
        try
        {
            // A missing id is not an error here: KeyNotFoundException is swallowed so the method
            // returns null, while any other failure is wrapped. The removal and copy transactions
            // call this lookup.
            deployment = DeploymentDbLoader.Default.getInstance().loadById(id,null);
        }
        catch(KeyNotFoundException e1)
        {
            //return null                        
        }
        catch (Exception e)
        {
            throw new DeploymentException(e);
        }
        return deployment;
    }
    
    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#getDeployment(java.lang.String, java.lang.String, blackboard.persist.Id)
     */
    public Deployment getDeployment(String name, String instrumentType, Id workContextId)
            throws DeploymentException
    {
        try
        {
            // Unlike the id lookup, a missing deployment does not become null; each failure
            // becomes a DeploymentException whose message names the three lookup values.
            return DeploymentDbLoader.Default.getInstance().load(name, instrumentType, workContextId, null);
        }
        catch (Exception e)
        {
            throw new DeploymentException("Could not get deployment for name: " + 
                                          name + ", instrument type: " +
                                          instrumentType + ", workContextId: " + 
                                          workContextId);
        }
    }

    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#createDeployment(blackboard.platform.deployment.Deployment)
     */
    public void createDeployment(Deployment deployment)
    {
        try
        {
            // Runs first so that a deployment whose instrument cannot be resolved fails before its
            // status is set or anything is persisted; the returned instrument is not kept.
            loadDeployableInstrument(deployment);
            // New deployments start in the Created status whatever status the caller set.
            deployment.setStatus(Deployment.Status.Created);
            // Fills empty sender, subject, message, announcement and feedback fields before the
            // row is written.
            setupMessageDefaults(deployment);
            // A DeploymentException raised by the instrument lookup above is caught below and
            // arrives wrapped in a second DeploymentException.
            DeploymentDbPersister.Default.getInstance().persist(deployment, null);
        }
        catch (Exception e)
        {
           throw new DeploymentException("Error encountered creating deployment", e); 
        }
    }

    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#updateDeployment(blackboard.platform.deployment.Deployment)
     */
    public void updateDeployment(Deployment deployment)
    {
        try
        {
            loadDeployableInstrument(deployment);
            setupMessageDefaults(deployment);
            // Validation runs after defaults are filled, so empty message fields that get
            // defaulted do not fail validation.
            deployment.validate();
            DeploymentDbPersister.Default.getInstance().persist(deployment, null);
        }
        catch (Exception e)
        {
            throw new DeploymentException(e);
        }
    }
    
    /*
     * @see blackboard.platform.deployment.service.DeploymentManager#moveDeployments(
     *      java.lang.String, blackboard.persist.Id, blackboard.persist.Id)
     */
    public void moveDeployments(String forInstrumentKey, 
                                      Id sourceWorkContextId, 
                                      Id targetWorkContextId)
    {
        try
        {
            // Uses the collection-key lookup, so only deployments under this key in the source
            // context move.
            List<Deployment> deployments = getDeployments(forInstrumentKey, sourceWorkContextId);
            // A null or empty result returns without opening a transaction.
            if(deployments != null && deployments.size() > 0)
            {
                MoveDeploymentsTransaction tx = new MoveDeploymentsTransaction(deployments, targetWorkContextId);
                // A failure inside the transaction surfaces here and is wrapped in a
                // DeploymentException.
                ConnectionManager.getDefaultInstance().performTransaction(tx, true);
            }
        }
        catch (Exception e)
        {
            throw new DeploymentException(e);
        }
    }
                                      
    /**
     * Holds the deployments to move and the target context; run points each one at the target and
     * saves it.
     */
    private class MoveDeploymentsTransaction extends DatabaseTransaction
    {
        private final List<Deployment> _deployments;
        private final Id _targetContextId;

        /**
         * Constructs a new {@code MoveDeployment}.
         * 
         * @param deployments list of deployments to move
         * @param targetContextId id of context where the deployments should be moved to
         */
        public MoveDeploymentsTransaction(List<Deployment> deployments, Id targetContextId)
        {
            super("Move Deployments");
            _deployments = deployments;
            _targetContextId = targetContextId;
        }

        public void run(Connection con)
        {
            for(Deployment deployment : _deployments)
            {
                deployment.setContextId(_targetContextId);
                // updateDeployment resolves the instrument, refills defaults and validates each
                // deployment again, persisting with its own null connection rather than con.
                updateDeployment(deployment);
            }
        }
    }

    /**
     * Loads the DeployableInstrument that this deployment is associated with
     * 
     * @param deployment The deployment to load the instrument from
     */
    protected static DeployableInstrument loadDeployableInstrument(Deployment deployment)
    {
        // The manager is chosen by the deployment's instrument type and the instrument is looked
        // up by its collection key, so both must be set on the deployment.
        InstrumentManager mgr = InstrumentManagerFactory.getInstance(deployment.getInstrumentType());
        Instrument inst = mgr.loadByInstrumentKey(deployment.getDeploymentCollectionKey(), null);

        // A null result also fails instanceof, so a missing instrument and a non-deployable one
        // both raise a DeploymentException with the bundle's localized text.
        if(inst instanceof DeployableInstrument)
            return (DeployableInstrument) inst;
        else
            throw new DeploymentException(BundleManagerFactory.getInstance()
                                                              .getBundle(BUNDLE)
                                                              .getString("error.loader.instrumentmissing"));
    }
    
    /**
     * Removes the deployment and its child deployments.
     */
    public void removeDeployment(Id deploymentId)
    {
        try
        {
            // True selects the deployment-id branch, so the transaction removes this deployment
            // and its children.
            RemoveDeploymentsTransaction tx = new RemoveDeploymentsTransaction(deploymentId, true);
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        }
        catch (Exception e)
        { 
            throw new DeploymentException(e);
        }
    }

    /**
     * Removes the deployments with the given collection key in the given context.
     */
    public void removeDeployments(String deploymentMappingKey, Id contextId)
    {
        try
        {
            // Both key and context are stored; since run checks the key before the context, this
            // removes deployments with that key in that context.
            RemoveDeploymentsTransaction tx = new RemoveDeploymentsTransaction(deploymentMappingKey, contextId);
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        }
        catch (Exception e)
        { 
            throw new DeploymentException(e);
        }
    }
    
    /**
     * Removes all deployments associated with the given parent context.
     */
    public void removeAllDeploymentsInContext(Id contextId)
    {
        try
        {
            // False makes the id a context id, so each deployment the loader finds in that context
            // is removed.
            RemoveDeploymentsTransaction tx = new RemoveDeploymentsTransaction(contextId, false);
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        }
        catch (Exception e)
        { 
            throw new DeploymentException(e);
        }
    }
    
    
    /**
     * Static, so it cannot call the outer instance; it finds deployments through
     * DeploymentManagerFactory and removes each with the static doRemoveDeployment.
     */
    private static class RemoveDeploymentsTransaction extends DatabaseTransaction
    {
        /**
         * Set only by the key-and-context constructor; when non-empty it takes priority over the
         * context id.
         */
        private String _deploymentCollectionKey;
        private Id _contextId;
        /**
         * When valid it takes priority over both the key and the context id.
         */
        private Id _deploymentId;

        /**
         * Constructs a new {@code RemoveDeployments}.
         * 
         * @param deploymentCollectionKey key used to group collection of deployments
         * @param contextId id of context where the deployments should be removed from
         */
        public RemoveDeploymentsTransaction(String deploymentCollectionKey, Id contextId)
        {
            super("Remove Deployments by instrument key");
            _deploymentCollectionKey = deploymentCollectionKey;
            _contextId = contextId;
        }

        /**
         * Constructs a new {@code RemoveDeployments}.
         * 
         * @param objectId id of deployment or context.
         * @param isDeploymentId should {@code objectId} be treated as a deployment ID rather
         *                 than a context ID.
         */
        public RemoveDeploymentsTransaction(Id objectId, boolean isDeploymentId)
        {
            super("Remove deployment(s) by Id, isDeploymentId = " + isDeploymentId);
            // Only one of the two id fields is set; the other stays null and fails its check in
            // run.
            if(isDeploymentId)
                _deploymentId = objectId;
            else
                _contextId = objectId;
        }

        public void run(Connection con) throws PersistenceException
        {
            DeploymentManager mgr = DeploymentManagerFactory.getInstance();
            List<Deployment> deps = null;

            // Order is deployment id, then collection key, then context id; with none set,
            // IllegalArgumentException is thrown and nothing is deleted. Example: key "k" with
            // context C loads only deployments for "k" in C.
            if(Id.isValid(_deploymentId))
            {
                deps = new ArrayList<Deployment> ();
                Deployment dep = mgr.getDeployment(_deploymentId);
                // getDeployment returns null for an unknown id, which leaves deps empty; nothing
                // is removed but the orphan cleanup below still runs.
                if(dep != null)
                {
                    deps.add(dep);
                    // Children are loaded on the transaction's connection and listed after the
                    // parent, so the parent is removed first.
                    deps.addAll(DeploymentDbLoader.Default.getInstance().loadChildDeployments(dep.getId(), con));
                }
            }
            else if(StringUtil.notEmpty(_deploymentCollectionKey))
                deps = mgr.getDeployments(_deploymentCollectionKey, _contextId);
            else if(Id.isValid(_contextId))
                deps = mgr.getDeploymentsInContext(_contextId);
            else
                throw new IllegalArgumentException("No deployment search criteria specified");

            // Each deployment is removed with its mappings, responses, announcement and file links
            // before orphaned lists are cleaned up.
            for(Deployment dep : deps)
                DeploymentManagerImpl.doRemoveDeployment(dep);

            // Removing deployments can orphan materialized lists, so delete those orphans in the
            // same transaction. A failure here is only logged; the database then has to be
            // cleaned up manually.
            try
            {
                // The per-deployment removals pass null connections, while this cleanup uses con.
                MaterializedListDbPersister.Default.getInstance().deleteOrphans(con);
            }
            catch(PersistenceException pe)
            {
                LogServiceFactory.getInstance().logError(
                        "Failed to delete orphan materialized lists while removing deployments.  Ignoring error for this " +
                        "operation but user action is required to clean the database manually.", pe);
            }
        }
    }

    /**
     * Removes a deployment together with its list mappings, responses, course announcement and files.
     * 
     * @param deployment the deployment to remove
     * @throws PersistenceException 
     */
    protected static void doRemoveDeployment(Deployment deployment) throws PersistenceException 
    {
        // Resolving the instrument first means a deployment whose instrument cannot be found is
        // not removed; the DeploymentException propagates out of the transaction.
        DeployableInstrument inst = loadDeployableInstrument(deployment);
        // The instrument's own removal hook runs before anything tied to the deployment is
        // deleted.
        inst.handleDeploymentRemove(deployment, null);
        // List definition mappings keyed by the deployment id are deleted before the deployment
        // row.
        ListDefinitionMappingDbPersister.Default.getInstance().deleteByDeploymentId(deployment.getId(), null);

        // Responses go through the response manager registered under the "Caliper" key, the same
        // key used when unused responses are cleared on stop.
        InternalResponseManager irm = InternalResponseManagerFactory.getInstance("Caliper");
        irm.deleteResponses(deployment,null);
        
        try
        {
            // IntegrationException from the handler is rethrown as PersistenceException so the
            // method declares one checked exception type.
            DeploymentAnnouncementHandler annHandler = new DeploymentAnnouncementHandler();
            // may have created a course announcement
            annHandler.deleteCourseAnnouncement(deployment, null);
        }
        catch (IntegrationException ie)
        {
            throw new PersistenceException(ie);
        }

        // The row is deleted after its dependents; the file relationships keyed by its id are
        // removed last.
        DeploymentDbPersister.Default.getInstance().deleteById(deployment.getId(), null);
        FileRelationship rel = new BaseFileRelationship();
        rel.remove(deployment.getId(), (Connection)null);
    }
    
    /**
     * @see DeploymentManager#stopDeployment(Id)
     */
    public void stopDeployment(Id deploymentId)
    {
        try
        {
            // The parent and its children are completed inside one transaction.
            StopDeploymentTransaction tx = new StopDeploymentTransaction(deploymentId);
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
        }
        catch (Exception e)
        { 
            throw new DeploymentException(e);
        }
    }

    /**
     * Completes a deployment and then each of its children, then deletes the parent's course
     * announcement.
     */
    private class StopDeploymentTransaction extends DatabaseTransaction
    {
        private final Id _deploymentId;

        public StopDeploymentTransaction(Id deploymentId)
        {
            super("Stop Deployment");
            _deploymentId = deploymentId;
        }

        @Override
        public void run(Connection con) throws PersistenceException
        {
            DeploymentDbLoader loader = DeploymentDbLoader.Default.getInstance();
            // Loaded on the transaction's connection; nothing is changed when the loader returns
            // null.
            Deployment deployment = loader.loadById(_deploymentId, con);

            if(deployment != null)
            {
                ArrayList<Deployment> deployments = new ArrayList<Deployment>();
                deployments.add(deployment);
                // The parent is handled first, then each child the loader returns for it.
                deployments.addAll(loader.loadChildDeployments(deployment.getId(), con));

                for (Deployment dep : deployments)
                {
                    // End date is the time the transaction runs; status becomes Complete before
                    // the save.
                    dep.setEndDate(Calendar.getInstance());
                    dep.setStatus(Deployment.Status.Complete);
                    // updateDeployment also revalidates and refills empty message fields, and
                    // saves with its own null connection.
                    updateDeployment(dep);

                    // Clears this deployment's unused responses after its status change.
                    removeAllUnfulfilledResponses(dep.getId());

                    DeployableInstrument inst = loadDeployableInstrument(dep);
                    // The instrument's end hook receives the transaction's connection, unlike the
                    // save above.
                    inst.handleDeploymentEnd(dep, con);

                    // Report bundles associated with this deployment id are executed once it is
                    // complete.
                    ReportBundleExecutorFactory.getInstance().executeForAssociation(dep.getId());
                }

                try
                {
                    // Only the parent's course announcement is deleted; children are not passed
                    // here, and IntegrationException is rethrown as PersistenceException.
                    DeploymentAnnouncementHandler annHandler = new DeploymentAnnouncementHandler();
                    annHandler.deleteCourseAnnouncement(deployment, con);
                }
                catch(IntegrationException ie)
                {
                    throw new PersistenceException(ie);
                }
            }
        }
    }

    /**
     * This method generates a unique instrument key for an instrument.
     *
     * @return String unique instument key
     */
    public String createUniqueInstrumentKey()
    {
        // Each call returns a fresh UUID string; no check against stored keys is made here.
        return UuidFactory.createUuid();
    }

    /**
     * Creates a copy of the deployment with all its information. The copy gets a new name, and its
     * start, end and scheduled dates are cleared.
     * 
     * @param deploymentId The deployment to be copied.
     * 
     * @return A new deployment with all the information from the parent deployment.
     */
    public Deployment copyDeployment(Id deploymentId)
    {
        try
        {
            CopyDeploymentTransaction tx = new CopyDeploymentTransaction(deploymentId);
            ConnectionManager.getDefaultInstance().performTransaction(tx, true);
            // Read after performTransaction returns; an exception from the transaction skips this
            // and is wrapped instead.
            return tx.getCopy();
        }
        catch (Exception e)
        {
            throw new DeploymentException(e);
        }
    }

    /**
     * Builds the copy in an order that matters: attributes, then persist to get an id, then the
     * records that point at the copy's id.
     */
    private class CopyDeploymentTransaction extends DatabaseTransaction
    {
        private final Id _deploymentId;

        /**
         * Set in run; stays null if run fails before the copy is created.
         */
        private Deployment _copy;

        /**
         * Constructs a new {@code CopyDeployment}.
         * 
         * @param deploymentId id of deployment to copy
         */
        public CopyDeploymentTransaction(Id deploymentId)
        {
            super("Copy Deployment");
            _deploymentId = deploymentId;
        }

        /**
         * Copied deployment.
         * 
         * @return the copy of the deployment or {@code null} if one was not copied
         */
        public Deployment getCopy()
        {
            return _copy;
        }

        public void run(Connection con) throws PersistenceException, ValidationException
        {
            // Uses the null-returning lookup, which reads with its own connection, not con.
            Deployment dep = getDeployment(_deploymentId);
            // Resolving the source's instrument checks that it is deployable before any copy is
            // made.
            DeployableInstrument instrument = loadDeployableInstrument(dep);

            // A fresh object, so the source's id, status and other unset fields are not carried
            // over.
            _copy = new Deployment();
            // Only fields are set here; the copy has no id until createDeployment persists it.
            copyBasicAttributes(dep);

            // persist with the appropriate instrument key and context again
            createDeployment(_copy);

            // This and each later step write _copy.getId(), so they must run after
            // createDeployment has assigned it.
            copyListDefinitionMappings(con);
            copyRecipientListMappings(con);
            // The instrument copies its own data for the new deployment on the transaction's
            // connection.
            instrument.handleDeploymentCopy(_copy, con);
            // Files, bundle associations, contacts and reminders are saved without con.
            copyEmailListFiles(dep);
            copyBundleAssociations();
            copyContacts(dep);
            copyReminders(dep);
            // Registered visitors run last, so they see the copy with its mappings, files,
            // associations, contacts and reminders already saved.
            runCopyVisitors(dep);
        }

        /**
         * Copies content, flags and messages from the source; the collection key and instrument
         * type match, so createDeployment resolves the same instrument.
         */
        private void copyBasicAttributes(Deployment dep)
        {
            _copy.setAlreadySubmittedFeedback(dep.getAlreadySubmittedFeedback());
            _copy.setContextId(dep.getContextId());
            _copy.setCourseAnnouncement(dep.getCourseAnnouncement());
            _copy.setDeploymentCollectionKey(dep.getDeploymentCollectionKey());
            _copy.setEmailFrom(dep.getEmailFrom());
            _copy.setEmailMessage(dep.getEmailMessage());
            _copy.setEmailSubject(dep.getEmailSubject());
            // End, start and both scheduled dates are cleared so the copy starts unscheduled.
            _copy.setEndDate(null);
            _copy.setGenerateContextList(dep.getGenerateContextList());
            _copy.setInstrumentType(dep.getInstrumentType());
            _copy.setIsAnonymous(dep.getIsAnonymous());
            _copy.setIsCourseAnnouncement(dep.getIsCourseAnnouncement());
            _copy.setIsEmailDeployment(dep.getIsEmailDeployment());
            _copy.setIsSystemAnnouncement(dep.getIsSystemAnnouncement());


            // The name is made distinct through getCopyName rather than copied.
            String copyName = getCopyName(dep);
            _copy.setName(copyName);
            _copy.setDescription(dep.getDescription());
            _copy.setNotAvailableFeedback(dep.getNotAvailableFeedback());
            _copy.setSubmittedFeedback(dep.getSubmittedFeedback());
            _copy.setStartDate(null);
            _copy.setSystemAnnouncement(dep.getSystemAnnouncement());
            _copy.setScheduledStartDate(null);
            _copy.setScheduledEndDate(null);
        }

        /**
         * Each list definition mapping of the source gets a new mapping with the copy's id and the
         * same list definition id, persisted on con.
         */
        private void copyListDefinitionMappings(Connection con) throws PersistenceException, ValidationException
        {
            List<ListDefinitionMapping> ldms = ListDefinitionMappingDbLoader.Default.getInstance()
                    .loadByDeploymentId(_deploymentId, con);
            ListDefinitionMappingDbPersister p = ListDefinitionMappingDbPersister.Default.getInstance();
            for (ListDefinitionMapping oldMap : ldms)
            {
                ListDefinitionMapping newMap = new ListDefinitionMapping();
                newMap.setDeploymentId(_copy.getId());
                newMap.setListDefinitionId(oldMap.getListDefinitionId());
                p.persist(newMap, con);
            }
        }

        /**
         * Only non-affiliation recipient mappings are copied; the source's affiliation mappings
         * are not carried over.
         */
        private void copyRecipientListMappings(Connection con) throws PersistenceException, ValidationException
        {
            List<RecipientListMapping> rlms = RecipientListMappingDbLoader.Default.getInstance()
                    .loadNonAffiliationMappingsByDeploymentId(_deploymentId, con);
            RecipientListMappingDbPersister rlmp = RecipientListMappingDbPersister.Default.getInstance();
            for (RecipientListMapping rlm : rlms)
            {
                RecipientListMapping newMap = new RecipientListMapping();
                newMap.setDeploymentId(_copy.getId());
                newMap.setRecipientListId(rlm.getRecipientListId());
                rlmp.persist(newMap, con);
            }
        }

        private void copyEmailListFiles(Deployment dep) throws PersistenceException
        {
            FileRelationship newFr = new BaseFileRelationship();
            // The source's files are attached to the copy through a new file relationship.
            List<BbFile> bbFiles = DeploymentFileUtil.getBbFiles(dep);
            newFr.persist(_copy, bbFiles);
        }

        private void copyBundleAssociations()
        {
            BundleAssociationManager mgr = BundleAssociationManagerFactory.getInstance();
            // Each association returned is cast to DeploymentBundleAssociation below, so a
            // deployment's associations must all be of that type.
            List<BundleAssociation> assocs = mgr.loadAllByAssociatedElementId(_deploymentId, true, true);
            
            for (BundleAssociation assoc : assocs)
            {
                DeploymentBundleAssociation dAssoc = (DeploymentBundleAssociation)assoc;
                // The loaded object is reused: its id is reset to unset and its deployment id
                // pointed at the copy before saving.
                dAssoc.setId(Id.UNSET_ID);
                dAssoc.setDeploymentId(_copy.getId());
                mgr.save(dAssoc, true, true);
            }
        }

        private void copyContacts(Deployment dep)
        {
            DeploymentContactDAO contactsDAO = DeploymentContactDAO.get();
            
            List<DeploymentContact> contacts = contactsDAO.loadByDeployment(dep);
            
            for (DeploymentContact contact : contacts)
            {
                // Same reuse as for associations: each loaded contact gets an unset id and the
                // copy's deployment id.
                contact.setId(UnsetId.UNSET_ID);
                contact.setDeploymentId(_copy.getId());
                contactsDAO.persist(contact);
            }
        }
        
        private void copyReminders(Deployment dep)
        {
            DeploymentReminderDAO remindersDAO = DeploymentReminderDAO.get();
            
            List<DeploymentReminder> reminders = remindersDAO.loadByDeployment(dep);
            
            for (DeploymentReminder reminder : reminders)
            {
                reminder.setId(UnsetId.UNSET_ID);
                reminder.setDeploymentId(_copy.getId());
                // Last-sent is cleared so the copy's reminders carry no send time from the source.
                reminder.setLastSent(null);
                remindersDAO.persist(reminder);
            }
        }
        
        private void runCopyVisitors(Deployment dep)
        {
            // With no visitors registered the loop does nothing.
            Collection<DeploymentCopyVisitor> all = DeploymentCopyVisitorFactory.getAll();
            for ( DeploymentCopyVisitor visitor : all )
            {
                visitor.visit(dep,_copy);
            }
        }

        /**
         * Asks CopyStringGenerator for the next value of the "name" field over the deployment
         * loader map.
         */
        private String getCopyName(Deployment dep)
        {
            String copyName = dep.getName();
            CopyStringGenerator g = new CopyStringGenerator(DeploymentMappingFactory.getLoaderMap(), "name", copyName);

            try
            {
                copyName = g.getNextValue();
            }
            catch (PersistenceException e)
            {
                // Fallback on a persistence failure. Example: for "Survey" this gives
                // "Survey(Copy) " followed by a new UUID.
                copyName = dep.getName() + "(Copy) " + UuidFactory.createUuid();
            }

            return copyName;
        }
    }

    /**
     * Loads all the deployments that this deployment is a parent to.
     * 
     * @param deploymentId The id of the current deployment
     * 
     * @return A list of deployments that this deployment is the parent for
     */
    public List<Deployment> getChildDeployments(Id deploymentId)
    {
        try
        {
            // Returns the children for the given parent id; failures are wrapped like the other
            // reads.
            return DeploymentDbLoader.Default.getInstance().loadChildDeployments(deploymentId, null);
        }
        catch (Exception e)
        {
            throw new DeploymentException(e);
        }

    }
  
    /**
     * Removes responses for a deployment that have not been started. 
     * No submitted responses should be removed as a part of this method.
     * 
     * @param forDeploymentId The id of the deployment we are closing
     */
    private void removeAllUnfulfilledResponses(Id forDeploymentId)
    {
        // Deletes, with a null connection, the responses this manager treats as unused for the
        // deployment.
        InternalResponseManagerFactory.getInstance("Caliper").deleteUnusedResponses(forDeploymentId,null);
    }

    
   /**
    * This method handles defaulting all the fields in a deployment.
    * 
    */
   private void setupMessageDefaults(Deployment deployment)
   {
     // Current values are read once; only empty ones are replaced, so values set by the caller are
     // kept.
     String emailFrom = deployment.getEmailFrom();
     String emailSubject = deployment.getEmailSubject();
     String emailMsg = deployment.getEmailMessage();
     FormattedText courseAnn = deployment.getCourseAnnouncement();
     FormattedText sysAnn = deployment.getSystemAnnouncement();
     
     // An empty sender falls back to the current user's email address; with no user in context it
     // stays empty.
     if(StringUtil.isEmpty(emailFrom))
     {
       User currentUser = ContextManagerFactory.getInstance().getContext().getUser();
       if(null != currentUser)
       {
         emailFrom = currentUser.getEmailAddress();
         deployment.setEmailFrom(emailFrom);
       }
     }
     
     // The instrument supplying default subject, message and announcement comes from
     // InstrumentUtils, not loadDeployableInstrument.
     DeployableInstrument instr = InstrumentUtils.getInstrumentforDeployment(deployment);
     // Subject and message are each defaulted on their own, so one can be set and the other filled
     // in.
     if(StringUtil.isEmpty(emailSubject))
     {
       emailSubject = instr.getEmailSubject();
       deployment.setEmailSubject(emailSubject);
     }
     if(StringUtil.isEmpty(emailMsg))
     {
       emailMsg = instr.getEmailMessage();
       deployment.setEmailMessage(emailMsg);
     }
     
     String courseAnnouncementSubject = deployment.getCourseAnnouncementSubject();
     if (StringUtil.isEmpty(courseAnnouncementSubject))
     {
         courseAnnouncementSubject = instr.getCourseAnnouncementSubject();
     }
     
     String sysAnnouncementSubject = deployment.getSystemAnnouncementSubject();
     if (StringUtil.isEmpty(sysAnnouncementSubject))
     {
         sysAnnouncementSubject = instr.getSystemAnnouncementSubject();
     }
     
     // Both announcements default to this same HTML text. Example: with an empty course
     // announcement and a set system announcement, only the course one is replaced.
     String anTxt = instr.getAnnouncement();
     FormattedText announcement = new FormattedText(anTxt, FormattedText.Type.HTML);
     
     // A null announcement and one with empty text are both treated as unset.
     if(courseAnn==null || StringUtil.isEmpty(courseAnn.getText()))
         deployment.setCourseAnnouncement(announcement);
      
     if (sysAnn==null || StringUtil.isEmpty(sysAnn.getText()))
      deployment.setSystemAnnouncement(announcement);
     
     // Default the feedback messages from the resource bundle when they are not set.
     BbResourceBundle b = BundleManagerFactory.getInstance().getBundle(BUNDLE);
     
     FormattedText notAvail = deployment.getNotAvailableFeedback();
     FormattedText submission = deployment.getSubmittedFeedback();
     FormattedText alreadySubmittedFeedback = deployment.getAlreadySubmittedFeedback();
     
     // Each feedback message defaults to HTML from its own bundle key when null or empty.
     if (notAvail == null || StringUtil.isEmpty(notAvail.getText()))
     {
        notAvail = new FormattedText(b.getString("deployment.messages.unavailableMessage.default"), FormattedText.Type.HTML);
        deployment.setNotAvailableFeedback(notAvail);      
     }
     
     if (submission == null || StringUtil.isEmpty(submission.getText()))
     {
        submission = new FormattedText(b.getString("deployment.message.submittedMessage.default"), FormattedText.Type.HTML);
        deployment.setSubmittedFeedback(submission);          
     }
     
     if (alreadySubmittedFeedback == null || StringUtil.isEmpty(alreadySubmittedFeedback.getText()))
     {
        alreadySubmittedFeedback = new FormattedText(b.getString("deployment.messages.duplicateMessage.default"), FormattedText.Type.HTML);
        deployment.setAlreadySubmittedFeedback(alreadySubmittedFeedback);          
     }
     
   }

  /** {@inheritDoc} */
    @Override
    public DeploymentReport startDeployment(Id deploymentId)
    {
        try
        {
            // A starter for this deployment does the work and returns its report.
            return DeploymentStarter.getInstance(deploymentId).startDeployment();
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logError("Exception starting deployment", e);
            // Failures are logged, then a DeploymentException is rethrown unchanged and any other
            // exception wrapped, so callers get one exception type without double wrapping.
            if(e instanceof DeploymentException)
                throw (DeploymentException)e;
            
            throw new DeploymentException(e);
        }
    }

    /** {@inheritDoc} */
    @Override
    public DeploymentReport addDeploymentResponses(Id deploymentId)
    {
        try
        {
            // Same handling as starting, but the starter adds extra responses to the deployment
            // and reports on them.
            return DeploymentStarter.getInstance(deploymentId).addExtraResponses();
        }
        catch (Exception e)
        {
            LogServiceFactory.getInstance().logError("Exception adding responses to deployment", e);
            if(e instanceof DeploymentException)
                throw (DeploymentException)e;
            
            throw new DeploymentException(e);
        }
    }
}
