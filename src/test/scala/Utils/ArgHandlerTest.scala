/*
 * Checks argument parsing end to end by running Utils.ArgTest in a child JVM and reading its exit
 * status and streams, and checks the Arg readers, writers and validators directly. ArgTest is
 * expected to hold the same five keys in both a General and a Major section.
 */
package Utils

import org.junit.Assert._
import org.junit.Test

class ArgHandlerTest {
  @Test def argTestReadsSettingsIntoBothSections(): Unit = {
    // The trailing "-bool" becomes a flag, "a, b;c" splits on commas and semicolons, and both
    // sections receive every value.
    val (status, _, err) = ChildJvm.run("Utils.ArgTest", "-int", "5", "-set", "a, b;c", "-bool")
    assertEquals(0, status)
    for (section <- Seq("General", "Major"))
      assertTrue(err, err.contains(section + ": string=, float=1.0, int=5, set=a b c, bool=true"))
  }

  @Test def argTestHelpListsEveryKey(): Unit = {
    val (status, out, _) = ChildJvm.run("Utils.ArgTest", "-help")
    assertEquals(0, status)
    assertEquals(2, "General:|Major:".r.findAllIn(out).size)
    for (key <- Seq("-string (string)", "-float (float)", "-int (int)", "-set (set)", "-bool (boolean)"))
      // Each key is listed once per section, so it appears exactly twice in the help text.
      assertEquals(out, 2, out.sliding(key.length).count(_ == key))
  }

  @Test def argTestRejectsBadValueAndUnknownKey(): Unit =
    // A bad int, an unknown key and a key with no value after it must each exit 1 with a single
    // stderr line that points to -help, because fail exits before the section dump is printed.
    for ((args, word) <- Seq(Seq("-int", "x") -> "'x'", Seq("-nosuch", "1") -> "-nosuch", Seq("-int") -> "missing")) {
      val (status, _, err) = ChildJvm.run("Utils.ArgTest", args: _*)
      assertEquals(1, status)
      assertEquals(err, 1, err.trim.split("\n").length)
      assertTrue(err, err.contains(word) && err.contains("-help"))
    }

  @Test def readersAndWriters(): Unit = {
    assertEquals(Set("a", "b", "c"), ArgRW.readSet.r("a, b;c"))
    assertEquals(Set(), ArgRW.readSet.r("  "))
    assertEquals("a b", ArgRW.readSet.w(Set("a", "b")))
    val tuples = ArgRW.readTupleList.r("a -> b, c->d")
    assertEquals(List("a" -> "b", "c" -> "d"), tuples)
    // What the writer produces must read back to the same list.
    assertEquals(tuples, ArgRW.readTupleList.r(ArgRW.readTupleList.w(tuples)))
    val e = assertThrows(classOf[AssertionError], () => ArgRW.readTupleList.r("a -> b, c"))
    assertTrue(e.getMessage.contains("(c)"))
    val args = Seq(Arg(""), Arg(1), Arg(1.5f), Arg(false))
    args.zip(Seq("x y", "-3", "2.5", "true")).foreach { case (a, s) => a << s; assertEquals(s, a.toString) }
    assertEquals(Seq("x y", -3, 2.5f, true), args.map(_.get))
    assertThrows(classOf[NumberFormatException], () => Arg(1) << "x")
  }

  @Test def validatorRejectionKeepsOldValue(): Unit = {
    val a = Arg[Int](1, "positive", _ > 0, "must be positive")
    val e = assertThrows(classOf[Fatal], () => a << "-2")
    assertEquals("must be positive (-2)", e.getMessage)
    assertEquals(1, a.i)
    a << "7"
    assertEquals(7, a.i)
  }
}
