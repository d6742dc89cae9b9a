/*
 * Lists calendar permissions as enum constants, each bound to an entitlement uid string. Each
 * constant hands every IEntitlement call to an EntitlementDelegate built from its uid, so each
 * check uses only that uid. Several constants share a uid and therefore answer identically.
 */
package blackboard.platform.calendar;

import blackboard.platform.security.Entitlement;
import blackboard.platform.security.IEntitlement;
import blackboard.platform.security.impl.EntitlementDelegate;

public enum CalendarEntitlement implements IEntitlement {

    /**
     * Course create uses its own CREATE uid, while modify, delete and modify-or-delete all use the
     * MODIFY uid.
     */
    ENTITLEMENT_CREATE_COURSE_EVENT("course.calendar-entry.CREATE"),
    ENTITLEMENT_MODIFY_COURSE_EVENT("course.calendar-entry.MODIFY"),
    ENTITLEMENT_DELETE_COURSE_EVENT("course.calendar-entry.MODIFY"),
    ENTITLEMENT_MODIFY_OR_DELETE_COURSE_EVENT("course.calendar-entry.MODIFY"),
    /**
     * All four institution constants map to the same EXECUTE uid, so a user entitled to one is
     * entitled to all.
     */
    ENTITLEMENT_CREATE_INSTITUTION_EVENT("system.calendar-item.EXECUTE"),
    ENTITLEMENT_MODIFY_INSTITUTION_EVENT("system.calendar-item.EXECUTE"),
    ENTITLEMENT_DELETE_INSTITUTION_EVENT("system.calendar-item.EXECUTE"),
    ENTITLEMENT_MODIFY_OR_DELETE_INSTITUTION_EVENT("system.calendar-item.EXECUTE");

    /**
     * Built once per constant in the constructor and never reassigned; every interface method
     * forwards to it.
     */
    private final EntitlementDelegate _delegate;

    private CalendarEntitlement(String uid)
    {
        _delegate = new EntitlementDelegate(uid);
    }

    @Override
    public boolean isEntitled()
    {
        return _delegate.isEntitled();
    }

    @Override
    public void checkEntitlement()
    {
        _delegate.checkEntitlement();
    }

    @Override
    public void checkEntitlement(String errMsg)
    {
        _delegate.checkEntitlement(errMsg);
    }

    @Override
    public Entitlement getEntitlement()
    {
        return _delegate.getEntitlement();
    }

    @Override
    public String getEntitlementUid() {
        return _delegate.getEntitlementUid();
    }
}
