/*
 * Lists the portfolios and folders shared with a user. With no parent id it returns shared current
 * and legacy portfolios that the user has not filed into one of their own folders, plus the user's
 * own top-level folders. With a parent id it returns the shared portfolios filed in that folder,
 * with their association ids, plus the user's subfolders of it. Criteria added through addCriteria
 * are built on alias p and appended to both portfolio selects, but the folder select is never
 * filtered. Each row becomes a ReceivedPortfolioView whose type comes from a constant name written
 * into the SQL.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.ConstraintViolationException;
import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.SearchOperator;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.SelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.portfolio.service.impl.PortfolioDbMap;
import blackboard.platform.portfolio.service.impl.PortfolioFolderDbMap;
import blackboard.platform.query.BindIndex;
import blackboard.platform.query.Criteria;
import blackboard.util.SearchUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Query to get a list of portfolios and folders shared with a user.
 */
public class ReceivedPortfolioSearch
{
  private final SearchQuery _query;

  public SelectQuery getQuery()
  {
    return _query;
  }

  public ReceivedPortfolioSearch(Id userId, Id parentId)
  {
    // The user id must be set, but the parent id may be null, which selects the root listing.
    if (userId == null || !userId.isSet()) throw new IllegalArgumentException();
    _query = new SearchQuery(userId, parentId);
  }

  /**
   * The criterion goes into the shared Criteria of the query, using alias p and the column
   * definition of the field. prepareStatement later writes its SQL twice and binds its values
   * twice.
   */
  public void addCriteria(SearchField field, SearchOperator operator, Object value)
  {
    Criteria c = _query.getCriteria();
    SearchUtil.addCriteria(c, c.createBuilder("p"), field.getSearchFieldDefinition(), operator, value);
  }

  public enum SearchField
  {
    /**
     * NAME matches the title column and DESCRIPTION the description column, both compared as
     * strings.
     */
    NAME(new SearchUtil.SearchFieldDefinition("title", SearchUtil.SearchFieldDefinition.DataType.STRING)), DESCRIPTION(new SearchUtil.SearchFieldDefinition("description", SearchUtil.SearchFieldDefinition.DataType.STRING));

    private SearchUtil.SearchFieldDefinition _searchFieldDefinition;

    private SearchField(SearchUtil.SearchFieldDefinition searchFieldDefinition)
    {
      _searchFieldDefinition = searchFieldDefinition;
    }

    public SearchUtil.SearchFieldDefinition getSearchFieldDefinition()
    {
      return _searchFieldDefinition;
    }
  }

  private static class SearchQuery extends SelectQuery
  {
    private final Id _userId;
    private final Id _parentId;

    public SearchQuery(Id userId, Id parentId)
    {
      // The constructor repeats the user-id check, so the inner query cannot exist with an unset
      // user.
      if (userId == null || !userId.isSet()) throw new IllegalArgumentException();
      _userId = userId;
      _parentId = parentId;
      // These registrations let the generated criteria SQL resolve columns for aliases f and p.
      // Both portfolio selects name their portfolio table p.
      DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();
      qc.registerMap("f", PortfolioFolderDbMap.MAP);
      qc.registerMap("p", PortfolioDbMap.MAP);
    }

