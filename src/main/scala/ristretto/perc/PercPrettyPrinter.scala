package ristretto.perc

import org.bitbucket.inkytonik.kiama.output.PrettyPrinter
import org.bitbucket.inkytonik.kiama.output.ParenPrettyPrinter
import org.bitbucket.inkytonik.kiama.output.PrettyPrinterTypes.{Document, Width}
import PercSyntax._

trait PercPrettyPrinter extends PrettyPrinter with ParenPrettyPrinter {

  def show(astNode: ASTNode, w: Width = defaultWidth): String =
    format(astNode, w).layout

  def format(astNode: ASTNode, w: Width = defaultWidth): Document =
    pretty(group(toDoc(astNode)), w)

  def toDoc(astNode: ASTNode): Doc =
    astNode match {
      case Root(funs) =>
        // The separator is empty because each procedure's document already begins with its own
        // line break.
        ssep(funs.map(toDoc), emptyDoc)
      case Proc(label, tempNames, stms) =>
        // Only the statements are nested, so their line breaks indent by the printer's default
        // indentation while the header stays at the outer level; Proc(f, List(a, b), ...) heads
        // with "f(a, b):".
        line <> value(label) <> char('(') <> ssep(tempNames.map(text), text(",") <> space) <> char(')') <> char(':') <> nest(ssep(stms.map(toDoc), emptyDoc))
      case Nop() =>
        line <> text("nop") <> space
      case ErrorStm(i) =>
        line <> text("error") <> space <> value(i) <> emptyDoc
      case CJmp(comparison, exp, label) =>
        // Operator and comparison documents end in a space, so no space is added before the
        // operand.
        line <> text("cjump") <> space <> toDoc(comparison) <> toDoc(exp) <> text(",") <> space <> value(label)
      case Jmp(label) =>
        line <> text("jump") <> space <> value(label)
      case Store(address, value) =>
        line <> text("store") <> space <> toDoc(address) <> text("=") <> space <> toDoc(value)
      case Call(tempName, exp) =>
        line <> value(tempName) <> space <> text("=") <> space <> text("call") <> space <> toDoc(exp)
      case Load(tempName, address) =>
        line <> value(tempName) <> space <> text("=") <> space <> text("load") <> space <> toDoc(address)
      case Move(tempName, exp) =>
        line <> value(tempName) <> space <> text("=") <> space <> toDoc(exp)
      case Bin(tempName, operator, exp1, exp2) =>
        line <> value(tempName) <> space <> text("=") <> space <> toDoc(operator) <> toDoc(exp1) <> text(",") <> space <> toDoc(exp2)
      case SetArg(i, e) =>
        line <> text("setarg") <> space <> value(i) <> emptyDoc <> text(",") <> space <> toDoc(e)
      case Ret(e) =>
        line <> text("ret") <> space <> toDoc(e)
      case LabelStm(label) =>
        line <> value(label) <> char(':')
      case Temp(tempName) =>
        value(tempName)
      case Global(label) =>
        char('$') <> value(label)
      case Lit(i) =>
        value(i) <> emptyDoc
      case Address(offset, base) =>
        // Address(8, Temp(t)) is traced to "[ 8+ t] ", including the trailing space.
        text("[") <> space <> value(offset) <> text("+") <> space <> toDoc(base) <> text("]") <> space
      case ADD() =>
        text("add") <> space
      case SUB() =>
        text("sub") <> space
      case MUL() =>
        text("mul") <> space
      case DIV() =>
        text("div") <> space
      case REM() =>
        text("rem") <> space
      case LT() =>
        text("lt") <> space
      case GT() =>
        text("gt") <> space
      case LE() =>
        text("le") <> space
      case GE() =>
        text("ge") <> space
      case EQ() =>
        text("eq") <> space
      case NE() =>
        text("ne") <> space
    }
}

/**
 * Gives callers a ready instance of the trait without mixing it in.
 */
object PercPrettyPrinter extends PercPrettyPrinter
