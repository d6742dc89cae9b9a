/*
 * Builds a DOM element tree that describes a gradebook for XML export. The public persist method
 * creates a GRADEBOOK root and calls one private builder for each kind of record; each builder
 * returns a new element, and the caller appends it. Record identifiers are written through the
 * inherited persistId and persistMappedId. The Id that persistMappedId returns is stored back into
 * the domain object or alias map, so an export changes the objects passed to it. The old ids of
 * gradable items and attempts are registered against their new ids in the _pm context. Per-user
 * sections are written only when includeUserData is set, and grade history also needs
 * includeGradeHistory.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.base.FormattedText;
import blackboard.data.gradebook.impl.Attempt;
import blackboard.data.gradebook.impl.OutcomeDefinition;
import blackboard.data.role.RoleUtil;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.gradebook2.CourseUserInformation;
import blackboard.platform.gradebook2.CumulativeGradingFormula;
import blackboard.platform.gradebook2.GradableItem;
import blackboard.platform.gradebook2.GradeDetail;
import blackboard.platform.gradebook2.GradeHistoryEntry;
import blackboard.platform.gradebook2.GradebookCustomView;
import blackboard.platform.gradebook2.GradebookSettings;
import blackboard.platform.gradebook2.GradebookStudentInfoLayout;
import blackboard.platform.gradebook2.GradebookType;
import blackboard.platform.gradebook2.GradingPeriod;
import blackboard.platform.gradebook2.GradingSchema;
import blackboard.platform.gradebook2.GradingSchemaSymbol;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.platform.gradebook2.GroupView;
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.xml.XmlUtil;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Xml serialization for Gradebook
 */
