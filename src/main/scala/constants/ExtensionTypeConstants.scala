/*
 * Shared string constants: office document extensions without a dot, and an export suffix.
 */
package constants

object ExtensionTypeConstants {
  val EXTENSION_TYPE_WORD = "docx"
  val EXTENSION_TYPE_WORD_MODEL = "dotx"
  val EXTENSION_TYPE_EXCEL_XLS = "xls"
  val EXTENSION_TYPE_EXCEL_XLSX = "xlsx"
  val EXTENSION_TYPE_EXCEL_XLSM = "xlsm"
  val EXPORTED_POSTFIX = "_export"
}
