/*
 * Fills the bookmarks of a Word template with values and returns the finished document as bytes.
 * buildDocument finds the template, marks it as a regular document, saves it to a temporary file
 * and reopens that copy as an XWPFDocument. getBookmarkNames lists each bookmark start in body
 * paragraphs and top-level table cells, and each name goes with its value from MapOfBookmarks to
 * insertAtBookmark and procParaList, which put a new run after the bookmark start. For the
 * PHOTO_CARTE bookmark the value is read as an image path, and createPicture embeds that image as
 * an inline drawing. The same result is written to a result file and returned as a byte array.
 */
package model.bookmark

import java.io.{ByteArrayOutputStream, File, FileInputStream, FileOutputStream}

import org.apache.poi.openxml4j.opc.OPCPackage
import org.apache.poi.xwpf.extractor.XWPFWordExtractor
import org.apache.poi.xwpf.usermodel._
import org.apache.xmlbeans.{XmlException, XmlToken}
import play.api.Environment
import util.ExportFileUtils
import org.joda.time.format.DateTimeFormat
import org.openxmlformats.schemas.drawingml.x2006.wordprocessingDrawing.CTInline
import javax.imageio.ImageIO

class WordBuilder {

  private val formatter = DateTimeFormat.forPattern("dd/MM/yyyy")
  private val yearFormatter = DateTimeFormat.forPattern("yyyy")

