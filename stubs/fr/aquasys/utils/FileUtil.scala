// Stand-in for the maker's utility library (fr.aquasys.utils): shell commands run in a directory. Not the original code.
package fr.aquasys.utils

import java.io.File

import fr.aquasys.rabbitmq.util.LogUtil

import scala.sys.process.{Process, ProcessLogger}

object FileUtil {
  def runCMDInScript(directory: String, commands: Seq[String], logUtil: LogUtil): Unit = {
    val code = Process(Seq("bash", "-c", commands.mkString("\n")), new File(directory)).!(ProcessLogger(logUtil.debug, logUtil.error))
    if (code != 0) logUtil.error(s"Commands ${commands.mkString("; ")} in $directory ended with $code")
  }
}
