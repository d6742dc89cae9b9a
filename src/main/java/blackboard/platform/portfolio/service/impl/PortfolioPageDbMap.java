/*
 * Builds, in a static block that runs once when the class loads, the mapping between PortfolioPage
 * properties and columns of the prtfl_page table. The page loader and persister use this mapping
 * for their queries and saves. Column names come from the nested enum, so a column name is changed
 * in one place.
 */
package blackboard.platform.portfolio.service.impl;

import blackboard.persist.impl.mapping.DateCreatedMapping;
import blackboard.persist.impl.mapping.DateModifiedMapping;
import blackboard.persist.impl.mapping.DbBooleanMapping;
import blackboard.persist.impl.mapping.DbFormattedTextClobMapping;
import blackboard.persist.impl.mapping.DbIdMapping;
import blackboard.persist.impl.mapping.DbIntegerMapping;
import blackboard.persist.impl.mapping.DbMapping;
import blackboard.persist.impl.mapping.DbMapping.Use;
import blackboard.persist.impl.mapping.DbObjectMap;
import blackboard.persist.impl.mapping.DbStringMapping;
import blackboard.persist.impl.mapping.ReflectionObjectMap;
import blackboard.platform.portfolio.PortfolioPage;

public class PortfolioPageDbMap
{
  public static final DbObjectMap MAP;

  static
  {

    // Binds the PortfolioPage class to the prtfl_page table. Each mapping added below pairs one
    // property name with one or more of its columns.
    MAP = new ReflectionObjectMap(PortfolioPage.class, "prtfl_page");
    // id is the only mapping here with OUTPUT and NONE for its two uses, where every other
    // property uses INPUT for both. This sets it apart from the data columns that the persister
    // writes.
    MAP.addMapping(new DbIdMapping("id", PortfolioPage.DATA_TYPE, PortfolioPageDbColumns.PK1.getName(), DbMapping.Use.OUTPUT, DbMapping.Use.NONE, true));

    MAP.addMapping(new DbIdMapping("portfolioId", PortfolioPage.DATA_TYPE, PortfolioPageDbColumns.PRTFL_PK1.getName(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));
    MAP.addMapping(new DbIdMapping("portfolioPageTemplateId", PortfolioPage.DATA_TYPE, PortfolioPageDbColumns.PRTFL_PAGE_TMPLT_PK1.getName(), DbMapping.Use.INPUT, DbMapping.Use.INPUT, false));

    MAP.addMapping(new DbStringMapping("title", PortfolioPageDbColumns.TITLE.getName(), Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbStringMapping("description", PortfolioPageDbColumns.DESCRIPTION.getName(), Use.INPUT, Use.INPUT, false, true));
    
    MAP.addMapping(new DbIntegerMapping("displayOrder", PortfolioPageDbColumns.DISPLAY_ORDER.getName(), Use.INPUT, Use.INPUT, false));
    
    MAP.addMapping(new DbBooleanMapping("headerInd", PortfolioPageDbColumns.HEADER_IND.getName(), Use.INPUT, Use.INPUT, false));
    // Formatted text spans two columns: the clob body goes in header and its text type in
    // header_type. The footer mapping below follows the same pattern.
    MAP.addMapping(new DbFormattedTextClobMapping("header", PortfolioPageDbColumns.HEADER.getName(), PortfolioPageDbColumns.HEADER_TYPE.getName(), Use.INPUT, Use.INPUT, false, true));
    MAP.addMapping(new DbBooleanMapping("footerInd", PortfolioPageDbColumns.FOOTER_IND.getName(), Use.INPUT, Use.INPUT, false));
    MAP.addMapping(new DbFormattedTextClobMapping("footer", PortfolioPageDbColumns.FOOTER.getName(), PortfolioPageDbColumns.FOOTER_TYPE.getName(), Use.INPUT, Use.INPUT, false, true));

    // These timestamp mappings take no column arguments. The enum's DTCREATED and DTMODIFIED
    // constants are not referenced anywhere in this block.
    MAP.addMapping(new DateCreatedMapping());
    MAP.addMapping(new DateModifiedMapping());

  }


  /**
   * The column names for the portfolio page table
   */
  public static enum PortfolioPageDbColumns
  {
    PK1("pk1"),
    DTCREATED("dtcreated"),
    DTMODIFIED("dtmodified"),
    PRTFL_PK1("prtfl_pk1"),
    PRTFL_PAGE_TMPLT_PK1("prtfl_page_tmplt_pk1"),
    TITLE("title"),
    DESCRIPTION("description"),
    DISPLAY_ORDER("display_order"),
    /**
     * For the indicator constants the column names are the *_available_ind forms, not the constant
     * names lowercased.
     */
    HEADER_IND("header_available_ind"),
    HEADER("header"),
    HEADER_TYPE("header_type"),
    FOOTER_IND("footer_available_ind"),
    FOOTER("footer"),
    FOOTER_TYPE("footer_type");
    ;

    /**
     * Set once by the constructor. getName returns it, and the static block above reads column
     * names through getName.
     */
    public final String name;
      
    /**
     * Constructor
     *
     * @param iColumnName Name of the database column
     */
    PortfolioPageDbColumns(String iColumnName)
    {
      name = iColumnName;
    }

    /**
     * Returns database column name value
     *
     * @return String
     */
    public String getName()
    {
      return name;
    }
  }

}
