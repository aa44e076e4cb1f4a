/*
 * Parses bracketed sections of key: value or key = value lines into Settings; an unescaped #
 * starts a comment and braces wrap multi-line values.
 */
package Utils

import scala.util.parsing.combinator._
import scala.collection.mutable.HashMap
import java.io.{ Reader => JReader }

trait SettingsReader extends RegexParsers {
  override val whiteSpace = """([\t ]*(?<!\\)#[^\n\r]+|[\t ]+)""".r

  def EOL = rep( """[\n\r]+""".r)
  def sectName: Parser[String] = "[" ~> """[^\]]+""".r <~ "]" <~ opt(EOL)
  def sect: Parser[Settings] = opt(EOL) ~> sectName ~ settings <~ opt(EOL) ^^ { case a ~ b => new Settings(a, HashMap(b: _*)) }
  def sects: Parser[List[Settings]] = rep(sect)

  def vl = """(?m)([^\n\r#]|(?<=\\)#)*""".r <~ opt(EOL) ^^ { _.replaceAll("""\\#""", """#""").trim }
  def vlcont = """(?m)([^\n\r#}]|(?<=\\)#)+""".r <~ opt(EOL) ^^ { _.replaceAll("""\\#""", """#""").trim }
  /**
   * A braced value joins its lines with newlines, e.g. "{ a\n b }" gives "a\nb"; otherwise the
   * trimmed rest of the line is taken.
   */
  def value: Parser[String] = "{" ~ opt(EOL) ~> rep1(vlcont) <~ "}" <~ opt(EOL) ^^ { _.mkString("\n") } | vl

  def setting: Parser[(String, String)] = opt(EOL) ~> ("""([^:=\s#]|(?<=\\)#)+""".r <~ """(:|=)""".r) ~ value ^^ { case a ~ b => a -> b }
  def settings: Parser[List[(String, String)]] = rep(setting)

  /**
   * A parse failure fails the assert, otherwise returning null.
   */
  def read(stream: JReader) = parseAll(sects, stream) match {
    case Success(result, _) => result
    case err => assert(false, "Parse error: " + err); null
  }
}
