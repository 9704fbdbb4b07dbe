/*
 * Tests the Perc parser in the same way as the other languages: the tree and positions built for a
 * sample, a print-and-reparse round trip that must give an equal tree, hex integers, and the error
 * messages with their carets. parse returns the parser beside the result so error tests can format
 * with it.
 */
package ristretto.perc

import org.bitbucket.inkytonik.kiama.util.{Position, Positions, StringSource}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import ristretto.perc.PercSyntax._

class PercTest {

  val positions = new Positions

  def parse(text : String) = {
    val parser = new Perc(StringSource(text), positions)
    (parser, parser.pRoot(0))
  }

  @Test def parsesAProgramWithPositions() : Unit = {
    val (_, result) = parse(
      """f(a, b):
        |  t = add a, 1
        |  u = call g
        |  v = load [8 + t]
        |  store [-4 + v] = u
        |  w = b
        |  setarg 1, w
        |  cjump lt t, L1
        |  jump L2
        |L1:
        |  nop
        |  error 3
        |L2:
        |  ret [0 + t]
        |""".stripMargin)
    val root : Root = result.semanticValue()
    // "cjump lt t, L1" takes one operand, giving CJmp(LT(), Temp("t"), "L1"), and both load and
    // ret accept an [offset + operand] address.
    assertEquals(Root(List(Proc("f", List("a", "b"), List(
      Bin("t", ADD(), Temp("a"), Lit(1)), Call("u", Temp("g")), Load("v", Address(8, Temp("t"))),
      Store(Address(-4, Temp("v")), Temp("u")), Move("w", Temp("b")), SetArg(1, Temp("w")),
      CJmp(LT(), Temp("t"), "L1"), Jmp("L2"), LabelStm("L1"), Nop(), ErrorStm(3), LabelStm("L2"),
      Ret(Address(0, Temp("t"))))))), root)
    assertEquals(Some((4, 3)), positions.getStart(root.procs.head.stms(2)).map((p : Position) => (p.line, p.column)))
  }

  @Test def printsTextThatReadsBackToTheSameTree() : Unit = {
    val (_, result) = parse(
      """/* every statement and operand */
        |f(a, b):
        |  t = add a, 1
        |  t = sub t, $g
        |  t = mul -2, t
        |  t = div t, [8 + a]
        |  t = rem t, 3
        |  u = call $h
        |  u = call [0 + [4 + u]]
        |  v = load [8 + $g]
        |  store [-4 + v] = u
        |  w = $g
        |  setarg 1, w
        |  cjump lt t, L1
        |  cjump gt t, L1
        |  cjump le t, L1
        |  cjump ge t, L1
        |  cjump eq t, L1
        |  cjump ne t, L1
        |  jump L2
        |L1:
        |  nop
        |  error 3
        |L2:
        |  ret [0 + t]
        |g(x):
        |  ret x
        |""".stripMargin)
    val root : Root = result.semanticValue()
    // Index 9 is "w = $g", after the five arithmetic statements, two calls, load and store; a
    // plain move from a $ name gives Global.
    assertEquals(Move("w", Global("g")), root.procs.head.stms(9))
    val (_, reread) = parse(PercPrettyPrinter.show(root))
    assertEquals(root, reread.semanticValue)
  }

  @Test def readsHexIntegers() : Unit = {
    val (_, result) = parse("f(a):\n  store [0x10 + a] = -0x1F\n")
    // 0x10 reads as 16 and -0x1F as -31.
    assertEquals(Root(List(Proc("f", List("a"), List(Store(Address(16, Temp("a")), Lit(-31)))))), result.semanticValue)
  }

  @Test def reportsABadStatementAfterTheFirst() : Unit = {
    val (parser, result) = parse("f(a):\n  ret a\n  jump 5\n")
    assertFalse(result.hasValue)
    assertEquals("identifier expected\n  jump 5\n       ^", parser.formatParseError(result.parseError, false))
  }

  @Test def reportsAParseError() : Unit = {
    val (parser, result) = parse("f(a):\n  t = add a b\n")
    assertFalse(result.hasValue)
    val message = parser.errorToMessage(result.parseError)
    assertEquals("',' expected", message.label)
    // "b" is the thirteenth character of "  t = add a b", where the comma was expected.
    assertEquals(Some((2, 13)), positions.getStart(message.value).map((p : Position) => (p.line, p.column)))
    assertEquals("',' expected\n  t = add a b\n            ^", parser.formatParseError(result.parseError, false))
  }

}
