// Stand-in for the maker's edition renderer: writes an edition's JSON as plain text into a PDF under $EXPORT_DIRECTORY. Not the original code.
package fr.aquasys.edition

import java.io.File

import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.{PDDocument, PDPage, PDPageContentStream}
import play.api.libs.json.{JsValue, Json}

object EditionRenderer {
  /** Writes the edition at $EXPORT_DIRECTORY/targetPath and returns targetPath. */
  def render(edition: JsValue, targetPath: String): String = {
    val file = new File(sys.env.getOrElse("EXPORT_DIRECTORY", "/tmp/export"), targetPath)
    file.getParentFile.mkdirs()
    // Courier's encoding only has Latin-1 printable characters.
    val lines = Json.prettyPrint(edition).split("\n").toSeq.flatMap(_.grouped(110))
      .map(_.map(c => if ((c >= ' ' && c <= '~') || (c >= '\u00a0' && c <= '\u00ff')) c else '?'))
    val document = new PDDocument()
    try {
      lines.grouped(75).foreach { pageLines =>
        val page = new PDPage(PDRectangle.A4)
        document.addPage(page)
        val content = new PDPageContentStream(document, page)
        content.beginText()
        content.setFont(PDType1Font.COURIER, 8)
        content.setLeading(10.5f)
        content.newLineAtOffset(30, 810)
        pageLines.foreach { line => content.showText(line); content.newLine() }
        content.endText()
        content.close()
      }
      document.save(file)
    } finally document.close()
    targetPath
  }
}
