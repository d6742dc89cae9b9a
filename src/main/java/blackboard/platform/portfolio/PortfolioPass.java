/*
 * Holds one record that shares a single portfolio with an e-mail address string and can carry a
 * password. The fields are a title, sent and expiry dates, and a password with its own flag, all
 * set through plain setters with no checks. The only derived value is getUrl, which needs both
 * this record's Id and the portfolio Id to be set. It joins them into a preview path and turns
 * that into a full URL with UrlUtil.calculateFullUrl.
 */
package blackboard.platform.portfolio;

import blackboard.data.Identifiable;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.util.UrlUtil;

import java.util.Calendar;

/**
 * 
 * PortfolioPass grants access to a single Portfolio
 * for the given e-mail addresses, optionally protected by a password.
 * 
 *
 */
public class PortfolioPass implements Identifiable  {
	public static final DataType DATA_TYPE = new DataType(PortfolioPass.class);
	private Id _id = null;
	private Id _portfolioId = null;
	private String _title = "";
	/**
	 * Kept as one string and never split or checked here; it starts empty rather than null.
	 */
	private String _emailAddresses = "";
	private Calendar _sentDate = null;
	private String _password = "";
	/**
	 * Stored apart from _password, and nothing in this class keeps the flag and the password in
	 * step.
	 */
	private boolean _passwordInd = false;
	private Calendar _expireDate = null;

	@Override
	public Id getId() {
		return _id;
	}

	@Override
	public void setId(Id id) {
		_id = id;
	}

	@Override
	public DataType getDataType() {
		return DATA_TYPE;
	}

	public String getEmailAddresses() {
		return _emailAddresses;
	}

	public void setEmailAddresses(String addresses) {
		_emailAddresses = addresses;
	}

	public Calendar getExpireDate() {
		return _expireDate;
	}

	public void setExpireDate(Calendar date) {
		_expireDate = date;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password;
	}

	public boolean getPasswordInd() {
		return _passwordInd;
	}

	public void setPasswordInd(boolean ind) {
		_passwordInd = ind;
	}

	public Id getPortfolioId() {
		return _portfolioId;
	}

	public void setPortfolioId(Id portfolioId) {
		_portfolioId = portfolioId;
	}

	public Calendar getSentDate() {
		return _sentDate;
	}

	public void setSentDate(Calendar date) {
		_sentDate = date;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}
	
	public String getUrl() {
		// Each Id must be non-null and report isSet; if either fails, no partial link is built.
		if ((_id != null) && ( _id.isSet() ) && (_portfolioId != null) && ( _portfolioId.isSet() ) ) {
			StringBuilder url = new StringBuilder();
			// prtfl_template_id is left empty, and both Ids are added in their external string
			// form.
			url.append("/webapps/bbcms/execute/portfolio/previewPortfolio?dispatch=viewPortfolio&prtfl_template_id=&prtfl_id=");
			url.append( _portfolioId.toExternalString() );
			url.append("&passId=");
			url.append( _id.toExternalString() );
			return UrlUtil.calculateFullUrl( url.toString() );
		} else {
			// Thrown with no message, so callers must set both Ids before asking for the URL.
			throw new IllegalStateException();
		}
	}

}
