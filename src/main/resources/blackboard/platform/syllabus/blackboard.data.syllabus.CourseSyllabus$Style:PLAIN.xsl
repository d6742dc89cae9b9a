<?xml version="1.0" encoding="UTF-8"?>
<!-- The PLAIN style of CourseSyllabusXmlBuilder: the syllabus (SYLLABUSBUILDER) as HTML, the header
     (MAIN: title, description, learning objectives, required materials) and then its lessons in
     order. translateHeader hands in the MAIN element alone. The texts are written as they are
     stored; the builder unescapes the result and replaces @X@name@X@ with the syllabus title. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

  <xsl:template match="SYLLABUSBUILDER">
    <div class="syllabus" id="syllabus_@X@name@X@">
      <xsl:apply-templates select="MAIN"/>
      <xsl:if test="LESSON">
        <h3 style="color:{MAIN/HEADERCOLOR}"><xsl:value-of select="MAIN/LESSONTEXT"/></h3>
        <xsl:apply-templates select="LESSON"/>
      </xsl:if>
    </div>
  </xsl:template>

  <xsl:template match="MAIN">
    <div class="syllabusHeader" style="color:{TEXTCOLOR}">
      <h2 style="color:{HEADERCOLOR}"><xsl:value-of select="TITLE"/></h2>
      <xsl:call-template name="section">
        <xsl:with-param name="title" select="DESCTEXT"/>
        <xsl:with-param name="text" select="DESCRIPTION"/>
      </xsl:call-template>
      <xsl:call-template name="section">
        <xsl:with-param name="title" select="LEARNTEXT"/>
        <xsl:with-param name="text" select="LEARNINGOBJECTIVES"/>
      </xsl:call-template>
      <xsl:call-template name="section">
        <xsl:with-param name="title" select="MATERIALTEXT"/>
        <xsl:with-param name="text" select="REQUIREDMATERIALS"/>
      </xsl:call-template>
    </div>
  </xsl:template>

  <xsl:template name="section">
    <xsl:param name="title"/>
    <xsl:param name="text"/>
    <xsl:if test="normalize-space($text)">
      <h3 style="color:{HEADERCOLOR}"><xsl:value-of select="$title"/></h3>
      <div><xsl:value-of select="$text"/></div>
    </xsl:if>
  </xsl:template>

  <xsl:template match="LESSON">
    <div class="syllabusLesson">
      <h4 style="color:{LESSONTITLECOLOR}"><xsl:value-of select="LESSONTITLE"/></h4>
      <xsl:if test="normalize-space(LESSONDATE)">
        <div><xsl:value-of select="LESSONDATE"/><xsl:text> </xsl:text><xsl:value-of select="LESSONTIME"/></div>
      </xsl:if>
      <div><xsl:value-of select="DESCRIPTION"/></div>
    </div>
  </xsl:template>

</xsl:stylesheet>
