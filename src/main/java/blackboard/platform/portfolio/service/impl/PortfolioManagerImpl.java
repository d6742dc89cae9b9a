/*
 * Portfolio service that hands most calls to the Default.getInstance() loaders and persisters and
 * turns their checked persistence failures into runtime exceptions. Multi-step writes run inside
 * DatabaseTransaction subclasses passed to ConnectionManager.performTransaction, so every step
 * uses the one Connection given to run. Writes that add a portfolio, submit a portfolio for
 * review, and save a portfolio together with its review and rubric results work this way. Creating
 * a portfolio from a template copies the template's style and its file folder, adds one page per
 * page template, and re-creates the template's rubric associations. Review changes are gated by
 * the nested Entitlement enum and by a rule that the published flag only changes through
 * publishReview; canView grants read access through a fixed order of checks.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.data.ValidationException;
import blackboard.data.course.CourseMembership;
import blackboard.data.role.PortalRole;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.course.CourseMembershipDbLoader;
import blackboard.persist.role.PortalRoleDbLoader;
import blackboard.platform.LicenseComponent;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.manager.PortfolioStyleFileManager;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioCourse;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.PortfolioFolderAssociation;
import blackboard.platform.portfolio.PortfolioPage;
import blackboard.platform.portfolio.PortfolioPageTemplate;
import blackboard.platform.portfolio.PortfolioPass;
import blackboard.platform.portfolio.PortfolioReview;
import blackboard.platform.portfolio.PortfolioRole;
import blackboard.platform.portfolio.PortfolioStyle;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.portfolio.PortfolioUser;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailQuery;
import blackboard.platform.portfolio.service.EPortfolioResponseDetailView;
import blackboard.platform.portfolio.service.PortfolioCourseDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbLoader;
import blackboard.platform.portfolio.service.PortfolioDbPersister;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbLoader;
import blackboard.platform.portfolio.service.PortfolioFolderAssociationDbPersister;
import blackboard.platform.portfolio.service.PortfolioFolderDbLoader;
import blackboard.platform.portfolio.service.PortfolioFolderDbPersister;
import blackboard.platform.portfolio.service.PortfolioManager;
import blackboard.platform.portfolio.service.PortfolioPageDbPersister;
import blackboard.platform.portfolio.service.PortfolioPageTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioPassDbLoader;
import blackboard.platform.portfolio.service.PortfolioRoleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbLoader;
import blackboard.platform.portfolio.service.PortfolioStyleDbPersister;
import blackboard.platform.portfolio.service.PortfolioSubmissionSearch;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoader;
import blackboard.platform.portfolio.service.PortfolioTemplateDbLoaderEx;
import blackboard.platform.portfolio.service.PortfolioUserDbLoader;
import blackboard.platform.portfolio.service.PortfolioUserDbPersister;
import blackboard.platform.portfolio.service.PortfolioView;
import blackboard.platform.portfolio.service.PortfolioViewQuery;
import blackboard.platform.portfolio.service.ReceivedPortfolioSearch;
import blackboard.platform.portfolio.service.ReceivedPortfolioView;
import blackboard.platform.rubric.RubricAssociationFactory;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.platform.rubric.RubricMemberResultFactory;
import blackboard.platform.rubric.RubricMemberResultManager;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.EntitlementResolverFactory;
import blackboard.platform.security.SecurityUtil;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Holds no instance state: each call fetches its loaders and persisters through
 * Default.getInstance(), and the inner transaction classes take their inputs when constructed.
 * copyTemplateStyle and the three-argument persistReview are instance methods, which is why the
 * two inner transactions that call them are non-static.
 */
public class PortfolioManagerImpl implements PortfolioManager
{
  public List<EPortfolioResponseDetailView> searchSubmissionDetail(
      EPortfolioResponseDetailQuery query) throws Exception
  {
    List<EPortfolioResponseDetailView> uList = null;
    try
    {
      // A PersistenceException is printed and rethrown inside a RuntimeException, so callers never
      // get a checked persistence failure even though the method declares Exception; the result is
      // whatever list the loader returns.
      uList = PortfolioDbLoader.Default.getInstance().searchSubmissionDetail(query);
    }
    catch (PersistenceException pe)
    {
      pe.printStackTrace();
      throw new RuntimeException(pe);
    }
    return uList;
  }
  
  public List<ReceivedPortfolioView> getReceivedPortfolios(ReceivedPortfolioSearch query)
          throws Exception
  {
    List<ReceivedPortfolioView> uList = null;
    try
    {
      // getReceivedPortfoliosBasicCount calls this method; there the wrapped RuntimeException is
      // caught and turned into a count of 0.
      uList = PortfolioDbLoader.Default.getInstance().searchReceivedPortfolios(query);
    }
    catch (PersistenceException pe)
    {
      pe.printStackTrace();
      throw new RuntimeException(pe);
    }
    return uList;
  }
  
  public List<PortfolioView> searchSubmission(PortfolioSubmissionSearch query)
      throws AccessException
  {
    List<PortfolioView> uList = null;
    try
    {
      // Only PersistenceException is wrapped here; the declared AccessException is never raised by
      // this body, so any other failure from the loader passes through unchanged.
      uList = PortfolioDbLoader.Default.getInstance().searchSubmission(query);
    }
    catch (PersistenceException pe)
    {
      pe.printStackTrace();
      throw new RuntimeException(pe);
    }
    return uList;
  }

  public List<PortfolioView> getAllPortfoliosForUser(PortfolioViewQuery query) throws Exception
  {
    List<PortfolioView> uList = null;
    try
    {
      // Catches every Exception, runtime ones included, prints it and rethrows it wrapped with a
      // message, so the caller always receives a RuntimeException.
      uList = PortfolioDbLoader.Default.getInstance().search(query);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading all Portfolio for a user ", exception);
    }
    return uList;
  }

  public List<PortfolioTemplate> getAllPortfolioTemplates() throws Exception
  {
    List<PortfolioTemplate> uList = null;
    try
    {
      // Loads every available template; getAllAvailBasicPortfolioTemplates below narrows this to
      // the basic ones through a separate loader call.
      uList = PortfolioTemplateDbLoaderEx.Default.getInstance().loadAllAvailable();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading all available Portfolio templates ", exception);
    }
    return uList;
  }

