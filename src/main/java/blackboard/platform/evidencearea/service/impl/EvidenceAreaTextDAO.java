/*
 * Supplies one shared SimpleDAO for EvidenceAreaText, whose column map comes from that class's
 * annotations; the constructor is private, so callers reach it only through getInstance.
 */
package blackboard.platform.evidencearea.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.dao.impl.SimpleDAO;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;

public class EvidenceAreaTextDAO extends SimpleDAO<EvidenceAreaText>
{

  private static final EvidenceAreaTextDAO INSTANCE = new EvidenceAreaTextDAO();

  protected static final DbObjectMap MAP = AnnotationMappingFactory.getMap(EvidenceAreaText.class);

  public static final EvidenceAreaTextDAO getInstance()
  {
    return INSTANCE;
  }

  private EvidenceAreaTextDAO()
  {
    super(EvidenceAreaText.class);
  }
  
  protected interface Def extends IdentifiableDef
  {
    /**
     * Property name for the evidence content reference that each EvidenceAreaText row holds.
     */
    public static final String CONTENT_ID = "artifactContentId";
  }

}
