package ristretto.frontend

import org.bitbucket.inkytonik.kiama.output.LeftAssoc
import org.bitbucket.inkytonik.kiama.output.ParenPrettyPrinter
import org.bitbucket.inkytonik.kiama.output.PrettyExpression
import org.bitbucket.inkytonik.kiama.output.PrettyPrinter
import org.bitbucket.inkytonik.kiama.output.PrettyPrinterTypes.Document
import org.bitbucket.inkytonik.kiama.output.PrettyPrinterTypes.Width
import org.bitbucket.inkytonik.kiama.output.RightAssoc
import ristretto.frontend.RistrettoSyntax._

trait RistrettoPrettyPrinter extends PrettyPrinter with ParenPrettyPrinter {

  def show(astNode : ASTNode, w: Width = defaultWidth): String =
    format(astNode,w).layout

  def format(astNode : ASTNode, w: Width = defaultWidth): Document =
    // group lets the whole tree print on one line when it fits in w; otherwise its line breaks
    // take effect.
    pretty(group(toDoc(astNode)), w)

  def toDoc(astNode : ASTNode): Doc = astNode match {

    // Definitions are joined with no separator because each FunDef and ExternDef begins with its
    // own line.
    case Root(funDefs) => emptyDoc <> ssep(funDefs map toDoc, emptyDoc) <> emptyDoc

    case FunDef(tyTree, name, optParams, block) =>
      // Type docs end in a space, so the name follows directly, giving "int main(int x, boolean
      // b)" before the body.
      line <> toDoc(tyTree) <> value(name) <> char('(') <>
        ssep(optParams map toDoc, text(",") <> space) <> char(')') <>
        toDoc(block)

    case ExternDef(tyTree, name, optParams) =>
      line <> text("extern") <> space <> toDoc(tyTree) <> value(name) <> char('(') <>
        ssep(optParams map toDoc, text(",") <> space) <> char(')') <> text(";") <> space

    // The bracket count repeats "[]": a MultiArrayTyTree over IntTyTree with 2 prints "int [][] ".
    case MultiArrayTyTree(baseTyTree, brackets) => toDoc(baseTyTree) <> text("[]" * brackets) <> space

    case VoidTyTree() => text("void") <> space
    case IntTyTree() => text("int") <> space
    case BooleanTyTree() => text("boolean") <> space

    case Param(tyTree, name) => toDoc(tyTree) <> value(name)

    // Each expression is routed through toParenDoc so operator parenthesisation applies to it.
    case exp: Exp => toParenDoc(exp)

    case Block(optStms) =>
      // nest indents only the line breaks inside the statements, and the closing brace follows a
      // break at the outer level.
      char('{') <> nest(ssep(optStms map toDoc, emptyDoc)) <> line <> char('}')

    // Statements
    case IfElse(exp, stm1, stm2) =>
      // The else keyword is printed directly after the then-statement.
      text("if") <> space <> char('(') <> toDoc(exp) <> char(')') <> nest(toDoc(stm1)) <>
        text("else") <> space <> nest(toDoc(stm2))
    case IfThen(exp, stm) =>
      text("if") <> space <> char('(') <> toDoc(exp) <> char(')') <> nest(toDoc(stm))
    case While(exp, stm) =>
      text("while") <> space <> char('(') <> toDoc(exp) <> char(')') <> nest(toDoc(stm))
    case Return(optExp) =>
      // A Return with no expression prints "return ;".
      text("return") <> space <> (optExp map toDoc getOrElse emptyDoc) <> char(';')
    case CallStm(call) => toDoc(call) <> char(';')
    case Assign(name, exp) => value(name) <> space <> text("=") <> space <> toDoc(exp) <> char(';')
    case VarDefStm(tyTree, name, exp) =>
      // The type's trailing space separates it from the name, and no space comes before "=",
      // giving "int x= 5;".
      toDoc(tyTree) <> value(name) <> text("=") <> space <> toDoc(exp) <> char(';')
    case MultiArrayAssign(primary, exps, exp) =>
      // Each index is wrapped in its own brackets and the results are concatenated, giving
      // a[i][j].
      val arrayAccess =  ssep(exps map { e => char('[') <> toDoc(e) <> char(']') }, emptyDoc)
      primaryToDoc(primary) <> arrayAccess <> space <> text("=") <> space <> toDoc(exp) <> char(';')
  }

