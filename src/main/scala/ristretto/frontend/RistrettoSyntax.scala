/*
 * Defines the syntax tree the frontend builds: a Root holds function and extern definitions, each
 * with a return type tree, a name and parameters, and function bodies are statement trees whose
 * expressions nest recursively. Each expression node also carries a priority and fixity, which
 * kiama's parenthesizing pretty printer reads to decide where brackets are needed when printing a
 * tree as text. Nodes holding index or element lists check at construction that the list is
 * non-empty.
 */
package ristretto.frontend

object RistrettoSyntax {

  import org.bitbucket.inkytonik.kiama.output.Infix
  import org.bitbucket.inkytonik.kiama.output.LeftAssoc
  import org.bitbucket.inkytonik.kiama.output.NonAssoc
  import org.bitbucket.inkytonik.kiama.output.Prefix
  import org.bitbucket.inkytonik.kiama.output.PrettyExpression
  import org.bitbucket.inkytonik.kiama.output.PrettyNaryExpression

  /**
   * Extending Product lets generic tree traversals walk each node's constructor fields as its
   * children.
   */
  sealed abstract class ASTNode extends Product

  case class Root(defs: List[Def]) extends ASTNode

  sealed abstract class Def extends ASTNode

  /**
   * The body is typed as any Stm, not only Block, so the constructor does not force a braced body.
   */
  case class FunDef(tyTreeOrVoid: TyTree, name: String,
    optParams: List[Param], block: Stm) extends Def

  case class ExternDef(tyTreeOrVoid: TyTree,
    name: String, optParams: List[Param]) extends Def

  sealed abstract class TyTree extends ASTNode

  /**
   * One node records the base type plus a bracket count, so there is no chain of nested array
   * nodes, one per dimension.
   */
  case class MultiArrayTyTree(baseTyTree: TyTree, brackets: Int) extends TyTree

  case class VoidTyTree() extends TyTree

  case class IntTyTree() extends TyTree

  case class BooleanTyTree() extends TyTree

  case class Param(tyTree: TyTree, name: String) extends ASTNode

  // Expressions carry priority and fixity for kiama's parenthesizing pretty printer;
  // a lower priority binds tighter.
  sealed abstract class Exp extends ASTNode with PrettyExpression

  /**
   * Priority 0 marks an atom that the printer never wraps in brackets; the require throws
   * IllegalArgumentException if the list is empty.
   */
  case class ArrayLit(exps: List[Exp]) extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
    require(exps.length > 0, "exps field can't be empty")
  }

  case class StringLit(stringLiteral: String) extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
  }

  /**
   * The literal is held as a Long, so the tree itself places no Int range limit on it.
   */
  case class IntLit(intLiteral: Long) extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
  }

  case class True() extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
  }

  case class False() extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
  }

  case class Var(name: String) extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
  }

  /**
   * Or has the largest priority number, so it binds loosest and is bracketed whenever it sits
   * under any other operator, e.g. And(Or(a, b), c) prints as (a || b) && c.
   */
  case class Or(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 8
    val fixity = Infix(LeftAssoc)
  }

  case class And(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 7
    val fixity = Infix(LeftAssoc)
  }

  /**
   * With LeftAssoc, Eq(Eq(a, b), c) prints without brackets, but Eq(a, Eq(b, c)) gets brackets
   * around the right operand.
   */
  case class Eq(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 6
    val fixity = Infix(LeftAssoc)
  }

  case class Ne(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 6
    val fixity = Infix(LeftAssoc)
  }

  case class Lt(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 5
    val fixity = Infix(LeftAssoc)
  }

  case class Le(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 5
    val fixity = Infix(LeftAssoc)
  }

  case class Gt(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 5
    val fixity = Infix(LeftAssoc)
  }

  case class Ge(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 5
    val fixity = Infix(LeftAssoc)
  }

  case class Add(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 4
    val fixity = Infix(LeftAssoc)
  }

  case class Sub(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 4
    val fixity = Infix(LeftAssoc)
  }

  /**
   * Mul at 3 binds tighter than Add at 4, so Mul(Add(a, b), c) prints the sum in brackets while
   * Add(Mul(a, b), c) needs none.
   */
  case class Mul(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 3
    val fixity = Infix(LeftAssoc)
  }

  case class Div(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 3
    val fixity = Infix(LeftAssoc)
  }

  case class Mod(exp1: Exp, exp2: Exp) extends Exp with PrettyNaryExpression {
    val priority = 3
    val fixity = Infix(LeftAssoc)
  }

  /**
   * Prefix operators at priority 2 bind tighter than every binary operator but looser than the
   * length and indexing nodes at 1.
   */
  case class Neg(exp: Exp) extends Exp with PrettyNaryExpression {
    val priority = 2
    val fixity = Prefix
  }

  case class Not(exp: Exp) extends Exp with PrettyNaryExpression {
    val priority = 2
    val fixity = Prefix
  }

  case class ArrayLength(primary: Exp) extends Exp with PrettyNaryExpression {
    val priority = 1
    val fixity = Infix(NonAssoc)
  }

  /**
   * Holds one or more index expressions applied to primary; construction fails on an empty list.
   */
  case class MultiArrayGet(primary: Exp, exps: List[Exp]) extends Exp with PrettyNaryExpression {
    val priority = 1
    val fixity = Infix(NonAssoc)
    require(exps.length > 0, "exps field can't be empty")
  }

  case class NewMultiArray(tyTree: TyTree, exps: List[Exp]) extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
    require(exps.length > 0, "exps field can't be empty")
  }

  /**
   * No require here, so an empty argument list is allowed.
   */
  case class Call(name: String, optExps: List[Exp]) extends Exp with PrettyNaryExpression {
    val priority = 0
    val fixity = Infix(NonAssoc)
  }

  /**
   * Block is declared ahead of Stm, which Scala permits inside an object, and it is itself a Stm.
   */
  case class Block(optStms: List[Stm]) extends Stm

  sealed abstract class Stm extends ASTNode

  case class IfElse(exp: Exp, stm1: Stm, stm2: Stm) extends Stm

  case class IfThen(exp: Exp, stm: Stm) extends Stm

  case class While(exp: Exp, stm: Stm) extends Stm

  /**
   * None stands for a return with no value.
   */
  case class Return(optExp: Option[Exp]) extends Stm

  /**
   * The field is typed Exp, not Call, so the type does not restrict which expression it wraps.
   */
  case class CallStm(call: Exp) extends Stm

  case class Assign(name: String, exp: Exp) extends Stm

  case class VarDefStm(tyTree: TyTree, name: String, exp: Exp) extends Stm

  /**
   * Like MultiArrayGet, this requires at least one index expression; exp is the value being
   * stored.
   */
  case class MultiArrayAssign(primary: Exp, exps: List[Exp], exp: Exp) extends Stm {
    require(exps.length > 0, "exps field can't be empty")
  }

}
