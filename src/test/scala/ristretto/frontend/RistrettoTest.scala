/*
 * Tests the Ristretto source parser: it checks the tree built for a small program, the start
 * positions of definitions, that pretty-printed output reads back to an equal tree, and the
 * message for a syntax error. parse returns the parser along with its result, and node positions
 * are read back from the shared positions field.
 */
package ristretto.frontend

import org.bitbucket.inkytonik.kiama.util.{Position, Positions, StringSource}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import ristretto.frontend.RistrettoSyntax._

class RistrettoTest {

  val positions = new Positions

  def parse(text : String) = {
    val parser = new Ristretto(StringSource(text), positions)
    (parser, parser.pRoot(0))
  }

  @Test def parsesAProgramWithPositions() : Unit = {
    val (_, result) = parse(
      """extern int read();
        |int[] f(int n, boolean b) {
        |  int[] a = new int[n];
        |  while (i < n && !b) { a[i] = i * 2 + 1; i = i + 1; }
        |  if (a.length == 0 || b) return a; else print("x");
        |  return f(n - 1, true)[0];
        |}
        |""".stripMargin)
    // The count is the number of brackets, so int[] has 1 and int[][] would have 2.
    val intArray = MultiArrayTyTree(IntTyTree(), 1)
    // Precedence shows in the shapes: "i * 2 + 1" nests Mul under Add, "&&" and "||" hold the
    // comparisons. String literals keep their quotes, ".length" becomes ArrayLength, and a call
    // used as a statement is wrapped in CallStm.
    val f = FunDef(intArray, "f", List(Param(IntTyTree(), "n"), Param(BooleanTyTree(), "b")), Block(List(
      VarDefStm(intArray, "a", NewMultiArray(IntTyTree(), List(Var("n")))),
      While(And(Lt(Var("i"), Var("n")), Not(Var("b"))), Block(List(
        MultiArrayAssign(Var("a"), List(Var("i")), Add(Mul(Var("i"), IntLit(2)), IntLit(1))),
        Assign("i", Add(Var("i"), IntLit(1)))))),
      IfElse(Or(Eq(ArrayLength(Var("a")), IntLit(0)), Var("b")), Return(Some(Var("a"))),
        CallStm(Call("print", List(StringLit("\"x\""))))),
      Return(Some(MultiArrayGet(Call("f", List(Sub(Var("n"), IntLit(1)), True())), List(IntLit(0))))))))
    val root : Root = result.semanticValue()
    assertEquals(Root(List(ExternDef(IntTyTree(), "read", Nil), f)), root)
    assertEquals(Some((2, 1)), positions.getStart(root.defs(1)).map((p : Position) => (p.line, p.column)))
  }

  @Test def printsTextThatReadsBackToTheSameTree() : Unit = {
    val (_, result) = parse(
      """extern void print(int[][] m, boolean b);
        |int[][] f(int[] a, int n) {
        |  boolean[] flags = new boolean[][n][2];
        |  int[] b = {1, -(-n), 3 % 2};
        |  if (!(!flags[0]) || -(!true) != 1 && (false)) return (a + b).length;
        |  else if (n <= 0 == n >= 1) return ;
        |  while (n > 0 && n < 10) { n = n / 2 - (1 - n) * 3; print({a}, "two
        |lines"); }
        |  (a[0])[1] = (a + b)[0];
        |  f(a, 1)[0] = (a[0]).length + (new int[3]).length + "s".length;
        |  {}
        |  return {a, a};
        |}
        |""".stripMargin)
    val root : Root = result.semanticValue()
    // The input mixes cases the printer must parenthesise or escape, such as !(!...), -(-n), an
    // indexed call, a string holding a newline and an empty block, so equality shows the printed
    // text keeps the same grouping.
    val (_, reread) = parse(RistrettoPrettyPrinter.show(root))
    assertEquals(root, reread.semanticValue)
  }

  @Test def reportsAParseError() : Unit = {
    val (parser, result) = parse("int f() {\n  return 1\n}\n")
    assertFalse(result.hasValue)
    val message = parser.errorToMessage(result.parseError)
    assertEquals("';' expected", message.label)
    assertEquals(Some((3, 1)), positions.getStart(message.value).map((p : Position) => (p.line, p.column)))
    assertEquals("';' expected\n}\n^", parser.formatParseError(result.parseError, false))
  }

}
