/*
 * Parses Perc program text into a PercSyntax tree with a memoizing recursive-descent parser built
 * on xtc's ParserBase, which supplies character access, column lookup and error selection. pRoot
 * is the entry point: it reads one or more procedures up to end of input. Each procedure is a
 * label, a parenthesised list of temp names and a colon, followed by statements built from the
 * expression, address, operator, comparison and integer rules. Rules that read a word, symbol or
 * number call pSpacing afterwards, so whitespace and comments after a token are consumed with it.
 * Nine rules store their Result per input position in PercColumn slots, so retrying alternatives
 * at one position does not re-scan the text. Built nodes get start and finish positions in the
 * shared Positions table, and errorToMessage and formatParseError turn the ParseError that got
 * farthest into a Kiama Message or a printable report.
 */
package ristretto.perc;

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

import ristretto.perc.PercSyntax.*;

import sbtrats.SList;

import scala.Option;
import scala.collection.immutable.List;

import xtc.parser.Column;
import xtc.parser.ParseError;
import xtc.parser.ParserBase;
import xtc.parser.Result;
import xtc.parser.SemanticValue;
import xtc.tree.Location;

/** A packrat parser for 'Perc'. */
public final class Perc extends ParserBase {
  /** The source being parsed. */
  protected Source source;

  /** The positions of parsed nodes. */
  protected Positions positions;

  /** Constructor.
    * @param source The source.
    * @param positions The positions.
    */
  public Perc(final Source source, final Positions positions) {
    // The 4095 is handed through the three-argument constructor to ParserBase as the initial size
    // of its character buffer.
    this(source, 4095, positions);
  }

  /** Constructor.
    * @param source The source.
    * @param size The initial buffer size.
    * @param positions The positions.
    */
  public Perc(final Source source, final int size, final Positions positions) {
    // The reader comes from the source, and the source's optional name is passed to ParserBase as
    // the name, or an empty name when the source has none. The source and positions fields are
    // assigned only after this(...), because Java requires the delegating call to come first.
    this(source.reader(), source.optName().isEmpty() ? "" :
      (String)source.optName().get(), size);
    // Both fields must be set before any rule that builds a node runs, because setLocation and
    // errorToMessage read them; the reader-only constructors leave them null.
    this.source = source;
    this.positions = positions;
  }

  /** Set the location of the given node. 
    * @param node The node.
    * @param index The start index.
    */
  void setLocation(final Object node, final int index) {
    // A null node is ignored. The start comes from the column at the given index. The finish is
    // the column at yyCount - 1, where yyCount is a ParserBase field, and a yyCount of zero maps
    // to column 0, so no end index from the calling rule is involved.
    if (null != node) {
      final Column start = column(index);
      positions.setStart(node,
        new Position(start.line, start.column, source));
      final int last = yyCount == 0 ? 0 : yyCount - 1;
      final Column finish = column(last);
      positions.setFinish(node,
        new Position(finish.line, finish.column, source));
    }
  }
  
  /** Copy the location from 'other' to 'node'. 
    * @param node The destination node.
    * @param other The source node.
    */
  void copyLocation(final Object node, final Object other) {
    // Nothing happens unless both nodes are non-null and other already has a start that carries an
    // offset. Only that start offset is reused: it goes to setLocation, which works out both ends
    // afresh, so the finish recorded for other is not copied.
    if (null != node && null != other) {
      final Option start = positions.getStart(other);
      if (!start.isEmpty()) {
        final Option startOffset = ((Position)start.get()).optOffset();
        if (!startOffset.isEmpty()) {
          setLocation(node, (Integer)startOffset.get());
        }
      }
    }
  }
  
  /** Convert a ParseError to a Message. */
  public Message errorToMessage(final ParseError e) {
    // The ParseError itself is the positioned key: its start and finish are both set to the line
    // and column of its index, so the Message points at a single spot.
    final Location location = location(e.index);
    final Position pos =
      new Position(location.line, location.column, source);
    positions.setStart(e, pos);
    positions.setFinish(e, pos);
    return new Message(e, e.msg);
  }

  /** Convert a ParseError index to an Input. */
  public Input indexToInput(final int index) {
    // Pairs the parser's own source with the given character offset, so a ParseError index can be
    // handed to Kiama code that expects an Input.
    return new Input(source, index);
  }

  /** The keywords. */
  public static final Set<String> KEYWORDS = new HashSet<String>();

  static {
    // The 20 words are exactly those the statement, operator and comparison rules match through
    // pWord. pIdentifierUncached refuses any of them, so ret cannot name a temp or a label, while
    // rets can.
    add(KEYWORDS, new String[] {
      "add", "call", "cjump", "div", "eq", "error", "ge", "gt", "jump", "le",
      "load", "lt", "mul", "ne", "nop", "rem", "ret", "setarg", "store", "sub"
    });
  }

  /**
   * One PercColumn exists per input position and holds one slot per cached rule. A null slot means
   * the rule has not been tried there yet; once filled, the Result, success or failure, is
   * returned to every later caller. The proc slot caches pProcPlus1, the statement list, not
   * pProc.
   */
  static final class PercColumn extends Column {
    Result symbol;
    Result proc;
    Result tempName;
    Result label;
    Result exp;
    Result address;
    Result integer;
    Result identifier;
    Result word;
  }

  /** Constructor.
    * @param reader The reader.
    * @param name The name.
    */
  public Perc(final Reader reader, final String name) {
    // These constructors leave source and positions null, so only rules that never record a
    // location, such as pWord, pSymbol or pSpacing, can run on such a parser.
    super(reader, name);
  }

  /** Constructor.
    * @param reader The reader.
    * @param name The name.
    * @param size The initial buffer size.
    */
  public Perc(final Reader reader, final String name, final int size) {
    super(reader, name, size);
  }

  /**
   * ParserBase obtains its per-position columns through this factory, which is why every column(i)
   * in the cached rules can be cast to PercColumn.
   */
  protected Column newColumn() { return new PercColumn(); }

