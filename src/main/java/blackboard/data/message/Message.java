/*
 * Keeps one course message as files in a folder directory: a "<id>.header" properties file plus an
 * optional "<id>.body" file. Loading reads only the header at first; the body, sender, recipient
 * lists and attachment are resolved later from the header strings and then cached. Sending gives
 * the message a new date and id, then writes a separate copy into each To, Cc and Bcc recipient's
 * inbox and one into the sender's sent folder. The reply and forward factories load a stored
 * message, quote its original body and rewrite the sender, recipients and subject. Setters keep
 * each User or list field and its stored username string in step.
 */
package blackboard.data.message;

import blackboard.base.FormattedText;
import blackboard.data.BbObject;
import blackboard.data.course.Course;
import blackboard.data.user.User;
import blackboard.persist.DataType;
import blackboard.persist.Id;
import blackboard.persist.user.UserDbLoader;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManager;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.util.BbFileEncoding;
import blackboard.util.FileUtil;
import blackboard.util.PlatformUtil;
import blackboard.util.StringUtil;
import blackboard.util.UuidFactory;
import blackboard.util.XSSUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Message extends BbObject
{

	/**
	 * Shared type tag that getDataType returns.
	 */
	public static final DataType DATA_TYPE = new DataType(Message.class);
	
	/**
	 * Length limit passed to MessagingUtil.getUsersString when getRecipientNames builds its
	 * display string.
	 */
	private static final int	MAX_RECIPIENT_LIST_LENGTH				= 100;
	
	private MessageBox			_box;
	/**
	 * Every header, body and attachment path is resolved against this folder's directory, so
	 * changing it changes where the files are read and written.
	 */
	private MessageFolder		_folder;
	
	private Date				_dateCreated;
	/**
	 * File name stem for the header and body files. It comes from the header file name on load, or
	 * a fresh UUID from setDateCreated.
	 */
	private String				_id;
	/**
	 * Stays null until it is set. headerProperties writes null as an empty string.
	 */
	private String				_parentId 								= null;
	private boolean				_hasBeenRead;
	private String				_subject;
	private String				_attachmentId;
	private String				_attachmentName;
	/**
	 * Username strings as stored in the header. The User and list fields below are parsed from
	 * them on first access.
	 */
	private String				_strFrom;
	private String				_strTo;
	private String				_strCc;
	private String				_strBcc;
	private String				_strFormat;
	
	private User				_from;
	/**
	 * Cached display string, computed once by getRecipientNames. loadMessage resets it to null.
	 */
	private String				_strRecipientNames;
	private List<User>			_to;
	private List<User>			_cc;
	private List<User>			_bcc;
	private FormattedText		_body;
	private MessageAttachment	_attachment;
	
	/**
	 * Builds the string from the To list only on the first call. If the list fails to load, "..."
	 * is cached, so later calls return it and do not retry.
	 */
	public String getRecipientNames()
	{
		if (null == _strRecipientNames)
		{
			try
			{
				_strRecipientNames = MessagingUtil.getUsersString(getToList(), MAX_RECIPIENT_LIST_LENGTH);
			}
			catch (MessageLoadingException e)
			{
				_strRecipientNames = "...";
			}
		}

		return _strRecipientNames;
	}
	
	/**
	 * Instances come only from createMessage, loadMessage and sendToUser. Each one supplies the
	 * folder and the other fields.
	 */
	private Message(MessageBox box)
	{
		_box = box;
	}
	
	/**
	 * New outgoing message, sent from the box owner and placed in the sent folder. It has no id or
	 * date until send calls setDateCreated.
	 */
	public static Message createMessage(MessageBox box)
	{
		Message message = new Message(box);
		message.setFrom(box.getOwner());
		message._folder = box.getSentFolder();
		return message;
	}
	
	/**
	 * Returns an empty map for a null folder. Any header that fails to load is skipped, so one
	 * corrupt file removes that message from the map but does not fail the whole folder.
	 */
	static Map<String, Message> loadMessages(MessageFolder folder)
	{
		Map<String, Message> messages = new HashMap<String, Message>();

		if (folder != null)
		{
			File messageDir = folder.getDirectory();

			File[] files = messageDir.listFiles();
			for (File file : files)
			{
				if (".header".equals(FileUtil.getFileExtension(file)))
				{
					try
					{
						String id = file.getName();
						// The id is the name before ".header", so "abc.header" gives "abc".
						id = id.substring(0, id.indexOf(".header"));
						Message message = loadMessage(folder, id, file);
						messages.put(id, message);
					}
					catch (Exception e)
					{
						continue;
					}
				}
			}
		}

		return messages;
	}
	
	static Message loadMessage(MessageFolder folder, String id) throws MessageLoadingException
	{
		File messageDir = folder.getDirectory();
		File headerFile = new File(messageDir, id + ".header");

		return loadMessage(folder, id, headerFile);
	}
	
	/**
	 * Reads only the header. Any failure, including a missing file, is rethrown as
	 * MessageLoadingException with the localized load-error text.
	 */
	static Message loadMessage(MessageFolder folder, String id, File headerFile)
			throws MessageLoadingException
	{
		Message message;

		try
		{
			Properties header = FileUtil.loadPropertiesFromFile(headerFile);

			message = new Message(folder.getMessageBox());
			message._id = id;
			message._folder = folder;
			message._strFrom = header.getProperty("From", "");
			message._attachmentName = header.getProperty("AttachmentName", "");
			message._attachmentId = header.getProperty("AttachmentId", "");
			message._strTo = header.getProperty("To", "");
			message._strCc = header.getProperty("Cc", "");
			message._strBcc = header.getProperty("Bcc", "");
			message._subject = header.getProperty("Subject", "");
			// Boolean.valueOf(null) is false, so a header without a Read key loads as unread.
			message._hasBeenRead = Boolean.valueOf(header.getProperty("Read"));
			// These keys have no default and may be null. getBody falls back to the DEFAULT type
			// when the format is empty.
			message._parentId = header.getProperty("parentId");
			message._strFormat = header.getProperty("format");

			String propDate = header.getProperty("Date");
			// headerProperties writes the date as epoch milliseconds, so the parser must accept
			// that long form as well as a date string.
			message._dateCreated = MessagingUtil.getDateFromStringOrLongString(propDate);
			message._strRecipientNames = null;
		}
		catch (Exception e)
		{
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle(
					"messaging");
			throw new MessageLoadingException(bundle.getString("message.error.message.load"), e);
		}

		return message;
	}
	
	//
	// Factory Constructors
	//
	
	private static Message loadExisting(MessageFolder folder, String id) throws MessageLoadingException
	{
		try
		{
			BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
			Message reply = loadMessage(folder, id);

			// _body is null after loadMessage, so this call reads the body file.
			String orig = reply.getBody().getText();
			FormattedText.Type type = reply.getBody().getType();

			String lineBreak = PlatformUtil.EOL();
			// HTML bodies get "<br>" before each platform line break, so the quoted lines also
			// break when rendered.
			if (FormattedText.Type.HTML == type)
				lineBreak = "<br>" + lineBreak;

			String newBody = bundle.getString("message.orriginal.message") + lineBreak;
			newBody += bundle.getString("message.sent.on") + reply.getFormattedDateCreatedString()
					+ lineBreak;

			if (StringUtil.notEmpty(orig))
				newBody += orig;

			reply.setBody(new FormattedText(newBody, type));
			// Records the loaded message as the parent, and sendToUser carries it into every
			// delivered copy. For example, replying to message "abc" gives parentId "abc".
			reply._parentId = reply.getMessageId();

			return reply;
		}
		catch (Exception e)
		{
			throw new MessageLoadingException("Could not load message.", e);
		}
	}

	/**
	 * Addresses the reply only to the original sender, clears Cc and Bcc, sends it from the box
	 * owner and adds the localized reply prefix to the subject.
	 */
	public static Message createReply(MessageFolder folder, String id) throws MessageLoadingException
	{
		try
		{
			Message reply = loadExisting(folder, id);

			// This must be read before setFrom below replaces _from with the new sender.
			User origSender = reply.getFrom();

			User newSender = folder.getMessageBox().getOwner();
			reply.setFrom(newSender);

			List<User> toList = new ArrayList<User>();
			toList.add(origSender);
			reply.setToList(toList);

			reply.setCcList(null);

			reply.setBccList(null);

			reply.setSubject(getReplySubject(reply.getSubject()));

			return reply;
		}
		catch (Exception e)
		{
			throw new MessageLoadingException("Could not load reply message.", e);
		}
	}

	/**
	 * Keeps the original To and Cc lists, adds the original sender, removes duplicate To entries
	 * by user Id and clears Bcc.
	 */
	public static Message createReplyAll(MessageFolder folder, String id) throws MessageLoadingException
	{
		try
		{
			Message reply = loadExisting(folder, id);

			// This is the message's own cached list, so the edits below change the reply's To list
			// in place. The header string is rebuilt from this list when a copy is saved.
			List<User> toList = reply.getToList();

			User origSender = reply.getFrom();
			if (origSender != null)
				toList.add(origSender);

			User newSender = folder.getMessageBox().getOwner();
			reply.setFrom(newSender);

			HashMap<Id, List<User>> dups = new HashMap<Id, List<User>>();
			Id currentId = null;

			// Groups the To entries by user Id. For example, To [A, B] plus sender A gives [A, B,
			// A], and the group for A has two entries.
			for (User currentUser : toList)
			{
				currentId = currentUser.getId();

				if (!dups.containsKey(currentId))
					dups.put(currentId, new ArrayList<User>());
				dups.get(currentId).add(currentUser);
			}

			for (List<User> dupesList : dups.values())
			{
				// Groups of one entry stay where they are.
				if (dupesList == null || dupesList.isEmpty() || dupesList.size() <= 1)
					continue;

				// Removes every entry of the group and then appends its first entry once, so [A,
				// B, A] becomes [B, A].
				toList.removeAll(dupesList);
				toList.add(dupesList.get(0));
			}

			reply.setBccList(null);

			reply.setSubject(getReplySubject(reply.getSubject()));

			return reply;
		}
		catch (Exception e)
		{
			throw new MessageLoadingException("Could not load reply all message.", e);
		}
	}

	/**
	 * Sends the forward from the box owner, clears all recipient lists and adds the localized
	 * forward prefix to the subject.
	 */
	public static Message createForward(MessageFolder folder, String id) throws MessageLoadingException
	{
		try
		{
			Message fwd = loadExisting(folder, id);

			List<User> toList = new ArrayList<User>();
			toList.add(fwd.getFrom());

			User newSender = folder.getMessageBox().getOwner();
			fwd.setFrom(newSender);

			fwd.setToList(null);
			fwd.setCcList(null);
			fwd.setBccList(null);

			fwd.setSubject(getForwardSubject(fwd.getSubject()));

			return fwd;
		}
		catch (Exception e)
		{
			throw new MessageLoadingException("Could not load forwarded message.", e);
		}
	}
	
	public Date getDateCreated()
	{
		return _dateCreated;
	}

	/**
	 * Every call also assigns a new UUID. This is how send and sendToUser give the message and
	 * each delivered copy their own file names.
	 */
	private void setDateCreated(Date aDate)
	{
		_dateCreated = aDate;
		_id = UuidFactory.createUuid();
	}

	public String getSubject()
	{
		return _subject;
	}

	/**
	 * The subject is stored after XSSUtil.filter, both when set directly and when copied in
	 * sendToUser.
	 */
	public void setSubject(String subject)
	{
		_subject = XSSUtil.filter(subject, true);
	}

	/**
	 * Reads "<id>.body" from the current folder on the first call. A missing or empty file leaves
	 * an empty FormattedText. The empty body is cached before the read, so after a failed read
	 * later calls return it without an error.
	 */
	public FormattedText getBody() throws MessageLoadingException
	{
		if (_body == null)
		{
			_body = new FormattedText();

			try
			{
				String contents = "";

				File bodyFile = new File(getFolder().getDirectory(), getMessageId()
						+ ".body");
				if (bodyFile != null && bodyFile.exists())
				{
					contents = FileUtil.readStringFromFile(bodyFile);
				}

				if (StringUtil.notEmpty(contents))
				{
					// The type comes from the header's format key, or DEFAULT when that key is
					// absent.
					FormattedText.Type ftType = FormattedText.Type.DEFAULT;
					if (StringUtil.notEmpty(_strFormat))
						ftType = FormattedText.Type.fromExternalString(_strFormat);

					_body = new FormattedText(contents, ftType);
				}
			}
			catch (Exception e)
			{
				throw new MessageLoadingException("Could not load message body.", e);
			}
		}

		return _body;
	}

	/**
	 * Filters the text and keeps the type. A null body stays null, and saveBody and
	 * headerProperties skip it.
	 */
	public void setBody(FormattedText body)
	{
		if (body != null)
			body = new FormattedText(XSSUtil.filter(body.getText(), true), body.getType());
		_body = body;
	}

	public MessageBox getBox()
	{
		return _box;
	}

	public MessageFolder getFolder()
	{
		return _folder;
	}

	public void setFolder(MessageFolder folder)
	{
		_folder = folder;
	}

	/**
	 * Looks up the user by the stored username on the first call. If that fails, returns a new
	 * User whose family name is the localized "unknown" text. This placeholder is not cached, so
	 * the lookup is tried again on the next call.
	 */
	public User getFrom()
	{
		try
		{
			if (_from == null)
			{
				_from = UserDbLoader.Default.getInstance().loadByUserName(_strFrom);
			}

			return _from;
		}
		catch (Exception knfe)
		{
			BundleManager bundleMgr = BundleManagerFactory.getInstance();
			BbResourceBundle bundle = bundleMgr.getBundle("messaging");
			User unknownUser = new User();
			unknownUser.setFamilyName(bundle.getString("message.error.user.unknown"));
			return unknownUser;
		}
	}

	/**
	 * Updates the User and the username string together. The argument must not be null.
	 */
	private void setFrom(User from)
	{
		_from = from;
		_strFrom = from.getUserName();
	}

	/**
	 * Parses _strTo on the first call, and an empty string gives an empty list. The cached list is
	 * returned by reference, so a caller that edits it changes the message. The Cc and Bcc getters
	 * work the same way.
	 */
	public List<User> getToList() throws MessageLoadingException
	{
		try
		{
			if (_to == null)
			{
				_to = new ArrayList<User>();
				if (StringUtil.notEmpty(_strTo))
				{
					_to = MessagingUtil.getUserListFromString(_strTo);
				}
			}

			return _to;
		}
		catch (Exception e)
		{
			throw new MessageLoadingException("Could not load To list.", e);
		}
	}

	/**
	 * Replaces the list and its username string together so the next save writes matching values.
	 */
	public void setToList(List<User> users)
	{
		_to = users;
		_strTo = MessagingUtil.getUserNamesString(users);
	}

	public List<User> getCcList() throws MessageLoadingException
	{
		try
		{
			if (_cc == null)
			{
				_cc = new ArrayList<User>();
				if (StringUtil.notEmpty(_strCc))
				{
					_cc = MessagingUtil.getUserListFromString(_strCc);
				}
			}

			return _cc;
		}
		catch (Exception e)
		{
			throw new MessageLoadingException("Could not load Cc list.", e);
		}
	}

	public void setCcList(List<User> users)
	{
		_cc = users;
		_strCc = MessagingUtil.getUserNamesString(users);
	}

	public List<User> getBccList() throws MessageLoadingException
	{
		try
		{
			if (_bcc == null)
			{
				_bcc = new ArrayList<User>();
				if (StringUtil.notEmpty(_strBcc))
				{
					_bcc = MessagingUtil.getUserListFromString(_strBcc);
				}
			}

			return _bcc;
		}
		catch (Exception e)
		{
			throw new MessageLoadingException("Could not load Bcc list.", e);
		}
	}

	public void setBccList(List<User> users)
	{
		_bcc = users;
		_strBcc = MessagingUtil.getUserNamesString(users);
	}

	public String getMessageId()
	{
		return _id;
	}

	String getAttachmentId()
	{
		return _attachmentId;
	}

	public void setAttachmentId(String attachmentId)
	{
		_attachmentId = attachmentId;
	}

	String getAttachmentName()
	{
		return _attachmentName;
	}

	public void setAttachmentName(String attachmentName)
	{
		_attachmentName = XSSUtil.filter(attachmentName, true);
	}

	/**
	 * Loads the attachment only when an attachment id is set, then caches it.
	 */
	public MessageAttachment getAttachment() throws MessageLoadingException
	{
		if (StringUtil.notEmpty(_attachmentId) && _attachment == null)
		{
			_attachment = MessageAttachment.loadAttachment(this);
		}

		return _attachment;
	}

	/**
	 * Keeps the id and the filtered file name in step with the attachment object.
	 */
	void setAttachment(MessageAttachment attachment)
	{
		_attachment = attachment;
		_attachmentId = attachment.getId();
		setAttachmentName(attachment.getAttachmentFileName());
	}

	/**
	 * Decides from the stored id alone and does not load the attachment.
	 */
	public boolean getHasAttachment()
	{
		return StringUtil.notEmpty(_attachmentId);
	}

	public boolean getHasBeenRead()
	{
		return _hasBeenRead;
	}

	public void setHasBeenRead(boolean bool)
	{
		_hasBeenRead = bool;
	}

	/**
	 * With update true, rewrites the header file straight away. The body file is left as it is.
	 */
	public void setHasBeenRead(boolean bool, boolean update) throws MessagePersistingException
	{
		_hasBeenRead = bool;
		if (update)
			saveHead();
	}
	
	/**
	 * Stamps a new date and id and resets the sender to the box owner. It then delivers to the To,
	 * Cc and Bcc lists in that order, and finally to the sender's sent folder. Only the copies are
	 * saved, not this object. If a step fails, copies already written stay delivered.
	 */
	public void send() throws MessagePersistingException
	{
		try
		{
			setDateCreated(new Date());
			setFrom(_box.getOwner());

			sendToList(getToList());
			sendToList(getCcList());
			sendToList(getBccList());

			sendToUser(getBox().getSentFolder());
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not send message.", e);
		}
	}

	private void save() throws MessagePersistingException
	{
		try
		{
			saveHead();
			saveBody();
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not save message.", e);
		}
	}

	/**
	 * Overwrites the header file in the current folder with the output of headerProperties.
	 */
	private void saveHead() throws MessagePersistingException
	{
		try
		{
			Properties headerProps = headerProperties();
			File dir = getFolder().getDirectory();
			File headerFile = new File(dir, getMessageId() + ".header");
			FileUtil.createNewFile(headerFile, true);
			FileUtil.writePropertyFile(headerFile, headerProps);
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not save message.", e);
		}
	}

	/**
	 * Writes a file only when the body text is not empty, so an empty body leaves no file, and
	 * getBody reads that as empty. The text is written as a UTF-8 marker followed by UTF-8 bytes.
	 */
	private void saveBody() throws MessagePersistingException
	{
		try
		{
			FormattedText bft = getBody();
			if (bft != null)
			{
				String b = bft.getText();
				if (StringUtil.notEmpty(b))
				{
					File dir = getFolder().getDirectory();
					File bodyFile = new File(dir, getMessageId() + ".body");

					FileUtil.createNewFile(bodyFile, true);

					OutputStream out = new BufferedOutputStream(new FileOutputStream(bodyFile));

					FileUtil.addFileMarker(out, BbFileEncoding.Utf8);

					out.write(b.getBytes("UTF-8"));
					out.close();
				}
			}
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not save message.", e);
		}
	}

	/**
	 * Opens each user's box for this box's course and delivers a copy to that user's inbox. A user
	 * listed twice receives two copies, each with its own id.
	 */
	private void sendToList(List<User> users) throws MessagePersistingException
	{
		try
		{
			if (null != users && users.size() > 0)
			{
				Course course = getBox().getCourse();

				MessageBox userBox = null;
				MessageFolder userInboxFolder = null;

				for (User user : users)
				{
					userBox = MessageBox.initMessageBox(user, course);
					userInboxFolder = userBox.getInboxFolder();
					sendToUser(userInboxFolder);
				}
			}
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not send message to user list.", e);
		}
	}

	/**
	 * The files move first, because getHeadFile and getBodyFile resolve against the current
	 * folder. The message is then removed from the old folder's list, and its folder and box are
	 * switched. Attachment files are not moved here.
	 */
	public void move(MessageFolder targetFolder) throws MessagePersistingException
	{
		try
		{
			moveHead(targetFolder);
			moveBody(targetFolder);
			getFolder().getMessageList().remove(this);
			setFolder(targetFolder);
			_box = targetFolder.getMessageBox();
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not move message.", e);
		}
	}

	private File getHeadFile()
	{
		return new File(getFolder().getDirectory(), _id + ".header");
	}

	private File getBodyFile()
	{
		return new File(getFolder().getDirectory(), _id + ".body");
	}

	/**
	 * The body file is optional and is moved only if it exists.
	 */
	private void moveBody(MessageFolder folder) throws MessagePersistingException
	{
		try
		{
			File bodyFile = getBodyFile();
			if (bodyFile.exists())
				FileUtil.moveFile(bodyFile, folder.getDirectory());
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not recycle message body.", e);
		}
	}

	/**
	 * There is no existence check, so a missing header file makes the move fail before the body is
	 * touched.
	 */
	private void moveHead(MessageFolder folder) throws MessagePersistingException
	{
		try
		{
			File headerFile = getHeadFile();
			FileUtil.moveFile(headerFile, folder.getDirectory());
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not recycle message body.", e);
		}
	}
	
	/**
	 * A header file that exists is passed to FileUtil.recycle rather than deleted directly.
	 */
	private void deleteHead() throws MessagePersistingException
	{
		try
		{
			File headerFile = getHeadFile();
			if (headerFile != null && headerFile.exists())
				FileUtil.recycle(headerFile);
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not delete message head.", e);
		}
	}

	private void deleteBody() throws MessagePersistingException
	{
		try
		{
			File bodyFile = getBodyFile();
			if (bodyFile != null && bodyFile.exists())
				FileUtil.recycle(bodyFile);
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not recycle message body.", e);
		}
	}

	private void deleteAttachment() throws MessagePersistingException
	{
		try
		{
			MessageAttachment a = getAttachment();
			if (a != null)
				a.delete();
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not delete message attachment.", e);
		}
	}

	/**
	 * Removes the header, then the body, then the attachment. A failure stops the later steps.
	 */
	public void delete() throws MessagePersistingException
	{
		try
		{
			deleteHead();
			deleteBody();
			deleteAttachment();
		}
		catch (Exception e)
		{
			throw new MessagePersistingException("Could not delete message.", e);
		}
	}

	public String getFormattedDateCreatedString()
	{
		return MessagingUtil.formatDate(getDateCreated());
	}

	/**
	 * Builds the header that loadMessage reads back. The message needs a date, so it must have
	 * been loaded, created by send or set in sendToUser.
	 */
	private Properties headerProperties() throws MessageLoadingException
	{
		Properties p = new Properties();
		p.setProperty("Date", String.valueOf(getDateCreated().getTime()));

		BundleManager bundleMgr = BundleManagerFactory.getInstance();
		BbResourceBundle bundle = bundleMgr.getBundle("messaging");

		String unknownUserName = bundle.getString("message.error.user.unknown");
		String fromUserName = getFrom().getUserName();

		// The From key is left out for an empty username or the "unknown" placeholder text, so
		// loadMessage later reads From as "".
		if (!StringUtil.isEmpty(fromUserName) && !fromUserName.equals(unknownUserName))
			p.setProperty("From", fromUserName);

		String subject = getSubject();
		if (null == subject)
			subject = "";
		p.setProperty("Subject", subject);

		p.setProperty("To", MessagingUtil.getUserNamesString(getToList()));
		p.setProperty("Cc", MessagingUtil.getUserNamesString(getCcList()));
		p.setProperty("Bcc", MessagingUtil.getUserNamesString(getBccList()));

		// This also sets the field itself to "", not only the written value.
		if (_parentId == null)
			_parentId = "";
		p.setProperty("parentId", _parentId);
		
		FormattedText b = getBody();
		if (b != null)
		{
			String format = b.getType().toExternalString();
			p.setProperty("format", format);
		}

		// The attachment keys are written only when an attachment id is set, which matches the
		// empty defaults that loadMessage uses.
		if (getHasAttachment())
		{
			p.setProperty("AttachmentId", getAttachmentId());
			p.setProperty("AttachmentName", getAttachmentName());
		}

		if (getHasBeenRead())
			p.setProperty("Read", "true");
		else
			p.setProperty("Read", "false");

		return p;
	}
	
	/**
	 * Builds a new message in the target folder with the same date, subject, sender, recipients,
	 * body and parent. The copy is unread and has its own UUID. The source message is left
	 * unchanged.
	 */
	void sendToUser(MessageFolder targetFolder) throws MessageLoadingException, MessagePersistingException
	{
		Message newMessage = new Message(targetFolder.getMessageBox());
		newMessage.setFolder(targetFolder);
		newMessage._parentId = _parentId;
		
		// setDateCreated gives the copy a new id, so its files never overwrite the source's files
		// or another copy's.
		newMessage.setDateCreated(getDateCreated());
		// Every delivered copy starts unread, including the one in the sender's sent folder.
		newMessage.setHasBeenRead(false);
		newMessage.setSubject(getSubject());
		newMessage.setFrom(getFrom());
		newMessage.setToList(getToList());
		newMessage.setCcList(getCcList());
		newMessage.setBccList(getBccList());
		newMessage.setBody(getBody());

		MessageAttachment att = getAttachment();
		// The attachment is copied into the new message before save, so the new message's
		// attachment id is included in the header it writes.
		if (att != null)
			att.copyTo(newMessage);

		newMessage.save();
	}

	@Override
	public String toString ()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("_box");
		sb.append(" = ");
		sb.append(_box.toString());
		sb.append("<br>");

		sb.append("_folder");
		sb.append(" = ");
		sb.append(_folder.toString());
		sb.append("<br>");

		sb.append("_id");
		sb.append(" = ");
		sb.append(_id);
		sb.append("<br>");

		sb.append("_parentId");
		sb.append(" = ");
		sb.append(_parentId);
		sb.append("<br>");
		
		sb.append("_dateCreated");
		sb.append(" = ");
		// Shows only the date part, in the default locale.
		DateFormat df = DateFormat.getDateInstance();
		sb.append(_dateCreated == null ? null : df.format(_dateCreated));
		sb.append("<br>");

		sb.append("_hasBeenRead");
		sb.append(" = ");
		sb.append(_hasBeenRead);
		sb.append("<br>");

		sb.append("_subject");
		sb.append(" = ");
		sb.append(_subject);
		sb.append("<br>");
		

		sb.append("_strFormat");
		sb.append(" = ");
		sb.append(_strFormat);
		sb.append("<br>");

		sb.append("_attachmentId");
		sb.append(" = ");
		sb.append(_attachmentId);
		sb.append("<br>");

		sb.append("_attachment");
		sb.append(" = ");
		sb.append(_attachment);
		sb.append("<br>");
		
		sb.append("_strFrom");
		sb.append(" = ");
		sb.append(_strFrom);
		sb.append("<br>");
		
		sb.append("_strTo");
		sb.append(" = ");
		sb.append(_strTo);
		sb.append("<br>");

		sb.append("_strCc");
		sb.append(" = ");
		sb.append(_strCc);
		sb.append("<br>");

		sb.append("_strBcc");
		sb.append(" = ");
		sb.append(_strBcc);
		sb.append("<br>");
		
		sb.append("_from");
		sb.append(" = ");
		sb.append(_from);
		sb.append("<br>");

		sb.append("_to");
		sb.append(" = ");
		sb.append(_to);
		sb.append("<br>");

		sb.append("_cc");
		sb.append(" = ");
		sb.append(_cc);
		sb.append("<br>");

		sb.append("_bcc");
		sb.append(" = ");
		sb.append(_bcc);
		sb.append("<br>");

		sb.append("_body");
		sb.append(" = ");
		sb.append(_body == null ? null : _body.getText());
		sb.append("<br>");
		sb.append(_body == null ? null : _body.getType().toExternalString());
		sb.append("<br>");

		return sb.toString();
	}
		
	/**
	 * Puts the localized reply prefix in front of the subject with no check for an existing
	 * prefix, so a reply to a reply gets the prefix twice.
	 */
	private static String getReplySubject(String subject)
	{
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
		return bundle.getString("message.re") + subject;
	}

	/**
	 * Adds the localized forward prefix the same way, also without checking for an existing
	 * prefix.
	 */
	private static String getForwardSubject(String subject)
	{
		BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("messaging");
		return bundle.getString("message.fwd") + subject;
	}	
	
	@Override
	public DataType getDataType ()
	{
		return DATA_TYPE;
	}
}
