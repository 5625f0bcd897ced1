package util

import java.io.File

object FolderUtil {
  /** Files of dir (not its subdirectories) whose extension is one of extensions, in name order. */
  def getListOfFilesWithExtensions(dir: File, extensions: Seq[String]): Seq[File] =
    Option(dir.listFiles).toSeq.flatten
      .filter(f => f.isFile && extensions.exists(e => f.getName.toLowerCase.endsWith("." + e)))
      .sortBy(_.getName)

  def getListOfFilesWithExpression(files: Seq[File], expression: String): Seq[File] = files.filter(_.getName.contains(expression))
}
