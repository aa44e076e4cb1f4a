package Utils

import scala.util.parsing.combinator._

/**
 * A pipeline step: its own settings, set from the descriptor through `<<`, and a map from items to items.
 */
abstract class Stage extends (Iterable[Any] => Iterable[Any]) {
  def params: Params[Arg[_]] = Params()
}

/** Prints each item on its own line and hands it on. */
class printer extends Stage {
  def apply(in: Iterable[Any]) = { in.foreach(println); in }
}

/**
 * Runs pipe descriptors such as "1 = 0 |> Utils.a -> Utils.printer; 2 = 1 :> Utils.combine(Utils.b + Utils.c[ccc=x])".
 */
trait PipeRunner extends ArgHandler {
  private type F = Iterable[Any] => Iterable[Any]
  private val stages = collection.mutable.Map[String, Class[_]]()
  register(classOf[printer])

  def register(classes: Class[_]*): Unit = classes.foreach(c => stages(c.getName) = c)

  private def stage(name: String, ps: List[(String, String)]): Stage = {
    val s = stages.getOrElse(name, throw new Fatal("unknown stage " + name)).getDeclaredConstructor().newInstance().asInstanceOf[Stage]
    for ((k, v) <- ps) s.params.getOrElse(k, throw new Fatal("unknown parameter " + k + " of " + name)) << v
    s
  }

  /**
   * The parser yields makers, so that no stage is made before the whole descriptor has parsed.
   */
  private object P extends RegexParsers {
    def value = "\"[^\"]*\"".r ^^ (s => s.substring(1, s.length - 1)) | """[^\s,\]]+""".r
    def param = ("""\w+""".r <~ "=") ~ value ^^ { case k ~ v => (k, v) }
    def combine = "Utils.combine(" ~> rep1sep(chain, "+") <~ ")" ^^ { bs => () => { val fs = bs.map(_()); (in: Iterable[Any]) => fs.flatMap(_(in)) } }
    def named = """[\w.]+""".r ~ opt("[" ~> repsep(param, ",") <~ "]") ^^ { case n ~ ps => () => stage(n, ps.getOrElse(Nil)): F }
    def chain: Parser[() => F] = rep1sep(combine | named, "->" | "*") ^^ { ss => () => ss.map(_()).reduce(_ andThen _) }
    def pipe = ("""\d+""".r <~ "=") ~ """\d+""".r ~ ("|>" | ":>") ~ chain ^^ { case n ~ m ~ op ~ c => (n.toInt, m.toInt, op, c) }
  }

  /**
   * Pipes run in order; "|>" reads an input by its position, ":>" the output of a pipe defined before.
   */
  def runPipeDescriptor(descriptor: String, inputs: Vector[Iterable[Any]]): Map[Int, Iterable[Any]] =
    P.parseAll(P.repsep(P.pipe, ";"), descriptor) match {
      case P.Success(ps, _) =>
        ps.map { case (n, m, op, c) => (n, m, op, c()) }.foldLeft(Map[Int, Iterable[Any]]()) { case (out, (n, m, op, f)) =>
          val in = if (op == "|>") inputs.lift(m).getOrElse(throw new Fatal("no input " + m))
                   else out.getOrElse(m, throw new Fatal("no pipe " + m + " before pipe " + n))
          out + (n -> f(in))
        }
      case e: P.NoSuccess => throw new Fatal("pipe descriptor parse error at " + e.next.pos + ": " + e.msg)
    }

  def run(args: Array[String]): Unit
  def main(args: Array[String]): Unit = {
    parseArgs(args)
    try run(args) catch { case e: Fatal => fail(e.getMessage) }
  }
}
