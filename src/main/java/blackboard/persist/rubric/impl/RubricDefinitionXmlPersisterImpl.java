/*
 * Serializes rubric definitions into a DOM document, either as one rubric under a single Rubric
 * root or as many rubrics under a LEARNRUBRICS root. Both public entry points create their root,
 * attach it to the document and hand an element to the private persist. The private persist writes
 * the rubric's scalar fields, a DATES block and a RubricRows grid. The Rubric object supplies the
 * header fields while the RubricDefinition supplies rows, columns and cells, so both must describe
 * the same rubric. The isLearnRubric flag only drops WorkContextId.
 */
package blackboard.persist.rubric.impl;

import blackboard.data.rubric.Rubric;
import blackboard.data.rubric.RubricCell;
import blackboard.data.rubric.RubricColumn;
import blackboard.data.rubric.RubricRow;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.rubric.RubricDefinitionXmlPersister;
import blackboard.platform.rubric.RubricDefinitionFactory;
import blackboard.platform.rubric.common.RubricDefinition;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RubricDefinitionXmlPersisterImpl extends BaseXmlPersister implements RubricDefinitionXmlPersister, RubricDefinitionXmlDef
{

  /**
   * Writes one rubric as the document element, including WorkContextId. The document must not
   * already have an element child, because a DOM Document accepts only one, so appendChild would
   * fail.
   */
  @Override
  public Element persist(final RubricDefinition rubricDefinition, final Document doc)
  {
    Rubric rubric = rubricDefinition.getRubric();
    Element rootElement = XmlUtil.buildElement(doc, "Rubric", null);
    doc.appendChild(rootElement);
    return persist(rubricDefinition, doc, rubric, rootElement, false /*isLearnRubric*/);
  }

  /**
   * Writes every given rubric under one LEARNRUBRICS root. An empty list yields just the empty
   * root, and the single-root rule on doc applies here too.
   */
  @Override
  public Element persistLearnRubrics(final List<Rubric> rubrics, final Document doc)
      throws PersistenceException
  {
    Element rootElement = XmlUtil.buildElement(doc, "LEARNRUBRICS", null);
    doc.appendChild(rootElement);

    // Loop through the rubrics and build a rubric def for each so that we can use that for persisting.
    for(Rubric rubric : rubrics)
    {
      // The definition is loaded again by the rubric's id, so rows and cells come from the factory
      // while header fields come from the Rubric passed in.
      RubricDefinition rubricDef = RubricDefinitionFactory.getInstance().getRubricDefinitionByRubricId(rubric.getId());

      Element rubricElement = XmlUtil.buildChildElement(doc, rootElement, "Rubric", null);
      // Each rubric element gets its id through the inherited persistId before the shared fields
      // are written; WorkContextId is left out for these.
      this.persistId(rubric, rubricElement);

      this.persist(rubricDef, doc, rubric, rubricElement, true /*isLearnRubric*/);
    }
    return rootElement;
  }

  /**
   * Fills the given element in place and returns that same element.
   */
  private Element persist(final RubricDefinition rubricDefinition, final Document doc, final Rubric rubric, final Element rootElement, final boolean isLearnRubric)
  {

    XmlUtil.buildChildValueElement(doc, rootElement, "Title", rubric.getTitle());
    if( !isLearnRubric )
    {
      XmlUtil.buildChildValueElement(doc, rootElement, "WorkContextId", rubric.getWorkContextId().toExternalString());
    }
    XmlUtil.buildChildValueElement(doc, rootElement, "Description", rubric.getDescription());
    XmlUtil.buildChildValueElement(doc, rootElement, "ContactName", rubric.getContactName());
    XmlUtil.buildChildValueElement(doc, rootElement, "Version", Integer.toString(rubric.getVersion()));
    XmlUtil.buildChildValueElement(doc, rootElement, "CreatorId", rubric.getCreatorId().toExternalString());
    XmlUtil.buildChildValueElement(doc, rootElement, "Type", rubric.getType().toString());
    XmlUtil.buildChildValueElement(doc, rootElement, "Status", rubric.getStatus().toString());
    XmlUtil.buildChildValueElement(doc, rootElement, "Public", Boolean.toString(rubric.getPublic()));
    XmlUtil.buildChildValueElement(doc, rootElement, "DeletedIndicator", Boolean.toString(rubric.getDeleted()));
    XmlUtil.buildChildValueElement(doc, rootElement, "MaxValue", rubric.getMaxValue().toString());
    XmlUtil.buildChildValueElement(doc, rootElement, "Keywords", rubric.getKeywords());

    Element datesElement = XmlUtil.buildChildElement(doc, rootElement, "DATES", null);

    XmlUtil.buildChildValueElement(doc, datesElement, "CREATED", XmlUtil.formatDate(rubric.getCreationDate()));
    XmlUtil.buildChildValueElement(doc, datesElement, "UPDATED", XmlUtil.formatDate(rubric.getModifiedDate()));

    Element rowsElement = XmlUtil.buildChildElement(doc, rootElement, "RubricRows", null);

    List<RubricRow> rows = rubricDefinition.getRowList();
    for( RubricRow row : rows )
    {
      Element rowElement = XmlUtil.buildChildElement(doc, rowsElement, "Row", null);

      XmlUtil.buildChildValueElement(doc, rowElement, "Header", row.getHeader());
      XmlUtil.buildChildValueElement(doc, rowElement, "Position", row.getPosition().toString());

      Element columnsElement = XmlUtil.buildChildElement(doc, rowElement, "RubricColumns", null);

      // Every column of the definition is written again under every row, and the cell for that
      // pair nests inside the column; 3 rows and 4 columns give 12 Column elements.
      List<RubricColumn> columns = rubricDefinition.getColumnList();
      for( RubricColumn column : columns )
      {
        Element columnElement = XmlUtil.buildChildElement(doc, columnsElement, "Column", null);

        XmlUtil.buildChildValueElement(doc, columnElement, "Header", column.getHeader());
        XmlUtil.buildChildValueElement(doc, columnElement, "Position", column.getPosition().toString());

        // A cell may or may not exist for a given row and column.
        RubricCell cell = rubricDefinition.getRubricCellByRowAndColumnId(row.getId(), column.getId());

        // A missing cell still leaves the Column element with its Header and Position, just
        // without a Cell child.
        if( null == cell )
        {
          continue;
        }

        Element cellElement = XmlUtil.buildChildElement(doc, columnElement, "Cell", null);

        XmlUtil.buildChildValueElement(doc, cellElement, "CellDescription", cell.getDescription());
        // Each numeric value is written only when set, so a cell may carry any mix of
        // NumericPoints and a start or end range, or only its description.
        if( null != cell.getNumericPoints() )
        {
          XmlUtil.buildChildValueElement(doc, cellElement, "NumericPoints", cell.getNumericPoints().toString());
        }
        if( null != cell.getStartPointRange() )
        {
          XmlUtil.buildChildValueElement(doc, cellElement, "NumericStartPointRange", cell.getStartPointRange().toString());
        }
        if( null != cell.getEndPointRange() )
        {
          XmlUtil.buildChildValueElement(doc, cellElement, "NumericEndPointRange", cell.getEndPointRange().toString());
        }
      }
    }
    return rootElement;
  }
}
