/*
 * Lists a user's top-level portfolios together with their legacy portfolios and turns each row
 * into a PortfolioView. Callers may store one name or description match with addCriteria, switch
 * it on with setCriteria, and choose a FilterType. The inner SearchQuery reads these outer fields
 * when it builds the SQL and binds parameters, so all of them must be set before the query runs.
 * The SQL is a UNION of two selects, and the bind order follows the order of their placeholders.
 * processRow uses the literal type column to choose the portfolio kind.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.platform.portfolio.Portfolio;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public final class PortfolioViewQuery
{
  private final SearchQuery _query;
  /**
   * Only setCriteria changes this flag, and addCriteria does not set it, so stored fragments are
   * used only after setCriteria(true).
   */
  private boolean _criteria;
  /**
   * The fragment for current portfolios (alias p); _legacyCritStr is the matching fragment for
   * legacy ones (alias f), and both bind the same _critValue. Each addCriteria call overwrites all
   * three, so only the last criterion is kept.
   */
  private String _critStr;
  private String _legacyCritStr;
  private String _critValue;

  private FilterType _filterType;

  public static enum FilterType
  {

    NOFILTER, NOSUBMISSIONS, SOMESUBMISSIONS, NOEVALUATIONS, SOMEEVALUATIONS
  }

  public PortfolioViewQuery(Id userId)
  {
    _query = new SearchQuery(userId);
    _filterType = FilterType.NOFILTER;
  }

  public SearchQuery getQuery()
  {
    return _query;
  }

  public void setCriteria(boolean bool)
  {
    _criteria = bool;
  }

  public boolean containsCriteria()
  {
    return _criteria;
  }

  /**
   * Maps the field and operator to a LIKE fragment and a pattern. For example, Contains with
   * "math" gives "%math%", StartsWith gives "math%", and Equals binds the value unchanged, so any
   * % or _ in it still act as wildcards. A null value becomes the text "null" through
   * String.valueOf.
   */
  public void addCriteria(SearchPortfolioField field, SearchOperator operator, Object value)
  {
    if (field == SearchPortfolioField.NAME) {
      switch (operator) {
      case Equals:
        _critStr = " AND p.title like ?";
        _legacyCritStr = " AND f.title like ?";
        _critValue = String.valueOf(value);
        break;
      case Contains:
        _critStr = " AND p.title like ?";
        _legacyCritStr = " AND f.title like ?";
        _critValue = "%" + String.valueOf(value) + "%";
        break;
      case StartsWith:
        _critStr = " AND p.title like ?";
        _legacyCritStr = " AND f.title like ?";
        _critValue = String.valueOf(value) + "%";
        break;
      default:
        // Every operator other than Equals, Contains and StartsWith is rejected before any state
        // changes.
        throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on"
            + "portfolio  criteria");
      }
    } else if (field == SearchPortfolioField.DESCRIPTION) {
      switch (operator) {
      case Equals:
        _critStr = " AND p.description like ?";
        _legacyCritStr = " AND f.description like ?";
        _critValue = String.valueOf(value);
        break;
      case Contains:
        _critStr = " AND p.description like ?";
        _legacyCritStr = " AND f.description like ?";
        _critValue = "%" + String.valueOf(value) + "%";
        break;
      case StartsWith:
        _critStr = " AND p.description like ?";
        _legacyCritStr = " AND f.description like ?";
        _critValue = String.valueOf(value) + "%";
        break;
      default:
        throw new IllegalArgumentException("cannot search using " + operator.name() + " operator on"
            + "portfolio  criteria");
      }
    }
  }

  public void setFilterType(FilterType filterType)
  {
    _filterType = filterType;
  }

  public enum SearchPortfolioField
  {
    NAME, DESCRIPTION;

    public String getName()
    {
      return super.name();
    }
  }

  /**
   * A non-static inner class, so it sees the outer criteria and filter values as they are when the
   * statement is prepared.
   */
  private class SearchQuery extends SelectQuery
  {
    private final Id _userId;

    private SearchQuery(Id userId)
    {
      _userId = userId;
    }

    @Override
    protected final Statement prepareStatement(Connection con)
        throws SQLException
    {
      PreparedStatement stmt = con.prepareStatement(getSql());
      // The binds follow the placeholder order in getSql: user id for p.users_pk1, the optional
      // pattern, user id for f.owner_users_pk1, then the optional legacy pattern. The filter
      // clauses add no placeholders.
      int index = 0;
      Bb5Util.setId(stmt, ++index, _userId);
      if (PortfolioViewQuery.this.containsCriteria()) {
        stmt.setString(++index, _critValue);
      }
      Bb5Util.setId(stmt, ++index, _userId);
      if (PortfolioViewQuery.this.containsCriteria()) {
        stmt.setString(++index, _critValue);
      }
      return stmt;
    }

    private String getSql()
    {

      StringBuilder sql = new StringBuilder();
      // The literal type is 1 for rows from prtfl and 2 for rows from pflio. processRow branches
      // on it.
      sql.append(" select p.title ptname, p.description ptdesc, p.basic_ind isBasic, p.available_ind ptavail, work_ctx_pk1 context, p.pk1 pkint, 1 type, ");

      // comment count
      sql.append(" (select count(pct.user_comment_pk1) from prtfl_comment pct where pct.prtfl_pk1 = p.pk1 )cnt, ");

      // submission count
      sql.append(" (select count(parent_pk1) from prtfl where parent_pk1 = p.pk1 and submission_date is not null )submission_cnt, ");

      // read count
      sql.append(" (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = pr.prtfl_pk1 and p2.parent_pk1 = p.pk1 and pr.published_ind= 'Y' and pr.read_ind = 'Y') read_cnt, ");

      // review count
      sql.append(" (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = pr.prtfl_pk1 and p2.parent_pk1 = p.pk1 and pr.published_ind= 'Y' )review_cnt ");

      // The right outer join keeps portfolios that have no template.
      sql.append(" from prtfl_tmplt pt right outer join prtfl p on pt.pk1=p.prtfl_tmplt_pk1 ");
      sql.append(" where p.users_pk1=? ");
      // Child rows (parent_pk1 set) are not listed themselves; the submission and review
      // subqueries count them instead.
      sql.append(" and p.parent_pk1 IS NULL ");

      if (PortfolioViewQuery.this.containsCriteria()) {
        sql.append(_critStr);
      }

      // The filters repeat the count subqueries because SELECT aliases cannot be referenced in
      // WHERE. The evaluation filters count all reviews, published or not, while review_cnt counts
      // only published ones.
      switch (_filterType)
      {
      case NOSUBMISSIONS:
        sql.append(" and (select count(parent_pk1) from prtfl where parent_pk1 = p.pk1 and submission_date is not null ) = 0 ");
        break;
      case SOMESUBMISSIONS:
        sql.append(" and (select count(parent_pk1) from prtfl where parent_pk1 = p.pk1 and submission_date is not null ) > 0 ");
        break;
      case NOEVALUATIONS:
        sql.append(" and (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = pr.prtfl_pk1 and p2.parent_pk1 = p.pk1) = 0 ");
        break;
      case SOMEEVALUATIONS:
        sql.append(" and (select count(pr.pk1) from prtfl_review pr, prtfl p2 where p2.pk1 = pr.prtfl_pk1 and p2.parent_pk1 = p.pk1) > 0 ");
        break;
      default:
        break;
      }

      // Both selects must return the same number of columns in the same order, so the legacy
      // select fills columns it lacks with NULL or constants.
      sql.append(" union ");

      sql.append(" select f.title ptname, f.description ptdesc, null isBasic, f.available_ind ptavail, 0 context, f.pk1 pkint, 2 type, ");
      // comment count
      sql.append(" (select count(pc.users_pk1) from pflio_comment pc where pc.pflio_pk1=f.pk1) cnt, ");

      // submission count
      sql.append(" NULL submission_cnt, ");

      // read count
      sql.append(" NULL read_cnt, ");

      // review count
      sql.append(" NULL review_cnt ");

      sql.append(" from pflio f");
      sql.append(" where f.owner_users_pk1=?");

      if (PortfolioViewQuery.this.containsCriteria()) {
        sql.append(_legacyCritStr);
      }

      if (_filterType != FilterType.NOFILTER) {
        // restrict any legacy portfolios as they have no submissions
        // and no reviews
        sql.append(" and 1 = 0 ");
      }

      return sql.toString();
    }

    @Override
    public void processRow(ResultSet rs)
        throws SQLException, PersistenceException
    {
      PortfolioView pView = new PortfolioView();
      pView.setName(rs.getString("ptname"));
      pView.setDescription(rs.getString("ptdesc"));
      // ptavail must be non-null, because equalsIgnoreCase is called on it directly.
      pView.setAvailabile(rs.getString("ptavail").equalsIgnoreCase("Y"));
      // The key is read as an int and always wrapped as a Portfolio id, legacy rows included.
      Id portfolioId = Id.generateId(Portfolio.DATA_TYPE, String.valueOf(rs.getInt("pkint")));
      pView.setPortfolioId(portfolioId);
      pView.setCommentCount(rs.getString("cnt"));
      pView.setSubmissionCount(rs.getString("submission_cnt"));
      // For legacy rows the read and review columns are NULL, and JDBC getInt returns 0 for them.
      pView.setReadCount(rs.getInt("read_cnt"));
      pView.setReviewCount(rs.getInt("review_cnt"));

      // legacy, basic portfolio, evaluation
      int type = rs.getInt("type");
      if (type == 1) {
        // isBasic is NULL for legacy rows, so it is read only for type 1.
        boolean isBasic = rs.getString("isBasic").equalsIgnoreCase("Y");
        if (!isBasic) {
          pView.setTypeEnum(PortfolioView.Type.EVAL_PORTFOLIO);
        } else if (isBasic) {
          pView.setTypeEnum(PortfolioView.Type.BASIC_PORTFOLIO);
        }
      } else if (type == 2) {
        pView.setTypeEnum(PortfolioView.Type.LEGACY_PORTFOLIO);
      }
      addResult(pView);
    }
  }

}