  /**
   * Loads all available basic portfolio templates.
   * @throws Exception
   */
  public List<PortfolioTemplate> getAllAvailBasicPortfolioTemplates() throws Exception
  {
    List<PortfolioTemplate> uList = null;
    try
    {
      // Any failure is printed and rewrapped with the same message the full-template method uses,
      // so the two cannot be told apart by message alone.
      uList = PortfolioTemplateDbLoaderEx.Default.getInstance()
                                  .loadAllAvailableBasicTemplates();
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading all available Portfolio templates ", exception);
    }
    return uList;
  }

  /**
   * @throws Exception
   * @see blackboard.platform.portfolio.service.PortfolioManager#addPortfolio(blackboard.platform.portfolio.Portfolio)
   */
  public void addPortfolio(Portfolio pPortfolio) throws Exception
  {
    try
    {        
      // The transaction does the style copy, portfolio insert, page creation and rubric copying on
      // one connection; on failure the exception is printed and rethrown wrapped in a
      // RuntimeException.
      AddPortfolioTransaction transaction = new AddPortfolioTransaction(pPortfolio);
      ConnectionManager.getDefaultInstance().performTransaction(transaction, true);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while persisting (add) Portfolio  ", exception);
    }
    
    return;
  }

  public void editPortfolio(Portfolio pPortfolio) throws Exception
  {
    try
    {
      // Plain persist without a connection: unlike addPortfolio it copies no style and creates no
      // pages or rubric associations, so it suits changes to a portfolio that already exists.
      PortfolioDbPersister.Default.getInstance().persist(pPortfolio);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while persisting Portfolio  ", exception);
    }
    return;
  }