public class GradebookXmlPersister
    extends BaseXmlPersister
    implements GradebookXmlDef
{
  /**
   * Appends sections in a fixed order: categories, scales, grading periods, outcome definitions,
   * formulae, custom views, settings, student info layouts, then the optional user sections. Each
   * container element is created even when its collection is empty, so a gradebook with no
   * formulae still gets an empty FORMULAE element. includeUserData is passed down as
   * includeGrades, so the group attempts, outcomes and attempts under each item follow the same
   * flag.
   */
  public Element persist(final Gradebook gb, final Document doc, boolean includeUserData, boolean includeGradeHistory)
  throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "GRADEBOOK", null);
    Element categoriesElement = XmlUtil.buildChildElement(doc, rootElement, "CATEGORIES", null);
    for (GradebookType odc : gb.getTypes())
    {
      categoriesElement.appendChild(persistGradebookType(odc, doc));
    }
    
    Element scalesElement = XmlUtil.buildChildElement(doc, rootElement, "SCALES", null);
    for (GradingSchema schema : gb.getGradingSchemas())
    {
      scalesElement.appendChild(persistGradingSchema(schema, doc));
    }
    
    Element periodsElement = XmlUtil.buildChildElement(doc, rootElement, "GRADING_PERIODS", null);
    for (GradingPeriod period : gb.getGradingPeriods())
    {
      periodsElement.appendChild(persistGradingPeriod(period, doc));
    }

    Element outcomeDefinitionsElement = XmlUtil.buildChildElement(doc, rootElement, "OUTCOMEDEFINITIONS", null);
    for (GradableItem item : gb.getGradableItems())
    {
      // Each item also registers its pre-export id with the context as it is written (see
      // persistGradableItem), so the outcome definitions are registered in the order
      // getGradableItems returns them.
      outcomeDefinitionsElement.appendChild(persistGradableItem(gb, item, doc, includeUserData));
    }
    
    Element formulaElements = XmlUtil.buildChildElement(doc, rootElement, "FORMULAE", null);
    for (CumulativeGradingFormula formula : gb.getFormulae())
    {
      formulaElements.appendChild(persistFormula(formula, doc));
    }
    
    Element viewsElement = XmlUtil.buildChildElement(doc, rootElement, "CUSTOM_VIEWS", null);
    for (GradebookCustomView view : gb.getViews())
    {
      viewsElement.appendChild(persistView(view, doc));
    }

    // Settings are one object, not a collection, so no container is built for them; the SETTINGS
    // element sits between CUSTOM_VIEWS and STUDENT_INFO_LAYOUTS.
    rootElement.appendChild(persistGradebookSettings(gb.getGradebookSettings(), doc));
    
    Element layoutElement = XmlUtil.buildChildElement(doc, rootElement, "STUDENT_INFO_LAYOUTS", null);
    for (GradebookStudentInfoLayout layout : gb.getStudentInfoLayouts())
    {
      layoutElement.appendChild(persistStudentInfoLayout(layout, doc));
    }

    // The history check is nested inside this branch. For example, includeUserData false with
    // includeGradeHistory true writes neither HIDDEN_COURSE_USERS nor GRADE_HISTORY_ENTRIES.
    if (includeUserData)
    {
      Element hiddenCourseUsersElement = XmlUtil.buildChildElement(doc, rootElement, "HIDDEN_COURSE_USERS", null);
      for (Id courseUserId : gb.getHiddenCourseUsers())
      {
        // Each hidden course membership gets its own COURSEMEMBERSHIPID element. The Id that
        // persistMappedId returns is discarded here, while every other call in this class stores
        // it back.
        persistMappedId(courseUserId, XmlUtil.buildChildElement(doc, hiddenCourseUsersElement, "COURSEMEMBERSHIPID", null), "value");
      }

      if (includeGradeHistory) {
        Element gradeHistoryElement = XmlUtil.buildChildElement(doc, rootElement, "GRADE_HISTORY_ENTRIES", null);
        
        for (GradeHistoryEntry entry : gb.getGradeHistoryEntries()) {
          gradeHistoryElement.appendChild(persistGradeHistoryEntry(entry, doc));
        }
      }

    }
    
    return rootElement;
  }

  /**
   * Each of the three referenced ids goes through persistMappedId, and the returned Id is set back
   * on the settings object before the display flags are written. Afterwards the passed settings
   * hold the mapped default view, default grading period and public item ids.
   */
  private Element persistGradebookSettings(final GradebookSettings settings, final Document doc)
  throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "SETTINGS", null);
    
    settings.setDefaultCustomViewId(persistMappedId(settings.getDefaultCustomViewId(), 
                     XmlUtil.buildChildElement(doc, rootElement, "DEFAULT_CUSTOM_VIEW_ID", null), "value"));
    
    settings.setDefaultGradingPeriodId(persistMappedId(settings.getDefaultGradingPeriodId(), 
                     XmlUtil.buildChildElement(doc, rootElement, "DEFAULT_GRADING_PERIOD_ID", null), "value"));
    
    // The element name is spelled PUBLIC_ITEM__ID with two underscores, and a reader of this XML
    // must use that exact name.
    settings.setPublicItemId(persistMappedId(settings.getPublicItemId(), 
                     XmlUtil.buildChildElement(doc, rootElement, "PUBLIC_ITEM__ID", null), "value"));
    
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWFIRSTLAST", String.valueOf(settings.isFirstLastVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWLASTFIRST", String.valueOf(settings.isLastFirstVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWSTUDENTID", String.valueOf(settings.isStudentIdVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOWUSERID", String.valueOf(settings.isUserIdVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "NUM_FROZEN_COLUMNS", String.valueOf(settings.getNumFrozenColumns()));
    // The weight type goes through XmlUtil.writeEnum, while the scale TYPE in persistGradingSchema
    // uses the enum's name() directly.
    XmlUtil.buildChildValueElement(doc, rootElement, "WEIGHTTYPE", XmlUtil.writeEnum(settings.getWeightType()));

    return rootElement;
  }

  /**
   * The category's own id goes onto its root element through persistId. DESCRIPTION is built with
   * buildChildElement, while the title and the three flags use buildChildValueElement.
   */
  private Element persistGradebookType(final GradebookType type, final Document doc)
  throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "CATEGORY", null);
    persistId(type, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", type.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", type.getDescription());
    XmlUtil.buildChildValueElement(doc, rootElement, "ISUSERDEFINED", String.valueOf(type.getUserDefined()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISCALCULATED", String.valueOf(type.isCalculated()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISSCORABLE", String.valueOf(type.isScorable()));
    return rootElement;
  }

  /**
   * Writes one SCALE with its id, title, description, the four kind flags, the scale type name and
   * version, followed by its symbols.
   */
  private Element persistGradingSchema(final GradingSchema schema, final Document doc)
  throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "SCALE", null);
    persistId(schema, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", schema.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", schema.getDescription());
    XmlUtil.buildChildValueElement(doc, rootElement, "ISUSERDEFINED", String.valueOf(schema.isUserDefined()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISTABULARSCALE", String.valueOf(schema.isTabular()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISPERCENTAGE", String.valueOf(schema.isPercentage()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISNUMERIC", String.valueOf(schema.isNumeric()));
    XmlUtil.buildChildValueElement(doc, rootElement, "TYPE", schema.getScaleType().name());
    XmlUtil.buildChildValueElement(doc, rootElement, "VERSION", String.valueOf(schema.getVersion()));

    // SYMBOLS is written only when the schema has at least one symbol, unlike the top-level
    // containers, so a scale with no symbols has no SYMBOLS element at all.
    if (!schema.getSymbols().isEmpty())
    {
      Element symbolsElement = XmlUtil.buildChildElement(doc, rootElement, "SYMBOLS", null);
      for (GradingSchemaSymbol symbol : schema.getSymbols())
      {
        symbolsElement.appendChild(persistGradingSchemaSymbol(symbol, doc));
      }
    }

    return rootElement;
  }

  /**
   * Each symbol keeps its own id along with its bounds and absolute translation. These are written
   * with String.valueOf, so they appear in Java's default text form for their types.
   */
  private Element persistGradingSchemaSymbol(final GradingSchemaSymbol symbol, final Document doc)
  throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "SYMBOL", null);
    persistId(symbol, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", symbol.getSymbol());
    XmlUtil.buildChildValueElement(doc, rootElement, "LOWERBOUND", String.valueOf(symbol.getLowerBound()));
    XmlUtil.buildChildValueElement(doc, rootElement, "UPPERBOUND", String.valueOf(symbol.getUpperBound()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ABSOLUTETRANSLATION", String.valueOf(symbol.getAbsoluteTranslation()));

    return rootElement;
  }

  /**
   * Builds one OUTCOMEDEFINITION in this order: id, mapped reference ids, dates, text fields,
   * flags, and then, only when includeGrades is set, this item's group attempts and outcomes.
   */
  private Element persistGradableItem(final Gradebook gb, final GradableItem item, final Document doc,
                                      boolean includeGrades)
  throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "OUTCOMEDEFINITION", null);
    // The id is captured before persistId because after that call item.getId() is read as the new
    // id. The old value is registered against the new one, and it is also the key this code uses
    // to look up the item in the gradebook's group attempt and grade maps.
    Id itemIdBefore = item.getId();
    persistId(item, rootElement);
    // register our old id against the new one
    _pm.getContext().registerReference(Id.generateId(OutcomeDefinition.DATA_TYPE, itemIdBefore.getExternalString()), item.getId());

    // Each reference id on the item is replaced by the value persistMappedId returns. After export
    // the item holds the mapped category, scale, secondary scale, content, grading period and
    // assessment ids.
    item.setCategoryId(persistMappedId(item.getCategoryId(), XmlUtil.buildChildElement(doc, rootElement, "CATEGORYID", null), "value"));
    item.setGradingSchemaId(persistMappedId(item.getGradingSchemaId(), XmlUtil.buildChildElement(doc, rootElement, "SCALEID", null), "value"));
    item.setSecondaryGradingSchemaId(persistMappedId(item.getSecondaryGradingSchemaId(), XmlUtil.buildChildElement(doc, rootElement, "SECONDARY_SCALEID", null), "value"));
    item.setCourseContentId(persistMappedId(item.getCourseContentId(), XmlUtil.buildChildElement(doc, rootElement, "CONTENTID", null), "value"));
    item.setGradingPeriodId(persistMappedId(item.getGradingPeriodId(), XmlUtil.buildChildElement(doc, rootElement, "GRADING_PERIODID", null), "value"));
    item.setAssessmentId(persistMappedId(item.getAssessmentId(), XmlUtil.buildChildElement(doc, rootElement, "ASIDATAID", null), "value"));

    // All three dates go through XmlUtil.formatDate under a single DATES element.
    Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);
    XmlUtil.buildChildValueElement(doc, datesElement, "CREATED", XmlUtil.formatDate(item.getDateAdded()));
    XmlUtil.buildChildValueElement(doc, datesElement, "UPDATED", XmlUtil.formatDate(item.getDateModified()));
    XmlUtil.buildChildValueElement(doc, datesElement, "DUE", XmlUtil.formatDate(item.getDueDate()));

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", item.getTitle());
    XmlUtil.buildChildValueElement(doc, rootElement, "DISPLAY_TITLE", item.getDisplayTitle());

    FormattedText description = item.getDescription();
    // A null description leaves out DESCRIPTION entirely. A description whose text is null still
    // gets a DESCRIPTION element, with an empty TEXT child and its TYPE.
    if (description != null)
    {
      String descriptionText = description.getText();
      if (descriptionText == null)
      {
        descriptionText = "";
      }

      Element descriptionElement = XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", null);
      XmlUtil.buildChildElement(doc, descriptionElement, "TEXT", descriptionText);
      // typeToString turns the formatted text type into its stored string form for the TYPE child.
      XmlUtil.buildChildValueElement(doc, descriptionElement, "TYPE",
                             DbFormattedTextMapping.typeToString(item.getDescription().getType()));
    }

    XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(item.getPosition()));
    XmlUtil.buildChildValueElement(doc, rootElement, "VERSION", String.valueOf(item.getVersion()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DELETED", String.valueOf(item.isDeleted()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXTERNALREF", item.getLinkId());
    XmlUtil.buildChildValueElement(doc, rootElement, "HANDLERURL", item.getExternalAttemptHandlerUrl());
    XmlUtil.buildChildValueElement(doc, rootElement, "ANALYSISURL", item.getExternalAnalysisUrl());

    // WEIGHT is always the constant 0; it is not read from the item.
    XmlUtil.buildChildValueElement(doc, rootElement, "WEIGHT", String.valueOf(0));
    XmlUtil.buildChildValueElement(doc, rootElement, "POINTSPOSSIBLE", String.valueOf(item.getPoints()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISVISIBLE", String.valueOf(item.isVisibleToStudents()));
    XmlUtil.buildChildValueElement(doc, rootElement, "VISIBLE_BOOK", String.valueOf(item.isVisibleInBook()));
    XmlUtil.buildChildValueElement(doc, rootElement, "VISIBLE_ALL_TERMS", String.valueOf(item.isVisibleInAllTerms()));
    XmlUtil.buildChildValueElement(doc, rootElement, "SHOW_STATS_TO_STUDENT", String.valueOf(item.isShowStatsToStudent()));
    XmlUtil.buildChildValueElement(doc, rootElement, "HIDEATTEMPT", String.valueOf(item.isHideAttempt()));
    // The aggregation model is written in its getValue() form, while CALCULATIONTYPE below uses
    // the enum name().
    XmlUtil.buildChildValueElement(doc, rootElement, "AGGREGATIONMODEL", item.getAggregationModel().getValue());
    XmlUtil.buildChildValueElement(doc, rootElement, "SCORE_PROVIDER_HANDLE", item.getScoreProviderHandle());
    XmlUtil.buildChildValueElement(doc, rootElement, "SINGLE_ATTEMPT", String.valueOf(item.isSingleAttempt()));
    // LIMITED_ATTENDANCE is written only when the flag is true, so when present it always holds
    // "true", and its absence means false.
    if (item.isLimitedAttendance()) {
      XmlUtil.buildChildValueElement(doc, rootElement, "LIMITED_ATTENDANCE", String.valueOf(item.isLimitedAttendance()));
    }
    XmlUtil.buildChildValueElement(doc, rootElement, "CALCULATIONTYPE", item.getCalculatedInd().name());
    XmlUtil.buildChildValueElement(doc, rootElement, "ISCALCULATED", String.valueOf(item.isCalculated()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISSCORABLE", String.valueOf(item.isScorable()));
    XmlUtil.buildChildValueElement(doc, rootElement, "ISUSERCREATED", String.valueOf(item.isUserCreatedColumn()));
    XmlUtil.buildChildValueElement(doc, rootElement, "MULTIPLEATTEMPTS", String.valueOf(item.getMaxAttempts()));

    // Group attempts are written before OUTCOMES. Both lookups use itemIdBefore, because
    // item.getId() now returns the id set by persistId above.
    if (includeGrades) 
    {
      exportGroupAttempts(gb, doc, rootElement, itemIdBefore);
      // outcomes contain user attempts nested within them
      exportGradesWithAttempts(gb, doc, rootElement, itemIdBefore);
    }
    
    
    return rootElement;
  }

  /**
   * Always creates a GROUPATTEMPTS element under the item. If the gradebook map has no list for
   * this item's old id, the element stays empty.
   */
  private void exportGroupAttempts(final Gradebook gb,
                                   final Document doc,
                                   final Element rootElement,
                                   Id itemIdBefore)
  throws PersistenceException
  {
    // group attempts
    Element groupAttemptsElement = XmlUtil.buildChildElement(doc, rootElement, "GROUPATTEMPTS", null);
    List<GroupAttempt> groupAttempts = (List) gb.getGroupAttemptByGradableItemId().get(itemIdBefore);
    if (groupAttempts != null)
    {
      for(GroupAttempt grp : groupAttempts)
      {
        groupAttemptsElement.appendChild(persistGroupAttempt(grp, doc));
      }
    }
  }

  private Element persistGroupAttempt(final GroupAttempt groupAttempt, final Document doc)
  throws PersistenceException
  {
    // Writes one GROUPATTEMPT: its id, score, grade, status name, dates, the three comment fields,
    // and the public-feedback flag.
    Element rootElement = XmlUtil.buildElement(doc, "GROUPATTEMPT", null);
    persistId(groupAttempt, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "SCORE",  String.valueOf(groupAttempt.getScore()));
    XmlUtil.buildChildValueElement(doc, rootElement, "GRADE",  groupAttempt.getGrade());
    // The status is written through getXmlName, the same form persistAttempt uses for individual
    // attempts.
    XmlUtil.buildChildValueElement(doc, rootElement, "STATUS",  groupAttempt.getStatus().getXmlName());
    XmlUtil.buildChildValueElement(doc, rootElement, "DATEADDED",  XmlUtil.formatDate(groupAttempt.getCreationDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DATEATTEMPTED",  XmlUtil.formatDate(groupAttempt.getAttemptedDate()));
    XmlUtil.buildChildElement(doc, rootElement, "STUDENTCOMMENTS", groupAttempt.getStudentComments());
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTORCOMMENTS", groupAttempt.getFeedbackToUser());
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTORNOTES", groupAttempt.getInstructorNotes());
    XmlUtil.buildChildValueElement(doc, rootElement, "COMMENTISPUBLIC", 
                            String.valueOf(groupAttempt.isPublicFeedbackToUser()));

    // GROUPCONTENTID holds the mapped group assignment id, and the returned Id replaces the one on
    // the group attempt.
    Element groupContentElement = XmlUtil.buildChildElement(doc, rootElement, "GROUPCONTENTID", null);
    groupAttempt.setGroupAssignmentId(persistMappedId(groupAttempt.getGroupAssignmentId(), groupContentElement, "value"));
    
    // The submission is optional. When present it is written as TEXT plus TYPE, the same shape
    // used for item descriptions.
    if (groupAttempt.getStudentSubmission() != null)
    {
      Element bodyElement = XmlUtil.buildChildElement(doc, rootElement, "STUDENTSUBMISSION", null);
      XmlUtil.buildChildElement(doc, bodyElement, "TEXT", groupAttempt.getStudentSubmission().getText());
      XmlUtil.buildChildValueElement(doc, bodyElement, "TYPE",
          DbFormattedTextMapping.typeToString(groupAttempt.getStudentSubmission().getType()));
    }
    
    return rootElement;
  }

  /**
   * Always creates OUTCOMES. Grades are looked up by the item's old id, and each grade's attempts
   * come from a separate map keyed by grade detail id.
   */
  private void exportGradesWithAttempts(final Gradebook gb,
                                        final Document doc,
                                        final Element rootElement,
                                        Id itemIdBefore)
  throws PersistenceException
  {
    Element outcomesElement = XmlUtil.buildChildElement(doc, rootElement, "OUTCOMES", null);
    List<GradeDetail> grades = (List) gb.getGradeDetails().get(itemIdBefore);
    Map<Id, List<FullAttempt>> attempts = gb.getAttemptDetails();
    if (grades != null)
    {
      for (GradeDetail grade : grades)
      {
        // attempts.get(grade.getId()) is evaluated before persistGradeDetail runs persistId. For
        // example, a grade with id X picks up the attempts stored under X, even if its id changes
        // inside the call.
        outcomesElement.appendChild(persistGradeDetail(grade, attempts.get(grade.getId()), doc));
      }
    }
  }

  private Element persistGradeDetail(final GradeDetail gd, 
                                     final List<FullAttempt> attempts,
                                     final Document doc)
  throws PersistenceException
  {
    // Builds one OUTCOME: id, mapped course membership, the exempt flag, the optional override and
    // comment elements, then the attempts.
    Element rootElement = XmlUtil.buildElement(doc, "OUTCOME", null);
    persistId(gd, rootElement);
    
    // The course membership id is mapped, and the returned Id is set back on the grade detail.
    gd.setCourseUserId(persistMappedId(gd.getCourseUserId(), XmlUtil.buildChildElement(doc, rootElement, "COURSEMEMBERSHIPID", null), "value"));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXEMPT", String.valueOf(gd.isExempt()));
    // EXCLUDED appears only when true, while EXEMPT is always written as true or false.
    if (gd.isExcluded())
      XmlUtil.buildChildValueElement(doc, rootElement, "EXCLUDED", "true");
    // OVERRIDE_SCORE is nested under the manual grade check. A manual score of 85.0 with a null
    // manual grade writes neither OVERRIDE_GRADE nor OVERRIDE_SCORE.
    if (gd.getManualGrade() != null)
    {
      XmlUtil.buildChildElement(doc, rootElement, "OVERRIDE_GRADE", gd.getManualGrade());
      if (gd.getManualScore() != null) {
        // Double.toString of the boxed manual score gives text such as "85.0".
        XmlUtil.buildChildElement(doc, rootElement, "OVERRIDE_SCORE", Double.toString(gd.getManualScore()));
      }
    }
    // Null or empty comment strings produce no element, so "" and null look the same in the
    // output.
    if (gd.getInstructorComments() != null && gd.getInstructorComments().length() > 0) {
      XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTOR_COMMENTS", gd.getInstructorComments());
    }
    if (gd.getStudentComments() != null && gd.getStudentComments().length() > 0) {
      XmlUtil.buildChildElement(doc, rootElement, "FEEDBACK_TO_USER", gd.getStudentComments());
    }

    // time to walk the attempts.
    Element attemptsElement = XmlUtil.buildChildElement(doc, rootElement, "ATTEMPTS", null);
    // A grade with no entry in the attempts map still gets an empty ATTEMPTS element.
    if (attempts != null) {
      for (FullAttempt attempt : attempts) {
        attemptsElement.appendChild(persistAttempt(attempt, doc));
      }
    }
    return rootElement;
  }

  /**
   * Unlike the other builders, a history entry gets no persistId call. It carries only the mapped
   * user and gradable item ids, and both are stored back on the entry.
   */
  private Node persistGradeHistoryEntry(GradeHistoryEntry entry, Document doc) 
  throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "GRADE_HISTORY_ENTRY", null);

    entry.setUserId(persistMappedId(entry.getUserId(),XmlUtil.buildChildElement(doc, rootElement, "USERID", null), "value"));
    entry.setGradableItemId(persistMappedId(entry.getGradableItemId(), XmlUtil.buildChildElement(doc, rootElement, "GRADABLE_ITEM_ID", null), "value"));
    XmlUtil.buildChildValueElement(doc, rootElement, "USERNAME", entry.getUsername());
    XmlUtil.buildChildValueElement(doc, rootElement, "FIRSTNAME", entry.getFirstname());
    XmlUtil.buildChildValueElement(doc, rootElement, "LASTNAME", entry.getLastname());
    XmlUtil.buildChildValueElement(doc, rootElement, "GRADE", entry.getScore());
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTOR_COMMENTS", entry.getInstructorComment());
    XmlUtil.buildChildElement(doc, rootElement, "FEEDBACK_TO_USER", entry.getForStudentComment());
    // The deleted flag goes through XmlUtil.writeBoolean, while EXEMPT below uses String.valueOf.
    XmlUtil.buildChildValueElement(doc, rootElement, "DELETE", XmlUtil.writeBoolean(entry.isAttemptDeleted()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DATEATTEMPTED", XmlUtil.formatDate(entry.getAttemptCreationDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DATE_LOGGED", XmlUtil.formatDate(entry.getDateLogged()));
    // EXEMPT is written only for exemption events. In that branch getExempt() is unboxed with
    // booleanValue().
    if (entry.isExemptionEvent())
      XmlUtil.buildChildValueElement(doc, rootElement, "EXEMPT", String.valueOf(entry.getExempt().booleanValue()));
    // MODIFIER_ADDRESS is left out when the address string has length zero.
    if (entry.getModifierIpAddress().length() > 0)
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_ADDRESS", entry.getModifierIpAddress()); 
    
    // The modifier's id, names and role are written only when a modifier id is present. The role
    // name goes through RoleUtil and is written only if a role is set.
    if (entry.getModifierId() != null) {
      entry.setModifierId(persistMappedId(entry.getModifierId(), XmlUtil.buildChildElement(doc,rootElement, "MODIFIER_ID", null), "value"));
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_USERNAME", entry.getModifierUsername());
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_FIRSTNAME", entry.getModifierFirstname());
      XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_LASTNAME", entry.getModifierLastname());
      if (entry.getModifierRole() != null) {
        XmlUtil.buildChildValueElement(doc, rootElement, "MODIFIER_ROLE", RoleUtil.getModifierRoleName(entry.getModifierRole()));
      }
    }

    return rootElement;
  }

  private Element persistAttempt(final FullAttempt attempt, final Document doc)
  throws PersistenceException
  {
    // Writes one ATTEMPT: its id, mapped result object id, score, grade, status, date, link ref,
    // comments, flags, mapped group attempt id and optional submission.
    Element rootElement = XmlUtil.buildElement(doc, "ATTEMPT", null);
    // As with items, the id is read before persistId so that the pre-export id can be registered
    // against the id the attempt holds afterwards.
    Id idBefore = attempt.getId();
    persistId(attempt, rootElement);
    // register our post- and pre-export IDs, so we can map the grades to their attempts 
    _pm.getContext().registerReference(Id.generateId(Attempt.DATA_TYPE, idBefore.getExternalString()), attempt.getId());

    // RESULTOBJECTID holds the mapped assessment attempt id, which is also stored back on the
    // attempt.
    attempt.setAssessmentAttemptId(persistMappedId(attempt.getAssessmentAttemptId(), 
                   XmlUtil.buildChildElement(doc, rootElement, "RESULTOBJECTID", null), "value"));
    XmlUtil.buildChildValueElement(doc, rootElement, "SCORE", String.valueOf(attempt.getScore()));
    XmlUtil.buildChildValueElement(doc, rootElement, "GRADE", attempt.getGrade());
    XmlUtil.buildChildValueElement(doc, rootElement, "STATUS", attempt.getStatus().getXmlName());
    XmlUtil.buildChildValueElement(doc, rootElement, "DATEATTEMPTED", XmlUtil.formatDate(attempt.getAttemptDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXTERNALREF", attempt.getLinkRefId());
    
    XmlUtil.buildChildElement(doc, rootElement, "STUDENTCOMMENTS", attempt.getAssignmentStudentComments());
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTORCOMMENTS", attempt.getFeedbackToUser());
    XmlUtil.buildChildElement(doc, rootElement, "INSTRUCTORNOTES", attempt.getInstructorNotes());
    XmlUtil.buildChildValueElement(doc, rootElement, "COMMENTISPUBLIC", 
                           String.valueOf(attempt.isCommentPublic()));
    // LATEST and EXEMPT are written as plain true or false, using String.valueOf.
    XmlUtil.buildChildValueElement(doc, rootElement, "LATEST", String.valueOf(attempt.isLatest()));
    XmlUtil.buildChildValueElement(doc, rootElement, "EXEMPT", String.valueOf(attempt.isExempt()));

    // GROUP_ATTEMPT_ID is mapped and stored back on the attempt the same way as the other
    // reference ids.
    attempt.setGroupAttemptId(persistMappedId(attempt.getGroupAttemptId(), XmlUtil.buildChildElement(doc, rootElement, "GROUP_ATTEMPT_ID", null), "value"));
    
    // The submission is optional and uses the same TEXT and TYPE layout as in persistGroupAttempt.
    if (attempt.getStudentSubmission() != null)
    {
      Element bodyElement = XmlUtil.buildChildElement(doc, rootElement, "STUDENTSUBMISSION", null);
      XmlUtil.buildChildElement(doc, bodyElement, "TEXT", attempt.getStudentSubmission().getText());
      XmlUtil.buildChildValueElement(doc, bodyElement, "TYPE",
          DbFormattedTextMapping.typeToString(attempt.getStudentSubmission().getType()));
    }
 
    return rootElement;
  }

  private Element persistGradingPeriod(GradingPeriod period, Document doc) 
  throws PersistenceException
  {
    // Writes one GRADING_PERIOD with its id, title, description, position, and start and end dates
    // formatted by XmlUtil.formatDate.
    Element rootElement = XmlUtil.buildElement(doc, "GRADING_PERIOD", null);
    persistId(period, rootElement);

    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", period.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", period.getDescription());
    XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(period.getPosition()));

    XmlUtil.buildChildValueElement(doc, rootElement, "START_DATE", XmlUtil.formatDate(period.getStartDate()));
    XmlUtil.buildChildValueElement(doc, rootElement, "END_DATE", XmlUtil.formatDate(period.getEndDate()));

    return rootElement;
  }

  private Element persistFormula(CumulativeGradingFormula formula, Document doc)
  throws PersistenceException
  {
    // Writes one FORMULA: its id, its mapped gradable item id, the JSON formula text, and an
    // ALIASES element.
    Element rootElement = XmlUtil.buildElement(doc, "FORMULA", null);
    persistId(formula, rootElement);

    // The formula's item id is replaced by the mapped Id before the aliases are written.
    formula.setItemId(persistMappedId(formula.getItemId(), XmlUtil.buildChildElement(doc, rootElement, "GRADABLE_ITEM_ID", null), "value"));

    XmlUtil.buildChildElement(doc, rootElement, "JSON_TEXT", formula.getJsonFormula());
    
    // The alias map is updated in place. Each alias that gets written has its value replaced by
    // the Id from persistMappedId, under the same key.
    Map<String,Id> aliases = formula.getAliases();
    Element aliasesElement = XmlUtil.buildChildElement(doc, rootElement, "ALIASES", null);
    
    for (Map.Entry<String,Id> e : aliases.entrySet()) {
      String alias = e.getKey();
      Id id = e.getValue();
      // A null or unset id, or an id with a null data type, is skipped. Because the ALIAS element
      // is built only after both checks, a skipped alias leaves nothing in ALIASES.
      if (id != null && id.isSet() == true) {
        DataType dt = id.getDataType();
        if (dt != null) {
          // build the element now that we have something to do with it.
          Element aliasElement =  XmlUtil.buildChildElement(doc, aliasesElement, "ALIAS", null);
          XmlUtil.buildChildValueElement(doc, aliasElement, "NAME", alias);
          // Formulas accept only three alias types: gradable item, grading period and category.
          // Any other type throws an IllegalStateException carrying the type name. Nothing here
          // catches it, so it ends the whole persist call. For example, a group alias is accepted
          // in a custom view but not in a formula.
          if (GradableItem.DATA_TYPE.equals(dt)) {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADABLE_ITEM_ID", null), "value"));
          } else if (GradingPeriod.DATA_TYPE.equals(dt)) {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADING_PERIODID", null), "value"));
          } else if (GradebookType.DATA_TYPE.equals(dt)) {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "CATEGORYID", null), "value"));
          } else {
            throw new IllegalStateException(dt.getName());
          }
        }
      }
    }

    return rootElement;
  }

  private Element persistView(final GradebookCustomView view, final Document doc)
  throws PersistenceException
  {
    // Writes one CUSTOM_VIEW: its id, title, description, JSON text, view type, flags, and
    // aliases.
    Element rootElement = XmlUtil.buildElement(doc, "CUSTOM_VIEW", null);
    persistId(view, rootElement);
    
    XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", view.getTitle());
    XmlUtil.buildChildElement(doc, rootElement, "DESCRIPTION", view.getDescription());
    XmlUtil.buildChildElement(doc, rootElement, "JSON_TEXT", view.getJsonText());
    // The view type is written as its getValue() number, converted to text.
    XmlUtil.buildChildValueElement(doc, rootElement, "VIEW_TYPE", String.valueOf(view.getViewType().getValue()));
    XmlUtil.buildChildValueElement(doc, rootElement, "FAVORITE", String.valueOf(view.isFavorite()));
    XmlUtil.buildChildValueElement(doc, rootElement, "CONTAINS_USERIDS", String.valueOf(view.isHasUserIds()));
    
    // The alias handling matches persistFormula. Values are replaced in place with mapped Ids, and
    // null, unset or typeless ids are skipped without leaving an element.
    Map<String,Id> aliases = view.getAliases();
    Element aliasesElement = XmlUtil.buildChildElement(doc, rootElement, "ALIASES", null);
    for (Map.Entry<String,Id> e : aliases.entrySet()) 
    {
      String alias = e.getKey();
      Id id = e.getValue();
      if (id != null && id.isSet() == true) 
      {
        DataType dt = id.getDataType();
        if (dt != null) 
        {
          Element aliasElement =  XmlUtil.buildChildElement(doc, aliasesElement, "ALIAS", null);
          XmlUtil.buildChildValueElement(doc, aliasElement, "NAME", alias);

          // Views accept five alias types: the three formula types plus groups and course
          // memberships. Any other type throws an IllegalStateException with the type name.
          if (GradableItem.DATA_TYPE.equals(dt)) 
          {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADABLE_ITEM_ID", null), "value"));
          } else if (GradingPeriod.DATA_TYPE.equals(dt)) 
          {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GRADING_PERIODID", null), "value"));
          } else if (GradebookType.DATA_TYPE.equals(dt)) 
          {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "CATEGORYID", null), "value"));
          } else if (GroupView.DATA_TYPE.equals(dt)) 
          {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "GROUP_ID", null), "value"));
          } else if (CourseUserInformation.DATA_TYPE.equals(dt)) 
          {
            aliases.put(alias, persistMappedId(id, XmlUtil.buildChildElement(doc, aliasElement, "COURSEMEMBERSHIPID", null), "value"));
          } else 
          {
            throw new IllegalStateException(dt.getName());
          }
        }
      }
    }
    
    return rootElement;
  }

  private Element persistStudentInfoLayout(final GradebookStudentInfoLayout layout, final Document doc) 
  throws PersistenceException
  {
    // Writes one STUDENT_INFO_LAYOUT with its id, attribute name, visibility (through
    // XmlUtil.writeBoolean) and position.
    Element rootElement = XmlUtil.buildElement(doc, "STUDENT_INFO_LAYOUT", null);
    persistId(layout, rootElement);
    
    XmlUtil.buildChildValueElement(doc, rootElement, "ATTRIBUTE_NAME", layout.getAttributeName());
    XmlUtil.buildChildValueElement(doc, rootElement, "ISVISIBLE", XmlUtil.writeBoolean(layout.isVisible()));
    XmlUtil.buildChildValueElement(doc, rootElement, "POSITION", String.valueOf(layout.getPosition()));
    
    return rootElement;
  }
}
