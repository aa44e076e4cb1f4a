package Utils

import scala.io.Source

/**
 * The strict collection behind FileLines: the file's lines, each passed through maker, read in
 * full on first use; close() closes the file.
 */
class EagerFileLines[T](fn: String, enc: String, maker: String => T) extends Iterable[T] {
  private val source = Source.fromFile(fn, enc)
  private lazy val lines = source.getLines().map(maker).toVector
  def iterator: Iterator[T] = lines.iterator
  def close(): Unit = source.close()
}