  // The target of ".length" or of indexing is printed bare only when it is a primary that the
  // postfix cannot split; any other expression goes in parentheses.
  def primaryToDoc(primary : Exp): Doc = primary match {
    // A compound target is parenthesised, so the sum a + b indexed by i prints as (a + b)[i].
    case _ : Var | _ : Call | _ : IntLit | _ : StringLit | _ : True | _ : False | _ : ArrayLit => toDoc(primary)
    case _ => parens(toDoc(primary))
  }

  override def toParenDoc(astNode : PrettyExpression): Doc = astNode match {

    case ArrayLit(exps) =>
      // For elements 1 and 2 this prints "{ 1, 2} ".
      text("{") <> space <> ssep(exps map toDoc, text(",") <> space) <> text("}") <> space

    // Literals
    case StringLit(stringLiteral) => text(stringLiteral)
    // The integer is rendered through value, which takes its toString.
    case IntLit(intLiteral) => value(intLiteral) <> emptyDoc
    case True() => text("true") <> space
    case False() => text("false") <> space

    // Left value expressions

    case Var(name) => value(name)

    // Condition Expressions
    case e @ Or(expLeft, expRight) =>
      // The left operand is checked with LeftAssoc and the right with RightAssoc. For a
      // left-associative operator, a same-priority right child such as a - (b - c) therefore keeps
      // its parentheses.
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("||") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ And(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("&&") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Eq(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("==") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Ne(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("!=") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Lt(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("<") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Le(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("<=") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Gt(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text(">") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Ge(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text(">=") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)

    // Mathematical Expressions
    case e @ Add(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("+") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Sub(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("-") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Mul(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("*") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Div(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("/") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)
    case e @ Mod(expLeft, expRight) =>
      recursiveToDoc(e, expLeft, LeftAssoc) <> text("%") <> space <>
        recursiveToDoc(e, expRight, RightAssoc)

    // Unary Expressions
    case e @ Neg(exp) => char('-') <> recursiveToDoc(e, exp, RightAssoc)
    // Prefix operators have their operand only on the right, so it is checked with RightAssoc.
    case e @ Not(exp) => char('!') <> recursiveToDoc(e, exp, RightAssoc)

    //special operations for arrays
    case ArrayLength(primary) => primaryToDoc(primary) <> char('.') <> text("length") <> space
    case get @ MultiArrayGet(primary, exps) =>
      // The get node is passed as the parent so that the index expressions are judged against it.
      primaryToDoc(primary) <> ssep(exps map { e => char('[') <> recursiveToDoc(get, e, LeftAssoc) <> char(']')}, emptyDoc)

    //special operations for Reference
    case array @ NewMultiArray(tyTree, exps) =>
      val dims = ssep(exps map { e => char('[') <> recursiveToDoc(array, e, LeftAssoc) <> char(']')}, emptyDoc)
      // Dimensions follow the type doc, so two sizes 3 and 4 over int print "new int [3][4]".
      text("new") <> space <> toDoc(tyTree) <> dims
    case Call(name, optExps) =>
      value(name) <> char('(') <> ssep(optExps map toDoc, text(",") <> space) <> char(')')
    case _ =>
      // Any other expression falls back to Kiama's default rendering.
      super.toParenDoc(astNode)
  }

}

/**
 * The singleton lets callers use show and format without mixing in the trait.
 */
object RistrettoPrettyPrinter extends RistrettoPrettyPrinter
