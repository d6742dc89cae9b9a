/*
 * Loads the domains linked to one object. The collection type picks which view joins the domain
 * table to the object, the object's id fills the query's one parameter, and each distinct domain
 * row is read back through the domain map. The unmarshaller and the statement must use the same
 * table alias, "d".
 */
package blackboard.platform.security.impl;

import blackboard.persist.Id;
import blackboard.persist.impl.Bb5Util;
import blackboard.persist.impl.DbBbObjectMapUnmarshaller;
import blackboard.persist.impl.DbUnmarshaller;
import blackboard.persist.impl.UnmarshallSelectQuery;
import blackboard.platform.security.DomainCollection;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

class LoadObjectDomainsQuery extends UnmarshallSelectQuery
{
  Id objectId;
  DomainCollection.Type collectionType;

  LoadObjectDomainsQuery(Id objectId, DomainCollection.Type type)
  {
    this.objectId = objectId;
    this.collectionType = type;
  }

  @Override
  protected DbUnmarshaller createUnmarshaller()
  {
    // Alias "d" must match the domain table alias used in every query template and in the column
    // list.
    return new DbBbObjectMapUnmarshaller(DomainDbMap.MAP, "d");
  }

  @Override
  protected Statement prepareStatement(Connection con) throws SQLException
  {
    String sqlTemplate = "";
    // Each template has one %s for the column list and one ? for the object id. Any unlisted type
    // throws.
    switch (collectionType) {
      case Course:
        sqlTemplate = "select distinct %s from domain d, domain_course_vw dcv where dcv.course_main_pk1 = ? and d.pk1 = dcv.domain_pk1";
        break;
      case User:
        sqlTemplate = "select distinct %s from domain d, domain_user_vw duv where duv.user_pk1 = ? and d.pk1 = duv.domain_pk1";
        break;
      case Organization:
        sqlTemplate = "select distinct %s from domain d, domain_organization_vw dov where dov.course_main_pk1 = ? and d.pk1 = dov.domain_pk1";
        break;
      case Module:
        sqlTemplate = "select distinct %s from domain d, domain_module_vw dmv where dmv.module_pk1 = ? and d.pk1 = dmv.domain_pk1";
        break;
      case Tab:
        sqlTemplate = "select distinct %s from domain d, domain_tab_vw dtv where dtv.tab_pk1 = ? and d.pk1 = dtv.domain_pk1";
        break;
      default:
        throw new RuntimeException("Unhandled collection type encountered." + collectionType);
    }

    String columns = DomainDbMap.MAP.getSelectColumnListSql("d", _bbDatabase);
    String sql = String.format(sqlTemplate, columns, columns);

    PreparedStatement stmt = con.prepareStatement(sql);
    // Index 1 binds the only ? in whichever template was chosen.
    Bb5Util.setId(stmt, 1, objectId);
    return stmt;
  }
}
