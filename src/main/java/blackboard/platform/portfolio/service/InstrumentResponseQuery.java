/*
 * Runs one hand-built SQL select that lists a user's current deployment responses for ePortfolio
 * templates, evidence area templates or both, and turns each row into an InstrumentResponseView.
 * The constructor fixes the instrument types and the user, and it registers table aliases so that
 * criteria built against those aliases by InstrumentResponseSearch refer to tables in the SQL.
 * prepareStatement appends any criteria and binds parameters in the order their placeholders were
 * written. processRow reads the column aliases that prepareStatement selected, so the two methods
 * must change together.
 */
package blackboard.platform.portfolio.service;

import blackboard.db.DbUtil;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.persist.impl.mapping.query.DbMappingQueryContext;
import blackboard.platform.deployment.service.impl.DeploymentMappingFactory;
import blackboard.platform.deployment.service.impl.ResponseImpl;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.evidencearea.EvidenceAreaTemplate;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaInstrumentType;
import blackboard.platform.evidencearea.service.impl.EvidenceAreaTemplateDbMap;
import blackboard.platform.portfolio.EPortfolioTemplate;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.service.impl.EPortfolioInstrumentType;
import blackboard.platform.portfolio.service.impl.EPortfolioTemplateDbMap;
import blackboard.platform.query.BindIndex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;

/**
 * Unmarshalling query to handle all or one of the following instrument types:
 * ePortfolio
 * Evidence Area
 *
 * Searching is handled by InstrumentResponseSearch
 */
public class InstrumentResponseQuery extends UnmarshallSelectQuery
{
  /**
   * These aliases must equal the table aliases written into the SQL in prepareStatement, because
   * criteria generated against them name columns through the alias.
   */
  protected static final String PORTFOLIO_TEMPLATE_ALIAS = "pt";
  protected static final String EVIDENCE_AREA_TEMPLATE_ALIAS = "eat";
  protected static final String DEPLOYMENT_TEMPLATE_ALIAS = "d";
  private final QueryType _queryType;
  /**
   * Both flags are set only in the constructor from _queryType; they decide which columns, joins
   * and bind values prepareStatement emits and how processRow classifies each row.
   */
  private boolean _includePortfolios;
  private boolean _includeEvidenceAreas;
  private final Id _userId;

  /**
   * Constructor for InstrumentResponseQuery
   * @param searchType - one to search for eportfolios, evidence areas or all response types
   * @param userId - User ID for query
   */
  public InstrumentResponseQuery( QueryType searchType, Id userId )
  {
    // The user id is later bound as the ps.user_pk1 filter, so a null or unset id is rejected
    // here.
    if (searchType == null || userId == null || !userId.isSet()) throw new IllegalArgumentException();

    _queryType = searchType;
    _userId = userId;
    // Decide which instrument types the query includes
    switch(_queryType)
    {
      case ALL:
        _includePortfolios = true;
        _includeEvidenceAreas = true;
        break;
      case PORTFOLIO:
        _includePortfolios = true;
        break;
      case EVIDENCE_AREA:
        _includeEvidenceAreas = true;
        break;
      // Reached only if a QueryType constant is added without a case above.
      default:
        throw new IllegalArgumentException();
    }
    // mappings
    DbMappingQueryContext qc = getQuerySupport().getDbMappingQueryContext();

    // All three maps are registered whatever the query type; the alias d matches the deployment
    // table alias used in the SQL.
    qc.registerMap( PORTFOLIO_TEMPLATE_ALIAS, EPortfolioTemplateDbMap.MAP );
    qc.registerMap( EVIDENCE_AREA_TEMPLATE_ALIAS, EvidenceAreaTemplateDbMap.MAP );
    qc.registerMap( DEPLOYMENT_TEMPLATE_ALIAS, DeploymentMappingFactory.getLoaderMap() );
  }

