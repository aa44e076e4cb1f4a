package Utils

import scala.collection.IterableView

/* FileLines: a lazy file reader
 * 
 * usage: val fl = FileLines( fileName, optional encoding, optional maker fn )
 * 
 * The maker argument is a function that will be applied to each line
 * as it is returned.  This can be used to parse each line, for example.
 * By default, the maker is just the identity function.
 * 
 * Inherits from IterableView, so can be treated as a normal iterable object.
 * 
 * x.close() closes the file.
 */

case class FileLines[T]( fn: String, enc: String="UTF8", maker: String => T =  (x:String) => x.asInstanceOf[T] )
      extends IterableView[T,EagerFileLines[T]] { 
   /**
    * The default maker's cast to T is unchecked under erasure, so a non-String T without a maker
    * fails only where a line is used.
    */
   val a = new EagerFileLines[T](fn,enc,maker)
   lazy val underlying = a
   def iterator = a.iterator
   /**
    * Closes the same instance the iterator reads from, since underlying is a.
    */
   def close() = underlying.close
}
