/*
 * Parses Ristretto source text into RistrettoSyntax trees with a packrat, recursive-descent parser
 * built on the xtc ParserBase. Each pX method tries one grammar rule at a character index and
 * returns a Result: either a SemanticValue holding the value and the index just after it, or a
 * ParseError. Callers pass these indices through sequences of rules and try alternatives in a
 * fixed order, taking the first that succeeds. Rules that cache their results keep them in
 * per-index RistrettoColumn objects, so retrying a rule at the same index after backtracking
 * reuses the stored Result. Symbol, word and name rules consume trailing whitespace and comments
 * through pSpacing, and constructed nodes get start and finish positions in the shared kiama
 * Positions table. pRoot parses a whole program, and errorToMessage and formatParseError turn a
 * ParseError into a report.
 */
package ristretto.frontend;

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

import sbtrats.Action;
import sbtrats.ParserSupport;
import sbtrats.SList;

import scala.Option;
import scala.collection.immutable.List;

import xtc.parser.Column;
import xtc.parser.ParseError;
import xtc.parser.ParserBase;
import xtc.parser.Result;
import xtc.parser.SemanticValue;
import xtc.tree.Location;

/**
 * Parser for the Ristretto programming language.
 */
public final class Ristretto extends ParserBase {

    /**
     * Only the constructor that takes a Source sets source and positions. The Reader-based
     * constructors leave both null, so setLocation, errorToMessage and indexToInput need an
     * instance built from a Source.
     */
    protected Source source;
    protected Positions positions;

    /**
     * Delegates with a block size of 4095 for the base class.
     */
    public Ristretto(Source source, Positions positions) {
        this(source, 4095, positions);
    }

    public Ristretto(Source source, int blockSize, Positions positions) {
        // The base class gets the Source's reader, and its file name is the source's optional
        // name, or the empty string when the source has none.
        this(source.reader(), source.optName().isEmpty() ? "" : (String) source.optName().get(), blockSize);
        // These fields are assigned after this(...) because a delegating constructor call has to
        // come first in Java.
        this.source = source;
        this.positions = positions;
    }

    /**
     * Records a node's span in positions. The start is the line and column of character index pos.
     * The finish is the line and column of yyCount - 1, a counter kept by the base class, clamped
     * to 0 when yyCount is 0, so the finish is not taken from the node's own end index. A null
     * node is ignored, which is why callers can pass values without checking them. The
     * binary-operator levels call it again on the folded result to set that result's start to the
     * rule's start.
     */
    void setLocation(Object node, int pos) {
        if (null != node) {
            Column c = column(pos);
            positions.setStart(node, new Position(c.line, c.column, source));
            Column c2 = column(yyCount == 0 ? 0 : yyCount - 1);
            positions.setFinish(node, new Position(c2.line, c2.column, source));
        }
    }

    /**
     * Gives a new node the same start index as an existing one. It reads the start Position of
     * from and, when that Position carries an offset, passes the offset to setLocation. If from
     * has no recorded start, or its Position has no offset, nothing is recorded for to. The
     * operator actions use this so that a node such as Add(left, right) starts where its left
     * operand starts.
     */
    void copyLocation(Object to, Object from) {
        if (null != to && null != from) {
            Option opos = positions.getStart(from);
            if (!opos.isEmpty()) {
                Position pos = (Position) opos.get();
                Option loff = pos.optOffset();
                if (!loff.isEmpty()) {
                    setLocation(to, (Integer) loff.get());
                }
            }
        }
    }

    /**
     * Converts a ParseError into a kiama Message. The base class's location maps the error's
     * character index to a line and column. The error object itself becomes the key in positions,
     * with the same start and finish, so the message points at a single place in the source.
     */
    public Message errorToMessage(ParseError error) {
        Location l = location(error.index);
        Position pos = new Position(l.line, l.column, source);
        positions.setStart(error, pos);
        positions.setFinish(error, pos);
        return new Message(error, error.msg);
    }

    /**
     * The offset is passed through unchanged, so it must be a character index into the same Source
     * this parser reads.
     */
    public Input indexToInput(int offset) {
        return new Input(source, offset);
    }

    /**
     * Words that pIdentifier rejects as names. Rules that expect a keyword compare the raw pWord
     * value with hasValue, so keywords still match there. The set is static and public, so any
     * change to it affects every parser instance.
     */
    public static final Set<String> KEYWORDS = new HashSet<>();

    static {
        // Twelve entries. length and extern are among them, so neither can be used as a variable,
        // parameter or function name.
        add(KEYWORDS,
                new String[]{"boolean", "else", "extern", "false", "if", "int", "length", "new", "return", "true",
                "void", "while"});
    }

    /**
     * Memo slots for ten rules at one input index. A slot stays null until its rule is first tried
     * at that index. After that it holds the Result, success or failure, and every later call at
     * that index returns it. The slots are split into three chunk classes, each allocated the
     * first time one of its rules runs at that index.
     */
    static final class Chunk1 {
        Result fSymbol;

        Result fTyTree;

        Result fTyTreeOrVoid;

        Result fParam;

        Result fPrimary;

        Result fExp;

        Result fCall;

        Result fBlock;

        Result fBlock$$Star1;

        Result fStm;

    }


    /**
     * Second group of memo slots, holding ten rules, allocated lazily per index in the same way as
     * Chunk1.
     */
    static final class Chunk2 {
        Result fStm$$Plus1;

        Result fName;

        Result fExpLevel5;

        Result fExpLevel5$$Star1;

        Result fExpLevel1;

        Result fExpLevel1$$Plus1;

        Result fExpLevel6;

        Result fExpLevel6$$Star1;

        Result fExpLevel2;

        Result fExpLevel7;

    }


    /**
     * Third group of memo slots, including the one for pWord, which is the most reused rule.
     */
    static final class Chunk3 {
        Result fExpLevel7$$Star1;

        Result fExpLevel3;

        Result fExpLevel3$$Star1;

        Result fExpLevel4;

        Result fExpLevel4$$Star1;

        Result fWord;

    }


    /**
     * The per-index record that column(index) returns. newColumn makes the base class create this
     * subtype, which is what lets the memoizing rules cast column(yyStart) to RistrettoColumn.
     * Each chunk field starts null.
     */
    static final class RistrettoColumn extends Column {
        Chunk1 chunk1;
        Chunk2 chunk2;
        Chunk3 chunk3;
    }
    
    /**
     * These constructors leave source and positions null. Only parsing that records no locations
     * can run on an instance built this way.
     */
    public Ristretto(Reader in, String fname) {
        super(in, fname);
    }
    
    public Ristretto(Reader in, String fname, int blockSize) {
        super(in, fname, blockSize);
    }
    
    /**
     * Called by the base class whenever it creates a column. Returning RistrettoColumn here makes
     * the (RistrettoColumn) casts in the memoizing rules valid.
     */
    @Override
    protected Column newColumn() {
        return new RistrettoColumn();
    }
    
