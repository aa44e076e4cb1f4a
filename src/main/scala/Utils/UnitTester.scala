/*
 * Registers named test blocks in insertion order and runs them from main, sorting each outcome by
 * the exception it throws and logging a summary. Subclasses call test during construction, which
 * only stores a thunk; main then parses the arguments, creates the shared log and runs each thunk.
 * Inside a block, implicit conversions wrap any expression in a Producer so that expr shouldBe
 * expected throws TestFailure on a mismatch, and they wrap an Iterable[String] in a Differ that
 * lists the differing diff entries. The log field stays null until main sets it, so matchers must
 * run from within main.
 */
package Utils

import scala.collection.mutable.LinkedHashMap
import scala.language.implicitConversions

abstract class UnitTester(val tests: LinkedHashMap[String,() => Any] = LinkedHashMap[String,() => Any]()) extends ArgHandler {

  var log : Log = null
  config = config + ("Test Runner Settings" -> Params(
    "log" -> Arg("",
      "Log to a file (or STDOUT if log is set to '')")(ArgRW.readString)
  ))

  def test[T](name: String)(block: => T) = {
    // The by-name block is wrapped in a closure so it is not evaluated until main calls it.
    // Reusing a name replaces the earlier block but keeps its original position in the
    // LinkedHashMap.
    tests(name) = {
      () => block
    }
  }

  case class TestFailure[T](reason: String, expected: T, got: T) extends Exception {
    override def getMessage: String = "%s expected: %s, got: %s" %(reason, expected, got)
  }

  class Producer[T](c: => T) {

    def clean[X](a : X) : String = a.toString.replaceAll("""\s+"""," ")

    def shorten[X](a : X, max : Int = 35) : String = {
      val s = clean(a)
      // Whitespace runs are collapsed first, so "a\n  b" becomes "a b" before being cut to at most
      // max characters.
      s.substring(0,math.min(max, s.length))
    }

    /**
     * stringCompare is picked up when both sides are String; otherwise this == comparison is the
     * fallback.
     */
    def shouldBe[X](expected: X)(implicit compare: ResComparator[T,X] = new ResComparator[T, X] {
      def apply(t: T, x: X): Boolean = t == x
    }) = {
      // the produced value is computed at most once
      lazy val resc: T = c
      if (compare(resc, expected)) {
        log("MATCH", s" + output [${shorten(resc)}...] matches expected result [${shorten(expected)}...]")
      } else {
        throw new TestFailure(" - Mismatched results", expected, resc)
      }
    }
  }

  class Differ(c: => Iterable[String]) {
    // keeps only the differing parts
    def compare(expected : Iterable[String]) =
      // Equal entries are dropped, so an empty list means the two sequences match.
      Diff.diff(c.toSeq, expected.toSeq).filter({
        case _: Diff.Equal => false
        case _ => true
      }).toList
  }

  implicit def toProducer[T](c: => T): Producer[T] = new Producer(c)

  implicit def toDiffer(c: => Iterable[String]): Differ = new Differ(c)

  abstract class ResComparator[T,X] {
    def apply(t: T, x: X): Boolean
  }

  implicit object defaultCompare extends ResComparator[Any, Any] {
    def apply(t: Any, x: Any): Boolean = {
      t == x
    }
  }

  implicit object stringCompare extends ResComparator[String, String] {
    def apply(t: String, x: String): Boolean = {
      t.toString == x
    }
  }

  def main(args: Array[String]) = {

    parseArgs(args)

    var successes: Int = 0
    var failures: Int = 0
    var fatals: Int = 0

    // An empty log setting passes null to Log, which the help text says means STDOUT.
    log = new Log(if (config("Test Runner Settings","log").s == "") null else config("Test Runner Settings","log").s)

    tests.filter(_ != null).foreach({
      case (name, block) => {
        var ok : Boolean = true;
        log("BEGIN", "Testing '" + name + "' ...")
        try {
          block()
        } catch {
          case tf: TestFailure[_] => {
            log("FAIL", tf.getMessage);
            failures += 1;
            ok = false
          }
          // Any other exception counts as both a failure and a fatal, and clearing ok keeps it out
          // of the success count.
          case ue: Exception  => {
            log("FATAL", "test '" + name + "' exited with an fatal exception");
            failures += 1;
            fatals += 1;
            ok = false
            ue.printStackTrace()
          }
          case oe: Throwable => {
            log("FATAL", "Unknown (but throwable) error (" + oe + ").  Aborting test");
            failures += 1;
            fatals += 1;
            ok = false
            oe.printStackTrace()
          }
        }
        if (ok) {
          log("SUCCESS", "'" + name + "' completed successfully")
          successes += 1
        }
        log("END", "")
      }
    })

    log("UNIT", "----------------------")
    log("UNIT", "Unit testing complete.")
    log("UNIT", "----------------------")
    log("UNIT", "%4d tests PASSED", successes)
    log("UNIT", "%4d tests FAILED (of which %d were FATAL)", failures, fatals)
    // The rate divides by all registered tests, for example 3 passes of 4 gives 75.00%.
    log("UNIT", "%4d total tests. Pass rate: %.2f%%", tests.keys.size, successes * 100.0f / tests.keys.size)
  }
}
