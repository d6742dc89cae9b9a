/*
 * Turns a Blog, and optionally its entries, into a DOM element tree in the layout that
 * BlogXmlLoaderImpl reads back. persist calls persistBlog to build the BLOG element with ids,
 * title, description, type fields and grade data, followed by persistDates and persistFlags.
 * persistBlogEntries then adds one ENTRY per entry through persistBlogEntry, which appends
 * attachments and comments. Optional values such as group ids, dates and true-only flags are
 * written only when set, and the loader treats a missing element as unset or false. Ids returned
 * by persistMappedId are stored back on the blog, entries and comments, so persisting changes the
 * objects passed in.
 */
package blackboard.platform.blog.impl;

import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlPersister;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryComments;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.BlogGradeManagerFactory;
import blackboard.platform.blog.BlogXmlPersister;
import blackboard.xml.XmlUtil;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 *  A service to build an XML document from a Blog object.
 */
public class BlogXmlPersisterImpl extends BaseXmlPersister implements
		BlogXmlPersister, BlogXmlDef
{
	/**
	 * Returns an XML element for a single Blog.  If entries is non-null,
	 * then the entries for the blog are attached to the blog element.
	 * Comments for each entry are attached to the entry element.
	 *
	 */
	public Element persist(Blog blog, Document doc, List<BlogEntry> entries)
			throws PersistenceException
	{
		Element rootElement = persistBlog(blog, doc);

		// A null list and an empty list both produce no ENTRIES element, and the loader then
		// returns an empty entry list.
		if (entries != null)
		{
			persistBlogEntries(entries, doc, rootElement);
		}

		return rootElement;
	}

	private Element persistBlog(Blog blog, Document doc)
			throws PersistenceException
	{
		Element rootElement = XmlUtil.buildElement(doc, "BLOG", null);

		persistId(blog, rootElement);

		XmlUtil.buildChildValueElement(doc, rootElement, "TITLE", blog
				.getTitle());

		Element descElement = XmlUtil.buildChildElement(doc, rootElement,
				"DESCRIPTION", null);
		// TEXT holds the description as element content via buildChildElement, while TYPE is a
		// value element; the loader reads each one with the matching getter.
		XmlUtil.buildChildElement(doc, descElement, "TEXT", blog
				.getDescription().getText());

		XmlUtil.buildChildValueElement(doc, descElement, "TYPE",
				DbFormattedTextMapping.typeToString(blog.getDescription()
						.getType()));

		Element userElement = XmlUtil.buildChildElement(doc, rootElement,
				"COURSEID", null);
		// The id returned by persistMappedId replaces the blog's course id, so this call changes
		// the Blog passed in.
		blog.setCourseId(persistMappedId(blog.getCourseId(), userElement,
				"value"));

		// Group and group-attempt ids are written only when valid, which matches the loader's
		// emptiness checks.
		if (Id.isValidPkId(blog.getGroupId()))
		{
			Element groupElement = XmlUtil.buildChildElement(doc, rootElement,
					"GROUPID", null);
			blog.setGroupId(persistMappedId(blog.getGroupId(), groupElement,
					"value"));
		}

		if (Id.isValidPkId(blog.getGroupAttemptId()))
		{
			Element groupAttemptElement = XmlUtil.buildChildElement(doc,
					rootElement, "GROUPATTEMPTID", null);
			blog.setGroupAttemptId(persistMappedId(blog.getGroupAttemptId(),
					groupAttemptElement, "value"));
		}

		XmlUtil.buildChildValueElement(doc, rootElement, "BLOGTYPE", XmlUtil
				.writeEnum(blog.getType()));
		XmlUtil.buildChildValueElement(doc, rootElement, "INDEXTYPE", XmlUtil
				.writeEnum(blog.getIndexType()));

		// GRADE_HANDLE is built whatever its value, but points are computed only for a non-null
		// handle.
		XmlUtil.buildChildValueElement(doc, rootElement, "GRADE_HANDLE", blog
				.getGradeHandle());

		if (null != blog.getGradeHandle())
		{
			//get the points possible for this Blog (or Journal)
	        float pointsPossible = BlogGradeManagerFactory.getInstance().getBlogPointsPossible(blog);
			// The float becomes text by string concatenation, so 10f is written as "10.0", which
			// the loader keeps as a string.
			XmlUtil.buildChildValueElement(doc, rootElement, "GRADE_POINTS",
					"" + pointsPossible);
		}

		persistDates(blog, doc, rootElement);
		persistFlags(blog, doc, rootElement);

		return rootElement;
	}

	private void persistFlags(Blog blog, Document doc, Element rootElement)
	{

		Element flagsElement = XmlUtil
				.buildChildElement(doc, rootElement, "FLAGS", null);

		// These five flags are always written, so the loader finds each of them whenever FLAGS
		// exists.
		XmlUtil.buildChildValueElement(doc, flagsElement, "ISAVAILABLE", XmlUtil
				.writeBoolean(blog.getIsAvailable()));
		XmlUtil.buildChildValueElement(doc, flagsElement, "ISJOURNAL", XmlUtil
				.writeBoolean(blog.getIsJournal()));

		XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOW_ENTRYMOD",
				XmlUtil.writeBoolean(blog.isEntryModificationAllowed()));
		XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOW_COMMENTMOD",
				XmlUtil.writeBoolean(blog.isCommentModificationAllowed()));
		XmlUtil.buildChildValueElement(doc, flagsElement, "VIEWABLE_BY_ALL",
				XmlUtil.writeBoolean(blog.isViewableByAll()));

		// The anonymous and grading flags are written only when true, and the loader defaults them
		// to false when absent.
		if (blog.isAllowAnonymous())
		{
			XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOW_ANONYMOUS",
					XmlUtil.writeBoolean(true));
		}

		if (blog.isGradingAllowed())
		{
			XmlUtil.buildChildValueElement(doc, flagsElement, "ALLOW_GRADING",
					XmlUtil.writeBoolean(true));
		}
	}

	private void persistDates(Blog blog, Document doc, Element rootElement)
	{
		Element datesElement = XmlUtil
				.buildChildElement(doc, rootElement, "DATES", null);
		
		// Null start and end dates are omitted, while UPDATEDATE is always written.
		if (blog.getStartDate() != null)
		{			
			XmlUtil.buildChildValueElement(doc, datesElement, "START_DATE", XmlUtil.formatDate(blog.getStartDate()));			
		}
		
		if (blog.getEndDate() != null)
		{
			XmlUtil.buildChildValueElement(doc, datesElement, "END_DATE", XmlUtil.formatDate(blog.getEndDate()));
		}
		
		XmlUtil.buildChildValueElement(doc, datesElement, "UPDATEDATE", XmlUtil
				.formatDate(blog.getUpdateDate()));
		

	}

	private void persistBlogEntries(List<BlogEntry> entries, Document doc,
			Element blogElement) throws PersistenceException
	{
		// Returning here means an empty list adds no empty ENTRIES wrapper.
		if (entries.isEmpty())
		{
			return;
		}

		Element entriesElement = XmlUtil.buildChildElement(doc, blogElement,
				"ENTRIES", "");

		for (BlogEntry entry : entries)
		{
			persistBlogEntry(entry, doc, entriesElement);
		}
	}

	private void persistBlogEntry(BlogEntry entry, Document doc,
			Element entriesElement) throws PersistenceException
	{
		List<BlogEntryFile> attachedFiles = entry.getAttachments();
		BlogEntryComments comments = entry.getComments(null);

		Element entryElement = XmlUtil.buildChildElement(doc, entriesElement,
				"ENTRY", null);

		persistId(entry, entryElement);

		XmlUtil.buildChildValueElement(doc, entryElement, "TITLE", entry
				.getTitle());

		Element descElement = XmlUtil.buildChildElement(doc, entryElement,
				"DESCRIPTION", null);

		XmlUtil.buildChildElement(doc, descElement, "TEXT", entry
				.getDescription().getText());

		XmlUtil.buildChildValueElement(doc, descElement, "TYPE", DbFormattedTextMapping
				.typeToString(entry.getDescription().getType()));

		// The creator id is written only when valid, and the returned mapped id replaces it on the
		// entry.
		if (Id.isValidPkId(entry.getCreatorCourseUserId()))
		{
			Element userElement = XmlUtil.buildChildElement(doc,
					entryElement, "CREATOR_ID", null);
			entry.setCreatorCourseUserId(persistMappedId(entry
					.getCreatorCourseUserId(), userElement, "value"));
		}

		if (entry.isAnonymous())
		{
			XmlUtil.buildChildValueElement(doc, entryElement, "ANONYMOUS", XmlUtil
					.writeBoolean(true));
		}

		XmlUtil.buildChildValueElement(doc, entryElement, "CREATION_DATE",
				XmlUtil.formatDate(entry.getCreationDate()));
		XmlUtil.buildChildValueElement(doc, entryElement, "LAST_EDIT_DATE",
				XmlUtil.formatDate(entry.getUpdateDate()));
		// Status is written by its name. The loader restores DRAFT only for that name, ignoring
		// case, and POSTED for anything else.
		XmlUtil.buildChildValueElement(doc, entryElement, "STATUS",
				String.valueOf(entry.getStatus().getName()));
		
		// The attachments and comments sections are left out entirely when empty.
		if (!attachedFiles.isEmpty())
		{
			addAttachedFiles(doc, entryElement, attachedFiles);
		}

		if (comments.getSize() > 0)
		{
			addComments(doc, entryElement, comments);
		}

	}

	private void addComments(Document doc, Element entryElement,
			BlogEntryComments comments) throws PersistenceException
	{
		Element commentsElement = XmlUtil.buildChildElement(doc, entryElement,
				"COMMENTS", "");

		for (BlogEntryComment comment : comments.getComments())
		{
			Element commentElement = XmlUtil.buildChildElement(doc,
					commentsElement, "COMMENT", "");

			XmlUtil.buildChildValueElement(doc, commentElement, "TEXT", comment
					.getDescription());

			// This follows the same rule as entry creators: only valid ids are written, and the
			// mapped id is set back on the comment.
			if (Id.isValidPkId(comment.getCreatorCourseUserId()))
			{
				Element userElement = XmlUtil.buildChildElement(doc,
						commentElement, "POSTED_BY", null);
				comment.setCreatorCourseUserId(persistMappedId(comment
						.getCreatorCourseUserId(), userElement, "value"));
			}

			if (comment.isAnonymous())
			{
				XmlUtil.buildChildValueElement(doc, commentElement, "ANONYMOUS",
						XmlUtil.writeBoolean(true));
			}

			XmlUtil.buildChildValueElement(doc, commentElement, "POST_DATE",
					XmlUtil.formatDate(comment.getCreationDate()));
		}
	}

	private void addAttachedFiles(Document doc, Element entryElement,
			List<BlogEntryFile> attachedFiles)
	{
		Element attachmentsElement = XmlUtil.buildChildElement(doc,
				entryElement, "ATTACHMENTS", "");

		for (BlogEntryFile file : attachedFiles)
		{
			Element attachmentElement = XmlUtil.buildChildElement(doc,
					attachmentsElement, "ATTACHMENT", "");

			XmlUtil.buildChildValueElement(doc, attachmentElement, "LINK_NAME",
					file.getLinkName());
			XmlUtil.buildChildValueElement(doc, attachmentElement, "NAME", file
					.getName());
			// Size is written as decimal text, so 2048 becomes "2048", which the loader reads back
			// with XmlUtil.parseLong.
			XmlUtil.buildChildValueElement(doc, attachmentElement, "SIZE", Long
					.toString(file.getSize()));
		}
	}

}
