package Utils

// SKELETON: to be filled (issue 4)
trait PipeRunner extends ArgHandler {
  def register(classes: Class[_]*): Unit = ???
  def runPipeDescriptor(descriptor: String, inputs: Vector[Iterable[Any]]): Map[Int, Iterable[Any]] = ???
  def run(args: Array[String]): Unit
  def main(args: Array[String]): Unit = { parseArgs(args); run(args) }
}
class a; class b; class c; class d
