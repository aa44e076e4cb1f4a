/*
 * Registers two sections, General and Major, each with string, float, int, set and boolean Args,
 * then passes the command-line arguments to parseArgs.
 */
package Utils

object ArgTest extends ArgHandler {

  val program = "test"

  // The Int literal 1 widens to Float for the float Args.
  config += "General" -> Params(
          "string" -> Arg[String]("", "string argument"),
          "float"  -> Arg[Float](1, "float argument"),
          "int"    -> Arg[Int](1, "int argument"),
          "set"    -> Arg[Set[String]](Set("1", "2"), "set argument"),
          "bool"   -> Arg[Boolean](false, "boolean flag argument"))

  config += "Major" -> Params(
          "string" -> Arg[String]("", "string argument"),
          "float"  -> Arg[Float](1, "float argument"),
          "int"    -> Arg[Int](1, "int argument"),
          "set"    -> Arg[Set[String]](Set("1", "2"), "set argument"),
          "bool"   -> Arg[Boolean](false, "boolean flag argument"))

  def main(args: Array[String]) : Unit = {
    parseArgs(args)
  }
}