    @Override
    protected Statement prepareStatement(Connection con) throws SQLException
    {
      StringBuilder sb = new StringBuilder();
      if (_parentId == null) {
        sb.append(" SELECT ");
        sb.append("   u.firstname, u.lastname, u.user_id, ");
        sb.append("   p.pk1 pk1, p.title title, p.description description, p.dtmodified modified_date, ");
        sb.append("   NULL association_pk1, ");
        // The CASE writes enum constant names that processRow parses with Type.valueOf, so they
        // must match the constants exactly.
        sb.append("   CASE WHEN basic_ind = 'Y' THEN '");
        sb.append(ReceivedPortfolioView.Type.PERSONAL_PORTFOLIO.name());
        sb.append("' ELSE '");
        sb.append(ReceivedPortfolioView.Type.OUTCOMES_PORTFOLIO.name());
        sb.append("' END type ");
        sb.append(" FROM prtfl p ");
        sb.append(" INNER JOIN prtfl_user r ON p.pk1 = r.prtfl_pk1 ");
        sb.append(" INNER JOIN users u ON p.users_pk1 = u.pk1 ");
        sb.append(" WHERE (r.users_pk1 =  ?) ");
        // This excludes portfolios the user has already filed in one of their own folders, so at
        // root only unfiled items show. Filed items appear when that folder is listed.
        sb.append("   AND 0 = (SELECT COUNT(*) FROM prtfl_folder_association pfa ");
        sb.append("     INNER JOIN prtfl_folder pf ON pf.pk1 = pfa.prtfl_folder_pk1 ");
        sb.append("     WHERE pfa.prtfl_pk1 = p.pk1 AND pf.users_pk1 = ?) ");
        // The criteria SQL may contain placeholders, and prepareStatement binds them at this
        // position.
        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }

        // UNION needs the same columns in the same order. Legacy portfolios have no modified date
        // here, so NULL fills that column.
        sb.append(" UNION ");
        sb.append(" SELECT ");
        sb.append("   u.firstname, u.lastname, u.user_id, ");
        sb.append("   p.pk1 pk1, p.title title, p.description description, NULL modified_date, ");
        sb.append("  NULL association_pk1, ");
        sb.append("   '").append(ReceivedPortfolioView.Type.BASIC_PORTFOLIO.name()).append("'").append(" type");
        sb.append(" FROM pflio p ");
        sb.append(" INNER JOIN pflio_acc_user r ON p.pk1 = r.pflio_pk1 ");
        sb.append(" INNER JOIN users u ON p.owner_users_pk1 = u.pk1 ");
        sb.append(" WHERE (r.users_pk1 =  ?) ");
        sb.append("   AND 0 = (SELECT COUNT(*) FROM pflio_folder_association pfa ");
        sb.append("     INNER JOIN prtfl_folder pf ON pf.pk1 = pfa.prtfl_folder_pk1 ");
        sb.append("     WHERE pfa.pflio_pk1 = p.pk1 AND pf.users_pk1 = ?) ");
        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }

        sb.append(" UNION ");
        sb.append(" SELECT ");
        sb.append("   u.firstname, u.lastname, u.user_id, ");
        sb.append("   f.pk1 pk1, f.title title, NULL description, f.dtmodified modified_date, ");
        sb.append("  NULL association_pk1, ");
        sb.append("   '").append(ReceivedPortfolioView.Type.FOLDER.name()).append("'").append(" type");
        sb.append(" FROM prtfl_folder f ");
        sb.append(" INNER JOIN users u ON f.users_pk1 = u.pk1 ");
        // Only the user's own top-level folders are listed, and no criteria apply to them.
        sb.append(" WHERE (f.users_pk1 = ? AND f.parent_pk1 is null) ");
      }
      else {
        sb.append(" SELECT ");
        sb.append("   u.firstname, u.lastname, u.user_id, ");
        sb.append("   p.pk1 pk1, p.title title, p.description description, p.dtmodified modified_date, ");
        sb.append("   a.pk1 association_pk1, ");
        sb.append("   CASE WHEN basic_ind = 'Y' THEN '");
        sb.append(ReceivedPortfolioView.Type.PERSONAL_PORTFOLIO.name());
        sb.append("' ELSE '");
        sb.append(ReceivedPortfolioView.Type.OUTCOMES_PORTFOLIO.name());
        sb.append("' END type ");
        sb.append(" FROM prtfl p ");
        sb.append(" INNER JOIN prtfl_user r ON p.pk1 = r.prtfl_pk1 ");
        sb.append(" INNER JOIN users u ON p.users_pk1 = u.pk1 ");
        // The association join supplies association_pk1 and limits the results to portfolios filed
        // in the requested folder.
        sb.append(" INNER JOIN prtfl_folder_association a ON p.pk1 = a.prtfl_pk1 ");
        sb.append(" INNER JOIN prtfl_folder f ON a.prtfl_folder_pk1 = f.pk1 ");
        sb.append(" WHERE (r.users_pk1 =  ? AND f.pk1 = ? )  ");
        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }

