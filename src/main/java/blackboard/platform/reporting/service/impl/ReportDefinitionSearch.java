/*
 * Builds a query for report definitions. It can be limited to a report type, to definitions
 * available in a work context, and to a tag or to untagged definitions. Text matching on name or
 * description is not done in SQL: each loaded row is checked in Java through a reflective accessor
 * and a string operator. Callers use createSearch, optionally set a tag filter, then call
 * getQuery. The two tag filters cancel each other, so the last one set wins.
 */
package blackboard.platform.reporting.service.impl;

import blackboard.data.IdentifiableDef;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.SimpleJoinQuery;
import blackboard.persist.impl.mapping.annotation.AnnotationMappingFactory;
import blackboard.persist.impl.mapping.query.DbObjectMapSubquery;
import blackboard.platform.query.Criteria;
import blackboard.platform.query.CriterionBuilder;
import blackboard.platform.reporting.ReportDefinition;
import blackboard.platform.reporting.ReportType;
import blackboard.platform.tagging.service.TagDbMap;
import blackboard.util.StringUtil;

import java.lang.reflect.Method;

public class ReportDefinitionSearch
{
	private SearchKey _key = null;
	private SearchOperator _op = null;
	private String _text = null;
	private String _tagFilter = null;
	private boolean _filterUntagged = false;
	private ReportType _type = null;
	private Id _workContextId = null;
	private SearchFilter _searchFilter = null;

	private static final String REPORT_DEF_ALIAS = "rd";
	private static final String REPORT_DEF_TYPE_ALIAS = "rdt";
	private static final String REPORT_DEF_TAG_ALIAS = "rdtg";
	private static final String TAG_ALIAS = "t";


	private ReportDefinitionSearch()
	{
		//do nothing
	}
	
	/**
	 * A null operator is allowed and simply means no text filter, since getQuery needs a key, an
	 * operator and non-empty text before it builds one.
	 */
	private static final ReportDefinitionSearch createSearch(SearchKey key, SearchOperator op, String text) throws IllegalArgumentException
	{
		if ((op != null) &&
            !op.textOperator())
		{
			throw new IllegalArgumentException("The operator must be a text operator");
		}
		
		ReportDefinitionSearch search = new ReportDefinitionSearch();
		search._key = key;
		search._op = op;
		search._text = text;
		return search;
	}

	/**
	 * With a valid work context the type is handed to LoadAvailableQuery; otherwise getBaseQuery
	 * applies it through a join.
	 */
	public static final ReportDefinitionSearch createSearch(ReportType type, Id workContextId, SearchKey key, SearchOperator op, String text) throws IllegalArgumentException
	{
		ReportDefinitionSearch search = createSearch(key, op, text);
		search._type = type;
		search._workContextId = workContextId;
		return search;
	}

	public void filterByTagged(String tag)
	{
		_filterUntagged = false;
		_tagFilter = tag;
	}

	public void filterByUntagged()
	{
		_tagFilter = null;
		_filterUntagged = true;
	}

