/*
 * Runs pipe descriptors through PipeTest, which registers the a to d stages, on the single input
 * item "x y".
 */
package Utils

import org.junit.Test
import org.junit.Assert._

class PipeRunnerTest {
  def run(d: String) = PipeTest.runPipeDescriptor(d, Vector(List("x y")))

  @Test def runsPipes(): Unit = {
    val buf = new java.io.ByteArrayOutputStream
    // Pipe 1 splits the input into words, and each c appends its params, the first with aaa=1.
    // Pipe 2 sends that through b and through d then b, joins both results, and "*" hands them to
    // printer just as "->" would.
    val out = Console.withOut(buf)(run("1 = 0 |> Utils.a -> Utils.c[aaa=1] -> Utils.c;\n" +
      "2 = 1 :> Utils.combine(Utils.b + Utils.d[ddd=\"v 2\", ccc=w] -> Utils.b) * Utils.printer"))
    assertEquals(List("x (ccc=, aaa=1) (ccc=, aaa=)", "y (ccc=, aaa=1) (ccc=, aaa=)"), out(1).toList)
    assertEquals(List("X (CCC=, AAA=1) (CCC=, AAA=)", "Y (CCC=, AAA=1) (CCC=, AAA=)",
      "(DDD=V 2, AAA=, CCC=W) X (CCC=, AAA=1) (CCC=, AAA=)", "(DDD=V 2, AAA=, CCC=W) Y (CCC=, AAA=1) (CCC=, AAA=)"), out(2).toList)
    assertEquals(out(2).mkString("", "\n", "\n"), buf.toString)
  }

  @Test def errors(): Unit = {
    for ((d, m) <- List("1 = 0 |> Utils.a ->" -> "parse error", "1 = 0 |> Utils.ax" -> "unknown stage Utils.ax",
        "1 = 0 |> Utils.c[x=1]" -> "unknown parameter x", "1 = 1 |> Utils.a" -> "no input 1",
        "1 = 2 :> Utils.a; 2 = 0 |> Utils.a" -> "no pipe 2"))
      // Each descriptor must throw a Fatal whose message holds the given text, and reaching fail
      // means nothing was thrown.
      try { run(d); fail(d) } catch { case e: Fatal => assertTrue(e.getMessage, e.getMessage.contains(m)) }
    val (status, _, err) = ChildJvm.run("Utils.PipeTest", "-pipe", "1 = 0 |> Utils.ax")
    assertEquals(1, status)
    assertEquals("pipetest: unknown stage Utils.ax (see -help)", err.trim.split("\n").last)
  }
}
