/*
 * Checks course gradebook entitlements and then coordinates the schema, symbol and default-schema
 * DAOs to read, create, copy and delete grading schemas. Each public method first checks the
 * caller's entitlements when securityCheck is true and throws BbSecurityException before touching
 * data. Symbols are stored apart from their schema, so reads attach them to tabular schemas after
 * loading. Writes persist the schema before deleting and re-inserting, or copying, its symbol
 * rows.
 */
package blackboard.platform.gradebook2.impl;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.persist.PersistenceRuntimeException;
import blackboard.platform.gradebook2.BaseGradingSchema;
import blackboard.platform.gradebook2.DefaultGradingSchema;
import blackboard.platform.gradebook2.DefaultGradingSchemaSymbol;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.log.LogService;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.security.SecurityUtil;
import blackboard.platform.security.authentication.BbSecurityException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GradingSchemaManagerImpl
{
  CourseUserInformationDAO memberDAO = CourseUserInformationDAO.get();
  GradableItemDAO gradableItemDAO = GradableItemDAO.get();
  DefaultGradingSchemaDAO defaultGradingSchemaDAO = new DefaultGradingSchemaDAO();
  DefaultGradingSchemeSymbolDAO defaultGradebookSymDAO = new DefaultGradingSchemeSymbolDAO();

  GradebookTypeDAO gradeTypeDAO = new GradebookTypeDAO();

  GradingPeriodDAO gradingPeriodDAO = new GradingPeriodDAO();

  GradebookStudentInfoLayoutDAO gradebookStudentInfoLayoutDAO = new GradebookStudentInfoLayoutDAO();

  GradebookSettingsDAO gradebookSettingsDAO = new GradebookSettingsDAO();

  GradebookCustomViewDAO customViewDAO = new GradebookCustomViewDAO();

  GroupViewDAO groupDAO = GroupViewDAO.get();

  GroupMembershipViewDAO groupMembershipDAO = GroupMembershipViewDAO.get();

  CumulativeGradingFormulaDAO cumulativeGradingFormulaDAO = CumulativeGradingFormulaDAO.get();
  GradeDAO gradeDAO = GradeDAO.get();

  GradeDetailDAO gradeDetailDAO = GradeDetailDAO.get();

  GradeHistoryDAO gradeHistoryDAO = GradeHistoryDAO.get();

  AttemptDAO attemptDAO = AttemptDAO.get();

  LogService logger = LogServiceFactory.getInstance();

  // When false, the entitlement checks below are skipped.
  protected boolean securityCheck;

  /**
   * The constructor is package-private, so instances can only be created from within this package.
   */
  GradingSchemaManagerImpl(boolean securityCheck) {
    this.securityCheck = securityCheck;
  }

  /**
   * A user holding either of the two entitlements is accepted. Loads the course's schemas with
   * in-use flags for the given book version, then fetches all symbols of the course in one query.
   * Each tabular schema receives the symbols whose schema id matches, which avoids a separate
   * query per schema.
   */
  public List<GradingSchema> getGradingSchemasWithSymbols(Id courseId, long bookVersionNumber) throws PersistenceRuntimeException, BbSecurityException
  {
    String[] myEntitlements = { "course.user.grades.VIEW", "course.gradebook.MODIFY" }; 
    if (securityCheck && !SecurityUtil.userHasAnyEntitlements(myEntitlements)) {
      throw new BbSecurityException();
    }
    List<GradingSchema> gradingSchemaLst = GradingSchemaDAO.get().getGradingSchemeForCourse(courseId, bookVersionNumber);
    List<GradingSchemaSymbol> gradingSchemaSymLst = GradingSchemeSymbolDAO.get().getSymbolForCourse(courseId);
    for (GradingSchema gradingSchema : gradingSchemaLst) {
      if (gradingSchema.getScaleType() == BaseGradingSchema.Type.TABULAR)
        gradingSchema.setSymbols(getSymbols(gradingSchemaSymLst, gradingSchema.getGradingSchemaId()));
    }
    return gradingSchemaLst;
  }

  /**
   * A linear scan that keeps the input order, so each schema's symbols stay sorted by descending
   * upper bound. It returns null, not an empty list, when nothing matches, which leaves such a
   * tabular schema with null symbols.
   */
  private List<GradingSchemaSymbol> getSymbols(List<GradingSchemaSymbol> gradingSchemaSymLst, Id schemaId) {
    List<GradingSchemaSymbol> gSymLst = null;
    for (GradingSchemaSymbol sym : gradingSchemaSymLst) {
      if (schemaId.equals(sym.getGradingSchemaId())) {
        if (gSymLst == null)
          gSymLst = new ArrayList<GradingSchemaSymbol>();
        gSymLst.add(sym);
      }
    }
    return gSymLst;
  }

  public List<GradingSchema> getGradingSchemaForCourse(Id courseId) throws PersistenceRuntimeException, BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    // Version 0 is passed to the in-use query here.
    List<GradingSchema> schemas = GradingSchemaDAO.get().getGradingSchemeForCourse(courseId, 0L);
    List<GradingSchema> schemasScoreFirst = new ArrayList<GradingSchema>();
    // Moves SCORE schemas to the front. Each one is inserted at index 0, so they end up in reverse
    // load order: [S1, P, S2] becomes [S2, S1, P], while other types keep their relative order.
    for (GradingSchema schema : schemas) {
      if (schema.getScaleType() == BaseGradingSchema.Type.SCORE)
        schemasScoreFirst.add(0, schema);
      else
        schemasScoreFirst.add(schema);
    }
    return schemasScoreFirst;
  }

  public void createGradingSchema(GradingSchema schema) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    // Same steps as GradingSchemaDAO.createGradingSchema: persist to get the id, always clear
    // existing symbol rows, then relink and insert symbols only for a tabular schema with a
    // non-null list.
    GradingSchemaDAO.get().persist(schema);
    GradingSchemeSymbolDAO symbolDAO = GradingSchemeSymbolDAO.get();
    symbolDAO.deleteBySchemaId(schema.getId());
    List<GradingSchemaSymbol> symbols = schema.getSymbols();
    if ((schema.isTabular()) && (symbols != null)) {
      for (Iterator<GradingSchemaSymbol> it = symbols.iterator(); it.hasNext();) {
        GradingSchemaSymbol s = it.next();
        s.setGradingSchemaId(schema.getId());
        symbolDAO.persist(s);
      }
    }
  }

  public void modifyDefaultGradingSchema(DefaultGradingSchema schema) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }

    // All default symbols are wiped and are re-inserted as given only when the schema is tabular
    // and has a list, so a non-tabular update leaves no default symbols.
    defaultGradingSchemaDAO.updateTitle(schema.getTitle());
    defaultGradebookSymDAO.deleteDefaultSchema();

    List<DefaultGradingSchemaSymbol> symbols = schema.getSymbols();
    if ((schema.isTabular()) && (symbols != null)) {
      for (Iterator<DefaultGradingSchemaSymbol> it = symbols.iterator(); it.hasNext();) {
        DefaultGradingSchemaSymbol s = it.next();
        defaultGradebookSymDAO.persist(s);
      }
    }
  }

  public void removeGradingSchema(Id id) throws BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    // Symbol rows are removed before the schema, so none are left referring to a deleted schema
    // id.
    GradingSchemeSymbolDAO.get().deleteBySchemaId(id);
    GradingSchemaDAO.get().deleteById(id);
  }

  public GradingSchema getGradingSchema(Id id) throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    // Symbols are loaded only for tabular schemas; other schemas are returned without them.
    GradingSchema gradingSchema = GradingSchemaDAO.get().loadById(id);
    if (gradingSchema.isTabular())
      gradingSchema.setSymbols(GradingSchemeSymbolDAO.get().getSymbolsForSchema(id));
    return gradingSchema;
  }

  public DefaultGradingSchema getDefaultGradingSchema() throws KeyNotFoundException, PersistenceRuntimeException, BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    // Unlike getGradingSchema, this attaches symbols whether or not the default schema is tabular.
    DefaultGradingSchema gradingSchema = defaultGradingSchemaDAO.getDefaultSchema();
    gradingSchema.setSymbols(defaultGradebookSymDAO.getDefaultSymbolsForSchema());
    return gradingSchema;
  }

  public List<String> getGradingSchemaNames(Id courseId, String name) throws PersistenceRuntimeException, BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    List<String> titles = GradingSchemaDAO.get().getGradingSchemeForCourseByName(courseId, name);
    return titles;
  }

  /**
   * Builds a new user-defined schema in the source's course, with the source's description, scale
   * type and tabular flag but the new title. It is persisted first so that copySymbols has its id
   * as the insert target. Symbol rows are copied in SQL whatever the tabular flag is.
   */
  public void copyGradingSchema(Id srcSchemaId, String newTitle) throws PersistenceRuntimeException, KeyNotFoundException, BbSecurityException
  {
    if (securityCheck && !SecurityUtil.userHasEntitlement("course.gradebook.MODIFY")) {
      throw new BbSecurityException();
    }
    GradingSchema srcSchema = GradingSchemaDAO.get().loadById(srcSchemaId);

    GradingSchema newSchema = new GradingSchema();
    newSchema.setTitle(newTitle);
    newSchema.setUserDefined(true);
    newSchema.setCourseId(srcSchema.getCourseId());
    newSchema.setDescription(srcSchema.getDescription());
    newSchema.setScaleType(srcSchema.getScaleType());
    newSchema.setTabular(srcSchema.isTabular());

    GradingSchemaDAO.get().persist(newSchema);
    GradingSchemeSymbolDAO.get().copySymbols(srcSchema.getId(), newSchema.getId());
  }
}
