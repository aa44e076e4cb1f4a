/*
 * Holds a mutable setting value with its help text, validator and implicit reader-writer; <<
 * parses a string, validates it and stores it, throwing Fatal on rejection.
 */
package Utils

case class Arg[T](var value: T, help: String = "", validator: T => Boolean = { e: T => true},
                  errorMessage: String = "Setting illegal value")(implicit val rw: ArgRW[T]) {
  /**
   * Compares the stored value with r itself, so arg == 3 holds when value is 3.
   */
  override def equals(r: Any): Boolean = value == r
  override def toString: String = rw.w(value)
  def usage: String = help + " [default: " + rw.w(value) + "]"
  //Ways to get the value
  def get: T = value
  def b: Boolean = value.asInstanceOf[Boolean]
  def i: Int = value.asInstanceOf[Int]
  def f: Float = value.asInstanceOf[Float]
  def s: String = value.toString

  //Modifying the value
  def <<(s: String): Unit = {
    val x = rw.r(s)
    if (validator(x))
      value = x
    else throw new Fatal(errorMessage + " (" + x + ")")
  }
}
