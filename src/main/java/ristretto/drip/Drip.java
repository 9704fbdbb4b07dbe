/*
 * Parses source text of a small language of procedures, statements and expressions into DripSyntax
 * tree nodes, by recursive descent with backtracking over a character buffer supplied by
 * ParserBase. Each rule method takes a start index and returns a Result that holds either a
 * semantic value with the index just past the match, or a ParseError. Callers pass indices from
 * one rule to the next, starting from pRoot. Rules that are often retried cache their Result per
 * start index in DripColumn chunks, so backtracking to the same index costs one parse. Matched
 * nodes get start and finish positions in the shared Kiama Positions table, and parse errors can
 * be turned into Kiama messages or into text with a caret.
 */
package ristretto.drip;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.HashSet;
import java.util.Set;

import org.bitbucket.inkytonik.kiama.parsing.Input;
import org.bitbucket.inkytonik.kiama.util.Message;
import org.bitbucket.inkytonik.kiama.util.Position;
import org.bitbucket.inkytonik.kiama.util.Positions;
import org.bitbucket.inkytonik.kiama.util.Source;

import sbtrats.SList;

import scala.Option;
import scala.collection.immutable.List;

import xtc.parser.Column;
import xtc.parser.ParseError;
import xtc.parser.ParserBase;
import xtc.parser.Result;
import xtc.parser.SemanticValue;
import xtc.tree.Location;
import xtc.tree.Printer;

/**
 * Token rules such as Word, Symbol, Integer-based rules and TempName consume their trailing
 * spacing themselves, so every higher rule can assume its input index sits on a token's first
 * character, once pRoot has skipped the leading spacing.
 */
public final class Drip extends ParserBase {
	/**
	 * The Source that every recorded Position refers to; it and positions are set only by the
	 * Source constructors, and the Reader constructors leave both null, so recording locations
	 * needs one of the Source constructors.
	 */
	protected Source source;
	/**
	 * Table shared with the caller that maps nodes and errors to start and finish positions;
	 * setLocation and errorToMessage write entries and copyLocation reads them back.
	 */
	protected Positions positions;

	/**
	 * Delegates with a buffer size of 4095, which is passed on to ParserBase as its size argument.
	 */
	public Drip(Source source, Positions positions) {
		this(source, 4095, positions);

	}

	public Drip(Source source, int size, Positions positions) {
		// A Source without a name gives the empty string, which is handed to ParserBase as the
		// file name.
		this(source.reader(), source.optName().isEmpty() ? "" : (String) source.optName().get(), size);
		// Assigned after the delegating call because Java allows this(...) only as the first
		// statement; until here both fields are null.
		this.source = source;
		this.positions = positions;

	}

	/**
	 * The start comes from the line and column ParserBase keeps for yyStart, the finish from the
	 * column of the ParserBase field yyCount minus one, not from the node's own end index. A null
	 * value is skipped.
	 */
	void setLocation(Object yyValue, int yyStart) {
		if (null != yyValue) {
			final Column start = this.column(yyStart);
			positions.setStart(yyValue, new Position(start.line, start.column, source));
			// The zero test asks for column 0 rather than -1 when yyCount is zero.
			final Column end = this.column(yyCount == 0 ? 0 : yyCount - 1);
			positions.setFinish(yyValue, new Position(end.line, end.column, source));
		}
	}

	/**
	 * Gives target the same start index as source by reading source's recorded start Position,
	 * taking its offset and calling setLocation with it; nothing happens when either object is
	 * null, source has no recorded start, or that start has no offset.
	 */
	void copyLocation(Object target, Object source) {
		if (null != target && null != source) {
			// The Scala Option values are used untyped here, hence the casts on get().
			final Option posopt = positions.getStart(source);
			if (!posopt.isEmpty()) {
				final Option offset = ((Position) posopt.get()).optOffset();
				if (!offset.isEmpty()) {
					this.setLocation(target, (Integer) offset.get());
				}
			}
		}
	}

	/**
	 * Converts an xtc ParseError into a Kiama Message: the error's character index is mapped to a
	 * line and column, and that one Position is stored for the error object, which the Message
	 * then refers to along with the error text.
	 */
	public Message errorToMessage(ParseError error) {
		final Location errorLocation = this.location(error.index);
		final Position pos = new Position(errorLocation.line, errorLocation.column, source);
		// Start equals finish, so the message marks a single point, not a range.
		positions.setStart(error, pos);
		positions.setFinish(error, pos);
		return new Message(error, error.msg);
	}

	/**
	 * Wraps an index into a Kiama Input over the same source.
	 */
	public Input indexToInput(int index) {
		return new Input(source, index);
	}

	/**
	 * While false, every trace method returns at once, so the trace calls spread through the rules
	 * cost only a method call each.
	 */
	public static final boolean DEBUG = false;

	/**
	 * Read only when DEBUG is set; adds the upcoming input text to enter and lookup lines.
	 */
	public static final boolean PEEK = true;

	/**
	 * Words that Identifier rejects, so none of them can be a TempName, Label or Name; every
	 * keyword matched by pStm, pExp$1 or pOperator is in this set, which stops, for example,
	 * "move" from being read as a label.
	 */
	public static final Set<String> KEYWORDS = new HashSet<String>();

	static {
		/* Initialize the keyword set. */
		add(KEYWORDS, new String[] { "add", "begin", "call", "cjump", "div", "eq", "error", "ge", "gt", "hallocate",
				"hload", "hstore", "jump", "le", "lt", "move", "mul", "ne", "nop", "rem", "sub" });
	}

	/**
	 * When DEBUG is set, all trace output goes to standard output and is flushed after every line,
	 * once for each rule entry, exit and lookup.
	 */
	protected final Printer yyOut = new Printer(System.out);

	/**
	 * Memo slots for one input index, one per cached rule; a null field means that rule has not
	 * been tried at this index yet, and a stored ParseError is a cached failure.
	 */
	static final class Chunk1 {
		Result fSymbol;
		Result fTempName;
		Result fLabel;
		Result fOffset;
		Result fAddress;
		Result fExp;
		Result fExp$$Star1;
		Result fExp1;
		Result fInteger;
		Result fIdentifier;
	}

	/**
	 * Word's memo slot, kept apart from the others and created only at indices where Word is
	 * tried.
	 */
	static final class Chunk2 {
		Result fWord;
	}

	/**
	 * The per-index record ParserBase hands out through column(); besides line and column it
	 * carries the two lazily created memo chunks.
	 */
	static final class DripColumn extends Column {
		Chunk1 chunk1;
		Chunk2 chunk2;
	}

	/**
	 * These constructors leave source and positions null; see those fields.
	 */
	public Drip(Reader r, String fn) {
		super(r, fn);
	}

	public Drip(Reader r, String fn, int s) {
		super(r, fn, s);
	}

	/**
	 * Supplies DripColumn so that every column(...) result can be cast to DripColumn in the memo
	 * wrappers.
	 */
	protected Column newColumn() {
		return (new DripColumn());
	}

