/*
 * Extends the template manager with criteria search, entitlement checks and copying. The nested
 * Entitlement enum ties each permission to its entitlement uid and passes that uid to
 * SecurityUtil.
 */
package blackboard.platform.portfolio.service;

import blackboard.persist.Id;
import blackboard.platform.portfolio.PortfolioTemplate;
import blackboard.platform.security.AccessException;
import blackboard.platform.security.SecurityUtil;

import java.util.List;

public interface PortfolioTemplateManagerEx extends PortfolioTemplateManager {
  public enum Entitlement {
    VIEW("system.prtfl_template.VIEW"), CREATE("system.prtfl_template.CREATE"), MODIFY(
      "system.prtfl_template.MODIFY"), DELETE("system.prtfl_template.DELETE"), MOVE(
      "system.prtfl_template.move.EXECUTE"), COPY("system.prtfl_template.copy.EXECUTE"), GENERIC_VIEW(
      "system.generic.VIEW");

    private final String _uid;

    private Entitlement(String uid) {
      _uid = uid;
    }

    public String getUid() {
      return _uid;
    }

    /**
     * Scans the values in order; a uid with no match, null included, ends in
     * IllegalArgumentException rather than a null return.
     */
    public static final Entitlement toEntitlement(String uid) {
      for (Entitlement entitlement : values()) {
        if (entitlement.getUid().equals(uid)) {
          return entitlement;
        }
      }
      throw new IllegalArgumentException();
    }

    /**
     * isEntitled returns SecurityUtil's boolean answer, while checkEntitlement hands the same uid
     * to SecurityUtil.checkEntitlement and returns nothing.
     */
    public boolean isEntitled() {
      return SecurityUtil.userHasEntitlement(_uid);
    }
    
    public void checkEntitlement(){
      SecurityUtil.checkEntitlement(_uid);
    }
  }

  public List<PortfolioTemplate> search(PortfolioTemplateSearch search) throws AccessException;

  public boolean isViewEntitled();

  public boolean isCreateEntitled();

  public boolean isModifyEntitled();

  public boolean isDeleteEntitled();

  public boolean isMoveEntitled();

  public boolean isCopyEntitled();

  /**
   * Declares plain Exception, so callers must catch broadly.
   */
  public PortfolioTemplate copyPortfolioTemplate(Id templateId, String title) throws Exception;

}
