/*
 * Registers five controllers with Guice as eager singletons, so Play builds each one once when the
 * injector starts rather than on first injection.
 */
import com.google.inject.AbstractModule
import controllers.{ExportController, ExportJobController}
import edilabo.controller.EDILABOController
import fr.aquasys.rabbitmq.api.Model
import play.api.{Configuration, Environment}
import qesout.controller.QesoutController
import quesu.controller.QuesuController

class Module[T <: Model](environment: Environment,
                         configuration: Configuration)
  extends AbstractModule {

  override def configure(): Unit = {
    bind(classOf[ExportController]).asEagerSingleton()
    bind(classOf[ExportJobController]).asEagerSingleton()

    // Bound eagerly too, so a constructor failure stops startup.
    bind(classOf[QesoutController]).asEagerSingleton()
    bind(classOf[EDILABOController]).asEagerSingleton()
    bind(classOf[QuesuController]).asEagerSingleton()
  }
}
