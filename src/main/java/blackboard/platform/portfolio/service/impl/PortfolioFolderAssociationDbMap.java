/*
 * Maps PortfolioFolderAssociation to the prtfl_folder_association table: a key, the portfolio and
 * folder ids it links, and a creation date. The association loader and persister build their
 * queries from this MAP, so property names registered here, such as portfolioFolderId, are the
 * ones their where clauses use.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.Portfolio;
import blackboard.platform.portfolio.PortfolioFolder;
import blackboard.platform.portfolio.PortfolioFolderAssociation;

public class PortfolioFolderAssociationDbMap {

  /** The mapping */
  public static final DbObjectMap MAP = new ReflectionObjectMap(PortfolioFolderAssociation.class, "prtfl_folder_association");
    static {
        MAP.addMapping(new DbIdMapping("id", PortfolioFolderAssociation.DATA_TYPE, "pk1", DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));
        MAP.addMapping(new DbIdMapping("portfolioId", Portfolio.DATA_TYPE, "prtfl_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        MAP.addMapping(new DbIdMapping("portfolioFolderId", PortfolioFolder.DATA_TYPE, "prtfl_folder_pk1", DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
        // DateCreatedMapping takes no arguments, so its property and column come from that class.
        MAP.addMapping(new DateCreatedMapping());
    }

}
