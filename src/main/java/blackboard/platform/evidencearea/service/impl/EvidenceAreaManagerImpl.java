/*
 * Implements the evidence-area service by delegating to the default loader, extended loader and
 * persister singletons, and turning their checked PersistenceException into unchecked exceptions;
 * KeyNotFoundException is passed through or mapped to null depending on the method. The save path
 * runs persist. For existing areas it first checks the template's resubmit rule. It then stores
 * the area, its content rows, texts and attachments, clones template rubric associations on first
 * insert, and builds rubric member results. The review and those results are stored in one
 * database transaction, and the area is optionally submitted. Submission copies the area with its
 * content, files and rubric links, then validates and registers the linked deployment response.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.BbFile;
import blackboard.data.ValidationException;
import blackboard.data.rubric.RubricEvaluation;
import blackboard.data.user.User;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistUtil;
import blackboard.persist.PersistenceException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.contentarea.Attachment;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.context.Context;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.deployment.Response;
import blackboard.platform.deployment.service.ResponseManager;
import blackboard.platform.deployment.service.ResponseManagerFactory;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaContent;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoaderEx;
import blackboard.platform.evidencearea.service.EvidenceAreaDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerEx;
import blackboard.platform.evidencearea.service.EvidenceAreaManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaPickerSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailQuery;
import blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailView;
import blackboard.platform.evidencearea.service.EvidenceAreaSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaSubmissionSearch;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateManagerExFactory;
import blackboard.platform.evidencearea.service.EvidenceAreaView;
import blackboard.platform.filesystem.FileManager;
import blackboard.platform.filesystem.FileSystemException;
import blackboard.platform.filesystem.FileSystemServiceFactory;
import blackboard.platform.intl.LocalizationUtil;
import blackboard.platform.portfolio.service.impl.RegistrationException;
import blackboard.platform.portfolio.service.impl.ResponseValidationException;
import blackboard.platform.rubric.RubricAssociationFactory;
import blackboard.platform.rubric.RubricAssociationManager;
import blackboard.platform.rubric.RubricMemberResultFactory;
import blackboard.platform.rubric.RubricMemberResultManager;
import blackboard.platform.rubric.common.BaseRubricAssocComposite;
import blackboard.platform.rubric.common.RubricMemberResult;
import blackboard.platform.rubric.common.RubricResultContainer;
import blackboard.platform.security.AccessException;
import blackboard.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Holds no fields; every collaborator is fetched from a factory or Default singleton at call time.
 */
public class EvidenceAreaManagerImpl implements EvidenceAreaManagerEx
{