    /**
     * Memoizing wrapper, the pattern every cached rule in this class follows. It gets the column
     * for yyStart, allocates the chunk if it is missing, and computes the rule only when its slot
     * is null. Failures are cached as well, so a symbol that fails at an index is never scanned
     * again there. Many alternatives call pSymbol at the same index and test the text with
     * different hasValue strings, so this cache means the characters at each index are scanned
     * once.
     */
    private Result pSymbol(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fSymbol) {
            yyColumn.chunk1.fSymbol = pSymbol$1(yyStart);
        }
        return yyColumn.chunk1.fSymbol;
    }
    
    private Result pSymbol$1(final int yyStart) throws IOException {
        // yyError starts as the ParseError.DUMMY placeholder. Each select call folds in a new
        // candidate error; in xtc, select prefers the error that lies further into the input,
        // which is what makes the reported error point at the deepest failure.
        ParseError yyError = ParseError.DUMMY;
        
        // Reads one operator or punctuation token, then skips spacing. The token text itself is
        // the value, so callers test it with hasValue("(") and similar checks instead of having
        // one rule per symbol.
        Result yyResult = pSymbolCharacters(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            String symbol = (String) yyResult.semanticValue();
            Result yyResult1 = pSpacing(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                // createValue keeps yyResult1's index, which is after the spacing, so callers
                // continue at the next token.
                return yyResult1.createValue(symbol, yyError1);
            }
        }
        
        return yyError1;
    }
    
    /**
     * Maps the character at yyStart to a symbol string. Where one character can begin two symbols,
     * the longer match wins: '<' followed by '=' gives "<=" and ends two characters later, while
     * '<' followed by anything else gives "<" and ends one character later. So a <= b is never
     * read as < followed by =. A lone '&' or '|', a character not in the switch, and end of input
     * all end in the error below.
     */
    private Result pSymbolCharacters(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            switch (yyC) {
              case '!':
                {
                    // yyCount2 is the index just after '!'. "!=" ends one character further on,
                    // and a plain "!" ends at yyCount2, so the character after it is read again
                    // later as its own token.
                    int yyCount2 = yyCount1;
                    int yyC1 = character(yyCount2);
                    if (-1 != yyC1) {
                        int yyCount3 = yyCount2 + 1;
                        if ('=' == yyC1) {
                            return new SemanticValue("!=", yyCount3, yyError);
                        }
                    }
                    return new SemanticValue("!", yyCount2, yyError);
                }
              case '%':
                return new SemanticValue("%", yyCount1, yyError);
              // '&' only ever appears as part of "&&". Otherwise break leads to the "symbol
              // characters expected" error at yyStart. The same holds for '|' and "||" below.
              case '&':
                {
                    int yyC1 = character(yyCount1);
                    if (-1 != yyC1) {
                        int yyCount2 = yyCount1 + 1;
                        if ('&' == yyC1) {
                            return new SemanticValue("&&", yyCount2, yyError);
                        }
                    }
                    break;
                }
              case '(':
                return new SemanticValue("(", yyCount1, yyError);
              case ')':
                return new SemanticValue(")", yyCount1, yyError);
              case '*':
                return new SemanticValue("*", yyCount1, yyError);
              case '+':
                return new SemanticValue("+", yyCount1, yyError);
              case ',':
                return new SemanticValue(",", yyCount1, yyError);
              case '-':
                return new SemanticValue("-", yyCount1, yyError);
              case '.':
                return new SemanticValue(".", yyCount1, yyError);
              case '/':
                return new SemanticValue("/", yyCount1, yyError);
              case ';':
                return new SemanticValue(";", yyCount1, yyError);
              case '<':
                {
                    int yyCount2 = yyCount1;
                    int yyC1 = character(yyCount2);
                    if (-1 != yyC1) {
                        int yyCount3 = yyCount2 + 1;
                        if ('=' == yyC1) {
                            return new SemanticValue("<=", yyCount3, yyError);
                        }
                    }
                    return new SemanticValue("<", yyCount2, yyError);
                }
              case '=':
                {
                    int yyCount2 = yyCount1;
                    int yyC1 = character(yyCount2);
                    if (-1 != yyC1) {
                        int yyCount3 = yyCount2 + 1;
                        if ('=' == yyC1) {
                            return new SemanticValue("==", yyCount3, yyError);
                        }
                    }
                    return new SemanticValue("=", yyCount2, yyError);
                }
              case '>':
                {
                    int yyCount2 = yyCount1;
                    int yyC1 = character(yyCount2);
                    if (-1 != yyC1) {
                        int yyCount3 = yyCount2 + 1;
                        if ('=' == yyC1) {
                            return new SemanticValue(">=", yyCount3, yyError);
                        }
                    }
                    return new SemanticValue(">", yyCount2, yyError);
                }
              case '[':
                return new SemanticValue("[", yyCount1, yyError);
              case '\\':
                return new SemanticValue("\\", yyCount1, yyError);
              case ']':
                return new SemanticValue("]", yyCount1, yyError);
              case '{':
                return new SemanticValue("{", yyCount1, yyError);
              case '|':
                {
                    int yyC1 = character(yyCount1);
                    if (-1 != yyC1) {
                        int yyCount2 = yyCount1 + 1;
                        if ('|' == yyC1) {
                            return new SemanticValue("||", yyCount2, yyError);
                        }
                    }
                    break;
                }
              case '}':
                return new SemanticValue("}", yyCount1, yyError);
              default:
                break;
            }
        }
        
        // Every failure is reported at yyStart, the index of the character that was not
        // recognized.
        return yyError.select("symbol characters expected", yyStart);
    }
    
    /**
     * Entry rule for a whole program: leading spacing, one or more definitions, then end of input.
     * Each definition is added to the front of defs as it is found, and the list is reversed once
     * at the end, so Root keeps source order while each step costs constant time. Input with no
     * definitions fails, even if it is only whitespace and comments, because yyRepeated stays
     * false. Text left after the last definition that parses makes pEOF fail, and the whole
     * program fails with it.
     */
    public Result pRoot(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        // pSpacing returns a value on every path, so this branch is always taken. Its only job
        // here is to skip whitespace and comments before the first definition.
        Result yyResult = pSpacing(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            int yyIndex = yyResult.index;
            boolean yyRepeated = false;
            List defs = SList.empty();
            // Stops at the first index where pDef fails. yyError1 keeps the errors from these
            // attempts, so when pEOF fails next, the reported error can come from the definition
            // that broke off rather than from pEOF.
            while (true) {
                Result yyResult1 = pDef(yyIndex);
                yyError1 = yyResult1.select(yyError1);
                if (!yyResult1.hasValue()) {
                    break;
                }
                RistrettoSyntax.Def def = (RistrettoSyntax.Def) yyResult1.semanticValue();
                yyIndex = yyResult1.index;
                yyRepeated = true;
                defs = SList.create(def, defs);
            }
            if (yyRepeated) {
                List defs1 = SList.reverse(defs);
                Result yyResult1 = pEOF(yyIndex);
                yyError1 = yyResult1.select(yyError1);
                if (yyResult1.hasValue()) {
                    RistrettoSyntax.Root root = new RistrettoSyntax.Root(defs1);
                    // instanceof Object is false only for null, so for a freshly constructed node
                    // this test always passes. The same test follows every node construction in
                    // this class.
                    if (root instanceof Object) {
                        setLocation(root, yyStart);
                    }
                    return yyResult1.createValue(root, yyError1);
                }
            }
            return yyError1;
        }
        
        return yyError1;
    }
    
    /**
     * Tries a function definition first and an extern definition second, and returns the first
     * that succeeds. For valid input the order does not change the result. An extern definition
     * starts with the keyword extern, and pTyTreeOrVoid inside pFunDef never accepts that word.
     */
    public Result pDef(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pFunDef(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            return yyResult.createValue(yyResult.semanticValue(), yyError1);
        }
        
        Result yyResult1 = pExternDef(yyStart);
        ParseError yyError2 = yyResult1.select(yyError1);
        if (yyResult1.hasValue()) {
            return yyResult1.createValue(yyResult1.semanticValue(), yyError2);
        }
        
        return yyError2;
    }
    
    /**
     * Parses a return type or void, a name, a parenthesized parameter list and a block body, as in
     * int f(int a, boolean[] b) { ... }. The parameter list may be empty because psep28x27 falls
     * back to an empty list. The FunDef's start is yyStart, the first character of the return
     * type.
     */
    public Result pFunDef(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pTyTreeOrVoid(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.TyTree tree = (RistrettoSyntax.TyTree) yyResult.semanticValue();
            Result yyResult1 = pName(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                String name = (String) yyResult1.semanticValue();
                int yyIndex = yyResult1.index;
                Result yyResult2 = pSymbol(yyIndex);
                // A wrong symbol is not merged in from pSymbol. Instead it is reported as the more
                // specific "'(' expected" at yyIndex, just after the name and its spacing.
                if (yyResult2.hasValue("(")) {
                    Result yyResult3 = psep28x27(yyResult2.index);
                    yyError1 = yyResult3.select(yyError1);
                    if (yyResult3.hasValue()) {
                        List params = (List) yyResult3.semanticValue();
                        int yyIndex1 = yyResult3.index;
                        Result yyResult4 = pSymbol(yyIndex1);
                        if (yyResult4.hasValue(")")) {
                            Result yyResult5 = pBlock(yyResult4.index);
                            yyError1 = yyResult5.select(yyError1);
                            if (yyResult5.hasValue()) {
                                RistrettoSyntax.Stm body = (RistrettoSyntax.Stm) yyResult5.semanticValue();
                                RistrettoSyntax.FunDef def = new RistrettoSyntax.FunDef(tree, name, params, body);
                                if (def instanceof Object) {
                                    setLocation(def, yyStart);
                                }
                                return yyResult5.createValue(def, yyError1);
                            }
                        } else {
                            yyError1 = yyError1.select("')' expected", yyIndex1);
                        }
                    }
                } else {
                    yyError1 = yyError1.select("'(' expected", yyIndex);
                }
            }
        }
        
        return yyError1;
    }
    
    /**
     * Parses extern, a return type or void, a name, a parenthesized parameter list and a
     * semicolon, with no body, as in extern void print(int x);. Unlike pFunDef, it adds the
     * rule-level "extern def expected" error at yyStart on every failure path, including when the
     * first word is not extern.
     */
    public Result pExternDef(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pWord(yyStart);
        if (yyResult.hasValue("extern")) {
            Result yyResult1 = pTyTreeOrVoid(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.TyTree tree = (RistrettoSyntax.TyTree) yyResult1.semanticValue();
                Result yyResult2 = pName(yyResult1.index);
                yyError = yyResult2.select(yyError);
                if (yyResult2.hasValue()) {
                    String name = (String) yyResult2.semanticValue();
                    int yyIndex = yyResult2.index;
                    Result yyResult3 = pSymbol(yyIndex);
                    if (yyResult3.hasValue("(")) {
                        Result yyResult4 = psep32x36(yyResult3.index);
                        yyError = yyResult4.select(yyError);
                        if (yyResult4.hasValue()) {
                            List params = (List) yyResult4.semanticValue();
                            int yyIndex1 = yyResult4.index;
                            Result yyResult5 = pSymbol(yyIndex1);
                            if (yyResult5.hasValue(")")) {
                                int yyIndex2 = yyResult5.index;
                                Result yyResult6 = pSymbol(yyIndex2);
                                // The closing semicolon is required; without it the definition
                                // fails with "';' expected" at the index just after ')'.
                                if (yyResult6.hasValue(";")) {
                                    RistrettoSyntax.ExternDef def = new RistrettoSyntax.ExternDef(tree, name, params);
                                    if (def instanceof Object) {
                                        setLocation(def, yyStart);
                                    }
                                    return yyResult6.createValue(def, yyError);
                                }
                                yyError = yyError.select("';' expected", yyIndex2);
                            } else {
                                yyError = yyError.select("')' expected", yyIndex1);
                            }
                        }
                    } else {
                        yyError = yyError.select("'(' expected", yyIndex);
                    }
                }
            }
        }
        
        return yyError.select("extern def expected", yyStart);
    }
    
    /**
     * Cached because parameters, typed variable definitions, new expressions and return types all
     * try a type at the same index.
     */
    public Result pTyTree(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fTyTree) {
            yyColumn.chunk1.fTyTree = pTyTree$1(yyStart);
        }
        return yyColumn.chunk1.fTyTree;
    }
    
    /**
     * Parses int or boolean followed by zero or more [] pairs. With pairs, the bracket text is
     * counted and wrapped: for int[][], pBrackets returns "[][]", countBrackets gives 2, and the
     * result is MultiArrayTyTree(IntTyTree, 2). pBrackets reads raw characters, so spaces may come
     * before the first [ (pWord has already consumed them) but not inside or between pairs. For
     * example, int[ ] yields just int and leaves [ ] unparsed.
     */
    private Result pTyTree$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pBaseTyTree(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.TyTree tree = (RistrettoSyntax.TyTree) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            Result yyResult1 = pBrackets(yyIndex);
            ParseError yyError2 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                String brackets = (String) yyResult1.semanticValue();
                Result yyResult2 = pSpacing(yyResult1.index);
                yyError2 = yyResult2.select(yyError2);
                if (yyResult2.hasValue()) {
                    RistrettoSyntax.MultiArrayTyTree tree1 = new RistrettoSyntax.MultiArrayTyTree(tree,
                            countBrackets(brackets));
                    if (tree1 instanceof Object) {
                        setLocation(tree1, yyStart);
                    }
                    return yyResult2.createValue(tree1, yyError2);
                }
            }
            // With no brackets, the plain base tree is returned at yyIndex, just after the base
            // word and its spacing. The error value carries the "'[' expected" note from
            // pBrackets.
            return new SemanticValue(tree, yyIndex, yyError2);
        }
        
        return yyError1;
    }
    
    /**
     * Consumes one or more adjacent "[]" pairs straight from the input, with no spacing allowed,
     * and returns the matched text. The loop ends at the first index that is not '[' followed by
     * ']'. yyError1 is assigned on both exits before break, so it is always set when returned.
     * With zero pairs the method fails.
     */
    public Result pBrackets(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyCount1 = yyStart;
        boolean yyRepeated = false;
        ParseError yyError1;
        while (true) {
            int yyCount3 = yyCount1;
            if ('[' != character(yyCount3)) {
                yyError1 = yyError.select("'[' expected", yyCount3);
                break;
            }
            // yyCount1 moves forward by two only after both characters match. A '[' followed by
            // anything else, as in int[3], leaves yyCount1 before the '[' and ends the loop.
            int yyCount4 = yyCount1 + 1;
            int yyCount5 = yyCount4;
            if (']' != character(yyCount5)) {
                yyError1 = yyError.select("']' expected", yyCount5);
                break;
            }
            yyCount1 = yyCount4 + 1;
            yyRepeated = true;
        }
        if (yyRepeated) {
            String brackets = difference(yyStart, yyCount1);
            return new SemanticValue(brackets, yyCount1, yyError1);
        }
        
        return yyError1;
    }
    
    public Result pTyTreeOrVoid(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fTyTreeOrVoid) {
            yyColumn.chunk1.fTyTreeOrVoid = pTyTreeOrVoid$1(yyStart);
        }
        return yyColumn.chunk1.fTyTreeOrVoid;
    }
    
    /**
     * A real type is tried before void. void is a keyword and is neither int nor boolean, so
     * pTyTree always fails on it, and the order does not change results. Only pFunDef and
     * pExternDef call this rule, so parameters and variable definitions, which use pTyTree, can
     * never be void.
     */
    private Result pTyTreeOrVoid$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pTyTree(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            return yyResult.createValue(yyResult.semanticValue(), yyError1);
        }
        
        Result yyResult1 = pWord(yyStart);
        if (yyResult1.hasValue("void")) {
            RistrettoSyntax.VoidTyTree tree = new RistrettoSyntax.VoidTyTree();
            if (tree instanceof Object) {
                setLocation(tree, yyStart);
            }
            return yyResult1.createValue(tree, yyError1);
        }
        
        return yyError1.select("ty tree or void expected", yyStart);
    }
    
    /**
     * Both alternatives call pWord at the same index, and the second call gets the cached word, so
     * the text is scanned once. The word must equal int or boolean exactly. Because pWord reads a
     * full identifier, integer or booleans is a longer word and matches neither.
     */
    public Result pBaseTyTree(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pWord(yyStart);
        if (yyResult.hasValue("int")) {
            RistrettoSyntax.IntTyTree tree = new RistrettoSyntax.IntTyTree();
            if (tree instanceof Object) {
                setLocation(tree, yyStart);
            }
            return yyResult.createValue(tree, yyError);
        }
        
        Result yyResult1 = pWord(yyStart);
        if (yyResult1.hasValue("boolean")) {
            RistrettoSyntax.BooleanTyTree tree = new RistrettoSyntax.BooleanTyTree();
            if (tree instanceof Object) {
                setLocation(tree, yyStart);
            }
            return yyResult1.createValue(tree, yyError);
        }
        
        return yyError.select("base ty tree expected", yyStart);
    }
    
    public Result pParam(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fParam) {
            yyColumn.chunk1.fParam = pParam$1(yyStart);
        }
        return yyColumn.chunk1.fParam;
    }
    
    /**
     * A parameter is a type followed by a name. For example, int[] xs gives
     * Param(MultiArrayTyTree(IntTyTree, 1), "xs"). The node starts at the type.
     */
    private Result pParam$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pTyTree(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.TyTree tree = (RistrettoSyntax.TyTree) yyResult.semanticValue();
            Result yyResult1 = pName(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                String name = (String) yyResult1.semanticValue();
                RistrettoSyntax.Param param = new RistrettoSyntax.Param(tree, name);
                if (param instanceof Object) {
                    setLocation(param, yyStart);
                }
                return yyResult1.createValue(param, yyError1);
            }
        }
        
        return yyError1;
    }
    
    public Result pPrimary(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fPrimary) {
            yyColumn.chunk1.fPrimary = pPrimary$1(yyStart);
        }
        return yyColumn.chunk1.fPrimary;
    }
    
    /**
     * Tries the primary forms in this order and returns the first that succeeds: array literal,
     * string literal, digits, true, false, call, variable, then parenthesized expression. Call
     * must come before variable because both start with a name; trying the name first would
     * succeed on f and leave (args) unparsed. true and false are keywords, so pName would refuse
     * them even if they came later. Each failed alternative's error is passed on to the next, and
     * the last failure adds "primary expected" at yyStart.
     */
    private Result pPrimary$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("{")) {
            // psep61x9 needs at least one expression, so {} is not an array literal. {1, 2} gives
            // an ArrayLit with two IntLit elements.
            Result yyResult1 = psep61x9(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                List elems = (List) yyResult1.semanticValue();
                int yyIndex = yyResult1.index;
                Result yyResult2 = pSymbol(yyIndex);
                if (yyResult2.hasValue("}")) {
                    RistrettoSyntax.ArrayLit lit = new RistrettoSyntax.ArrayLit(elems);
                    if (lit instanceof Object) {
                        setLocation(lit, yyStart);
                    }
                    return yyResult2.createValue(lit, yyError);
                }
                yyError = yyError.select("'}' expected", yyIndex);
            }
        }
        
        // The literal's text keeps its surrounding quotes and its escapes exactly as written, and
        // StringLit receives it as is. This parser does not unescape it.
        Result yyResult1 = pStringLiteral(yyStart);
        ParseError yyError1 = yyResult1.select(yyError);
        if (yyResult1.hasValue()) {
            String text = (String) yyResult1.semanticValue();
            Result yyResult2 = pSpacing(yyResult1.index);
            yyError1 = yyResult2.select(yyError1);
            if (yyResult2.hasValue()) {
                RistrettoSyntax.StringLit lit = new RistrettoSyntax.StringLit(text);
                if (lit instanceof Object) {
                    setLocation(lit, yyStart);
                }
                return yyResult2.createValue(lit, yyError1);
            }
        }
        
        Result yyResult2 = pDigits(yyStart);
        ParseError yyError2 = yyResult2.select(yyError1);
        if (yyResult2.hasValue()) {
            String digits = (String) yyResult2.semanticValue();
            Result yyResult3 = pSpacing(yyResult2.index);
            yyError2 = yyResult3.select(yyError2);
            if (yyResult3.hasValue()) {
                // Long.parseLong only sees ASCII digits here, so leading zeros are fine: 007 is 7.
                // A run of digits above 9223372036854775807 makes parseLong throw
                // NumberFormatException, which leaves the parser as an exception instead of
                // becoming a ParseError. There is no sign: -5 is parsed as Neg(IntLit(5)) in
                // pExpLevel2$1.
                RistrettoSyntax.IntLit lit = new RistrettoSyntax.IntLit(Long.parseLong(digits));
                if (lit instanceof Object) {
                    setLocation(lit, yyStart);
                }
                return yyResult3.createValue(lit, yyError2);
            }
        }
        
        Result yyResult3 = pWord(yyStart);
        // pWord at yyStart is cached, so checking true and then false reuses one scan. A word that
        // only begins with true, such as trueish, does not match and is later read as a variable.
        if (yyResult3.hasValue("true")) {
            RistrettoSyntax.True trueLit = new RistrettoSyntax.True();
            if (trueLit instanceof Object) {
                setLocation(trueLit, yyStart);
            }
            return yyResult3.createValue(trueLit, yyError2);
        }
        
        Result yyResult4 = pWord(yyStart);
        if (yyResult4.hasValue("false")) {
            RistrettoSyntax.False falseLit = new RistrettoSyntax.False();
            if (falseLit instanceof Object) {
                setLocation(falseLit, yyStart);
            }
            return yyResult4.createValue(falseLit, yyError2);
        }
        
        Result yyResult5 = pCall(yyStart);
        ParseError yyError3 = yyResult5.select(yyError2);
        if (yyResult5.hasValue()) {
            return yyResult5.createValue(yyResult5.semanticValue(), yyError3);
        }
        
        // Reached only when the call alternative failed, so a name here is a plain variable
        // reference.
        Result yyResult6 = pName(yyStart);
        ParseError yyError4 = yyResult6.select(yyError3);
        if (yyResult6.hasValue()) {
            String name = (String) yyResult6.semanticValue();
            RistrettoSyntax.Var var = new RistrettoSyntax.Var(name);
            if (var instanceof Object) {
                setLocation(var, yyStart);
            }
            return yyResult6.createValue(var, yyError4);
        }
        
        // Parentheses only group. The inner expression is returned with no node for the
        // parentheses and keeps its own location.
        Result yyResult7 = pSymbol(yyStart);
        if (yyResult7.hasValue("(")) {
            Result yyResult8 = pExp(yyResult7.index);
            yyError4 = yyResult8.select(yyError4);
            if (yyResult8.hasValue()) {
                RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult8.semanticValue();
                int yyIndex = yyResult8.index;
                Result yyResult9 = pSymbol(yyIndex);
                if (yyResult9.hasValue(")")) {
                    return yyResult9.createValue(exp, yyError4);
                }
                yyError4 = yyError4.select("')' expected", yyIndex);
            }
        }
        
        return yyError4.select("primary expected", yyStart);
    }
    
    public Result pExp(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fExp) {
            yyColumn.chunk1.fExp = pExp$1(yyStart);
        }
        return yyColumn.chunk1.fExp;
    }
    
    /**
     * An expression is a level 8 expression. The levels run from 8 (||, loosest) through 7 (&&), 6
     * (== !=), 5 (< <= > >=), 4 (+ -), 3 (* / %), 2 (prefix - and !) and 1 (.length and indexing)
     * down to 0 (new and primaries). Each level's operands are parsed at the next tighter level.
     * For a + b * c, level 4 sees the operands a and b * c because level 3 has already parsed the
     * product.
     */
    private Result pExp$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel8(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            return yyResult.createValue(yyResult.semanticValue(), yyError1);
        }
        
        return yyError1;
    }
    
    public Result pCall(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fCall) {
            yyColumn.chunk1.fCall = pCall$1(yyStart);
        }
        return yyColumn.chunk1.fCall;
    }
    
    /**
     * Parses name(args) with zero or more comma-separated arguments: f() gives Call("f", empty
     * list) and f(x, 1) gives a two-element list. A name followed by anything other than ( fails
     * early with "'(' expected". The cached result is shared by pPrimary and by the call-statement
     * alternative in pStm, which both try it at the same index.
     */
    private Result pCall$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pName(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            String name = (String) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            Result yyResult1 = pSymbol(yyIndex);
            if (yyResult1.hasValue("(")) {
                Result yyResult2 = psep94x14(yyResult1.index);
                yyError1 = yyResult2.select(yyError1);
                if (yyResult2.hasValue()) {
                    List args = (List) yyResult2.semanticValue();
                    int yyIndex1 = yyResult2.index;
                    Result yyResult3 = pSymbol(yyIndex1);
                    if (yyResult3.hasValue(")")) {
                        RistrettoSyntax.Call call = new RistrettoSyntax.Call(name, args);
                        if (call instanceof Object) {
                            setLocation(call, yyStart);
                        }
                        return yyResult3.createValue(call, yyError1);
                    }
                    yyError1 = yyError1.select("')' expected", yyIndex1);
                }
            } else {
                yyError1 = yyError1.select("'(' expected", yyIndex);
            }
        }
        
        return yyError1;
    }
    
    public Result pBlock(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fBlock) {
            yyColumn.chunk1.fBlock = pBlock$1(yyStart);
        }
        return yyColumn.chunk1.fBlock;
    }
    
    /**
     * Parses { statements } with zero or more statements, so {} is a Block with an empty list. The
     * rule-level "block expected" error is added at yyStart on every failure, on top of more
     * specific ones such as "'}' expected" at the first token that is not a statement.
     */
    private Result pBlock$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("{")) {
            Result yyResult1 = pBlock$$Star1(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                List stms = (List) yyResult1.semanticValue();
                int yyIndex = yyResult1.index;
                Result yyResult2 = pSymbol(yyIndex);
                if (yyResult2.hasValue("}")) {
                    RistrettoSyntax.Block block = new RistrettoSyntax.Block(stms);
                    if (block instanceof Object) {
                        setLocation(block, yyStart);
                    }
                    return yyResult2.createValue(block, yyError);
                }
                yyError = yyError.select("'}' expected", yyIndex);
            }
        }
        
        return yyError.select("block expected", yyStart);
    }
    
    private Result pBlock$$Star1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fBlock$$Star1) {
            yyColumn.chunk1.fBlock$$Star1 = pBlock$$Star1$1(yyStart);
        }
        return yyColumn.chunk1.fBlock$$Star1;
    }
    
    /**
     * Zero or more statements by right recursion. A statement at yyStart is followed by the list
     * for the rest, and the result is that statement placed in front of the list, so the order is
     * source order with no reversing. When no statement parses, an empty list is returned at
     * yyStart, so this rule never fails. Each statement adds one level of Java recursion, so the
     * number of statements in one block is limited by stack depth.
     */
    private Result pBlock$$Star1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pStm(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Stm stm = (RistrettoSyntax.Stm) yyResult.semanticValue();
            Result yyResult1 = pBlock$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(SList.create(stm, (List) yyResult1.semanticValue()), yyError1);
            }
        }
        
        List stms = SList.empty();
        return new SemanticValue(stms, yyStart, yyError1);
    }
    
    public Result pStm(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk1) {
            yyColumn.chunk1 = new Chunk1();
        }
        if (null == yyColumn.chunk1.fStm) {
            yyColumn.chunk1.fStm = pStm$1(yyStart);
        }
        return yyColumn.chunk1.fStm;
    }
    
    /**
     * Tries the statement forms in this order: if, while, return, block, call followed by ;, name
     * = exp;, type name = exp;, and primary[indices] = exp;. The order settles overlapping
     * prefixes. x = 1; fails the call at = and then matches the name assignment. int x = 1; skips
     * the name assignment only because int is a keyword, which makes pName fail. a[i] = 2; fails
     * the name assignment at [ and is matched by the last alternative.
     */
    private Result pStm$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pWord(yyStart);
        if (yyResult.hasValue("if")) {
            int yyIndex = yyResult.index;
            Result yyResult1 = pSymbol(yyIndex);
            if (yyResult1.hasValue("(")) {
                Result yyResult2 = pExp(yyResult1.index);
                yyError = yyResult2.select(yyError);
                if (yyResult2.hasValue()) {
                    RistrettoSyntax.Exp cond = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                    int yyIndex1 = yyResult2.index;
                    Result yyResult3 = pSymbol(yyIndex1);
                    if (yyResult3.hasValue(")")) {
                        // The then branch is parsed with pStm, and an if statement there tries its
                        // own else first. So in if (a) if (b) s1 else s2, the else belongs to the
                        // inner if.
                        Result yyResult4 = pStm(yyResult3.index);
                        yyError = yyResult4.select(yyError);
                        if (yyResult4.hasValue()) {
                            RistrettoSyntax.Stm thenStm = (RistrettoSyntax.Stm) yyResult4.semanticValue();
                            int yyIndex2 = yyResult4.index;
                            int yyCount1 = yyIndex2;
                            Result yyResult5 = pWord(yyCount1);
                            ParseError yyError1;
                            // Without else, the result is an IfThen ending at yyIndex2, just after
                            // the then branch. If else is present but its branch fails, the code
                            // also falls back to IfThen and leaves else for the enclosing rule,
                            // where it is not a statement.
                            if (yyResult5.hasValue("else")) {
                                Result yyResult6 = pStm(yyResult5.index);
                                yyError1 = yyResult6.select(yyError);
                                if (yyResult6.hasValue()) {
                                    RistrettoSyntax.Stm elseStm = (RistrettoSyntax.Stm) yyResult6.semanticValue();
                                    RistrettoSyntax.IfElse ifElse = new RistrettoSyntax.IfElse(cond, thenStm, elseStm);
                                    if (ifElse instanceof Object) {
                                        setLocation(ifElse, yyStart);
                                    }
                                    return yyResult6.createValue(ifElse, yyError1);
                                }
                            } else {
                                yyError1 = yyError.select("'else' expected", yyCount1);
                            }
                            RistrettoSyntax.IfThen ifThen = new RistrettoSyntax.IfThen(cond, thenStm);
                            if (ifThen instanceof Object) {
                                setLocation(ifThen, yyStart);
                            }
                            return new SemanticValue(ifThen, yyIndex2, yyError1);
                        }
                    } else {
                        yyError = yyError.select("')' expected", yyIndex1);
                    }
                }
            } else {
                yyError = yyError.select("'(' expected", yyIndex);
            }
        }
        
        Result yyResult1 = pWord(yyStart);
        // while (cond) body, where body is any single statement, a block included. The node starts
        // at the while keyword.
        if (yyResult1.hasValue("while")) {
            int yyIndex = yyResult1.index;
            Result yyResult2 = pSymbol(yyIndex);
            if (yyResult2.hasValue("(")) {
                Result yyResult3 = pExp(yyResult2.index);
                yyError = yyResult3.select(yyError);
                if (yyResult3.hasValue()) {
                    RistrettoSyntax.Exp cond = (RistrettoSyntax.Exp) yyResult3.semanticValue();
                    int yyIndex1 = yyResult3.index;
                    Result yyResult4 = pSymbol(yyIndex1);
                    if (yyResult4.hasValue(")")) {
                        Result yyResult5 = pStm(yyResult4.index);
                        yyError = yyResult5.select(yyError);
                        if (yyResult5.hasValue()) {
                            RistrettoSyntax.Stm body = (RistrettoSyntax.Stm) yyResult5.semanticValue();
                            RistrettoSyntax.While whileStm = new RistrettoSyntax.While(cond, body);
                            if (whileStm instanceof Object) {
                                setLocation(whileStm, yyStart);
                            }
                            return yyResult5.createValue(whileStm, yyError);
                        }
                    } else {
                        yyError = yyError.select("')' expected", yyIndex1);
                    }
                }
            } else {
                yyError = yyError.select("'(' expected", yyIndex);
            }
        }
        
        Result yyResult2 = pWord(yyStart);
        // The expression is optional. return; gives Return(None), because Scala's
        // Option.apply(null) is None, and return x; gives Return(Some(x)). When no expression
        // parses, yyIndex stays just after return, and the next token must be ;.
        if (yyResult2.hasValue("return")) {
            int yyIndex = yyResult2.index;
            RistrettoSyntax.Exp value = null;
            Result yyResult3 = pExp(yyIndex);
            ParseError yyError1 = yyResult3.select(yyError, yyIndex);
            if (yyResult3.hasValue()) {
                RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult3.semanticValue();
                yyIndex = yyResult3.index;
                value = exp;
            }
            RistrettoSyntax.Exp exp = value;
            int yyCount1 = yyIndex;
            Result yyResult4 = pSymbol(yyCount1);
            if (yyResult4.hasValue(";")) {
                RistrettoSyntax.Return returnStm = new RistrettoSyntax.Return(Option.apply(exp));
                if (returnStm instanceof Object) {
                    setLocation(returnStm, yyStart);
                }
                return yyResult4.createValue(returnStm, yyError1);
            }
            yyError = yyError1.select("';' expected", yyCount1);
        }
        
        Result yyResult3 = pBlock(yyStart);
        ParseError yyError1 = yyResult3.select(yyError);
        if (yyResult3.hasValue()) {
            return yyResult3.createValue(yyResult3.semanticValue(), yyError1);
        }
        
        // A call becomes a statement only when followed by ;. For example, f(x); becomes
        // CallStm(Call("f", [x])). No other expression can stand alone as a statement.
        Result yyResult4 = pCall(yyStart);
        ParseError yyError2 = yyResult4.select(yyError1);
        if (yyResult4.hasValue()) {
            RistrettoSyntax.Exp call = (RistrettoSyntax.Exp) yyResult4.semanticValue();
            int yyIndex = yyResult4.index;
            Result yyResult5 = pSymbol(yyIndex);
            if (yyResult5.hasValue(";")) {
                RistrettoSyntax.CallStm stm = new RistrettoSyntax.CallStm(call);
                if (stm instanceof Object) {
                    setLocation(stm, yyStart);
                }
                return yyResult5.createValue(stm, yyError2);
            }
            yyError2 = yyError2.select("';' expected", yyIndex);
        }
        
        // Assignment to a plain name. A name followed by [ fails here with "'=' expected" and is
        // tried again below as an indexed assignment.
        Result yyResult5 = pName(yyStart);
        ParseError yyError3 = yyResult5.select(yyError2);
        if (yyResult5.hasValue()) {
            String name = (String) yyResult5.semanticValue();
            int yyIndex = yyResult5.index;
            Result yyResult6 = pSymbol(yyIndex);
            if (yyResult6.hasValue("=")) {
                Result yyResult7 = pExp(yyResult6.index);
                yyError3 = yyResult7.select(yyError3);
                if (yyResult7.hasValue()) {
                    RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult7.semanticValue();
                    int yyIndex1 = yyResult7.index;
                    Result yyResult8 = pSymbol(yyIndex1);
                    if (yyResult8.hasValue(";")) {
                        RistrettoSyntax.Assign assign = new RistrettoSyntax.Assign(name, exp);
                        if (assign instanceof Object) {
                            setLocation(assign, yyStart);
                        }
                        return yyResult8.createValue(assign, yyError3);
                    }
                    yyError3 = yyError3.select("';' expected", yyIndex1);
                }
            } else {
                yyError3 = yyError3.select("'=' expected", yyIndex);
            }
        }
        
        // A typed definition always needs an initializer. int x; fails at ; with "'=' expected".
        Result yyResult6 = pTyTree(yyStart);
        ParseError yyError4 = yyResult6.select(yyError3);
        if (yyResult6.hasValue()) {
            RistrettoSyntax.TyTree tree = (RistrettoSyntax.TyTree) yyResult6.semanticValue();
            Result yyResult7 = pName(yyResult6.index);
            yyError4 = yyResult7.select(yyError4);
            if (yyResult7.hasValue()) {
                String name = (String) yyResult7.semanticValue();
                int yyIndex = yyResult7.index;
                Result yyResult8 = pSymbol(yyIndex);
                if (yyResult8.hasValue("=")) {
                    Result yyResult9 = pExp(yyResult8.index);
                    yyError4 = yyResult9.select(yyError4);
                    if (yyResult9.hasValue()) {
                        RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult9.semanticValue();
                        int yyIndex1 = yyResult9.index;
                        Result yyResult10 = pSymbol(yyIndex1);
                        if (yyResult10.hasValue(";")) {
                            RistrettoSyntax.VarDefStm stm = new RistrettoSyntax.VarDefStm(tree, name, exp);
                            if (stm instanceof Object) {
                                setLocation(stm, yyStart);
                            }
                            return yyResult10.createValue(stm, yyError4);
                        }
                        yyError4 = yyError4.select("';' expected", yyIndex1);
                    }
                } else {
                    yyError4 = yyError4.select("'=' expected", yyIndex);
                }
            }
        }
        
        // The indexed assignment starts from any primary, not only a name. So f()[0] = 1; parses,
        // and (a)[i][j] = x; gives MultiArrayAssign(Var a, [i, j], Var x). pStm$$Plus1 requires at
        // least one index.
        Result yyResult7 = pPrimary(yyStart);
        ParseError yyError5 = yyResult7.select(yyError4);
        if (yyResult7.hasValue()) {
            RistrettoSyntax.Exp array = (RistrettoSyntax.Exp) yyResult7.semanticValue();
            Result yyResult8 = pStm$$Plus1(yyResult7.index);
            yyError5 = yyResult8.select(yyError5);
            if (yyResult8.hasValue()) {
                List indices = (List) yyResult8.semanticValue();
                int yyIndex = yyResult8.index;
                Result yyResult9 = pSymbol(yyIndex);
                if (yyResult9.hasValue("=")) {
                    Result yyResult10 = pExp(yyResult9.index);
                    yyError5 = yyResult10.select(yyError5);
                    if (yyResult10.hasValue()) {
                        RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult10.semanticValue();
                        int yyIndex1 = yyResult10.index;
                        Result yyResult11 = pSymbol(yyIndex1);
                        if (yyResult11.hasValue(";")) {
                            RistrettoSyntax.MultiArrayAssign assign = new RistrettoSyntax.MultiArrayAssign(array, indices,
                                    exp);
                            if (assign instanceof Object) {
                                setLocation(assign, yyStart);
                            }
                            return yyResult11.createValue(assign, yyError5);
                        }
                        yyError5 = yyError5.select("';' expected", yyIndex1);
                    }
                } else {
                    yyError5 = yyError5.select("'=' expected", yyIndex);
                }
            }
        }
        
        return yyError5.select("stm expected", yyStart);
    }
    
    private Result pStm$$Plus1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fStm$$Plus1) {
            yyColumn.chunk2.fStm$$Plus1 = pStm$$Plus1$1(yyStart);
        }
        return yyColumn.chunk2.fStm$$Plus1;
    }
    
    /**
     * One or more bracketed indices by right recursion. After each [exp], the rule tries for more;
     * if that fails, this single index ends the list. For [i][j], the inner call returns [j] and
     * this call puts i in front, giving [i, j]. The brackets are read with pSymbol, so spacing is
     * allowed around them. This memo is kept apart from pExpLevel1$$Plus1 even though it parses
     * the same text.
     */
    private Result pStm$$Plus1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("[")) {
            Result yyResult1 = pExp(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                int yyIndex = yyResult1.index;
                Result yyResult2 = pSymbol(yyIndex);
                if (yyResult2.hasValue("]")) {
                    int yyIndex1 = yyResult2.index;
                    Result yyResult3 = pStm$$Plus1(yyIndex1);
                    ParseError yyError1 = yyResult3.select(yyError);
                    if (yyResult3.hasValue()) {
                        return yyResult3.createValue(SList.create(exp, (List) yyResult3.semanticValue()), yyError1);
                    }
                    List indices = SList.create(exp);
                    return new SemanticValue(indices, yyIndex1, yyError1);
                }
                yyError = yyError.select("']' expected", yyIndex);
            }
        }
        
        return yyError.select("stm expected", yyStart);
    }
    
    public Result pName(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fName) {
            yyColumn.chunk2.fName = pName$1(yyStart);
        }
        return yyColumn.chunk2.fName;
    }
    
    /**
     * A name is an identifier plus trailing spacing. pIdentifier's index already comes after the
     * spacing pWord consumed, and pSpacing stops only where nothing more can be skipped, so this
     * call consumes nothing.
     */
    private Result pName$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pIdentifier(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            String name = (String) yyResult.semanticValue();
            Result yyResult1 = pSpacing(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(name, yyError1);
            }
        }
        
        return yyError1;
    }
    
    /**
     * Consumes the longest run of ASCII digits 0-9 and returns it as text. It fails only when the
     * first character is not a digit. pDigits has the same body with a different error message.
     */
    public Result pIntLiteral(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyCount1 = yyStart;
        boolean yyRepeated = false;
        while (true) {
            int yyC = character(yyCount1);
            if (-1 == yyC) {
                break;
            }
            int yyCount3 = yyCount1 + 1;
            switch (yyC) {
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
              case '8':
              case '9':
                yyCount1 = yyCount3;
                yyRepeated = true;
                continue;
              default:
                break;
            }
            break;
        }
        if (yyRepeated) {
            String digits = difference(yyStart, yyCount1);
            return new SemanticValue(digits, yyCount1, yyError);
        }
        
        return yyError.select("int literal expected", yyStart);
    }
    
    /**
     * Digits only: no sign, underscore or radix prefix. So 0x1F reads as the digits 0 followed by
     * the word x1F.
     */
    public Result pDigits(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyCount1 = yyStart;
        boolean yyRepeated = false;
        while (true) {
            int yyC = character(yyCount1);
            if (-1 == yyC) {
                break;
            }
            int yyCount3 = yyCount1 + 1;
            switch (yyC) {
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
              case '8':
              case '9':
                yyCount1 = yyCount3;
                yyRepeated = true;
                continue;
              default:
                break;
            }
            break;
        }
        if (yyRepeated) {
            String digits = difference(yyStart, yyCount1);
            return new SemanticValue(digits, yyCount1, yyError);
        }
        
        return yyError.select("digits expected", yyStart);
    }
    
    /**
     * Matches exactly one ASCII digit and returns it as a one-character string.
     */
    public Result pDigit(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            switch (yyC) {
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
              case '8':
              case '9':
                {
                    String digit = difference(yyStart, yyCount1);
                    return new SemanticValue(digit, yyCount1, yyError);
                }
              default:
                break;
            }
        }
        
        return yyError.select("digit expected", yyStart);
    }
    
    /**
     * Matches a double-quoted literal and returns its full text, both quotes included, with
     * escapes left as written. Each pass of the loop consumes one unit: either a backslash escape
     * or one ordinary character. A raw line break is an ordinary character, so a literal may span
     * lines. The literal fails if input ends before the closing quote. It also fails on a
     * backslash that starts no valid escape, because that backslash counts as neither an escape
     * nor an ordinary character.
     */
    public Result pStringLiteral(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        if ('"' == character(yyStart)) {
            int yyCount1 = yyStart + 1;
            while (true) {
                int yyCount2 = yyCount1;
                int yyC = character(yyCount2);
                if (-1 != yyC) {
                    int yyCount3 = yyCount2 + 1;
                    // Simple escapes are a backslash followed by one of " ' [ \ ] b f n r t; the
                    // square brackets are accepted here along with the usual letters.
                    if ('\\' == yyC) {
                        int yyCount4 = yyCount3;
                        int yyC1 = character(yyCount4);
                        if (-1 != yyC1) {
                            int yyCount5 = yyCount4 + 1;
                            switch (yyC1) {
                              case '"':
                              case '\'':
                              case '[':
                              case '\\':
                              case ']':
                              case 'b':
                              case 'f':
                              case 'n':
                              case 'r':
                              case 't':
                                yyCount1 = yyCount5;
                                continue;
                              case 'u':
                                {
                                    Result yyResult = pHexQuad(yyCount5);
                                    yyError = yyResult.select(yyError, yyCount1);
                                    if (yyResult.hasValue()) {
                                        yyCount1 = yyResult.index;
                                        continue;
                                    }
                                    break;
                                }
                              default:
                                break;
                            }
                        }
                        // Three-digit octal escape
                        int yyCount5 = yyCount4;
                        // Three digits need a first digit from 0 to 3, as in \377. \477 fails this
                        // test and is then read by the next test as the two-digit \47, followed by
                        // an ordinary 7.
                        int yyC2 = character(yyCount5);
                        if (-1 != yyC2) {
                            int yyCount6 = yyCount5 + 1;
                            switch (yyC2) {
                              case '0':
                              case '1':
                              case '2':
                              case '3':
                                {
                                    int yyC3 = character(yyCount6);
                                    if (-1 != yyC3) {
                                        int yyCount7 = yyCount6 + 1;
                                        switch (yyC3) {
                                          case '0':
                                          case '1':
                                          case '2':
                                          case '3':
                                          case '4':
                                          case '5':
                                          case '6':
                                          case '7':
                                            {
                                                int yyC4 = character(yyCount7);
                                                if (-1 != yyC4) {
                                                    int yyCount8 = yyCount7 + 1;
                                                    switch (yyC4) {
                                                      case '0':
                                                      case '1':
                                                      case '2':
                                                      case '3':
                                                      case '4':
                                                      case '5':
                                                      case '6':
                                                      case '7':
                                                        yyCount1 = yyCount8;
                                                        continue;
                                                      default:
                                                        break;
                                                    }
                                                }
                                                break;
                                            }
                                          default:
                                            break;
                                        }
                                    }
                                    break;
                                }
                              default:
                                break;
                            }
                        }
                        // One- or two-digit octal escape
                        int yyC3 = character(yyCount5);
                        // One or two digits: \7 consumes two characters and \12 three. This runs
                        // only after the three-digit test failed, so \123 is always taken whole
                        // above.
                        if (-1 != yyC3) {
                            int yyCount6 = yyCount5 + 1;
                            switch (yyC3) {
                              case '0':
                              case '1':
                              case '2':
                              case '3':
                              case '4':
                              case '5':
                              case '6':
                              case '7':
                                {
                                    int yyCount7 = yyCount6;
                                    int yyC4 = character(yyCount7);
                                    if (-1 != yyC4) {
                                        int yyCount8 = yyCount7 + 1;
                                        switch (yyC4) {
                                          case '0':
                                          case '1':
                                          case '2':
                                          case '3':
                                          case '4':
                                          case '5':
                                          case '6':
                                          case '7':
                                            yyCount1 = yyCount8;
                                            continue;
                                          default:
                                            break;
                                        }
                                    }
                                    yyCount1 = yyCount7;
                                    continue;
                                }
                              default:
                                break;
                            }
                        }
                    }
                }
                // Any character other than a quote or a backslash
                boolean yyPredMatched = false;
                // yyCount2 is still the start of this unit. A backslash that failed every escape
                // test is seen here as a backslash, marks the error, and ends the loop.
                int yyC1 = character(yyCount2);
                if (-1 != yyC1 && ('"' == yyC1 || '\\' == yyC1)) {
                    yyPredMatched = true;
                }
                if (!yyPredMatched) {
                    if (-1 != character(yyCount2)) {
                        yyCount1 = yyCount2 + 1;
                        continue;
                    }
                } else {
                    yyError = yyError.select("string literal expected", yyStart);
                }
                // Reached when the unit at yyCount1 is a quote or end of input. Only a quote
                // closes the literal, and the text runs from yyStart to just past it.
                if ('"' == character(yyCount1)) {
                    int yyCount4 = yyCount1 + 1;
                    String text = difference(yyStart, yyCount4);
                    return new SemanticValue(text, yyCount4, yyError);
                }
                break;
            }
        }
        
        return yyError.select("string literal expected", yyStart);
    }
    
    public Result pEscape(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            if ('\\' == yyC) {
                int yyCount2 = yyCount1;
                int yyC1 = character(yyCount2);
                if (-1 != yyC1) {
                    int yyCount3 = yyCount2 + 1;
                    switch (yyC1) {
                      case '"':
                      case '\'':
                      case '[':
                      case '\\':
                      case ']':
                      case 'b':
                      case 'f':
                      case 'n':
                      case 'r':
                      case 't':
                        {
                            String escape = difference(yyStart, yyCount3);
                            return new SemanticValue(escape, yyCount3, yyError);
                        }
                      case 'u':
                        {
                            Result yyResult = pHexQuad(yyCount3);
                            yyError = yyResult.select(yyError);
                            if (yyResult.hasValue()) {
                                return yyResult.createValue(difference(yyStart, yyResult.index), yyError);
                            }
                            break;
                        }
                      default:
                        break;
                    }
                }
                int yyCount3 = yyCount2;
                int yyC2 = character(yyCount3);
                if (-1 != yyC2) {
                    int yyCount4 = yyCount3 + 1;
                    switch (yyC2) {
                      case '0':
                      case '1':
                      case '2':
                      case '3':
                        {
                            int yyC3 = character(yyCount4);
                            if (-1 != yyC3) {
                                int yyCount5 = yyCount4 + 1;
                                switch (yyC3) {
                                  case '0':
                                  case '1':
                                  case '2':
                                  case '3':
                                  case '4':
                                  case '5':
                                  case '6':
                                  case '7':
                                    {
                                        int yyC4 = character(yyCount5);
                                        if (-1 != yyC4) {
                                            int yyCount6 = yyCount5 + 1;
                                            switch (yyC4) {
                                              case '0':
                                              case '1':
                                              case '2':
                                              case '3':
                                              case '4':
                                              case '5':
                                              case '6':
                                              case '7':
                                                {
                                                    String escape = difference(yyStart, yyCount6);
                                                    return new SemanticValue(escape, yyCount6, yyError);
                                                }
                                              default:
                                                break;
                                            }
                                        }
                                        break;
                                    }
                                  default:
                                    break;
                                }
                            }
                            break;
                        }
                      default:
                        break;
                    }
                }
                int yyC3 = character(yyCount3);
                if (-1 != yyC3) {
                    int yyCount4 = yyCount3 + 1;
                    switch (yyC3) {
                      case '0':
                      case '1':
                      case '2':
                      case '3':
                      case '4':
                      case '5':
                      case '6':
                      case '7':
                        {
                            int yyCount5 = yyCount4;
                            int yyC4 = character(yyCount5);
                            if (-1 != yyC4) {
                                int yyCount6 = yyCount5 + 1;
                                switch (yyC4) {
                                  case '0':
                                  case '1':
                                  case '2':
                                  case '3':
                                  case '4':
                                  case '5':
                                  case '6':
                                  case '7':
                                    {
                                        String escape = difference(yyStart, yyCount6);
                                        return new SemanticValue(escape, yyCount6, yyError);
                                    }
                                  default:
                                    break;
                                }
                            }
                            String escape = difference(yyStart, yyCount5);
                            return new SemanticValue(escape, yyCount5, yyError);
                        }
                      default:
                        break;
                    }
                }
            }
        }
        
        return yyError.select("escape expected", yyStart);
    }
    
    /**
     * The octal forms of pEscape on their own: a backslash and three digits with the first from 0
     * to 3, otherwise one or two digits. \0 gives two characters, and \477 gives \47.
     */
    public Result pOctalEscape(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        if ('\\' == character(yyStart)) {
            int yyCount1 = yyStart + 1;
            int yyC = character(yyCount1);
            if (-1 != yyC) {
                int yyCount2 = yyCount1 + 1;
                switch (yyC) {
                  case '0':
                  case '1':
                  case '2':
                  case '3':
                    {
                        int yyC1 = character(yyCount2);
                        if (-1 != yyC1) {
                            int yyCount3 = yyCount2 + 1;
                            switch (yyC1) {
                              case '0':
                              case '1':
                              case '2':
                              case '3':
                              case '4':
                              case '5':
                              case '6':
                              case '7':
                                {
                                    int yyC2 = character(yyCount3);
                                    if (-1 != yyC2) {
                                        int yyCount4 = yyCount3 + 1;
                                        switch (yyC2) {
                                          case '0':
                                          case '1':
                                          case '2':
                                          case '3':
                                          case '4':
                                          case '5':
                                          case '6':
                                          case '7':
                                            {
                                                String escape = difference(yyStart, yyCount4);
                                                return new SemanticValue(escape, yyCount4, yyError);
                                            }
                                          default:
                                            break;
                                        }
                                    }
                                    break;
                                }
                              default:
                                break;
                            }
                        }
                        break;
                    }
                  default:
                    break;
                }
            }
            int yyC1 = character(yyCount1);
            if (-1 != yyC1) {
                int yyCount2 = yyCount1 + 1;
                switch (yyC1) {
                  case '0':
                  case '1':
                  case '2':
                  case '3':
                  case '4':
                  case '5':
                  case '6':
                  case '7':
                    {
                        int yyCount3 = yyCount2;
                        int yyC2 = character(yyCount3);
                        if (-1 != yyC2) {
                            int yyCount4 = yyCount3 + 1;
                            switch (yyC2) {
                              case '0':
                              case '1':
                              case '2':
                              case '3':
                              case '4':
                              case '5':
                              case '6':
                              case '7':
                                {
                                    String escape = difference(yyStart, yyCount4);
                                    return new SemanticValue(escape, yyCount4, yyError);
                                }
                              default:
                                break;
                            }
                        }
                        String escape = difference(yyStart, yyCount3);
                        return new SemanticValue(escape, yyCount3, yyError);
                    }
                  default:
                    break;
                }
            }
        }
        
        return yyError.select("octal escape expected", yyStart);
    }
    
    /**
     * Exactly four hex digits in either case, returned as text. Three hex digits followed by
     * anything else fail, with the error at yyStart rather than at the bad digit.
     */
    public Result pHexQuad(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            switch (yyC) {
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
              case '8':
              case '9':
              case 'A':
              case 'B':
              case 'C':
              case 'D':
              case 'E':
              case 'F':
              case 'a':
              case 'b':
              case 'c':
              case 'd':
              case 'e':
              case 'f':
                {
                    int yyC1 = character(yyCount1);
                    if (-1 != yyC1) {
                        int yyCount2 = yyCount1 + 1;
                        switch (yyC1) {
                          case '0':
                          case '1':
                          case '2':
                          case '3':
                          case '4':
                          case '5':
                          case '6':
                          case '7':
                          case '8':
                          case '9':
                          case 'A':
                          case 'B':
                          case 'C':
                          case 'D':
                          case 'E':
                          case 'F':
                          case 'a':
                          case 'b':
                          case 'c':
                          case 'd':
                          case 'e':
                          case 'f':
                            {
                                int yyC2 = character(yyCount2);
                                if (-1 != yyC2) {
                                    int yyCount3 = yyCount2 + 1;
                                    switch (yyC2) {
                                      case '0':
                                      case '1':
                                      case '2':
                                      case '3':
                                      case '4':
                                      case '5':
                                      case '6':
                                      case '7':
                                      case '8':
                                      case '9':
                                      case 'A':
                                      case 'B':
                                      case 'C':
                                      case 'D':
                                      case 'E':
                                      case 'F':
                                      case 'a':
                                      case 'b':
                                      case 'c':
                                      case 'd':
                                      case 'e':
                                      case 'f':
                                        {
                                            int yyC3 = character(yyCount3);
                                            if (-1 != yyC3) {
                                                int yyCount4 = yyCount3 + 1;
                                                switch (yyC3) {
                                                  case '0':
                                                  case '1':
                                                  case '2':
                                                  case '3':
                                                  case '4':
                                                  case '5':
                                                  case '6':
                                                  case '7':
                                                  case '8':
                                                  case '9':
                                                  case 'A':
                                                  case 'B':
                                                  case 'C':
                                                  case 'D':
                                                  case 'E':
                                                  case 'F':
                                                  case 'a':
                                                  case 'b':
                                                  case 'c':
                                                  case 'd':
                                                  case 'e':
                                                  case 'f':
                                                    {
                                                        String quad = difference(yyStart, yyCount4);
                                                        return new SemanticValue(quad, yyCount4, yyError);
                                                    }
                                                  default:
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                      default:
                                        break;
                                    }
                                }
                                break;
                            }
                          default:
                            break;
                        }
                    }
                    break;
                }
              default:
                break;
            }
        }
        
        return yyError.select("hex quad expected", yyStart);
    }
    
    /**
     * Exactly one hex digit, 0-9, A-F or a-f, returned as a one-character string.
     */
    public Result pHexDigit(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            switch (yyC) {
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
              case '8':
              case '9':
              case 'A':
              case 'B':
              case 'C':
              case 'D':
              case 'E':
              case 'F':
              case 'a':
              case 'b':
              case 'c':
              case 'd':
              case 'e':
              case 'f':
                {
                    String digit = difference(yyStart, yyCount1);
                    return new SemanticValue(digit, yyCount1, yyError);
                }
              default:
                break;
            }
        }
        
        return yyError.select("hex digit expected", yyStart);
    }
    
    /**
     * Exactly one octal digit, 0-7, returned as a one-character string.
     */
    public Result pOctDigit(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            switch (yyC) {
              case '0':
              case '1':
              case '2':
              case '3':
              case '4':
              case '5':
              case '6':
              case '7':
                {
                    String digit = difference(yyStart, yyCount1);
                    return new SemanticValue(digit, yyCount1, yyError);
                }
              default:
                break;
            }
        }
        
        return yyError.select("oct digit expected", yyStart);
    }
    
    /**
     * Zero or more comma-separated parameters for a function definition. When the Aux rule finds
     * none, an empty list is returned at yyStart, and the caller then reads ). The list object
     * also gets a location.
     */
    public Result psep28x27(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = psep28x27Aux(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            return yyResult.createValue(yyResult.semanticValue(), yyError1);
        }
        
        List params = SList.empty();
        setLocation(params, yyStart);
        return new SemanticValue(params, yyStart, yyError1);
    }
    
    /**
     * One or more parameters. After the first, each round needs a comma and then a parameter. If
     * the comma is followed by something else, the loop stops with yyIndex still before the comma.
     * So for (int a, ) the list is [a], and the caller then fails with "')' expected" at the
     * comma. Later parameters go onto rest in reverse, and rest is reversed with the first in
     * front, giving source order.
     */
    public Result psep28x27Aux(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pParam(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Param param = (RistrettoSyntax.Param) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            List rest = SList.empty();
            while (true) {
                int yyCount1 = yyIndex;
                Result yyResult1 = pSymbol(yyCount1);
                if (!yyResult1.hasValue(",")) {
                    yyError1 = yyError1.select("',' expected", yyCount1);
                    break;
                }
                Result yyResult2 = pParam(yyResult1.index);
                yyError1 = yyResult2.select(yyError1, yyIndex);
                if (!yyResult2.hasValue()) {
                    break;
                }
                RistrettoSyntax.Param param1 = (RistrettoSyntax.Param) yyResult2.semanticValue();
                yyIndex = yyResult2.index;
                rest = SList.create(param1, rest);
            }
            List params = SList.create(param, SList.reverse(rest));
            setLocation(params, yyStart);
            return new SemanticValue(params, yyIndex, yyError1);
        }
        
        return yyError1;
    }
    
    /**
     * Same as psep28x27, used for the parameters of extern definitions, with an Aux rule of the
     * same form.
     */
    public Result psep32x36(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = psep32x36Aux(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            return yyResult.createValue(yyResult.semanticValue(), yyError1);
        }
        
        List params = SList.empty();
        setLocation(params, yyStart);
        return new SemanticValue(params, yyStart, yyError1);
    }
    
    /**
     * One or more parameters, with the same comma handling as psep28x27Aux.
     */
    public Result psep32x36Aux(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pParam(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Param param = (RistrettoSyntax.Param) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            List rest = SList.empty();
            while (true) {
                int yyCount1 = yyIndex;
                Result yyResult1 = pSymbol(yyCount1);
                if (!yyResult1.hasValue(",")) {
                    yyError1 = yyError1.select("',' expected", yyCount1);
                    break;
                }
                Result yyResult2 = pParam(yyResult1.index);
                yyError1 = yyResult2.select(yyError1, yyIndex);
                if (!yyResult2.hasValue()) {
                    break;
                }
                RistrettoSyntax.Param param1 = (RistrettoSyntax.Param) yyResult2.semanticValue();
                yyIndex = yyResult2.index;
                rest = SList.create(param1, rest);
            }
            List params = SList.create(param, SList.reverse(rest));
            setLocation(params, yyStart);
            return new SemanticValue(params, yyIndex, yyError1);
        }
        
        return yyError1;
    }
    
    /**
     * One or more comma-separated expressions, used for array literal elements. Unlike the
     * parameter and argument lists it has no empty fallback, so {} fails. Trailing commas are
     * handled as in psep28x27Aux: {1, } yields [1], followed by "'}' expected" at the comma.
     */
    public Result psep61x9(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExp(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            List rest = SList.empty();
            while (true) {
                int yyCount1 = yyIndex;
                Result yyResult1 = pSymbol(yyCount1);
                if (!yyResult1.hasValue(",")) {
                    yyError1 = yyError1.select("',' expected", yyCount1);
                    break;
                }
                Result yyResult2 = pExp(yyResult1.index);
                yyError1 = yyResult2.select(yyError1, yyIndex);
                if (!yyResult2.hasValue()) {
                    break;
                }
                RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                yyIndex = yyResult2.index;
                rest = SList.create(exp1, rest);
            }
            List exps = SList.create(exp, SList.reverse(rest));
            setLocation(exps, yyStart);
            return new SemanticValue(exps, yyIndex, yyError1);
        }
        
        return yyError1;
    }
    
    /**
     * Zero or more call arguments. When none parse, an empty list is returned at yyStart so the
     * caller reads ) next.
     */
    public Result psep94x14(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = psep94x14Aux(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            return yyResult.createValue(yyResult.semanticValue(), yyError1);
        }
        
        List exps = SList.empty();
        setLocation(exps, yyStart);
        return new SemanticValue(exps, yyStart, yyError1);
    }
    
    /**
     * One or more expressions separated by commas, stopping before a comma that no expression
     * follows.
     */
    public Result psep94x14Aux(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExp(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            List rest = SList.empty();
            while (true) {
                int yyCount1 = yyIndex;
                Result yyResult1 = pSymbol(yyCount1);
                if (!yyResult1.hasValue(",")) {
                    yyError1 = yyError1.select("',' expected", yyCount1);
                    break;
                }
                Result yyResult2 = pExp(yyResult1.index);
                yyError1 = yyResult2.select(yyError1, yyIndex);
                if (!yyResult2.hasValue()) {
                    break;
                }
                RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                yyIndex = yyResult2.index;
                rest = SList.create(exp1, rest);
            }
            List exps = SList.create(exp, SList.reverse(rest));
            setLocation(exps, yyStart);
            return new SemanticValue(exps, yyIndex, yyError1);
        }
        
        return yyError1;
    }
    
    /**
     * Parses new T[e1][e2]... or falls back to a primary. The type is read with pTyTree, so empty
     * pairs right after the base type belong to the type. new int[3][4] gives
     * NewMultiArray(IntTyTree, [3, 4]), and new int[][3] gives
     * NewMultiArray(MultiArrayTyTree(IntTyTree, 1), [3]). At least one sized bracket is required.
     * new int[] fails here, and since new is a keyword the primary fallback fails too.
     */
    public Result pExpLevel0(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pWord(yyStart);
        if (yyResult.hasValue("new")) {
            Result yyResult1 = pTyTree(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.TyTree tree = (RistrettoSyntax.TyTree) yyResult1.semanticValue();
                int yyIndex = yyResult1.index;
                boolean yyRepeated = false;
                List sizes = SList.empty();
                // Each pass consumes one [exp]. The first failed pass exits through the yyRepeated
                // test, so a bad size after good ones still returns the sizes read so far, ending
                // before the failed [.
                while (true) {
                    int yyCount2 = yyIndex;
                    Result yyResult2 = pSymbol(yyCount2);
                    if (yyResult2.hasValue("[")) {
                        Result yyResult3 = pExp(yyResult2.index);
                        yyError = yyResult3.select(yyError);
                        if (yyResult3.hasValue()) {
                            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult3.semanticValue();
                            int yyIndex1 = yyResult3.index;
                            Result yyResult4 = pSymbol(yyIndex1);
                            if (yyResult4.hasValue("]")) {
                                yyIndex = yyResult4.index;
                                yyRepeated = true;
                                sizes = SList.create(exp, sizes);
                                continue;
                            }
                            yyError = yyError.select("']' expected", yyIndex1);
                        }
                    } else {
                        yyError = yyError.select("'[' expected", yyCount2);
                    }
                    if (yyRepeated) {
                        List sizes1 = SList.reverse(sizes);
                        RistrettoSyntax.NewMultiArray array = new RistrettoSyntax.NewMultiArray(tree, sizes1);
                        if (array instanceof Object) {
                            setLocation(array, yyStart);
                        }
                        return new SemanticValue(array, yyIndex, yyError);
                    }
                    break;
                }
            }
        }
        
        Result yyResult1 = pPrimary(yyStart);
        ParseError yyError1 = yyResult1.select(yyError);
        if (yyResult1.hasValue()) {
            return yyResult1.createValue(yyResult1.semanticValue(), yyError1);
        }
        
        return yyError1.select("exp expected", yyStart);
    }
    
    public Result pExpLevel5(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel5) {
            yyColumn.chunk2.fExpLevel5 = pExpLevel5$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel5;
    }
    
    /**
     * Relational level: a level 4 operand followed by zero or more relational tails. Each tail
     * yields an Action that builds a node around a left operand it is given. ParserSupport.apply
     * runs the list over the first operand, and the result's start is then set to yyStart. For a <
     * b the list holds one action, and the result is Lt(a, b). The tails repeat, so a < b < c is
     * also accepted, with its actions in source order.
     */
    private Result pExpLevel5$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel4(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            Result yyResult1 = pExpLevel5$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) ParserSupport.apply((List) yyResult1.semanticValue(), exp);
                if (exp1 instanceof Object) {
                    setLocation(exp1, yyStart);
                }
                return yyResult1.createValue(exp1, yyError1);
            }
        }
        
        return yyError1;
    }
    
    private Result pExpLevel5$$Star1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel5$$Star1) {
            yyColumn.chunk2.fExpLevel5$$Star1 = pExpLevel5$$Star1$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel5$$Star1;
    }
    
    /**
     * Zero or more tails by right recursion. When no tail matches, it succeeds with an empty list
     * at yyStart. The actions are in source order because each one is placed in front of the list
     * for the rest.
     */
    private Result pExpLevel5$$Star1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel5Tail(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            Action action = (Action) yyResult.semanticValue();
            Result yyResult1 = pExpLevel5$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(SList.create(action, (List) yyResult1.semanticValue()), yyError1);
            }
        }
        
        List actions = SList.empty();
        return new SemanticValue(actions, yyStart, yyError1);
    }
    
    /**
     * Tries <, <=, > and >= in turn. pSymbol returns the longest token, so for <= the first test
     * sees "<=" and fails, and the second test reuses the cached symbol. Each action captures
     * right. When run, it builds the node from the left operand passed in and copies that
     * operand's start.
     */
    private Result pExpLevel5Tail(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("<")) {
            Result yyResult1 = pExpLevel4(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                // The action runs later, inside ParserSupport.apply, after the whole chain has
                // been parsed. In a chain its left argument is the result built so far.
                return yyResult1.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Lt lt = new RistrettoSyntax.Lt(left, right);
                        Ristretto.this.copyLocation(lt, left);
                        return lt;
                    }
                }, yyError);
            }
        }
        
        Result yyResult1 = pSymbol(yyStart);
        if (yyResult1.hasValue("<=")) {
            Result yyResult2 = pExpLevel4(yyResult1.index);
            yyError = yyResult2.select(yyError);
            if (yyResult2.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                return yyResult2.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Le le = new RistrettoSyntax.Le(left, right);
                        Ristretto.this.copyLocation(le, left);
                        return le;
                    }
                }, yyError);
            }
        }
        
        Result yyResult2 = pSymbol(yyStart);
        if (yyResult2.hasValue(">")) {
            Result yyResult3 = pExpLevel4(yyResult2.index);
            yyError = yyResult3.select(yyError);
            if (yyResult3.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult3.semanticValue();
                return yyResult3.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Gt gt = new RistrettoSyntax.Gt(left, right);
                        Ristretto.this.copyLocation(gt, left);
                        return gt;
                    }
                }, yyError);
            }
        }
        
        Result yyResult3 = pSymbol(yyStart);
        if (yyResult3.hasValue(">=")) {
            Result yyResult4 = pExpLevel4(yyResult3.index);
            yyError = yyResult4.select(yyError);
            if (yyResult4.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult4.semanticValue();
                return yyResult4.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Ge ge = new RistrettoSyntax.Ge(left, right);
                        Ristretto.this.copyLocation(ge, left);
                        return ge;
                    }
                }, yyError);
            }
        }
        
        return yyError.select("exp level5 tail expected", yyStart);
    }
    
    public Result pExpLevel1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel1) {
            yyColumn.chunk2.fExpLevel1 = pExpLevel1$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel1;
    }
    
    /**
     * Postfix level: after a primary, it tries .length first and then one or more [index] groups.
     * a.length gives ArrayLength(Var a), and a[i][j] gives MultiArrayGet(Var a, [i, j]). Only one
     * postfix form applies: a[i].length parses a[i] and leaves .length, and a.length[0] stops
     * after a.length. When neither follows, control goes to pExpLevel0, which gets the primary
     * again from the cache. new expressions reach level 0 only because pPrimary rejects the
     * keyword new, so they take no postfix.
     */
    private Result pExpLevel1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pPrimary(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            int yyCount1 = yyIndex;
            Result yyResult1 = pSymbol(yyCount1);
            ParseError yyError2;
            if (yyResult1.hasValue(".")) {
                int yyIndex1 = yyResult1.index;
                Result yyResult2 = pWord(yyIndex1);
                if (yyResult2.hasValue("length")) {
                    RistrettoSyntax.ArrayLength length = new RistrettoSyntax.ArrayLength(exp);
                    if (length instanceof Object) {
                        setLocation(length, yyStart);
                    }
                    return yyResult2.createValue(length, yyError1);
                }
                yyError2 = yyError1.select("'length' expected", yyIndex1);
            } else {
                yyError2 = yyError1.select("'.' expected", yyCount1);
            }
            // Indices are looked for at yyIndex, right after the primary, not where the failed
            // .length attempt stopped.
            Result yyResult2 = pExpLevel1$$Plus1(yyIndex);
            yyError1 = yyResult2.select(yyError2);
            if (yyResult2.hasValue()) {
                List indices = (List) yyResult2.semanticValue();
                RistrettoSyntax.MultiArrayGet get = new RistrettoSyntax.MultiArrayGet(exp, indices);
                if (get instanceof Object) {
                    setLocation(get, yyStart);
                }
                return yyResult2.createValue(get, yyError1);
            }
        }
        
        Result yyResult1 = pExpLevel0(yyStart);
        ParseError yyError2 = yyResult1.select(yyError1);
        if (yyResult1.hasValue()) {
            return yyResult1.createValue(yyResult1.semanticValue(), yyError2);
        }
        
        return yyError2;
    }
    
    private Result pExpLevel1$$Plus1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel1$$Plus1) {
            yyColumn.chunk2.fExpLevel1$$Plus1 = pExpLevel1$$Plus1$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel1$$Plus1;
    }
    
    /**
     * Same shape as pStm$$Plus1$1: one or more [exp] groups by right recursion, giving the indices
     * in source order.
     */
    private Result pExpLevel1$$Plus1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("[")) {
            Result yyResult1 = pExp(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                int yyIndex = yyResult1.index;
                Result yyResult2 = pSymbol(yyIndex);
                if (yyResult2.hasValue("]")) {
                    int yyIndex1 = yyResult2.index;
                    Result yyResult3 = pExpLevel1$$Plus1(yyIndex1);
                    ParseError yyError1 = yyResult3.select(yyError);
                    if (yyResult3.hasValue()) {
                        return yyResult3.createValue(SList.create(exp, (List) yyResult3.semanticValue()), yyError1);
                    }
                    List indices = SList.create(exp);
                    return new SemanticValue(indices, yyIndex1, yyError1);
                }
                yyError = yyError.select("']' expected", yyIndex);
            }
        }
        
        return yyError.select("exp expected", yyStart);
    }
    
    public Result pExpLevel6(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel6) {
            yyColumn.chunk2.fExpLevel6 = pExpLevel6$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel6;
    }
    
    /**
     * Equality level, built like pExpLevel5$1 over level 5 operands. a == b gives Eq(a, b), and a
     * < b == c gives Eq(Lt(a, b), c) because relational operators are grouped first.
     */
    private Result pExpLevel6$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel5(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            Result yyResult1 = pExpLevel6$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) ParserSupport.apply((List) yyResult1.semanticValue(), exp);
                if (exp1 instanceof Object) {
                    setLocation(exp1, yyStart);
                }
                return yyResult1.createValue(exp1, yyError1);
            }
        }
        
        return yyError1;
    }
    
    private Result pExpLevel6$$Star1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel6$$Star1) {
            yyColumn.chunk2.fExpLevel6$$Star1 = pExpLevel6$$Star1$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel6$$Star1;
    }
    
    /**
     * Zero or more equality tails, returned in source order, or an empty list at yyStart when none
     * match.
     */
    private Result pExpLevel6$$Star1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel6Tail(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            Action action = (Action) yyResult.semanticValue();
            Result yyResult1 = pExpLevel6$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(SList.create(action, (List) yyResult1.semanticValue()), yyError1);
            }
        }
        
        List actions = SList.empty();
        return new SemanticValue(actions, yyStart, yyError1);
    }
    
    /**
     * Tries == and then !=. pSymbol reads "!=" as one token, so a != b is never split into ! and
     * =.
     */
    private Result pExpLevel6Tail(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("==")) {
            Result yyResult1 = pExpLevel5(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                return yyResult1.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Eq eq = new RistrettoSyntax.Eq(left, right);
                        Ristretto.this.copyLocation(eq, left);
                        return eq;
                    }
                }, yyError);
            }
        }
        
        Result yyResult1 = pSymbol(yyStart);
        if (yyResult1.hasValue("!=")) {
            Result yyResult2 = pExpLevel5(yyResult1.index);
            yyError = yyResult2.select(yyError);
            if (yyResult2.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                return yyResult2.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Ne ne = new RistrettoSyntax.Ne(left, right);
                        Ristretto.this.copyLocation(ne, left);
                        return ne;
                    }
                }, yyError);
            }
        }
        
        return yyError.select("exp level6 tail expected", yyStart);
    }
    
    public Result pExpLevel2(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel2) {
            yyColumn.chunk2.fExpLevel2 = pExpLevel2$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel2;
    }
    
    /**
     * The operand of a prefix operator is itself a level 2 expression, so prefix operators stack:
     * "!!b" gives Not(Not(b)) and "- -x" gives Neg(Neg(x)).
     */
    private Result pExpLevel2$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        // A minus reaching this point is always a prefix. In a - b, level 4 takes '-' as a tail
        // before level 2 is tried on b, so this branch sees only a leading minus such as -x, or
        // the second minus in a - -b.
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("-")) {
            Result yyResult1 = pExpLevel2(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                RistrettoSyntax.Neg neg = new RistrettoSyntax.Neg(exp);
                if (neg instanceof Object) {
                    setLocation(neg, yyStart);
                }
                return yyResult1.createValue(neg, yyError);
            }
        }
        
        Result yyResult1 = pSymbol(yyStart);
        if (yyResult1.hasValue("!")) {
            Result yyResult2 = pExpLevel2(yyResult1.index);
            yyError = yyResult2.select(yyError);
            if (yyResult2.hasValue()) {
                RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                RistrettoSyntax.Not not = new RistrettoSyntax.Not(exp);
                if (not instanceof Object) {
                    setLocation(not, yyStart);
                }
                return yyResult2.createValue(not, yyError);
            }
        }
        
        // Without a prefix operator the operand is a level 1 postfix expression. So -a[i] is
        // Neg(MultiArrayGet(a, [i])), and !a.length is Not(ArrayLength(a)).
        Result yyResult2 = pExpLevel1(yyStart);
        ParseError yyError1 = yyResult2.select(yyError);
        if (yyResult2.hasValue()) {
            return yyResult2.createValue(yyResult2.semanticValue(), yyError1);
        }
        
        return yyError1.select("exp expected", yyStart);
    }
    
    public Result pExpLevel7(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk2) {
            yyColumn.chunk2 = new Chunk2();
        }
        if (null == yyColumn.chunk2.fExpLevel7) {
            yyColumn.chunk2.fExpLevel7 = pExpLevel7$1(yyStart);
        }
        return yyColumn.chunk2.fExpLevel7;
    }
    
    /**
     * Conjunction level over equality operands: a == b && c gives And(Eq(a, b), c).
     */
    private Result pExpLevel7$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel6(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            Result yyResult1 = pExpLevel7$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) ParserSupport.apply((List) yyResult1.semanticValue(), exp);
                if (exp1 instanceof Object) {
                    setLocation(exp1, yyStart);
                }
                return yyResult1.createValue(exp1, yyError1);
            }
        }
        
        return yyError1;
    }
    
    private Result pExpLevel7$$Star1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk3) {
            yyColumn.chunk3 = new Chunk3();
        }
        if (null == yyColumn.chunk3.fExpLevel7$$Star1) {
            yyColumn.chunk3.fExpLevel7$$Star1 = pExpLevel7$$Star1$1(yyStart);
        }
        return yyColumn.chunk3.fExpLevel7$$Star1;
    }
    
    /**
     * Zero or more && tails in source order, or an empty list at yyStart when none match.
     */
    private Result pExpLevel7$$Star1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel7Tail(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            Action action = (Action) yyResult.semanticValue();
            Result yyResult1 = pExpLevel7$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(SList.create(action, (List) yyResult1.semanticValue()), yyError1);
            }
        }
        
        List actions = SList.empty();
        return new SemanticValue(actions, yyStart, yyError1);
    }
    
    /**
     * The right operand is a full equality expression, so a && b != c gives And(a, Ne(b, c)).
     */
    private Result pExpLevel7Tail(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("&&")) {
            Result yyResult1 = pExpLevel6(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                return yyResult1.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.And and = new RistrettoSyntax.And(left, right);
                        Ristretto.this.copyLocation(and, left);
                        return and;
                    }
                }, yyError);
            }
        }
        
        return yyError.select("exp level7 tail expected", yyStart);
    }
    
    public Result pExpLevel3(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk3) {
            yyColumn.chunk3 = new Chunk3();
        }
        if (null == yyColumn.chunk3.fExpLevel3) {
            yyColumn.chunk3.fExpLevel3 = pExpLevel3$1(yyStart);
        }
        return yyColumn.chunk3.fExpLevel3;
    }
    
    /**
     * Multiplicative level over prefix operands: -a * b gives Mul(Neg(a), b), and a * b / c
     * carries its two actions in source order.
     */
    private Result pExpLevel3$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel2(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            Result yyResult1 = pExpLevel3$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) ParserSupport.apply((List) yyResult1.semanticValue(), exp);
                if (exp1 instanceof Object) {
                    setLocation(exp1, yyStart);
                }
                return yyResult1.createValue(exp1, yyError1);
            }
        }
        
        return yyError1;
    }
    
    private Result pExpLevel3$$Star1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk3) {
            yyColumn.chunk3 = new Chunk3();
        }
        if (null == yyColumn.chunk3.fExpLevel3$$Star1) {
            yyColumn.chunk3.fExpLevel3$$Star1 = pExpLevel3$$Star1$1(yyStart);
        }
        return yyColumn.chunk3.fExpLevel3$$Star1;
    }
    
    /**
     * Zero or more multiplicative tails in source order, or an empty list at yyStart when none
     * match.
     */
    private Result pExpLevel3$$Star1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel3Tail(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            Action action = (Action) yyResult.semanticValue();
            Result yyResult1 = pExpLevel3$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(SList.create(action, (List) yyResult1.semanticValue()), yyError1);
            }
        }
        
        List actions = SList.empty();
        return new SemanticValue(actions, yyStart, yyError1);
    }
    
    private Result pExpLevel3Tail(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("*")) {
            Result yyResult1 = pExpLevel2(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                return yyResult1.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Mul mul = new RistrettoSyntax.Mul(left, right);
                        Ristretto.this.copyLocation(mul, left);
                        return mul;
                    }
                }, yyError);
            }
        }
        
        Result yyResult1 = pSymbol(yyStart);
        if (yyResult1.hasValue("/")) {
            Result yyResult2 = pExpLevel2(yyResult1.index);
            yyError = yyResult2.select(yyError);
            if (yyResult2.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                return yyResult2.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Div div = new RistrettoSyntax.Div(left, right);
                        Ristretto.this.copyLocation(div, left);
                        return div;
                    }
                }, yyError);
            }
        }
        
        Result yyResult2 = pSymbol(yyStart);
        if (yyResult2.hasValue("%")) {
            Result yyResult3 = pExpLevel2(yyResult2.index);
            yyError = yyResult3.select(yyError);
            if (yyResult3.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult3.semanticValue();
                return yyResult3.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Mod mod = new RistrettoSyntax.Mod(left, right);
                        Ristretto.this.copyLocation(mod, left);
                        return mod;
                    }
                }, yyError);
            }
        }
        
        return yyError.select("exp level3 tail expected", yyStart);
    }
    
    /**
     * Disjunction level, the loosest. Unlike the other binary levels, it collects tails with a
     * loop instead of a cached right-recursive helper. Actions are added to the front and reversed
     * once, so apply still gets them in source order. For a || b && c, the tail parses b && c at
     * level 7, giving Or(a, And(b, c)). This rule is not cached itself; pExp caches its result.
     */
    public Result pExpLevel8(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel7(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            int yyIndex = yyResult.index;
            List actions = SList.empty();
            while (true) {
                Result yyResult1 = pExpLevel8Tail(yyIndex);
                yyError1 = yyResult1.select(yyError1, yyIndex);
                if (!yyResult1.hasValue()) {
                    break;
                }
                Action action = (Action) yyResult1.semanticValue();
                yyIndex = yyResult1.index;
                actions = SList.create(action, actions);
            }
            RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) ParserSupport.apply(SList.reverse(actions), exp);
            if (exp1 instanceof Object) {
                setLocation(exp1, yyStart);
            }
            return new SemanticValue(exp1, yyIndex, yyError1);
        }
        
        return yyError1;
    }
    
    /**
     * The right operand is a level 7 expression, so && binds tighter than ||.
     */
    private Result pExpLevel8Tail(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("||")) {
            Result yyResult1 = pExpLevel7(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                return yyResult1.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Or or = new RistrettoSyntax.Or(left, right);
                        Ristretto.this.copyLocation(or, left);
                        return or;
                    }
                }, yyError);
            }
        }
        
        return yyError.select("exp level8 tail expected", yyStart);
    }
    
    public Result pExpLevel4(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk3) {
            yyColumn.chunk3 = new Chunk3();
        }
        if (null == yyColumn.chunk3.fExpLevel4) {
            yyColumn.chunk3.fExpLevel4 = pExpLevel4$1(yyStart);
        }
        return yyColumn.chunk3.fExpLevel4;
    }
    
    /**
     * Additive level over multiplicative operands: a + b * c gives Add(a, Mul(b, c)), and a - b -
     * c carries two Sub actions in source order.
     */
    private Result pExpLevel4$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel3(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            RistrettoSyntax.Exp exp = (RistrettoSyntax.Exp) yyResult.semanticValue();
            Result yyResult1 = pExpLevel4$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp exp1 = (RistrettoSyntax.Exp) ParserSupport.apply((List) yyResult1.semanticValue(), exp);
                if (exp1 instanceof Object) {
                    setLocation(exp1, yyStart);
                }
                return yyResult1.createValue(exp1, yyError1);
            }
        }
        
        return yyError1;
    }
    
    private Result pExpLevel4$$Star1(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk3) {
            yyColumn.chunk3 = new Chunk3();
        }
        if (null == yyColumn.chunk3.fExpLevel4$$Star1) {
            yyColumn.chunk3.fExpLevel4$$Star1 = pExpLevel4$$Star1$1(yyStart);
        }
        return yyColumn.chunk3.fExpLevel4$$Star1;
    }
    
    /**
     * Zero or more additive tails in source order, or an empty list at yyStart when none match.
     */
    private Result pExpLevel4$$Star1$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pExpLevel4Tail(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            Action action = (Action) yyResult.semanticValue();
            Result yyResult1 = pExpLevel4$$Star1(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(SList.create(action, (List) yyResult1.semanticValue()), yyError1);
            }
        }
        
        List actions = SList.empty();
        return new SemanticValue(actions, yyStart, yyError1);
    }
    
    /**
     * Tries + and then -. A '-' here is always binary, because level 2 sees only minus signs that
     * start an operand.
     */
    private Result pExpLevel4Tail(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pSymbol(yyStart);
        if (yyResult.hasValue("+")) {
            Result yyResult1 = pExpLevel3(yyResult.index);
            yyError = yyResult1.select(yyError);
            if (yyResult1.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult1.semanticValue();
                return yyResult1.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Add add = new RistrettoSyntax.Add(left, right);
                        Ristretto.this.copyLocation(add, left);
                        return add;
                    }
                }, yyError);
            }
        }
        
        Result yyResult1 = pSymbol(yyStart);
        if (yyResult1.hasValue("-")) {
            Result yyResult2 = pExpLevel3(yyResult1.index);
            yyError = yyResult2.select(yyError);
            if (yyResult2.hasValue()) {
                RistrettoSyntax.Exp right = (RistrettoSyntax.Exp) yyResult2.semanticValue();
                return yyResult2.createValue(new Action<RistrettoSyntax.Exp>() {
                    @Override
                    public RistrettoSyntax.Exp run(RistrettoSyntax.Exp left) {
                        RistrettoSyntax.Sub sub = new RistrettoSyntax.Sub(left, right);
                        Ristretto.this.copyLocation(sub, left);
                        return sub;
                    }
                }, yyError);
            }
        }
        
        return yyError.select("exp level4 tail expected", yyStart);
    }
    
    public Result pSpacing(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyCount1 = yyStart;
        while (true) {
            int yyCount2 = yyCount1;
            int yyC = character(yyCount2);
            if (-1 != yyC) {
                int yyCount3 = yyCount2 + 1;
                switch (yyC) {
                  case '\t':
                    yyCount1 = yyCount3;
                    continue;
                  case '\n':
                    yyCount1 = yyCount3;
                    continue;
                  case '\f':
                    yyCount1 = yyCount3;
                    continue;
                  // A lone CR and a CR LF pair each count as one line break.
                  case '\r':
                    {
                        int yyCount4 = yyCount3;
                        if ('\n' == character(yyCount4)) {
                            yyCount1 = yyCount4 + 1;
                            continue;
                        }
                        yyCount1 = yyCount4;
                        continue;
                    }
                  case ' ':
                    yyCount1 = yyCount3;
                    continue;
                  case '/':
                    {
                        int yyC1 = character(yyCount3);
                        if (-1 != yyC1) {
                            int yyCount4 = yyCount3 + 1;
                            if ('/' == yyC1) {
                                // Single-line comment: skip up to the end of the line
                                int yyCount5 = yyCount4;
                                // The scan stops before the line break, found with pEOL as a
                                // lookahead, or at end of input. The break itself is consumed just
                                // below.
                                while (true) {
                                    boolean yyPredMatched = false;
                                    if (pEOL(yyCount5).hasValue()) {
                                        yyPredMatched = true;
                                    }
                                    if (yyPredMatched) {
                                        yyError = yyError.select("spacing expected", yyStart);
                                        break;
                                    }
                                    if (-1 == character(yyCount5)) {
                                        break;
                                    }
                                    yyCount5++;
                                }
                                int yyCount6 = yyCount5;
                                int yyC2 = character(yyCount6);
                                if (-1 != yyC2) {
                                    int yyCount7 = yyCount6 + 1;
                                    switch (yyC2) {
                                      case '\n':
                                        yyCount1 = yyCount7;
                                        continue;
                                      case '\r':
                                        {
                                            int yyCount8 = yyCount7;
                                            if ('\n' == character(yyCount8)) {
                                                yyCount1 = yyCount8 + 1;
                                                continue;
                                            }
                                            yyCount1 = yyCount8;
                                            continue;
                                        }
                                      default:
                                        break;
                                    }
                                }
                                // A // comment on the last line with no line break ends at end of
                                // input and is accepted.
                                boolean yyPredMatched = false;
                                if (-1 != character(yyCount6)) {
                                    yyPredMatched = true;
                                }
                                if (!yyPredMatched) {
                                    yyCount1 = yyCount6;
                                    continue;
                                }
                                yyError = yyError.select("spacing expected", yyStart);
                            }
                        }
                        break;
                    }
                  default:
                    break;
                }
            }
            // Block comments are tried at yyCount2, where this pass began, so a '/' that starts no
            // comment is left in place.
            Result yyResult = pMLComment(yyCount2);
            yyError = yyResult.select(yyError, yyCount1);
            if (!yyResult.hasValue()) {
                return new SemanticValue(null, yyCount1, yyError);
            }
            yyCount1 = yyResult.index;
        }
    }
    
    /**
     * Matches one whitespace unit, with CR LF counted as one. The value is null; only the index
     * matters.
     */
    public Result pSpace(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            switch (yyC) {
              case '\t':
                return new SemanticValue(null, yyCount1, yyError);
              case '\n':
                return new SemanticValue(null, yyCount1, yyError);
              case '\f':
                return new SemanticValue(null, yyCount1, yyError);
              case '\r':
                {
                    int yyCount2 = yyCount1;
                    if ('\n' == character(yyCount2)) {
                        return new SemanticValue(null, yyCount2 + 1, yyError);
                    }
                    return new SemanticValue(null, yyCount2, yyError);
                }
              case ' ':
                return new SemanticValue(null, yyCount1, yyError);
              default:
                break;
            }
        }
        
        return yyError.select("space expected", yyStart);
    }
    
    /**
     * Matches one line break: LF, CR LF or a lone CR. pSpacing, pComment and pSLComment call it as
     * a lookahead to find where a // comment ends.
     */
    public Result pEOL(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            switch (yyC) {
              case '\n':
                return new SemanticValue(null, yyCount1, yyError);
              case '\r':
                {
                    int yyCount2 = yyCount1;
                    if ('\n' == character(yyCount2)) {
                        return new SemanticValue(null, yyCount2 + 1, yyError);
                    }
                    return new SemanticValue(null, yyCount2, yyError);
                }
              default:
                break;
            }
        }
        
        return yyError.select("EOL expected", yyStart);
    }
    
    /**
     * Matches a // comment, with its line break or ending at end of input, or else a block comment
     * through pMLComment. The value is null.
     */
    public Result pComment(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        if ('/' == character(yyStart)) {
            int yyCount1 = yyStart + 1;
            if ('/' == character(yyCount1)) {
                int yyCount2 = yyCount1 + 1;
                while (true) {
                    boolean yyPredMatched = false;
                    if (pEOL(yyCount2).hasValue()) {
                        yyPredMatched = true;
                    }
                    if (yyPredMatched) {
                        yyError = yyError.select("comment expected", yyStart);
                        break;
                    }
                    if (-1 == character(yyCount2)) {
                        break;
                    }
                    yyCount2++;
                }
                int yyCount3 = yyCount2;
                int yyC = character(yyCount3);
                if (-1 != yyC) {
                    int yyCount4 = yyCount3 + 1;
                    switch (yyC) {
                      case '\n':
                        return new SemanticValue(null, yyCount4, yyError);
                      case '\r':
                        {
                            int yyCount5 = yyCount4;
                            if ('\n' == character(yyCount5)) {
                                return new SemanticValue(null, yyCount5 + 1, yyError);
                            }
                            return new SemanticValue(null, yyCount5, yyError);
                        }
                      default:
                        break;
                    }
                }
                boolean yyPredMatched = false;
                if (-1 != character(yyCount3)) {
                    yyPredMatched = true;
                }
                if (!yyPredMatched) {
                    return new SemanticValue(null, yyCount3, yyError);
                }
                yyError = yyError.select("comment expected", yyStart);
            }
        }
        
        Result yyResult = pMLComment(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            return yyResult.createValue(null, yyError1);
        }
        
        return yyError1.select("comment expected", yyStart);
    }
    
    /**
     * Matches a // comment through its line break, or up to end of input when there is none. For
     * "// x", then CR LF, then y, it ends just before y, with CR LF consumed as one break.
     */
    public Result pSLComment(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        if ('/' == character(yyStart)) {
            int yyCount1 = yyStart + 1;
            if ('/' == character(yyCount1)) {
                int yyCount2 = yyCount1 + 1;
                while (true) {
                    boolean yyPredMatched = false;
                    if (pEOL(yyCount2).hasValue()) {
                        yyPredMatched = true;
                    }
                    if (yyPredMatched) {
                        yyError = yyError.select("s l comment expected", yyStart);
                        break;
                    }
                    if (-1 == character(yyCount2)) {
                        break;
                    }
                    yyCount2++;
                }
                int yyCount3 = yyCount2;
                int yyC = character(yyCount3);
                if (-1 != yyC) {
                    int yyCount4 = yyCount3 + 1;
                    switch (yyC) {
                      case '\n':
                        return new SemanticValue(null, yyCount4, yyError);
                      case '\r':
                        {
                            int yyCount5 = yyCount4;
                            if ('\n' == character(yyCount5)) {
                                return new SemanticValue(null, yyCount5 + 1, yyError);
                            }
                            return new SemanticValue(null, yyCount5, yyError);
                        }
                      default:
                        break;
                    }
                }
                boolean yyPredMatched = false;
                if (-1 != character(yyCount3)) {
                    yyPredMatched = true;
                }
                if (!yyPredMatched) {
                    return new SemanticValue(null, yyCount3, yyError);
                }
                yyError = yyError.select("s l comment expected", yyStart);
            }
        }
        
        return yyError.select("s l comment expected", yyStart);
    }
    
    public Result pMLComment(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        if ('/' == character(yyStart)) {
            int yyCount1 = yyStart + 1;
            if ('*' == character(yyCount1)) {
                int yyCount2 = yyCount1 + 1;
                while (true) {
                    int yyCount3 = yyCount2;
                    // Comments may nest
                    Result yyResult = pMLComment(yyCount3);
                    yyError = yyResult.select(yyError, yyCount2);
                    if (yyResult.hasValue()) {
                        yyCount2 = yyResult.index;
                        continue;
                    }
                    boolean yyPredMatched = false;
                    if ('*' == character(yyCount3) && '/' == character(yyCount3 + 1)) {
                        yyPredMatched = true;
                    }
                    if (yyPredMatched) {
                        yyError = yyError.select("m l comment expected", yyStart);
                        break;
                    }
                    if (-1 == character(yyCount3)) {
                        break;
                    }
                    yyCount2 = yyCount3 + 1;
                }
                int yyCount3 = yyCount2;
                if ('*' == character(yyCount3)) {
                    int yyCount4 = yyCount2 + 1;
                    if ('/' == character(yyCount4)) {
                        return new SemanticValue(null, yyCount4 + 1, yyError);
                    }
                    yyError = yyError.select("'*/' expected", yyCount3);
                } else {
                    yyError = yyError.select("'*/' expected", yyCount3);
                }
            }
        }
        
        return yyError.select("m l comment expected", yyStart);
    }
    
    /**
     * A word that is not in KEYWORDS. The result index is after the word's trailing spacing, taken
     * from pWord. The check uses exact string equality, so ifx and Int are identifiers.
     */
    public Result pIdentifier(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pWord(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            String word = (String) yyResult.semanticValue();
            if (!contains(KEYWORDS, word)) {
                return yyResult.createValue(word, yyError1);
            }
        }
        
        return yyError1.select("identifier expected", yyStart);
    }
    
    /**
     * Keyword tests, pIdentifier and the base type names all call pWord at the same index, and
     * this cache lets them share one scan.
     */
    public Result pWord(final int yyStart) throws IOException {
        RistrettoColumn yyColumn = (RistrettoColumn)column(yyStart);
        if (null == yyColumn.chunk3) {
            yyColumn.chunk3 = new Chunk3();
        }
        if (null == yyColumn.chunk3.fWord) {
            yyColumn.chunk3.fWord = pWord$1(yyStart);
        }
        return yyColumn.chunk3.fWord;
    }
    
    /**
     * A word plus trailing spacing, like pSymbol$1. This spacing call is what lets whitespace and
     * comments follow keywords and names.
     */
    private Result pWord$1(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        Result yyResult = pWordCharacters(yyStart);
        ParseError yyError1 = yyResult.select(yyError);
        if (yyResult.hasValue()) {
            String word = (String) yyResult.semanticValue();
            Result yyResult1 = pSpacing(yyResult.index);
            yyError1 = yyResult1.select(yyError1);
            if (yyResult1.hasValue()) {
                return yyResult1.createValue(word, yyError1);
            }
        }
        
        return yyError1;
    }
    
    /**
     * Follows Java's identifier rules: the first character must pass
     * Character.isJavaIdentifierStart and the others isJavaIdentifierPart. Letters, _ and $ can
     * start a word, and digits can follow, so 2x is not a word. The loop stops at the first
     * character that cannot continue the word, or at end of input.
     */
    public Result pWordCharacters(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        int yyC = character(yyStart);
        if (-1 != yyC) {
            int yyCount1 = yyStart + 1;
            if (Character.isJavaIdentifierStart((char) yyC)) {
                int yyCount2 = yyCount1;
                while (true) {
                    int yyC1 = character(yyCount2);
                    if (-1 == yyC1) {
                        break;
                    }
                    int yyCount3 = yyCount2 + 1;
                    if (!Character.isJavaIdentifierPart((char) yyC1)) {
                        break;
                    }
                    yyCount2 = yyCount3;
                }
                String word = difference(yyStart, yyCount2);
                return new SemanticValue(word, yyCount2, yyError);
            }
        }
        
        return yyError.select("word characters expected", yyStart);
    }
    
    /**
     * Succeeds without consuming input only when character(yyStart) is -1, the base class's
     * end-of-input value. pRoot uses it to reject text after the last definition.
     */
    public Result pEOF(final int yyStart) throws IOException {
        ParseError yyError = ParseError.DUMMY;
        
        boolean yyPredMatched = false;
        if (-1 != character(yyStart)) {
            yyPredMatched = true;
        }
        if (!yyPredMatched) {
            return new SemanticValue(null, yyStart, yyError);
        }
        
        return yyError.select("EOF expected", yyStart);
    }

    /**
     * Removes from s the longest leading run of characters it shares with the user.dir system
     * property, then one file separator if one follows. With user.dir set to /work/proj,
     * /work/proj/src/main.rist becomes src/main.rist. If the first character of s differs from
     * that of user.dir, s is returned whole.
     */
    public String dropCurrentPath(String s) {
        int pos = 0;
        int limit = s.length();
        String curPath = System.getProperty("user.dir");
        int curPathLimit = curPath.length();
        while (pos < limit && pos < curPathLimit
            && s.charAt(pos) == curPath.charAt(pos))
            pos++;
        // pos != 0 keeps a path that shares nothing from losing a leading separator, and pos <
        // limit keeps charAt in range when all of s matched.
        if ((pos != 0) && (pos < limit) && (s.charAt(pos) == File.separatorChar))
            pos++;
        return s.substring(pos);
    }

    public String formatParseError(ParseError error,
            Boolean withFile) throws IOException {
        StringBuilder out = new StringBuilder();

        if (-1 == error.index) {
            out.append(error.msg);
        } else {

            Location loc = location(error.index);

            if (withFile) {
                out.append(loc.file);
                out.append(':');
                out.append(loc.line);
                out.append(":").append(" ");
            }
            out.append(error.msg);

            out.append("\n");

            // lineAt gives the source line containing the index. The caret loop writes column - 1
            // spaces, treating the first column as 1.
            out.append(lineAt(error.index));
            out.append('\n');
            for (int c = 1; c < loc.column; c++) {
                out.append(' ');
            }
            out.append("^");
        }

        return out.toString();
    }

    /**
     * Counts the opening brackets in the given text.
     */
    private static int countBrackets(String a) {
        int count = 0;
        // Only '[' is counted. For the "[][]" text pBrackets produces, the count equals the number
        // of pairs, here 2.
        for (int i = 0; i < a.length(); i++) {
            if (a.charAt(i) == '[') {
                count++;
            }
        }
        return count;
    }

    /**
     * Adds each element of array to set. It is called once, in the static initializer, to fill
     * KEYWORDS.
     */
    protected static final <T> void add(final Set<T> set, final T[] array) {
        for (final T s : array) set.add(s);
    }

    /**
     * Wrapper over Set.contains, used by pIdentifier to reject keywords.
     */
    protected static final <T> boolean contains(final Set<T> set, final T s) {
        return set.contains(s);
    }
}
