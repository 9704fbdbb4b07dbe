/*
 * Tests the Drip parser with the same pattern as the other language tests: parse a text, compare
 * the tree and recorded positions, print it and parse it again, and check the error messages.
 * parse hands back the parser with the result because formatting errors needs that parser.
 */
package ristretto.drip

import org.bitbucket.inkytonik.kiama.util.{Position, Positions, StringSource}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import ristretto.drip.DripSyntax._

class DripTest {

  val positions = new Positions

  def parse(text : String) = {
    val parser = new Drip(StringSource(text), positions)
    (parser, parser.pRoot(0))
  }

  @Test def parsesAProgramWithPositions() : Unit = {
    val (_, result) = parse(
      """f(a, b):
        |  begin
        |    move t = add (mul a, 2), b
        |    cjump lt t, 10, L1
        |    hstore [8 + t], call g(t, 1)
        |    jump L2
        |    L1:
        |    nop
        |    error -1
        |    L2:
        |  hload [0 + hallocate (t)]
        |""".stripMargin)
    val root : Root = result.semanticValue()
    // "hstore [8 + t], e" becomes Store(8, Temp("t"), e) and "hload [0 + e]" becomes Load(0, e).
    // The callee in "call g(...)" is an expression, Temp("g"), and the final "hload" line after
    // the statements is the value part of Begin.
    assertEquals(Root(List(Proc("f", List("a", "b"), Begin(List(
      Move("t", BinOp(ADD(), BinOp(MUL(), Temp("a"), Lit(2)), Temp("b"))),
      CJmp(BinOp(LT(), Temp("t"), Lit(10)), "L1"),
      Store(8, Temp("t"), Call(Temp("g"), List(Temp("t"), Lit(1)))),
      Jmp("L2"), LabelStm("L1"), Nop(), ErrorStm(-1), LabelStm("L2")),
      Load(0, Alloc(Temp("t"))))))), root)
    // The pattern throws a MatchError if the body is not a Begin.
    val Begin(stms, _) = root.procs.head.exp
    assertEquals(Some((4, 5)), positions.getStart(stms(1)).map((p : Position) => (p.line, p.column)))
  }

  @Test def printsTextThatReadsBackToTheSameTree() : Unit = {
    val (_, result) = parse(
      """// every construct
        |f(a, b):
        |  begin
        |    move t = add (mul a, 2), (hload [8 + $g])
        |    cjump lt (call $h(t, 16)), $g, L1
        |    hstore [-8 + (begin nop t)], call t()
        |    jump L2
        |    L1:
        |    error 3
        |    move u = sub (hallocate (4)), -1
        |    L2:
        |    move v = div (begin move w = 1 w), (call $h(a))
        |  rem $g, (eq (ne a, b), (gt (le a, b), (ge (lt a, b), 1)))
        |g(x): add x, $g
        |""".stripMargin)
    val root : Root = result.semanticValue()
    // A name written with $ becomes Global, a plain one Temp.
    assertEquals(Proc("g", List("x"), BinOp(ADD(), Temp("x"), Global("g"))), root.procs(1))
    val (_, reread) = parse(DripPrettyPrinter.show(root))
    assertEquals(root, reread.semanticValue)
  }

  @Test def readsHexLiterals() : Unit = {
    val (_, result) = parse("f(a): add 0x1F, -0x10")
    // 0x1F reads as 31 and -0x10 as -16.
    assertEquals(Root(List(Proc("f", List("a"), BinOp(ADD(), Lit(31), Lit(-16))))), result.semanticValue)
  }

  @Test def refusesTextAfterTheLastProcedure() : Unit = {
    val (parser, result) = parse("f(a): a )")
    assertFalse(result.hasValue)
    // After a complete procedure the parser expects the next procedure's name, so the stray ")" at
    // column 9 (caret after 8 spaces) is reported as a missing identifier.
    assertEquals("identifier expected\nf(a): a )\n        ^", parser.formatParseError(result.parseError, false))
  }

  @Test def reportsAParseError() : Unit = {
    val (parser, result) = parse("f(a):\n  add a b\n")
    assertFalse(result.hasValue)
    val message = parser.errorToMessage(result.parseError)
    assertEquals("',' expected", message.label)
    // "b" is the ninth character of "  add a b", where the comma was expected.
    assertEquals(Some((2, 9)), positions.getStart(message.value).map((p : Position) => (p.line, p.column)))
    assertEquals("',' expected\n  add a b\n        ^", parser.formatParseError(result.parseError, false))
  }

}
