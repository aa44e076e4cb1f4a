import java.io.{ FileOutputStream, PrintStream }
import scala.language.implicitConversions

package object Utils {
  implicit def toPath(s: String): Path = new Path(s)

  /**
   * Opens fileName, hands its stream to body, and closes it afterwards.
   */
  def withPrint[T](fileName: String)(body: PrintStream => T): T = {
    val out = new PrintStream(new FileOutputStream(fileName))
    try body(out) finally out.close()
  }

  def toS(a: Arg[_]): String = a.s
}
