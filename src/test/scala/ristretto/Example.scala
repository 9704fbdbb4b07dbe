/*
 * Parses each file named in args and prints its tree back as text, in the order given. main picks
 * a parser from the text after the last dot, and print either pretty-prints the root or writes the
 * formatted parse error. The first failure ends the process: exit status 2 for an unknown
 * extension and 1 for a parse error, so later files are not handled.
 */
package ristretto

import org.bitbucket.inkytonik.kiama.util.{FileSource, Positions}
import ristretto.asm.{Asm, AsmPrettyPrinter, AsmSyntax}
import ristretto.drip.{Drip, DripPrettyPrinter, DripSyntax}
import ristretto.frontend.{Ristretto, RistrettoPrettyPrinter, RistrettoSyntax}
import ristretto.perc.{Perc, PercPrettyPrinter, PercSyntax}
import xtc.parser.{ParseError, Result}

/**
 * Parses each file named on the command line with the parser of its language, chosen by the
 * extension (.ris, .drip, .perc, .s), and prints the AST back with that language's printer.
 */
object Example {

  def main(args : Array[String]) : Unit =
    for (name <- args) {
      val source = FileSource(name)
      val positions = new Positions
      // If the name has no dot, lastIndexOf gives -1 and the whole name is matched, so "notes"
      // reaches the default case; "a.b.perc" yields "perc".
      name.substring(name.lastIndexOf('.') + 1) match {
        case "ris" =>
          val parser = new Ristretto(source, positions)
          // Parsing starts at offset 0 of the source. The lambda's parameter type fixes T for
          // print, which is the root type this parser's semantic value is cast to.
          print(parser.pRoot(0), parser.formatParseError(_, true), (root : RistrettoSyntax.Root) => RistrettoPrettyPrinter.show(root))
        case "drip" =>
          val parser = new Drip(source, positions)
          print(parser.pRoot(0), parser.formatParseError(_, true), (root : DripSyntax.Root) => DripPrettyPrinter.show(root))
        case "perc" =>
          val parser = new Perc(source, positions)
          print(parser.pRoot(0), parser.formatParseError(_, true), (root : PercSyntax.Root) => PercPrettyPrinter.show(root))
        case "s" =>
          val parser = new Asm(source, positions)
          print(parser.pRoot(0), parser.formatParseError(_, true), (root : AsmSyntax.Root) => AsmPrettyPrinter.show(root))
        case _ =>
          System.err.println(s"$name: expected a .ris, .drip, .perc or .s file")
          sys.exit(2)
      }
    }

  /**
   * The parse result carries no static tree type, so T, taken from show, says what the semantic
   * value is read as; a parser and printer of different languages would fail at run time.
   */
  def print[T](result : Result, formatError : ParseError => String, show : T => String) : Unit =
    if (result.hasValue)
      println(show(result.semanticValue.asInstanceOf[T]))
    else {
      System.err.println(formatError(result.parseError))
      sys.exit(1)
    }

}
