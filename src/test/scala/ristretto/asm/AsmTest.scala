package ristretto.asm

import org.bitbucket.inkytonik.kiama.util.{Position, Positions, StringSource}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import ristretto.asm.AsmSyntax._

class AsmTest {

  val positions = new Positions

  def parse(text : String) = {
    val parser = new Asm(StringSource(text), positions)
    (parser, parser.pRoot(0))
  }

  @Test def parsesAProgramWithPositions() : Unit = {
    val (_, result) = parse(
      """.globl main
        |    pushq %rbp
        |    movq %rsp, %rbp
        |    subq $-16, %rsp
        |    movq -8(%rbp), %rax
        |    addq %param1, %arg2
        |    imulq %tmp, %r8
        |    idivq %rcx
        |    cmpq %rax, %rbx
        |    jge done
        |    callq print
        |done:
        |    popq %rbp
        |    retq
        |.globl f
        |    retq
        |    # end""".stripMargin)
    val root : Root = result.semanticValue()
    assertEquals(Root(List(
      Proc("main", List(Push(BP()), Mov(SP(), BP()), Sub(Immediate(-16), SP()), Mov(Address(-8, BP()), AX()),
        Add(Param(1), Arg(2)), Mul(Pseudo("tmp"), R8()), Div(CX()), Cmp(AX(), BX()), JGE("done"),
        Call(Name("print")), Label("done"), Pop1(BP()), Ret())),
      Proc("f", List(Ret(), CommentInsn("end"))))), root)
    assertEquals(Some((15, 1)), positions.getStart(root.procs(1)).map((p : Position) => (p.line, p.column)))
  }

  @Test def reportsAParseError() : Unit = {
    val (parser, result) = parse(".globl f\n    movq %rax\n")
    assertFalse(result.hasValue)
    val message = parser.errorToMessage(result.parseError)
    assertEquals("',' expected", message.label)
    assertEquals(Some((3, 1)), positions.getStart(message.value).map((p : Position) => (p.line, p.column)))
    assertEquals("',' expected\n\n^", parser.formatParseError(result.parseError, false))
  }

}
