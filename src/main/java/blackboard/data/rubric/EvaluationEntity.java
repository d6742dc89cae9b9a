/*
 * Records the object that a rubric link evaluates, holding either a portfolio id or an evidence
 * area id in separate fields. setEntityId picks the field from the id's data type through
 * Type.fromDataType and throws for any other type. getEntityId returns the portfolio id when it is
 * set and the evidence area id otherwise.
 */
package blackboard.data.rubric;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.portfolio.Portfolio;

/**
 * An object that is evaluated through a rubric link (table evaluation_entity): a portfolio or an
 * evidence area.
 */
public class EvaluationEntity extends BaseAssociationEntity
{
  public static final DataType DATA_TYPE = new DataType(EvaluationEntity.class);

  /**
   * The kinds of object, each with its data type and the mapping that holds its id.
   */
  public enum Type
  {
    EPORTFOLIO( Portfolio.DATA_TYPE, "portfolioId" ),
    EVIDENCE_AREA( EvidenceArea.DATA_TYPE, "evidenceAreaId" );

    private final DataType _dataType;
    private final String _mappingName;

    private Type( DataType dataType, String mappingName )
    {
      _dataType = dataType;
      _mappingName = mappingName;
    }

    public DataType getDataType()
    {
      return _dataType;
    }

    public String getMappingName()
    {
      return _mappingName;
    }

    /**
     * @return the type of that data type, or null
     */
    public static Type fromDataType( DataType dataType )
    {
      for ( Type type : values() )
      {
        if ( type._dataType.equals( dataType ) )
        {
          return type;
        }
      }
      return null;
    }
  }

  private Id _portfolioId;
  private Id _evidenceAreaId;

  /**
   * Accepts null and returns false for it, so callers can check an id before setEntityId, which
   * throws for an unsupported type.
   */
  public static boolean isEntityObjectDataTypeSupported( Id entityObjectId )
  {
    return entityObjectId != null && Type.fromDataType( entityObjectId.getDataType() ) != null;
  }

  @Override
  public Id getEntityId()
  {
    // If both fields are set, the portfolio id wins. If neither is set, the evidence area field is
    // returned as it is, which may be null.
    return isSet( _portfolioId ) ? _portfolioId : _evidenceAreaId;
  }

  @Override
  public void setEntityId( Id entityId )
  {
    Type type = Type.fromDataType( entityId.getDataType() );
    if ( type == null )
    {
      throw new IllegalArgumentException( "Data type of the entity object id is not supported" );
    }
    // Any type other than EPORTFOLIO can only be EVIDENCE_AREA here, because a null type was
    // rejected above. Writing one field leaves any id already stored in the other.
    if ( type == Type.EPORTFOLIO )
    {
      _portfolioId = entityId;
    }
    else
    {
      _evidenceAreaId = entityId;
    }
  }

  public Id getPortfolioId()
  {
    return _portfolioId;
  }

  public void setPortfolioId( Id portfolioId )
  {
    _portfolioId = portfolioId;
  }

  public Id getEvidenceAreaId()
  {
    return _evidenceAreaId;
  }

  public void setEvidenceAreaId( Id evidenceAreaId )
  {
    _evidenceAreaId = evidenceAreaId;
  }
}
