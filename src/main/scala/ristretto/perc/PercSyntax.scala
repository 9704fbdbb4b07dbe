/*
 * Defines an immutable syntax tree in which a program is a list of procedures, each with a label,
 * its temporary names and a flat list of statements. Statements name temporaries and labels by
 * plain strings and take expressions built from temps, globals, literals and offset addresses.
 * Because the hierarchies are sealed, pattern matches over them can be checked for exhaustiveness.
 */
package ristretto.perc

object PercSyntax {

  sealed abstract class ASTNode extends Product

  case class Root(procs: List[Proc]) extends ASTNode
  case class Proc(label: String, tempNames: List[String], stms: List[Stm]) extends ASTNode

  // Stm
  sealed abstract class Stm extends ASTNode
  case class Nop() extends Stm
  case class ErrorStm(integer: Int) extends Stm
  case class CJmp(comparison: Comparison, exp: Exp, label: String) extends Stm
  case class Jmp(label: String) extends Stm
  case class Store(address: Exp, value: Exp) extends Stm
  case class Call(tempName: String, exp: Exp) extends Stm
  case class Load(tempName: String, address: Exp) extends Stm
  case class Move(tempName: String, exp: Exp) extends Stm
  case class Bin(tempName: String, operator: Operator, exp1: Exp, exp2: Exp) extends Stm
  case class SetArg(integer: Int, exp: Exp) extends Stm
  case class Ret(exp: Exp) extends Stm
  /**
   * Labels are plain strings, so linking a LabelStm to a Jmp or CJmp can only go by string
   * equality.
   */
  case class LabelStm(label: String) extends Stm

  sealed abstract class Value extends ASTNode

  // Base
  sealed abstract class Base extends ASTNode

  // Exp
  sealed abstract class Exp extends ASTNode
  case class Temp(tempName: String) extends Exp
  case class Global(label: String) extends Exp
  /**
   * Literals hold a Long, while offsets and the integers in ErrorStm and SetArg are Int.
   */
  case class Lit(integer: Long) extends Exp
  /**
   * The base is itself an Exp, so addresses can nest.
   */
  case class Address(offset: Int, base: Exp) extends Exp

  sealed abstract class Operator extends ASTNode
  /**
   * These are parameterless case classes rather than objects, so each use builds a new instance,
   * but structural equality still makes ADD() == ADD() true.
   */
  case class ADD() extends Operator
  case class SUB() extends Operator
  case class MUL() extends Operator
  case class DIV() extends Operator
  case class REM() extends Operator

  // Comparison
  sealed abstract class Comparison extends ASTNode
  case class LT() extends Comparison
  case class GT() extends Comparison
  case class LE() extends Comparison
  case class GE() extends Comparison
  case class EQ() extends Comparison
  case class NE() extends Comparison

}
