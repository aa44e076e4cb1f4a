/*
 * Pairs a type name with a string reader and a writer that defaults to toString, and supplies
 * implicit instances for strings, numbers, booleans, string sets and pair lists.
 */
package Utils

//Reader function from String, and writer to String
case class ArgRW[T](t: String, r: (String => T), w: (T => String) = (e:T) => e.toString) {

}

//Reader-writers, assuming String can be used as an internal representation
object ArgRW {
  implicit val readString = ArgRW[String]("string",  s => s)
  implicit val readInt = ArgRW[Int]("int", s => s.toInt)
  implicit val readFloat = ArgRW[Float]("float", s => s.toFloat)
  implicit val readBoolean = ArgRW[Boolean]("boolean", s => s.toBoolean)
  /**
   * Blank input gives an empty set; otherwise "a, b;c" splits into Set(a, b, c), written back
   * space-separated.
   */
  implicit val readSet = ArgRW[Set[String]]("set", s => if (s.trim == "") Set[String]() else Set(s.trim.split("(\\s|,|;)+"): _*), s => s.mkString(" "))
  /**
   * "a -> b, c -> d" gives List((a,b), (c,d)); an entry without exactly one arrow fails the
   * assert.
   */
  implicit val readTupleList = ArgRW[List[(String,String)]]("tuple-list", s => if (s.trim == "") List() else List(s.trim.split("\\s*,\\s*").map{(x: String) => {
    val a = x.split("\\s*(->)\\s*")
    assert(a.length == 2, "Unable to parse (" + x + ") as a list of tuples (e.g a -> b, c -> d)")
    (a(0) -> a(1))
  }}: _*), s => s.map(t => t._1 + " -> " + t._2).mkString(", "))
}
