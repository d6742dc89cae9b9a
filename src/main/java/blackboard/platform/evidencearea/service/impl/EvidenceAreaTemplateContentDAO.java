/*
 * Loads the content entries of one evidence area template, in display order, through a single
 * shared DAO built on SimpleDAO, with a table map derived from annotations.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.Id;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.platform.evidencearea.EvidenceAreaTemplateContent;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.OrderBy;

import java.util.List;

/**
 * The data access object for Evidence Area Template Content.
 * 
 */
public class EvidenceAreaTemplateContentDAO extends SimpleDAO<EvidenceAreaTemplateContent>
{

  private static final EvidenceAreaTemplateContentDAO INSTANCE = new EvidenceAreaTemplateContentDAO();
  protected static final DbObjectMap MAP = AnnotationMappingFactory
    .getMap(EvidenceAreaTemplateContent.class);

  /**
   * Return the static instance of this DAO
   */
  public static final EvidenceAreaTemplateContentDAO getInstance()
  {
    return INSTANCE;
  }

  private EvidenceAreaTemplateContentDAO()
  {
    super(EvidenceAreaTemplateContent.class);
  }

  /**
   * Returns a List of all the EvidenceAreaTemplateContent objects for a given template.
   */
  public List<EvidenceAreaTemplateContent> getByTemplateId(Id templateId)
  {
    SimpleSelectQuery q = new SimpleSelectQuery(MAP);
    Criteria c = q.getCriteria();
    // Restricts the rows to the given template.
    c.add(c.createBuilder().equal(Def.TEMPLATE_ID, templateId));
    OrderBy o = q.getOrderBy();
    // Sorts ascending on displayOrder so callers receive the entries in the order they are shown.
    // This query sets no tie-break for equal values.
    o.add(o.ascending(Def.DISPLAY_ORDER));

    return getDAOSupport().loadList(q);
  }

  /**
   * Mapped property names for the content rows. Of these, this class uses only TEMPLATE_ID and
   * DISPLAY_ORDER.
   */
  protected interface Def extends IdentifiableDef
  {
    static final String TEMPLATE_ID = "templateId";
    static final String DISPLAY_ORDER = "displayOrder";
    static final String TYPE = "type";
    static final String LABEL = "label";
    static final String INSTRUCTIONS = "instructions";
    static final String INSTRUCTION_VISIBLE = "instructionVisible";
  }
}