  /**
   * A missing id is rethrown as KeyNotFoundException unchanged; any other persistence failure
   * becomes an unchecked RuntimeException.
   */
  public EvidenceArea loadById(Id evidenceAreaId)
      throws AccessException, KeyNotFoundException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadById(evidenceAreaId);
    }
    catch (KeyNotFoundException kex)
    {
      throw kex;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public void deleteById(Id evidenceAreaId)
  {
    try
    {
      EvidenceAreaDbPersister.Default.getInstance().deleteById(evidenceAreaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Passes deleteChildren straight to the persister; the one-argument overload leaves that choice
   * to the persister's own single-argument delete.
   */
  public void deleteById(Id evidenceAreaId, boolean deleteChildren)
  {
    try
    {
      EvidenceAreaDbPersister.Default.getInstance().deleteById(evidenceAreaId,deleteChildren);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }


  /**
   * Returns the content rows whose artifact id is the given area id; performCopyTransaction uses
   * this to enumerate what it must duplicate.
   */
  public List<EvidenceAreaContent> getContent(Id evidenceAreaId)
  {
    return EvidenceAreaContentDAO.getInstance().getByArtifactId(evidenceAreaId);
  }

  /**
   * PersistenceException becomes PersistenceRuntimeException and ValidationException a plain
   * RuntimeException, so performSubmissionTransaction sees only unchecked failures from the copy.
   */
  public EvidenceArea copy(EvidenceArea source)
  {
    try
    {
      return performCopyTransaction(source);
    }
    catch (PersistenceException pex)
    {
      throw new PersistenceRuntimeException(pex);
    }
    catch (ValidationException vex)
    {
      throw new RuntimeException(vex);
    }
  }

  private EvidenceArea performCopyTransaction(EvidenceArea source) throws PersistenceException,
      ValidationException
  {

    EvidenceArea target = (EvidenceArea)source.unpersistedShallowCopy();
    // target is an unpersisted copy; set it up as a copy
    // first, if the parent ID was not set, set it here
    Id sourceId = source.getId();
    Id parentId = source.getParentId();
    // A copy of an area with no parent points back to that area, while a copy of a copy keeps the
    // existing parent. Example: copying A (no parent) gives parent A; copying that copy B also
    // gives parent A.
    if (parentId == null || !parentId.isSet())
      target.setParentId(sourceId);
    // Clearing the id before persist makes the target a new record; targetId is read only after
    // persist has assigned it.
    target.setId(Id.UNSET_ID);
    // now we can persist
    EvidenceAreaDbPersister.Default.getInstance().persist(target);
    Id targetId = target.getId();


    // the content node
    EvidenceAreaContentDAO contentDAO = EvidenceAreaContentDAO.getInstance();
    EvidenceAreaTextDAO textDAO = EvidenceAreaTextDAO.getInstance();
    EvidenceAreaFileDAO fileDAO = EvidenceAreaFileDAO.getInstance();
    try
    {
      FileManager fm = FileSystemServiceFactory.getInstance().getFileManager(
          EvidenceArea.DATA_TYPE);
      // Attachment files live under a per-area root directory from the file manager; the source
      // root is resolved once and reused for every attachment.
      File sourceRoot = fm.getRootDirectory(sourceId);
      for (EvidenceAreaContent content : getContent(sourceId))
      {
        // Each loaded content row is reused as the new row: clearing its id and repointing
        // artifactId at the target makes persist store a fresh row. Its new id then becomes the
        // parent of the copied text and attachment rows.
        content.setId(Id.UNSET_ID);
        content.setArtifactId(targetId);
        contentDAO.persist(content);

        EvidenceAreaText text = content.getText();
        if (text != null)
        {
          text.setId(Id.UNSET_ID);
          text.setArtifactContentId(content.getId());
          textDAO.persist(text);
        }

        for (Attachment a : content.getAttachments())
        {
          // The attachment's file is set to the encoded name under the source root before copying,
          // so the copy refers to the real source file. The mode used is DO_NOT_COPY_LOCAL_FILE,
          // and the bytes reach the target root through copyDirectoryFiles below.
          a.setFile(new File(sourceRoot, FileUtil.encodeFileName(a.getFileName())));
          Attachment newAttachment = Attachment.copy(a, Attachment.CopyMode.DO_NOT_COPY_LOCAL_FILE);
          fileDAO.persist(newAttachment, targetId, content.getId());
        }

        // Copies the whole source root into the target root; because it sits inside the loop, it
        // runs once per content row and not at all when the source has no content.
        FileUtil.copyDirectoryFiles(sourceRoot, fm.getRootDirectory(targetId));
      }
    }
    catch (FileSystemException fsex)
    {
      // File-system and I/O failures are wrapped as PersistenceException so copy reports them
      // through its single PersistenceRuntimeException path.
      throw new PersistenceException(fsex);
    }
    catch (IOException ioex)
    {
      throw new PersistenceException(ioex);
    }

    // create same rubric associations for the target
    // get rubrics for source
    List<BaseRubricAssocComposite> rl = RubricAssociationFactory.getInstance()
        .getBaseRubricAssocCompositeByEntityObjectId(sourceId, true);
    // Rubric associations are recreated for targetId, keeping each source rubric, its visibility
    // and its sub-association id; a null or empty list adds none.
    if ((rl != null) && !rl.isEmpty())
    {
      RubricAssociationManager ram = RubricAssociationManager.getInstance();
      for (BaseRubricAssocComposite brac : rl)
      {
        ram.createNewRubricAssociation(brac.getRubric().getId(), targetId, brac
            .getRubricAssociation().getRubricVisible(), brac.getRubricAssociation()
            .getSubRubricAssociationId());
      }
    }

    return target;
  }

  /**
   * ValidationException is the only checked exception wrapped here; registration,
   * response-validation and persistence failures reach the caller unchanged.
   */
  public void persist(EvidenceArea ea, EvidenceAreaReview review,
      List<ArtifactDataContainer> content, List<RubricResultContainer> rubricResults,
      boolean submit) throws RegistrationException, ResponseValidationException,
      PersistenceException,RuntimeException
  {
    try
    {
      performPersistTransaction(ea, review, content, rubricResults, submit);
    }
    catch (ValidationException e)
    {
      throw new RuntimeException(e);
    }
  }

  private void performPersistTransaction(EvidenceArea ea, EvidenceAreaReview review,
      List<ArtifactDataContainer> content, List<RubricResultContainer> rubricResults, boolean submit)
      throws PersistenceException, ValidationException, RegistrationException,
      ResponseValidationException
  {
    // The insert-or-update decision is taken before persist assigns an id, since afterwards the id
    // would look set. It gates both the resubmission check and the rubric cloning below.
    boolean isAdd = PersistUtil.willRequireInsert(ea.getId());
    if (!isAdd)
    {
      // Only areas that already exist are checked against the template's resubmit rule; a new area
      // skips the check.
      validateSubmission(ea);
    }
    EvidenceAreaDbPersister.Default.getInstance().persist(ea);
    final Id eaId = ea.getId();

    if (review != null)
    {
      // The review only receives the area id here; it is stored later, once the rubric results are
      // built, through persistReview.
      review.setEvidenceAreaId(eaId);
    }

    // the content node
    EvidenceAreaContentDAO contentDAO = EvidenceAreaContentDAO.getInstance();
    EvidenceAreaTextDAO textDAO = EvidenceAreaTextDAO.getInstance();
    EvidenceAreaFileDAO fileDAO = EvidenceAreaFileDAO.getInstance();
    // Content must not be null. Each container's row is tied to this area and stored before its
    // children, so eacId exists for the text and attachment rows.
    for (ArtifactDataContainer container : content)
    {
      EvidenceAreaContent eac = container.getContent();
      eac.setArtifactId(eaId);
      contentDAO.persist(eac);
      final Id eacId = eac.getId();

      // Only TEXT and FILE are handled; any other content type throws IllegalArgumentException.
      switch (eac.getType())
      {
        case TEXT :
          EvidenceAreaText eat = eac.getText();
          if (eat != null)
          {
            eat.setArtifactContentId(eacId);
            textDAO.persist(eat);
          }
          break;
        case FILE :
          for (BbFile file : container.getAdditions())
          {
            Attachment attachment;
            // A BbFile with no local File becomes a content-system attachment, and one with a
            // local File becomes a local attachment; both are stored against the area and the
            // content row.
            if (file.getFile() == null)
            {
              attachment = Attachment.newCSInstance(file);
            }
            else
            {
              attachment = Attachment.newLocalInstance(file);
            }
            fileDAO.persist(attachment, eaId, eacId);
          }
          // Each removal id is rebuilt from its external string with Attachment.DATA_TYPE before
          // deletion, so the key carries the attachment data type whatever type the incoming id
          // had.
          for (Id aId : container.getRemovals())
          {
            fileDAO.deleteByAttachmentId(Id.generateId(Attachment.DATA_TYPE, aId.getExternalString()));
          }
          break;
        default :
          throw new IllegalArgumentException();
      }

    }

    // Only a newly inserted area inherits rubric associations from its template, with the same
    // rubric, visibility and sub-association; updates leave existing associations as they are.
    if (isAdd)
    {
      // clone the rubric associations from the template
      List<BaseRubricAssocComposite> rubricAssociations = RubricAssociationFactory.getInstance()
          .getBaseRubricAssocCompositeByEntityObjectId(ea.getEvidenceAreaTemplateId(), false);
      if (rubricAssociations != null)
      {
        for (BaseRubricAssocComposite assocObject : rubricAssociations)
        {
          RubricAssociationManager.getInstance()
              .createNewRubricAssociation(assocObject.getRubric().getId(), eaId,
                  assocObject.getRubricAssociation().getRubricVisible(),
                  assocObject.getRubricAssociation().getSubRubricAssociationId());
        }
      }
    }

    Id evalId = null;
    // The evaluation entity is looked up only when there are results to attach to it; with an
    // empty list evalId stays null and the loop below does nothing.
    if (!rubricResults.isEmpty())
    {
      evalId = RubricAssociationFactory.getInstance().getEvaluationEntity(eaId).getId();
    }

    RubricMemberResultFactory rmrFactory = RubricMemberResultFactory.getInstance();
    List<RubricMemberResult> results = new ArrayList<RubricMemberResult>();
    for (RubricResultContainer rrc : rubricResults)
    {
      Id reviewerId = rrc.getReviewerId();
      Id respondentId = rrc.getRespondentId();

      RubricMemberResult result = rmrFactory.getRubricMemberResult(rrc.getRubricId(), evalId, rrc
          .getSogAssociationId(), reviewerId, respondentId);
      RubricEvaluation re = result.getRubricEvaluation();
      // A result with no evaluation gets a fresh one tied to the container's reviewer and
      // respondent; an existing evaluation keeps its users and is only updated below.
      if (re == null)
      {
        result.setRubricEvaluation(re = new RubricEvaluation());
        re.setReviewerUserId(reviewerId);
        re.setRespondentUserId(respondentId);
      }

      re.setComments(rrc.getComments());
      // Null scores leave the stored override or total untouched, so a container carrying only
      // comments does not clear earlier scores. Example: manual 8 with calculated null sets the
      // override to 8 and keeps the stored total.
      Integer manualScore = rrc.getManualScore();
      if (manualScore != null)
      {
        re.setOverrideValue(manualScore);
      }
      Integer calculatedScore = rrc.getCalculatedScore();
      if (calculatedScore != null)
      {
        re.setTotalValue(calculatedScore);
      }
      result.setRowIdToCellEvaluationMap(rrc.getCellEvaluation());
      results.add(result);
    }

    // The built results are saved only together with a review; with a null review nothing below
    // stores them.
    if (review != null)
    {
      persistReview(review, results);
    }

    // submit if necessary
    if (submit)
    {
      // Submission comes last, after every save, because it copies the stored area with its
      // content and rubric links.
      submitForReview(ea);
    }

  }

  /**
   * A refused resubmission becomes a PersistenceException, which persist passes to its caller
   * without wrapping.
   */
  private void validateSubmission(EvidenceArea ea) throws KeyNotFoundException, PersistenceException
  {
    if (!isSubmissionAllowed(ea))
    {
      throw new PersistenceException("Cannot resubmit after artifact has been evaluated");
    }
  }

  /**
   * Returns the new copy, not the area passed in; the response registered is the one named by the
   * passed area's response id.
   */
  public EvidenceArea submitForReview(EvidenceArea ea) throws RegistrationException,
      ResponseValidationException
  {
    return performSubmissionTransaction(ea);
  }

  public List<Comment> loadComments(Id eaId) throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadComments(eaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public void deleteCommentById(Id commentId)
  {
    try
    {
      EvidenceAreaDbPersister.Default.getInstance().deleteComment(commentId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public void persistComment(Id artifactId, Comment comment) throws AccessException
  {
    try
    {
      EvidenceAreaDbPersister.Default.getInstance().persistComment(artifactId, comment);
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
   * Both methods report the entitlement as a boolean, whereas the review methods below call
   * checkEntitlement instead.
   */
  public boolean isReviewerEntitled()
  {
    return Entitlement.REVIEW.isEntitled();
  }

  public boolean isReviewPublisherEntitled()
  {
    return Entitlement.PUBLISH.isEntitled();
  }

  /**
   * The search methods delegate to the extended loader and turn PersistenceException into
   * RuntimeException; AccessException is declared, but nothing in this method raises it.
   */
  public List<EvidenceAreaView> search(EvidenceAreaSearch query) throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().search(query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public List<EvidenceAreaView> pickerSearch(EvidenceAreaPickerSearch query)
      throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().pickerSearch(query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public List<EvidenceAreaView> versionpickerSearch(UnmarshallSelectQuery query)
      throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().versionpickerSearch(query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.evidencearea.service.EvidenceAreaManagerEx#searchSubmission(blackboard.platform.evidencearea.service.EvidenceAreaSubmissionSearch)
   */
  public List<EvidenceAreaView> searchSubmission(EvidenceAreaSubmissionSearch query)
      throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().searchSubmission(query);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  private EvidenceArea performSubmissionTransaction(EvidenceArea sourceEa)
      throws ResponseValidationException, RegistrationException
  {
    // The copy is made before the response is validated, so the new copy is already persisted when
    // validation or registration fails.
    EvidenceArea submittedEa = copy(sourceEa);

    // The response manager is chosen by the evidence-area instrument type key, and the response is
    // looked up by the source area's response id.
    ResponseManager responseManager = ResponseManagerFactory.getInstance(
        EvidenceAreaInstrumentType.getInstrumentType().getKey());
    Response response = responseManager.getResponse(sourceEa.getResponseId());

    ResponseManager.ValidationResult vr = responseManager.validateResponse(response);
    // Any result other than Success aborts with that result inside ResponseValidationException;
    // registration is attempted only after validation has passed.
    if (vr != ResponseManager.ValidationResult.Success)
    {
      throw new ResponseValidationException(vr);
    }

    ResponseManager.RegistrationResult result = responseManager.registerResponse(sourceEa.getResponseId());
    if (result != ResponseManager.RegistrationResult.Success)
    {
      throw new RegistrationException(result);
    }

    return submittedEa;
  }

  /*
   * (non-Javadoc)
   *
   * @see blackboard.platform.evidencearea.service.EvidenceAreaManagerEx#searchSubmissionDetail(blackboard.platform.evidencearea.service.EvidenceAreaResponseDetailQuery)
   */
  public List<EvidenceAreaResponseDetailView> searchSubmissionDetail(
      EvidenceAreaResponseDetailQuery query) throws Exception
  {
    try
    {
      // The method declares Exception, but persistence failures still reach the caller as
      // RuntimeException.
      return EvidenceAreaDbLoaderEx.Default.getInstance().searchSubmissionDetail(query);
    }
    catch (PersistenceException pe)
    {
      pe.printStackTrace();
      throw new RuntimeException(pe);
    }
  }

  public EvidenceAreaReview loadReviewById(Id reviewId) throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadReviewById(reviewId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public List<EvidenceAreaReview> loadReviews(Id eaId) throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public List<EvidenceAreaReview> loadPublishedReviews(Id eaId) throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadPublishedReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * A missing self review yields null rather than an exception, so callers must check for null.
   */
  public EvidenceAreaReview loadSelfReview(Id eaId) throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadSelfReview(eaId);
    }
    catch (KeyNotFoundException knf)
    {
      return null;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Unlike loadSelfReview, a missing review here stays a checked KeyNotFoundException.
   */
  public EvidenceAreaReview loadReview(Id eaId, Id reviewerId)
      throws KeyNotFoundException, AccessException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadReview(eaId, reviewerId);
    }
    catch (KeyNotFoundException knf)
    {
      // just throw it
      throw knf;
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }



  public void deleteReview(EvidenceAreaReview review) throws AccessException
  {
    try
    {
      // Deleting one's own review calls the REVIEW entitlement check; deleting another reviewer's
      // calls the PUBLISH check. The chosen check runs before the published test and the delete.
      if (ContextManagerFactory.getInstance().getContext().getUserId()
          .equals(review.getReviewerId()))
        Entitlement.REVIEW.checkEntitlement();
      else
        Entitlement.PUBLISH.checkEntitlement();
      // A published review cannot be deleted through this method; IllegalStateException is thrown
      // unwrapped.
      if (review.isPublished())
        throw new IllegalStateException();
      EvidenceAreaDbPersister.Default.getInstance().deleteReviewById(review.getId());
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  /**
   * Supplies no caller connection; the private overload passes null both to the loader and to
   * performTransaction.
   */
  public void persistReview(final EvidenceAreaReview review, final List<RubricMemberResult> rubricResults)
      throws AccessException
  {
    persistReview(review, rubricResults, null /* connection */);
  }

  /**
   * Stores the review alone, without the self-review, entitlement and published-state checks of
   * the private overload.
   */
  public void persistReview(EvidenceAreaReview review) throws AccessException
  {
    try
    {
      EvidenceAreaDbPersister.Default.getInstance().persistReview(review, null /* connection */);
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

  private void persistReview(final EvidenceAreaReview review, final List<RubricMemberResult> rubricResults, Connection con) throws AccessException
  {

    // A self review may be written only by its own reviewer, compared with the context user; any
    // other review requires the REVIEW entitlement check.
    if (review.isSelfReview())
    {
      Context ctx = ContextManagerFactory.getInstance().getContext();
      if (!review.getReviewerId().equals(ctx.getUserId()))
      {
        throw new AccessException(
            LocalizationUtil.getBundleString("common", "common.accessdenied.text"),
            Entitlement.REVIEW.getUid());
      }
    }
    else
    {
      Entitlement.REVIEW.checkEntitlement();
    }
    try
    {
      // validate review
      Id reviewId = review.getId();
      // Saving may not change the published state: an update must match the stored flag, and a new
      // review must not start as published. Example: stored false with incoming true throws
      // IllegalStateException. publishReview changes the flag by calling the persister directly
      // instead.
      if (reviewId != null && reviewId.isSet()) // was the id set - this is an
      // update
      {
        EvidenceAreaReview ear = EvidenceAreaDbLoader.Default.getInstance().loadReviewById(
            reviewId, con);
        if (ear.isPublished() != review.isPublished())
        {
          throw new IllegalStateException();
        }
      }
      else if (review.isPublished()) // this is an insert for a review that's
      // already published
      {
        throw new IllegalStateException();
      }

      String txName = "persistReview(EvidenceAreaReview, List<RubricMemberResult>, Connection)";
      // The review row and every rubric member result are written inside one DatabaseTransaction
      // on its connection.
      ConnectionManager.getDefaultInstance().performTransaction(new DatabaseTransaction(txName)
      {

        @Override
        public void run(Connection con) throws PersistenceException, ValidationException
        {
          // This con is the transaction's connection, shadowing the outer parameter, so the review
          // and each result share it.
          EvidenceAreaDbPersister.Default.getInstance().persistReview(review,con);
          RubricMemberResultManager rmrm = RubricMemberResultManager.getInstance();
          for (RubricMemberResult rmr : rubricResults)
          {
            rmrm.saveRubricMemberResult(rmr,con);
          }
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

  /**
   * Requires PUBLISH, then sets the published flag and the current time before persisting. It goes
   * straight to the persister, so the published-state rule of the private overload does not apply.
   */
  public void publishReview(EvidenceAreaReview review) throws AccessException
  {
    Entitlement.PUBLISH.checkEntitlement();
    try
    {
      EvidenceAreaDbPersister eap = EvidenceAreaDbPersister.Default.getInstance();
      review.setPublished(true);
      review.setPublishedDate(Calendar.getInstance());
      eap.persistReview(review);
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

  public List<EvidenceArea> getSubmissions(Id eaId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadSubmissionsById(eaId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public List<EvidenceAreaReview> loadAllPublishedReviews(Id eaId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadAllPublishedReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public List<EvidenceAreaReview> loadAllPublishedUnreadReviews(Id eaId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadAllPublishedUnreadReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  public List<EvidenceAreaReview> loadPublishedUnreadReviews(Id eaId) throws AccessException
  {
    try
    {
      return EvidenceAreaDbLoader.Default.getInstance().loadPublishedUnreadReviews(eaId);
    }
    catch (PersistenceException e)
    {
      throw new RuntimeException(e);
    }
  }

  public void updateReviewStatus(Id reviewId, boolean status)
  {
    try
    {
      // The review is loaded fresh and only its read flag is changed before the whole review is
      // saved back.
      EvidenceAreaReview review = EvidenceAreaDbLoaderEx.Default.getInstance().loadReviewById(
          reviewId);
      review.setRead(status);
      EvidenceAreaDbPersister.Default.getInstance().persistReview(review);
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

  public List<List<?>> getArtifactInfo(Id eaId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadArtifactInfo(eaId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }

  }

  public List<EvidenceArea> loadLiveArtifactsForPortfolioTemplate(Id portfolioTemplateId,
      Id ownerId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadLiveArtifactsForPortfolioTemplate(
          portfolioTemplateId, ownerId);
    }
    catch (PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Runs on the caller's connection, and its checked exceptions pass through unwrapped.
   */
  public void persistInstantSubmissions(Id deploymentId, Connection con) throws KeyNotFoundException,
      PersistenceException
  {
    EvidenceAreaDbPersister eaPersister = EvidenceAreaDbPersister.Default.getInstance();
    eaPersister.persistInstantSubmissions(deploymentId, con);
  }

  /**
   * Counts the current user's areas by running search through the factory instance rather than
   * through this object; a null result counts as 0.
   */
  public int getContentAreaCountForLoggedOnUser() throws Exception
  {
    Id userId = ContextManagerFactory.getInstance().getContext().getUserId();
    EvidenceAreaSearch query = new EvidenceAreaSearch(userId);
    List<EvidenceAreaView> viewList = (List<EvidenceAreaView>)EvidenceAreaManagerExFactory
        .getInstance().search(query);
    if (viewList == null)
      return 0;
    return viewList.size();
  }

  /**
   * Returns null when no area matches the template, response and user, instead of throwing.
   */
  public EvidenceArea loadByResponse(Id evidenceAreaTemplate, Id responseId, Id userId)
  {
    try
    {
      return EvidenceAreaDbLoaderEx.Default.getInstance().loadByResponse(evidenceAreaTemplate,
          responseId, userId);
    }
    catch (KeyNotFoundException e)
    {
      return null;
    }
    catch(PersistenceException e)
    {
      throw new PersistenceRuntimeException(e);
    }
  }

  /**
   * Access is granted only to the area's owner, compared by external id string; a null user or
   * area throws IllegalArgumentException.
   */
  public boolean canView(User user, EvidenceArea evidenceArea)
  {
    if (user == null || evidenceArea == null)
    {
      throw new IllegalArgumentException();
    }

    Id userId = user.getId();
    boolean isAllowedAccess = false;

    if (!isAllowedAccess)
      isAllowedAccess = userId.getExternalString().equals(evidenceArea.getUserId().getExternalString());

    return isAllowedAccess;
  }

  /**
   * The Always rule allows submission at once. Otherwise self reviews never block; under
   * UntilEvaluationPublished unpublished reviews are skipped as well, and the first other review
   * found blocks. Example: UntilEvaluationPublished with one unpublished peer review returns true,
   * and false once that review is published. Under any other rule that is not Always, one non-self
   * review, published or not, returns false.
   */
  public boolean isSubmissionAllowed(EvidenceArea ea) throws PersistenceException
  {
      Id eatId = ea.getEvidenceAreaTemplateId();
      EvidenceAreaTemplate eat = EvidenceAreaTemplateManagerExFactory.getInstance().loadById(eatId);
      if(eat.getResubmitRule() == EvidenceAreaTemplate.ResubmitRule.Always)
      {
          return true;
      }
      EvidenceAreaDbLoaderEx loader = EvidenceAreaDbLoaderEx.Default.getInstance();
      List<EvidenceAreaReview> allReviews = loader.loadAllReviews(ea);
      for (EvidenceAreaReview review : allReviews)
      {
          if (review.isSelfReview())
          {
              continue;
          }
          if (eat.getResubmitRule() == EvidenceAreaTemplate.ResubmitRule.UntilEvaluationPublished && !review.isPublished())
          {
              continue;
          }
          return false;
      }
      return true;
  }

}
