package Utils

// SKELETON: to be filled (issue 3)
class LongJob(val name: String, val commands: String*)

class JobQueue(parallel: => Int) {
  def add(name: String, command: String): Unit = ???
  def add(job: LongJob): Unit = ???
  def run(): Unit = ???
}

trait JobQueueRunner extends ArgHandler {
  val q = new JobQueue(4)
  def run(args: Array[String]): Unit
  def main(args: Array[String]): Unit = { parseArgs(args); run(args) }
}
