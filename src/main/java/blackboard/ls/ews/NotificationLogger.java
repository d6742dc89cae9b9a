package blackboard.ls.ews;

import blackboard.data.user.User;
import blackboard.platform.email.BbMail;

import java.util.Set;

/**
 * Carries what is needed to record one sent notification: course, rule, sender, target users and
 * the mail message.
 */
public class NotificationLogger {
	/**
	 * default constructor
	 */
	public NotificationLogger() {
	}

	/**
	 * @return String
	 */
	public String getCourseId() {
		return _courseId;
	}

	/**
	 * @param anId String
	 */
	public void setCourseId(String anId) {
		_courseId = anId;
	}

	/**
	 * @return BbMail
	 */
	public BbMail getMailer() {
		return _mailer;
	}

	/**
	 * @param message BbMail
	 */
	public void setMailer(BbMail message) {
		_mailer = message;
	}

	/**
	 * @return NotificationRule
	 */
	public NotificationRule getRule() {
		return _rule;
	}

	/**
	 * @param aRule NotificationRule
	 */
	public void setRule(NotificationRule aRule) {
		_rule = aRule;
	}

	/**
	 * @return User
	 */
	public User getSender() {
		return _sender;
	}

	/**
	 * @param sender User
	 */
	public void setSender(User sender) {
		_sender = sender;
	}

	/**
	 * @return Set
	 */
	public Set<User> getTargetUsers() {
		return _targetUsers;
	}

	/**
	 * @param users Set
	 */
	public void setTargetUsers(Set<User> users) {
		// The set is kept as given, not copied, so later changes to it are visible here.
		_targetUsers = users;
	}

	private BbMail _mailer;
	private String _courseId;
	private NotificationRule _rule;
	private Set<User> _targetUsers;
	private User _sender;
}
