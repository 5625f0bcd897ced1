/*
 * Builds INSERT and SELECT statements from a table and column names, leaving the values for the
 * caller to bind by name.
 */
package util

/** SQL text with one {column} named parameter per column. */
object AbstractDao {
  def getStringInsert(table: String, columns: List[String]): String =
    s"INSERT INTO $table (${columns.mkString(", ")}) VALUES (${columns.map(c => s"{$c}").mkString(", ")})"

  def findBy(table: String, columns: Seq[String]): String =
    // Conditions are joined with AND. For table t and Seq("a", "b") it gives SELECT * FROM t WHERE
    // a = {a} AND b = {b}.
    s"SELECT * FROM $table WHERE ${columns.map(c => s"$c = {$c}").mkString(" AND ")}"

  def findBy(table: String, column: String): String = findBy(table, Seq(column))
}
