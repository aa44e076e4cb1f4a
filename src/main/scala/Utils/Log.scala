package Utils

import java.io.{ FileOutputStream, PrintStream }

/**
 * Writes tagged lines to a file, or to stdout when the file name is null.
 */
class Log(fileName: String) {
  val out: PrintStream = if (fileName == null) System.out else new PrintStream(new FileOutputStream(fileName), true)

  def apply(tag: String, message: String, args: Any*): Unit =
    out.println("[" + tag + "] " + (if (args.isEmpty) message else message.format(args: _*)))
}
