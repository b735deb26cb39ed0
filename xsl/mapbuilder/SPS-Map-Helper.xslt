<?xml version="1.0" encoding="UTF-8"?>
<!--
  Plain stand-in for the MapBuilder helper stylesheet that File > Import > Map ("Import From Specs")
  runs on a MapBuilder mapping file before MapBuilderConverter reads it. It takes a mapping file
  already in the form the converter reads and passes it on as it is:

    <map>
      <pair><source>path in the source Xtencil</source><target>path in the target Xtencil</target></pair>
      ...
    </map>

  A path is an XPath of labels from the root down (Order/Header/Number) or, for a FEDS Xtencil, a
  UPath (Transaction-850/Segment[ID = 'BEG']/Element[ID = '324']).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/">
    <xsl:copy-of select="*"/>
  </xsl:template>
</xsl:stylesheet>
