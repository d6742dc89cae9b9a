/*
 * Rebuilds a CXBlog, which holds a blog with its entries and each entry's comments and
 * attachments, from the element layout that BlogXmlPersisterImpl writes. load(InputStream) parses
 * the stream and passes the document element to load(Element). That method fills a Blog from fixed
 * child element names, runs loadDates and loadFlags, and then calls loadEntries. loadEntries walks
 * ENTRIES and calls loadEntry for each ENTRY, and loadEntry in turn calls addAttachments and
 * addComments. Optional sections such as DESCRIPTION, DATES, FLAGS, ENTRIES, ATTACHMENTS and
 * COMMENTS are skipped when absent, leaving the object's defaults. Ids are parsed with the
 * container taken from the inherited _pm field.
 */
package blackboard.platform.blog.impl;

import blackboard.base.FormattedText;
import blackboard.data.course.Course;
import blackboard.data.course.CourseMembership;
import blackboard.data.course.Group;
import blackboard.persist.Id;
import blackboard.persist.PersistenceException;
import blackboard.persist.impl.BaseXmlLoader;
import blackboard.persist.impl.mapping.DbFormattedTextMapping;
import blackboard.platform.blog.Blog;
import blackboard.platform.blog.BlogEntry;
import blackboard.platform.blog.BlogEntryComment;
import blackboard.platform.blog.BlogEntryFile;
import blackboard.platform.blog.BlogIndexType;
import blackboard.platform.blog.BlogXmlLoader;
import blackboard.platform.blog.CXBlog;
import blackboard.platform.blog.CXBlogEntry;
import blackboard.platform.gradebook2.GroupAttempt;
import blackboard.util.StringUtil;
import blackboard.xml.XmlUtil;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *  A service to build a Blog object from an XML document.
 *
 */
