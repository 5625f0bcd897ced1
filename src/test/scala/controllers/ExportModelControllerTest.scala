/*
 * Checks that getModelFilesByType lists the model files of one station type, each of which
 * ExportFileUtils.getModelFile finds again, and that a non-string stationType gives error 400.
 */
package controllers

import org.junit.Assert._
import org.junit.Test
import play.api.libs.json.Json
import support.TestApp._
import util.ExportFileUtils

class ExportModelControllerTest {
  @Test def listsTheModelsOfOneStationType(): Unit = {
    val names = Json.parse(get[ExportModelController].getModelFilesByType(Json.obj("stationType" -> "piezometry"))).as[Seq[String]]
    assertTrue(names.contains("station.xlsx"))
    assertTrue(names.forall(ExportFileUtils.getModelFile(_, "piezometry").isDefined))
  }

  @Test def invalidMessageGives400(): Unit =
    assertEquals(Json.obj("error" -> 400), Json.parse(get[ExportModelController].getModelFilesByType(Json.obj("stationType" -> 1))))
}