        sb.append(" UNION ");
        sb.append(" SELECT ");
        sb.append("   u.firstname, u.lastname, u.user_id, ");
        sb.append("   p.pk1 pk1, p.title title, p.description description, null modified_date, ");
        sb.append("   a.pk1 association_pk1, ");
        sb.append("   '").append(ReceivedPortfolioView.Type.BASIC_PORTFOLIO.name()).append("'").append(" type ");
        sb.append(" FROM pflio p ");
        sb.append(" INNER JOIN pflio_acc_user r ON p.pk1 = r.pflio_pk1 ");
        sb.append(" INNER JOIN users u ON p.owner_users_pk1 = u.pk1 ");
        sb.append(" INNER JOIN pflio_folder_association a ON p.pk1 = a.pflio_pk1 ");
        sb.append(" INNER JOIN prtfl_folder f ON a.prtfl_folder_pk1 = f.pk1 ");
        sb.append(" WHERE (r.users_pk1 =  ? AND f.pk1 = ? )  ");
        if (getQuerySupport().containsCriteria()) {
          sb.append(" AND ");
          sb.append(getQuerySupport().getCriteria().generateSql());
        }

        sb.append(" UNION ");
        sb.append(" SELECT ");
        sb.append("   u.firstname, u.lastname, u.user_id, ");
        sb.append("   f.pk1 pk1, f.title title, NULL description, f.dtmodified modified_date, ");
        sb.append("   NULL association_pk1, ");
        sb.append("   '").append(ReceivedPortfolioView.Type.FOLDER.name()).append("'").append(" type");
        sb.append(" FROM prtfl_folder f ");
        sb.append(" INNER JOIN users u ON f.users_pk1 = u.pk1 ");
        // This lists the user's own folders whose parent is the requested folder.
        sb.append(" WHERE (f.users_pk1 = ? AND f.parent_pk1 = ?) ");
      }

      // The binds must mirror the placeholders. At root that is user, user, criteria, user, user,
      // criteria, user. With a parent it is user then parent, three times, with criteria after the
      // first two pairs.
      int bindIndex = 0;
      PreparedStatement stmt = con.prepareStatement(sb.toString());
      if (_parentId == null) {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        if (getQuerySupport().containsCriteria()) {
          // After binding, bi.getIndex() is treated as the next free slot, so subtracting one
          // makes bindIndex the last slot used again. For example, with one criterion value and
          // bindIndex 2, the value goes to 3, bindIndex becomes 3, and the next user id goes to 4.
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        if (getQuerySupport().containsCriteria()) {
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
      }
      else {
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _parentId);
        if (getQuerySupport().containsCriteria()) {
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _parentId);
        if (getQuerySupport().containsCriteria()) {
          BindIndex bi = new BindIndex(++bindIndex);
          getQuerySupport().bind(stmt, bi);
          bindIndex = bi.getIndex() - 1;
        }
        Bb5Util.setId(stmt, ++bindIndex, _userId);
        Bb5Util.setId(stmt, ++bindIndex, _parentId);
      }

      return stmt;
    }

    @Override
    protected void processRow(ResultSet rst) throws SQLException
    {
      ReceivedPortfolioView view = new ReceivedPortfolioView();
      view.setId((Number) rst.getObject("pk1"));
      // association_pk1 is NULL for root rows and folder rows, and getObject keeps it as null
      // instead of turning it into a number.
      view.setAssociationId((Number) rst.getObject("association_pk1"));
      view.setTitle(rst.getString("title"));
      view.setDescription(rst.getString("description"));
      view.setFirstName(rst.getString("firstname"));
      view.setLastName(rst.getString("lastname"));
      view.setUserName(rst.getString("user_id"));
      // Type.valueOf throws if the string does not match a constant. Each select writes one of the
      // constant names.
      view.setType(ReceivedPortfolioView.Type.valueOf(rst.getString("type")));
      // Legacy portfolio rows always select NULL here, so those views never get a modified date.
      try {
        view.setModifiedDate(DbUtil.getCalendar(rst, "modified_date"));
      }
      catch (ConstraintViolationException cve) {
        // The modified date could be null, which throws a CVE when calling DbUtil.getCalendar(), so the date is left unset
      }
      addResult(view);
    }
  }
}