	/**
	 * Memo wrapper: the first call at an index runs pSymbol$1 and stores its Result, whether value
	 * or error, and later calls at that index return the stored object unchanged.
	 */
	private Result pSymbol(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fSymbol) {
			yyColumn.chunk1.fSymbol = pSymbol$1(yyStart);
		}
		traceLookup("Symbol", yyStart, yyColumn.chunk1.fSymbol);
		return yyColumn.chunk1.fSymbol;
	}

	/**
	 * The value is the punctuation string without spacing, and the result index lies past the
	 * spacing, so callers test it with hasValue("(") and continue from that index.
	 */
	private Result pSymbol$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Symbol", yyStart);
		Result yyResult = pSymbolCharacters(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String yyValue = (String) yyResult.semanticValue();
			Result yyResult1 = pSpacing(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				traceSuccess("Symbol", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		traceFailure("Symbol", yyStart);
		return yyError;
	}

	/**
	 * Matches one punctuation token by its first character's code; the returned string is the
	 * token itself and the index is one past it, or two past for "0x".
	 */
	private Result pSymbolCharacters(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("SymbolCharacters", yyStart);
		int yyChar = character(yyStart);
		if (-1 != yyChar) {
			int yyIndex = yyStart + 1;
			switch (yyChar) {
			case 43:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue("+", yyIndex, yyError);
			case 45:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue("-", yyIndex, yyError);
			case 58:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue(":", yyIndex, yyError);
			case 44:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue(",", yyIndex, yyError);
			case 36:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue("$", yyIndex, yyError);
			case 40:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue("(", yyIndex, yyError);
			case 41:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue(")", yyIndex, yyError);
			case 61:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue("=", yyIndex, yyError);
			case 91:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue("[", yyIndex, yyError);
			case 93:
				traceSuccess("SymbolCharacters", yyStart);
				return new SemanticValue("]", yyIndex, yyError);
			// Only a '0' directly followed by 'x' gives "0x"; any other character after '0', or
			// the end of input, falls to the break and the rule fails, so a lone "0" is never a
			// symbol.
			case 48: // Inlined: '0x'
			{
				yyChar = character(yyIndex);
				if (-1 != yyChar) {
					yyIndex++;
					if (120 == yyChar) {
						traceSuccess("SymbolCharacters", yyStart);
						return new SemanticValue("0x", yyIndex, yyError);
					}

				}

			}
				break;
			}
		}
		traceFailure("SymbolCharacters", yyStart);
		// Failure is reported at the start index.
		return yyError.select("symbol characters expected", yyStart);
	}

	/**
	 * Leading spacing, then one or more procedures, in source order, then the end of input, so
	 * text after the last procedure that parses is an error.
	 */
	public Result pRoot(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Root", yyStart);
		// Spacing never fails, so its index is taken directly and the first Proc starts on a
		// non-space, non-comment character.
		int yyIndex0 = pSpacing(yyStart).index;
		int yyCount0 = 0;
		// Procedures are prepended as they are found and the list is reversed once at the end; for
		// "f(a): a g(b): b" the loop builds g then f, and the reverse gives f, g.
		List proc_list0 = SList.empty();
		for (;;) {
			Result yyResult1 = pProc(yyIndex0);
			yyError = yyResult1.select(yyError);
			if (!yyResult1.hasValue()) {
				break;
			}
			DripSyntax.Proc proc = (DripSyntax.Proc) yyResult1.semanticValue();
			yyIndex0 = yyResult1.index;
			// Only records that at least one procedure matched; the value is never more than 1.
			yyCount0 = 1;
			proc_list0 = SList.create(proc, proc_list0);
		}
		// With no procedure at all, or with text left after the last one, the error collected
		// from the failed attempts is returned.
		if (0 != yyCount0) {
			// The loop stops at the first index where Proc fails, so anything there other than end
			// of input makes the whole parse fail.
			Result yyResult2 = pEOF(yyIndex0);
			yyError = yyResult2.select(yyError);
			if (yyResult2.hasValue()) {
				DripSyntax.Root yyValue = new DripSyntax.Root(SList.reverse(proc_list0));
				if (yyValue instanceof Object) {
					this.setLocation(yyValue, yyStart);
				}
				traceSuccess("Root", yyStart);
				// The returned index is the end of input, where pEOF matched.
				return new SemanticValue(yyValue, yyIndex0, yyError);
			}
		}
		traceFailure("Root", yyStart);
		return yyError;
	}

	/**
	 * A procedure is Label '(' one or more comma-separated TempNames ')' ':' Exp; since psep17x15
	 * needs at least one name, "f(): 1" fails at the parameter list.
	 */
	public Result pProc(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Proc", yyStart);
		Result yyResult = pLabel(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String label = (String) yyResult.semanticValue();
			int yyIndex = yyResult.index;
			Result yyResult1 = pSymbol(yyIndex);
			if (yyResult1.hasValue("(")) {
				// psep17x15 stops before a comma it cannot follow with a name, so "f(a, 1): a"
				// leaves ", 1" here and reports "')' expected".
				Result yyResult2 = psep17x15(yyResult1.index);
				yyError = yyResult2.select(yyError);
				if (yyResult2.hasValue()) {
					List params = (List) yyResult2.semanticValue();
					int yyIndex1 = yyResult2.index;
					Result yyResult3 = pSymbol(yyIndex1);
					if (yyResult3.hasValue(")")) {
						int yyIndex2 = yyResult3.index;
						Result yyResult4 = pSymbol(yyIndex2);
						if (yyResult4.hasValue(":")) {
							Result yyResult5 = pExp(yyResult4.index);
							yyError = yyResult5.select(yyError);
							if (yyResult5.hasValue()) {
								DripSyntax.Exp body = (DripSyntax.Exp) yyResult5.semanticValue();
								DripSyntax.Proc yyValue = new DripSyntax.Proc(label, params, body);
								if (yyValue instanceof Object) {
									// The location starts at the label's first character.
									this.setLocation(yyValue, yyStart);
								}
								traceSuccess("Proc", yyStart);
								// The result index is that of the body, so the procedure ends
								// after the body's trailing spacing.
								return yyResult5.createValue(yyValue, yyError);
							}
						} else {
							yyError = yyError.select("':' expected", yyIndex2);
						}
					} else {
						yyError = yyError.select("')' expected", yyIndex1);
					}
				}
			} else {
				// Failure messages carry the index where the missing token should have been, not
				// the procedure's start.
				yyError = yyError.select("'(' expected", yyIndex);
			}
		}
		traceFailure("Proc", yyStart);
		return yyError;
	}

	/**
	 * Memo wrapper for TempName, with the same caching as pSymbol.
	 */
	public Result pTempName(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fTempName) {
			yyColumn.chunk1.fTempName = pTempName$1(yyStart);
		}
		traceLookup("TempName", yyStart, yyColumn.chunk1.fTempName);
		return yyColumn.chunk1.fTempName;
	}

	/**
	 * Identifier already consumes spacing through Word, so the Spacing call here matches nothing
	 * more and the index stays where Identifier left it.
	 */
	private Result pTempName$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("TempName", yyStart);
		Result yyResult = pIdentifier(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String yyValue = (String) yyResult.semanticValue();
			Result yyResult1 = pSpacing(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				traceSuccess("TempName", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		traceFailure("TempName", yyStart);
		return yyError;
	}

	/**
	 * Memo wrapper for Label; Label reads exactly what TempName reads, so the two differ only in
	 * how callers use the value.
	 */
	public Result pLabel(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fLabel) {
			yyColumn.chunk1.fLabel = pLabel$1(yyStart);
		}
		traceLookup("Label", yyStart, yyColumn.chunk1.fLabel);
		return yyColumn.chunk1.fLabel;
	}

	private Result pLabel$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Label", yyStart);
		Result yyResult = pIdentifier(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String yyValue = (String) yyResult.semanticValue();
			Result yyResult1 = pSpacing(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				traceSuccess("Label", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		traceFailure("Label", yyStart);
		return yyError;
	}

	/**
	 * Statements are tried in a fixed order: the six keyword forms, then Label ':'. Each keyword
	 * form starts with pWord at yyStart, and since pWord is cached, the word is read once and only
	 * compared with each keyword in turn. An identifier such as "L1" fails every keyword test and
	 * reaches the label alternative.
	 */
	public Result pStm(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Stm", yyStart);

		// 'nop'
		Result yyResult = pWord(yyStart);
		// hasValue with a string succeeds only when the word read equals that keyword; "nopx" is
		// read as one word and does not match "nop".
		if (yyResult.hasValue("nop")) {
			DripSyntax.Nop yyValue = new DripSyntax.Nop();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Stm", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}

		// 'error'
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("error")) {
			// The code must follow directly; it may be negative or hex, as pInteger allows, and
			// hex arrives already in decimal.
			Result yyResult1 = pInteger(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				String code = (String) yyResult1.semanticValue();
				// pInteger leaves trailing spacing, so it is skipped here before the statement
				// ends.
				Result yyResult2 = pSpacing(yyResult1.index);
				yyError = yyResult2.select(yyError);
				if (yyResult2.hasValue()) {
					// A code outside the int range makes Integer.parseInt throw
					// NumberFormatException, which this method does not catch.
					DripSyntax.ErrorStm yyValue = new DripSyntax.ErrorStm(Integer.parseInt(code));
					if (yyValue instanceof Object) {
						this.setLocation(yyValue, yyStart);
					}
					traceSuccess("Stm", yyStart);
					return yyResult2.createValue(yyValue, yyError);
				}
			}
		}

		// 'cjump'
		yyResult = pWord(yyStart);
		// cjump Exp ',' Label; in "cjump lt x, 1, L2" the condition Exp consumes "lt x, 1", and
		// the next comma and label give CJmp with BinOp(LT, x, 1) and "L2".
		if (yyResult.hasValue("cjump")) {
			Result yyResult1 = pExp(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				DripSyntax.Exp condition = (DripSyntax.Exp) yyResult1.semanticValue();
				int yyIndex = yyResult1.index;
				Result yyResult2 = pSymbol(yyIndex);
				if (yyResult2.hasValue(",")) {
					Result yyResult3 = pLabel(yyResult2.index);
					yyError = yyResult3.select(yyError);
					if (yyResult3.hasValue()) {
						String label = (String) yyResult3.semanticValue();
						DripSyntax.CJmp yyValue = new DripSyntax.CJmp(condition, label);
						if (yyValue instanceof Object) {
							this.setLocation(yyValue, yyStart);
						}
						traceSuccess("Stm", yyStart);
						return yyResult3.createValue(yyValue, yyError);
					}
				} else {
					yyError = yyError.select("',' expected", yyIndex);
				}
			}
		}

		// 'jump'
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("jump")) {
			Result yyResult1 = pLabel(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				String label = (String) yyResult1.semanticValue();
				DripSyntax.Jmp yyValue = new DripSyntax.Jmp(label);
				if (yyValue instanceof Object) {
					this.setLocation(yyValue, yyStart);
				}
				traceSuccess("Stm", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}

		// 'hstore'
		yyResult = pWord(yyStart);
		// hstore '[' Offset '+' Address ']' ',' Value; "hstore [4 + p], 0" gives offset 4, address
		// Temp p and value Lit 0.
		if (yyResult.hasValue("hstore")) {
			int yyIndex = yyResult.index;
			Result yyResult1 = pSymbol(yyIndex);
			if (yyResult1.hasValue("[")) {
				Result yyResult2 = pOffset(yyResult1.index);
				yyError = yyResult2.select(yyError);
				if (yyResult2.hasValue()) {
					String offset = (String) yyResult2.semanticValue();
					int yyIndex1 = yyResult2.index;
					Result yyResult3 = pSymbol(yyIndex1);
					if (yyResult3.hasValue("+")) {
						Result yyResult4 = pAddress(yyResult3.index);
						yyError = yyResult4.select(yyError);
						if (yyResult4.hasValue()) {
							DripSyntax.Exp address = (DripSyntax.Exp) yyResult4.semanticValue();
							int yyIndex2 = yyResult4.index;
							Result yyResult5 = pSymbol(yyIndex2);
							if (yyResult5.hasValue("]")) {
								int yyIndex3 = yyResult5.index;
								Result yyResult6 = pSymbol(yyIndex3);
								if (yyResult6.hasValue(",")) {
									Result yyResult7 = pValue(yyResult6.index);
									yyError = yyResult7.select(yyError);
									if (yyResult7.hasValue()) {
										DripSyntax.Exp value0 = (DripSyntax.Exp) yyResult7.semanticValue();
										// The offset text is decimal by now, even when written in
										// hex, so parseInt can read it; an offset beyond the int
										// range throws NumberFormatException here.
										DripSyntax.Store yyValue = new DripSyntax.Store(Integer.parseInt(offset),
												address, value0);
										if (yyValue instanceof Object) {
											this.setLocation(yyValue, yyStart);
										}
										traceSuccess("Stm", yyStart);
										return yyResult7.createValue(yyValue, yyError);
									}
								} else {
									yyError = yyError.select("',' expected", yyIndex3);
								}
							} else {
								yyError = yyError.select("']' expected", yyIndex2);
							}
						}
					} else {
						yyError = yyError.select("'+' expected", yyIndex1);
					}
				}
			} else {
				yyError = yyError.select("'[' expected", yyIndex);
			}
		}

		// 'move'
		yyResult = pWord(yyStart);
		// move TempName '=' Exp, as in "move t = add t, 1".
		if (yyResult.hasValue("move")) {
			Result yyResult1 = pTempName(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				String name = (String) yyResult1.semanticValue();
				int yyIndex = yyResult1.index;
				Result yyResult2 = pSymbol(yyIndex);
				if (yyResult2.hasValue("=")) {
					Result yyResult3 = pExp(yyResult2.index);
					yyError = yyResult3.select(yyError);
					if (yyResult3.hasValue()) {
						DripSyntax.Exp exp = (DripSyntax.Exp) yyResult3.semanticValue();
						DripSyntax.Move yyValue = new DripSyntax.Move(name, exp);
						if (yyValue instanceof Object) {
							this.setLocation(yyValue, yyStart);
						}
						traceSuccess("Stm", yyStart);
						return yyResult3.createValue(yyValue, yyError);
					}
				} else {
					yyError = yyError.select("'=' expected", yyIndex);
				}
			}
		}

		// Label ':'
		yyResult = pLabel(yyStart);
		// Reached when no keyword form matched; Label re-reads the same word from the Identifier
		// cache, and a keyword word fails here too.
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String label = (String) yyResult.semanticValue();
			int yyIndex = yyResult.index;
			Result yyResult1 = pSymbol(yyIndex);
			if (yyResult1.hasValue(":")) {
				DripSyntax.LabelStm yyValue = new DripSyntax.LabelStm(label);
				if (yyValue instanceof Object) {
					this.setLocation(yyValue, yyStart);
				}
				traceSuccess("Stm", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
			// A label not followed by ':' leaves "':' expected" at the label's end; this is how
			// the final name of a begin block, as in "begin nop t", stops the statement list.
			yyError = yyError.select("':' expected", yyIndex);
		}
		traceFailure("Stm", yyStart);
		// pExp$$Star1 treats this failure as the end of the statement list rather than as an
		// error.
		return yyError.select("stm expected", yyStart);
	}

	/**
	 * Memo wrapper for Offset.
	 */
	public Result pOffset(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fOffset) {
			yyColumn.chunk1.fOffset = pOffset$1(yyStart);
		}
		traceLookup("Offset", yyStart, yyColumn.chunk1.fOffset);
		return yyColumn.chunk1.fOffset;
	}

	/**
	 * An Integer and its trailing spacing; the value stays a decimal string for callers to
	 * convert.
	 */
	private Result pOffset$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Offset", yyStart);
		Result yyResult = pInteger(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String yyValue = (String) yyResult.semanticValue();
			Result yyResult1 = pSpacing(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				traceSuccess("Offset", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		traceFailure("Offset", yyStart);
		return yyError;
	}

	/**
	 * Memo wrapper for Address, which is any Exp.
	 */
	public Result pAddress(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fAddress) {
			yyColumn.chunk1.fAddress = pAddress$1(yyStart);
		}
		traceLookup("Address", yyStart, yyColumn.chunk1.fAddress);
		return yyColumn.chunk1.fAddress;
	}

	private Result pAddress$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Address", yyStart);
		Result yyResult = pExp(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			DripSyntax.Exp yyValue = (DripSyntax.Exp) yyResult.semanticValue();
			traceSuccess("Address", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		traceFailure("Address", yyStart);
		return yyError;
	}

	/**
	 * Value and Size are not cached themselves, but each forwards to the cached pExp at the same
	 * index.
	 */
	public Result pValue(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Value", yyStart);
		Result yyResult = pExp(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			DripSyntax.Exp yyValue = (DripSyntax.Exp) yyResult.semanticValue();
			traceSuccess("Value", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		traceFailure("Value", yyStart);
		return yyError;
	}

	public Result pSize(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Size", yyStart);
		Result yyResult = pExp(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			DripSyntax.Exp yyValue = (DripSyntax.Exp) yyResult.semanticValue();
			traceSuccess("Size", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		traceFailure("Size", yyStart);
		return yyError;
	}

	/**
	 * Memo wrapper for Exp; since several alternatives call pExp and then backtrack, each index is
	 * parsed as an Exp at most once.
	 */
	public Result pExp(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fExp) {
			yyColumn.chunk1.fExp = pExp$1(yyStart);
		}
		traceLookup("Exp", yyStart, yyColumn.chunk1.fExp);
		return yyColumn.chunk1.fExp;
	}

	/**
	 * Alternatives in order: begin, call, hallocate, hload, Operator Exp1 ',' Exp1, then plain
	 * Exp1; the first that matches wins. The four keyword forms and the operator form share
	 * pWord's cached result at yyStart.
	 */
	private Result pExp$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Exp", yyStart);

		// 'begin'
		Result yyResult = pWord(yyStart);
		// "begin" Stm* Exp; "begin move t = 1 t" gives one Move and body Temp t, because the
		// Move's expression stops at "1" and the Stm list then fails on "t" with no ':' after it.
		if (yyResult.hasValue("begin")) {
			// Never fails: zero statements give an empty list at the same index, so "begin t" is a
			// Begin with no statements.
			Result yyResult1 = pExp$$Star1(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				List stm_list = (List) yyResult1.semanticValue();
				Result yyResult2 = pExp(yyResult1.index);
				yyError = yyResult2.select(yyError);
				if (yyResult2.hasValue()) {
					DripSyntax.Exp body = (DripSyntax.Exp) yyResult2.semanticValue();
					DripSyntax.Begin yyValue = new DripSyntax.Begin(stm_list, body);
					if (yyValue instanceof Object) {
						this.setLocation(yyValue, yyStart);
					}
					traceSuccess("Exp", yyStart);
					return yyResult2.createValue(yyValue, yyError);
				}
			}
		}

		// 'call'
		yyResult = pWord(yyStart);
		// call Address '(' args ')', where Address is a whole Exp; in "call $f(a, 1)" the address
		// is Global f and the arguments are Temp a and Lit 1.
		if (yyResult.hasValue("call")) {
			Result yyResult1 = pAddress(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				DripSyntax.Exp address = (DripSyntax.Exp) yyResult1.semanticValue();
				int yyIndex = yyResult1.index;
				Result yyResult2 = pSymbol(yyIndex);
				if (yyResult2.hasValue("(")) {
					// Arguments may be empty, so "call $f()" passes an empty list.
					Result yyResult3 = psep56x24(yyResult2.index);
					yyError = yyResult3.select(yyError);
					if (yyResult3.hasValue()) {
						List args = (List) yyResult3.semanticValue();
						int yyIndex1 = yyResult3.index;
						Result yyResult4 = pSymbol(yyIndex1);
						if (yyResult4.hasValue(")")) {
							DripSyntax.Call yyValue = new DripSyntax.Call(address, args);
							if (yyValue instanceof Object) {
								this.setLocation(yyValue, yyStart);
							}
							traceSuccess("Exp", yyStart);
							return yyResult4.createValue(yyValue, yyError);
						}
						yyError = yyError.select("')' expected", yyIndex1);
					}
				} else {
					yyError = yyError.select("'(' expected", yyIndex);
				}
			}
		}

		// 'hallocate'
		yyResult = pWord(yyStart);
		// hallocate '(' Size ')', as in "hallocate(8)"; Word's trailing spacing also allows
		// "hallocate (8)".
		if (yyResult.hasValue("hallocate")) {
			int yyIndex = yyResult.index;
			Result yyResult1 = pSymbol(yyIndex);
			if (yyResult1.hasValue("(")) {
				Result yyResult2 = pSize(yyResult1.index);
				yyError = yyResult2.select(yyError);
				if (yyResult2.hasValue()) {
					DripSyntax.Exp size = (DripSyntax.Exp) yyResult2.semanticValue();
					int yyIndex1 = yyResult2.index;
					Result yyResult3 = pSymbol(yyIndex1);
					if (yyResult3.hasValue(")")) {
						DripSyntax.Alloc yyValue = new DripSyntax.Alloc(size);
						if (yyValue instanceof Object) {
							this.setLocation(yyValue, yyStart);
						}
						traceSuccess("Exp", yyStart);
						return yyResult3.createValue(yyValue, yyError);
					}
					yyError = yyError.select("')' expected", yyIndex1);
				}
			} else {
				yyError = yyError.select("'(' expected", yyIndex);
			}
		}

		// 'hload'
		yyResult = pWord(yyStart);
		// hload '[' Offset '+' Address ']', the read form of the hstore address, as in "hload [0 +
		// p]".
		if (yyResult.hasValue("hload")) {
			int yyIndex = yyResult.index;
			Result yyResult1 = pSymbol(yyIndex);
			if (yyResult1.hasValue("[")) {
				Result yyResult2 = pOffset(yyResult1.index);
				yyError = yyResult2.select(yyError);
				if (yyResult2.hasValue()) {
					String offset = (String) yyResult2.semanticValue();
					int yyIndex1 = yyResult2.index;
					Result yyResult3 = pSymbol(yyIndex1);
					if (yyResult3.hasValue("+")) {
						Result yyResult4 = pAddress(yyResult3.index);
						yyError = yyResult4.select(yyError);
						if (yyResult4.hasValue()) {
							DripSyntax.Exp address = (DripSyntax.Exp) yyResult4.semanticValue();
							int yyIndex2 = yyResult4.index;
							Result yyResult5 = pSymbol(yyIndex2);
							if (yyResult5.hasValue("]")) {
								// Same int conversion of the offset as in hstore.
								DripSyntax.Load yyValue = new DripSyntax.Load(Integer.parseInt(offset), address);
								if (yyValue instanceof Object) {
									this.setLocation(yyValue, yyStart);
								}
								traceSuccess("Exp", yyStart);
								return yyResult5.createValue(yyValue, yyError);
							}
							yyError = yyError.select("']' expected", yyIndex2);
						}
					} else {
						yyError = yyError.select("'+' expected", yyIndex1);
					}
				}
			} else {
				yyError = yyError.select("'[' expected", yyIndex);
			}
		}

		// Operator Exp1 ',' Exp1
		yyResult = pOperator(yyStart);
		// Operands come from Exp1, so they are names, literals, globals or parenthesized
		// expressions; "add a, mul b, c" fails at the second operand, while "add a, (mul b, c)"
		// parses.
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			DripSyntax.Operator operator = (DripSyntax.Operator) yyResult.semanticValue();
			Result yyResult1 = pExp1(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				DripSyntax.Exp left = (DripSyntax.Exp) yyResult1.semanticValue();
				int yyIndex = yyResult1.index;
				Result yyResult2 = pSymbol(yyIndex);
				if (yyResult2.hasValue(",")) {
					Result yyResult3 = pExp1(yyResult2.index);
					yyError = yyResult3.select(yyError);
					if (yyResult3.hasValue()) {
						DripSyntax.Exp right = (DripSyntax.Exp) yyResult3.semanticValue();
						DripSyntax.BinOp yyValue = new DripSyntax.BinOp(operator, left, right);
						if (yyValue instanceof Object) {
							this.setLocation(yyValue, yyStart);
						}
						traceSuccess("Exp", yyStart);
						return yyResult3.createValue(yyValue, yyError);
					}
				} else {
					yyError = yyError.select("',' expected", yyIndex);
				}
			}
		}

		// Exp1
		yyResult = pExp1(yyStart);
		// Last alternative, covering single names, literals, globals and parenthesized
		// expressions.
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			DripSyntax.Exp yyValue = (DripSyntax.Exp) yyResult.semanticValue();
			traceSuccess("Exp", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		traceFailure("Exp", yyStart);
		// Reported at yyStart once every alternative has failed.
		return yyError.select("exp expected", yyStart);
	}

	/**
	 * Memo wrapper for the statement list in begin.
	 */
	private Result pExp$$Star1(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fExp$$Star1) {
			yyColumn.chunk1.fExp$$Star1 = pExp$$Star1$1(yyStart);
		}
		traceLookup("Exp$$Star1", yyStart, yyColumn.chunk1.fExp$$Star1);
		return yyColumn.chunk1.fExp$$Star1;
	}

	/**
	 * Right-recursive: one Stm, then the rest of the list from its end index, prepended with
	 * SList.create, so statements keep source order without a reverse. The recursive call always
	 * succeeds, at worst with an empty list.
	 */
	private Result pExp$$Star1$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Exp$$Star1", yyStart);
		Result yyResult0 = pStm(yyStart);
		yyError = yyResult0.select(yyError);
		if (yyResult0.hasValue()) {
			DripSyntax.Stm item0 = (DripSyntax.Stm) yyResult0.semanticValue();
			Result yyResult1 = pExp$$Star1(yyResult0.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				List yyValue = SList.create(item0, (List) yyResult1.semanticValue());
				traceSuccess("Exp$$Star1", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		// Reached when no Stm matches at yyStart; the empty list ends at yyStart and the
		// statements before it are added by the enclosing recursion levels.
		List yyValue = SList.empty();
		traceSuccess("Exp$$Star1", yyStart);
		return new SemanticValue(yyValue, yyStart, yyError);
	}

	/**
	 * Memo wrapper for Exp1.
	 */
	public Result pExp1(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fExp1) {
			yyColumn.chunk1.fExp1 = pExp1$1(yyStart);
		}
		traceLookup("Exp1", yyStart, yyColumn.chunk1.fExp1);
		return yyColumn.chunk1.fExp1;
	}

	/**
	 * Operand forms in order: TempName, literal, '$' Label, '(' Exp ')'.
	 */
	private Result pExp1$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Exp1", yyStart);

		// TempName
		Result yyResult = pTempName(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String name = (String) yyResult.semanticValue();
			DripSyntax.Temp yyValue = new DripSyntax.Temp(name);
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Exp1", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}

		// Lit
		yyResult = pLit(yyStart);
		// No name starts with a digit or '-', so a literal never competes with the TempName
		// alternative above.
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			DripSyntax.Exp yyValue = (DripSyntax.Exp) yyResult.semanticValue();
			traceSuccess("Exp1", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}

		// '$' Label
		yyResult = pSymbol(yyStart);
		// pSymbol consumes spacing after '$', so "$ f" is accepted as well as "$f".
		if (yyResult.hasValue("$")) {
			Result yyResult1 = pLabel(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				String label = (String) yyResult1.semanticValue();
				DripSyntax.Global yyValue = new DripSyntax.Global(label);
				if (yyValue instanceof Object) {
					this.setLocation(yyValue, yyStart);
				}
				traceSuccess("Exp1", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}

		// '(' Exp ')'
		yyResult = pSymbol(yyStart);
		if (yyResult.hasValue("(")) {
			Result yyResult1 = pExp(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				DripSyntax.Exp yyValue = (DripSyntax.Exp) yyResult1.semanticValue();
				int yyIndex = yyResult1.index;
				Result yyResult2 = pSymbol(yyIndex);
				if (yyResult2.hasValue(")")) {
					traceSuccess("Exp1", yyStart);
					// Parentheses produce no node of their own: the inner Exp is returned with the
					// index after ')' and its spacing, and keeps the location set for the inner
					// node.
					return yyResult2.createValue(yyValue, yyError);
				}
				yyError = yyError.select("')' expected", yyIndex);
			}
		}
		traceFailure("Exp1", yyStart);
		return yyError.select("exp1 expected", yyStart);
	}

	/**
	 * An Integer plus spacing, converted to a long.
	 */
	public Result pLit(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Lit", yyStart);
		Result yyResult = pInteger(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String text = (String) yyResult.semanticValue();
			Result yyResult1 = pSpacing(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				// pInteger already turned hex into decimal, which parseLong needs since it does
				// not accept a "0x" prefix; "0x10" arrives as "16", and "007" becomes 7.
				DripSyntax.Lit yyValue = new DripSyntax.Lit(Long.parseLong(text));
				if (yyValue instanceof Object) {
					this.setLocation(yyValue, yyStart);
				}
				traceSuccess("Lit", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		traceFailure("Lit", yyStart);
		return yyError;
	}

	/**
	 * Eleven operator words are tried in order against the one cached Word at yyStart; each yields
	 * a new operator node located at yyStart, and any other word fails with "operator expected".
	 */
	public Result pOperator(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Operator", yyStart);
		Result yyResult = pWord(yyStart);
		if (yyResult.hasValue("lt")) {
			DripSyntax.LT yyValue = new DripSyntax.LT();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("gt")) {
			DripSyntax.GT yyValue = new DripSyntax.GT();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("le")) {
			DripSyntax.LE yyValue = new DripSyntax.LE();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("ge")) {
			DripSyntax.GE yyValue = new DripSyntax.GE();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("eq")) {
			DripSyntax.EQ yyValue = new DripSyntax.EQ();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("ne")) {
			DripSyntax.NE yyValue = new DripSyntax.NE();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("add")) {
			DripSyntax.ADD yyValue = new DripSyntax.ADD();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("sub")) {
			DripSyntax.SUB yyValue = new DripSyntax.SUB();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("mul")) {
			DripSyntax.MUL yyValue = new DripSyntax.MUL();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("div")) {
			DripSyntax.DIV yyValue = new DripSyntax.DIV();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		yyResult = pWord(yyStart);
		if (yyResult.hasValue("rem")) {
			DripSyntax.REM yyValue = new DripSyntax.REM();
			if (yyValue instanceof Object) {
				this.setLocation(yyValue, yyStart);
			}
			traceSuccess("Operator", yyStart);
			return yyResult.createValue(yyValue, yyError);
		}
		traceFailure("Operator", yyStart);
		return yyError.select("operator expected", yyStart);
	}

	/**
	 * Reads exactly what TempName and Label read, but without caching.
	 */
	public Result pName(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Name", yyStart);
		Result yyResult = pIdentifier(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String yyValue = (String) yyResult.semanticValue();
			Result yyResult1 = pSpacing(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				traceSuccess("Name", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		traceFailure("Name", yyStart);
		return yyError;
	}

	/**
	 * Memo wrapper for Integer; Lit, Offset and the error statement all start here.
	 */
	public Result pInteger(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fInteger) {
			yyColumn.chunk1.fInteger = pInteger$1(yyStart);
		}
		traceLookup("Integer", yyStart, yyColumn.chunk1.fInteger);
		return yyColumn.chunk1.fInteger;
	}

	/**
	 * The matched text includes the sign. For "-42 " the value is "-42" and the result index is 3.
	 * A hex number is tried first and gives its value in decimal, so "-0x10" gives "-16".
	 * Trailing spacing is not consumed here.
	 */
	private Result pInteger$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Integer", yyStart);

		// Optional '-'
		int yyIndex = yyStart;
		// An optional leading '-'; without it, the error records that a '-' could have appeared
		// here.
		if (45 == character(yyIndex)) {
			yyIndex++;
		} else {
			yyError = yyError.select("'-' expected", yyIndex);
		}
		// Digits are read from here, but the returned text always starts at yyStart, so it
		// includes any '-'.
		int yyNumberStart = yyIndex;

		// '0x' followed by hex digits
		if (48 == character(yyNumberStart)) {
			// Hex form: '0', 'x' and at least one hex digit. With no digits, as in "0xg", this
			// branch gives up and the decimal branch below reads just "0", leaving "xg" unread.
			int yyIndex1 = yyNumberStart + 1;
			if (120 == character(yyIndex1)) {
				int yyIndex2 = yyIndex1 + 1;
				int yyCount1 = 0;
				// The case labels are the character codes of 0-9, A-F and a-f; the loop stops at
				// the first other character or the end of input.
				while (true) {
					int yyChar = character(yyIndex2);
					if (-1 == yyChar) {
						break;
					}
					switch (yyChar) {
					case 48:
					case 49:
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
					case 65:
					case 66:
					case 67:
					case 68:
					case 69:
					case 70:
					case 97:
					case 98:
					case 99:
					case 100:
					case 101:
					case 102:
						yyIndex2++;
						yyCount1 = 1;
						continue;
					default:
						break;
					}
					break;
				}
				if (0 != yyCount1) {
					// Long.decode handles the sign and "0x" prefix itself, so "0xff" becomes 255
					// and the text "255"; a value outside the long range makes decode throw
					// NumberFormatException.
					String yyValue = Long.toString(Long.decode(difference(yyStart, yyIndex2)));
					traceSuccess("Integer", yyStart);
					return new SemanticValue(yyValue, yyIndex2, yyError);
				}
			} else {
				yyError = yyError.select("'0x' expected", yyNumberStart);
			}
		} else {
			yyError = yyError.select("'0x' expected", yyNumberStart);
		}

		// Decimal digits
		Result yyResult0 = pDigits(yyNumberStart);
		if (yyResult0.hasValue()) {
			// Decimal text is returned as written, including leading zeros and the sign, for
			// example "-007".
			String yyValue = difference(yyStart, yyResult0.index);
			traceSuccess("Integer", yyStart);
			return new SemanticValue(yyValue, yyResult0.index, yyError);
		}
		traceFailure("Integer", yyStart);
		// Fails at yyStart even when a '-' was present, as in "-x".
		return yyError.select("integer expected", yyStart);
	}

	/**
	 * One or more decimal digits, as many as follow; the value is the digit text and no spacing is
	 * consumed.
	 */
	public Result pDigits(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Digits", yyStart);
		int yyIndex = yyStart;
		int yyCount0 = 0;
		while (true) {
			int yyChar = character(yyIndex);
			if (-1 == yyChar) {
				break;
			}
			switch (yyChar) {
			case 48:
			case 49:
			case 50:
			case 51:
			case 52:
			case 53:
			case 54:
			case 55:
			case 56:
			case 57:
				yyIndex++;
				yyCount0 = 1;
				continue;
			default:
				break;
			}
			break;
		}
		if (0 != yyCount0) {
			String yyValue = difference(yyStart, yyIndex);
			traceSuccess("Digits", yyStart);
			return new SemanticValue(yyValue, yyIndex, yyError);
		}
		traceFailure("Digits", yyStart);
		return yyError.select("digits expected", yyStart);
	}

	/**
	 * Returns the raw text including the "0x" prefix, unlike the hex branch of pInteger, which
	 * converts to decimal.
	 */
	public Result pHexDigits(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("HexDigits", yyStart);
		if (48 == character(yyStart)) {
			int yyIndex0 = yyStart + 1;
			if (120 == character(yyIndex0)) {
				int yyIndex = yyIndex0 + 1;
				int yyCount0 = 0;
				while (true) {
					int yyChar = character(yyIndex);
					if (-1 == yyChar) {
						break;
					}
					switch (yyChar) {
					case 48:
					case 49:
					case 50:
					case 51:
					case 52:
					case 53:
					case 54:
					case 55:
					case 56:
					case 57:
					case 65:
					case 66:
					case 67:
					case 68:
					case 69:
					case 70:
					case 97:
					case 98:
					case 99:
					case 100:
					case 101:
					case 102:
						yyIndex++;
						yyCount0 = 1;
						continue;
					default:
						break;
					}
					break;
				}
				if (0 != yyCount0) {
					String yyValue = difference(yyStart, yyIndex);
					traceSuccess("HexDigits", yyStart);
					return new SemanticValue(yyValue, yyIndex, yyError);
				}
			}
		}
		traceFailure("HexDigits", yyStart);
		return yyError.select("hex digits expected", yyStart);
	}

	/**
	 * One or more TempNames separated by ','; an empty list fails here, and the result index ends
	 * after the last name that matched.
	 */
	public Result psep17x15(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("sep17x15", yyStart);
		Result yyResult0 = pTempName(yyStart);
		yyError = yyResult0.select(yyError);
		if (yyResult0.hasValue()) {
			String item0 = (String) yyResult0.semanticValue();
			int yyIndex = yyResult0.index;
			List list_node1 = SList.empty();
			while (true) {
				Result yyResult1 = pSymbol(yyIndex);
				// No further comma ends the list normally, with the index after the last name.
				if (!yyResult1.hasValue(",")) {
					yyError = yyError.select("',' expected", yyIndex);
					break;
				}
				Result yyResult2 = pTempName(yyResult1.index);
				// When a comma is not followed by a name, the comma is not consumed: yyIndex still
				// points at it, so the caller sees ',' where it expects ')'.
				yyError = yyResult2.select(yyError, yyIndex);
				if (!yyResult2.hasValue()) {
					break;
				}
				String item = (String) yyResult2.semanticValue();
				yyIndex = yyResult2.index;
				list_node1 = SList.create(item, list_node1);
			}
			// Later names were prepended, so they are reversed and put after the first name; "a,
			// b, c" gives the list a, b, c.
			List yyValue = SList.create(item0, SList.reverse(list_node1));
			// The list itself also gets a location, starting at the first name.
			setLocation(yyValue, yyStart);
			traceSuccess("sep17x15", yyStart);
			return new SemanticValue(yyValue, yyIndex, yyError);
		}
		traceFailure("sep17x15", yyStart);
		return yyError;
	}

	/**
	 * Zero or more Exps separated by ','; when no Exp matches it succeeds with an empty list at
	 * yyStart.
	 */
	public Result psep56x24(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("sep56x24", yyStart);
		Result yyResult0 = psep56x24Aux(yyStart);
		yyError = yyResult0.select(yyError);
		if (yyResult0.hasValue()) {
			List node = (List) yyResult0.semanticValue();
			traceSuccess("sep56x24", yyStart);
			return yyResult0.createValue(node, yyError);
		}
		List node = SList.empty();
		setLocation(node, yyStart);
		traceSuccess("sep56x24", yyStart);
		// This branch consumes no input.
		return new SemanticValue(node, yyStart, yyError);
	}

	/**
	 * Same loop as psep17x15 but over Exp items, so it needs at least one Exp.
	 */
	public Result psep56x24Aux(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("sep56x24Aux", yyStart);
		Result yyResult0 = pExp(yyStart);
		yyError = yyResult0.select(yyError);
		if (yyResult0.hasValue()) {
			DripSyntax.Exp item0 = (DripSyntax.Exp) yyResult0.semanticValue();
			int yyIndex = yyResult0.index;
			List list_node2 = SList.empty();
			while (true) {
				Result yyResult1 = pSymbol(yyIndex);
				if (!yyResult1.hasValue(",")) {
					yyError = yyError.select("',' expected", yyIndex);
					break;
				}
				Result yyResult2 = pExp(yyResult1.index);
				// On a comma without an Exp after it, the index stays before the comma.
				yyError = yyResult2.select(yyError, yyIndex);
				if (!yyResult2.hasValue()) {
					break;
				}
				DripSyntax.Exp item = (DripSyntax.Exp) yyResult2.semanticValue();
				yyIndex = yyResult2.index;
				list_node2 = SList.create(item, list_node2);
			}
			List yyValue = SList.create(item0, SList.reverse(list_node2));
			setLocation(yyValue, yyStart);
			traceSuccess("sep56x24Aux", yyStart);
			return new SemanticValue(yyValue, yyIndex, yyError);
		}
		traceFailure("sep56x24Aux", yyStart);
		return yyError;
	}

	public Result pSpacing(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Spacing", yyStart);
		int yyIndex = yyStart;
		while (true) {
			// Inside the switch, continue restarts the outer loop at the new index, while break
			// only leaves the switch and falls through to the block-comment check below.
			int yyChar = character(yyIndex);
			if (-1 != yyChar) {
				int yyNext = yyIndex + 1;
				switch (yyChar) {
				case 9:
				case 10:
				case 12:
				case 32:
					yyIndex = yyNext;
					continue;
				// A CR followed by LF counts as one line break; a lone CR is also skipped.
				case 13:
					if (10 == character(yyNext)) {
						yyIndex = yyNext + 1;
						continue;
					}
					yyIndex = yyNext;
					continue;
				case 47: {
					int yyChar1 = character(yyNext);
					if (-1 != yyChar1 && 47 == yyChar1) {
						// Single-line comment: skip up to the end of line or input
						int yyIndex1 = yyNext + 1;
						while (true) {
							// Stops at the first line break or the end of input; the comment text
							// itself may contain anything.
							if (pEOL(yyIndex1).hasValue()) {
								yyError = yyError.select("spacing expected", yyStart);
								break;
							}
							if (-1 == character(yyIndex1)) {
								break;
							}
							yyIndex1++;
						}
						// The line break itself is consumed here, then scanning resumes on the
						// next line.
						int yyChar2 = character(yyIndex1);
						if (-1 != yyChar2) {
							int yyIndex2 = yyIndex1 + 1;
							switch (yyChar2) {
							case 10:
								yyIndex = yyIndex2;
								continue;
							case 13:
								if (10 == character(yyIndex2)) {
									yyIndex = yyIndex2 + 1;
									continue;
								}
								yyIndex = yyIndex2;
								continue;
							default:
								break;
							}
						}
						// A comment ending at end of input consumes the rest; the next pass finds
						// no character and returns.
						if (-1 == character(yyIndex1)) {
							yyIndex = yyIndex1;
							continue;
						}
						yyError = yyError.select("spacing expected", yyStart);
					}
					break;
				}
				default:
					break;
				}
			}
			// Every pass that gets here tries a block comment; if none starts at yyIndex, spacing
			// ends there.
			Result yyResult = pMLComment(yyIndex);
			yyError = yyResult.select(yyError, yyIndex);
			if (!yyResult.hasValue()) {
				traceSuccess("Spacing", yyStart);
				return new SemanticValue(null, yyIndex, yyError);
			}
			yyIndex = yyResult.index;
		}
	}

	/**
	 * Matches exactly one whitespace character, taking CR LF as one; the value is null.
	 */
	public Result pSpace(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Space", yyStart);
		int yyChar = character(yyStart);
		if (-1 != yyChar) {
			int yyIndex = yyStart + 1;
			switch (yyChar) {
			case 32: // ' '
				traceSuccess("Space", yyStart);
				return new SemanticValue(null, yyIndex, yyError);
			case 9: // <TAB>
				traceSuccess("Space", yyStart);
				return new SemanticValue(null, yyIndex, yyError);
			case 12: // <FORM_FEED>
				traceSuccess("Space", yyStart);
				return new SemanticValue(null, yyIndex, yyError);
			case 13: // <CR>
				if (10 == character(yyIndex)) {
					Object yyValue = null;
					yyIndex++;
					traceSuccess("Space", yyStart);
					return new SemanticValue(yyValue, yyIndex, yyError);
				} else {
					Object yyValue = null;
					traceSuccess("Space", yyStart);
					return new SemanticValue(yyValue, yyIndex, yyError);
				}
			case 10: // <NL>
				traceSuccess("Space", yyStart);
				return new SemanticValue(null, yyIndex, yyError);
			}
		}
		traceFailure("Space", yyStart);
		return yyError.select("space expected", yyStart);
	}

	/**
	 * Matches one line break: LF, CR LF or a lone CR; it fails at end of input, which the comment
	 * loops test separately.
	 */
	public Result pEOL(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("EOL", yyStart);
		int yyChar = character(yyStart);
		if (-1 != yyChar) {
			int yyIndex = yyStart + 1;
			switch (yyChar) {
			case 10: // <NL>
				traceSuccess("EOL", yyStart);
				return new SemanticValue(null, yyIndex, yyError);
			case 13: // <CR>
				if (10 == character(yyIndex)) {
					Object yyValue = null;
					yyIndex++;
					traceSuccess("EOL", yyStart);
					return new SemanticValue(yyValue, yyIndex, yyError);
				} else {
					Object yyValue = null;
					traceSuccess("EOL", yyStart);
					return new SemanticValue(yyValue, yyIndex, yyError);
				}
			}
		}
		traceFailure("EOL", yyStart);
		return yyError.select("EOL expected", yyStart);
	}

	/**
	 * A "//" comment through its line break or end of input, or else a block comment; the value is
	 * always null.
	 */
	public Result pComment(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Comment", yyStart);
		if (47 == character(yyStart)) { // '/'
			int yyIndex = yyStart + 1;
			if (47 == character(yyIndex)) { // '/'
				int yyIndex1 = yyIndex + 1;
				while (true) {
					if (pEOL(yyIndex1).hasValue()) {
						yyError = yyError.select("comment expected", yyStart);
						break;
					}
					if (-1 == character(yyIndex1)) {
						break;
					}
					yyIndex1++;
				}
				int yyChar1 = character(yyIndex1);
				if (-1 != yyChar1) {
					int yyIndex2 = yyIndex1 + 1;
					switch (yyChar1) {
					case 10:
						traceSuccess("Comment", yyStart);
						return new SemanticValue(null, yyIndex2, yyError);
					case 13:
						if (10 == character(yyIndex2)) {
							traceSuccess("Comment", yyStart);
							return new SemanticValue(null, yyIndex2 + 1, yyError);
						}
						traceSuccess("Comment", yyStart);
						return new SemanticValue(null, yyIndex2, yyError);
					default:
						break;
					}
				}
				if (-1 == character(yyIndex1)) {
					traceSuccess("Comment", yyStart);
					return new SemanticValue(null, yyIndex1, yyError);
				}
				yyError = yyError.select("comment expected", yyStart);
			}
		}
		Result yyResult1 = pMLComment(yyStart);
		yyError = yyResult1.select(yyError);
		if (yyResult1.hasValue()) {
			Object yyValue = null;
			traceSuccess("Comment", yyStart);
			return yyResult1.createValue(yyValue, yyError);
		}
		traceFailure("Comment", yyStart);
		return yyError.select("comment expected", yyStart);
	}

	/**
	 * Same matching as the "//" half of pComment, with its own error text.
	 */
	public Result pSLComment(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("SLComment", yyStart);
		if (47 == character(yyStart)) { // '/'
			int yyIndex = yyStart + 1;
			if (47 == character(yyIndex)) { // '/'
				int yyIndex1 = yyIndex + 1;
				while (true) {
					if (pEOL(yyIndex1).hasValue()) {
						yyError = yyError.select("s l comment expected", yyStart);
						break;
					}
					if (-1 == character(yyIndex1)) {
						break;
					}
					yyIndex1++;
				}
				int yyChar1 = character(yyIndex1);
				if (-1 != yyChar1) {
					int yyIndex2 = yyIndex1 + 1;
					switch (yyChar1) {
					case 10:
						traceSuccess("SLComment", yyStart);
						return new SemanticValue(null, yyIndex2, yyError);
					case 13:
						if (10 == character(yyIndex2)) {
							traceSuccess("SLComment", yyStart);
							return new SemanticValue(null, yyIndex2 + 1, yyError);
						}
						traceSuccess("SLComment", yyStart);
						return new SemanticValue(null, yyIndex2, yyError);
					default:
						break;
					}
				}
				if (-1 == character(yyIndex1)) {
					traceSuccess("SLComment", yyStart);
					return new SemanticValue(null, yyIndex1, yyError);
				}
				yyError = yyError.select("s l comment expected", yyStart);
			}
		}
		traceFailure("SLComment", yyStart);
		return yyError.select("s l comment expected", yyStart);
	}

	public Result pMLComment(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("MLComment", yyStart);
		if (47 == character(yyStart)) { // '/'
			int yyIndex = yyStart + 1;
			if (42 == character(yyIndex)) { // '*'
				int yyIndex1 = yyIndex + 1;
				// Skip the body, allowing nested comments, up to the closing '*/'
				while (true) {
					Result yyResult = pMLComment(yyIndex1);
					yyError = yyResult.select(yyError, yyIndex1);
					if (yyResult.hasValue()) {
						yyIndex1 = yyResult.index;
						continue;
					}
					if (42 == character(yyIndex1) && 47 == character(yyIndex1 + 1)) {
						yyError = yyError.select("m l comment expected", yyStart);
						break;
					}
					if (-1 == character(yyIndex1)) {
						break;
					}
					yyIndex1++;
				}
				if (42 == character(yyIndex1) && 47 == character(yyIndex1 + 1)) {
					Object yyValue = null;
					traceSuccess("MLComment", yyStart);
					return new SemanticValue(yyValue, yyIndex1 + 2, yyError);
				}
				yyError = yyError.select("'*/' expected", yyIndex1);
			}
		}
		traceFailure("MLComment", yyStart);
		return yyError.select("m l comment expected", yyStart);
	}

	/**
	 * Memo wrapper for Identifier.
	 */
	public Result pIdentifier(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk1) {
			yyColumn.chunk1 = new Chunk1();
		}
		if (null == yyColumn.chunk1.fIdentifier) {
			yyColumn.chunk1.fIdentifier = pIdentifier$1(yyStart);
		}
		traceLookup("Identifier", yyStart, yyColumn.chunk1.fIdentifier);
		return yyColumn.chunk1.fIdentifier;
	}

	/**
	 * An Identifier is a Word not in KEYWORDS; the value and index are Word's, so trailing spacing
	 * is already consumed.
	 */
	private Result pIdentifier$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Identifier", yyStart);
		Result yyResult = pWord(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String v = (String) yyResult.semanticValue();
			// The whole word is compared, so "moveTo" is not a keyword and passes.
			if (!contains(KEYWORDS, v)) {
				traceSuccess("Identifier", yyStart);
				return yyResult.createValue(v, yyError);
			}
		}
		traceFailure("Identifier", yyStart);
		return yyError.select("identifier expected", yyStart);
	}

	/**
	 * Memo wrapper for Word, kept in chunk2; keyword tests, Identifier and Operator all read Word
	 * at the same indices, and each index is read once.
	 */
	public Result pWord(int yyStart) throws IOException {
		DripColumn yyColumn = (DripColumn) column(yyStart);
		if (null == yyColumn.chunk2) {
			yyColumn.chunk2 = new Chunk2();
		}
		if (null == yyColumn.chunk2.fWord) {
			yyColumn.chunk2.fWord = pWord$1(yyStart);
		}
		traceLookup("Word", yyStart, yyColumn.chunk2.fWord);
		return yyColumn.chunk2.fWord;
	}

	/**
	 * Word characters plus trailing spacing; the value is the word text without the spacing.
	 */
	private Result pWord$1(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("Word", yyStart);
		Result yyResult = pWordCharacters(yyStart);
		yyError = yyResult.select(yyError);
		if (yyResult.hasValue()) {
			String yyValue = (String) yyResult.semanticValue();
			Result yyResult1 = pSpacing(yyResult.index);
			yyError = yyResult1.select(yyError);
			if (yyResult1.hasValue()) {
				traceSuccess("Word", yyStart);
				return yyResult1.createValue(yyValue, yyError);
			}
		}
		traceFailure("Word", yyStart);
		return yyError;
	}

	/**
	 * Uses Java identifier rules, except that no word starts with '$', which marks a global. "t_1"
	 * and "_x" match, and "1t" and "$g" do not. The match is as long as possible, and there is no
	 * length limit.
	 */
	public Result pWordCharacters(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("WordCharacters", yyStart);
		int yyChar = character(yyStart);
		// The end-of-input marker -1 is tested before the character is cast and classified.
		if (-1 != yyChar && '$' != yyChar && Character.isJavaIdentifierStart((char) yyChar)) {
			int yyIndex = yyStart + 1;
			while (true) {
				int yyChar1 = character(yyIndex);
				if (-1 == yyChar1 || !Character.isJavaIdentifierPart((char) yyChar1)) {
					break;
				}
				yyIndex++;
			}
			// difference gives the input text from yyStart up to, not including, yyIndex.
			String yyValue = difference(yyStart, yyIndex);
			traceSuccess("WordCharacters", yyStart);
			return new SemanticValue(yyValue, yyIndex, yyError);
		}
		traceFailure("WordCharacters", yyStart);
		return yyError.select("word characters expected", yyStart);
	}

	/**
	 * Succeeds without consuming anything when no character is left at yyStart; pRoot uses it to
	 * reject trailing text.
	 */
	public Result pEOF(int yyStart) throws IOException {
		ParseError yyError = ParseError.DUMMY;
		traceEnter("EOF", yyStart);
		if (-1 == character(yyStart)) {
			traceSuccess("EOF", yyStart);
			return new SemanticValue(null, yyStart, yyError);
		}
		yyError = yyError.select("EOF expected", yyStart);
		traceFailure("EOF", yyStart);
		return yyError;
	}

	/**
	 * Strips the longest common character prefix with the working directory and then one separator
	 * after it; with user.dir "/work" and "/work/src/a.drip", the prefix ends at 5, the '/' there
	 * is skipped, and "src/a.drip" is returned. A name that differs at its first character is
	 * returned whole.
	 */
	public String dropCurrentPath(String filename) {
		final int filenameLength = filename.length();

		// Get the current working directory
		final String currentFolder = System.getProperty("user.dir");
		final int cFolderIdx = currentFolder.length();
		int eqIdx = 0;

		// The comparison is per character and bounded by both lengths.
		while (eqIdx < filenameLength && eqIdx < cFolderIdx && filename.charAt(eqIdx) == currentFolder.charAt(eqIdx)) {
			eqIdx++;
		}

		// The separator is dropped only when some prefix matched.
		if (eqIdx != 0 && eqIdx < filenameLength && filename.charAt(eqIdx) == File.separatorChar)
			eqIdx++;

		return filename.substring(eqIdx);
	}

	/**
	 * Builds a text report of an error: an optional "file:line: " prefix, the message, the input
	 * line holding the error, and a caret under the error's column.
	 */
	public String formatParseError(ParseError error, Boolean includeFile) throws IOException {

		StringBuilder yyValue = new StringBuilder();
		// For index -1 there is no location to look up, so only the message is returned.
		if (error.index == -1) {
			yyValue.append(error.msg);
		} else {
			Location loc = location(error.index);
			// Error preamble
			if (includeFile.booleanValue()) {
				yyValue.append(loc.file);
				yyValue.append(':');
				yyValue.append(loc.line);
				yyValue.append(": ");
			}
			yyValue.append(error.msg);
			yyValue.append("\n");

			// Line being parsed
			yyValue.append(lineAt(error.index));
			yyValue.append('\n');

			// Caret pointing to error
			for (int i = 1; i < loc.column; i++)
				yyValue.append(' ');
			// The loop writes column minus one spaces, so for column 5 the caret follows four
			// spaces and sits under the fifth character of the printed line.
			yyValue.append("^");
		}

		return yyValue.toString();
	}

	/**
	 * Adds every element of items to set; the static block uses it to fill KEYWORDS.
	 */
	protected static final <T> void add(Set<T> set, T[] items) {
		for (T item : items)
			set.add(item);
	}

	/** Return whether a set contains an item. */
	protected static final <T> boolean contains(Set<T> set, T item) {
		return set.contains(item);
	}

	/** The entry message for a given grammar rule. */
	protected void traceEnter(String rule, int offset) {
		// Trace lines are written only when DEBUG is set. Each one flushes System.out, so a large
		// input then produces a large volume of output.
		if (!DEBUG)
			return;
		// A line reads like "enter Exp @ 12", followed, since PEEK is set, by the upcoming text in
		// quotes.
		yyOut.p("enter ").p(rule).p(" @ ").p(offset);
		if (PEEK) {
			yyOut.p(" : \"").escape(peek(offset)).p('"');
		}
		// Each line is flushed at once, so the trace stays in order with other output even if the
		// parse then throws.
		yyOut.pln().flush();
	}

	/** The success message for a given grammar rule. */
	protected void traceSuccess(String rule, int offset) {
		if (!DEBUG)
			return;
		// A line reads like "exit Exp @ 12 with match".
		yyOut.p("exit ").p(rule).p(" @ ").p(offset).pln(" with match").flush();
	}

	/** The failure message for a given grammar rule. */
	protected void traceFailure(String rule, int offset) {
		if (!DEBUG)
			return;
		yyOut.p("exit ").p(rule).p(" @ ").p(offset).pln(" with error").flush();
	}

	/** The lookup message for a given grammar rule. */
	protected void traceLookup(String rule, int offset, Result result) {
		if (!DEBUG)
			return;
		yyOut.p("lookup ").p(rule).p(" @ ").p(offset);
		if (PEEK) {
			yyOut.p(" : \"").escape(peek(offset)).p('"');
		}
		yyOut.p(" -> ");
		// Lookup lines report only whether the cached Result holds a value, not the value itself.
		if (result.hasValue()) {
			yyOut.p("match");
		} else {
			yyOut.p("error");
		}
		yyOut.pln().flush();
	}
}
