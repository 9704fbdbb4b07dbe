/*
 * Defines an immutable syntax tree as case classes: a Root holds procedures, each pairing a label
 * and a list of temp names with a body expression. Statements occur only inside Begin, which pairs
 * a statement list with a result expression.
 */
package ristretto.drip

object DripSyntax {
  /**
   * Extending Product lets generic code walk any node through productArity and productIterator,
   * which every case class supplies.
   */
  sealed abstract class ASTNode extends Product
  case class Root(procs : List[Proc]) extends ASTNode
  case class Proc(label : String, tempNames : List[String], exp : Exp) extends ASTNode

  sealed abstract class Stm extends ASTNode
  case class Nop() extends Stm
  case class ErrorStm(integer : Int) extends Stm
  case class CJmp(exp : Exp, label : String) extends Stm
  case class Jmp(label : String) extends Stm
  /**
   * Store and Load pair a fixed Int offset with a computed address expression.
   */
  case class Store(offset : Int, address : Exp, value : Exp) extends Stm
  case class Move(tempName : String, exp : Exp) extends Stm
  case class LabelStm(label : String) extends Stm

  sealed abstract class Address extends ASTNode
  sealed abstract class Value extends ASTNode
  sealed abstract class Size extends ASTNode
  sealed abstract class Exp extends ASTNode
  case class Begin(optStms : List[Stm], exp : Exp) extends Exp
  case class Call(address : Exp, optExps : List[Exp]) extends Exp
  case class Alloc(size : Exp) extends Exp
  case class Load(offset : Int, address : Exp) extends Exp
  case class BinOp(operator : Operator, exp11 : Exp, exp12 : Exp) extends Exp
  case class Temp(tempName : String) extends Exp
  case class Global(label : String) extends Exp
  case class Lit(integer : Long) extends Exp

  sealed abstract class Operator extends ASTNode
  /**
   * Operators carry no fields, so two instances of one operator compare equal, and patterns need
   * the empty parentheses, as in ADD().
   */
  case class LT() extends Operator
  case class GT() extends Operator
  case class LE() extends Operator
  case class GE() extends Operator
  case class EQ() extends Operator
  case class NE() extends Operator
  case class ADD() extends Operator
  case class SUB() extends Operator
  case class MUL() extends Operator
  case class DIV() extends Operator
  case class REM() extends Operator
}
