/*
 * Command-line test program that feeds one input string through pipe descriptors. It uses either
 * the descriptor given in the pipe parameter or a fixed list built into test.
 */
package Utils

object PipeTest extends PipeRunner {
   val program = "pipetest"
   
     val ps = Params(
      "input"      -> Arg( "yo soy un hombre", "Input string for pipeline testing" ),
      "pipe"      -> Arg( "", "A pipe spec for testing" )
    )

   config += ( "Pipe Test" -> ps )
                   
   // The descriptors in test refer to these four classes by name.
   register( classOf[a],classOf[b], classOf[c], classOf[d] )
   
   def run( args: Array[String] ) {
      // The pipe parameter defaults to empty, and empty selects the built-in test descriptors.
      if( ps("pipe") == "" )
         test( Array[Any]( ps("input").s ) )
      else {
         println( "pipe is not empty: <" + ps("pipe") + ">" );
         runPipeDescriptor( toS(ps("pipe")), Vector( Array[Any]( ps("input").s ) ) )
      }
   }
   
   def test( input: Array[Any] ) {   
      val t = List(
         "1 = 0 |> Utils.a * Utils.b * Utils.printer",
         "2 = 1 :> Utils.combine(Utils.c[ccc=\"bbb\"] + Utils.d[ddd=ccc]) -> Utils.d[ddd=ddd] -> Utils.printer",
         "3 = 1 :> Utils.combine(Utils.c[ccc=bbb] + Utils.d[ddd=bbb]) -> Utils.printer; 4 = 1 :> Utils.d[ddd=bbb] -> Utils.c[ccc=bbb] -> Utils.printer",
         "5 = 1 :> Utils.combine(Utils.c[aaa=bbb] + Utils.d[aaa=bbb]) -> Utils.combine(Utils.d[ccc=bbb] + Utils.c[aaa=bbb]) -> Utils.printer",
         "6 = 1 :> Utils.c -> Utils.printer; 7 = 1 :> Utils.d -> Utils.printer",
         "8 = 1 :> Utils.c -> Utils.printer; 9 = 1 :> Utils.combine(Utils.d + Utils.c[aaa=bbb]) -> Utils.printer"
      )
      // The entries are joined with semicolons into one descriptor, which runs on a one-element
      // vector holding the input array.
      runPipeDescriptor( t.mkString(";\n"), Vector[Iterable[Any]]( input ) )
   }


}
