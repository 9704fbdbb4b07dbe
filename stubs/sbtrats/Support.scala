// Stand-in for the support classes that the sbt-rats plugin generates into a build (Action,
// ParserSupport, SList), which no registry serves; written from the parsers' calls alone.
package sbtrats

import scala.collection.immutable.List

/**
 * One deferred step of a parse, such as a binary operator waiting for its left operand.
 */
trait Action[T] {
  def run(arg : T) : T
}

object ParserSupport {

  /**
   * Runs the actions in list order, each on the result of the one before, starting from seed.
   */
  def apply[T](actions : List[Action[T]], seed : T) : T =
    actions.foldLeft(seed)((result, action) => action.run(result))

}

/**
 * Builds Scala lists from Java.
 */
object SList {

  def empty[T]() : List[T] = Nil

  def create[T](x : T) : List[T] = List(x)

  def create[T](x : T, list : List[T]) : List[T] = x :: list

  def reverse[T](list : List[T]) : List[T] = list.reverse

}
