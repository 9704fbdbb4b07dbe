package ristretto.drip

import org.bitbucket.inkytonik.kiama.output.{ParenPrettyPrinter, PrettyPrinter}
import org.bitbucket.inkytonik.kiama.output.PrettyPrinterTypes.{Document, Width}

/**
  * Pretty printer for Drip programs.
  */
trait DripPrettyPrinter extends PrettyPrinter with ParenPrettyPrinter {
  import DripSyntax._

  def show(astNode: ASTNode, w: Width = defaultWidth): String =
    format(astNode, w).layout

  def format(astNode: ASTNode, w: Width = defaultWidth): Document =
    pretty(group(toDoc(astNode)), w)

  /**
   * Statements and procedure headers begin with line, so they break onto separate lines when the
   * outer group does not fit the width; expressions add no leading break and stay inline.
   */
  def toDoc(astNode: ASTNode): Doc = astNode match {

    case Root(procs) =>
      // Procedures are joined with emptyDoc because each Proc already opens with its own line
      // break.
      ssep(procs map toDoc, emptyDoc)

    case Proc(label, tempNames, exp) =>
      line <> value(label) <> char('(') <> ssep(tempNames map text, text(",") <> space) <> char(')') <> text(":") <> space <> nest(line <> toDoc(exp))

    case Nop()                  => line <> text("nop") <> space
    case ErrorStm(n)            => line <> text("error") <> space <> value(n) <> emptyDoc
    case CJmp(exp, label)       => line <> text("cjump") <> space <> toDoc(exp) <> text(",") <> space <> value(label)
    case Jmp(label)             => line <> text("jump") <> space <> value(label)
    case Store(n,exp1,exp2)     => line <> text("hstore") <> space <> char('[') <> value(n) <> char('+') <> toDoc(exp1) <> char(']') <> text(",") <> space <> toDoc(exp2)
    case Move(tempName,exp)     => line <> text("move") <> space <> value(tempName) <> space <> text("=") <> space <> toDoc(exp)
    case LabelStm(s)            => line <> value(s) <> char(':')
    // Begin adds no leading break itself; nesting its statements indents their leading breaks,
    // while the result expression follows a break at the outer indentation.
    case Begin(stms,exp)        => text("begin") <> space <> nest(ssep(stms map toDoc, emptyDoc)) <> line <> toDoc(exp)

    case Call(exp, exps)        => text("call") <> space <> toDoc(exp) <> char('(') <> ssep(exps map toDoc, text(",") <> space) <> char(')')
    case Alloc(exp)             => text("hallocate") <> space <> char('(') <> toDoc(exp) <> char(')')
    case Load(n, exp)           => text("hload") <> space <> char('[') <> value(n) <> char('+') <> toDoc(exp) <> char(']')

    // Operator docs already end in a space, so BinOp(ADD(), Temp("t1"), Lit(2)) prints as "add t1,
    // 2".
    case BinOp(op,e1,e2)        => toDoc(op) <> operandToDoc(e1) <> text(",") <> space <> operandToDoc(e2)
    case Temp(s)                => value(s)
    case Global(s)              => char('$') <> value(s)

    case Lit(n)                 => value(n) <> emptyDoc

    case LT()                   => text("lt") <> space
    case GT()                   => text("gt") <> space
    case LE()                   => text("le") <> space
    case GE()                   => text("ge") <> space
    case EQ()                   => text("eq") <> space
    case NE()                   => text("ne") <> space
    case ADD()                  => text("add") <> space
    case SUB()                  => text("sub") <> space
    case MUL()                  => text("mul") <> space
    case DIV()                  => text("div") <> space
    case REM()                  => text("rem") <> space
  }

  // An operand of a binary operation is a temp, a literal, a global or a parenthesised expression.
  def operandToDoc(exp: Exp): Doc = exp match {
    // Only these three forms print bare; anything else, such as a nested BinOp, is wrapped, giving
    // "add (sub a, b), c".
    case _: Temp | _: Lit | _: Global => toDoc(exp)
    case _                            => parens(toDoc(exp))
  }
}

/**
  * Pretty printer for DRIP programs that uses its default layout.
  */
object DripPrettyPrinter extends DripPrettyPrinter
