/*
 * Joins path segments with the platform separator and formats strings.
 */
package Utils

import java.io._

class Path(s: String) {
   def /(o: String) = if( s == "" ) o else s + File.separator + o
   def /(o: Any): String = this / o.toString

   def %(o: Any*)   = s.format( o:_* )
}
