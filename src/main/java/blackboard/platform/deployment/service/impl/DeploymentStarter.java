package blackboard.platform.deployment.service.impl;

import blackboard.base.FormattedText;
import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.course.Course;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.util.CopyStringGenerator;
import blackboard.platform.deployment.DeployableInstrument;
import blackboard.platform.deployment.DeployableInstrument.DeploymentOptions;
import blackboard.platform.deployment.Deployment;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.DeploymentListAutoGenerator;
import blackboard.platform.deployment.service.DeploymentListAutoGeneratorFactory;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.deployment.service.internal.DeploymentAnnouncementUtil;
import blackboard.platform.deployment.service.internal.DeploymentDbLoader;
import blackboard.platform.deployment.service.internal.DeploymentDbPersister;
import blackboard.platform.deployment.service.internal.DeploymentMailUtil;
import blackboard.platform.deployment.service.internal.DeploymentReport;
import blackboard.platform.deployment.service.internal.InternalDeploymentManager;
import blackboard.platform.deployment.service.internal.InternalDeploymentManagerFactory;
import blackboard.platform.deployment.service.internal.StartDeploymentUtil;
import blackboard.platform.deployment.util.DeploymentFileUtil;
import blackboard.platform.integration.IntegrationException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.listmanager.ListDefinition;
import blackboard.platform.listmanager.ListDefinitionMapping;
import blackboard.platform.listmanager.MaterializedList;
import blackboard.platform.listmanager.MaterializedListMember;
import blackboard.platform.listmanager.RecipientList;
import blackboard.platform.listmanager.RecipientListMapping;
import blackboard.platform.listmanager.service.ListDefinitionManager;
import blackboard.platform.listmanager.service.ListDefinitionManagerFactory;
import blackboard.platform.listmanager.service.ListDefinitionMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbLoader;
import blackboard.platform.listmanager.service.RecipientListMappingDbPersister;
import blackboard.platform.log.LogServiceFactory;
import blackboard.util.StringUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/*
 * DeploymentStarter
 *
 * This class is for start deployment and add responses to existing deployments.
 * Although the process is often referred as two different steps, actually they are implemented
 * as one process
 *
 * Start deployment:
 *  1. Validate the deployment. If validations fail, do not proceed.
 *  2. Actually send out the deployment based on the settings, for example, send the deployment to the instrument itself, and to the announcements
 *  3. Generate the lists of people using the PM and auto generated rules setup when the deployment was created
 *  4. Create input responses based on the lists of people
 *  5. For each child instrument, create child deployment and child input responses
 *
 * Add responses:
 *  1.  Validate the deployment. If there are no lists, do not proceed.
 *  2. Generate dynamic list based on data source
 *  3. Create input responses and add to the current deployment
 */

public class DeploymentStarter
{
    /**
     * Shared empty body for the course and system announcements of every child deployment;
     * children never announce on their own.
     */
    private static final FormattedText EMPTY_MESSAGE = new FormattedText();

    private final Id _deploymentId;
    private final InternalDeploymentManager _deploymentMgr;
    private final Deployment _deployment;
    private final DeployableInstrument _instrument;

    public static DeploymentStarter getInstance(Id deploymentId)
    throws PersistenceException
    {
        return new DeploymentStarter(deploymentId);
    }

    /**
     * Loads the deployment and its instrument once, so both flows see the same in-memory
     * Deployment whose status and error report they change.
     */
    private DeploymentStarter(Id deploymentId)
    throws PersistenceException
    {
        this._deploymentId = deploymentId;
        this._deploymentMgr = InternalDeploymentManagerFactory.getInstance();
        this._deployment = DeploymentDbLoader.Default.getInstance().loadById(_deploymentId);
        this._instrument = DeploymentManagerImpl.loadDeployableInstrument(_deployment);
    }