  /**
   * Returns an empty array when either the template lookup or the result file lookup gives None;
   * otherwise returns the same bytes it writes to the result file.
   */
  def buildDocument(mapOfBookmarks: MapOfBookmarks, model: String, outputFilename: String, stationType: String)(implicit environment: Environment): Array[Byte] = {

    ExportFileUtils.getModelFile(model, stationType) match {
      case Some(modelFile) =>
        // A var because it is reassigned to the temporary copy once the changed template has been
        // saved.
        var pkg: OPCPackage = OPCPackage.open(modelFile)

        // Turn the template into a regular document
        pkg.replaceContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.template.main+xml",
          "application/vnd.openxmlformats-officedocument.wordprocessingml.document.main+xml");

        val outputFile = ExportFileUtils.getResultFile(outputFilename)
        outputFile match {
          case Some(outputFile) =>
            val outputTmp = ExportFileUtils.createTmpFile(outputFilename)

            println(outputTmp)

            // Saving and reopening makes later edits land in the temporary copy, not in the
            // template file; the copy is deleted after the result is written.
            val fos = new FileOutputStream(outputTmp)
            pkg.save(fos)
            fos.close()
            pkg.close()

            pkg = OPCPackage.open(outputTmp)

            val docx: XWPFDocument = new XWPFDocument(pkg)
            val extractor: XWPFWordExtractor = new XWPFWordExtractor(docx)

            val bookmarks: Seq[String] = getBookmarkNames(docx)

            // Each listed name starts a full pass over body and table paragraphs, so a name listed
            // twice is processed twice.
            bookmarks.foreach((b: String) => {
              println(b)
              insertAtBookmark(docx, b, mapOfBookmarks.getValue(b))
            })
            val bos: ByteArrayOutputStream = new ByteArrayOutputStream()

            val resultStream: FileOutputStream = new FileOutputStream(outputFile)
            // The document is serialized twice, once to the result file and once into bos, whose
            // bytes are returned.
            docx.write(resultStream)

            docx.write(bos)
            resultStream.close()
            bos.close()
            pkg.close()

            println("Deleting " + outputTmp)
            outputTmp.delete()

            bos.toByteArray()
          case None =>
            // revert closes the template package without saving the content type change.
            pkg.revert()
            Array[Byte]()
        }
      case None =>
        Array[Byte]()
    }
  }

  /**
   * Body paragraphs come first, then each table's cells, row by row and cell by cell; only tables
   * placed directly in the body are visited.
   */
  private def collectParagraphs(docx: XWPFDocument): java.util.List[XWPFParagraph] = {
    val paragraphs = new java.util.ArrayList[XWPFParagraph]()

    paragraphs.addAll(docx.getParagraphs())

    println(s"Scanning ${docx.getTables().size()} tables")
    for (i <- 0 until docx.getTables().size()) {
      val table = docx.getTables().get(i)
      println(s"Table ${i + 1} Scanning ${table.getRows().size()} rows")

      for (j <- 0 until table.getRows().size()) {
        val row = table.getRows().get(j)

        for (k <- 0 until row.getTableCells().size()) {
          val cell = row.getTableCells().get(k)
          paragraphs.addAll(cell.getParagraphs)
        }
      }
    }

    println(s"Paragraphs=${paragraphs.size()}")
    paragraphs
  }

  /**
   * Names keep the order of collectParagraphs and duplicates are kept.
   */
  def getBookmarkNames(docx: XWPFDocument): Seq[String] = {
    val bookmarkNames = collection.mutable.ListBuffer[String]()

    val paragraphs = collectParagraphs(docx);
    val paraIter = paragraphs.iterator()

    while (paraIter.hasNext()) {
      val para = paraIter.next()

      val bookmarkList = para.getCTP().getBookmarkStartList()
      println("Paragraph: " + bookmarkList.size())
      val bookmarkIter = bookmarkList.iterator()

      while (bookmarkIter.hasNext()) {
        val bookmark = bookmarkIter.next()
        println("Adding " + bookmark.getName)

        bookmarkNames += bookmark.getName
      }
    }

    println(s"Nb signets=${bookmarkNames.length}")

    bookmarkNames.toSeq
  }

  /**
   * Walks the same body and table paragraphs as collectParagraphs, handing each list to
   * procParaList.
   */
  private def insertAtBookmark(docx : XWPFDocument, bookmarkName : String, bookmarkValue : String) {

    procParaList(docx.getParagraphs(), bookmarkName, bookmarkValue)

    val tableList = docx.getTables();
    val tableIter = tableList.iterator()

    while (tableIter.hasNext()) {
      val table = tableIter.next()

      val rowList = table.getRows()
      val rowIter = rowList.iterator()
      while (rowIter.hasNext()) {
        val row = rowIter.next()

        val cellList = row.getTableCells()
        val cellIter = cellList.iterator()

        while (cellIter.hasNext()) {
          val cell = cellIter.next()

          procParaList(cell.getParagraphs(), bookmarkName, bookmarkValue)
        }
      }
    }
  }

  private def procParaList(paraList : java.util.List[XWPFParagraph], bookmarkName : String, bookmarkValue : String) {
    val paraIter = paraList.iterator()

    while (paraIter.hasNext()) {
      val para = paraIter.next()

      val bookmarkList = para.getCTP().getBookmarkStartList()
      val bookmarkIter = bookmarkList.iterator()

      while (bookmarkIter.hasNext()) {
        val bookmark = bookmarkIter.next()

        val name = bookmark.getName
        if (name == bookmarkName) {

          // createRun adds the run at the end of the paragraph. Inserting its DOM node below moves
          // it to the bookmark.
          val run = para.createRun()
          if (bookmarkName.equals("PHOTO_CARTE")) {
            println("Printing picture "+bookmarkValue)
            // The photo bookmark gets an empty text run; the picture itself is added later in a
            // run of its own.
            run.setText("")
          }
          else
            run.setText(bookmarkValue)

          // Remove the nodes between the bookmark start and its end (or the first run), then insert the new run
          var nextNode = bookmark.getDomNode().getNextSibling()
          if (nextNode.getNodeName() != null) {
            println("Replace " + nextNode.getNodeName())
            var done = false
            // Deletes the siblings after the bookmark start until one is named "r" or contains
            // "bookmarkEnd". For example, with start, proofErr, r, the proofErr is removed and the
            // loop stops at the existing run, which stays.
            while (!done && !nextNode.getNodeName.contains("bookmarkEnd")) {
              if (nextNode.getNodeName == "r")
                done = true
              else {
                para.getCTP().getDomNode().removeChild(nextNode)
                nextNode = bookmark.getDomNode().getNextSibling()
              }
            }
            // Because DOM insertBefore moves a node that is already in the tree, the new run ends
            // up right after the bookmark start.
            para.getCTP().getDomNode().insertBefore(
              run.getCTR().getDomNode(),
              nextNode
            )
          }

          if (bookmarkName.equals("PHOTO_CARTE")) {
            // An empty value adds no picture. Otherwise the file is opened twice: as a stream for
            // the picture data and through ImageIO for the pixel size.
            if (bookmarkValue != "") {
              val is = new FileInputStream(bookmarkValue)
              // The format code follows the file's extension and goes to addPictureData and to
              // getNextPicNameNumber. Keep the two calls in step.
              val format = bookmarkValue.toLowerCase.split("\\.").last match {
                case "jpg" | "jpeg" => Document.PICTURE_TYPE_JPEG
                case "png" => Document.PICTURE_TYPE_PNG
                case "bmp" => Document.PICTURE_TYPE_BMP
                case _ => Document.PICTURE_TYPE_GIF
              }
              val pictId = para.getDocument.addPictureData(is, format)
              is.close()

              val photo1 = ImageIO.read(new File(bookmarkValue))
              println("width=" + photo1.getWidth)
              println("height=" + photo1.getHeight)

              // Pixel sizes are multiplied by 6300, so a 400 px wide image gets cx 2520000. The
              // Int product overflows above 340870 pixels.
              createPicture(para, pictId, para.getDocument.getNextPicNameNumber(format),
                photo1.getWidth * 6300, photo1.getHeight * 6300)
            }
          }
        }
      }
    }
  }

  /**
   * Appends a new run with an inline drawing at the end of the paragraph, so the picture follows
   * the paragraph's existing runs and is not placed at the bookmark.
   */
  def createPicture(para : XWPFParagraph, blipId: String, id: Int, width: Int, height: Int) {

    println("Adding picture "+ blipId);

    val inline : CTInline = para.createRun().getCTR().addNewDrawing().addNewInline();

    // The graphic XML points to the stored picture data through r:embed=blipId and carries the
    // same id and size that are set on the inline element below.
    val picXml = new StringBuffer()
    picXml.append("<a:graphic xmlns:a=\"" + "http://schemas.openxmlformats.org/drawingml/2006/main" + "\">");
    picXml.append("   <a:graphicData uri=\"" + "http://schemas.openxmlformats.org/drawingml/2006/picture" + "\">");
    picXml.append("      <pic:pic xmlns:pic=\"" + "http://schemas.openxmlformats.org/drawingml/2006/picture" + "\">");
    picXml.append("         <pic:nvPicPr>");
    picXml.append("            <pic:cNvPr id=\"" + id + "\" name=\"Generated\"/>");
    picXml.append("            <pic:cNvPicPr/>");
    picXml.append("         </pic:nvPicPr>");
    picXml.append("         <pic:blipFill>");
    picXml.append("            <a:blip r:embed=\"" + blipId + "\" xmlns:r=\"http://schemas.openxmlformats.org/officeDocument/2006/relationships\"/>");
    picXml.append("            <a:stretch>");
    picXml.append("               <a:fillRect/>");
    picXml.append("            </a:stretch>");
    picXml.append("         </pic:blipFill>");
    picXml.append("         <pic:spPr>");
    picXml.append("            <a:xfrm>");
    picXml.append("               <a:off x=\"0\" y=\"0\"/>");
    picXml.append("               <a:ext cx=\"" + width + "\" cy=\"" + height + "\"/>");
    picXml.append("            </a:xfrm>");
    picXml.append("            <a:prstGeom prst=\"rect\">");
    picXml.append("               <a:avLst/>");
    picXml.append("            </a:prstGeom>");
    picXml.append("         </pic:spPr>");
    picXml.append("      </pic:pic>");
    picXml.append("   </a:graphicData>");
    picXml.append("</a:graphic>");

    var xmlToken : org.apache.xmlbeans.XmlObject = null
    // A parse error is only printed and not rethrown, so the steps below still run.
    try {
      xmlToken = XmlToken.Factory.parse(picXml.toString());
    } catch {
      case e:XmlException => e.printStackTrace();
    }
    inline.set(xmlToken)

    // Zero distance from the surrounding text on all four sides.
    inline.setDistT(0);
    inline.setDistB(0);
    inline.setDistL(0);
    inline.setDistR(0);

    // The extent repeats the cx and cy of a:ext, so the inline frame matches the drawn picture.
    val extent = inline.addNewExtent()
    extent.setCx(width)
    extent.setCy(height)

    // The docPr id reuses the id from getNextPicNameNumber, which also went into cNvPr.
    val docPr = inline.addNewDocPr()
    docPr.setId(id)
    docPr.setName("Picture " + id)
    docPr.setDescr("Generated")
  }

}