  /**
   * Cached wrapper: the first call at a position runs pSymbolUncached and stores its Result in
   * that column's symbol slot; later calls at the same position return it without re-reading.
   */
  private Result pSymbol(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.symbol)
      yyColumn.symbol = pSymbolUncached(yyStart);
    return yyColumn.symbol;
  }

  /**
   * Reads one punctuation token and then its trailing spacing. The value is the punctuation text,
   * which callers test with hasValue, for example hasValue(":") in pProc. Because of the trailing
   * spacing, in "( a" the next rule starts at a.
   */
  private Result pSymbolUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    yyResult = pSymbolCharacters(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final String yyValue = (String)yyResult.semanticValue();
      {
          yyIndex = yyResult.index;
          yyResult = pSpacing(yyIndex);
          yyError = yyResult.select(yyError);
          if (yyResult.hasValue())
            return yyResult.createValue(yyValue, yyError);
      }
    }

    return yyError;
  }

  /**
   * Matches one of ten one-character symbols or the two-character 0x by switching on the character
   * code; the string each case returns shows the text it stands for. On failure nothing is
   * consumed and the error is placed at this rule's start.
   */
  private Result pSymbolCharacters(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        int c = character(yyStart);
        if (-1 != c) {
        switch (c) {
          case 36:
            yyIndex = yyStart + 1;
            return new SemanticValue("$", yyIndex, yyError);
          case 40:
            yyIndex = yyStart + 1;
            return new SemanticValue("(", yyIndex, yyError);
          case 41:
            yyIndex = yyStart + 1;
            return new SemanticValue(")", yyIndex, yyError);
          case 43:
            yyIndex = yyStart + 1;
            return new SemanticValue("+", yyIndex, yyError);
          case 44:
            yyIndex = yyStart + 1;
            return new SemanticValue(",", yyIndex, yyError);
          case 45:
            yyIndex = yyStart + 1;
            return new SemanticValue("-", yyIndex, yyError);
          // A 0 is a symbol only when x follows it. A lone 0 breaks out of the switch and this
          // rule fails, since digits are read by pInteger instead.
          case 48:
            {
                int c1 = character(yyStart + 1);
                if (-1 != c1) {
                switch (c1) {
                  case 120:
                    yyIndex = yyStart + 2;
                    return new SemanticValue("0x", yyIndex, yyError);
                }
                }
            }
            break;
          case 58:
            yyIndex = yyStart + 1;
            return new SemanticValue(":", yyIndex, yyError);
          case 61:
            yyIndex = yyStart + 1;
            return new SemanticValue("=", yyIndex, yyError);
          case 91:
            yyIndex = yyStart + 1;
            return new SemanticValue("[", yyIndex, yyError);
          case 93:
            yyIndex = yyStart + 1;
            return new SemanticValue("]", yyIndex, yyError);
        }
        }
    }

    return yyError.select("symbol characters expected", yyStart);
  }

  /**
   * Entry rule for a whole program. For "f(a): ret a", one Proc parses, then pProc fails at end of
   * input and the loop stops. pEOF succeeds, and a Root holding that single Proc is returned with
   * the end-of-input index.
   */
  public Result pRoot(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        boolean yyRepeated = false;
        // Leading spacing and comments are skipped once here; after that, each token rule skips
        // the spacing that follows it, so the first proc starts at a token.
        int yyRepeatedIndex = pSpacing(yyStart).index;
        Proc yyElement;
        List acc = SList.empty();
        while (true) {
        yyResult = pProc(yyRepeatedIndex);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          yyElement = (Proc)yyResult.semanticValue();
          yyRepeatedIndex = yyResult.index;
          yyRepeated = true;
          // SList.create prepends, so acc holds the procs newest first until SList.reverse
          // restores source order below.
          acc = SList.create(yyElement, acc);
        } else
          break;
        }
        yyIndex = yyRepeatedIndex;
        // When no proc parses, the rule fails, so empty input is an error. After the last proc
        // the input must end, so a statement that fails there is reported.
        if (yyRepeated) {
          yyResult = pEOF(yyIndex);
          yyError = yyResult.select(yyError);
          if (yyResult.hasValue()) {
          final List yyValue = SList.reverse(acc);
          {
          // The Root's start is the very beginning of the input, before any leading spacing,
          // because yyStart is used rather than the index after pSpacing.
          final Root yyValue1 = new Root(yyValue);
          if (yyValue1 instanceof Object)
            setLocation(yyValue1, yyStart);
          return new SemanticValue(yyValue1, yyIndex, yyError);
          }
          }
        }
    }

    return yyError;
  }

  /**
   * A procedure is a label, a parenthesised list of temp names, a colon, and one or more
   * statements. For example, "f(a, b): t = add a, b ret t" yields a Proc with label f, parameters
   * a and b, and the statements Bin then Ret.
   */
  public Result pProc(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        String l;
        List p;
        yyResult = pLabel(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
              l = (String)yyResult.semanticValue();
              yyIndex = yyResult.index;
              yyResult = pSymbol(yyIndex);
              // Failed symbol lookups are not merged into yyError. Instead, each missing token
              // records its own message at the index where it was expected, for example "'('
              // expected" at the token after the label.
              if (yyResult.hasValue("(")) {
                  {
                      // At least one parameter is required, because psep15x15 fails without a
                      // leading temp name; "f():" therefore fails here.
                      yyResult = psep15x15(yyResult.index);
                      yyError = yyResult.select(yyError);
                      if (yyResult.hasValue()) {
                          {
                              p = (List)yyResult.semanticValue();
                              yyIndex = yyResult.index;
                              yyResult = pSymbol(yyIndex);
                              if (yyResult.hasValue(")")) {
                                  {
                                      yyIndex = yyResult.index;
                                      yyResult = pSymbol(yyIndex);
                                      if (yyResult.hasValue(":")) {
                                          // The statement list must hold at least one statement.
                                          // createValue keeps the index after the last statement,
                                          // so the Proc's Result ends there.
                                          yyResult = pProcPlus1(yyResult.index);
                                          yyError = yyResult.select(yyError);
                                          if (yyResult.hasValue()) {
                                            final List yyValue = (List)yyResult.semanticValue();
                                            {
                                            final Proc yyValue1 = new Proc(l, p, yyValue);
                                            if (yyValue1 instanceof Object)
                                              setLocation(yyValue1, yyStart);
                                            return yyResult.createValue(yyValue1, yyError);
                                            }
                                          }
                                      } else
                                        yyError = yyError.select("':' expected", yyIndex);
                                  }
                              } else
                                yyError = yyError.select("')' expected", yyIndex);
                          }
                      }
                  }
              } else
                yyError = yyError.select("'(' expected", yyIndex);
          }
        }
    }

    return yyError;
  }

  /**
   * Cached wrapper for the statement list, memoized in the proc slot of the column where the list
   * starts.
   */
  private Result pProcPlus1(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.proc)
      yyColumn.proc = pProcPlus1Uncached(yyStart);
    return yyColumn.proc;
  }

  /**
   * One or more statements, built right-recursively as a statement followed by the list from the
   * next position. For "nop ret a", the inner call returns [Ret] and this level prepends Nop to
   * give [Nop, Ret], so the list is in source order without a reverse. Each statement adds one
   * nested call.
   */
  private Result pProcPlus1Uncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    Stm yyElement;
    {
        yyResult = pStm(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          yyElement = (Stm)yyResult.semanticValue();
          yyIndex = yyResult.index;
          {
              yyResult = pProcPlus1(yyIndex);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                final List yyValue = (List)yyResult.semanticValue();
                {
                final List yyValue1 = SList.create(yyElement, yyValue);
                return yyResult.createValue(yyValue1, yyError);
                }
              } else {
                // When no further statement parses, this statement ends the list. Its index comes
                // from yyIndex, just after this statement, not from the failed inner call.
                final List yyValue = SList.create(yyElement);
                {
                final List yyValue1 = yyValue;
                return new SemanticValue(yyValue1, yyIndex, yyError);
                }
              }
          }
        }
    }

    return yyError;
  }

  /**
   * Cached wrapper for temp names, stored in the tempName slot.
   */
  public Result pTempName(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.tempName)
      yyColumn.tempName = pTempNameUncached(yyStart);
    return yyColumn.tempName;
  }

  /**
   * pIdentifier has already consumed trailing spacing through pWord, so this pSpacing starts where
   * that one stopped and skips nothing more; the value is the identifier text.
   */
  private Result pTempNameUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    yyResult = pIdentifier(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final String yyValue = (String)yyResult.semanticValue();
      {
          yyIndex = yyResult.index;
          yyResult = pSpacing(yyIndex);
          yyError = yyResult.select(yyError);
          if (yyResult.hasValue())
            return yyResult.createValue(yyValue, yyError);
      }
    }

    return yyError;
  }

  /**
   * Cached wrapper for labels, kept in its own label slot even though labels and temp names parse
   * the same text.
   */
  public Result pLabel(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.label)
      yyColumn.label = pLabelUncached(yyStart);
    return yyColumn.label;
  }

  /**
   * Same shape as pTempNameUncached: a non-keyword word whose trailing spacing pWord has already
   * skipped.
   */
  private Result pLabelUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    yyResult = pIdentifier(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final String yyValue = (String)yyResult.semanticValue();
      {
          yyIndex = yyResult.index;
          yyResult = pSpacing(yyIndex);
          yyError = yyResult.select(yyError);
          if (yyResult.hasValue())
            return yyResult.createValue(yyValue, yyError);
      }
    }

    return yyError;
  }

  /**
   * Tries twelve statement forms, grouped in nine alternatives, and returns the first that parses.
   * Each alternative restarts from yyStart, and because pWord is cached, the repeated
   * pWord(yyStart) calls read the word once. Keywords cannot be identifiers, so the
   * temp-assignment and label alternatives never accept a statement that begins with a keyword.
   */
  public Result pStm(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        yyResult = pWord(yyStart);
        // pWord reads the whole word, so "nopx" yields the word nopx and does not match nop.
        if (yyResult.hasValue("nop")) {
          {
          final Nop yyValue = new Nop();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        String offset;
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("error")) {
          {
              // pInteger does not skip spacing after itself, hence the explicit pSpacing that
              // follows.
              yyResult = pInteger(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                  {
                      offset = (String)yyResult.semanticValue();
                      yyIndex = yyResult.index;
                      yyResult = pSpacing(yyIndex);
                      yyError = yyResult.select(yyError);
                      if (yyResult.hasValue()) {
                        final String yyValue = offset;
                        {
                        // The text from pInteger is decimal even for hex input, so "error 0x10"
                        // gives ErrorStm(16). Integer.parseInt throws NumberFormatException for a
                        // value outside the int range, and nothing here catches it.
                        final ErrorStm yyValue1 = new ErrorStm(Integer.parseInt(yyValue));
                        if (yyValue1 instanceof Object)
                          setLocation(yyValue1, yyStart);
                        return yyResult.createValue(yyValue1, yyError);
                        }
                      }
                  }
              }
          }
        }
    }

    {
        Comparison comparison;
        Exp condition;
        String target;
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("cjump")) {
          {
              // For example, "cjump lt a, L" gives CJmp(LT, Temp a, "L"): the comparison word, one
              // expression, a comma, then the target label.
              yyResult = pComparison(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                  {
                      comparison = (Comparison)yyResult.semanticValue();
                      yyResult = pExp(yyResult.index);
                      yyError = yyResult.select(yyError);
                      if (yyResult.hasValue()) {
                          {
                              condition = (Exp)yyResult.semanticValue();
                              yyIndex = yyResult.index;
                              yyResult = pSymbol(yyIndex);
                              if (yyResult.hasValue(",")) {
                                  {
                                      yyResult = pLabel(yyResult.index);
                                      yyError = yyResult.select(yyError);
                                      if (yyResult.hasValue()) {
                                          {
                                              target = (String)yyResult.semanticValue();
                                              final CJmp yyValue = new CJmp(comparison, condition, target);
                                              if (yyValue instanceof Object)
                                                setLocation(yyValue, yyStart);
                                              return yyResult.createValue(yyValue, yyError);
                                          }
                                      }
                                  }
                              } else
                                yyError = yyError.select("',' expected", yyIndex);
                          }
                      }
                  }
              }
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("jump")) {
          {
              yyResult = pLabel(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                final String yyValue = (String)yyResult.semanticValue();
                {
                final Jmp yyValue1 = new Jmp(yyValue);
                if (yyValue1 instanceof Object)
                  setLocation(yyValue1, yyStart);
                return yyResult.createValue(yyValue1, yyError);
                }
              }
          }
        }
    }

    {
        Exp address;
        Exp value;
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("store")) {
          {
              // For example, "store [8 + p] = v" gives Store(Address(8, Temp p), Temp v); the
              // value side goes through pValue, which accepts any expression.
              yyResult = pAddress(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                  {
                      address = (Exp)yyResult.semanticValue();
                      yyIndex = yyResult.index;
                      yyResult = pSymbol(yyIndex);
                      if (yyResult.hasValue("=")) {
                          {
                              yyResult = pValue(yyResult.index);
                              yyError = yyResult.select(yyError);
                              if (yyResult.hasValue()) {
                                  {
                                      value = (Exp)yyResult.semanticValue();
                                      final Store yyValue = new Store(address, value);
                                      if (yyValue instanceof Object)
                                        setLocation(yyValue, yyStart);
                                      return yyResult.createValue(yyValue, yyError);
                                  }
                              }
                          }
                      } else
                        yyError = yyError.select("'=' expected", yyIndex);
                  }
              }
          }
        }
    }

    {
        String t;
        // Handles assignments to a temp. After "t =", call, load, a plain expression and a binary
        // operation are tried in that order, all from the same index after the "=".
        yyResult = pTempName(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
              t = (String)yyResult.semanticValue();
              yyIndex = yyResult.index;
              yyResult = pSymbol(yyIndex);
              if (yyResult.hasValue("=")) {
                  yyIndex = yyResult.index;
                  {
                      {
                          Exp proc;
                          // saved marks where call was expected, so the "'call' expected" error is
                          // reported at the token after "=".
                          int saved = yyIndex;
                          yyResult = pWord(yyIndex);
                          if (yyResult.hasValue("call")) {
                              {
                                  yyResult = pExp(yyResult.index);
                                  yyError = yyResult.select(yyError);
                                  if (yyResult.hasValue()) {
                                      {
                                          proc = (Exp)yyResult.semanticValue();
                                          final Call yyValue = new Call(t, proc);
                                          if (yyValue instanceof Object)
                                            setLocation(yyValue, yyStart);
                                          return yyResult.createValue(yyValue, yyError);
                                      }
                                  }
                              }
                          } else
                            yyError = yyError.select("'call' expected", saved);
                          {
                              Exp address;
                              saved = yyIndex;
                              // Also reached when call matched but its expression failed. load is
                              // then tried from the same index, where the word is call, so this
                              // test fails.
                              yyResult = pWord(yyIndex);
                              if (yyResult.hasValue("load")) {
                                  {
                                      yyResult = pAddress(yyResult.index);
                                      yyError = yyResult.select(yyError);
                                      if (yyResult.hasValue()) {
                                          {
                                              address = (Exp)yyResult.semanticValue();
                                              final Load yyValue = new Load(t, address);
                                              if (yyValue instanceof Object)
                                                setLocation(yyValue, yyStart);
                                              return yyResult.createValue(yyValue, yyError);
                                          }
                                      }
                                  }
                              } else
                                yyError = yyError.select("'load' expected", saved);
                              {
                                  Operator op;
                                  Exp left;
                                  Exp right;
                                  // A plain expression is tried before the operator form. It
                                  // cannot swallow "add a, b", because operator words are keywords
                                  // and pExp rejects them as temp names. So Move is built only
                                  // when the right side is a single temp, literal, global or
                                  // address.
                                  yyResult = pExp(yyIndex);
                                  yyError = yyResult.select(yyError);
                                  if (yyResult.hasValue()) {
                                      {
                                          left = (Exp)yyResult.semanticValue();
                                          final Move yyValue = new Move(t, left);
                                          if (yyValue instanceof Object)
                                            setLocation(yyValue, yyStart);
                                          return yyResult.createValue(yyValue, yyError);
                                      }
                                  }
                                  // For example, "t = add a, b" gives Bin(t, ADD, Temp a, Temp b):
                                  // left is the first operand and right is the one after the
                                  // comma.
                                  yyResult = pOperator(yyIndex);
                                  yyError = yyResult.select(yyError);
                                  if (yyResult.hasValue()) {
                                      {
                                          op = (Operator)yyResult.semanticValue();
                                          yyResult = pExp(yyResult.index);
                                          yyError = yyResult.select(yyError);
                                          if (yyResult.hasValue()) {
                                              {
                                                  left = (Exp)yyResult.semanticValue();
                                                  yyIndex = yyResult.index;
                                                  yyResult = pSymbol(yyIndex);
                                                  if (yyResult.hasValue(",")) {
                                                      {
                                                          yyResult = pExp(yyResult.index);
                                                          yyError = yyResult.select(yyError);
                                                          if (yyResult.hasValue()) {
                                                              {
                                                                  right = (Exp)yyResult.semanticValue();
                                                                  final Bin yyValue = new Bin(t, op, left, right);
                                                                  if (yyValue instanceof Object)
                                                                    setLocation(yyValue, yyStart);
                                                                  return yyResult.createValue(yyValue, yyError);
                                                              }
                                                          }
                                                      }
                                                  } else
                                                    yyError = yyError.select("',' expected", yyIndex);
                                              }
                                          }
                                      }
                                  }
                              }
                          }
                      }
                  }
              } else
                yyError = yyError.select("'=' expected", yyIndex);
          }
        }
    }

    {
        String index;
        Exp value_1;
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("setarg")) {
          {
              // For example, "setarg 2, x" gives SetArg(2, Temp x). As with error,
              // Integer.parseInt throws NumberFormatException for an index outside the int range.
              yyResult = pInteger(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                  {
                      index = (String)yyResult.semanticValue();
                      yyResult = pSpacing(yyResult.index);
                      yyError = yyResult.select(yyError);
                      if (yyResult.hasValue()) {
                          {
                              yyIndex = yyResult.index;
                              yyResult = pSymbol(yyIndex);
                              if (yyResult.hasValue(",")) {
                                  {
                                      yyResult = pExp(yyResult.index);
                                      yyError = yyResult.select(yyError);
                                      if (yyResult.hasValue()) {
                                          {
                                              value_1 = (Exp)yyResult.semanticValue();
                                              final String yyValue = index;
                                              final SetArg yyValue1 = new SetArg(Integer.parseInt(yyValue), value_1);
                                              if (yyValue1 instanceof Object)
                                                setLocation(yyValue1, yyStart);
                                              return yyResult.createValue(yyValue1, yyError);
                                          }
                                      }
                                  }
                              } else
                                yyError = yyError.select("',' expected", yyIndex);
                          }
                      }
                  }
              }
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("ret")) {
          {
              // "ret a" gives Ret(Temp a); ret takes exactly one expression.
              yyResult = pExp(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                final Exp yyValue = (Exp)yyResult.semanticValue();
                {
                final Ret yyValue1 = new Ret(yyValue);
                if (yyValue1 instanceof Object)
                  setLocation(yyValue1, yyStart);
                return yyResult.createValue(yyValue1, yyError);
                }
              }
          }
        }
    }

    {
        String l;
        // A bare label such as "L:" marks a spot in the statement list. At the start of the next
        // procedure, "g(x):" fails here at "(", and that failure is what ends the previous
        // procedure's statement list.
        yyResult = pLabel(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
              l = (String)yyResult.semanticValue();
              yyIndex = yyResult.index;
              yyResult = pSymbol(yyIndex);
              if (yyResult.hasValue(":")) {
                final String yyValue = l;
                {
                final LabelStm yyValue1 = new LabelStm(yyValue);
                if (yyValue1 instanceof Object)
                  setLocation(yyValue1, yyStart);
                return yyResult.createValue(yyValue1, yyError);
                }
              } else
                yyError = yyError.select("':' expected", yyIndex);
          }
        }
    }

    // The errors from every failed alternative are merged in yyError, so the reported message comes
    // from the one that got farthest.
    return yyError.select("stm expected", yyStart);
  }

  /**
   * The offset inside an address: an integer and its trailing spacing, returned as text for
   * pAddressUncached to convert.
   */
  public Result pOffset(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    yyResult = pInteger(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final String yyValue = (String)yyResult.semanticValue();
      {
          yyIndex = yyResult.index;
          yyResult = pSpacing(yyIndex);
          yyError = yyResult.select(yyError);
          if (yyResult.hasValue())
            return yyResult.createValue(yyValue, yyError);
      }
    }

    return yyError;
  }

  /**
   * pValue and pBase just forward to pExp; each gives the expression after store's "=" or an
   * address's "+" its own rule name.
   */
  public Result pValue(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    yyResult = pExp(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final Exp yyValue = (Exp)yyResult.semanticValue();
      return yyResult.createValue(yyValue, yyError);
    }

    return yyError;
  }

  /**
   * The base of an address accepts any expression, including another address.
   */
  public Result pBase(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    yyResult = pExp(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final Exp yyValue = (Exp)yyResult.semanticValue();
      return yyResult.createValue(yyValue, yyError);
    }

    return yyError;
  }

  /**
   * Cached wrapper for expressions, so an expression tried by one statement alternative is reused
   * by the next alternative that tries the same position.
   */
  public Result pExp(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.exp)
      yyColumn.exp = pExpUncached(yyStart);
    return yyColumn.exp;
  }

  private Result pExpUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    // The alternatives are told apart by the first character: a word start gives a temp, a digit
    // or '-' a literal, '$' a global, and '[' an address. At most one of them can succeed at a
    // given position.
    yyResult = pTempName(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final String yyValue = (String)yyResult.semanticValue();
      {
      final Temp yyValue1 = new Temp(yyValue);
      if (yyValue1 instanceof Object)
        setLocation(yyValue1, yyStart);
      return yyResult.createValue(yyValue1, yyError);
      }
    }

    yyResult = pLit(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final Exp yyValue = (Exp)yyResult.semanticValue();
      return yyResult.createValue(yyValue, yyError);
    }

    {
        // The "$" is a symbol, and the label comes after it.
        yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("$")) {
          {
              yyResult = pLabel(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                final String yyValue = (String)yyResult.semanticValue();
                {
                final Global yyValue1 = new Global(yyValue);
                if (yyValue1 instanceof Object)
                  setLocation(yyValue1, yyStart);
                return yyResult.createValue(yyValue1, yyError);
                }
              }
          }
        }
    }

    yyResult = pAddress(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final Exp yyValue = (Exp)yyResult.semanticValue();
      return yyResult.createValue(yyValue, yyError);
    }

    return yyError.select("exp expected", yyStart);
  }

  /**
   * A literal is an integer plus trailing spacing, converted with Long.parseLong. "-42" gives
   * Lit(-42), and "0xff" gives Lit(255), because pInteger has already turned hex into decimal
   * text.
   */
  public Result pLit(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        String v;
        yyResult = pInteger(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
              v = (String)yyResult.semanticValue();
              yyIndex = yyResult.index;
              yyResult = pSpacing(yyIndex);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                final String yyValue = v;
                {
                // Long.parseLong throws NumberFormatException for decimal text beyond the long
                // range, such as twenty nines.
                final Lit yyValue1 = new Lit(Long.parseLong(yyValue));
                if (yyValue1 instanceof Object)
                  setLocation(yyValue1, yyStart);
                return yyResult.createValue(yyValue1, yyError);
                }
              }
          }
        }
    }

    return yyError;
  }

  /**
   * Cached wrapper for addresses, stored in the address slot.
   */
  public Result pAddress(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.address)
      yyColumn.address = pAddressUncached(yyStart);
    return yyColumn.address;
  }

  /**
   * The form is "[offset + base]", so "[8 + p]" gives Address(8, Temp p). The base goes through
   * pBase and so through pExp, which means it may itself be an address, as in "[0 + [8 + p]]".
   */
  private Result pAddressUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        String offset;
        Exp base;
        yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("[")) {
          {
              yyResult = pOffset(yyResult.index);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue()) {
                  {
                      offset = (String)yyResult.semanticValue();
                      yyIndex = yyResult.index;
                      yyResult = pSymbol(yyIndex);
                      if (yyResult.hasValue("+")) {
                          {
                              yyResult = pBase(yyResult.index);
                              yyError = yyResult.select(yyError);
                              if (yyResult.hasValue()) {
                                  {
                                      base = (Exp)yyResult.semanticValue();
                                      yyIndex = yyResult.index;
                                      yyResult = pSymbol(yyIndex);
                                      if (yyResult.hasValue("]")) {
                                          {
                                              final String yyValue = offset;
                                              // Integer.parseInt converts the offset. A negative
                                              // offset such as "[-8 + p]" gives -8, and a value
                                              // outside the int range throws
                                              // NumberFormatException.
                                              final Address yyValue1 = new Address(Integer.parseInt(yyValue), base);
                                              if (yyValue1 instanceof Object)
                                                setLocation(yyValue1, yyStart);
                                              return yyResult.createValue(yyValue1, yyError);
                                          }
                                      } else
                                        yyError = yyError.select("']' expected", yyIndex);
                                  }
                              }
                          }
                      } else
                        yyError = yyError.select("'+' expected", yyIndex);
                  }
              }
          }
        }
    }

    return yyError.select("address expected", yyStart);
  }

  /**
   * Five arithmetic operator words, tried in turn from the same start. pWord is cached, so the
   * word is read once and each alternative only compares its text; any other word ends with
   * "operator expected".
   */
  public Result pOperator(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("add")) {
          {
          final ADD yyValue = new ADD();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("sub")) {
          {
          final SUB yyValue = new SUB();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("mul")) {
          {
          final MUL yyValue = new MUL();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("div")) {
          {
          final DIV yyValue = new DIV();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("rem")) {
          {
          final REM yyValue = new REM();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    return yyError.select("operator expected", yyStart);
  }

  /**
   * Six comparison words, matched the same way as in pOperator; each success builds a fresh
   * located node of the matching class.
   */
  public Result pComparison(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("lt")) {
          {
          final LT yyValue = new LT();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("gt")) {
          {
          final GT yyValue = new GT();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("le")) {
          {
          final LE yyValue = new LE();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("ge")) {
          {
          final GE yyValue = new GE();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("eq")) {
          {
          final EQ yyValue = new EQ();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    {
        yyResult = pWord(yyStart);
        if (yyResult.hasValue("ne")) {
          {
          final NE yyValue = new NE();
          if (yyValue instanceof Object)
            setLocation(yyValue, yyStart);
          return yyResult.createValue(yyValue, yyError);
          }
        }
    }

    return yyError.select("comparison expected", yyStart);
  }

  /**
   * Gives the same result as pTempName and pLabel, a non-keyword word with its spacing, but
   * without a memo slot.
   */
  public Result pName(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    yyResult = pIdentifier(yyStart);
    yyError = yyResult.select(yyError);
    if (yyResult.hasValue()) {
      final String yyValue = (String)yyResult.semanticValue();
      {
          yyIndex = yyResult.index;
          yyResult = pSpacing(yyIndex);
          yyError = yyResult.select(yyError);
          if (yyResult.hasValue())
            return yyResult.createValue(yyValue, yyError);
      }
    }

    return yyError;
  }

  /**
   * Cached wrapper for integers, stored in the integer slot.
   */
  public Result pInteger(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.integer)
      yyColumn.integer = pIntegerUncached(yyStart);
    return yyColumn.integer;
  }

  private Result pIntegerUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    // Optional leading minus sign.
    int yyDigitsStart = yyStart;
    // A '-' must touch the digits: in "- 5" the minus is taken, no digits follow, and the rule
    // fails at yyStart.
    if (45 == character(yyDigitsStart)) {
      yyDigitsStart = yyDigitsStart + 1;
    } else
      yyError = yyError.select("'-' expected", yyDigitsStart);
    {
        int index = yyDigitsStart;
        // Hex needs a lower-case x, so "0X1F" reads only the 0, as decimal, and leaves the rest.
        if (48 == character(index) && 120 == character(index + 1)) {
          boolean yyRepeated = false;
          int yyRepeatedIndex = index + 2;
          while (true) {
            int next = yyRepeatedIndex;
            // Scans hex digits 0-9, A-F and a-f; the scan ends at the first other character or at
            // end of input.
            int c = character(next);
            if (-1 == c)
              break;
            switch (c) {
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
                yyRepeatedIndex = next + 1;
                yyRepeated = true;
                continue;
              default:
                break;
            }
            break;
          }
          yyIndex = yyRepeatedIndex;
          // "0x" with no hex digit after it is not an error on its own: control falls through to
          // pDigits, so "0xg" yields "0" and leaves "xg" unread.
          if (yyRepeated) {
            // The text from yyStart includes any minus and the 0x prefix, both of which
            // Long.decode accepts, so "0xff" becomes "255". More hex digits than fit in a long
            // make Long.decode throw NumberFormatException.
            final String text = Long.toString(Long.decode(difference(yyStart, yyIndex)));
            return new SemanticValue(text, yyIndex, yyError);
          }
        } else
          yyError = yyError.select("'0x' expected", index);
    }
    // Decimal digits are read from after any minus; taking the text from yyStart puts the minus
    // back.
    yyResult = pDigits(yyDigitsStart);
    if (yyResult.hasValue()) {
      yyIndex = yyResult.index;
      // The text runs from yyStart, so a leading minus is kept; for example "-42" yields
      // "-42". A hex number, tried first, yields its value in decimal: "-0x1F" gives "-31".
      // This rule never skips trailing spacing, so every caller follows it with pSpacing.
      final String text = difference(yyStart, yyIndex);
      return new SemanticValue(text, yyIndex, yyError);
    }
    return yyError.select("integer expected", yyStart);
  }

  /**
   * One or more decimal digits, with no sign and no spacing. With zero digits the rule fails with
   * "digits expected" and consumes nothing.
   */
  public Result pDigits(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        boolean yyRepeated = false;
        int yyRepeatedIndex = yyStart;
        while (true) {
          int index = yyRepeatedIndex;
          int c = character(index);
          if (-1 == c)
            break;
          switch (c) {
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
              yyRepeatedIndex = index + 1;
              yyRepeated = true;
              continue;
            default:
              break;
          }
          break;
        }
        yyIndex = yyRepeatedIndex;
        if (yyRepeated) {
          final String text = difference(yyStart, yyIndex);
          return new SemanticValue(text, yyIndex, yyError);
        }
    }
    return yyError.select("digits expected", yyStart);
  }

  /**
   * Matches "0x" followed by one or more hex digits and returns the text with its prefix. Unlike
   * pInteger, it takes no sign and has no decimal fallback.
   */
  public Result pHexDigits(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    if (48 == character(yyStart) && 120 == character(yyStart + 1)) {
        boolean yyRepeated = false;
        int yyRepeatedIndex = yyStart + 2;
        while (true) {
          int index = yyRepeatedIndex;
          int c = character(index);
          if (-1 == c)
            break;
          switch (c) {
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
              yyRepeatedIndex = index + 1;
              yyRepeated = true;
              continue;
            default:
              break;
          }
          break;
        }
        yyIndex = yyRepeatedIndex;
        if (yyRepeated) {
          final String text = difference(yyStart, yyIndex);
          return new SemanticValue(text, yyIndex, yyError);
        }
    }
    return yyError.select("hex digits expected", yyStart);
  }

  /**
   * Comma-separated temp names, one or more, used for a procedure's parameters. For "a, b, c", a
   * is read first and the loop collects b and c newest first. The list is then rebuilt as a
   * followed by the reversed rest, giving [a, b, c].
   */
  public Result psep15x15(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        String first;
        String element;
        yyResult = pTempName(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
              first = (String)yyResult.semanticValue();
              yyIndex = yyResult.index;
              List acc = SList.empty();
              // Zero or more further names, each preceded by a comma.
              while (true) {
                int index = yyIndex;
                yyResult = pSymbol(index);
                // A missing comma ends the list normally; the recorded error only surfaces if the
                // caller fails later.
                if (!yyResult.hasValue(",")) {
                  yyError = yyError.select("',' expected", index);
                  break;
                }
                yyResult = pTempName(yyResult.index);
                yyError = yyResult.select(yyError, yyIndex);
                // When a comma is not followed by a temp name, yyIndex still points at that comma,
                // so the comma is left unread. In "(a, )" the list is [a], and pProc then fails
                // with "')' expected" at the comma.
                if (!yyResult.hasValue())
                  break;
                element = (String)yyResult.semanticValue();
                yyIndex = yyResult.index;
                acc = SList.create(element, acc);
              }
              final List yyValue = SList.create(first, SList.reverse(acc));
              // The parameter list gets a position too, starting at its first name.
              setLocation(yyValue, yyStart);
              return new SemanticValue(yyValue, yyIndex, yyError);
          }
        }
    }

    return yyError;
  }

  public Result pSpacing(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex = yyStart;

    while (true) {
        int index = yyIndex;
        int c = character(index);
        if (-1 != c) {
          switch (c) {
            case 9:
            case 10:
            case 12:
            case 32:
              yyIndex = index + 1;
              continue;
            // A carriage return followed by a newline is skipped as one line end; a lone carriage
            // return is skipped too.
            case 13:
              if (10 == character(index + 1))
                yyIndex = index + 2;
              else
                yyIndex = index + 1;
              continue;
            case 47:
              if (47 == character(index + 1)) {
                  // Single-line comment: skip up to and including the end of line.
                  int end = index + 2;
                  while (true) {
                    // pEOL is tested before end of input, so the scan stops at the first line end.
                    // For "// note\r\nret" it stops at the carriage return, and the switch below
                    // skips both characters.
                    if (pEOL(end).hasValue()) {
                      yyError = yyError.select("spacing expected", yyStart);
                      break;
                    }
                    if (-1 == character(end))
                      break;
                    end++;
                  }
                  switch (character(end)) {
                    case 10:
                      yyIndex = end + 1;
                      continue;
                    case 13:
                      if (10 == character(end + 1))
                        yyIndex = end + 2;
                      else
                        yyIndex = end + 1;
                      continue;
                    default:
                      break;
                  }
                  // A comment on the last line with no line end runs to end of input; the next
                  // pass then sees end of input and returns.
                  if (-1 == character(end)) {
                    yyIndex = end;
                    continue;
                  }
                  yyError = yyError.select("spacing expected", yyStart);
              }
              break;
            default:
              break;
          }
        }
        yyResult = pMLComment(index);
        yyError = yyResult.select(yyError, yyIndex);
        if (!yyResult.hasValue())
          return new SemanticValue(null, yyIndex, yyError);
        yyIndex = yyResult.index;
    }
  }

  /**
   * One whitespace unit: a space, tab, form feed or newline, or a carriage return, with an
   * optional following newline counted as part of it.
   */
  public Result pSpace(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    if (-1 != character(yyStart)) {
      switch (character(yyStart)) {
        case 9:
        case 10:
        case 12:
        case 32:
          yyIndex = yyStart + 1;
          {
          final String text = null;
          return new SemanticValue(text, yyIndex, yyError);
          }
        case 13:
          if (10 == character(yyStart + 1)) {
            yyIndex = yyStart + 2;
          } else
            yyIndex = yyStart + 1;
          {
          final String text = null;
          return new SemanticValue(text, yyIndex, yyError);
          }
      }
    }

    return yyError.select("space expected", yyStart);
  }

  /**
   * A line end: a newline, a lone carriage return, or a carriage return plus newline, consumed as
   * one.
   */
  public Result pEOL(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    if (-1 != character(yyStart)) {
      switch (character(yyStart)) {
        case 10:
          yyIndex = yyStart + 1;
          {
          final String text = null;
          return new SemanticValue(text, yyIndex, yyError);
          }
      }
      switch (character(yyStart)) {
        case 13:
          if (10 == character(yyStart + 1)) {
            yyIndex = yyStart + 2;
          } else
            yyIndex = yyStart + 1;
          {
          final String text = null;
          return new SemanticValue(text, yyIndex, yyError);
          }
      }
    }

    return yyError.select("EOL expected", yyStart);
  }

  public Result pComment(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    if (47 == character(yyStart) && 47 == character(yyStart + 1)) {
        int index = yyStart + 2;
        while (true) {
          if (pEOL(index).hasValue()) {
            yyError = yyError.select("comment expected", yyStart);
            break;
          }
          if (-1 == character(index))
            break;
          index++;
        }
        switch (character(index)) {
          case 10:
            return new SemanticValue(null, index + 1, yyError);
          case 13:
            if (10 == character(index + 1))
              return new SemanticValue(null, index + 2, yyError);
            return new SemanticValue(null, index + 1, yyError);
          default:
            break;
        }
        if (-1 == character(index))
          return new SemanticValue(null, index, yyError);
        yyError = yyError.select("comment expected", yyStart);
    }

    {
        yyResult = pMLComment(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
          final String text = null;
          return yyResult.createValue(text, yyError);
          }
        }
    }

    return yyError.select("comment expected", yyStart);
  }

  /**
   * The // half of pComment on its own, with the same line-end handling.
   */
  public Result pSLComment(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    if (47 == character(yyStart) && 47 == character(yyStart + 1)) {
        int index = yyStart + 2;
        while (true) {
          if (pEOL(index).hasValue()) {
            yyError = yyError.select("s l comment expected", yyStart);
            break;
          }
          if (-1 == character(index))
            break;
          index++;
        }
        switch (character(index)) {
          case 10:
            return new SemanticValue(null, index + 1, yyError);
          case 13:
            if (10 == character(index + 1))
              return new SemanticValue(null, index + 2, yyError);
            return new SemanticValue(null, index + 1, yyError);
          default:
            break;
        }
        if (-1 == character(index))
          return new SemanticValue(null, index, yyError);
        yyError = yyError.select("s l comment expected", yyStart);
    }

    return yyError.select("s l comment expected", yyStart);
  }

  public Result pMLComment(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    if (47 == character(yyStart) && 42 == character(yyStart + 1)) {
        int index = yyStart + 2;
        while (true) {
          int next = index;
          // Comments may be nested.
          yyResult = pMLComment(next);
          yyError = yyResult.select(yyError, index);
          if (yyResult.hasValue()) {
            index = yyResult.index;
            continue;
          }
          if (42 == character(next) && 47 == character(next + 1)) {
            yyError = yyError.select("m l comment expected", yyStart);
            break;
          }
          if (-1 == character(next))
            break;
          index = next + 1;
        }
        if (42 == character(index) && 47 == character(index + 1)) {
          final String text = null;
          return new SemanticValue(text, index + 2, yyError);
        }
        yyError = yyError.select("'*/' expected", index);
    }

    return yyError.select("m l comment expected", yyStart);
  }

  /**
   * Cached wrapper for identifiers, stored in the identifier slot.
   */
  public Result pIdentifier(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.identifier)
      yyColumn.identifier = pIdentifierUncached(yyStart);
    return yyColumn.identifier;
  }

  private Result pIdentifierUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        String word;
        yyResult = pWord(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
              word = (String)yyResult.semanticValue();
              // A keyword fails as an identifier even though pWord read it. pWord's cached Result
              // for that position stays available to the keyword tests in pStm.
              if (!contains(KEYWORDS, word))
                return yyResult.createValue(word, yyError);
          }
        }
    }

    return yyError.select("identifier expected", yyStart);
  }

  /**
   * Cached wrapper for words. pStm, pOperator, pComparison and pIdentifier all call it at the same
   * position, and the memo spares the repeated scans.
   */
  public Result pWord(int yyStart) throws IOException {
    PercColumn yyColumn = (PercColumn)column(yyStart);
    if (null == yyColumn.word)
      yyColumn.word = pWordUncached(yyStart);
    return yyColumn.word;
  }

  /**
   * A word and its trailing spacing, with no keyword check, so keywords come back as ordinary
   * words.
   */
  private Result pWordUncached(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    {
        String word;
        yyResult = pWordCharacters(yyStart);
        yyError = yyResult.select(yyError);
        if (yyResult.hasValue()) {
          {
              word = (String)yyResult.semanticValue();
              yyIndex = yyResult.index;
              yyResult = pSpacing(yyIndex);
              yyError = yyResult.select(yyError);
              if (yyResult.hasValue())
                return yyResult.createValue(word, yyError);
          }
        }
    }

    return yyError;
  }

  public Result pWordCharacters(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    // Words follow Java identifier rules: a letter or '_' first, then letters, digits, '$' or '_'.
    // No word starts with '$', which marks a global. The word ends at the first other character
    // or at end of input.
    if (-1 != character(yyStart) && '$' != character(yyStart)
        && Character.isJavaIdentifierStart((char)character(yyStart))) {
      // After the first character, the scan continues over identifier-part characters, so "t1" and
      // "a_b" are single words and "f(" stops before the "(".
      int yyRepeatedIndex = yyStart + 1;
      while (true) {
        int index = yyRepeatedIndex;
        if (-1 != character(index)) {
          if (Character.isJavaIdentifierPart((char)character(index))) {
            yyRepeatedIndex = index + 1;
            continue;
          } else
            break;
        } else
          break;
      }
      yyIndex = yyRepeatedIndex;
      {
        final String yyValue = difference(yyStart, yyIndex);
        {
        final String text = yyValue;
        return new SemanticValue(text, yyIndex, yyError);
        }
      }
    }
    return yyError.select("word characters expected", yyStart);
  }

  /**
   * Succeeds only when no character remains, consuming nothing and returning a null value. pRoot
   * relies on the last token having already skipped trailing spacing.
   */
  public Result pEOF(int yyStart) throws IOException {
    ParseError yyError = ParseError.DUMMY;
    Result yyResult;
    int yyIndex;

    if (-1 != character(yyStart)) {
      return yyError.select("EOF expected", yyStart);
    } else {
      final String yyValue = null;
      return new SemanticValue(yyValue, yyStart, yyError);
    }
  }

  /** Drop the current path from a fully-qualified name.
   * @param path The fully-qualified path.
   * @return The given path where any prefix of the current working directory is dropped.
   */
  public String dropCurrentPath(String path) {
    // Finds the length of the common prefix of path and the working directory, then cuts it off.
    // With user.dir "/work/proj", path "/work/proj/src/a.perc" and '/' as separator, i reaches 10,
    // the separator there moves it to 11, and the result is "src/a.perc".
    int i;

    int l1 = path.length();

    String dir = System.getProperty("user.dir");
    int l2 = dir.length();
    // The loop stops at the first differing character or when the directory is used up. When no
    // character matches, i stays 0 and path comes back whole.
    for (i = 0; i < l1; i++) {
      if (i >= l2 || path.charAt(i) != dir.charAt(i)) {
        break;
      }
    }

    /* Also drop a separator that follows the matched prefix. */
    if (i != 0 && i < l1 && path.charAt(i) == File.separatorChar) {
      i++;
    }

    return path.substring(i);
  }

  /** Format a parse error.
   * @param e The error.
   * @param verbose Whether to prefix the message with the file and line
   * @return The error, in <code>file:line: msg</code> format,
   * followed by a newline, the line in error, a newline,
   * and a marker indicating the position of the error.
   */
  public String formatParseError(ParseError e, Boolean verbose) throws IOException {
    // With index -1 the error has no place in the input, and only its message is returned.
    // Otherwise the report is the optional "file:line: " prefix, the message, the source line, and
    // a caret under the error; for column 5, that is four spaces then "^".
    StringBuilder b = new StringBuilder();
    if (e.index == -1) {
      b.append(e.msg);
    } else {
      Location l = location(e.index);
      if (verbose) {
        b.append(l.file);
        b.append(':');
        b.append(l.line);
        b.append(": ");
      }
      b.append(e.msg);
      b.append("\n");
      b.append(lineAt(e.index));
      b.append('\n');
      // Columns start at 1, so column - 1 spaces put the caret under the error's own character.
      for (int i = 1; i < l.column; i++) {
        b.append(' ');
      }
      b.append("^");
    }
    return b.toString();
  }

  /** Add elements to a set.
   * @param set The set.
   * @param elements The elements.
   */
  protected static final <T> void add(Set<T> set, T[] elements) {
    // Adds each array element in turn; a duplicate leaves the set unchanged.
    for (T element : elements)
      set.add(element);
  }

  /** Check if a set contains an element.
    * @param set The set.
    * @param element The element.
    */
  protected static final <T> boolean contains(Set<T> set, T element) {
    // Membership test used by pIdentifierUncached to refuse keywords.
    return set.contains(element);
  }
}
