/*
 * Wraps an InstrumentResponseQuery for one user and instrument type, and turns search conditions
 * on title or description into criteria on that query. Callers build it, call addCriteria as
 * needed, then run the query returned by getQuery. Criteria must be added before the query
 * prepares its statement, because prepareStatement reads them at that point.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

/**
 * A class to define the search criteria for an instrument response
 */
public class InstrumentResponseSearch {

  private final InstrumentResponseQuery _query;
  /**
   * Kept so that addCriteria can choose the template alias; it is the same type the query was
   * built with.
   */
  private final InstrumentResponseQuery.QueryType _searchType;

  /**
   * Get the query allowing for search criteria after set up
   * @return declared SelectQuery
   */
  public SelectQuery getQuery()
  {
    // Returns the live query rather than a snapshot, so criteria added later through addCriteria
    // still take effect.
    return _query;
  }

  /**
   * Constructor assigning member variables
   * @param searchType - eportfolio, evidence area or all instrument types
   * @param userId - id for unmarshalling query
   */
  public InstrumentResponseSearch(InstrumentResponseQuery.QueryType searchType, Id userId) {
    // Applies the same argument checks as the query constructor, so bad input fails before the
    // query is built.
    if (searchType == null || userId == null || !userId.isSet()) throw new IllegalArgumentException();

    _searchType = searchType;
    _query = new InstrumentResponseQuery( _searchType, userId );
  }

  /**
   * Allows for adding search criteria
   * @param field - the field to search on
   * @param operator - the operator helping define the search
   * @param value - value to search on
   */
  public void addCriteria( SearchField field, SearchOperator operator, Object value ) {
    // Every call adds to the same Criteria object that the query holds.
    final Criteria c = _query.getCriteria();
    switch(_searchType) {
      case PORTFOLIO:
        // Single-type searches use the pt or eat alias that the query registered, together with
        // that template's field definition.
        SearchUtil.addCriteria( c,
                                c.createBuilder(InstrumentResponseQuery.PORTFOLIO_TEMPLATE_ALIAS),
                                field.getEPortfolioTemplateSearchDefinition(),
                                operator,
                                value );
        break;
      case EVIDENCE_AREA:
        SearchUtil.addCriteria( c,
                                c.createBuilder(InstrumentResponseQuery.EVIDENCE_AREA_TEMPLATE_ALIAS),
                                field.getEvidenceAreaTemplateSearchDefinition(),
                                operator,
                                value );

        break;
      case ALL:
        // A row carries only one of the two templates, so both template definitions and both
        // aliases are passed to addOrCriteria; one call then covers rows of either kind.
        SearchUtil.addOrCriteria( c,
                                  field.getEPortfolioTemplateSearchDefinition(),
                                  c.createBuilder(InstrumentResponseQuery.PORTFOLIO_TEMPLATE_ALIAS),
                                  field.getEvidenceAreaTemplateSearchDefinition(),
                                  c.createBuilder(InstrumentResponseQuery.EVIDENCE_AREA_TEMPLATE_ALIAS),
                                  operator,
                                  value);
        break;
      default:
        // Reached only if a QueryType constant is added without a case above.
        throw new IllegalArgumentException();
    }
  }

  /**
   * The enum of searchable fields
   */
  public enum SearchField {
    /**
     * Each constant carries a column name and data type for each template map, so the two maps may
     * use different columns; TITLE and DESCRIPTION currently use the same name for both.
     */
    TITLE(  "title",       SearchUtil.SearchFieldDefinition.DataType.STRING,
            "title",       SearchUtil.SearchFieldDefinition.DataType.STRING ),
    DESCRIPTION   ( "description",   SearchUtil.SearchFieldDefinition.DataType.STRING,
                    "description",   SearchUtil.SearchFieldDefinition.DataType.STRING );

    private SearchUtil.SearchFieldDefinition _ePortfolioTemplateSearchDefinition;
    private SearchUtil.SearchFieldDefinition _evidenceAreaTemplateSearchDefinition;

    private SearchField( String ePortfolioTemplateDef, SearchUtil.SearchFieldDefinition.DataType _ePortfolioTemplateDataType,
                         String evidenceAreaTemplateDef, SearchUtil.SearchFieldDefinition.DataType _evidenceAreaTemplateDataType ) {
      _ePortfolioTemplateSearchDefinition =
        new SearchUtil.SearchFieldDefinition( ePortfolioTemplateDef, _ePortfolioTemplateDataType );
      _evidenceAreaTemplateSearchDefinition =
        new SearchUtil.SearchFieldDefinition( evidenceAreaTemplateDef, _evidenceAreaTemplateDataType );
    }

    /**
     * Private, yet still readable from the enclosing class, which is where addCriteria calls them.
     */
    private SearchUtil.SearchFieldDefinition getEPortfolioTemplateSearchDefinition() {
      return _ePortfolioTemplateSearchDefinition;
    }
    private SearchUtil.SearchFieldDefinition getEvidenceAreaTemplateSearchDefinition() {
      return _evidenceAreaTemplateSearchDefinition;
    }
  }
}
