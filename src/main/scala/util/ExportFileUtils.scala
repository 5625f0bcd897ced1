package util

import java.io.File

object ExportFileUtils {
  // Names of the environment variables holding the station pictures' local directory and public URL prefix.
  val dirPicturesEnv = "PICTURES_DIRECTORY"
  val urlPictures = "PICTURES_URL"
  val picturesExtensions = Seq("jpg", "jpeg", "png", "gif", "bmp")
  val map_suffix = "_carte"
  val site_suffix = "_site"

  private def exportDirectory: String = sys.env.getOrElse("EXPORT_DIRECTORY", "/tmp/export")

  def getTmpExportDirectoryName: String = exportDirectory + "/tmp"

  /** The file name in dir, or None when its directory does not exist or name leads out of dir. */
  def getFile(dir: String, name: String): Option[File] = Some(new File(dir, name)).filter(f => f.getParentFile.isDirectory &&
    f.getCanonicalPath.startsWith(new File(dir).getCanonicalPath + File.separator))

  /** The model $MODELS_DIRECTORY/stationType/model, or None when it is not a file. */
  def getModelFile(model: String, stationType: String): Option[File] =
    sys.env.get("MODELS_DIRECTORY").map(dir => new File(new File(dir, stationType), model)).filter(_.isFile)

  def getResultFile(name: String, extension: String = ".docx"): Option[File] = getFile(exportDirectory, name + extension)

  def createTmpFile(name: String, extension: String = ".docx"): File = File.createTempFile(name + "_", extension)
}
