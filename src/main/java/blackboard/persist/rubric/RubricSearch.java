package blackboard.persist.rubric;

import blackboard.base.NestedRuntimeException;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleSelectQuery;
import blackboard.persist.metadata.PropertyAttributeDefinition;
import blackboard.persist.rubric.impl.RubricMappingFactory;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.Criterion;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.workctx.WorkContext;
import blackboard.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Class used to generate query to search for public rubrics.
 */
public class RubricSearch
{
  private static final String RUBRIC_ALIAS = "r";

  private final SelectQuery _query;

  /**
   * Default constructor creates this Search with no Course context annotation.
   * this query will not pick up any rubrics created in a course
   */
  public RubricSearch()
  {
    // Passing null skips the work context criterion, so only the public and not-deleted checks are
    // built.
    this(null);
  }

  /**
   * Constructor.  Creates this search, additionally matching rubrics of the given work context.
   * @param workContextId if not empty, also match rubrics belonging to this work context ID
   */
  public RubricSearch(String workContextId)
  {
    // The query is built once and is final. Search parameters added later go into its criteria.
    _query = new RubricPickerQuery(workContextId);
  }

  /**
   * Returns the query associated with this search.
   *
   * @return query associated with this search
   */
  public SelectQuery getQuery()
  {
    return _query;
  }

  /**
   * Adds search parameter to this query.
   *
   * @param key   key to add to this query
   * @param value value to use when adding this key to the query
   * @param operator the operator that the query will use w/ this key and value
   */
  public void addSearchParameter(SearchKey key, Object value, SearchOperator operator)
  {
    // verify that the SearchKey can be used w/ the operator.
    if (!key.allowsOperator(operator))
    {
      // Rejects a key and operator pair whose value type does not support that operator, before
      // any criterion is built.
      throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on " + key.name());
    }

    final Criteria c = _query.getCriteria();
    final CriterionBuilder cb = c.createBuilder(RUBRIC_ALIAS);
    // Each parameter becomes its own criterion on the rubric alias, wrapping the single value in
    // the array that buildCriteria expects.
    c.add(operator.buildCriteria(cb, key.getAttributeKey(), new Object[] { value } ));
  }

  /**
   * Enumeration of keys supported by this query.
   */
  public static enum SearchKey
  {
    Title("title", PropertyAttributeDefinition.ValueType.MediumString),
    Description("description", PropertyAttributeDefinition.ValueType.MediumString),
    CreationDate("creationDate", PropertyAttributeDefinition.ValueType.Date),
    Keywords("keywords", PropertyAttributeDefinition.ValueType.MediumString);

    private String _attributeKey;
    private PropertyAttributeDefinition.ValueType _dataType;

    private SearchKey(String attributeKey, PropertyAttributeDefinition.ValueType dataType)
    {
      // Every constant must supply both an attribute key and a value type. A null makes enum
      // initialisation fail with IllegalArgumentException.
      if (attributeKey == null || dataType == null)
      {
        throw new IllegalArgumentException();
      }
      _attributeKey = attributeKey;
      _dataType = dataType;
    }

    public String getName()
    {
      return name();
    }

    private String getAttributeKey()
    {
      return _attributeKey;
    }

    /**
     * Only string, date and numeric types are restricted. Any other value type accepts every
     * operator.
     */
    private boolean allowsOperator(SearchOperator operator)
    {
      if (isString())
      {
        return operator.textOperator();
      }
      else if (isDate())
      {
        return operator.dateOperator();
      }
      else if (isNumeric())
      {
        return operator.numericOperator();
      }
      return true;
    }

    private boolean isString()
    {
      // UniqueId is treated as text, so it accepts text operators only.
      return _dataType == PropertyAttributeDefinition.ValueType.ShortString ||
             _dataType == PropertyAttributeDefinition.ValueType.MediumString ||
             _dataType == PropertyAttributeDefinition.ValueType.LongString ||
             _dataType == PropertyAttributeDefinition.ValueType.UniqueId;
    }

    private boolean isDate()
    {
      return _dataType == PropertyAttributeDefinition.ValueType.Date;
    }

    private boolean isNumeric()
    {
      return _dataType == PropertyAttributeDefinition.ValueType.Integer ||
             _dataType == PropertyAttributeDefinition.ValueType.Long ||
             _dataType == PropertyAttributeDefinition.ValueType.Float;
    }
  }

  private static final class RubricPickerQuery extends SimpleSelectQuery
  {
    /**
     * Constructor for query.
     */
    private RubricPickerQuery(String workContextId)
    {
      super(RubricMappingFactory.getMap(), RUBRIC_ALIAS);

      CriterionBuilder cb = getCriteria().createBuilder();

      List<Criterion> criterionList = new ArrayList();

      //Match public rubrics
      criterionList.add(cb.equal("public", Boolean.TRUE));
      //Always require rubrics that are not deleted
      getCriteria().add(cb.equal("deleted", Boolean.FALSE));

      //Match rubrics of the given work context
      Id wrkCtxId = null;
      // A null or empty id adds no work context criterion.
      if (StringUtil.notEmpty(workContextId))
      {
        try
        {
          wrkCtxId = Id.generateId(WorkContext.DATA_TYPE, workContextId);
          criterionList.add(cb.equal("workContextId", wrkCtxId));
        }
        catch (Exception exc)
        {
          // A malformed id surfaces as an unchecked NestedRuntimeException from the constructor,
          // wrapping the original exception.
          throw new NestedRuntimeException("id generation failed", exc);
        }
      }

      // combine the individual critera into a composite OR
      Criterion[] checks = criterionList.toArray(new Criterion[criterionList.size()]);
      // The public and work context checks go into one OR group, so a rubric matching any of them
      // is included.
      getCriteria().add(cb.or(checks));
    }

  }

}