    /**
     * Runs validation, then one database transaction, then e-mail, in that order: a validation
     * failure throws before anything is written, and mail goes out only after the transaction has
     * returned.
     */
    public DeploymentReport startDeployment()
    throws Exception
    {
        Connection con = null;
        try
        {
            con = ConnectionManager.getDefaultConnection();

            // validation
            validateDeployment(_deployment, _instrument);

            // deploy
            DeploymentOptions[] deploymentOptions = _instrument.getDeploymentOptions();

            StartDeploymentTransaction tx = new StartDeploymentTransaction(deploymentOptions);
            // Everything in the transaction (list generation, responses, status change, children,
            // announcements) is applied together or not at all.
            ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);

            // send emails
            sendEmails(deploymentOptions, tx.getResponses());

            // return error log
            return _deployment.getErrors();
        }
        finally
        {
            // The connection is null only when getting it threw, so there is nothing to release
            // then.
            if (con != null)
            {
                ConnectionManager.releaseDefaultConnection(con);
            }
        }
    }

    /**
     * Sends nothing unless e-mail is a chosen method, the instrument does not take instant
     * submissions, and at least one response exists.
     */
    private void sendEmails(DeploymentOptions[] deploymentOptions, List<Response> responses)
    {
        if (!_deployment.getIsEmailDeployment())
        {
            return;
        }

        if (InstrumentUtils.checkDeploymentOption(deploymentOptions, DeploymentOptions.InstantSubmissions))
        {
            return;
        }

        if (null != responses && !responses.isEmpty())
        {
            DeploymentMailUtil.deployToEmail(_deployment, _instrument, responses);
        }
    }



    /**
     * Adds recipients to a deployment that has already started; only uploaded e-mail files are
     * materialized again, context lists are not.
     */
    public DeploymentReport addExtraResponses()
    throws Exception
    {
        Connection con = null;
        try
        {
            con = ConnectionManager.getDefaultConnection();
            // The report is taken before the transaction, but it is the same object the
            // transaction updates, so the recipient count read below is current.
            DeploymentReport report = _deployment.getErrors();

            // validation
            validateAddResponses();

            // deploy
            DeploymentOptions[] deploymentOptions = _instrument.getDeploymentOptions();
            AddRecipientsTransaction tx = new AddRecipientsTransaction();
            ConnectionManager.getDefaultInstance().performTransaction(tx, con, true);

            // send emails
            if (report.getTotalRecipients() > 0)
            {
                // if nothing added, there are nothing to send emails to
                sendEmails(deploymentOptions, tx.getResponses());
            }

            // return error log
            return report;
        }
        finally
        {
            if (con != null)
            {
                ConnectionManager.releaseDefaultConnection(con);
            }
        }
    }

    /**
     * Returns an empty list, never null, when context lists are turned off or the generator
     * returns none.
     */
    private List<MaterializedList> materializeContextLists(Deployment deployment, Connection con)
    throws PersistenceException
    {
        List<MaterializedList> result = new ArrayList<MaterializedList>();

        // auto-generate context lists if selected by user
        if(deployment.getGenerateContextList()) {
            DeploymentListAutoGenerator listGenerator = DeploymentListAutoGeneratorFactory.getInstance();
            List<MaterializedList> ctxLists = listGenerator.generateContextLists(deployment, con);
            if (ctxLists != null) {
                result.addAll(ctxLists);
            }
        }

        return result;
    }

    /**
     * Builds at most one list from the uploaded e-mail files, named after the deployment; the
     * result is empty, never null, when no list is made.
     */
    private List<MaterializedList> materializeEmailLists(Deployment deployment, Connection con)
    throws PersistenceException, ValidationException
    {
        try
        {
            // generate the email list from the uploaded email files
            List<BbFile> files = DeploymentFileUtil.loadEmailFiles(deployment);
            DeploymentListAutoGenerator listGenerator = DeploymentListAutoGeneratorFactory.getInstance();
            MaterializedList emailList = listGenerator.generateEmailList(deployment.getName(), files, con);
            List<MaterializedList> result = new ArrayList<MaterializedList>();
            if (emailList != null)
            {
                result.add(emailList);
            }
            return result;
        }
        catch (PersistenceException e)
        {
            // Persistence and validation failures pass through unchanged; any other exception is
            // wrapped so callers deal with only those two types.
            throw e;
        }
        catch (ValidationException e)
        {
            throw e;
        }
        catch (Exception e)
        {
            throw new PersistenceException(e);
        }
    }

    /**
     * A generated list is linked to the deployment only if it has members; an empty one is deleted
     * so it does not count as a selected recipient list later.
     */
    private void activateOrRemoveGeneratedLists(Deployment deployment, List<MaterializedList> generatedMls, Connection con)
    throws PersistenceException, ValidationException
    {
        RecipientListMappingDbPersister rlMappingPersister = RecipientListMappingDbPersister.Default.getInstance();
        for (MaterializedList generatedMatList : generatedMls)
        {
            List<? extends MaterializedListMember> memberList = generatedMatList.getMemberList(con);
            if (memberList != null && !memberList.isEmpty())
            {
                RecipientListMapping rlm = new RecipientListMapping(generatedMatList.getId(), deployment.getId());
                rlMappingPersister.persist(rlm, con);
            }
            else
            {
                // clean it up as we don't need this list
                rlMappingPersister.deleteById(generatedMatList.getId(), con);
            }
        }
    }

    /***************************
     * validation methods
     ***************************/
    /**
     * Validate if we can start the specified deployment. It will throw {@link DeploymentException} if it's not ready to start
     * @param deployment  the deployment
     * @param instrument  the instrument
     * @throws PersistenceException  if PM failed
     */
    public static void validateDeployment(Deployment deployment, DeployableInstrument instrument)
    throws PersistenceException
    {
        // Checks run in order, and the first failure throws with its own message.
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");

        // Only a deployment still in Created can start, so starting twice is rejected.
        if (deployment.getStatus() != Deployment.Status.Created)
        {
            throw new DeploymentException(bundle.getString("managedeployments.start.alreadyStartedError"));
        }

        // Deployment method is considered as valid if it is not empty.
        // Note: for Instant Submissions, 'none' is a valid selection
        boolean deploymentMethodSelected = true;
        if (!deployment.getIsCourseAnnouncement() && !deployment.getIsSystemAnnouncement() && !deployment.getIsEmailDeployment())
        {
            deploymentMethodSelected = false;
        }

        // manually added lists
        List<ListDefinitionMapping> lDMappings = ListDefinitionMappingDbLoader.Default.getInstance().loadByDeploymentId(deployment.getId(), null);
        boolean recipientsSelected = areRecipientsSelected(deployment, lDMappings, true, true);

        boolean instantSubmissions = InstrumentUtils.hasDeploymentOption(instrument, DeploymentOptions.InstantSubmissions);
        // Instant-submission instruments may start with no delivery method; every other instrument
        // needs a method, and "nothing at all" gets its own message.
        if (!instantSubmissions)
        {
            // Must select a deployment method or a recipient in order to start the deployment
            if (!deploymentMethodSelected && !recipientsSelected)
            {
                throw new DeploymentException(bundle.getString("managedeployments.start.noRecipientsOrDeploymnetMethodError"));
            }

            // Deployment method must be selected
            if (!deploymentMethodSelected)
            {
                throw new DeploymentException(bundle.getString("managedeployments.start.deploymentMethodNotSelectedError"));
            }
        }

        // Must select a recipient list in order to start the deployment
        if(!recipientsSelected)
        {
            throw new DeploymentException(bundle.getString("managedeployments.start.noRecipientsError"));
        }

        // Runs last, so list criteria are checked only after the cheaper checks have passed.
        validateCriteriaLists(lDMappings);
    }

    protected void validateAddResponses()
    throws PersistenceException
    {
        BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");

        // Responses can be added only while the status is Deployed; Created and Complete are both
        // rejected.
        if (_deployment.getStatus() != Deployment.Status.Deployed)
        {
            // cannot add responses to non-started deployments
            throw new DeploymentException(bundle.getString("managedeployments.add.responses.notStarted"));
        }

        // Must select a recipient list in order to add responses
        // manually added lists
        List<ListDefinitionMapping> lDMappings = ListDefinitionMappingDbLoader.Default.getInstance().loadByDeploymentId(_deployment.getId(), null);
        // Context lists are not counted here because they were materialized at start; an uploaded
        // file alone does not count either, so at least one linked list must exist.
        boolean recipientsSelected = areRecipientsSelected(_deployment, lDMappings, false, false);
        if (!recipientsSelected)
        {
            throw new DeploymentException(bundle.getString("managedeployments.add.responses.noRecipients"));
        }

        validateCriteriaLists(lDMappings);
    }

    /**
     * See if there are any recipients defined
     *
     * @param deployment the deployment
     * @param lDMappings a list that contains mappings of list definitions to the specified deployment
     * @param checkRecipientsByGroup, If false, recipients defined by group/context list are not checked
     * @param checkRecipientsByFile, If false, recipients defined by file are not checked
     * @return True if there are recipients
     * @throws PersistenceException if loading the recipient lists failed
     */
    private static boolean areRecipientsSelected(Deployment deployment, List<ListDefinitionMapping> lDMappings,
            boolean checkRecipientsByGroup, boolean checkRecipientsByFile)
        throws PersistenceException
    {
        // Checks go from cheapest to costliest and stop at the first source of recipients; the
        // mapping list must not be null.
        if (checkRecipientsByGroup && deployment.getGenerateContextList())
        {
            return true;
        }

        // if there are manually added lists, return true
        if (!lDMappings.isEmpty())
        {
            return true;
        }

        // if there are dynamic lists, return true
        List<RecipientList> rList = RecipientListMappingDbLoader.Default.getInstance().loadRecipientListsByDeploymentId(deployment.getId(), null);
        if (!rList.isEmpty())
        {
            return true;
        }

        // if there are recipients defined in uploaded file, return true
        // sometimes users may upload an empty/invalid file
        if (checkRecipientsByFile && DeploymentFileUtil.hasNonEmptyFile(deployment))
        {
            return true;
        }

        return false;
    }

    /**
     * Validate the criteria of each list.
     * Deployment cannot proceed if some lists do not meet criteria
     *
     * @param lDMappings the list definition mappings of the deployment
     */
    private static void validateCriteriaLists(List<ListDefinitionMapping> lDMappings)
    {
        ListDefinitionManager lDMgr = ListDefinitionManagerFactory.getInstance();

        List<String> failedCriteriaList = new ArrayList<String>();

        // All lists are checked before failing, so one exception names every list that failed.
        for (ListDefinitionMapping listMapping : lDMappings)
        {
            Id listDefId = listMapping.getListDefinitionId();
            ListDefinition listDef = lDMgr.loadById(listDefId, null);
            if (!listDef.canStartDeployment())
            {
                failedCriteriaList.add(listDef.getName());
            }
        }

        if (failedCriteriaList.size() > 0)
        {
            BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");
            // For failed lists A and B this gives "[A], [B]".
            String listStr = "[" + StringUtil.join(failedCriteriaList, "], [") + "]";
            throw new DeploymentException(bundle.getString("managedeployments.start.failedCriteriaListError", listStr));
        }
    }


    /********************************************
     * Inner Classes
     ********************************************/

    private abstract class AbstractDeploymentTransaction
    extends DatabaseTransaction
    {
        protected List<Response> _responses;

        public AbstractDeploymentTransaction(String name)
        {
            super(name);
        }

        public List<Response> getResponses()
        {
            return _responses;
        }

        /**
         * Final so every subclass keeps the same order: materialize lists, make responses, deploy,
         * handle children, post-deploy, then record success.
         */
        @Override
        public final void run(Connection con)
        throws PersistenceException, ValidationException
        {
            // get list ids
            materializeLists(con);

            // create parent responses
            StartDeploymentUtil.Result parentGenerationResult = StartDeploymentUtil.generateResponsesNew(_deployment, con);
            _responses = parentGenerationResult.getResponses();
            // With no responses the deployment is left unchanged: status is not moved, children
            // and announcements are not handled, and the success flag is not set.
            if (_responses == null || _responses.isEmpty())
            {
                return;
            }

            // set total recipients
            _deployment.getErrors().setTotalRecipients(_responses.size());

            // initial deployment
            initialDeployment(con);

            // handle child instruments
            deployChildren(parentGenerationResult, con);

            // post deployment
            postDeployment(con);

            // set if the deployment is successful
            // subclasses may do processing that will influence if the deployment is successful
            _deployment.getErrors().setIsSuccessfulDeployment(isSuccessfulDeployment());
        }

        protected void initialDeployment(Connection con)
        throws PersistenceException
        {
            // do nothing by default
        }

        protected void postDeployment(Connection con)
        throws PersistenceException
        {
            // do nothing
        }

        /**
         * Must link the generated recipient lists before responses are generated, because
         * responses are built from the deployment's lists.
         */
        protected abstract void materializeLists(Connection con)
        throws PersistenceException, ValidationException;

        /***********************************
         * Child Instrument related method
         ***********************************/
        private void deployChildren(StartDeploymentUtil.Result parentGenerationResult, Connection con)
        {
            List<DeployableInstrument> childInstruments = InstrumentUtils.getChildInstrumentsForDeployment(_instrument);
            if (childInstruments == null || childInstruments.isEmpty())
            {
                return;
            }

            // Child deployments are created before child responses, which need them to exist.
            handleChildDeployments(childInstruments, con);

            StartDeploymentUtil.generateChildResponses(parentGenerationResult, _deployment, _instrument, con);
        }

        protected void handleChildDeployments(List<DeployableInstrument> childInstruments, Connection con)
        {
            // do nothing by default
        }

        protected abstract boolean isSuccessfulDeployment();
    }


    private class StartDeploymentTransaction
    extends AbstractDeploymentTransaction
    {

        private final DeploymentOptions[] _deploymentOptions;

        public StartDeploymentTransaction(DeploymentOptions[] deploymentOptions)
        {
            super("Start Deployment");
            this._deploymentOptions = deploymentOptions;
        }

        @Override
        protected void materializeLists(Connection con)
        throws PersistenceException, ValidationException
        {
            // generate list for deployment
            List<MaterializedList> generatedMls = new ArrayList<MaterializedList>();
            // Context lists come before e-mail lists; both go through the same keep-or-delete
            // step.
            generatedMls.addAll(materializeContextLists(_deployment, con));
            generatedMls.addAll(materializeEmailLists(_deployment, con));

            // for newly generated lists, if they still have users, retain them
            // otherwise, turn them off
            activateOrRemoveGeneratedLists(_deployment, generatedMls, con);
        }

        @Override
        public void initialDeployment(Connection con)
        throws PersistenceException
        {
            // mark as deployed and send it to the instrument
            markAsDeployed();

            _instrument.handleDeploymentStart(_deployment, con);
        }

        @Override
        protected void postDeployment(Connection con)
        throws PersistenceException
        {
            // check the options
            boolean instantSubmissions = InstrumentUtils.checkDeploymentOption(_deploymentOptions, DeploymentOptions.InstantSubmissions);

            if (instantSubmissions)
            {
                // Instant submissions finish the deployment at once and skip announcements.
                instantDeployment();
            }
            else
            {
                deployAnnouncements(con);
            }
        }

        @Override
        protected boolean isSuccessfulDeployment()
        {
            // successful if deployed, or already complete for instant submissions
            return _deployment.getStatus() == Deployment.Status.Deployed
                    || _deployment.getStatus() == Deployment.Status.Complete;
        }

        /********************************
         * Helper Methods
         *******************************/

        private void markAsDeployed()
        {
            _deployment.setStatus(Deployment.Status.Deployed);
            _deployment.setStartDate(Calendar.getInstance());
            _deploymentMgr.updateDeployment(_deployment);
        }

        private void instantDeployment()
        {
            _deployment.setStatus(Deployment.Status.Complete);

            // set the end date the same as the start date
            _deployment.setEndDate((Calendar) _deployment.getStartDate().clone());
            _deploymentMgr.updateDeployment(_deployment);
        }

        @Override
        protected void handleChildDeployments(List<DeployableInstrument> childInstruments, Connection con)
        {
            for (DeployableInstrument childInstrument : childInstruments)
            {
                Deployment childDeployment = createChildDeployment(_deployment, _instrument, childInstrument, con);
                childInstrument.handleDeploymentCreate(childDeployment, con);
                childInstrument.handleDeploymentStart(childDeployment, con);
            }
        }

        /**
         * Create a NEW deployment for the child instrument.
         */
        private Deployment createChildDeployment(Deployment parentDeployment, DeployableInstrument parentInstrument, DeployableInstrument childInstrument, Connection con)
        {
            try
            {
                Deployment childDeployment = new Deployment();
                childDeployment.setContextId(parentInstrument.getWorkContextId());
                childDeployment.setDeploymentCollectionKey(childInstrument.getInstrumentKey());
                childDeployment.setInstrumentType(childInstrument.getInstrumentType().getKey());
                childDeployment.setIsAnonymous(parentDeployment.getIsAnonymous());
                childDeployment.setStartDate(parentDeployment.getStartDate());
                // This replaces the work context id set above, so the child ends up with the
                // parent's context.
                childDeployment.setContextId(parentDeployment.getContextId());
                childDeployment.setParentDeploymentId(parentDeployment.getId());
                // The status is copied from the parent, which is already Deployed because children
                // are handled after initialDeployment.
                childDeployment.setStatus(parentDeployment.getStatus());

                // name the child after the parent deployment and the child instrument
                String childDeploymentName = parentDeployment.getName() + " - " + childInstrument.getName();
                // The name is unique within the instrument type and work context; on a clash a
                // copy name is generated.
                if (_deploymentMgr.getDeployment(childDeploymentName, childInstrument.getInstrumentType().getKey(), parentInstrument.getWorkContextId()) != null)
                {
                    // a deployment with this name already exists, generate a copy name
                    childDeploymentName = new CopyStringGenerator(DeploymentMappingFactory.getLoaderMap(), "name", childDeploymentName).getNextValue();
                }

                childDeployment.setName(childDeploymentName);
                childDeployment.setCourseAnnouncement(EMPTY_MESSAGE);
                childDeployment.setEmailMessage("");
                // The subject is a single space, not empty.
                childDeployment.setEmailSubject(" ");
                childDeployment.setSystemAnnouncement(EMPTY_MESSAGE);

                BbResourceBundle b = BundleManagerFactory.getInstance().getBundle("clp_instrument_core");

                FormattedText notAvail = parentDeployment.getNotAvailableFeedback();
                FormattedText submission = parentDeployment.getSubmittedFeedback();
                FormattedText alreadySubmittedFeedback = parentDeployment.getAlreadySubmittedFeedback();

                // Missing or empty feedback falls back to the default text from the bundle, as
                // HTML.
                if (notAvail == null ||  StringUtil.isEmpty(notAvail.getText()))
                {
                    notAvail = new FormattedText(b.getString("deployment.messages.unavailableMessage.default"),
                            FormattedText.Type.HTML);
                }
                childDeployment.setNotAvailableFeedback(notAvail);

                if (submission == null || StringUtil.isEmpty(submission.getText()))
                {
                    submission = new FormattedText(b.getString("deployment.message.submittedMessage.default"),
                            FormattedText.Type.HTML);
                }
                childDeployment.setSubmittedFeedback(submission);

                if (alreadySubmittedFeedback == null || StringUtil.isEmpty(alreadySubmittedFeedback.getText()))
                {
                    alreadySubmittedFeedback = new FormattedText(b.getString("deployment.messages.duplicateMessage.default"),
                            FormattedText.Type.HTML);
                }
                childDeployment.setAlreadySubmittedFeedback(alreadySubmittedFeedback);

                DeploymentDbPersister persister = DeploymentDbPersister.Default.getInstance();
                persister.persist(childDeployment, con);

                return childDeployment;
            }
            catch (Exception e)
            {
                // Any failure is rethrown unchecked, which ends the whole start transaction.
                throw new DeploymentException("Error encountered creating deployment", e);
            }
        }

        private void deployAnnouncements(Connection con)
        throws PersistenceException
        {
            List<Course> courseIds = getCourses(con);

            try
            {
                DeploymentAnnouncementUtil.deployToAnnouncements(_deployment, courseIds, con);
            }
            catch (IntegrationException ie)
            {
                LogServiceFactory.getInstance().logError("Exception caught while starting deployment " + _deployment.getName(), ie);
                // Announcement failures are logged and rethrown, so the transaction does not
                // commit a start without its announcements.
                throw new PersistenceException(ie);
            }
        }

        private List<Course> getCourses(Connection con)
        {
            ResponseManager responseManager = ResponseManagerFactory.getInstance("Caliper");
            return responseManager.getAssociatedCourses(_deployment, con);
        }
    }

    /**
     * Shares the run order with a start, but the status is unchanged and children are only given
     * responses, with no new child deployments.
     */
    private class AddRecipientsTransaction
    extends AbstractDeploymentTransaction
    {
        public AddRecipientsTransaction()
        {
            super("AddRecipientsTransaction");
        }

        @Override
        protected void materializeLists(Connection con)
        throws PersistenceException, ValidationException
        {
            // generate email list
            List<MaterializedList> generatedMls = materializeEmailLists(_deployment, con);
            activateOrRemoveGeneratedLists(_deployment, generatedMls, con);
        }

        @Override
        protected boolean isSuccessfulDeployment()
        {
            // Counts as successful only if some responses were added.
            return _deployment.getErrors().getTotalRecipients() > 0;
        }
    }
}
