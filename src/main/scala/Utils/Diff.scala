package Utils

/**
 * Line diff by longest common subsequence: Delete holds a produced line that is not expected,
 * Insert an expected line that was not produced.
 */
object Diff {
  sealed trait Change { def line: String }
  case class Equal(line: String) extends Change
  case class Insert(line: String) extends Change
  case class Delete(line: String) extends Change

  def diff(produced: Seq[String], expected: Seq[String]): Seq[Change] = {
    val (p, e) = (produced.toIndexedSeq, expected.toIndexedSeq)
    // lcs(i)(j): length of the longest common subsequence of p.drop(i) and e.drop(j)
    val lcs = Array.ofDim[Int](p.length + 1, e.length + 1)
    for (i <- p.length - 1 to 0 by -1; j <- e.length - 1 to 0 by -1)
      lcs(i)(j) = if (p(i) == e(j)) lcs(i + 1)(j + 1) + 1 else math.max(lcs(i + 1)(j), lcs(i)(j + 1))
    val out = Vector.newBuilder[Change]
    var (i, j) = (0, 0)
    while (i < p.length || j < e.length) {
      if (i < p.length && j < e.length && p(i) == e(j)) { out += Equal(p(i)); i += 1; j += 1 }
      else if (j < e.length && (i == p.length || lcs(i)(j + 1) >= lcs(i + 1)(j))) { out += Insert(e(j)); j += 1 }
      else { out += Delete(p(i)); i += 1 }
    }
    out.result()
  }
}