public class BlogXmlLoaderImpl extends BaseXmlLoader implements BlogXmlLoader, BlogXmlDef
{
	/**
	 * Returns a Blog object from an XML document.
	 *
	 * @param rootElement the root (document) element (i.e. Blog)
	 * @return  a Blog object built from the document.
	 * @throws IllegalArgumentException the root element is not BLOG
	 */
	public CXBlog load(Element rootElement) throws IllegalArgumentException, PersistenceException
	{
		// Only a root whose DOM node name is exactly BLOG is accepted; anything else fails before
		// any object is built.
		if (!rootElement.getNodeName().equals("BLOG"))
		{
			throw new IllegalArgumentException();
		}

		// CXBlog carries the Blog together with the grade points text and the loaded entry list.
		CXBlog cxBlog = new CXBlog();
		Blog blog = new Blog();

		blog.setId(loadId(blog.getDataType(), rootElement));
		// Script tags in the imported title are renamed so they are not run when the title is
		// shown; the tags are matched in any letter case.
		blog.setTitle(XmlUtil.getValueElementValue(rootElement, "TITLE").replaceAll("(?i)<script", "<disable-script").replaceAll("(?i)</script", "</disable-script"));

		Element descElement = XmlUtil.getFirstNamedElement(rootElement, "DESCRIPTION", false);
		if (descElement != null)
		{
			// The description text is read as element content, and its format is read through
			// DbFormattedTextMapping.stringToType, which reverses typeToString in the persister.
			blog.setDescription(new FormattedText(XmlUtil.getElementValue(descElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(descElement, "TYPE"))));
		}

		String strCourseId = XmlUtil.getValueElementValue(rootElement, "COURSEID");
		// The course id is always parsed; unlike the group ids below, it has no emptiness check.
		blog.setCourseId(XmlUtil.parseId(_pm.getContainer(), Course.DATA_TYPE, strCourseId));

		String strGroupId = XmlUtil.getValueElementValue(rootElement, "GROUPID");
		// Group and group-attempt ids are optional because the persister writes them only for
		// valid ids, so an absent or empty value leaves the field unset.
		if (strGroupId != null && !"".equals(strGroupId))
		{
			blog.setGroupId(XmlUtil.parseId(_pm.getContainer(), Group.DATA_TYPE, strGroupId));
		}

		String strGroupAttemptId = XmlUtil.getValueElementValue(rootElement, "GROUPATTEMPTID");
		if (strGroupAttemptId != null && !"".equals(strGroupAttemptId))
		{
			blog.setGroupAttemptId(XmlUtil.parseId(_pm.getContainer(), GroupAttempt.DATA_TYPE, strGroupAttemptId));
		}

		Element typeElement = XmlUtil.getFirstNamedElement(rootElement, "BLOGTYPE", false);
		if (typeElement != null)
		{
			String strTemp = XmlUtil.getValueElementValue(typeElement);
			// The type is parsed by XmlUtil.parseEnum against Blog.BlogType and is left untouched
			// when BLOGTYPE is absent; INDEXTYPE below follows the same pattern.
			blog.setType(XmlUtil.parseEnum(strTemp, Blog.BlogType.class));
		}

		Element indexTypeElement = XmlUtil.getFirstNamedElement(rootElement, "INDEXTYPE", false);
		if (indexTypeElement != null)
		{
			String strTemp = XmlUtil.getValueElementValue(indexTypeElement);
			blog.setIndexType(XmlUtil.parseEnum(strTemp, BlogIndexType.class));
		}

		String gradeHandle = XmlUtil.getValueElementValue(rootElement, "GRADE_HANDLE");
		// Points are read only together with a non-empty grade handle. The persister writes
		// GRADE_POINTS as the float text of the points possible, such as 25.0, and it is kept here
		// as a string.
		if (StringUtil.notEmpty(gradeHandle))
		{
			blog.setGradeHandle(gradeHandle);

			cxBlog.setPoints(XmlUtil.getValueElementValue(rootElement, "GRADE_POINTS"));
		}

		// Dates and flags are filled on the same Blog before it is attached to cxBlog.
		loadDates(blog, rootElement);
		loadFlags(blog, rootElement);

		cxBlog.setBlog(blog);
		cxBlog.setEntries(loadEntries(rootElement));

		return cxBlog;

	}

	private void loadFlags(Blog blog, Element rootElement)
	{

		// With no FLAGS element, every flag keeps the Blog's default.
		Element flagsElement = XmlUtil.getFirstNamedElement(rootElement, "FLAGS", false);

		if (flagsElement == null)
		{
			return;
		}

		blog.setIsAvailable(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISAVAILABLE")));
		blog.setIsJournal(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ISJOURNAL")));

		blog.setEntryModificationAllowed(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOW_ENTRYMOD")));
		blog.setCommentModificationAllowed(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOW_COMMENTMOD")));
		blog.setViewableByAll(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "VIEWABLE_BY_ALL")));
		// ALLOW_ANONYMOUS and ALLOW_GRADING take an explicit false fallback because the persister
		// writes them only when true, so their absence means false.
		blog.setAllowAnonymous(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOW_ANONYMOUS"), false));
		blog.setGradingAllowed(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(flagsElement, "ALLOW_GRADING"), false));
	}

	private void loadDates(Blog blog, Element rootElement)
	{
		Element datesElement = XmlUtil.getFirstNamedElement(rootElement, "DATES", false);

		if (datesElement == null)
		{
			return;
		}
		
		// START_DATE and END_DATE are optional because the persister omits null dates, and an
		// empty value leaves the date unset. UPDATEDATE is always parsed.
		String startDate = XmlUtil.getValueElementValue(datesElement, "START_DATE");
		
		if (startDate.length() > 0)
		{
			blog.setStartDate(XmlUtil.parseDate(startDate));			
		}
		
		String endDate = XmlUtil.getValueElementValue(datesElement, "END_DATE");
		
		if (endDate.length() > 0)
		{
			blog.setEndDate(XmlUtil.parseDate(endDate));
		}
		
		blog.setUpdateDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(datesElement, "UPDATEDATE")));

	}

