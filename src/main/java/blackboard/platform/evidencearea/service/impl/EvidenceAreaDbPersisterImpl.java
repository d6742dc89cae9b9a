/*
 * Saves and deletes evidence areas and their comments and reviews, and bulk-creates evidence
 * areas, evaluation entities and rubric links for a deployment. Most operations have an overload
 * without a Connection that forwards null; deleteById then runs in a transaction the connection
 * manager starts itself, while the other paths pass null on to doPersist or the shared persisters.
 * Evidence-area rows go through EvidenceAreaDbMap.MAP, and comments and reviews through the
 * comment and review maps handed to the shared content-area persisters. persistInstantSubmissions
 * runs four insert-select statements in a fixed order, because later statements select rows that
 * the earlier ones wrote.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.ValidationException;
import blackboard.db.ConnectionManager;
import blackboard.db.DatabaseTransaction;
import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.DeleteByIdQuery;
import blackboard.persist.impl.InsertSelectQuery;
import blackboard.persist.impl.NewBaseDbPersister;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.rubric.impl.AssociationEntityMappingFactory;
import blackboard.persist.rubric.impl.EvaluationEntityMappingFactory;
import blackboard.persist.rubric.impl.RubricAssociationMappingFactory;
import blackboard.persist.rubric.impl.RubricLinkMappingFactory;
import blackboard.platform.contentarea.Comment;
import blackboard.platform.contentarea.service.CommentDbPersister;
import blackboard.platform.contentarea.service.ReviewDbPersister;
import blackboard.platform.deployment.service.impl.ResponseDbMap;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaReview;
import blackboard.platform.evidencearea.service.EvidenceAreaDbLoader;
import blackboard.platform.evidencearea.service.EvidenceAreaDbPersister;
import blackboard.platform.evidencearea.service.EvidenceAreaTemplateDeploymentDbMap;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Reference;
import blackboard.platform.rubric.RubricDeletionManager;

import java.sql.Connection;
import java.util.List;

public class EvidenceAreaDbPersisterImpl extends NewBaseDbPersister<EvidenceArea> implements EvidenceAreaDbPersister
{

  public EvidenceAreaDbPersisterImpl()
  {
    super(false);
  }

  public void persist(EvidenceArea evidenceArea) throws ValidationException, PersistenceException
  {
    persist(evidenceArea, (Connection)null);
  }

  public void persist(EvidenceArea evidenceArea, Connection con) throws ValidationException, PersistenceException
  {
    // doPersist is given the full MAP rather than TITLE_MAP or LIST_VIEW_MAP, so all the columns
    // that MAP lists are involved.
    doPersist(EvidenceAreaDbMap.MAP, evidenceArea, con);
  }

  public void deleteById(Id id) throws KeyNotFoundException, PersistenceException
  {
    // A plain delete leaves child evidence areas, the rows whose parentId is this id, in place;
    // only the boolean overload called with true removes them.
    deleteById(id, false, null);
  }

  public void deleteById(Id id, Connection con) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, false, con);
  }

  public void deleteById(Id id, boolean deleteChildren) throws KeyNotFoundException, PersistenceException
  {
    deleteById(id, deleteChildren, null);
  }

  public void deleteById(final Id id, final boolean deleteChildren,
                         Connection con) throws KeyNotFoundException, PersistenceException
  {
    // All deletes run inside one DatabaseTransaction; the run method's connection parameter
    // shadows the outer con, so each step below uses the transaction's connection.
    DatabaseTransaction dt = new DatabaseTransaction(this.getClass().getName())
    {
      public void run(Connection con) throws PersistenceException
      {
        EvidenceAreaFileDAO fileDAO = EvidenceAreaFileDAO.getInstance();

        // Children are handled first: each child's content files and rubric associations are
        // removed, then every row with parentId equal to id goes in one statement, which matches
        // direct children only.
        if (deleteChildren)
        {
          List<EvidenceArea> eaList = EvidenceAreaDbLoader.Default.getInstance().loadChildrenById(id,con);
          for (EvidenceArea ea : eaList)
          {
            fileDAO.deleteByArtifactId(ea.getId());               // delete content files for each child

            RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(ea.getId(), con); // delete content Rubrics
          }

          EvidenceAreaDbPersisterImpl.this.runQuery(new DeleteByIdQuery(EvidenceAreaDbMap.MAP, "parentId", id), con); // now delete the children records
        }

        // After the children, this area's rubric associations and files are removed, and its own
        // row is deleted last, so the rows it owns go before the row they belong to.
        RubricDeletionManager.getInstance().deleteBaseAssociationEntityByEntityObjectId(id, con); // delete associated Rubrics id

        fileDAO.deleteByArtifactId(id);                    // delete *this* content's files

        EvidenceAreaDbPersisterImpl.this.runQuery(new DeleteByIdQuery(EvidenceAreaDbMap.MAP, "id", id), con); // finally delete *this* record

      }
    };
    try
    {
      // A null connection lets the connection manager supply one for the transaction; otherwise
      // the transaction runs on the caller's connection.
      if(con == null)
        ConnectionManager.getDefaultInstance().performTransaction(dt, true);
      else
        ConnectionManager.getDefaultInstance().performTransaction(dt, con, true);
    }
    catch(ValidationException ex)
    {
      // deleteById declares only persistence failures, so a ValidationException raised by the
      // transaction is wrapped in a PersistenceException.
      throw new PersistenceException(ex);
    }
  }


  /**
    * Deletes an evidence area comment.
    *
    * @param commentId
    * @param con
    * @exception PersistenceException
    */
   public void deleteComment(Id commentId, Connection con) throws PersistenceException
   {
      // Delegates by comment id alone; unlike persistComment, no evidence-area mapping is passed.
      CommentDbPersister.Default.getInstance().deleteByCommentId(commentId, con);
   }

   /**
    * Deletes an evidence area comment.
    *
    * @param commentId
    *
    * @exception PersistenceException
    */
   public void deleteComment(Id commentId) throws PersistenceException
   {
      deleteComment(commentId, null);
   }


   /**
    * Persists a comment for the given evidence area.
    *
    * @param eaId
    * @param comment
    * @param con
    * @exception PersistenceException
    */
   public void persistComment(Id eaId, Comment comment, Connection con) throws PersistenceException,
                                                                                   ValidationException
   {
      // Passes eaId together with the evdnc_comment mapping, whose entityId column is evdnc_pk1,
      // to the shared comment persister.
      CommentDbPersister.Default.getInstance().persist(eaId, comment,
                                                       EvidenceAreaDbMap.EVIDENCE_AREA_COMMENT_MAP, con);
   }

   /**
    * Persists a comment for the given evidence area.
    *
    * @param eaId
    * @param comment
    *
    * @exception PersistenceException
    */
   public void persistComment(Id eaId, Comment comment) throws PersistenceException, ValidationException
   {
      persistComment(eaId, comment, null);
   }

  /**
   * Deletes an evidence area review.
   *
   * @param reviewId
   * @param con
   *
   * @exception PersistenceException
   */
  public void deleteReviewById(Id reviewId, Connection con) throws PersistenceException
  {
    // The review operations both pass EVIDENCE_AREA_REVIEW_MAP, so the shared review persister
    // works against the evdnc_review mapping.
    ReviewDbPersister.Default.getInstance().deleteById(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP,
                                                                           reviewId, con);
  }

  /**
   * Deletes an evidence area review.
   *
   * @param reviewId
   *
   * @exception PersistenceException
   */
  public void deleteReviewById(Id reviewId) throws PersistenceException
  {
    deleteReviewById(reviewId, null);
  }

  /**
   * Persists an evidence area review.
   *
   * @param review
   * @param con
   * @exception ValidationException
   * @exception PersistenceException
   */
  public void persistReview(EvidenceAreaReview review, Connection con) throws ValidationException,
                                                                              PersistenceException
  {
    ReviewDbPersister.Default.getInstance().persist(EvidenceAreaDbMap.EVIDENCE_AREA_REVIEW_MAP,
                                                    review, con);
  }

  /**
   * Persists an evidence area review.
   *
   * @param review
   * @exception ValidationException
   * @exception PersistenceException
   */
  public void persistReview(EvidenceAreaReview review) throws ValidationException,
                                                                    PersistenceException
  {
    persistReview(review, null);
  }


  /**
   * Persist Instant Submissions for the given deployment
   */
  public void persistInstantSubmissions(Id deploymentId, Connection con) throws KeyNotFoundException, PersistenceException
  {
    // Non-Instant Evaluation Work
    // ---------------------------
    InsertSelectQuery query = new InsertSelectQuery(EvidenceAreaDbMap.MAP, ResponseDbMap.MAP, "dr");

    // First statement: one new evidence area per deployment response, alias dr, with owner and
    // response taken from the response, the template id from the template deployment etd, and
    // title and flags from the template et; here submitted copies the template's
    // selfEvaluationAllowed.
    SimpleJoinQuery joinQuery = query.getSelectQuery();

    joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "etd", "deploymentId", "deploymentId", false);
    joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDbMap.MAP, "et", "id", "etd", "evidenceAreaTemplateId", true);
    Criteria c = joinQuery.getCriteria();
    // Restricts the select to the given deployment; this criteria object is kept and extended for
    // the second statement.
    c.add( c.createBuilder().equal("deploymentId", deploymentId) );

    query.map("submitted", "selfEvaluationAllowed", "et");
    query.map("instantEvalInd", "instantEvalInd", "et");
    query.map("title", "title", "et");
    query.map("responseId", "id", "dr");
    query.map("evidenceAreaTemplateId", "evidenceAreaTemplateId", "etd");
    query.map("userId", "userId", "dr");

    // This run must come before the joins below are added, because the same query object is then
    // changed; the second statement also needs the rows inserted here as possible parents.
    super.runQuery(query, con);

    // Instant Evaluation/Submission Work for Instant Evaluation
    // ---------------------------------------------------------
    // Reuses the query above, joined to the user's parent evidence area
    joinQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaDbMap.MAP, "parent", "evidenceAreaTemplateId", "et", "id", true);
    // Second statement: the same select joined to existing evidence areas, alias parent, with this
    // template and the response's user. Earlier mappings stay in force; submitted is remapped and
    // the received date and parent id are added. Example: two responses from two users with no
    // earlier areas for the template give two rows in the first run, and each user's new row then
    // acts as parent for one child row here.
    c.add( c.equal("userId", new Reference("parent", "userId") ) );

    query.map("submitted", "instantEvalInd", "et");  // NOTE INSTANT EVAL!
    query.map("instantEvalInd", "instantEvalInd", "et");
    query.map("submittedDate", "receivedDate", "dr");
    query.map("parentId", "id", "parent");

    super.runQuery(query, con);

    // evaluation entities must come first b/c rubric link depends on them
    InsertSelectQuery evalEntity = new InsertSelectQuery(EvaluationEntityMappingFactory.getMap(), EvidenceAreaDbMap.MAP, "ea");
    // Third statement: an evaluation entity for each evidence area whose template is deployed in
    // this deployment and has a rubric association; areas from both earlier runs qualify, and so
    // do older areas with the same template.
    SimpleJoinQuery joinEvalEntityQuery = evalEntity.getSelectQuery();
    joinEvalEntityQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "etd", "evidenceAreaTemplateId", "evidenceAreaTemplateId", false);
    joinEvalEntityQuery.addJoin(SimpleJoinQuery.JoinType.Inner, AssociationEntityMappingFactory.getMap(), "assocentity", "evidenceAreaTemplateId", "evidenceAreaTemplateId", false);
    joinEvalEntityQuery.addJoin(SimpleJoinQuery.JoinType.Inner, RubricAssociationMappingFactory.getMap(),"ra", "associationEntityId", "assocentity", "id", false);
    Criteria c1 = joinEvalEntityQuery.getCriteria();
    c1.add( c1.createBuilder().equal("deploymentId", deploymentId));

    evalEntity.map("evidenceAreaId", "id", "ea");

    super.runQuery(evalEntity, con);

    // rubric links

    InsertSelectQuery rubricLink = new InsertSelectQuery(RubricLinkMappingFactory.getMap(), EvaluationEntityMappingFactory.getMap(), "ee");
    // Fourth statement: a rubric link for each evaluation entity, reached through its evidence
    // area and template back to the rubric association, copying rubric id, version,
    // sub-association and visibility from ra; it selects from the evaluation entity table, so it
    // must run after the third statement.
    SimpleJoinQuery joinRubricLinkQuery = rubricLink.getSelectQuery();

    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaDbMap.MAP, "ea", "id", "evidenceAreaId", false);
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, EvidenceAreaTemplateDeploymentDbMap.MAP, "etd", "evidenceAreaTemplateId", "ea", "evidenceAreaTemplateId", false);
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, AssociationEntityMappingFactory.getMap(), "assocentity", "evidenceAreaTemplateId", "ea", "evidenceAreaTemplateId", false);
    joinRubricLinkQuery.addJoin(SimpleJoinQuery.JoinType.Inner, RubricAssociationMappingFactory.getMap(), "ra", "associationEntityId", "assocentity", "id", true);

    Criteria c2 = joinRubricLinkQuery.getCriteria();
    c2.add(c2.createBuilder().equal("deploymentId", deploymentId));

    rubricLink.map("rubricId", "rubricId", "ra");
    rubricLink.map("evalEntityId", "id", "ee");
    rubricLink.map("version", "version", "ra");
    rubricLink.map("subRubricAssociationId", "subRubricAssociationId", "ra");
    rubricLink.map("rubricVisible", "rubricVisible", "ra");

    super.runQuery(rubricLink, con);
  }

}
