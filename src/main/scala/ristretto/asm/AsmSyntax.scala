/*
 * Defines the abstract syntax tree for an assembly program as sealed case classes. A Root holds
 * procedures, each pairing a location string with its instruction list. Instructions take Operand
 * values: immediates, addresses, names, numbered Param and Arg slots, pseudo operands, and one
 * case per register.
 */
package ristretto.asm

object AsmSyntax {

  /**
   * Every node is a case class, so extending Product lets code reach any node's fields through
   * productIterator without matching each case.
   */
  sealed abstract class ASTNode extends Product;
  case class Root(procs: List[Proc]) extends ASTNode; 
  case class Proc(location: String, insns: List[Insn]) extends ASTNode;
  
  sealed abstract class Insn extends ASTNode;
  case class Push(src: Operand) extends Insn;
  case class Pop1(dst: Operand) extends Insn;
  
  /**
   * Two-operand instructions list src first and dst second, matching the field order used by Mov.
   */
  case class Add(src: Operand, dst: Operand) extends Insn;
  case class Sub(src: Operand, dst: Operand) extends Insn;
  case class Mul(src: Operand, dst: Operand) extends Insn;
  /**
   * Div names a single operand, unlike the other arithmetic cases.
   */
  case class Div(operand: Operand) extends Insn;
  case class Shl(src: Operand, dst: Operand) extends Insn;
  case class Shr(src: Operand, dst: Operand) extends Insn;
  case class And(src: Operand, dst: Operand) extends Insn;
  case class Xor(src: Operand, dst: Operand) extends Insn;
  case class Or(src: Operand, dst: Operand) extends Insn;
  
  case class Mov(src: Operand, dst: Operand) extends Insn;
  case class Cmp(register1: Operand, register2: Operand) extends Insn;
  /**
   * Jumps and labels refer to targets by string, not by Operand.
   */
  case class Jmp(location: String) extends Insn;
  case class JE(location: String) extends Insn;
  case class JG(location: String) extends Insn;
  case class JL(location: String) extends Insn;
  case class JGE(location: String) extends Insn;
  case class JLE(location: String) extends Insn;
  case class JNE(location: String) extends Insn;
  case class Call(operand: Operand) extends Insn;
  case class Ret() extends Insn;
  case class Label(location: String) extends Insn;
  case class CommentInsn(commentString: String) extends Insn;
  
  sealed abstract class Src extends ASTNode;
  sealed abstract class Dst extends ASTNode;
  
  sealed abstract class Operand extends ASTNode;
  case class Immediate(value: Long) extends Operand;  
   
  /**
   * The base is typed as any Operand, so the type does not limit it to registers.
   */
  case class Address(offset: Long, register: Operand) extends Operand;
  case class Name(identifier: String) extends Operand;
  case class Param(integer: Int) extends Operand;
  case class Arg(integer: Int) extends Operand;
  case class Pseudo(identifier: String) extends Operand;

  /**
   * Each register is an empty case class, so all instances of one register compare equal, for
   * example AX() == AX().
   */
  case class AX() extends Operand;
  case class BX() extends Operand;
  case class CX() extends Operand;
  case class DX() extends Operand;
  case class DI() extends Operand;
  case class SI() extends Operand;
  case class BP() extends Operand;
  case class SP() extends Operand;
  case class R8() extends Operand;
  case class R9() extends Operand;
  case class R10() extends Operand;
  case class R11() extends Operand;
  case class R12() extends Operand;
  case class R13() extends Operand;
  case class R14() extends Operand;
  case class R15() extends Operand;

}
