/*
 * Runs jobs through JobQueue while Console.out is captured, since JobQueue.run takes Console.out
 * when it starts, so job output and summary lines land in one buffer.
 */
package Utils

import java.io.{ ByteArrayOutputStream, PrintStream }
import org.junit.Assert._
import org.junit.Test

class JobQueueSpecTest {
  def lines(body: => Unit): List[String] = {
    val b = new ByteArrayOutputStream
    Console.withOut(new PrintStream(b, true))(body)
    b.toString.split("\n").toList
  }

  @Test def runsJobsOneAtATimeWithTheSetting(): Unit = {
    object R extends JobQueueRunner {
      val program = "t"
      def run(args: Array[String]): Unit = {
        q.add(new LongJob("long", "echo a", "echo b"))
        q.add("one", "echo c")
        q.run()
      }
    }
    // With -jobs 1 each job ends before the next starts, so the order is fixed, and the summary
    // follows in queue order.
    assertEquals(List("long: a", "long: b", "one: c", "Job long succeeded", "Job one succeeded"),
      lines(R.main(Array("-jobs", "1"))))
  }

  @Test def stopsAJobAtItsFailingCommand(): Unit = {
    val q = new JobQueue(2)
    q.add(new LongJob("bad", "echo x", "false", "echo never"))
    q.add("good", "echo ok")
    val out = lines(q.run())
    // Two jobs may interleave, so only the set of lines is checked, and "echo never" must not run
    // after false.
    assertEquals(Set("bad: x", "good: ok"), out.dropRight(2).toSet)
    assertEquals(List("Job bad failed: 'false' exited with status 1", "Job good succeeded"), out.takeRight(2))
  }
}
