package Utils

// The test stages that PipeTest registers.

/** Splits each item into words. */
class a extends Stage {
  def apply(in: Iterable[Any]) = in.flatMap(_.toString.split(" "))
}

/** Upper-cases each item. */
class b extends Stage {
  def apply(in: Iterable[Any]) = in.map(_.toString.toUpperCase)
}

/** Appends its parameters to each item. */
class c extends Stage {
  override val params = Params("ccc" -> Arg("", "appended"), "aaa" -> Arg("", "appended"))
  def apply(in: Iterable[Any]) = in.map(_ + " (" + params + ")")
}

/** Puts its parameters in front of each item. */
class d extends Stage {
  override val params = Params("ddd" -> Arg("", "put in front"), "aaa" -> Arg("", "put in front"), "ccc" -> Arg("", "put in front"))
  def apply(in: Iterable[Any]) = in.map("(" + params + ") " + _)
}