  /**
   * Enum to limit query to eportfolios, evidence areas or all responses
   */
  public enum QueryType
  {
    ALL,
    PORTFOLIO,
    EVIDENCE_AREA
  }


  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    // processRow builds each view itself, so no unmarshaller is provided and any call here throws.
    throw new IllegalStateException();
  }

  @Override
  protected void processRow( ResultSet rst )
      throws SQLException, PersistenceException
  {
    final InstrumentResponseView irv = new InstrumentResponseView();
    irv.setResponseId( Id.generateId( ResponseImpl.DATA_TYPE, rst.getInt( "response_pk1" ) ) );
    // get the work context title - only one available per row in db
    if (rst.getObject( "ou_pk1" ) != null)
    {
      // The checks run in a fixed order, so if several context tables matched, the first of
      // operating unit, program, course, ee and workspace supplies the title.
      irv.setWorkContextTitle( rst.getString( "ou_title" ) );
    }
    else if (rst.getObject( "program_pk1" ) != null)
    {
      irv.setWorkContextTitle( rst.getString( "program_title" ) );
    }
    else if (rst.getObject( "course_pk1" ) != null)
    {
      irv.setWorkContextTitle( rst.getString( "course_title" ) );
    }
    else if (rst.getObject( "ee_pk1" ) != null)
    {
      irv.setWorkContextTitle( rst.getString( "ee_title" ) );
    }
    else if (rst.getObject( "workspace_pk1" ) != null)
    {
      irv.setWorkContextTitle( rst.getString( "workspace_title" ) );
    } else {
      // A row whose work context matched none of the five left-joined context tables has no title,
      // and it is treated as an error rather than returned without one.
      throw new IllegalStateException();
    }

    // The portfolio column is read only when portfolios are included, because otherwise
    // prtfl_tmplt_pk1 is not in the select list; in ALL mode a row with a null portfolio template
    // falls through to the evidence area check.
    if ( !_includePortfolios || rst.getObject( "prtfl_tmplt_pk1" ) == null )
    {
      if ( !_includeEvidenceAreas || rst.getObject( "evdnc_tmplt_pk1" ) == null )
      {
        // The WHERE clause in ALL mode and the INNER joins in single-type mode exclude rows with
        // neither template, so reaching here means the select and this mapping disagree.
        throw new IllegalArgumentException();
      }
      else // evidence area row
      {
        irv.setInstrumentType( InstrumentResponseView.InstrumentType.EVIDENCE_AREA );
        irv.setEvidenceAreaTemplateId( Id.generateId( EvidenceAreaTemplate.DATA_TYPE, rst.getInt( "evdnc_tmplt_pk1" ) ) );
        irv.setInstrumentTitle( rst.getString("evdnc_tmplt_title") );
        irv.setInstrumentDescription( rst.getString("evdnc_tmplt_description") );
        // evdnc_pk1 is null when the left join finds no top-level evidence area for the response,
        // which the view then reports as not started.
        if (rst.getObject( "evdnc_pk1" ) != null)
        {
          irv.setEvidenceAreaId( Id.generateId( EvidenceArea.DATA_TYPE, rst.getInt( "evdnc_pk1" ) ) );
        }
      }
    }
    else // eportfolio row
    {
      irv.setInstrumentType( InstrumentResponseView.InstrumentType.EPORTFOLIO );
      irv.setEPortfolioTemplateId( Id.generateId( EPortfolioTemplate.DATA_TYPE, rst.getInt( "prtfl_tmplt_pk1" ) ) );
      irv.setInstrumentTitle( rst.getString("prtfl_tmplt_title") );
      irv.setInstrumentDescription( rst.getString("prtfl_tmplt_description") );
      // prtfl_pk1 is null when no top-level portfolio (parent_pk1 IS NULL) exists for the
      // response, which the view reports as not started.
      if (rst.getObject( "prtfl_pk1" ) != null)
      {
        irv.setPortfolioId( Id.generateId( Portfolio.DATA_TYPE, rst.getInt( "prtfl_pk1" ) ) );
      }
    }

    addResult( irv );
  }

  /**
   * Prepare the sql statement for getting the instrument response
   * @param con - db connection
   * @return sql statement
   * @throws SQLException
   */
  @Override
  protected Statement prepareStatement( Connection con )
      throws SQLException
  {
    final StringBuilder sb = new StringBuilder();
    // All five context tables are always selected, because processRow takes the title from
    // whichever of them is non-null.
    sb.append( "SELECT dr.pk1 response_pk1, ou.pk1 ou_pk1, ou.title ou_title, pg.pk1 program_pk1, pg.title program_title, " +
               "cs.pk1 course_pk1, cs.title course_title, ee.pk1 ee_pk1, ee.title ee_title, ws.pk1 workspace_pk1, ws.name workspace_title " );
    if ( _includePortfolios )
    {
      sb.append( ", pt.pk1 prtfl_tmplt_pk1, pt.title prtfl_tmplt_title, pt.description prtfl_tmplt_description, p.pk1 prtfl_pk1 " );
    }
    if ( _includeEvidenceAreas )
    {
      sb.append( ", eat.pk1 evdnc_tmplt_pk1, eat.title evdnc_tmplt_title, eat.description evdnc_tmplt_description, ea.pk1 evdnc_pk1 " );
    }
    // The two date placeholders both take the current time: a deployment must have started and not
    // ended, a null start or end date counts as open, and deployments with status 'CP' are
    // dropped.
    sb.append( "FROM deployment_response dr INNER JOIN clp_deployment_response cdr ON cdr.deployment_response_pk1 = dr.pk1 " +
               "INNER JOIN deployment d ON d.pk1 = dr.deployment_pk1 AND d.status != 'CP' AND (d.start_date <= ? OR d.start_date IS NULL) " +
                    "AND (d.end_date >= ? OR d.end_date IS NULL) " );
    // There is one type placeholder per included instrument type, matching the one or two type
    // keys bound below.
    if ( _includePortfolios && _includeEvidenceAreas )
    {
      sb.append( "AND d.instrument_type IN (?, ?) " );
    } else {
      sb.append( "AND d.instrument_type = ? " );
    }
    sb.append( "INNER JOIN clp_person ps ON ps.pk1 = cdr.clp_person_pk1 AND ps.user_pk1 = ? " +
               "LEFT OUTER JOIN clp_operating_unit ou ON ou.work_ctx_pk1 = d.work_ctx_pk1 " +
               "LEFT OUTER JOIN clp_program pg ON pg.work_ctx_pk1 = d.work_ctx_pk1 " +
               "LEFT OUTER JOIN clp_course cs ON cs.work_ctx_pk1 = d.work_ctx_pk1 " +
               "LEFT OUTER JOIN clp_ee ee ON ee.work_ctx_pk1 = d.work_ctx_pk1 " +
               "LEFT OUTER JOIN clp_work_space ws ON ws.work_ctx_pk1 = d.work_ctx_pk1 " );
    if (_includePortfolios)
    {
      // With one type the template joins are INNER, so only deployments of that template kind
      // remain; with both they are LEFT OUTER, so a deployment may match either kind.
      sb.append( _includeEvidenceAreas ? "LEFT OUTER " : "INNER " ).append( "JOIN prtfl_tmplt_deployment ptd ON ptd.deployment_pk1 = d.pk1 " )
        .append( _includeEvidenceAreas ? "LEFT OUTER " : "INNER " ).append( "JOIN prtfl_tmplt pt ON pt.pk1 = ptd.prtfl_tmplt_pk1 " +
                                     "LEFT OUTER JOIN prtfl p ON p.response_pk1 = dr.pk1 AND p.parent_pk1 IS NULL " );
    }
    if (_includeEvidenceAreas)
    {
      sb.append( _includePortfolios ? "LEFT OUTER " : "INNER " ).append( "JOIN evdnc_tmplt_deployment eatd ON eatd.deployment_pk1 = d.pk1 " )
        .append( _includePortfolios ? "LEFT OUTER " : "INNER " ).append( "JOIN evdnc_tmplt eat ON eat.pk1 = eatd.evdnc_tmplt_pk1 " +
                                     "LEFT OUTER JOIN evdnc ea ON ea.response_pk1 = dr.pk1 AND ea.parent_pk1 IS NULL " );
    }
    // Only ALL mode needs its own WHERE clause to drop rows matching neither template; hasWhere
    // then decides whether criteria are joined with AND or open a new WHERE.
    boolean hasWhere = _includePortfolios && _includeEvidenceAreas;

    if ( hasWhere ) {
      sb.append( " WHERE ( pt.pk1 IS NOT NULL OR eat.pk1 IS NOT NULL ) " );
    }

    if (getQuerySupport().containsCriteria()) {
      sb.append( hasWhere ? " AND " : " WHERE " )
        .append( getQuerySupport().getCriteria().generateSql() );
    }
    final PreparedStatement stmt = con.prepareStatement( sb.toString() );
    // bindIndex is pre-incremented, so parameters are numbered from 1 in the order their
    // placeholders were appended; in ALL mode 1 and 2 are the date, 3 the portfolio key, 4 the
    // evidence area key, 5 the user, and criteria start at 6.
    int bindIndex = 0;
    // One Calendar is bound to both date placeholders, so the start and end checks compare against
    // the same moment.
    final Calendar currentDate = Calendar.getInstance();
    DbUtil.setCalendar( stmt, ++bindIndex, currentDate );
    DbUtil.setCalendar( stmt, ++bindIndex, currentDate );
    if ( _includePortfolios )
    {
      DbUtil.setString( stmt, ++bindIndex, EPortfolioInstrumentType.getInstrumentType().getKey() );
    }
    if ( _includeEvidenceAreas )
    {
      DbUtil.setString( stmt, ++bindIndex, ( new EvidenceAreaInstrumentType() ).getKey() );
    }
    Bb5Util.setId( stmt, ++bindIndex, _userId );
    if (getQuerySupport().containsCriteria()) {
      // Criteria values are bound after the user id because the criteria SQL was appended last.
      getQuerySupport().bind( stmt, new BindIndex( ++bindIndex ) );
    }
    return stmt;
  }
}
