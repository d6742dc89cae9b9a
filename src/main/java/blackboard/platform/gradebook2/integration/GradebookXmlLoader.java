/*
 * Turns a gradebook XML export into an in-memory Gradebook. The public load parses the stream into
 * a DOM, then the private load walks the top-level sections in a fixed order and hands each
 * matching child element to a loader method that checks its name and copies child values into a
 * new domain object. Grades, attempts, group attempts, hidden users and history are read only when
 * user data is requested. Settings are read after every item, because they pick a default public
 * item from the loaded items and apply the legacy DISPLAYAVERAGES flag to the items loadItem
 * gathered in legacyGradableItems.
 */
package blackboard.platform.gradebook2.integration;

import blackboard.base.FormattedText;
import blackboard.data.content.Content;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.data.gradebook.impl.GradeBookSettings;
import blackboard.data.role.RoleUtil;
import blackboard.data.user.User;
import blackboard.persist.Container;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.coursecontent.GroupAssignment;
import blackboard.platform.gradebook2.AttemptStatus;
import blackboard.platform.gradebook2.BaseGradingSchema;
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
import blackboard.platform.gradebook2.impl.FullAttempt;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GradebookXmlLoader extends BaseXmlLoader implements GradebookXmlDef {
   /**
    * Accepts only ids shaped as an underscore, digits, an underscore and digits, such as "_12_1";
    * "12_1" or "_12_1x" do not match. Alias loaders test candidate id elements against it before
    * parsing.
    */
   private static final Pattern EXTERNAL_ID_PATTERN = Pattern.compile ("^_\\d+_\\d+$");

   // Items without SHOW_STATS_TO_STUDENT; they get the legacy DISPLAYAVERAGES setting later
   private final List<GradableItem> legacyGradableItems = new ArrayList<>();

   public GradebookXmlLoader () {}

   /**
    * Loads a complete gradebook from the input stream.
    * @param includeUserData Whether to read elements that contain user or instructor's data.
    */
   public Gradebook load (InputStream is, boolean includeUserData) throws IllegalArgumentException, PersistenceException
   {
      // Any exception from parsing or loading is wrapped, including the IllegalArgumentException
      // raised by the element-name checks and NumberFormatException from required numbers. Callers
      // therefore see a PersistenceException for a malformed document.
      try {
         return load (XmlUtil.createDocFromInputStream (is).getDocumentElement(), includeUserData);
      }
      catch (Exception e) {
         throw new PersistenceException (e);
      }
   }

   private Gradebook load (final Element rootElement, final boolean includeUserData) throws IllegalArgumentException, PersistenceException
   {
      // The root must be named exactly GRADEBOOK; a document with another root is rejected before
      // any object is built.
      if (!rootElement.getNodeName().equals ("GRADEBOOK"))
         throw new IllegalArgumentException();

      Gradebook gradebook = new Gradebook();

      // types
      Element categoriesElement = XmlUtil.getFirstNamedElement (rootElement, "CATEGORIES", false);
      // Unlike the optional sections below, CATEGORIES is dereferenced without a null check, so
      // the document must contain it; the same holds for SCALES and OUTCOMEDEFINITIONS.
      NodeList catNodeList = categoriesElement.getChildNodes();
      // Only element children named CATEGORY are loaded; whitespace text nodes and other elements
      // between them are skipped, and document order is kept.
      for (int i = 0; i < catNodeList.getLength(); i++)
      {
         Node node = catNodeList.item(i);

         if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("CATEGORY"))
            gradebook.addType (loadGradebookType ((Element) node));
      }

      // scales
      Element scalesElement = XmlUtil.getFirstNamedElement (rootElement, "SCALES", false);
      NodeList scaleNodeList = scalesElement.getChildNodes();
      for (int i = 0; i < scaleNodeList.getLength(); i++)
      {
         Node node = scaleNodeList.item(i);

         if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("SCALE"))
            gradebook.addGradingSchema (loadGradingSchema ((Element) node));
      }

      // grading periods
      Element periodElement = XmlUtil.getFirstNamedElement (rootElement, "GRADING_PERIODS", false);
      // Grading periods are optional; when the section is absent, the gradebook simply gets none.
      if (periodElement != null)
      {
         NodeList entryNodeList = periodElement.getChildNodes();
         for (int i = 0; i < entryNodeList.getLength(); i++)
         {
            Node node = entryNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("GRADING_PERIOD"))
               gradebook.addGradingPeriod (loadGradingPeriod ((Element) node));
         }
      }

      // student info layouts
      Element layoutElement = XmlUtil.getFirstNamedElement (rootElement, "STUDENT_INFO_LAYOUTS", false);
      if (layoutElement != null)
      {
         NodeList entryNodeList = layoutElement.getChildNodes();
         for (int i = 0; i < entryNodeList.getLength(); i++)
         {
            Node node = entryNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("STUDENT_INFO_LAYOUT"))
               gradebook.addStudentInfoLayout (loadStudentInfoLayout ((Element) node));
         }
      }

      // items
      Element outcomeDefinitionsElement = XmlUtil.getFirstNamedElement (rootElement, "OUTCOMEDEFINITIONS", false);
      // Items are read before formulas, views and settings, because loadGradebookSettings relies
      // on the item list and on legacyGradableItems, which loadItem fills.
      NodeList odNodeList = outcomeDefinitionsElement.getChildNodes();
      for (int i = 0; i < odNodeList.getLength(); i++)
      {
         Node itemNode = odNodeList.item(i);
         if (itemNode.getNodeType() == Node.ELEMENT_NODE && itemNode.getNodeName().equals ("OUTCOMEDEFINITION"))
         {
            // Besides building the item, loadItem may record it in legacyGradableItems when it has
            // no SHOW_STATS_TO_STUDENT value.
            GradableItem item = loadItem ((Element) itemNode);
            // The id read from the OUTCOMEDEFINITION element is the link every group attempt,
            // grade detail and attempt below is keyed by.
            Id itemId = item.getId();
            gradebook.addGradableItem (item);

            // Without user data, only the item definition is kept; nested GROUPATTEMPTS and
            // OUTCOMES elements are ignored entirely.
            if (includeUserData)
            {
               // Load data related to a Group context of the item
               Element groupAttemptsElement = XmlUtil.getFirstNamedElement ((Element) itemNode, "GROUPATTEMPTS", false);
               if (null != groupAttemptsElement)
               {
                  // Group attempts are attached before the item's grades, so they are already in
                  // the gradebook when attempts that reference them are read.
                  loadGroupAttemptsElement (gradebook, groupAttemptsElement, itemId);
               }

               // grade details
               Element outcomesElement = XmlUtil.getFirstNamedElement ((Element) itemNode, "OUTCOMES", false);
               if (outcomesElement != null)
               {
                  NodeList ocNodeList = outcomesElement.getChildNodes();
                  for (int j = 0; j < ocNodeList.getLength(); j++)
                  {
                     Node gradeNode = ocNodeList.item(j);
                     if (gradeNode.getNodeType() == Node.ELEMENT_NODE && gradeNode.getNodeName().equals ("OUTCOME"))
                     {
                        GradeDetail gd = loadGradeDetail ((Element) gradeNode);
                        // The grade's item id comes from the enclosing OUTCOMEDEFINITION, not from
                        // anything inside the OUTCOME element.
                        gd.setGradableItemId (itemId);
                        Id gradeId = gd.getId();
                        gradebook.addGradeDetail (itemId, gd);

                        // attempts
                        Element attemptsElement = XmlUtil.getFirstNamedElement ((Element) gradeNode, "ATTEMPTS", false);
                        // Attempts are optional per grade; a grade without an ATTEMPTS element
                        // keeps only its override and comment fields.
                        if (attemptsElement != null)
                        {
                           NodeList atNodeList = attemptsElement.getChildNodes();
                           for (int k = 0; k < atNodeList.getLength(); k++)
                           {
                              Node attemptNode = atNodeList.item(k);
                              if (attemptNode.getNodeType() == Node.ELEMENT_NODE && attemptNode.getNodeName().equals ("ATTEMPT"))
                              {
                                 // loadAttempt reads the attempt's own fields and takes its grade
                                 // id from gd, which is the OUTCOME that encloses it.
                                 FullAttempt attempt = loadAttempt ((Element) attemptNode, gd);
                                 attempt.setGradeId (gradeId);
                                 // Attempts are grouped in the gradebook by the id of the grade
                                 // they belong to, in document order.
                                 gradebook.addAttempt (gradeId, attempt);
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      // formulae
      Element formulaeElement = XmlUtil.getFirstNamedElement (rootElement, "FORMULAE", false);
      // Formulas resolve their aliases to ids by parsing alone; they need no loaded item objects.
      if (formulaeElement != null)
      {
         NodeList entryNodeList = formulaeElement.getChildNodes();
         for (int i = 0; i < entryNodeList.getLength(); i++)
         {
            Node node = entryNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("FORMULA"))
               gradebook.addFormula (loadFormula ((Element) node));
         }
      }

      // custom views
      Element viewsElement = XmlUtil.getFirstNamedElement (rootElement, "CUSTOM_VIEWS", false);
      // Custom views are optional and are added in document order.
      if (viewsElement != null)
      {
         NodeList entryNodeList = viewsElement.getChildNodes();
         for (int i = 0; i < entryNodeList.getLength(); i++)
         {
            Node node = entryNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("CUSTOM_VIEW"))
               gradebook.addView (loadCustomView ((Element) node));
         }
      }

      // settings
      Element settingsElement = XmlUtil.getFirstNamedElement (rootElement, "SETTINGS", false);
      // When SETTINGS is missing, no settings object is set, no default public item is chosen and
      // legacy items keep their own showStatsToStudent default.
      if (settingsElement != null)
         gradebook.setGradebookSettings (loadGradebookSettings (gradebook.getGradableItems(), settingsElement));

      // Hidden users and grade history are personal data, so, like grades and attempts, they are
      // read only on request.
      if (includeUserData)
      {
         // hidden users
         Element hiddenUsersElement = XmlUtil.getFirstNamedElement (rootElement, "HIDDEN_COURSE_USERS", false);
         if (hiddenUsersElement != null)
         {
            NodeList entryNodeList = hiddenUsersElement.getChildNodes();
            for (int i = 0; i < entryNodeList.getLength(); i++)
            {
               Node node = entryNodeList.item(i);
               if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("COURSEMEMBERSHIPID"))
                  gradebook.addHiddenCourseUser (loadHiddenCourseUserId ((Element) node));
            }
         }

         // grade history log entries
         Element historyLogElement = XmlUtil.getFirstNamedElement (rootElement, "GRADE_HISTORY_ENTRIES", false);
         if (historyLogElement != null)
         {
            NodeList entryNodeList = historyLogElement.getChildNodes();
            for (int i = 0; i < entryNodeList.getLength(); i++)
            {
               Node node = entryNodeList.item(i);
               if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("GRADE_HISTORY_ENTRY"))
                  gradebook.addGradeHistoryEntry (loadGradeHistoryEntry ((Element) node));
            }
         }
      }

      return gradebook;
   }

   private GradebookSettings loadGradebookSettings (List<GradableItem> items, final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      // Each loader checks its element name first, so a loader handed the wrong element fails fast
      // instead of reading the wrong fields.
      if (!rootElement.getNodeName().equals ("SETTINGS"))
         throw new IllegalArgumentException();

      GradebookSettings gbs = new GradebookSettings();
      gbs.setId (loadId (gbs.getDataType(), rootElement));
      // Both default ids are parsed with the data type of the object they point to, so they
      // resolve against custom views and grading periods respectively.
      gbs.setDefaultCustomViewId (XmlUtil.parseId (_pm.getContainer(), GradebookCustomView.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "DEFAULT_CUSTOM_VIEW_ID")));
      gbs.setDefaultGradingPeriodId (XmlUtil.parseId (_pm.getContainer(), GradingPeriod.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "DEFAULT_GRADING_PERIOD_ID")));

      // The element name has a double underscore and must match exactly, or the default below is
      // used even when a public item was exported.
      Element publicItemIdElement = XmlUtil.getFirstNamedElement (rootElement, "PUBLIC_ITEM__ID", false);
      // With no exported public item, the first item in list order whose calculation type is TOTAL
      // becomes public; if no item is TOTAL, the public item id stays unset.
      if (publicItemIdElement == null)
      {
         // If no public item has been selected yet use "Total" by default.
         for (GradableItem item : items)
         {
            if (item.getCalculatedInd() == GradableItem.CalculationType.TOTAL)
            {
               gbs.setPublicItemId (item.getId());
               break;
            }
         }
      }
      else
         gbs.setPublicItemId (XmlUtil.parseId (_pm.getContainer(), GradableItem.DATA_TYPE, XmlUtil.getValueElementValue (publicItemIdElement)));

      // Each display flag passes the settings object's current value as the fallback to
      // parseBoolean, so the GradebookSettings default is kept when no value is read.
      gbs.setFirstLastVisible (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "SHOWFIRSTLAST"), gbs.isFirstLastVisible()));
      gbs.setLastFirstVisible (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "SHOWLASTFIRST"), gbs.isLastFirstVisible()));
      gbs.setStudentIdVisible (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "SHOWSTUDENTID"), gbs.isStudentIdVisible()));
      gbs.setUserIdVisible (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "SHOWUSERID"), gbs.isUserIdVisible()));
      gbs.setNumFrozenColumns (XmlUtil.parseInteger (XmlUtil.getValueElementValue (rootElement, "NUM_FROZEN_COLUMNS"), gbs.getNumFrozenColumns()));

      // Legacy gradebook-wide setting, applied to items that had no SHOW_STATS_TO_STUDENT value
      String strValue = XmlUtil.getValueElementValue (rootElement, "DISPLAYAVERAGES");
      // An absent or whitespace-only value leaves every legacy item untouched; otherwise the value
      // is parsed once and the same boolean is applied to each of them.
      if (strValue != null)
      {
         strValue = strValue.trim();
         if (strValue.length() > 0)
         {
            boolean displayStats = XmlUtil.parseBoolean (strValue);
            // legacyGradableItems holds the items that loadItem found without a usable
            // SHOW_STATS_TO_STUDENT value.
            for (GradableItem gi: legacyGradableItems)
               gi.setShowStatsToStudent (displayStats);
         }
      }

      final Element typeElement = XmlUtil.getFirstNamedElement (rootElement, "WEIGHTTYPE", false);
      // Without a WEIGHTTYPE element, setWeightType is never called and the new settings object
      // keeps its own weight type.
      if (typeElement != null)
      {
         GradebookSettings.WeightType newType = null;
         final String strTemp = XmlUtil.getValueElementValue (typeElement);
         // The text is first matched against the older GradeBookSettings.WeightType enum, so
         // exports written with that enum still load.
         GradeBookSettings.WeightType oldType = (GradeBookSettings.WeightType) XmlUtil.parseBbEnum (strTemp, GradeBookSettings.WeightType.class, null);
         if (oldType != null)
         {
            // Only CATEGORY and ITEM are mapped across by name; any other old constant leaves
            // newType null and falls through to the parse below.
            if (oldType == GradeBookSettings.WeightType.CATEGORY)
               newType = GradebookSettings.WeightType.CATEGORY;
            else if (oldType == GradeBookSettings.WeightType.ITEM)
               newType = GradebookSettings.WeightType.ITEM;
         }

         // The text is then parsed as the new enum, with CATEGORY as the fallback; for example
         // "ITEM" maps through the old enum to ITEM, while an unknown word ends as CATEGORY.
         if (newType == null)
            newType = XmlUtil.parseEnum (strTemp, GradebookSettings.WeightType.class, GradebookSettings.WeightType.CATEGORY);
         gbs.setWeightType (newType);
      }

      return gbs;
   }

   private GradebookType loadGradebookType (final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("CATEGORY"))
         throw new IllegalArgumentException();

      GradebookType type = new GradebookType();
      type.setId (loadId (type.getDataType(), rootElement));

      String typeTitle = XmlUtil.getValueElementValue (rootElement, "TITLE");
      // The match is exact and case-sensitive: only the title "Self and Peer" is replaced by the
      // key "SelfAndPeer.name"; every other title is stored as read.
      if (typeTitle != null && typeTitle.equals ("Self and Peer")) {
    	  typeTitle = "SelfAndPeer.name";
      }
      type.setTitle (typeTitle);

      type.setDescription (XmlUtil.getElementValue (rootElement, "DESCRIPTION"));
      type.setUserDefined (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISUSERDEFINED"), type.getUserDefined ()));
      type.setCalculated (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISCALCULATED"), type.isCalculated ()));
      type.setScorable (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISSCORABLE"), type.isScorable ()));
      // WEIGHT uses the one-argument parseFloat, so no current value of the type is offered as a
      // fallback.
      type.setWeight (XmlUtil.parseFloat (XmlUtil.getValueElementValue (rootElement, "WEIGHT")));

      // dates are not read for categories
      XmlUtil.getFirstNamedElement (rootElement, "DATES", false);

      return type;
   }

   private GradingSchema loadGradingSchema (final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("SCALE"))
         throw new IllegalArgumentException();

      // The defaults are user-defined, tabular, non-percentage and numeric, so a SCALE with none
      // of these flags derives the TABULAR type below.
      boolean userDefined = XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISUSERDEFINED"), true);
      boolean tabularScale = XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISTABULARSCALE"), true);
      boolean percentageScale = XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISPERCENTAGE"), false);
      boolean numericScale = XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISNUMERIC"), true);

      final BaseGradingSchema.Type schemaType;

      // An explicit TYPE element always wins over the flags; its text must be the exact name of a
      // BaseGradingSchema.Type constant, or valueOf throws IllegalArgumentException.
      final Element typeElement = XmlUtil.getFirstNamedElement (rootElement, "TYPE", false);
      if (typeElement != null)
      {
         schemaType = BaseGradingSchema.Type.valueOf(XmlUtil.getValueElementValue(typeElement));
      }
      else if(tabularScale && !percentageScale && numericScale)
         schemaType = BaseGradingSchema.Type.TABULAR;
      else if(!tabularScale && percentageScale && numericScale)
         schemaType = BaseGradingSchema.Type.PERCENT;
      else if(!tabularScale && !percentageScale && numericScale)
         schemaType = BaseGradingSchema.Type.SCORE;
      else if(!tabularScale && !percentageScale && !numericScale)
         schemaType = BaseGradingSchema.Type.TEXT;
      else
         schemaType = BaseGradingSchema.Type.DEFAULT;

      GradingSchema schema = new GradingSchema();
      schema.setId (loadId (schema.getDataType(), rootElement));
      schema.setTitle (XmlUtil.getValueElementValue (rootElement, "TITLE"));
      schema.setDescription (XmlUtil.getElementValue (rootElement, "DESCRIPTION"));
      // The raw flags are stored alongside the derived type, even when an explicit TYPE element
      // disagrees with them.
      schema.setUserDefined (userDefined);
      schema.setTabular (tabularScale);
      schema.setPercentage (percentageScale);
      schema.setNumeric (numericScale);
      schema.setScaleType (schemaType);

      Element symbolsElement = XmlUtil.getFirstNamedElement (rootElement, "SYMBOLS", false);
      // Without a SYMBOLS element, setSymbols is not called; with one, the symbols are set in
      // document order, possibly as an empty list.
      if (symbolsElement != null)
      {
         List<GradingSchemaSymbol> symbols = new ArrayList<GradingSchemaSymbol>();

         NodeList symbNodeList = symbolsElement.getChildNodes();
         for (int i = 0; i < symbNodeList.getLength(); i++)
         {
            Node node = symbNodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("SYMBOL"))
               symbols.add (loadGradingSchemaSymbol ((Element) node));
         }
         schema.setSymbols (symbols);
      }

      return schema;
   }

   private GradingSchemaSymbol loadGradingSchemaSymbol (final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("SYMBOL"))
         throw new IllegalArgumentException();

      GradingSchemaSymbol symbol = new GradingSchemaSymbol();
      symbol.setId (loadId (symbol.getDataType(), rootElement));
      symbol.setSymbol (XmlUtil.getValueElementValue (rootElement, "TITLE"));
      // Bounds and translation use Float.parseFloat with no fallback, so each must hold a number
      // or the whole load fails.
      symbol.setLowerBound (Float.parseFloat (XmlUtil.getValueElementValue (rootElement, "LOWERBOUND")));
      symbol.setUpperBound (Float.parseFloat (XmlUtil.getValueElementValue (rootElement, "UPPERBOUND")));
      symbol.setAbsoluteTranslation (Float.parseFloat (XmlUtil.getValueElementValue (rootElement, "ABSOLUTETRANSLATION")));

      return symbol;
   }

   private GradableItem loadItem (final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("OUTCOMEDEFINITION"))
         throw new IllegalArgumentException();

      GradableItem item = new GradableItem();
      item.setId (loadId (item.getDataType(), rootElement));
      item.setTitle (XmlUtil.getValueElementValue (rootElement, "TITLE"));
      item.setDisplayTitle (XmlUtil.getValueElementValue (rootElement, "DISPLAY_TITLE"));

      // Plain-text descriptions without TEXT/TYPE children are still accepted
      Element descriptionElement = XmlUtil.getFirstNamedElement (rootElement, "DESCRIPTION");
      if(descriptionElement != null)
      {
        final Element textElement = XmlUtil.getFirstNamedElement (descriptionElement, "TEXT");
        final FormattedText description;
        // Without a TEXT child, the whole DESCRIPTION element's value is taken as text of the
        // DEFAULT format type.
        if(textElement == null)
        {
          description = new FormattedText(XmlUtil.getElementValue (rootElement, "DESCRIPTION"),FormattedText.Type.DEFAULT);
        }
        else
        {
          final String text = XmlUtil.getElementValue (descriptionElement, "TEXT");
          // The TYPE string is mapped by DbFormattedTextMapping.stringToType, the same mapping
          // used for stored formatted text.
          final FormattedText.Type type = DbFormattedTextMapping
              .stringToType(XmlUtil.getValueElementValue (descriptionElement, "TYPE"));
          description = new FormattedText(text,type);
        }
        // When DESCRIPTION is absent, setDescription is not called and the new item keeps its own
        // description.
        item.setDescription(description);
      }
      item.setPosition (XmlUtil.parseInteger (XmlUtil.getValueElementValue (rootElement, "POSITION"), item.getPosition()));
      // Each reference is parsed with the data type of its target, so category, period, scale and
      // content ids resolve to their own kinds.
      item.setCategoryId (XmlUtil.parseId (_pm.getContainer(), GradebookType.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "CATEGORYID")));
      item.setGradingPeriodId (XmlUtil.parseId (_pm.getContainer(), GradingPeriod.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "GRADING_PERIODID")));
      item.setGradingSchemaId (XmlUtil.parseId (_pm.getContainer(), GradingSchema.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "SCALEID")));
      item.setCourseContentId (XmlUtil.parseId (_pm.getContainer(), Content.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "CONTENTID")));
      // POINTSPOSSIBLE uses Float.parseFloat with no fallback, so each item must carry a numeric
      // points value.
      item.setPoints (Float.parseFloat (XmlUtil.getValueElementValue (rootElement, "POINTSPOSSIBLE")));
      item.setVisibleToStudents (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISVISIBLE"), item.isVisibleToStudents ()));
      item.setVisibleInBook (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "VISIBLE_BOOK"), item.isVisibleInBook()));
      item.setVisibleInAllTerms (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "VISIBLE_ALL_TERMS"), item.isVisibleInAllTerms()));
      item.setHideAttempt (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "HIDEATTEMPT"), item.isHideAttempt ()));
      item.setScorable (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISSCORABLE"), item.isScorable ()));
      // MULTIPLEATTEMPTS is an integer count; the item's current maximum is passed as the fallback
      // to parseInteger.
      item.setMaxAttempts (XmlUtil.parseInteger (XmlUtil.getValueElementValue (rootElement, "MULTIPLEATTEMPTS"), item.getMaxAttempts ()));
      item.setLimitedAttendance (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "LIMITED_ATTENDANCE"), item.isLimitedAttendance()));

      // Only set the score provider handle if the element is present.
      if (XmlUtil.getFirstNamedElement (rootElement, "SCORE_PROVIDER_HANDLE") != null) {
          item.setScoreProviderHandle (XmlUtil.getValueElementValue (rootElement, "SCORE_PROVIDER_HANDLE"));
      } else {
          // If the value is not specified then assume that it is null so that the default value will be used.
          item.setScoreProviderHandle (null);
      }

      item.setSingleAttempt (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "SINGLE_ATTEMPT"), item.isSingleAttempt ()));
      item.setWeight (XmlUtil.parseFloat (XmlUtil.getValueElementValue (rootElement, "WEIGHT")));

      // If this value exists in the XML, then use it, otherwise store this item in the list to process later
      String strValue = XmlUtil.getValueElementValue (rootElement, "SHOW_STATS_TO_STUDENT");
      // An element holding only whitespace is treated like a missing one, so the item is queued
      // for the gradebook-wide legacy setting.
      if (strValue != null)
      {
         strValue = strValue.trim();
         if (strValue.length() > 0)
         {
            // A non-blank value is applied here, and the item stays off the legacy list, so
            // DISPLAYAVERAGES later cannot override it.
            item.setShowStatsToStudent (XmlUtil.parseBoolean (strValue, item.isShowStatsToStudent()));
         }
         else
            legacyGradableItems.add (item);
      }
      else
         legacyGradableItems.add (item);

      item.setDeleted (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "DELETED"), item.isDeleted ()));

      String strAsiId = XmlUtil.getValueElementValue (rootElement, "ASIDATAID");
      // The assessment id is typed with a DataType built from a class name string rather than a
      // DATA_TYPE constant.
      item.setAssessmentId (XmlUtil.parseId (_pm.getContainer (), new DataType ("blackboard.data.qti.asi.AsiObject"), strAsiId));

      // set the link id
      String strTemp = XmlUtil.getValueElementValue (rootElement, "EXTERNALREF");
      // A blank or whitespace-only reference stores a null link id; otherwise the string is kept
      // untrimmed, exactly as read.
      if (strTemp.trim().length() == 0)
         item.setLinkId (null);
      else
         item.setLinkId (strTemp);

      strTemp = XmlUtil.getValueElementValue (rootElement, "HANDLERURL");
      // Unlike the link id, a blank handler URL is not stored at all, so the item keeps its own
      // value.
      if (strTemp.trim().length() > 0)
         item.setExternalAttemptHandlerUrl (strTemp);

      strTemp = XmlUtil.getValueElementValue (rootElement, "ANALYSISURL");
      if (strTemp.trim().length() > 0)
         item.setExternalAnalysisUrl (strTemp);

      String aggModel = XmlUtil.getValueElementValue (rootElement, "AGGREGATIONMODEL");
      // The model name is upper-cased before valueOf, so "last" and "LAST" both give LAST; an
      // empty or missing value also defaults to LAST, and an unknown name throws.
      if(StringUtil.notEmpty(aggModel))
         item.setAggregationModel(GradableItem.AttemptAggregationModel.valueOf(aggModel.toUpperCase()));
      else
         item.setAggregationModel(GradableItem.AttemptAggregationModel.LAST);

      Element datesElement = XmlUtil.getFirstNamedElement (rootElement, "DATES", false);
      // The DATES layout uses upper-case child names; UPDATED falls back to the created date just
      // set, and DUE falls back to the item's current due date.
      if (datesElement != null)
      {
         item.setDateAdded (XmlUtil.parseDate (XmlUtil.getValueElementValue (datesElement, "CREATED")));
         item.setDateModified (XmlUtil.parseDate (XmlUtil.getValueElementValue (datesElement, "UPDATED"), item.getDateAdded ()));
         item.setDueDate(XmlUtil.parseDate (XmlUtil.getValueElementValue (datesElement, "DUE"), item.getDueDate()));
      }
      else  // older format for backwards compatibility
      {
         // The older layout uses lower-case element names read with getElementValue and has no due
         // date.
         item.setDateAdded (XmlUtil.parseDate (XmlUtil.getElementValue (rootElement, "dateCreated")));
         item.setDateModified (XmlUtil.parseDate (XmlUtil.getElementValue (rootElement, "dateModified")));
      }

      // Set the calculated indicator
      final String calculationType = XmlUtil.getValueElementValue(rootElement, "CALCULATIONTYPE");
      // An explicit CALCULATIONTYPE is upper-cased and must then name a CalculationType constant
      // exactly, for example "total" becomes TOTAL.
      if (calculationType != null && calculationType.trim().length() > 0)
      {
         item.setCalculatedInd(GradableItem.CalculationType.valueOf (calculationType.toUpperCase()));
      }
      else
      {
         // For backwards compatibility
         boolean calculated = XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISCALCULATED"),false);
         // Without CALCULATIONTYPE, a non-calculated item becomes NON_CALCULATED, while a
         // calculated one is classified by title, ignoring case; a calculated item titled anything
         // else keeps the item's current indicator.
         if (!calculated)
            item.setCalculatedInd (GradableItem.CalculationType.NON_CALCULATED);
         else if (item.getTitle ().equalsIgnoreCase ("Total"))
            item.setCalculatedInd (GradableItem.CalculationType.TOTAL);
         else if (item.getTitle ().equalsIgnoreCase ("Weighted Total"))
            item.setCalculatedInd (GradableItem.CalculationType.WEIGHTED_TOTAL);
      }

      // Set the secondary grading schema id
      String str2ndScaleId = XmlUtil.getValueElementValue (rootElement, "SECONDARY_SCALEID");
      // The secondary scale id is set only when a non-blank value is present, so a missing one
      // leaves the item's own value.
      if(str2ndScaleId != null && str2ndScaleId.trim().length() > 0)
      {
         item.setSecondaryGradingSchemaId(XmlUtil.parseId (_pm.getContainer(), GradingSchema.DATA_TYPE, str2ndScaleId));
      }
      
      // Set the user created column indicator
      String isUserCreatedStr = XmlUtil.getValueElementValue (rootElement, "ISUSERCREATED");
      // When ISUSERCREATED is empty, the flag is taken from isManual() on the item as loaded so
      // far, after the calculation indicator has been set above.
      if (StringUtil.isEmpty (isUserCreatedStr))
         item.setUserCreatedColumn(item.isManual());
      else
         item.setUserCreatedColumn(XmlUtil.parseBoolean (isUserCreatedStr, false));
      
      return item;
   }

   /**
    * The item id is passed in because a GROUPATTEMPT element does not carry the id of the item it
    * belongs to.
    */
   private void loadGroupAttemptsElement (final Gradebook gradebook, Element groupAttemptsElement, Id itemId) throws PersistenceException, RuntimeException
   {
       NodeList ocNodeList = groupAttemptsElement.getChildNodes();
       for (int j = 0; j < ocNodeList.getLength (); j++)
       {
           final Node groupAttemptElement = ocNodeList.item (j);
           if (groupAttemptElement.getNodeType () == Node.ELEMENT_NODE && groupAttemptElement.getNodeName ().equals ("GROUPATTEMPT"))
           {
               GroupAttempt ga = loadGroupAttempt ((Element) groupAttemptElement);
               // The gradable item id is set from the enclosing item, and the attempt is added to
               // the gradebook under that same id.
               ga.setGradableItemId (itemId);
               gradebook.addGroupAttempt (itemId, ga);
           }
       }
   }
   
   private GroupAttempt loadGroupAttempt (final Element groupAttemptElement) throws PersistenceException, RuntimeException
   {
       if (!groupAttemptElement.getNodeName ().equals ("GROUPATTEMPT"))
       {
           throw new IllegalArgumentException ();
       }

       // create simple group attempt properties
       GroupAttempt obj = new GroupAttempt ();
       obj.setId (loadId (obj.getDataType (), groupAttemptElement));
       // SCORE uses Float.parseFloat with no fallback, so each group attempt must have a numeric
       // score.
       obj.setScore (Float.parseFloat (XmlUtil.getValueElementValue (groupAttemptElement, "SCORE")));
       obj.setGrade (XmlUtil.getValueElementValue (groupAttemptElement, "GRADE"));
       obj.setCreationDate (XmlUtil.parseDate (XmlUtil.getValueElementValue (groupAttemptElement, "DATEADDED")));
       obj.setAttemptedDate (XmlUtil.parseDate (XmlUtil.getValueElementValue (groupAttemptElement, "DATEATTEMPTED")));
       obj.setStudentComments(XmlUtil.getElementValue (groupAttemptElement, "STUDENTCOMMENTS"));
       obj.setFeedbackToUser (XmlUtil.getElementValue (groupAttemptElement, "INSTRUCTORCOMMENTS"));
       obj.setInstructorNotes (XmlUtil.getElementValue (groupAttemptElement, "INSTRUCTORNOTES"));
       obj.setPublicFeedbackToUser (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (groupAttemptElement, "COMMENTISPUBLIC"), obj.isPublicFeedbackToUser ()));
       // STATUS is upper-cased before the lookup, so the lookup sees only upper-case names
       // whatever the case in the file.
       final String status = XmlUtil.getValueElementValue (groupAttemptElement, "STATUS").toUpperCase();
       obj.setStatus (AttemptStatus.valueByXmlName (status));

       // create complex properties
       // first, read unique id of the group content and use it to create a reference to the group parent
       String strGroupContentId = XmlUtil.getValueElementValue (groupAttemptElement, "GROUPCONTENTID");
       // GROUPCONTENTID is typed as a GroupAssignment id, which links the attempt to its group
       // assignment.
       obj.setGroupAssignmentId (XmlUtil.parseId (_pm.getContainer (), GroupAssignment.DATA_TYPE, strGroupContentId));

       // read submission property
       final Element bodyElement = XmlUtil.getFirstNamedElement (groupAttemptElement, "STUDENTSUBMISSION", false);
       // The submission is optional; without STUDENTSUBMISSION, setStudentSubmission is not
       // called.
       if (bodyElement != null)
       {
           obj.setStudentSubmission (new FormattedText (XmlUtil.getElementValue (bodyElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue (bodyElement, "TYPE"))));
       }

       return obj;
   }
   
   private GradeDetail loadGradeDetail (final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("OUTCOME"))
         throw new IllegalArgumentException();

      GradeDetail gd = new GradeDetail ();
      gd.setId (loadId (gd.getDataType(), rootElement));
      // The grade is tied to a course membership id, not a user id.
      gd.setCourseUserId (XmlUtil.parseId (_pm.getContainer (), CourseMembership.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "COURSEMEMBERSHIPID")));

      gd.setExempt (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "EXEMPT"), gd.isExempt ()));
      gd.setExcluded (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "EXCLUDED"), gd.isExcluded ()));

      String manualGrade = XmlUtil.getElementValue (rootElement, "OVERRIDE_GRADE");
      // Each override and comment is set only when non-empty, so an empty element keeps the
      // GradeDetail's own value instead of storing an empty string.
      if (manualGrade != null && manualGrade.length() > 0)
         gd.setManualGrade(manualGrade);
      
      String manualScore = XmlUtil.getElementValue (rootElement, "OVERRIDE_SCORE");
      // The override score uses Double.parseDouble, so a non-empty value that is not a number
      // fails the load.
      if (manualScore!=null && manualScore.length() > 0)
         gd.setManualScore(Double.parseDouble (manualScore));

      String instructorComments = XmlUtil.getElementValue (rootElement, "INSTRUCTOR_COMMENTS");
      if (instructorComments != null && instructorComments.length() > 0)
         gd.setInstructorComments(instructorComments);
      
      String studentComments = XmlUtil.getElementValue (rootElement, "FEEDBACK_TO_USER");
      if (studentComments != null && studentComments.length() > 0)
         gd.setStudentComments (studentComments);

      return gd;
   }

   @SuppressWarnings("deprecation")
   private FullAttempt loadAttempt (final Element rootElement, GradeDetail grade) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("ATTEMPT"))
         throw new IllegalArgumentException();

      FullAttempt attempt = new FullAttempt();
      attempt.setId (loadId (attempt.getDataType(), rootElement));
      // The grade id comes from the enclosing grade detail passed in; the caller sets the same id
      // again after this returns.
      attempt.setGradeId (grade.getId());
      // SCORE has no fallback and must be numeric, as for group attempts.
      attempt.setScore (Float.parseFloat (XmlUtil.getValueElementValue (rootElement, "SCORE")));
      attempt.setGrade (XmlUtil.getValueElementValue (rootElement, "GRADE"));
      attempt.setAttemptDate (XmlUtil.parseDate (XmlUtil.getValueElementValue (rootElement, "DATEATTEMPTED")));
      attempt.setLinkRefId (XmlUtil.getValueElementValue (rootElement, "EXTERNALREF"));
      attempt.setAssignmentStudentComments (XmlUtil.getElementValue (rootElement, "STUDENTCOMMENTS"));
      attempt.setFeedbackToUser (XmlUtil.getElementValue (rootElement, "INSTRUCTORCOMMENTS"));
      attempt.setInstructorNotes (XmlUtil.getElementValue (rootElement, "INSTRUCTORNOTES"));
      // Comment visibility, latest and exempt flags each pass the attempt's current value as the
      // fallback to parseBoolean.
      attempt.setCommentPublic (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "COMMENTISPUBLIC"), attempt.isCommentPublic ()));
      attempt.setLatest (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "LATEST"), attempt.isLatest ()));
      attempt.setExempt (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "EXEMPT"), attempt.isExempt ()));
      // The status text is upper-cased before the lookup, matching the group attempt loader.
      final String status = XmlUtil.getValueElementValue (rootElement, "STATUS").toUpperCase();
      attempt.setStatus (AttemptStatus.valueByXmlName (status));

      // create reference to the linked assessment attempt, if present
      String strROId = XmlUtil.getValueElementValue (rootElement, "RESULTOBJECTID");
      // The assessment attempt id is typed with a DataType built from a class name string.
      attempt.setAssessmentAttemptId (XmlUtil.parseId (_pm.getContainer (), new DataType ("blackboard.data.qti.results.ResultObject"), strROId));

      // create reference to the linked group attempt, if present
      String strGroupAttemptId = XmlUtil.getValueElementValue (rootElement, "GROUP_ATTEMPT_ID");
      // GROUP_ATTEMPT_ID ties this attempt to a group attempt that the item's GROUPATTEMPTS
      // section may also list.
      attempt.setGroupAttemptId (XmlUtil.parseId (_pm.getContainer (), GroupAttempt.DATA_TYPE, strGroupAttemptId));

      // read submission property
      final Element bodyElement = XmlUtil.getFirstNamedElement (rootElement, "STUDENTSUBMISSION", false);
      if (bodyElement != null)
         attempt.setStudentSubmission (new FormattedText (XmlUtil.getElementValue (bodyElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue (bodyElement, "TYPE"))));

      return attempt;
   }

   private GradeHistoryEntry loadGradeHistoryEntry (final Element rootElement) throws PersistenceException
   {
      if (!rootElement.getNodeName().equals ("GRADE_HISTORY_ENTRY"))
         throw new IllegalArgumentException();

      // Unlike the other loaders, no id is read for a history entry; only its fields are copied.
      GradeHistoryEntry entry = new GradeHistoryEntry();
      entry.setGradableItemId (XmlUtil.parseId (_pm.getContainer (), GradableItem.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "GRADABLE_ITEM_ID")));
      entry.setUserId (XmlUtil.parseId (_pm.getContainer (), User.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "USERID")));
      entry.setUsername (XmlUtil.getValueElementValue (rootElement, "USERNAME"));
      entry.setLastname (XmlUtil.getValueElementValue (rootElement, "LASTNAME"));
      entry.setFirstname (XmlUtil.getValueElementValue (rootElement, "FIRSTNAME"));
      entry.setScore (XmlUtil.getValueElementValue (rootElement, "GRADE"));
      // The DELETE element gives the attempt-deleted flag and is parsed with the one-argument
      // parseBoolean.
      entry.setAttemptDeleted (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "DELETE")));
      entry.setForStudentComment (XmlUtil.getElementValue (rootElement, "FEEDBACK_TO_USER"));
      entry.setInstructorComment (XmlUtil.getElementValue (rootElement, "INSTRUCTOR_COMMENTS"));
      entry.setModifierIpAddress (XmlUtil.getValueElementValue (rootElement, "MODIFIER_ADDRESS"));
      // The attempt date falls back to null when no date is read.
      entry.setAttemptCreationDate (XmlUtil.parseDate (XmlUtil.getValueElementValue (rootElement, "DATEATTEMPTED"), null));
      entry.setDateLogged (XmlUtil.parseDate (XmlUtil.getValueElementValue (rootElement, "DATE_LOGGED")));
      String exempt = XmlUtil.getValueElementValue (rootElement, "EXEMPT");
      // Exempt is set only when the element has a value, so an empty one keeps the entry's own
      // default.
      if (StringUtil.notEmpty (exempt))
         entry.setExempt (XmlUtil.parseBoolean (exempt));

      String modifierId = XmlUtil.getValueElementValue (rootElement, "MODIFIER_ID");
      // The modifier's id and names are read only when MODIFIER_ID is non-empty; otherwise those
      // fields are left as constructed.
      if (modifierId.length() > 0)
      {
         entry.setModifierId (XmlUtil.parseId (_pm.getContainer (), User.DATA_TYPE, modifierId));
         entry.setModifierFirstname (XmlUtil.getValueElementValue (rootElement, "MODIFIER_FIRSTNAME"));
         entry.setModifierLastname (XmlUtil.getValueElementValue (rootElement, "MODIFIER_LASTNAME"));
         entry.setModifierUsername (XmlUtil.getValueElementValue (rootElement, "MODIFIER_USERNAME"));
      }

      String modifierRole = XmlUtil.getValueElementValue (rootElement, "MODIFIER_ROLE");
      // A non-empty role string is mapped to a role identifier through RoleUtil; an empty one
      // leaves the role unset.
      if (modifierRole.length() > 0)
         entry.setModifierRole (RoleUtil.getModifierRoleIdentifier (modifierRole));

      return entry;
   }

   private GradingPeriod loadGradingPeriod (final Element rootElement) throws PersistenceException
   {
      if (!rootElement.getNodeName().equals ("GRADING_PERIOD"))
         throw new IllegalArgumentException();

      GradingPeriod period = new GradingPeriod ();
      period.setId (loadId (period.getDataType(), rootElement));
      period.setTitle (XmlUtil.getValueElementValue (rootElement, "TITLE"));
      period.setDescription (XmlUtil.getElementValue (rootElement, "DESCRIPTION"));
      // Start and end dates fall back to null when no date is read.
      period.setStartDate (XmlUtil.parseDate (XmlUtil.getValueElementValue (rootElement, "START_DATE"), null));
      period.setEndDate (XmlUtil.parseDate (XmlUtil.getValueElementValue (rootElement, "END_DATE"), null));
      // POSITION is parsed with the one-argument parseInteger, with no current value as the
      // fallback.
      period.setPosition (XmlUtil.parseInteger (XmlUtil.getValueElementValue (rootElement, "POSITION")));
      return period;
   }

   private Id loadHiddenCourseUserId (final Element rootElement) throws PersistenceException
   {
      if (!rootElement.getNodeName().equals ("COURSEMEMBERSHIPID"))
         throw new IllegalArgumentException();

      // The id is the text of the COURSEMEMBERSHIPID element itself, typed as a course membership
      // id.
      return XmlUtil.parseId (_pm.getContainer (), CourseMembership.DATA_TYPE, XmlUtil.getValueElementValue (rootElement));
   }

   private GradebookStudentInfoLayout loadStudentInfoLayout (final Element rootElement) throws PersistenceException
   {
      if (!rootElement.getNodeName().equals ("STUDENT_INFO_LAYOUT"))
         throw new IllegalArgumentException();

      GradebookStudentInfoLayout layout = new GradebookStudentInfoLayout();
      layout.setId (loadId (layout.getDataType(), rootElement));
      layout.setAttributeName (XmlUtil.getValueElementValue (rootElement, "ATTRIBUTE_NAME"));
      // Visibility passes the layout's current value as the fallback to parseBoolean; the position
      // has no fallback.
      layout.setVisible (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "ISVISIBLE"), layout.isVisible()));
      layout.setPosition (XmlUtil.parseInteger (XmlUtil.getValueElementValue (rootElement, "POSITION")));
      return layout;
   }

   private CumulativeGradingFormula loadFormula (final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("FORMULA"))
         throw new IllegalArgumentException();

      CumulativeGradingFormula formula = new CumulativeGradingFormula();
      formula.setId (loadId (formula.getDataType(), rootElement));
      // The formula's target item id is typed as a gradable item id.
      formula.setItemId (XmlUtil.parseId (_pm.getContainer(), GradableItem.DATA_TYPE, XmlUtil.getValueElementValue (rootElement, "GRADABLE_ITEM_ID")));
      // The formula body is kept as the raw JSON string; aliases inside it are resolved through
      // the map built below.
      formula.setJsonFormula (XmlUtil.getElementValue (rootElement, "JSON_TEXT"));

      Element aliasesElement = XmlUtil.getFirstNamedElement (rootElement, "ALIASES", false);
      if (aliasesElement != null)
      {
         final Container c = _pm.getContainer();
         final Map<String,Id> aliases = formula.getAliases();
         NodeList entryNodeList = aliasesElement.getChildNodes();
         for (int i = 0; i < entryNodeList.getLength(); i++)
         {
            final Node node = entryNodeList.item(i);
            // For each ALIAS, the first of GRADABLE_ITEM_ID, CATEGORYID and GRADING_PERIODID whose
            // value matches EXTERNAL_ID_PATTERN decides the id's data type. For example,
            // GRADABLE_ITEM_ID "" with CATEGORYID "_5_1" gives a category id.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("ALIAS"))
            {
               final String alias = XmlUtil.getValueElementValue ((Element) node, "NAME");
               Id id;
               String strId;

               if ((strId = XmlUtil.getValueElementValue ((Element) node, "GRADABLE_ITEM_ID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, GradableItem.DATA_TYPE, strId);
               }
               else if ((strId = XmlUtil.getValueElementValue ((Element) node, "CATEGORYID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, GradebookType.DATA_TYPE, strId);
               }
               else if ((strId = XmlUtil.getValueElementValue ((Element) node, "GRADING_PERIODID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, GradingPeriod.DATA_TYPE, strId);
               }
               else
                  throw new IllegalArgumentException (alias);

               // Entries go into the map returned by getAliases(); a repeated alias name replaces
               // the earlier entry, as Map.put does.
               aliases.put (alias, id);
            }
         }
      }
      return formula;
   }

   private GradebookCustomView loadCustomView (final Element rootElement) throws IllegalArgumentException, PersistenceException
   {
      if (!rootElement.getNodeName().equals ("CUSTOM_VIEW"))
         throw new IllegalArgumentException();

      GradebookCustomView view = new GradebookCustomView();
      view.setId (loadId (view.getDataType(), rootElement));
      view.setTitle (XmlUtil.getValueElementValue (rootElement, "TITLE"));
      view.setDescription (XmlUtil.getElementValue (rootElement, "DESCRIPTION"));
      view.setJsonText (XmlUtil.getElementValue (rootElement, "JSON_TEXT"));
      // The one-letter VIEW_TYPE code is translated by getSmartViewTypeByValue, which defaults to
      // CUSTOM.
      view.setViewType(getSmartViewTypeByValue(XmlUtil.getValueElementValue (rootElement, "VIEW_TYPE")));
      // FAVORITE and CONTAINS_USERIDS use the one-argument parseBoolean, so no current value of
      // the view is offered as a fallback.
      view.setFavorite (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "FAVORITE")));
      view.setHasUserIds (XmlUtil.parseBoolean (XmlUtil.getValueElementValue (rootElement, "CONTAINS_USERIDS")));

      Element aliasesElement = XmlUtil.getFirstNamedElement (rootElement, "ALIASES", false);
      if (aliasesElement != null)
      {
         final Container c = _pm.getContainer();
         final Map<String,Id> aliases = view.getAliases();
         NodeList entryNodeList = aliasesElement.getChildNodes();
         for (int i = 0; i < entryNodeList.getLength(); i++)
         {
            final Node node = entryNodeList.item(i);
            // The alias rules are those of loadFormula, extended with group and course membership
            // ids, tried in the order written.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals ("ALIAS"))
            {
               final String alias = XmlUtil.getValueElementValue ((Element) node, "NAME");
               Id id;
               String strId;

               if ((strId = XmlUtil.getValueElementValue ((Element) node, "GRADABLE_ITEM_ID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, GradableItem.DATA_TYPE, strId);
               }
               else if ((strId = XmlUtil.getValueElementValue ((Element) node, "CATEGORYID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, GradebookType.DATA_TYPE, strId);
               }
               else if ((strId = XmlUtil.getValueElementValue ((Element) node, "GRADING_PERIODID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, GradingPeriod.DATA_TYPE, strId);
               }
               else if ((strId = XmlUtil.getValueElementValue ((Element) node, "GROUP_ID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, Group.DATA_TYPE, strId);
               }
               else if ((strId = XmlUtil.getValueElementValue ((Element) node, "COURSEMEMBERSHIPID")) != null && EXTERNAL_ID_PATTERN.matcher (strId).matches())
               {
                  id = XmlUtil.parseId (c, CourseMembership.DATA_TYPE, strId);
               }
               else
                  throw new IllegalArgumentException (alias);

               aliases.put (alias, id);
            }
         }
      }
      return view;
   }
   
    /**
     * "C" maps to CUSTOM and "S" to SYSTEM; any other value, including null, also maps to CUSTOM,
     * because equals is called on the constant.
     */
    public GradebookCustomView.SmartViewType getSmartViewTypeByValue(String valueStr) {
        if ("C".equals(valueStr)) {
            return GradebookCustomView.SmartViewType.CUSTOM;
        } else if ("S".equals(valueStr)) {
            return GradebookCustomView.SmartViewType.SYSTEM;
        } else {
            // for backwards compatibility
            return GradebookCustomView.SmartViewType.CUSTOM;
        }
    }  
}