  public PortfolioTemplate getPortfolioTemplate(Id pId) throws Exception
  {
    PortfolioTemplate uvo = null;
    try
    {
      // Loader failures, including a missing id, are printed and rethrown as RuntimeException
      // rather than giving null.
      uvo = blackboard.platform.portfolio.service.PortfolioTemplateDbLoader
          .Default.getInstance().loadById(pId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading a Portfolio template by id ", exception);
    }
    return uvo;
  }

  public Portfolio getPortfolio(Id pId) throws Exception
  {
    Portfolio uvo = null;
    try
    {
      // As with templates, a missing or failing load is printed and rethrown as RuntimeException;
      // a null return only comes from the loader itself.
      uvo = PortfolioDbLoader.Default.getInstance().loadById(pId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while loading a Portfolio  by id ", exception);
    }
    return uvo;
  }

  public void deleteById(Id pId) throws Exception
  {
    try
    {
      // Deletes through the persister by id alone; nothing here removes related shares, reviews or
      // folder associations first.
      PortfolioDbPersister.Default.getInstance().deleteById(pId);
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
      throw new RuntimeException("error while deleting a Portfolio  by id ", exception);
    }
    
    return;
  }

  /**
   * Adds one portfolio inside a transaction. It is an inner class so run can call the enclosing
   * manager's copyTemplateStyle on the same connection.
   */
  public class AddPortfolioTransaction extends DatabaseTransaction
  {
    /**
     * Creates a transaction that adds the given portfolio.
     * 
     * @param pPortfolio
     *            The portfolio to add.
     */
    public AddPortfolioTransaction(Portfolio pPortfolio)
    {
      // The transaction is named after this class, so it appears under the fully qualified class
      // name.
      super(AddPortfolioTransaction.class.getName());
      _portfolio = pPortfolio;
    }

    /*
     * (non-Javadoc)
     * 
     * @see blackboard.db.DatabaseTransaction#run(java.sql.Connection)
     */
    public void run(Connection con) throws PersistenceException,
        ValidationException
    {
      // The try exists only to rethrow the two persistence exception types as new instances of the
      // same type wrapping the original.
      try
      {
        // When the template id is null or unset, only the portfolio row is persisted: no style
        // copy, no pages, no rubric associations.
        Id templateId = _portfolio.getPortfolioTemplateId();

          // give the portfolio its own copy of the template style
          if (templateId != null && templateId.isSet())
          {
              // The style is copied before the portfolio is persisted so that the stored portfolio
              // already points at its own new style id instead of the template's. The caller's
              // Portfolio object is changed too, since _portfolio is the same reference.
              PortfolioStyle myStyle = copyTemplateStyle(_portfolio, con);
              _portfolio.setPortfolioStyleId(myStyle.getId());
          }
          // The page and rubric steps below read _portfolio.getId() after this call, which is why
          // they run only once the portfolio has been persisted.
          PortfolioDbPersister.Default.getInstance().persist(_portfolio, con);

          if (templateId != null && templateId.isSet())
          {
              List<PortfolioPageTemplate> pTempPageList = PortfolioPageTemplateDbLoader.Default.getInstance()
                      .loadByPortfolioTemplateId(templateId, con);
              // create multiple page for Portfolio in the order of pages from template
              if (pTempPageList != null && pTempPageList.size() > 0)
              {
                  // Creates one page per page template, carrying over display order, description
                  // and title and linking back to the page template. For example, a template whose
                  // pages have orders 1, 2 and 3 yields three pages with the same orders on the
                  // new portfolio.
                  for (PortfolioPageTemplate pTempPage : pTempPageList)
                  {
                      PortfolioPage portfolioPage = new PortfolioPage();
                      portfolioPage.setDisplayOrder(pTempPage.getDisplayOrder());
                      portfolioPage.setDescription(pTempPage.getDescription());
                      portfolioPage.setPortfolioId(_portfolio.getId());
                      portfolioPage.setPortfolioPageTemplateId(pTempPage.getId());
                      portfolioPage.setTitle(pTempPage.getTitle());
                      PortfolioPageDbPersister.Default.getInstance().persist(portfolioPage, con);
                  }
              }
              // copy the template's rubric associations to the new portfolio
              if (templateId != null && templateId.isSet()) {
                  // The rubric lookup is given the template id re-created under
                  // EPortfolioTemplate.DATA_TYPE from the same external string, so associations
                  // stored against that typed id are found.
                  Id ePortfolioTemplateId = Id.generateId(EPortfolioTemplate.DATA_TYPE, templateId.getExternalString());
                  List<BaseRubricAssocComposite> rubricAssociations = RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(ePortfolioTemplateId, false, con);
                  if (rubricAssociations != null && !rubricAssociations.isEmpty()) {
                      // Each association is re-created against the new portfolio's id, keeping the
                      // rubric, its visibility flag and its sub-association id, all on the
                      // transaction's connection.
                      for (BaseRubricAssocComposite assocObject : rubricAssociations) {
                          RubricAssociationManager.getInstance()
                                  .createNewRubricAssociation(assocObject.getRubric().getId(),
                                          _portfolio.getId(), assocObject.getRubricAssociation().getRubricVisible(),
                                          assocObject.getRubricAssociation().getSubRubricAssociationId(), con);
                      }
                  }
              }
          }
        return;
      }
      catch (KeyNotFoundException e)
      {
        throw new KeyNotFoundException(e);
      }
      catch (PersistenceException e)
      {
        throw new PersistenceException(e);
      }     
    }

    /**
     * The portfolio being added; run mutates it (style id) as well as persisting it.
     */
    private final Portfolio _portfolio;
  }

  /**
   * Returns the copy made inside the transaction. When the PersistenceException's nested exception
   * is the validation or registration outcome exception thrown in run, that exception is rethrown
   * as-is so the caller sees the specific result; other failures are wrapped in a
   * RuntimeException.
   */
  public Portfolio submitForReview(Portfolio portfolio) throws AccessException, ValidationException
  {
    try
    {
      SubmitResponseTransaction responseTransaction = new SubmitResponseTransaction(portfolio);
      ConnectionManager.getDefaultInstance().performTransaction(responseTransaction, true);
      // Holds the copy made at the start of run; only read after performTransaction returns
      // normally.
      return responseTransaction.getSubmittedPortfolio();
    }
    catch (PersistenceException e)
    {
      Throwable cause = e.getNestedException();
      if (cause instanceof RegistrationException ||
          cause instanceof ResponseValidationException)
        throw (RuntimeException) cause;
      else
        throw new RuntimeException(e);
    }
  }
  
  /**
   * Copies the portfolio, then validates and registers the source portfolio's deployment response,
   * all in one transaction. Static because it needs nothing from the enclosing manager.
   */
  private static class SubmitResponseTransaction extends DatabaseTransaction
  {
    public SubmitResponseTransaction(Portfolio sourcePortfolio)
    {
      // Transaction name used for this submit step.
      super("Submit Portfolio Response");
      _sourcePortfolio = sourcePortfolio;
    }
    
    public Portfolio getSubmittedPortfolio()
    {
      return _submittedPortfolio;
    }
    
    /**
     * The copy is made first, with false as its second argument. Validation and registration then
     * act on the source portfolio's response id, not the copy's, and registration only happens
     * after validation returns Success.
     */
    public void run(Connection con) throws PersistenceException, ValidationException
    {
      // Copy the portfolio before submitting it.
      _submittedPortfolio = PortfolioDbPersister.Default.getInstance().copy(_sourcePortfolio, false, con);
      
      // The response manager is picked by the key of the ePortfolio instrument type.
      ResponseManager responseManager = 
        ResponseManagerFactory.getInstance(EPortfolioInstrumentType.getInstrumentType().getKey());
      Response response = responseManager.getResponse(_sourcePortfolio.getResponseId());
      // Any result other than Success aborts run with a ResponseValidationException carrying that
      // result; submitForReview unwraps it for the caller.
      ResponseManager.ValidationResult vr = responseManager.validateResponse(response, con);
      if (vr != ResponseManager.ValidationResult.Success)
        throw new ResponseValidationException(vr);
      
      // Same pattern for registration: a non-Success result becomes a RegistrationException
      // holding the result.
      ResponseManager.RegistrationResult result = responseManager.registerResponse(_sourcePortfolio.getResponseId(), con);
      if (result != ResponseManager.RegistrationResult.Success)
        throw new RegistrationException(result);
    }
    
    /**
     * The portfolio the caller asked to submit; its response id drives validation and
     * registration.
     */
    private final Portfolio _sourcePortfolio;
    /**
     * Set by run; stays null if performTransaction never reaches the copy.
     */
    private Portfolio _submittedPortfolio;
  }

  //
  // Review Methods
  //
  
  public PortfolioReview loadReviewById(Id reviewId) throws AccessException
  {
    // Loader failures, including a missing review, become RuntimeException here; loadReview below
    // keeps KeyNotFoundException separate instead.
    try
    {
      return PortfolioDbLoader.Default.getInstance().loadReviewById(reviewId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public PortfolioReview loadReview(Id pId, Id userId) throws KeyNotFoundException, AccessException
  {
    try
    {
      // KeyNotFoundException is rethrown unchanged so callers can tell a missing review for this
      // portfolio and user apart from other failures, which are wrapped in RuntimeException.
      return PortfolioDbLoader.Default.getInstance().loadReview(pId, userId);
    }
    catch (KeyNotFoundException e)
    {
      throw e;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public List<PortfolioReview> loadReviews(Id pId) throws AccessException
  {
    try
    {
      // Returns every review of the portfolio; loadPublishedReviews below asks the loader for the
      // published subset.
      return PortfolioDbLoader.Default.getInstance().loadReviews(pId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public List<PortfolioReview> loadPublishedReviews(Id pId) throws AccessException
  {
    try
    {
      return PortfolioDbLoader.Default.getInstance().loadPublishedReviews(pId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public PortfolioReview loadSelfReview(Id pId) throws AccessException
  {
    try
    {
      // A missing self review yields null instead of an exception; other persistence failures are
      // wrapped in RuntimeException.
      return PortfolioDbLoader.Default.getInstance().loadSelfReview(pId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  public void deleteReview(PortfolioReview review) throws AccessException
  {
    try
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      // Reviewers deleting their own review need the REVIEW entitlement; deleting someone else's
      // review needs PUBLISH. If getReviewerId() is null the comparison is false and the PUBLISH
      // check applies.
      if (ctx.getUserId().equals(review.getReviewerId()))
        Entitlement.REVIEW.checkEntitlement();
      else
        Entitlement.PUBLISH.checkEntitlement();
      
      // The entitlement check runs first, then a published review is refused with
      // IllegalStateException before anything is deleted; so even a publisher cannot delete a
      // published review here.
      if(review.isPublished())
      {
        throw new IllegalStateException();
      }
      
      PortfolioDbPersister.Default.getInstance().deleteReviewById(review.getId());
      
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public void persistReview(final PortfolioReview review, final List<RubricMemberResult> rubricResults)
      throws AccessException
  {
    // Passes null as the connection, so the three-argument form hands null on to
    // performTransaction.
    persistReview(review, rubricResults, null);
  }
  
  public void persistReview(PortfolioReview review) throws AccessException
  {
    try
    {
      // Runs neither the access checks nor the published-state rule of the three-argument form and
      // saves only the review; publishReview and updateReviewStatus use the same persister call.
      PortfolioDbPersister.Default.getInstance().persistReview(review);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }    
  }
  
  public void persistReview(final PortfolioReview review, final List<RubricMemberResult> rubricResults,
      Connection con)
      throws AccessException
  {

    // Access rule: a self review may only be saved by its own reviewer, checked against the
    // current context user; any other review needs the REVIEW entitlement.
    if (review.isSelfReview())
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      if (!review.getReviewerId().equals(ctx.getUserId()))
      {
        // The access-denied text comes from the common bundle, and the resolved REVIEW uid is
        // attached to the exception.
        throw new AccessException(LocalizationUtil.getBundleString("common", "common.accessdenied.text"), Entitlement.REVIEW.getUid());      }
    }
    else
    {
      // For non-self reviews, SecurityUtil.checkEntitlement handles the refusal for a user without
      // REVIEW.
      Entitlement.REVIEW.checkEntitlement();
    }
 
    // the published state cannot be changed here, and a new review cannot be saved as published
    try
    {
      // An existing review must keep the published flag it has in the database, and a new review
      // may not arrive already published. Example: the stored review is unpublished and the
      // incoming copy has published true, so IllegalStateException is thrown; publishing goes
      // through publishReview.
      Id reviewId = review.getId();
      if(reviewId!=null && reviewId.isSet())
      {
        PortfolioReview pr=PortfolioDbLoader.Default.getInstance().loadReviewById(reviewId);
        if(pr.isPublished()!=review.isPublished())
        {
          throw new IllegalStateException();
        }
      }
      else if(review.isPublished())
      {
        throw new IllegalStateException();
      }
      
      // The anonymous transaction's run parameter shadows the outer con. The outer con, null or
      // the caller's connection, is what performTransaction receives; PersistTransaction passes
      // its own connection here.
      ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction("PortfolioManagerImpl.persistReview")
        {
          public void run(Connection con) throws PersistenceException, ValidationException
          {
            // The review is saved before its rubric results, all on one connection.
            PortfolioDbPersister.Default.getInstance().persistReview(review, con);
            RubricMemberResultManager rmrm = RubricMemberResultManager.getInstance();
            // rubricResults must not be null; an empty list saves only the review.
            for( RubricMemberResult rmr : rubricResults )
                rmrm.saveRubricMemberResult(rmr, con);
          }
        }, con, true);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }    
  }
  
  public void publishReview(PortfolioReview review) throws AccessException
  {
    // Needs the PUBLISH entitlement. The review is marked published with the current time and
    // saved through the single-argument persister, so the published-state rule of the
    // three-argument persistReview does not block this change.
    Entitlement.PUBLISH.checkEntitlement();
    try
    {
      review.setPublished(true);
      review.setPublishedDate(Calendar.getInstance());
      PortfolioDbPersister.Default.getInstance().persistReview(review);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }    
  }
  
  
  /**
   * getParentPortfolioFolders
   * 
   * @return List<PortfolioFolder> of parent folders based on folder id
   * 
   */
  public List<PortfolioFolder> getParentPortfolioFolders(Id folderId) throws Exception
  {
    try
    {
      PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
      // Returns the loader's ancestor list for the folder; persistence failures become
      // RuntimeException.
      return loader.loadAncestors(folderId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * getChildPortfolioFolders
   * 
   * @return List<PortfolioFolder> of child folders based on folder id
   * 
   */
  public List<PortfolioFolder> getChildPortfolioFolders(Id folderId) throws Exception
  {
    try
    {
      PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
      // Same loader, descendants instead of ancestors; hasFolderDescendants reuses this call.
      return loader.loadDescendants(folderId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.portfolio.service.PortfolioManager#isReviewerEntitled()
   */
  public boolean isReviewerEntitled()
  {
    // True when the current user holds the REVIEW entitlement, resolved in the current context.
    return Entitlement.REVIEW.isEntitled();
  }

  /*
   * (non-Javadoc)
   * 
   * @see blackboard.platform.portfolio.service.PortfolioManager#isReviewPublisherEntitled()
   */
  public boolean isReviewPublisherEntitled()
  {
    // Same check for the PUBLISH entitlement, which deleteReview and publishReview require.
    return Entitlement.PUBLISH.isEntitled();
  }
  
  /**
   * saveFolder
   * 
   * persist the given PortfolioFolder
   *  
   */
  public void saveFolder(PortfolioFolder folder)
  {
    // Declares no checked exceptions: both persistence and validation failures are wrapped in
    // RuntimeException.
    try
    {
      PortfolioFolderDbPersister persister = PortfolioFolderDbPersister.Default.getInstance();
      persister.persist(folder);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * loadFolder
   * 
   * @return PortfolioFolder object based on pk of folder
   * 
   */
  public PortfolioFolder loadFolder(Id portfolioFolderId) throws Exception
  {
    try
    {
      PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
      // A missing folder surfaces as a RuntimeException wrapping the loader's exception.
      return loader.loadById(portfolioFolderId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }    
  }
  
  /**
   * removePortfolioShare
   * 
   * remove PortfolioUser record based on UserId and Portfolio Id
   * 
   */
  public void removePortfolioShare(Id userId, Id portfolioId)throws Exception
  {
    try
    {
      // Removes the PortfolioUser row linking the user to the portfolio, which is the direct-share
      // grant that canView checks.
      PortfolioUserDbPersister.Default.getInstance().deleteByUserIdAndPortfolioId(userId, portfolioId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * removeFolder
   * 
   * remove PortFolio Folder by id
   * 
   */
  public void removeFolder(Id portfolioFolderId) throws Exception
  {
    try
    {
      // Deletes by id with no descendant or association check of its own; hasFolderDescendants and
      // hasFolderAssociations answer those questions.
      PortfolioFolderDbPersister.Default.getInstance().deleteById(portfolioFolderId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  
  /**
   * hasFolderDescendants 
   * 
   * @return true if has children nodes based on folder id
   * @throws Exception
   */
  public boolean hasFolderDescendants(Id portfolioFolderId) throws Exception
  {
    try
    {
      PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
      // Loads the whole descendant list just to test it; a null or empty list means false.
      List<PortfolioFolder> myFolders = loader.loadDescendants(portfolioFolderId);
      if (myFolders == null || myFolders.isEmpty())
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

  }
  
  /**
   * hasFolderAssociations 
   * 
   * @return true if has a associations nodes based on folder id
   * @throws Exception
   */
  public boolean hasFolderAssociations(Id portfolioFolderId) throws Exception
  {
    try
    {
      PortfolioFolderAssociationDbLoader loader = PortfolioFolderAssociationDbLoader.Default.getInstance();
      // As with descendants, a null or empty association list gives false and anything else true.
      List<PortfolioFolderAssociation> myFolders = loader.loadByPortfolioFolderId(portfolioFolderId);
      
      if (myFolders == null || myFolders.isEmpty())
      {
        return false;
      }
      else
      {
        return true;
      }
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }

  }

  /**
   * loadFolderAssociation -- Return FolderAssociation object based on id of folder association id
   */
  public PortfolioFolderAssociation loadFolderAssociation(Id folderAssociationId) throws Exception
  {
    try
    {
      PortfolioFolderAssociationDbLoader loader = PortfolioFolderAssociationDbLoader.Default.getInstance();
      // Persistence failures, including a missing id, become RuntimeException.
      return loader.loadById(folderAssociationId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
     
  }

  /**
   * saveFolderAssociation
   */
  public void saveFolderAssociation(PortfolioFolderAssociation folder) throws Exception
  {
    try
    {
      PortfolioFolderAssociationDbPersister persister = 
        PortfolioFolderAssociationDbPersister.Default.getInstance();
      // Both persistence and validation failures are wrapped in RuntimeException.
      persister.persist(folder);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
    
  }

  /**
   * removeFolderAssociation - remove FolderAssociation
   */
  public void removeFolderAssociation(Id associationId)throws Exception
  {
    // A null or unset id makes the call a silent no-op instead of an error.
    if (associationId != null && associationId.isSet())
    {

      try
      {
        PortfolioFolderAssociationDbPersister persister = 
          PortfolioFolderAssociationDbPersister.Default.getInstance();
        persister.deleteById(associationId);
      }
      catch (PersistenceException e)
      {
        throw new RuntimeException(e);
      }
      
    }
    
  }

  /**
   * loadUserFolders
   */
  public List<PortfolioFolder> loadUserFolders(Id userId) throws Exception
  {
    try
    {
      PortfolioFolderDbLoader loader = PortfolioFolderDbLoader.Default.getInstance();
      // Returns the folders the loader finds for the user id; failures become RuntimeException.
      return loader.loadByUserId(userId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * savePortfolioDesign
   */
  public void savePortfolioDesign(PortfolioStyle style) throws Exception
  {
    // A null style is ignored. Unlike its neighbours, persistence and validation exceptions are
    // not wrapped and reach the caller as checked exceptions.
    if (style == null)
    {
      return;
    }
    // update the given style directly
    PortfolioStyleDbPersister persister = PortfolioStyleDbPersister.Default.getInstance(); 
    persister.persist(style);    
  }
  

  
  /**
   * Context entitlements used for review access: REVIEW to save or delete one's own reviews,
   * PUBLISH to publish or delete others' reviews.
   */
  public enum Entitlement {
    
    /**
     * Both constants are created with contextEntitlement true, so getUid passes their uid through
     * the entitlement resolver instead of returning it raw.
     */
    REVIEW("@X@workContextEntitlement.context@X@.prtfl.review.EXECUTE", true)
    ,PUBLISH("@X@workContextEntitlement.context@X@.prtfl.publish.EXECUTE", true)
    ;
    
    private final String _uid;
    private final boolean _contextEntitlement;
    
    Entitlement(String uid, boolean contextEntitlement)
    {
      _uid = uid;
      _contextEntitlement = contextEntitlement;
    }
    
    public String getUid()
    {
      if (_contextEntitlement)
      {
        // A new resolver is created on every call, so the uid is resolved against whatever context
        // is current at that moment.
        return EntitlementResolverFactory.createResolver().resolve(_uid);
      }
      
      else
      {
        return _uid;
      }
    }
    
    public boolean isEntitled()
    {
      // Boolean form of the check, used by isReviewerEntitled and isReviewPublisherEntitled.
      return SecurityUtil.userHasEntitlement(getUid());
    }
    
    public void checkEntitlement()
    {
      // Enforcing form, called by deleteReview, persistReview and publishReview before they touch
      // data.
      SecurityUtil.checkEntitlement(getUid());
    }
    
  }

 /**
  * getMyPortfoliosBasicCount
  *
  * @return Basic Portfolio count is owned by current user
  * @throws Exception
  */
  public int getMyPortfoliosBasicCount() throws Exception
  {
    // Counts the current user's portfolio views whose type is LEGACY_PORTFOLIO. Example: views
    // typed LEGACY, other, LEGACY give 2. Any exception, including an empty context, yields 0, so
    // a failure looks the same as having none.
    try
    {
      int numBasicPortfolio = 0;
      Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
      List<PortfolioView> portfolioList = PortfolioDbLoader.Default.getInstance().search(new PortfolioViewQuery(userId));
      for(PortfolioView prtflView: portfolioList)
      {
        if(prtflView.getTypeEnum() == PortfolioView.Type.LEGACY_PORTFOLIO)
        {
          numBasicPortfolio ++;
        }
      }
      return numBasicPortfolio;
    }
    catch(Exception e)
    {
      return 0;
    }
  }
  
  /**
   * getMyPortfoliosPersonalCount
   *
   * @return Personal outcome count is owned by current user
   * @throws Exception
   */
  public int getMyPortfoliosPersonalCount() throws Exception
  {
    try
    {
      // Passes true as the type flag, where getMyPortfoliosOutcomesCount passes false; the count
      // is the list size, and any failure gives 0.
      Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
      List<Portfolio> list = PortfolioDbLoader.Default.getInstance().loadByUserIdAndType(userId, true);
      return list.size();      
    }
    catch(Exception e)
    {
      return 0;
    }
  }
  /**
   * getMyPortfoliosOutcomesCount
   *
   * @return Course outcome count is owned by current user
   * @throws Exception
   */
  public int getMyPortfoliosOutcomesCount() throws Exception
  {
    try
    {
      Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
      // Same as the personal count but with false as the type flag; failures also give 0.
      List<Portfolio> list = PortfolioDbLoader.Default.getInstance().loadByUserIdAndType(userId, false);
      return list.size();
    }
    catch(Exception e)
    {
      return 0;
    }
  }
  /**
   * getReceivedPortfoliosBasicCount
   *
   * @return Received Basic Portfolio count is owned by current user
   * @throws Exception
   */
  public int getReceivedPortfoliosBasicCount() throws Exception
  {
    // Goes through getReceivedPortfolios with null as the second search argument, then counts the
    // views reporting isBasicPortfolio; the RuntimeException that method throws on failure is
    // caught here and turned into 0.
    try
    {
      int numBasicPortfolio = 0;
      ReceivedPortfolioSearch query = 
        new ReceivedPortfolioSearch(ContextManagerFactory.getInstance().getContext().getUserId(),null);
      List<ReceivedPortfolioView> receivedPortfolios = getReceivedPortfolios(query);
      for(ReceivedPortfolioView prtflView: receivedPortfolios)
      {
        if(prtflView.isBasicPortfolio())
        {
          numBasicPortfolio ++;
        }
      }
      return numBasicPortfolio;
    }
    catch(Exception e)
    {
      return 0;
    }
  }
  
  /**
   * getReceivedPortfoliosPersonalCount
   *
   * @return Received Personal outcome count is owned by current user
   * @throws Exception
   */
  public int getReceivedPortfoliosPersonalCount() throws Exception
  {
    try
    {
      // Counts PortfolioUser rows for the current user with type flag true; a failure gives 0.
      Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
      List<PortfolioUser> list = PortfolioUserDbLoader.Default.getInstance()
                                                              .loadByUserIdAndType(userId, true);
      return list.size();
    }
    catch(Exception e)
    {
      return 0;
    }
  }
  /**
   * getReceivedPortfoliosOutcomesCount
   *
   * @return Received Course outcome count is owned by current user
   * @throws Exception
   */
  public int getReceivedPortfoliosOutcomesCount() throws Exception
  {
    try
    {
      // Same count with type flag false; a failure gives 0.
      Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
      List<PortfolioUser> list = PortfolioUserDbLoader.Default.getInstance()
                                                              .loadByUserIdAndType(userId, false);
      return list.size();
    }
    catch(Exception e)
    {
      return 0;
    }
  }

  public PortfolioPass getPortfolioPass(Id passId) throws KeyNotFoundException
  {
    try
    {
      // KeyNotFoundException is passed through for a missing pass; other persistence failures
      // become RuntimeException.
      return PortfolioPassDbLoader.Default.getInstance().loadById(passId);
    }
    catch(KeyNotFoundException e)
    {
      throw e;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }
  
  /**
   * Persist Portfolio, PortfolioReview, and RubricMemberResult
   */
  public void persist(Portfolio portfolio, PortfolioReview review,
              List<RubricResultContainer> rubricResults)
  {
    // Validation failures are wrapped in RuntimeException, but persistence failures in
    // PersistenceRuntimeException, unlike most methods above.
    try
    {
      ConnectionManager.getDefaultInstance().performTransaction(new PersistTransaction(portfolio,
                  review, rubricResults), true);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
  
  /**
   * Saves a portfolio, its review and the rubric results in one transaction. Inner so run can use
   * copyTemplateStyle and the three-argument persistReview of the enclosing manager.
   */
  private final class PersistTransaction extends DatabaseTransaction
  {
    private final Portfolio _portfolio;
    PortfolioReview _review;
    List<RubricResultContainer> _rubricResults;
    
    private PersistTransaction(Portfolio portfolio, PortfolioReview review, List<RubricResultContainer> rubricResults)
    {
      super("PortfolioManagerImpl.persist");
      _portfolio = portfolio;
      _review = review;
      _rubricResults = rubricResults;
    }

    public void run(Connection con) throws PersistenceException, ValidationException
    {
      
      // Whether this is an insert is decided from the id before the portfolio is persisted and
      // reused afterwards, so the style copy and the page and rubric copying run only for a new
      // portfolio. A new portfolio must carry a template id, since copyTemplateStyle loads the
      // template by it and templateId.getExternalString() is called below.
      boolean isAdd = PersistUtil.willRequireInsert(_portfolio.getId());
      
      if (isAdd)
      {
        PortfolioStyle myStyle = copyTemplateStyle(_portfolio, con);
        _portfolio.setPortfolioStyleId(myStyle.getId());

      }
      // The portfolio is persisted before its id is read, so pages, rubric associations and the
      // review all use the stored portfolio's id.
      PortfolioDbPersister.Default.getInstance().persist(_portfolio, con);

      Id portfolioId = _portfolio.getId();
      Id templateId = _portfolio.getPortfolioTemplateId();
      // The review is linked to the portfolio here, so a review sent with a brand-new portfolio
      // points at the row just stored.
      _review.setPortfolioId(portfolioId);    

      
      if (isAdd)
      {
          // Same page copy as AddPortfolioTransaction: one page per page template, keeping display
          // order, description and title.
          List<PortfolioPageTemplate> pTempPageList = PortfolioPageTemplateDbLoader
                  .Default.getInstance().loadByPortfolioTemplateId(templateId, con);
          // create multiple page for Portfolio in the order of pages from template
          if (pTempPageList != null && pTempPageList.size() > 0)
          {
              for (PortfolioPageTemplate pTempPage : pTempPageList)
              {
                  PortfolioPage portfolioPage = new PortfolioPage();
                  portfolioPage.setDisplayOrder((pTempPage.getDisplayOrder()));
                  portfolioPage.setDescription(pTempPage.getDescription());
                  portfolioPage.setPortfolioId(_portfolio.getId());
                  portfolioPage.setPortfolioPageTemplateId(pTempPage.getId());
                  portfolioPage.setTitle(pTempPage.getTitle());
                  PortfolioPageDbPersister.Default.getInstance().persist(portfolioPage, con);
              }
          }
          // copy the template's rubric associations to the new portfolio
          Id templateIdAlt = Id.generateId(EPortfolioTemplate.DATA_TYPE, templateId.getExternalString());
          // Associations are looked up under the template id re-created as
          // EPortfolioTemplate.DATA_TYPE; a null list skips this step.
          List<BaseRubricAssocComposite> rubricAssociations =
              RubricAssociationFactory.getInstance().getBaseRubricAssocCompositeByEntityObjectId(templateIdAlt, false, con);
          if (rubricAssociations != null)
          {
            // Each association is re-created for the new portfolio with the same rubric,
            // visibility and sub-association id.
            for (BaseRubricAssocComposite assocObject : rubricAssociations)
              RubricAssociationManager.getInstance().createNewRubricAssociation(
                    assocObject.getRubric().getId(), portfolioId,
                    assocObject.getRubricAssociation().getRubricVisible(), 
                    assocObject.getRubricAssociation().getSubRubricAssociationId(), con);
          }
      }

      // Eval case
      Id evalId = null;
      // The evaluation entity is only looked up when there are results; with an empty list evalId
      // stays null and the loop below does nothing. _rubricResults must not be null.
      if (!_rubricResults.isEmpty())
        evalId = RubricAssociationFactory.getInstance().getEvaluationEntity(portfolioId, false, con).getId();

      List<RubricMemberResult> results = new ArrayList<RubricMemberResult>();
      for (RubricResultContainer rrc : _rubricResults)
      {
        Id reviewerId = rrc.getReviewerId();
        Id respondentId = rrc.getRespondentId();
        // Fetches the member result for this rubric, evaluation, association, reviewer and
        // respondent, on the same connection.
        RubricMemberResult result =  RubricMemberResultFactory.getInstance().getRubricMemberResult(
                                                                    rrc.getRubricId(),
                                                                    evalId,
                                                                    rrc.getSogAssociationId(),
                                                                    reviewerId,
                                                                    respondentId,
                                                                    con);
        // When the result has no evaluation yet, a new one is attached with the container's
        // reviewer and respondent ids.
        RubricEvaluation re = result.getRubricEvaluation();
        if (re == null)
        {
          result.setRubricEvaluation(re = new RubricEvaluation());
          re.setReviewerUserId(reviewerId);
          re.setRespondentUserId(respondentId);
        }
        // Comments are always overwritten, even with null.
        re.setComments(rrc.getComments());

        // Scores are only set when present, so a null leaves the stored value. Example: manual
        // score null and calculated score 12 leave the override untouched and set the total to 12.
        Integer manualScore = rrc.getManualScore();
        if (manualScore != null)
          re.setOverrideValue(manualScore);

        Integer calculatedScore = rrc.getCalculatedScore();
        if (calculatedScore != null)
          re.setTotalValue(calculatedScore);              

        // The cell evaluation map from the container replaces the result's map.
        result.setRowIdToCellEvaluationMap(rrc.getCellEvaluation());

        results.add(result);
      }

      // Goes through the checked persistReview with this transaction's connection, so the
      // self-review and REVIEW checks and the published-state rule apply, and the review and its
      // results are saved with everything above.
      persistReview(_review, results, con);
    }
  }
  
  /**
   * Makes a per-portfolio copy of the template's style. The loaded template style object itself is
   * reused: its original id is kept for the file copy, then it gets a new id, a copied background
   * attachment, and is persisted before the style's file folder is copied. Used by both
   * AddPortfolioTransaction and PersistTransaction.
   */
  public PortfolioStyle copyTemplateStyle(Portfolio portfolio, Connection con)
        throws PersistenceException, ValidationException
  {
      // Copy the style used by template, generate a new instance for portfolio.

      PortfolioTemplateDbLoader ptLoader = PortfolioTemplateDbLoader.Default.getInstance();
      // The template and style are both loaded on the caller's connection, so this runs inside the
      // caller's transaction.
      PortfolioStyleDbLoader styleLoader = PortfolioStyleDbLoader.Default.getInstance();
      PortfolioStyleDbPersister stylePersister = PortfolioStyleDbPersister.Default.getInstance();
      PortfolioTemplate myTemplate = ptLoader.loadById(portfolio.getPortfolioTemplateId(), con);
      PortfolioStyle templateStyle = styleLoader.loadById(myTemplate.getPortfolioStyleId(), con);
      // The original style id must be saved before setId replaces it, because the folder copy
      // below needs both the old and the new id.
      Id myCurrentStyleId = templateStyle.getId();
      // From here on the object is no longer tied to the template's style id.
      templateStyle.setId(Id.newId(PortfolioStyle.DATA_TYPE));

      try
      {
          Attachment styleAttachment = templateStyle.getBackgroundImage();
          if(styleAttachment != null)
          {
              // The attachment is copied with DO_NOT_COPY_LOCAL_FILE, and the background image id
              // is cleared so the new style does not reuse the template's attachment id.
              Attachment copiedAttachment = Attachment.copy(styleAttachment, Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE);
              templateStyle.setBackgroundImageId(Id.UNSET_ID);
              templateStyle.setBackgroundImage(copiedAttachment,false);
          }
          stylePersister.persist(templateStyle, con);
                      
          // The file folder is copied only after the style row is persisted; file-system and IO
          // failures here are rethrown as PersistenceException.
          PortfolioStyleFileManager.copyFileContentFolder(myCurrentStyleId, templateStyle.getId());
      }
      catch (FileSystemException e)
      {
          throw new PersistenceException(e);
      }
      catch (IOException e)
      {
          throw new PersistenceException(e);
      }

      return templateStyle;
  }


  public void updateReviewStatus(Id reviewId, boolean status)
      {
          try
          {
              // Loads the review, sets its read flag and saves it through the single-argument
              // persister; validation failures become RuntimeException and persistence failures
              // PersistenceRuntimeException.
              PortfolioReview review = PortfolioDbLoader.Default.getInstance().loadReviewById(reviewId);
              review.setRead(status);
              PortfolioDbPersister.Default.getInstance().persistReview(review);
          }
          catch (ValidationException e)
          {
              throw new RuntimeException(e);
          }
          catch (PersistenceException e)
          {
              throw new PersistenceRuntimeException(e);
          }
      }

  public List<Portfolio> getSubmissions(Id eaId)
      {
          try
          {
              // Persistence failures become PersistenceRuntimeException, unlike the
              // RuntimeException used by the review loaders further up.
              return PortfolioDbLoader.Default.getInstance().loadSubmissionsById(eaId);
          }
          catch (PersistenceException e)
          {
              throw new PersistenceRuntimeException(e);
          }
      }


  public List<PortfolioReview> loadAllPublishedReviews(Id eaId)
      {
          try
          {
              // Returns the loader's published reviews for the given id; failures become
              // PersistenceRuntimeException.
              return PortfolioDbLoader.Default.getInstance().loadAllPublishedReviews(eaId) ;
          }
          catch (PersistenceException e)
          {
              throw new PersistenceRuntimeException(e);
          }
      }

  public List<PortfolioReview> loadAllPublishedUnreadReviews(Id eaId)
      {
          try
          {
              // Narrows the previous query to published reviews not yet marked read, the flag
              // updateReviewStatus sets.
              return PortfolioDbLoader.Default.getInstance().loadAllPublishedUnreadReviews(eaId) ;
          }
          catch (PersistenceException e)
          {
              throw new PersistenceRuntimeException(e);
          }
      }

  public List<PortfolioReview> loadPublishedUnreadReviews(Id eaId) throws AccessException
  {
    try
    {
      // Same unread-published query in its single-id form; failures here become a plain
      // RuntimeException.
      return PortfolioDbLoader.Default.getInstance().loadPublishedUnreadReviews(eaId);
    }
    catch (PersistenceException e)
    {
        throw new RuntimeException(e);
    }
  }
  
  /**
   * Checks run in order and the first match wins: owner, holder of system.prtfl.VIEW, submission
   * viewer under the enterprise outcomes license, then, only for an available portfolio, non-guest
   * access, a direct share, a shared portal role and a shared course. Null arguments raise
   * IllegalArgumentException; with no match the answer is false. An unavailable portfolio is still
   * visible to the first three kinds of user.
   */
  public boolean canView(User user, Portfolio portfolio)
  {
      if (user == null || portfolio == null)
      {
          throw new IllegalArgumentException();
      }

      Id userId = user.getId();
      // Ownership is compared by external string rather than Id equality; the portfolio's user id
      // must not be null.
      Id portfolioId = portfolio.getId();
      
      // If the user owns the portfolio
      if( userId.getExternalString().equals(portfolio.getUserId().getExternalString()))
          return true;
                    
      // If the user is entitled to view all user portfolios
      if (SecurityUtil.userHasEntitlement("system.prtfl.VIEW"))
          return true;
      // Applies only to a submitted portfolio when the enterprise outcomes license is available,
      // and then only when it has a set template id.
      if(LicenseComponent.ENTERPRISE_OUTCOMES.isAvailable() && portfolio.getSubmittedDate()!=null)
      {
        Id templateId = portfolio.getPortfolioTemplateId();
        
        // only need to check if it is Enterprise Portfolio since Basic Portfolio has no entitlement.
        if (templateId!= null && templateId.isSet())
        {
          // The template-submission view entitlement is resolved for the current context the same
          // way the Entitlement constants are.
          String uid = EntitlementResolverFactory.createResolver().resolve("@X@workContextEntitlement.context@X@.prtfl_template.submission.VIEW");
          
          if( SecurityUtil.userHasEntitlement(uid))
            return true;
        }
      }
      
      // If the portfolio is not available
      if( !portfolio.isAvailable())
          return false;
      
      // If the portfolio is visible to all non-guest accounts
      if (portfolio.getAccountsAccessInd() && !"guest".equalsIgnoreCase(user.getUserName()))
          return true;     

      // After the availability and non-guest checks, a PortfolioUser row for this portfolio and
      // user grants access; KeyNotFoundException means no share and falls through to the role
      // check.
      try
      {
          // If the portfolio is shared with the user
          if(PortfolioUserDbLoader.Default.getInstance()
              .loadByPortfolioIdAndUserId(portfolioId, userId) != null)
          return true;
      }
      catch (KeyNotFoundException e)
      {
          
      }
      catch (PersistenceException e)
      {
          throw new PersistenceRuntimeException(e);
      }

      try
      {
          // The user's portal role ids go into a set of external strings so each portfolio role is
          // matched with one lookup.
          Set<String> roleSet = new HashSet<String>();
          List<PortalRole> roles = PortalRoleDbLoader.Default.getInstance()
              .loadAllByUserId(userId);
          for (PortalRole role : roles)
          {
              roleSet.add(role.getId().getExternalString());
          }
          List<PortfolioRole> portfolioRoles = PortfolioRoleDbLoader.Default.getInstance()
              .loadByPortfolioId(portfolioId);
          for (PortfolioRole role : portfolioRoles)
          {
              // If the portfolio is shared with one of the user's roles
              if (roleSet.contains(role.getRoleId().getExternalString()))
              {
                  return true;
              }
          }
      }
      catch (PersistenceException e)
      {
          throw new PersistenceRuntimeException(e);
      }

      try
      {              
          // Same pattern for courses. Example: the portfolio is shared with a course the user
          // belongs to, so that course's external id is in the set and the method returns true.
          Set<String> courseIdSet = new HashSet<String>();
          List<CourseMembership> cmList = CourseMembershipDbLoader.Default.getInstance()
              .loadByUserId(userId);
          for (CourseMembership cm : cmList)
          {
              courseIdSet.add(cm.getCourseId().getExternalString());
          }
          List<PortfolioCourse> courses = PortfolioCourseDbLoader.Default.getInstance()
              .loadByPortfolioId(portfolioId);
          for (PortfolioCourse course : courses)
          {
              // If the portfolio is shared with one of the user's courses
              if (courseIdSet.contains(course.getCourseId().getExternalString()))
              {
                  return true;
              }
          }          
      }
      catch (PersistenceException e)
      { 
          throw new PersistenceRuntimeException(e);
      }
      // Reached only when no grant above matched.
      return false;
  }

  
  /**
   * Find by template id, response id and user id.
   * @param templateId
   * @param responseId
   * @param userId
   * @return the matching portfolio, or null if there is none
   */
  public Portfolio getPortfolio(Id templateId, Id responseId, Id userId)
  {
    // No portfolio for this template, response and user gives null instead of an exception; other
    // persistence failures become PersistenceRuntimeException.
    try
    {
      return PortfolioDbLoader.Default.getInstance()
          .loadByTemplateIdAndResponseIdForUserId(templateId, responseId, userId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }
}