	/**
	 * Both branches override addResult so rejected rows never reach the results. passesFilter
	 * reads _searchFilter only when rows arrive, which is after getQuery has set it.
	 */
	private SimpleJoinQuery getBaseQuery()
	{
		if (Id.isValid(_workContextId))
		{
			return new LoadAvailableQuery(_type, _workContextId)
			{
				protected void addResult(Object o)
				{
					if (passesFilter(o))
						super.addResult(o);
				}
			};
		}
		else
		{
			SimpleJoinQuery query = new SimpleJoinQuery(AnnotationMappingFactory.getMap(ReportDefinition.class), REPORT_DEF_ALIAS)
			{
				protected void addResult(Object o)
				{
					if (passesFilter(o))
						super.addResult(o);
				}
			};

			query.setSingleObject(true);

			if (null != _type)
			{
				// Inner join of the type table on its reportDefinitionId to the definition id,
				// keeping only rows whose type name equals the requested type's name.
				SimpleJoinQuery.Join join = query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTypeMappingFactory.getMap(), REPORT_DEF_TYPE_ALIAS, "reportDefinitionId", IdentifiableDef.ID, false);
				join.getCriteria().add(join.getCriteria().equal("name", _type.getName()));
			}
			return query;
		}
	}

	public SelectQuery getQuery()
	{
		SimpleJoinQuery query = getBaseQuery();

		// This is the only place _searchFilter is assigned, so text filtering applies only to
		// queries obtained through getQuery.
		if(null != _key && null != _op && StringUtil.notEmpty(_text))
		{
			_searchFilter = new SearchFilter(_key.getAccessorMethodName(), _text, _op);
		}

		if (_filterUntagged)
		{
			// Excludes every definition id that appears as reportDefinitionId in the tag link
			// table, using a NOT IN subquery.
			DbObjectMapSubquery subQuery = new DbObjectMapSubquery(query, ReportDefinitionTagMappingFactory.getMap(), REPORT_DEF_TAG_ALIAS, ReportDefinitionTagDef.REPORT_DEF_ID);
			Criteria crit = query.getCriteria();
			crit.add(crit.not(crit.in(IdentifiableDef.ID, new Object[]{subQuery})));
		}
		else if (StringUtil.notEmpty(_tagFilter))
		{
			// Joins the link table and then the tag table, and keeps definitions having a tag
			// whose value equals the filter exactly.
			query.addJoin(SimpleJoinQuery.JoinType.Inner, ReportDefinitionTagMappingFactory.getMap(), REPORT_DEF_TAG_ALIAS, ReportDefinitionTagDef.REPORT_DEF_ID, IdentifiableDef.ID, false);
			query.addJoin(SimpleJoinQuery.JoinType.Inner, TagDbMap.MAP, TAG_ALIAS, IdentifiableDef.ID, REPORT_DEF_TAG_ALIAS, ReportDefinitionTagDef.TAG_ID, false);
			CriterionBuilder builder = query.getCriteria().createBuilder(TAG_ALIAS);
			query.getCriteria().add(builder.equal("value", _tagFilter));
		}

		return query;
	}

	private boolean passesFilter(Object o)
	{
		if(null != _searchFilter)
		{
			return _searchFilter.passes((ReportDefinition)o);
		}
		else
		{
			return true;
		}
	}

	/**
	 * The accessor name drives the reflective lookup in SearchFilter; the attribute name is not
	 * used in this class.
	 */
	public enum SearchKey
	{
		Name("name", "getName"),
		Description("description", "getDescription");

		private final String _attrName;
		private final String _accessorMethodName;

		SearchKey(String attrName, String accessorMethodName)
		{
			_attrName = attrName;
			_accessorMethodName = accessorMethodName;
		}

		/**
		 * Returns the constant's name, such as "Name", not the attribute name "name".
		 */
		public String getName()
		{
			return name();
		}

		public String getAttributeName()
		{
			return _attrName;
		}

		public String getAccessorMethodName()
		{
			return _accessorMethodName;
		}
	}

	private abstract class StringFilterOperator implements FilterOperator<String>
	{
		protected String _searchString;

		private StringFilterOperator(String searchString)
		{
			_searchString = searchString;
		}
	}

	private class StringEqualityFilterOperator extends StringFilterOperator
	{
		public StringEqualityFilterOperator(String searchString)
		{
			super(searchString);
		}

		public boolean passes(String data)
		{
			// Case-insensitive; a null value fails because equalsIgnoreCase(null) is false.
			return _searchString.equalsIgnoreCase(data);
		}
	}

	private class StringContainsFilterOperator extends StringFilterOperator
	{
		public StringContainsFilterOperator(String searchString)
		{
			super(searchString);
		}

		/**
		 * Case-insensitive, for example "Grade Report" contains "grade"; null values never pass.
		 */
		public boolean passes(String data)
		{
			return null != data && data.toLowerCase().contains(_searchString.toLowerCase());
		}
	}

	private class StringStartsWithFilterOperator extends StringFilterOperator
	{
		public StringStartsWithFilterOperator(String searchString)
		{
			super(searchString);
		}

		public boolean passes(String data)
		{
			return null != data && data.toLowerCase().startsWith(_searchString.toLowerCase());
		}
	}

	/**
	 * Ignores the search string and passes any non-empty value.
	 */
	private class StringNotBlankFilterOperator extends StringFilterOperator
	{
		public StringNotBlankFilterOperator(String searchString)
		{
			super(searchString);
		}

		public boolean passes(String data)
		{
			return StringUtil.notEmpty(data);
		}
	}

	/**
	 * The accessor is looked up once on ReportDefinition. An unknown accessor name, a null string
	 * or operator, or an operator outside Equals, Contains, StartsWith and NotBlank each throw
	 * IllegalArgumentException.
	 */
	private class SearchFilter
	{
		private final Method _accessorMethod;
		private final FilterOperator<String> _filterOperator;

		public SearchFilter(String accessorMethodName, String searchString, SearchOperator searchOperator)
		{
			try
			{
				_accessorMethod = ReportDefinition.class.getMethod(accessorMethodName);
			}
			catch (NoSuchMethodException e)
			{
				throw new IllegalArgumentException(accessorMethodName);
			}

			if (null != searchString && null != searchOperator)
			{
				switch (searchOperator)
				{
					case Equals:
						_filterOperator = new StringEqualityFilterOperator(searchString);
						break;
					case Contains:
						_filterOperator = new StringContainsFilterOperator(searchString);
						break;
					case StartsWith:
						_filterOperator = new StringStartsWithFilterOperator(searchString);
						break;
					case NotBlank:
						_filterOperator = new StringNotBlankFilterOperator(searchString);
						break;
					default:
						throw new IllegalArgumentException(searchOperator.name());
				}
			}
			else
			{
                throw new IllegalArgumentException();
			}
		}

		protected boolean passes(ReportDefinition rd)
		{
			try
			{
				// The accessor must return a String. Any reflection or cast failure is rethrown
				// unchecked and stops the query.
				String value = (String)_accessorMethod.invoke(rd);
				return _filterOperator.passes(value);
			}
			catch (Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	private interface FilterOperator<T>
	{
		boolean passes(T data);
	}
}
