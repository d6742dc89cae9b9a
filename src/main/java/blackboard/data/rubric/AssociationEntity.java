/*
 * Holds the id of the object a rubric is associated with, in one of four fields, one per Type.
 * setEntityId chooses the field from the id's data type through Type.fromDataType, and getEntityId
 * reads the fields back in a fixed order. isEntityObjectDataTypeSupported lets callers test an id
 * before setEntityId would reject it.
 */
package blackboard.data.rubric;

import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.portfolio.EPortfolioTemplate;

/**
 * An object a rubric is associated with (table association_entity): a goal, a goal activity, a
 * portfolio template or an evidence area template.
 */
public class AssociationEntity extends BaseAssociationEntity
{
  public static final DataType DATA_TYPE = new DataType(AssociationEntity.class);

  /**
   * The kinds of object, each with its data type and the mapping that holds its id. Only goals can
   * be the sub association of another association.
   */
  public enum Type
  {
    /**
     * The first two data types are built from class names given as strings, while the other two
     * use DATA_TYPE constants.
     */
    SOG( new DataType( "blackboard.platform.clp.sog.Sog" ), "sogId", true ),
    SOG_ACTIVITY( new DataType( "blackboard.platform.clp.sog.SogActivity" ), "sogActivityId", false ),
    EPORTFOLIO_TEMPLATE( EPortfolioTemplate.DATA_TYPE, "portfolioTemplateId", false ),
    EVIDENCE_AREA_TEMPLATE( EvidenceAreaTemplate.DATA_TYPE, "evidenceAreaTemplateId", false );

    private final DataType _dataType;
    private final String _mappingName;
    private final boolean _canBeSubAssoc;

    private Type( DataType dataType, String mappingName, boolean canBeSubAssoc )
    {
      _dataType = dataType;
      _mappingName = mappingName;
      _canBeSubAssoc = canBeSubAssoc;
    }

    public DataType getDataType()
    {
      return _dataType;
    }

    public String getMappingName()
    {
      return _mappingName;
    }

    public boolean getCanBeSubAssoc()
    {
      return _canBeSubAssoc;
    }

    /**
     * @return the type of that data type, or null
     */
    public static Type fromDataType( DataType dataType )
    {
      for ( Type type : values() )
      {
        // Compares data types with equals, so a data type built from the same class name matches,
        // and a data type that matches no constant returns null.
        if ( type._dataType.equals( dataType ) )
        {
          return type;
        }
      }
      return null;
    }
  }

  private Id _sogId;
  private Id _sogActivityId;
  private Id _portfolioTemplateId;
  private Id _evidenceAreaTemplateId;

  /**
   * Returns false for a null id rather than failing, whereas setEntityId calls getDataType on its
   * argument directly.
   */
  public static boolean isEntityObjectDataTypeSupported( Id entityObjectId )
  {
    return entityObjectId != null && Type.fromDataType( entityObjectId.getDataType() ) != null;
  }

  @Override
  public Id getEntityId()
  {
    // The fields are tried in the order sog, sog activity, portfolio template, so when several are
    // set the earliest wins. For example, with both _sogId and _portfolioTemplateId set, _sogId is
    // returned. When none of the first three is set, the evidence area field is returned as it is,
    // which may be null or unset.
    if ( isSet( _sogId ) )
    {
      return _sogId;
    }
    if ( isSet( _sogActivityId ) )
    {
      return _sogActivityId;
    }
    if ( isSet( _portfolioTemplateId ) )
    {
      return _portfolioTemplateId;
    }
    return _evidenceAreaTemplateId;
  }

  @Override
  public void setEntityId( Id entityId )
  {
    // A null entityId throws a NullPointerException here, before the type check runs.
    Type type = Type.fromDataType( entityId.getDataType() );
    if ( type == null )
    {
      throw new IllegalArgumentException( "Data type of the entity object id is not supported" );
    }
    // Only the field of the id's type is written, and an id stored earlier in another field stays.
    // getEntityId's order then decides which id is returned.
    switch ( type )
    {
      case SOG:
        _sogId = entityId;
        break;
      case SOG_ACTIVITY:
        _sogActivityId = entityId;
        break;
      case EPORTFOLIO_TEMPLATE:
        _portfolioTemplateId = entityId;
        break;
      // Reached only for EVIDENCE_AREA_TEMPLATE, because null types were rejected above and the
      // other three types have their own cases.
      default:
        _evidenceAreaTemplateId = entityId;
    }
  }

  public Id getSogId()
  {
    return _sogId;
  }

  public void setSogId( Id sogId )
  {
    _sogId = sogId;
  }

  public Id getSogActivityId()
  {
    return _sogActivityId;
  }

  public void setSogActivityId( Id sogActivityId )
  {
    _sogActivityId = sogActivityId;
  }

  public Id getPortfolioTemplateId()
  {
    return _portfolioTemplateId;
  }

  public void setPortfolioTemplateId( Id portfolioTemplateId )
  {
    _portfolioTemplateId = portfolioTemplateId;
  }

  public Id getEvidenceAreaTemplateId()
  {
    return _evidenceAreaTemplateId;
  }

  public void setEvidenceAreaTemplateId( Id evidenceAreaTemplateId )
  {
    _evidenceAreaTemplateId = evidenceAreaTemplateId;
  }
}
