package Utils

import scala.sys.process.{ Process, ProcessLogger }

/** Runs a main class in a child JVM on the test's class path: (exit status, stdout, stderr). */
object ChildJvm {
  def run(main: String, args: String*): (Int, String, String) = {
    val (out, err) = (new StringBuilder, new StringBuilder)
    val java = System.getProperty("java.home") + "/bin/java"
    val status = Process(Seq(java, "-cp", System.getProperty("java.class.path"), main) ++ args)
      .!(ProcessLogger(out.append(_).append("\n"), err.append(_).append("\n")))
    (status, out.toString, err.toString)
  }
}
