/*
 * Maps the PortfolioPass bean onto the prtfl_pass table. An enum holds the column names, and a
 * static block registers one mapping per column on a single shared map. The property names given
 * to the mappings, such as "id" and "portfolioId", are the names the pass loader and persister use
 * in their where clauses and delete queries.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbCalendarMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioPass;

/**
 * Portfolio pass db map
 */
public class PortfolioPassDbMap {

    /**
     * Each constant holds one column name; the mappings below read the public name field directly
     * rather than calling getName.
     */
    public enum PortfolioPassDbColumns {
      PK1("pk1"),
      PRTFL_PK1("prtfl_pk1"),
      TITLE("title"),
      EMAIL_ADDRESSES("email_addresses"),
      SENT_DATE("sent_date"),
      PASSWORD("password"),
      PASSWORD_IND("password_ind"),
      EXPIRE_DATE("expire_date");

      public final String name;

      PortfolioPassDbColumns(String iColumnName)
      {
          this.name = iColumnName;
      }

      public String getName()
      {
          return name;
      }
    }



   public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioPass.class, "prtfl_pass");

    static
    {
        // The key column differs from the rest: its two use arguments are OUTPUT and NONE and its
        // final flag is true, while every other mapping uses INPUT for both and false.
        MAP.addMapping(new DbIdMapping("id", PortfolioPass.DATA_TYPE, PortfolioPassDbColumns.PK1.name,
                DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbIdMapping("portfolioId", Portfolio.DATA_TYPE, PortfolioPassDbColumns.PRTFL_PK1.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbBooleanMapping("passwordInd", PortfolioPassDbColumns.PASSWORD_IND.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // Password and title pass an extra trailing true that the other string mapping,
        // emailAddresses, does not.
        MAP.addMapping(new DbStringMapping("password", PortfolioPassDbColumns.PASSWORD.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbStringMapping("emailAddresses", PortfolioPassDbColumns.EMAIL_ADDRESSES.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbStringMapping("title", PortfolioPassDbColumns.TITLE.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false, true));
        MAP.addMapping(new DbCalendarMapping("expireDate", PortfolioPassDbColumns.EXPIRE_DATE.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbCalendarMapping("sentDate", PortfolioPassDbColumns.SENT_DATE.name, DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    }
}
