/*
 * Tests the assembly parser by checking the tree it builds for AT&T-style text, the source
 * positions it records, and that the pretty printer's output reads back to an equal tree. Each
 * test calls parse, which returns the parser as well as the result so error tests can format the
 * error with that parser. The positions field is what getStart later queries.
 */
package ristretto.asm

import org.bitbucket.inkytonik.kiama.util.{Position, Positions, StringSource}
import org.junit.jupiter.api.Assertions._
import org.junit.jupiter.api.Test
import ristretto.asm.AsmSyntax._

class AsmTest {

  /**
   * Filled in by every parser parse creates; the position assertions read node starts from here.
   */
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
        |    #
        |    retq
        |    # end""".stripMargin)
    val root : Root = result.semanticValue()
    // Operands keep source order, so "movq %rsp, %rbp" gives Mov(SP(), BP()). %param1 and %arg2
    // become Param(1) and Arg(2), other non-register names such as %tmp become Pseudo, a bare "#"
    // becomes CommentInsn(""), and "-8(%rbp)" becomes Address(-8, BP()).
    assertEquals(Root(List(
      Proc("main", List(Push(BP()), Mov(SP(), BP()), Sub(Immediate(-16), SP()), Mov(Address(-8, BP()), AX()),
        Add(Param(1), Arg(2)), Mul(Pseudo("tmp"), R8()), Div(CX()), Cmp(AX(), BX()), JGE("done"),
        Call(Name("print")), Label("done"), Pop1(BP()), Ret())),
      Proc("f", List(CommentInsn(""), Ret(), CommentInsn("end"))))), root)
    assertEquals(Some((15, 1)), positions.getStart(root.procs(1)).map((p : Position) => (p.line, p.column)))
  }

  @Test def printsTextThatReadsBackToTheSameTree() : Unit = {
    val (_, result) = parse(
      """// every instruction and operand
        |.globl main
        |    pushq $5
        |    popq %rax
        |    addq $0, %rbx
        |    subq %rcx, %rdx
        |    imulq -8(%rbp), %rdi
        |    idivq %rsi
        |    shlq $1, %rsp
        |    shrq %r8, %r9
        |    andq %r10, %r11
        |    xorq %r12, %r13
        |    orq %r14, %r15
        |    # a comment
        |    movq %param1, %arg2
        |    movq %tmp, name
        |    cmpq %rax, %rbx
        |    jmp l1
        |    je l1
        |    jg l1
        |    jl l1
        |    jge l1
        |    jle l1
        |    jne l1
        |l1:
        |    callq print
        |    retq
        |    # last comment
        |.globl f
        |    retq
        |""".stripMargin)
    val root : Root = result.semanticValue()
    val insns = root.procs.head.insns
    // main holds 26 instructions: 11 arithmetic ones, the "#" comment at index 11, two movq, cmpq,
    // seven jumps, the label, callq, retq and the trailing comment. The leading "//" line yields
    // no instruction.
    assertEquals((2, 26, Push(Immediate(5)), CommentInsn("a comment")), (root.procs.size, insns.size, insns(0), insns(11)))
    // The tree, not the text, is compared, so layout and dropped "//" comments do not matter.
    val (_, reread) = parse(AsmPrettyPrinter.show(root, 1000))
    assertEquals(root, reread.semanticValue)
  }

  @Test def readsHexNumbers() : Unit = {
    // 0x10 reads as 16 and $-0x1f as -31.
    val (_, result) = parse(".globl f\n    movq 0x10(%rbp), %rax\n    addq $-0x1f, %rax\n")
    assertEquals(Root(List(Proc("f", List(Mov(Address(16, BP()), AX()), Add(Immediate(-31), AX()))))), result.semanticValue)
  }

  @Test def reportsABadLineAfterTheFirstInstruction() : Unit = {
    val (parser, result) = parse(".globl f\n    retq\n    movq %rax %rbx\n    retq\n")
    assertFalse(result.hasValue)
    assertEquals("',' expected\n    movq %rax %rbx\n              ^", parser.formatParseError(result.parseError, false))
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
