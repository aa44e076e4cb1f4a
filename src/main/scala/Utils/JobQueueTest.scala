/*
 * Adds two echo commands and one LongJob to the inherited queue q, then runs it.
 */
package Utils

object JobQueueTest extends JobQueueRunner {
  val program = "test"

  def run(args:Array[String]): Unit = {

    val w = new LongJob("this-is-a-test-3", "echo test3", "echo find", "sleep 20")
    q.add("this-is-a-test-1", "echo test1")
    q.add("this-is-a-test-2", "echo test2")
    q.add(w)
    // Runs only after all three jobs are added.
    q.run()
  }

}
