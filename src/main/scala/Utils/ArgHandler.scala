/*
 * Keeps a program's settings as ordered, named sections of Arg values and fills them from the
 * command line. Config is immutable, so sections are added by reassigning config, and that must
 * happen before parseArgs writes each value into every section that holds its key.
 */
package Utils

import scala.collection.immutable.ListMap

/**
 * The named settings sections of a program, in the order they were added.
 */
case class Config(sections: ListMap[String, Params[Arg[_]]] = ListMap[String, Params[Arg[_]]]()) {
  def +(section: (String, Params[Arg[_]])): Config = Config(sections + section)
  def apply(section: String, key: String): Arg[_] = sections(section)(key)
}

/**
 * Command-line handling: "-key value" sets that key in every section that holds it.
 */
trait ArgHandler {
  val program: String
  var config = Config()

  def usage(): Unit = {
    println(program)
    for ((name, params) <- config.sections) {
      println(name + ":")
      for ((key, arg) <- params) println("  -%s (%s) %s".format(key, arg.rw.t, arg.usage))
    }
  }

  def fail(message: String): Nothing = {
    System.err.println(program + ": " + message + " (see -help)")
    sys.exit(1)
  }

  def parseArgs(args: Array[String]): Unit = {
    var i = 0
    while (i < args.length) {
      val key = args(i).stripPrefix("-")
      if (key == "help") { usage(); sys.exit(0) }
      val targets = config.sections.values.flatMap(_.get(key))
      if (!args(i).startsWith("-") || targets.isEmpty) fail("unknown setting " + args(i))
      // A boolean key with nothing after it, or followed by a dash word, is a flag set to true,
      // while "-bool false" still reads false.
      val flag = targets.head.rw.t == "boolean" && (i + 1 == args.length || args(i + 1).startsWith("-"))
      if (!flag && i + 1 == args.length) fail("missing value for " + args(i))
      val value = if (flag) "true" else args(i + 1)
      // A validator's Fatal keeps its own message, and number-format and assertion errors from a
      // reader become a message naming the value and the type.
      try targets.foreach(_ << value) catch {
        case e: Fatal => fail(args(i) + ": " + e.getMessage)
        case e @ (_: IllegalArgumentException | _: AssertionError) =>
          fail("cannot read '" + value + "' as " + targets.head.rw.t + " for " + args(i) + " (" + e.getMessage + ")")
      }
      i += (if (flag) 1 else 2)
    }
    for ((name, params) <- config.sections) System.err.println(name + ": " + params)
  }
}