	private List<CXBlogEntry> loadEntries(Element rootElement) throws PersistenceException
	{
		List<CXBlogEntry> entries = new ArrayList<CXBlogEntry>();
		Element entriesElement = XmlUtil.getFirstNamedElement(rootElement, "ENTRIES", false);

		// Collections.emptyList() is immutable, so callers must not add to the result when the
		// blog had no ENTRIES element.
		if (entriesElement == null)
		{
			return Collections.emptyList();
		}

		NodeList entryNodes = entriesElement.getChildNodes();

		for (int i = 0; i < entryNodes.getLength(); i++)
		{
			Node node = entryNodes.item(i);

			// Only element children count, which skips whitespace text between entries. Elements
			// with other names are ignored, and entries keep document order.
			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element entryElement = (Element) node;

				if (entryElement.getLocalName().equals("ENTRY"))
				{
					entries.add(loadEntry(entryElement));
				}
			}
		}

		return entries;
	}

	private CXBlogEntry loadEntry(Element entryElement) throws PersistenceException
	{
		BlogEntry blogEntry = new BlogEntry();

		// The entry id is loaded with BlogEntry.DATA_TYPE, the same way the blog id is loaded with
		// the blog's data type.
		blogEntry.setId(loadId(BlogEntry.DATA_TYPE, entryElement));

		// The entry title gets the same case-insensitive script-tag renaming as the blog title.
		blogEntry.setTitle(XmlUtil.getValueElementValue(entryElement, "TITLE").replaceAll("(?i)<script", "<disable-script").replaceAll("(?i)</script", "</disable-script"));

		Element descElement = XmlUtil.getFirstNamedElement(entryElement, "DESCRIPTION", false);
		if (descElement != null)
		{
			blogEntry.setDescription(new FormattedText(XmlUtil.getElementValue(descElement, "TEXT"), DbFormattedTextMapping.stringToType(XmlUtil.getValueElementValue(descElement, "TYPE"))));
		}

		String creatorUserId = XmlUtil.getValueElementValue(entryElement, "CREATOR_ID");
		// The creator is stored as a course membership id. An empty CREATOR_ID, which is what the
		// persister's omission of invalid ids produces, leaves it unset.
		if (creatorUserId.length() > 0)
		{
			Id creatorId = XmlUtil.parseId(_pm.getContainer(), CourseMembership.DATA_TYPE, creatorUserId);
			blogEntry.setCreatorCourseUserId(creatorId);
		}

		blogEntry.setCreationDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(entryElement, "CREATION_DATE")));
		blogEntry.setUpdateDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(entryElement, "LAST_EDIT_DATE")));

		// Matching is case-insensitive, so "draft" or "Draft" gives DRAFT, while a missing value
		// or any other value, such as "posted", gives POSTED.
		BlogEntry.BlogEntryStatus theEntryStatus = BlogEntry.BlogEntryStatus.POSTED;
		String theEntryStatusStr = XmlUtil.getValueElementValue(entryElement, "STATUS");
		//status defaults to POSTED unless DRAFT is given
		if (null != theEntryStatusStr && theEntryStatusStr.equalsIgnoreCase(BlogEntry.BlogEntryStatus.DRAFT.getName()))
		{
			theEntryStatus = BlogEntry.BlogEntryStatus.DRAFT;
		}
		blogEntry.setStatus(theEntryStatus);

		// ANONYMOUS is exported only when true, so its absence falls back to false.
		blogEntry.setAnonymous(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(entryElement, "ANONYMOUS"), false));

		CXBlogEntry cxEntry = new CXBlogEntry();
		cxEntry.setEntry(blogEntry);

		// Attachments and comments are added onto the lists held by the new CXBlogEntry.
		addAttachments(cxEntry, entryElement);
		addComments(cxEntry, entryElement);

		return cxEntry;

	}

	private void addComments(CXBlogEntry cxEntry, Element entryElement)
			throws PersistenceException
	{
		Element commentsElement = XmlUtil.getFirstNamedElement(entryElement, "COMMENTS", false);

		if (commentsElement == null)
		{
			return;
		}

		NodeList commentNodes = commentsElement.getChildNodes();

		// This is the same child walk as in loadEntries: only COMMENT elements are loaded, in
		// document order.
		for (int i = 0; i < commentNodes.getLength(); i++)
		{
			Node node = commentNodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element commentElement = (Element) node;

				if (commentElement.getLocalName().equals("COMMENT"))
				{
					cxEntry.getComments().add(loadComment(commentElement));
				}
			}
		}

	}

	private BlogEntryComment loadComment(Element commentElement)
			throws PersistenceException
	{
		BlogEntryComment comment = new BlogEntryComment();

		// Comment text is restored as a plain string, unlike the FormattedText descriptions of
		// blogs and entries.
		comment.setDescription(XmlUtil.getValueElementValue(commentElement, "TEXT"));
		comment.setCreationDate(XmlUtil.parseDate(XmlUtil.getValueElementValue(commentElement, "POST_DATE")));

		String creatorIdStr = XmlUtil.getValueElementValue(commentElement, "POSTED_BY");
		// POSTED_BY is written only for valid ids, so an empty value leaves the comment without a
		// creator.
		if (creatorIdStr.length() > 0)
		{
			Id creatorId = XmlUtil.parseId(_pm.getContainer(), CourseMembership.DATA_TYPE, creatorIdStr);
			comment.setCreatorCourseUserId(creatorId);
		}

		comment.setAnonymous(XmlUtil.parseBoolean(XmlUtil.getValueElementValue(commentElement, "ANONYMOUS"), false));

		return comment;
	}

	private void addAttachments(CXBlogEntry cxEntry, Element entryElement)
	{

		Element attachmentsElement = XmlUtil.getFirstNamedElement(entryElement, "ATTACHMENTS", false);

		if (attachmentsElement == null)
		{
			return;
		}

		NodeList attachmentNodes = attachmentsElement.getChildNodes();

		for (int i = 0; i < attachmentNodes.getLength(); i++)
		{
			Node node = attachmentNodes.item(i);

			if (node.getNodeType() == Node.ELEMENT_NODE)
			{
				Element attachmentElement = (Element) node;

				// Only ATTACHMENT elements become BlogEntryFile objects; other children are
				// skipped.
				if (attachmentElement.getLocalName().equals("ATTACHMENT"))
				{
					cxEntry.getAttachments().add(loadAttachment(attachmentElement));
				}
			}
		}

	}

	private BlogEntryFile loadAttachment(Element attachmentElement)
	{
		BlogEntryFile file = new BlogEntryFile();

		// Only the link name, the name and the size are restored. SIZE is parsed as a long from
		// the text the persister writes with Long.toString.
		file.setLinkName(XmlUtil.getValueElementValue(attachmentElement, "LINK_NAME"));
		file.setName(XmlUtil.getValueElementValue(attachmentElement, "NAME"));
		file.setSize(XmlUtil.parseLong(XmlUtil.getValueElementValue(attachmentElement, "SIZE")));

		return file;
	}

	/**
	 * Returns a Blog object from an XML document.
	 *
	 * @param is contains the XML input stream (i.e. Blog)
	 * @return  a Blog object built from the document.
	 * @throws IllegalArgumentException the root element is not BLOG
	 */
	public CXBlog load(InputStream is) throws IllegalArgumentException, PersistenceException
	{
		try
		{
			// Every failure leaves this method as a PersistenceException that wraps the cause.
			// This covers parse errors and anything thrown by load(Element), including the BLOG
			// root check.
			return load(XmlUtil.createDocFromInputStream(is).getDocumentElement());
		}
		catch (Exception e)
		{
			throw new PersistenceException("Unable to parse provided InputStream.", e);
		}

	}

}
