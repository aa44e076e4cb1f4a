package Utils

import java.io.PrintStream
import java.util.concurrent.Executors
import scala.collection.mutable.ArrayBuffer
import scala.concurrent.{ Await, ExecutionContext, Future }
import scala.concurrent.duration.Duration
import scala.sys.process._

/**
 * A named job of shell commands, run one after another until one exits non-zero.
 */
class LongJob(val name: String, val commands: String*) {
  /**
   * Prints each output line as "name: line"; gives the failing command and its exit status, or None.
   */
  def run(out: PrintStream): Option[(String, Int)] =
    commands.iterator.map(c => c -> (Seq("sh", "-c", c) ! ProcessLogger(l => out.println(name + ": " + l))))
      .find(_._2 != 0)
}

/**
 * Runs the queued jobs, at most parallel at a time; parallel is read when run() starts.
 */
class JobQueue(parallel: => Int) {
  val jobs = ArrayBuffer[LongJob]()

  def add(name: String, command: String): Unit = add(new LongJob(name, command))
  def add(job: LongJob): Unit = jobs += job

  def run(): Unit = {
    val out = Console.out
    val pool = Executors.newFixedThreadPool(parallel)
    implicit val ec = ExecutionContext.fromExecutorService(pool)
    val results = jobs.map(j => Future(j.run(out))).map(Await.result(_, Duration.Inf))
    pool.shutdown()
    for ((j, r) <- jobs zip results) out.println(r match {
      case None => "Job " + j.name + " succeeded"
      case Some((c, status)) => "Job " + j.name + " failed: '" + c + "' exited with status " + status
    })
  }
}

trait JobQueueRunner extends ArgHandler {
  config = config + ("Job Queue Settings" -> Params(
    "jobs" -> Arg(Runtime.getRuntime.availableProcessors, "How many jobs run at once")(ArgRW.readInt)
  ))
  val q = new JobQueue(config("Job Queue Settings", "jobs").i)
  def run(args: Array[String]): Unit
  def main(args: Array[String]): Unit = { parseArgs(args); run(args) }
}
