/*
 * Holds one submitted evidence area and its user for display, with locale-formatted strings for
 * the user's name and the submission and review dates. A null review date means not evaluated.
 */
package blackboard.platform.evidencearea.service;

import blackboard.data.user.User;
import blackboard.platform.evidencearea.EvidenceArea;
import blackboard.platform.intl.BbLocale;
import blackboard.platform.intl.LocaleManagerFactory;
import blackboard.platform.intl.LocalizationUtil;

import java.util.Calendar;

public class EvidenceAreaResponseDetailView
{
    private final User _user;
    private final EvidenceArea _ea;

    private Calendar _reviewDate;
    /**
     * EvidenceAreaResponseDetailQuery does not set this; it stays null until a caller sets it.
     */
    private String _multipleRespond;

    public EvidenceAreaResponseDetailView(User user, EvidenceArea ea)
    {
        _user = user;
        _ea = ea;
    }

    public String getMultipleRespond() {
        return _multipleRespond;
    }

    public void setMultipleRespond(String multipleRespond) {
        this._multipleRespond = multipleRespond;
    }

    /**
     * Stores the count as its decimal string, so 3 becomes "3".
     */
    public void setMultipleRespond(int multipleRespond) {
        this.setMultipleRespond(String.valueOf(multipleRespond));
    }

    public User getUser()
    {
        return _user;
    }

    /**
     * Formats the user's name with the current locale's default name order.
     */
    public String getUserDisplayName()
    {
        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatName(_user, BbLocale.Name.DEFAULT);
    }

    public EvidenceArea getEvidenceArea()
    {
        return _ea;
    }

    /**
     * An area with no submitted date yields an empty string instead of a formatted date.
     */
    public String getSubmittedDateStr()
    {
        if (_ea.getSubmittedDate() == null) {
            return "";
        }

        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatDateTime(_ea.getSubmittedDate().getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
    }

    /**
     * Builds a preview path whose id parameter is the area id's external string form.
     */
    public String getPreviewUrl()
    {
        String id = _ea.getId().getExternalString();
        return "/webapps/caliper/execute/evidencearea/manageEvidenceArea?dispatch=preview&clp_evidencearea_id="+id;
    }

    public void setReviewDate(Calendar cal)
    {
        _reviewDate = cal;
    }

    public Calendar getReviewDate()
    {
        return _reviewDate;
    }

    /**
     * A null review date shows the localized status.none text from the common bundle in place of a
     * date.
     */
    public String getReviewDateStr()
    {
        if(_reviewDate == null)
        {
            return LocalizationUtil.getBundleString("common","status.none");
        }

        BbLocale locale = LocaleManagerFactory.getInstance().getLocale();
        return locale.formatDateTime(_reviewDate.getTime(), BbLocale.Date.MEDIUM, BbLocale.Time.MEDIUM);
    }

    /**
     * True exactly when a review date has been set, which for query results means the reviewer's
     * review row supplied a date.
     */
    public boolean isEvaluated()
    {
        return _reviewDate != null;
    }
}
