/*
 * Insertion-ordered string-keyed map of settings that can be built from pairs, cloned, and printed
 * to a named target in one of several line formats.
 */
package Utils

import scala.collection.mutable.{ HashMap, Map }

class Params[T] extends scala.collection.mutable.LinkedHashMap[String, T]
{
  def ident(a: T) = a

  def kv(k: String, v: String) = {
    k -> (k, (a: Arg[_]) => v)
  }

  /**
   * Copies entries into a new Params so the clone keeps this type and its insertion order.
   */
  override def clone = {
    val r = new Params[T]
    foreach(r += _)
    r
  }

  def defaultMap = {
    val ks = keys.toList.sortWith(_ < _)
    HashMap[String, (String, T => Any)](ks zip (ks zip (ks map { i => ident _ })): _*)
  }

  override def toString = map { case (k, v) => k + "=" + v }.mkString(", ")

  def print(name: String, format: String): String = {
    print(name, defaultMap, format)
  }

  /**
   * Each entry maps a key to a printed description and a function applied to its stored value, or
   * to null if the key is absent; defaultMap uses the key and identity.
   */
  def print(name: String, map: Map[String, (String, T => Any)], format: String): String = {
    val formatter = format match {
      case "ini" => "[%s]\n%s\n"
      case "cfg" => "%s: %s\n"
      case "colon" => "%s: %s\n"
      case "tab" => "%s\t%s\n"
      case "params" => "%s = %s\n"
      // An unknown format fails the assert; with assertions disabled the formatter is empty.
      case e => assert(false, "ERROR: Unknown format -- " + e); ""
    }

    withPrint(name) { f =>
      map foreach {
        case (k, (desc, fn)) => f.printf(formatter, desc, fn(getOrElse(k, null.asInstanceOf[T])).toString)
      }
    }

    //Return base name
    name
  }
}

object Params {

  def make[T](kv: (String, T)*): Params[T] = {
    val ret = new Params[T]
    kv.foreach(ret += _)
    ret
  }

  def apply(kv: (String, Arg[_])*): Params[Arg[_]] = {
    val ret = new Params[Arg[_]]
    kv.foreach(ret += _)
    ret
  }
}
