package ristretto.asm

import AsmSyntax._
import org.bitbucket.inkytonik.kiama.output.{ParenPrettyPrinter, PrettyPrinter}
import org.bitbucket.inkytonik.kiama.output.PrettyPrinterTypes.{Document, Width}

trait AsmPrettyPrinter extends PrettyPrinter with ParenPrettyPrinter {

  def show(astNode: ASTNode, w: Width = defaultWidth) : String = {
    format(astNode, w).layout
  }

  def format(astNode: ASTNode, w: Width = defaultWidth): Document = {
    // Nothing is grouped, so every line break is taken and each instruction has a line of its
    // own, which a comment needs, since it runs to the end of its line.
    pretty(toDoc(astNode), w)
  }

  def toDoc(astNode: ASTNode) : Doc = astNode match {
    case n : Root =>
      // ssep puts a break only between procedures, so there is no trailing break after the last
      // one.
      ssep(n.procs map toDoc, line)
    case n : Proc =>
        ".globl" <> space <> value(n.location) <>
        nest(line <> ssep(n.insns map toDoc, emptyDoc))
    case n : Push =>
      line <> "pushq" <> space <> toDoc(n.src)
    case n : Pop1 =>
      line <> "popq" <> space <> toDoc(n.dst)
    case n : Add =>
      line <> "addq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : Sub =>
      line <> "subq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : Mul =>
      line <> "imulq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : Div =>
      // The only operand is the divisor; the dividend and results stay implicitly in %rax and
      // %rdx.
      line <> "idivq" <> space <> toDoc(n.operand)
    case n : Shl =>
      line <> "shlq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : Shr =>
      line <> "shrq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : And =>
      line <> "andq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : Xor =>
      line <> "xorq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : Or =>
      line <> "orq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)

    case n : Mov =>
      line <> "movq" <> space <> toDoc(n.src) <> "," <> space <> toDoc(n.dst)
    case n : Cmp =>
      // The fields are printed in order, so the flags reflect register2 minus register1 for the
      // jumps that follow.
      line <> "cmpq" <> space <> toDoc(n.register1) <> "," <> space <> toDoc(n.register2)
    case n : Jmp =>
      line <> "jmp" <> space <> value(n.location)
    case n : JE =>
      line <> "je" <> space <> value(n.location)
    case n : JG =>
      line <> "jg" <> space <> value(n.location)
    case n : JL =>
      line <> "jl" <> space <> value(n.location)
    case n : JGE =>
      line <> "jge" <> space <> value(n.location)
    case n : JLE =>
      line <> "jle" <> space <> value(n.location)
    case n : JNE =>
      line <> "jne" <> space <> value(n.location)
    case n : Call =>
      line <> "callq" <> space <> toDoc(n.operand)
    case n : Ret =>
      line <> "retq" <> space

    case n : Label =>
      // Labels sit inside the procedure's nest, so they are indented like the instructions.
      line <> value(n.location) <> ":" <> space
    case n : CommentInsn =>
      line <> "#" <> space <> value(n.commentString)

    case n : Immediate =>
      // For example, value 5 prints as $5.
      char('$') <> value(n.value)
    case n : Address =>
      // For example, offset -8 with BP prints as -8(%rbp).
      value(n.offset) <> char('(') <> toDoc(n.register) <> char(')')
    case n : Name =>
      value(n.identifier) <> emptyDoc
    case n : Param =>
      "%param" <> value(n.integer) <> emptyDoc
    case n : Arg =>
      "%arg" <> value(n.integer) <> emptyDoc
    case n : Pseudo =>
      char('%') <> value(n.identifier) <> emptyDoc

    case n : AX =>
      "%rax" <> emptyDoc
    case n : BX =>
      "%rbx" <> emptyDoc
    case n : CX =>
      "%rcx" <> emptyDoc
    case n : DX =>
      "%rdx" <> emptyDoc
    case n : DI =>
      "%rdi" <> emptyDoc
    case n : SI =>
      "%rsi" <> emptyDoc
    case n : BP =>
      "%rbp" <> emptyDoc
    case n : SP =>
      "%rsp" <> emptyDoc
    case n : R8 =>
      "%r8" <> emptyDoc
    case n : R9 =>
      "%r9" <> emptyDoc
    case n : R10 =>
      "%r10" <> emptyDoc
    case n : R11 =>
      "%r11" <> emptyDoc
    case n : R12 =>
      "%r12" <> emptyDoc
    case n : R13 =>
      "%r13" <> emptyDoc
    case n : R14 =>
      "%r14" <> emptyDoc
    case n : R15 =>
      "%r15" <> emptyDoc
  }
}

object AsmPrettyPrinter extends AsmPrettyPrinter
