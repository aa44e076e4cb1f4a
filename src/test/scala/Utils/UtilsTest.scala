/*
 * Tests the smaller utilities: Params printing in each file format, SettingsReader parsing,
 * FileLines, Path joining and formatting, and UnitTester logging through SampleTests, whose three
 * tests pass, fail and throw.
 */
package Utils

import java.io.{ File, StringReader }
import java.nio.file.Files
import org.junit.Assert._
import org.junit.Test
import scala.collection.JavaConverters._

object SampleTests extends UnitTester {
  val program = "sample"
  test("passes") { 1 + 1 shouldBe 2 }
  test("fails") { "a" shouldBe "b" }
  test("throws") { sys.error("boom") }
}

class UtilsTest {
  def temp(lines: String*): File = {
    val f = File.createTempFile("utils", ".txt")
    f.deleteOnExit()
    Files.write(f.toPath, lines.asJava)
    f
  }

  def lines(f: File) = Files.readAllLines(f.toPath).asScala

  @Test def paramsPrintEachFormat(): Unit = {
    val p = Params("int" -> Arg(5))
    val f = temp().getPath
    for ((format, out) <- Seq("ini" -> "[int]|5", "cfg" -> "int: 5", "colon" -> "int: 5", "tab" -> "int\t5", "params" -> "int = 5")) {
      // print returns the name of the file it wrote, and each format replaces the file's content.
      assertEquals(f, p.print(f, format))
      assertEquals(out, lines(new File(f)).mkString("|"))
    }
    assertThrows(classOf[AssertionError], () => p.print(f, "xml"))
  }

  @Test def settingsReaderSectionsCommentsEscapesAndBraces(): Unit = {
    // Text after an unescaped # is a comment, \# keeps a literal #, a $ key is kept as written,
    // and a braced value spans lines, joined by newlines with the indent removed.
    val text = "[one]\na = 1   # a comment\nb: x \\# y\n$d = 2\n\n[two]\nc = {\n  first\n  second\n}\n"
    val sects = new SettingsReader {}.read(new StringReader(text))
    assertEquals(List("one", "two"), sects.map(_.name))
    assertEquals(Map("a" -> "1", "b" -> "x # y", "$d" -> "2"), sects(0).settings.toMap)
    assertEquals(Map("c" -> "first\nsecond"), sects(1).settings.toMap)
  }

  @Test def fileLinesThroughMaker(): Unit = {
    val fl = FileLines(temp("1", "2", "39").getPath, "UTF8", _.toInt)
    assertEquals(List(1, 2, 39), fl.toList)
    assertEquals(42, fl.sum)
    fl.close()
  }

  @Test def pathJoinsAndFormats(): Unit = {
    assertEquals("a" + File.separator + "b", "a" / "b")
    assertEquals("b", "" / "b")
    assertEquals("a" + File.separator + "3", "a" / 3)
    assertEquals("1-x", "%d-%s" %(1, "x"))
  }

  @Test def unitTesterLogsEachOutcome(): Unit = {
    val log = temp()
    SampleTests.main(Array("-log", log.getPath))
    val text = lines(log).mkString("\n")
    // One pass out of three tests gives the 33.33% rate, and the throwing test counts as both
    // failed and fatal.
    for (s <- Seq("[MATCH]", "[FAIL]  - Mismatched results expected: b, got: a", "[FATAL] test 'throws'",
                  "1 tests PASSED", "2 tests FAILED (of which 1 were FATAL)", "3 total tests. Pass rate: 33.33%"))
      assertTrue(s, text.contains(s))
    import SampleTests._
    // The left list acts as the produced lines: x is expected but not produced, so it is an
    // Insert, and b is produced but not expected, so it is a Delete. Insert comes first because
    // Diff chooses it when both lookahead lengths tie at 1.
    assertEquals(List(Diff.Insert("x"), Diff.Delete("b")), List("a", "b", "c") compare List("a", "x", "c"))
  }
}
