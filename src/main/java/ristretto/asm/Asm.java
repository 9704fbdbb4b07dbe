/*
 * Parses a small AT&T-style x86-64 assembly text into AsmSyntax trees. A Root holds one or more
 * Procs, and each Proc is a '.globl' name followed by a list of instructions, labels and '#'
 * comments. Every pX method takes an input index and returns an xtc Result: either a SemanticValue
 * holding the value and the index after it, or a ParseError. The memoized productions cache that
 * Result in the AsmColumn for their index, so backtracking over the many alternatives never
 * re-parses text. Lexical productions such as pSymbol, pWord, pIdentifier, pLocation, pValue and
 * pOffset also consume the spacing after them, so each grammar step starts on a non-blank
 * character. Each node built is given start and finish positions in the Kiama Positions registry,
 * which only the Source-taking constructors supply.
 */
package ristretto.asm;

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

import xtc.parser.Column;
import xtc.parser.ParseError;
import xtc.parser.ParserBase;
import xtc.parser.Result;
import xtc.parser.SemanticValue;
import xtc.tree.Location;

/**
 * Memo results live in this instance's columns, so one instance serves one input.
 */
public final
  class Asm
    extends ParserBase
{

    /** The source associated with this parse. */
    protected Source source;
    /** The position registry for this parse. */
    protected Positions positions;

    /**
     * Create an Asm parser.
     *
     * @param source The source to parse.
     * @param positions The position registry.
     */
    public Asm (final Source source, final Positions positions)
    {
        // Delegates with 0xFFF as the reader's buffer size; the three-argument constructor below
        // sets source and positions.
        this (source, 0xFFF, positions);
    }

    /**
     * Create an Asm parser.
     *
     * @param source The source to parse.
     * @param bufferSize The reader's buffer size.
     * @param positions The position registry.
     */
    public Asm (final Source source, final int bufferSize, final Positions positions)
    {
        // The reader comes from the source. The name handed to ParserBase, which location()
        // reports as the file, is the source's optional name, or an empty string when it has none.
        this (source.reader (), (source.optName ().isEmpty ()) ? "" : (String) source.optName ().get (), bufferSize);
        // source and positions must be set before any production that builds a node runs, because
        // setLocation, errorToMessage and indexToInput read them. The two Reader constructors
        // below leave both fields null.
        this.source = source;
        this.positions = positions;
    }
    
    /**
     * Leaves source and positions null.
     */
    public Asm (final Reader reader, final String name)
    {
        super (reader, name);
    }

    /**
     * Like the constructor above, with an explicit buffer size; source and positions stay null.
     */
    public Asm (final Reader reader, final String name, final int bufferSize)
    {
        super (reader, name, bufferSize);
    }

    /**
     * ParserBase calls this for each input index it visits. Returning an AsmColumn gives every
     * index the two memo chunks that the memoized productions fill lazily.
     */
    @Override
    protected Column newColumn ()
    {
      return new AsmColumn ();
    }

    void
    setLocation (Object node, int pos)
    {
        // A null node is skipped. Every caller in this parser passes a freshly built node.
        if (null != node) {
            // The start is the line and column of the production's first index, as ParserBase
            // computes them from the characters read.
            Column location = column (pos);
            positions.setStart (node, new Position (location.line, location.column, source));

            // The finish is the last character read so far (yyCount - 1), not an end index kept
            // for the node. Before any character has been read, index 0 is used, so column() is
            // never asked for -1.
            location = column ((0 == yyCount) ? 0 : (yyCount - 1));
            positions.setFinish (node, new Position (location.line, location.column, source));
        }
    }

    void
    copyLocation (Object node1, Object node2)
    {
        // Gives node1 the start of node2 by re-running setLocation at node2's start offset.
        // Nothing happens if either node is null, if node2 has no recorded start, or if that start
        // carries no offset.
        if ((null != node1) && (null != node2)) {
            scala.Option optPosition = positions.getStart (node2);
            if (!optPosition.isEmpty ()) {
                scala.Option optOffset = ((Position) optPosition.get ()).optOffset ();
                if (!optOffset.isEmpty ()) {
                    setLocation (node1, (Integer) optOffset.get ());
                }
            }
        }
    }

    public Message errorToMessage (final ParseError error)
    {
        // The ParseError object itself is registered as the positioned node, with start and finish
        // both at the error index. This lets the returned Message be placed in the source.
        final Location location = location (error.index);
        final Position position = new Position (location.line, location.column, source);
        positions.setStart (error, position);
        positions.setFinish (error, position);
        return new Message (error, error.msg);
    }

    public Input indexToInput (final int index)
    {
        // Pairs this parser's source with a character index, in Kiama's Input form.
        return new Input (source, index);
    }



    /**
     * Reserved words, which are never read as identifiers.
     */
    static public final Set<String> KEYWORDS = new HashSet<String> ();

    static
    {
        // The 22 mnemonics that pInsn matches. pIdentifier refuses every one of them, so none can
        // serve as a proc name, jump target, label, pseudo or Name operand.
        add (KEYWORDS, new String [] {
                "addq",
                "andq",
                "callq",
                "cmpq",
                "idivq",
                "imulq",
                "je",
                "jg",
                "jge",
                "jl",
                "jle",
                "jmp",
                "jne",
                "movq",
                "orq",
                "popq",
                "pushq",
                "retq",
                "shlq",
                "shrq",
                "subq",
                "xorq",
        });
    }


    /** The memoized parse results at one position. */
    static
      final class ParseChunk
    {
        /**
         * Each field caches one production's Result at the owning column. Null means the
         * production has not been tried there yet. A failed attempt is cached as its ParseError in
         * the same way as a success.
         */
        Result symbol;
        Result procList;
        Result location;
        Result src;
        Result dst;
        Result operand;
        Result register;
        Result integer;
        Result digits;
        Result hexDigits;
    }

    static
      final class WordChunk
    {
        /**
         * Memo slots for pIdentifier and pWord, kept in their own chunk apart from ParseChunk.
         */
        Result identifier;
        Result word;
    }

    static
      final class AsmColumn
      extends Column
    {
        /**
         * Both chunks start null and are created on the first memoized call at this index.
         */
        ParseChunk parseChunk;
        WordChunk wordChunk;
    }

    private Result
    pSymbol (final int index)
      throws IOException
    {
        // The first call at an index runs pSymbolBody and stores its Result, success or failure;
        // later calls at that index return the stored Result unchanged. pInsn, pOperandBody and
        // pRegisterBody ask pSymbol at the same index many times, and after the first call each of
        // those costs only this lookup.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.symbol)
        {
            column.parseChunk.symbol = pSymbolBody (index);
        }
        return column.parseChunk.symbol;
    }

    private Result
    pSymbolBody (final int index)
      throws IOException
    {
        // e0 starts as DUMMY and is merged with each sub-result through select, which keeps the
        // error reached furthest into the input. A failure returns that merged error, and a
        // success carries it along for later merging.
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        Result r2 = pSymbolCharacters (index);
        e0 = r2.select (e0);
        if (r2.hasValue ())
        {
            // The value is the symbol text alone. The trailing spacing is consumed but left out,
            // so '%rax  ,' gives "%rax" with the index on ','.
            final String a = (String) r2.semanticValue ();
            r1 = pSpacing (r2.index);
            e0 = r1.select (e0);
            if (r1.hasValue ())
            {
                // pSpacing never fails, so a matched symbol always succeeds here.
                return r1.createValue (a, e0);
            }
        }
        return e0;
    }

    private Result
    pSymbolCharacters (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        int i1;
        int i2;
        int i3;
        int i4;
        int i5;
        int i6;
        int i7;
        int i8;
        int i9;
        int i10;
        int i11;
        int i12;
        int i28;
        int i29;
        int i30;
        int i31;
        int i32;
        int i33;
        int i34;
        int i35;
        int i36;
        int ch;
        // Matches one fixed symbol by testing characters one at a time. character() returns -1 at
        // the end of input, and that ends every branch.
        ch = character (index);
        if (-1 != ch)
        {
            i1 = index + 1;
            switch (ch)
            {
              case 35:
                return new SemanticValue ("#", i1, e0);
              case 36:
                return new SemanticValue ("$", i1, e0);
              case 37:
                // After '%' the code tries %arg, %param and the sixteen register names. If none of
                // these is spelled out completely, control falls through to a bare '%' at the
                // index just after it, so "%foo" and "%r1x" both give "%".
                i28 = i1;
                ch = character (i28);
                if (-1 != ch)
                {
                    i28 += 1;
                    switch (ch)
                    {
                      case 97:
                        i29 = i28;
                        ch = character (i29);
                        if (-1 != ch)
                        {
                            i29 += 1;
                            if (114 == ch)
                            {
                                i30 = i29;
                                ch = character (i30);
                                if (-1 != ch)
                                {
                                    i30 += 1;
                                    if (103 == ch)
                                    {
                                        // The character after a full match is not checked. "%arg2"
                                        // gives "%arg" with the index on '2', which pOperandBody
                                        // then reads as the argument number.
                                        return new SemanticValue ("%arg", i30, e0);
                                    }
                                }
                            }
                        }
                        break;
                      case 112:
                        i31 = i28;
                        ch = character (i31);
                        if (-1 != ch)
                        {
                            i31 += 1;
                            if (97 == ch)
                            {
                                i32 = i31;
                                ch = character (i32);
                                if (-1 != ch)
                                {
                                    i32 += 1;
                                    if (114 == ch)
                                    {
                                        i33 = i32;
                                        ch = character (i33);
                                        if (-1 != ch)
                                        {
                                            i33 += 1;
                                            if (97 == ch)
                                            {
                                                i34 = i33;
                                                ch = character (i34);
                                                if (-1 != ch)
                                                {
                                                    i34 += 1;
                                                    if (109 == ch)
                                                    {
                                                        return new SemanticValue ("%param", i34, e0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                      case 114:
                        i35 = i28;
                        ch = character (i35);
                        if (-1 != ch)
                        {
                            i35 += 1;
                            switch (ch)
                            {
                              // '%r1' needs a second digit from '0' to '5'. '%r1' alone, or with
                              // any other character after it, is not read as a register and ends
                              // as a bare '%'.
                              case 49:
                                i36 = i35;
                                ch = character (i36);
                                if (-1 != ch)
                                {
                                    i36 += 1;
                                    switch (ch)
                                    {
                                      case 48:
                                        return new SemanticValue ("%r10", i36, e0);
                                      case 49:
                                        return new SemanticValue ("%r11", i36, e0);
                                      case 50:
                                        return new SemanticValue ("%r12", i36, e0);
                                      case 51:
                                        return new SemanticValue ("%r13", i36, e0);
                                      case 52:
                                        return new SemanticValue ("%r14", i36, e0);
                                      case 53:
                                        return new SemanticValue ("%r15", i36, e0);
                                    }
                                }
                                break;
                              case 56:
                                // %r8 and %r9 end after one digit, so '%r89' yields "%r8" and
                                // leaves '9' unread.
                                return new SemanticValue ("%r8", i35, e0);
                              case 57:
                                return new SemanticValue ("%r9", i35, e0);
                              case 97:
                                i2 = i35;
                                ch = character (i2);
                                if (-1 != ch)
                                {
                                    i2 += 1;
                                    if (120 == ch)
                                    {
                                        return new SemanticValue ("%rax", i2, e0);
                                    }
                                }
                                break;
                              case 98:
                                i3 = i35;
                                ch = character (i3);
                                if (-1 != ch)
                                {
                                    i3 += 1;
                                    switch (ch)
                                    {
                                      case 112:
                                        return new SemanticValue ("%rbp", i3, e0);
                                      case 120:
                                        return new SemanticValue ("%rbx", i3, e0);
                                    }
                                }
                                break;
                              case 99:
                                i4 = i35;
                                ch = character (i4);
                                if (-1 != ch)
                                {
                                    i4 += 1;
                                    if (120 == ch)
                                    {
                                        return new SemanticValue ("%rcx", i4, e0);
                                    }
                                }
                                break;
                              case 100:
                                i5 = i35;
                                ch = character (i5);
                                if (-1 != ch)
                                {
                                    i5 += 1;
                                    switch (ch)
                                    {
                                      case 105:
                                        return new SemanticValue ("%rdi", i5, e0);
                                      case 120:
                                        return new SemanticValue ("%rdx", i5, e0);
                                    }
                                }
                                break;
                              case 115:
                                i6 = i35;
                                ch = character (i6);
                                if (-1 != ch)
                                {
                                    i6 += 1;
                                    switch (ch)
                                    {
                                      case 105:
                                        return new SemanticValue ("%rsi", i6, e0);
                                      case 112:
                                        return new SemanticValue ("%rsp", i6, e0);
                                    }
                                }
                                break;
                            }
                        }
                        break;
                    }
                }
                return new SemanticValue ("%", i1, e0);
              // '.' is accepted only as the start of ".globl". Anything shorter or different
              // breaks out of the switch and fails with the error below.
              case 46:
                i7 = i1;
                ch = character (i7);
                if (-1 != ch)
                {
                    i7 += 1;
                    if (103 == ch)
                    {
                        i8 = i7;
                        ch = character (i8);
                        if (-1 != ch)
                        {
                            i8 += 1;
                            if (108 == ch)
                            {
                                i9 = i8;
                                ch = character (i9);
                                if (-1 != ch)
                                {
                                    i9 += 1;
                                    if (111 == ch)
                                    {
                                        i10 = i9;
                                        ch = character (i10);
                                        if (-1 != ch)
                                        {
                                            i10 += 1;
                                            if (98 == ch)
                                            {
                                                i11 = i10;
                                                ch = character (i11);
                                                if (-1 != ch)
                                                {
                                                    i11 += 1;
                                                    if (108 == ch)
                                                    {
                                                        return new SemanticValue (".globl", i11, e0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                break;
              case 40:
                return new SemanticValue ("(", i1, e0);
              case 41:
                return new SemanticValue (")", i1, e0);
              case 44:
                return new SemanticValue (",", i1, e0);
              case 45:
                return new SemanticValue ("-", i1, e0);
              // A '0' succeeds here only as "0x"; a lone '0' fails.
              case 48:
                i12 = i1;
                ch = character (i12);
                if (-1 != ch)
                {
                    i12 += 1;
                    if (120 == ch)
                    {
                        return new SemanticValue ("0x", i12, e0);
                    }
                }
                break;
              case 58:
                return new SemanticValue (":", i1, e0);
            }
        }
        // Every unmatched case, including the end of input, fails at the starting index.
        return e0.select ("symbol characters expected", index);
    }

    /**
     * Leading spacing, then one or more procs, with the longest run kept, then the end of input.
     * With no proc, or with text left after the last one, the merged error is returned.
     */
    public Result
    pRoot (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        boolean b1 = false;
        // pSpacing always succeeds, so only its index is kept.
        int i3 = pSpacing (index).index;
        // Procs are prepended as they are read, and the list is reversed once at the end, so the
        // Root keeps source order.
        scala.collection.immutable.List l4 = SList.empty ();
        Result r5;
        while (true)
        {
            AsmSyntax.Proc t6;
            // The loop stops at the first index where pProc fails. That failure stays in e0 and
            // becomes the reported error if the input does not end there.
            r5 = pProc (i3);
            e0 = r5.select (e0);
            if (r5.hasValue ())
            {
                t6 = (AsmSyntax.Proc) r5.semanticValue ();
                i3 = r5.index;
                b1 = true;
                l4 = SList.create (t6, l4);
            }
            else
            {
                break;
            }
        }
        if (b1)
        {
            // Text left after the last proc fails here. Through select, the reported error is
            // either "EOF expected" or an earlier error that reached further in.
            r5 = pEOF (i3);
            e0 = r5.select (e0);
            if (r5.hasValue ())
            {
                l4 = SList.reverse (l4);
                AsmSyntax.Root t7 = new AsmSyntax.Root (l4);
                // The Root's start is the very first index, before any leading spacing.
                if (t7 instanceof Object) setLocation (t7, index);
                return new SemanticValue (t7, i3, e0);
            }
        }
        return e0;
    }

    public Result
    pProc (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        // The '.globl' test is not merged into e0, so a missing directive reports only "proc
        // expected" at this index. After the directive come the proc's name and one or more
        // instructions, for example '.globl main' followed by 'main:' and 'retq'.
        Result r1 = pSymbol (index);
        if (r1.hasValue (".globl"))
        {
            Result r2 = pLocation (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                final String v = (String) r2.semanticValue ();
                // The instruction list is greedy and runs until pInsn fails. A following '.globl'
                // always makes pInsn fail, because it is neither a word, an identifier nor '#', so
                // the next proc begins there.
                Result r3 = pProcList (r2.index);
                e0 = r3.select (e0);
                if (r3.hasValue ())
                {
                    final scala.collection.immutable.List v2 = (scala.collection.immutable.List) r3.semanticValue ();
                    AsmSyntax.Proc a = new AsmSyntax.Proc (v, v2);
                    // The Proc's position starts at its '.globl'.
                    if (a instanceof Object) setLocation (a, index);
                    return r3.createValue (a, e0);
                }
            }
        }
        return e0.select ("proc expected", index);
    }

    private Result
    pProcList (final int index)
      throws IOException
    {
        // Memoized like pSymbol. Each suffix of the instruction list is therefore parsed once,
        // even though pProcListBody asks for the rest recursively.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.procList)
        {
            column.parseChunk.procList = pProcListBody (index);
        }
        return column.parseChunk.procList;
    }

    private Result
    pProcListBody (int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        // Right-recursive: one instruction, then the list from the index after it. The Java stack
        // grows with every instruction in a proc.
        Result r2 = pInsn (index);
        e0 = r2.select (e0);
        if (r2.hasValue ())
        {
            final AsmSyntax.Insn v = (AsmSyntax.Insn) r2.semanticValue ();
            index = r2.index;
            r1 = pProcList (index);
            e0 = r1.select (e0);
            if (r1.hasValue ())
            {
                // The rest of the list gets this instruction prepended, and the result ends where
                // the rest ends.
                return r1.createValue (SList.create (v, (scala.collection.immutable.List) r1.semanticValue ()), e0);
            }
            else
            {
                // When no further instruction parses, the list holds only this one and ends after
                // it. The failed attempt's error stays in e0 for reporting.
                final scala.collection.immutable.List v2;
                v2 = SList.create (v);
                return new SemanticValue (v2, index, e0);
            }
        }
        // Without a first instruction the list fails, so a proc needs at least one.
        return e0;
    }

    public Result
    pInsn (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        // Alternatives are tried in a fixed order, and each one asks pWord again at the same
        // index; pWord is memoized, so every repeat is a lookup. A mnemonic that does not match
        // adds nothing to e0, so errors come only from operands, labels or the final fallback.
        Result r1 = pWord (index);
        Result r2;
        Result r3;
        Result r4;
        Result r5;
        Result r6;
        Result r7;
        Result r8;
        Result r9;
        Result r10;
        Result r11;
        Result r12;
        Result r13;
        Result r14;
        Result r15;
        Result r16;
        Result r17;
        Result r18;
        Result r19;
        Result r20;
        Result r21;
        Result r22;
        Result r23;
        Result r24;
        Result r25;
        Result r26;
        if (r1.hasValue ("pushq"))
        {
            // pushq takes one source operand, in any form that pOperandBody accepts.
            r2 = pSrc (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                final AsmSyntax.Operand vOp = (AsmSyntax.Operand) r2.semanticValue ();
                AsmSyntax.Push vIns = new AsmSyntax.Push (vOp);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r2.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("popq"))
        {
            // popq takes one destination operand, which pDst reads with the same forms as a
            // source.
            r3 = pDst (r1.index);
            e0 = r3.select (e0);
            if (r3.hasValue ())
            {
                final AsmSyntax.Operand vOp = (AsmSyntax.Operand) r3.semanticValue ();
                AsmSyntax.Pop1 vIns = new AsmSyntax.Pop1 (vOp);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r3.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("addq"))
        {
            // Two-operand forms read the source, then ',', then the destination. For example,
            // 'addq $8, %rsp' gives Add(Immediate 8, SP).
            r4 = pSrc (r1.index);
            e0 = r4.select (e0);
            if (r4.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r4.semanticValue ();
                r5 = pSymbol (r4.index);
                if (r5.hasValue (","))
                {
                    r6 = pDst (r5.index);
                    e0 = r6.select (e0);
                    if (r6.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r6.semanticValue ();
                        AsmSyntax.Add vIns = new AsmSyntax.Add (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r6.createValue (vIns, e0);
                    }
                }
                else
                {
                    // When the source was read but no ',' follows it, the error names the index
                    // just past the source. Later alternatives are still tried, and the furthest
                    // error wins.
                    e0 = e0.select ("',' expected", r4.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("subq"))
        {
            r7 = pSrc (r1.index);
            e0 = r7.select (e0);
            if (r7.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r7.semanticValue ();
                r8 = pSymbol (r7.index);
                if (r8.hasValue (","))
                {
                    r9 = pDst (r8.index);
                    e0 = r9.select (e0);
                    if (r9.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r9.semanticValue ();
                        AsmSyntax.Sub vIns = new AsmSyntax.Sub (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r9.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r7.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("imulq"))
        {
            r10 = pSrc (r1.index);
            e0 = r10.select (e0);
            if (r10.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r10.semanticValue ();
                r11 = pSymbol (r10.index);
                if (r11.hasValue (","))
                {
                    r12 = pDst (r11.index);
                    e0 = r12.select (e0);
                    if (r12.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r12.semanticValue ();
                        AsmSyntax.Mul vIns = new AsmSyntax.Mul (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r12.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r10.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("idivq"))
        {
            // idivq takes a single operand, read directly through pOperand.
            r13 = pOperand (r1.index);
            e0 = r13.select (e0);
            if (r13.hasValue ())
            {
                final AsmSyntax.Operand vOp = (AsmSyntax.Operand) r13.semanticValue ();
                AsmSyntax.Div vIns = new AsmSyntax.Div (vOp);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r13.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("shlq"))
        {
            r14 = pSrc (r1.index);
            e0 = r14.select (e0);
            if (r14.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r14.semanticValue ();
                r15 = pSymbol (r14.index);
                if (r15.hasValue (","))
                {
                    r16 = pDst (r15.index);
                    e0 = r16.select (e0);
                    if (r16.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r16.semanticValue ();
                        AsmSyntax.Shl vIns = new AsmSyntax.Shl (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r16.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r14.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("shrq"))
        {
            r17 = pSrc (r1.index);
            e0 = r17.select (e0);
            if (r17.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r17.semanticValue ();
                r18 = pSymbol (r17.index);
                if (r18.hasValue (","))
                {
                    r19 = pDst (r18.index);
                    e0 = r19.select (e0);
                    if (r19.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r19.semanticValue ();
                        AsmSyntax.Shr vIns = new AsmSyntax.Shr (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r19.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r17.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("andq"))
        {
            r20 = pSrc (r1.index);
            e0 = r20.select (e0);
            if (r20.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r20.semanticValue ();
                r21 = pSymbol (r20.index);
                if (r21.hasValue (","))
                {
                    r22 = pDst (r21.index);
                    e0 = r22.select (e0);
                    if (r22.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r22.semanticValue ();
                        AsmSyntax.And vIns = new AsmSyntax.And (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r22.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r20.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("xorq"))
        {
            r23 = pSrc (r1.index);
            e0 = r23.select (e0);
            if (r23.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r23.semanticValue ();
                r24 = pSymbol (r23.index);
                if (r24.hasValue (","))
                {
                    r25 = pDst (r24.index);
                    e0 = r25.select (e0);
                    if (r25.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r25.semanticValue ();
                        AsmSyntax.Xor vIns = new AsmSyntax.Xor (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r25.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r23.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("orq"))
        {
            r26 = pSrc (r1.index);
            e0 = r26.select (e0);
            if (r26.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r26.semanticValue ();
                Result r27 = pSymbol (r26.index);
                if (r27.hasValue (","))
                {
                    r27 = pDst (r27.index);
                    e0 = r27.select (e0);
                    if (r27.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r27.semanticValue ();
                        AsmSyntax.Or vIns = new AsmSyntax.Or (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r27.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r26.index);
                }
            }
        }

        r1 = pWord (index);
        // movq follows the same source, ',', destination pattern, for example 'movq %rsp, %rbp'.
        if (r1.hasValue ("movq"))
        {
            Result r27 = pSrc (r1.index);
            e0 = r27.select (e0);
            if (r27.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r27.semanticValue ();
                Result r28 = pSymbol (r27.index);
                if (r28.hasValue (","))
                {
                    r28 = pDst (r28.index);
                    e0 = r28.select (e0);
                    if (r28.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r28.semanticValue ();
                        AsmSyntax.Mov vIns = new AsmSyntax.Mov (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r28.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r27.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("cmpq"))
        {
            // cmpq accepts only registers on both sides, unlike the other two-operand forms.
            Result r28 = pRegister (r1.index);
            e0 = r28.select (e0);
            if (r28.hasValue ())
            {
                final AsmSyntax.Operand vOp1 = (AsmSyntax.Operand) r28.semanticValue ();
                Result r29 = pSymbol (r28.index);
                if (r29.hasValue (","))
                {
                    r29 = pRegister (r29.index);
                    e0 = r29.select (e0);
                    if (r29.hasValue ())
                    {
                        final AsmSyntax.Operand vOp2 = (AsmSyntax.Operand) r29.semanticValue ();
                        AsmSyntax.Cmp vIns = new AsmSyntax.Cmp (vOp1, vOp2);
                        if (vIns instanceof Object) setLocation (vIns, index);
                        return r29.createValue (vIns, e0);
                    }
                }
                else
                {
                    e0 = e0.select ("',' expected", r28.index);
                }
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("jmp"))
        {
            // A jump target is a name: an identifier that is not a mnemonic, followed by spacing.
            Result r29 = pLocation (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final String v = (String) r29.semanticValue ();
                AsmSyntax.Jmp vIns = new AsmSyntax.Jmp (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("je"))
        {
            Result r29 = pLocation (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final String v = (String) r29.semanticValue ();
                AsmSyntax.JE vIns = new AsmSyntax.JE (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        // Whole words are compared, so 'jge' never passes the 'jg' test even though 'jg' is tried
        // first.
        if (r1.hasValue ("jg"))
        {
            Result r29 = pLocation (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final String v = (String) r29.semanticValue ();
                AsmSyntax.JG vIns = new AsmSyntax.JG (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("jl"))
        {
            Result r29 = pLocation (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final String v = (String) r29.semanticValue ();
                AsmSyntax.JL vIns = new AsmSyntax.JL (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("jge"))
        {
            Result r29 = pLocation (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final String v = (String) r29.semanticValue ();
                AsmSyntax.JGE vIns = new AsmSyntax.JGE (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("jle"))
        {
            Result r29 = pLocation (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final String v = (String) r29.semanticValue ();
                AsmSyntax.JLE vIns = new AsmSyntax.JLE (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("jne"))
        {
            Result r29 = pLocation (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final String v = (String) r29.semanticValue ();
                AsmSyntax.JNE vIns = new AsmSyntax.JNE (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("callq"))
        {
            // callq takes any operand, so 'callq helper' gives Call(Name "helper").
            Result r29 = pOperand (r1.index);
            e0 = r29.select (e0);
            if (r29.hasValue ())
            {
                final AsmSyntax.Operand vOp = (AsmSyntax.Operand) r29.semanticValue ();
                AsmSyntax.Call vIns = new AsmSyntax.Call (vOp);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r29.createValue (vIns, e0);
            }
        }

        r1 = pWord (index);
        if (r1.hasValue ("retq"))
        {
            // retq has no operand; the node ends where the word and its spacing end.
            AsmSyntax.Ret vIns = new AsmSyntax.Ret ();
            if (vIns instanceof Object) setLocation (vIns, index);
            return r1.createValue (vIns, e0);
        }

        // Labels are tried after every mnemonic. pLocation refuses mnemonics, so a label can never
        // be spelled like one.
        r1 = pLocation (index);
        // e1 holds the merged error so far plus this attempt, and it is used whether or not a ':'
        // follows.
        final ParseError e1 = r1.select (e0);
        if (r1.hasValue ())
        {
            final String vLab = (String) r1.semanticValue ();
            final int iLab = r1.index;
            r1 = pSymbol (iLab);
            // Spacing between the name and ':' is allowed because pLocation has already skipped
            // it, so 'loop :' gives Label("loop").
            if (r1.hasValue (":"))
            {
                AsmSyntax.Label vIns = new AsmSyntax.Label (vLab);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r1.createValue (vIns, e1);
            }
            // A name without ':' reports "':' expected" just past the name and its spacing, for
            // example for 'foo bar'.
            e0 = e1.select ("':' expected", iLab);
        }
        else
        {
            e0 = e1;
        }

        // A '#' line is tried last. The comment text is the rest of the '#' line, less the blanks
        // at its start, so a bare '#' gives "" and keeps the next line; the line end and spacing
        // after it are skipped too.
        r1 = pSymbol (index);
        if (r1.hasValue ("#"))
        {
            // The text is read from just past '#', not from r1.index. pSymbol has already skipped
            // the blanks and line ends after '#', so starting at r1.index would take the following
            // line as the comment.
            Result r30 = pCommentString (index + 1);
            e0 = r30.select (e0);
            if (r30.hasValue ())
            {
                final String v = ((String) r30.semanticValue ()).stripLeading ();
                // Skipping spacing after the text also consumes the line end, so the next
                // instruction starts at the first non-blank character of a later line.
                r30 = pSpacing (r30.index);
                AsmSyntax.CommentInsn vIns = new AsmSyntax.CommentInsn (v);
                if (vIns instanceof Object) setLocation (vIns, index);
                return r30.createValue (vIns, e0);
            }
        }

        // Reaching this point means every alternative failed. "insn expected" at the start index
        // is kept only if no merged error got further.
        e0 = e0.select ("insn expected", index);

        return e0;
    }

    public Result
    pCommentString (final int index)
      throws IOException
    {
        // Never fails. It reads up to, but not including, the first '\n' or '\r', or up to the end
        // of input, and returns that text with the index on the line end. Starting just after '#'
        // in '# hi' followed by a line end, it gives " hi".
        ParseError e0 = ParseError.DUMMY;
        int i1 = index;
        int ch;
        boolean found;
        while (true)
        {
            found = false;
            ch = character (i1);
            if (-1 != ch)
            {
                if ((10 == ch) ||
                    (13 == ch))
                {
                    found = true;
                }
            }
            if (found) break;
            // At the end of input the loop stops with found still false, so the text runs to the
            // last character.
            if (-1 == character (i1)) break;
            i1++;
        }
        if (found)
        {
            // Stopping at a line end records an error at the start index in e0. That error travels
            // with the success and matters only if it ends up as the furthest error.
            e0 = e0.select ("comment string expected", index);
        }

        String v1 = difference (index, i1);
        return new SemanticValue (v1, i1, e0);
    }

    public Result
    pLocation (final int index)
      throws IOException
    {
        // Memoized; this production reads the '.globl' name, jump targets and labels.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.location)
        {
            column.parseChunk.location = pLocationBody (index);
        }
        return column.parseChunk.location;
    }

    private Result
    pLocationBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r2;
        // The value is the bare identifier, and the index moves past it and any spacing.
        // pIdentifier has already skipped that spacing through pWord, so the pSpacing call here
        // moves nothing.
        Result r1 = pIdentifier (index);
        e0 = r1.select (e0);
        if (r1.hasValue ())
        {
            final String v = (String) r1.semanticValue ();
            r2 = pSpacing (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                return r2.createValue (v, e0);
            }
        }
        return e0;
    }

    public Result
    pSrc (final int index)
      throws IOException
    {
        // Memoized alias of pOperand with its own memo slot; the value and index are the operand's
        // own.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.src)
        {
            column.parseChunk.src = pSrcBody (index);
        }
        return column.parseChunk.src;
    }

    private Result
    pSrcBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1 = pOperand (index);
        e0 = r1.select (e0);
        if (r1.hasValue ())
        {
            AsmSyntax.Operand a2 = (AsmSyntax.Operand) r1.semanticValue ();
            return r1.createValue (a2, e0);
        }
        else
        {
            return e0;
        }
    }

    public Result
    pDst (final int index)
      throws IOException
    {
        // Works the same as pSrc, so any operand form, immediates included, is accepted as a
        // destination; only the memo slot differs.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.dst)
        {
            column.parseChunk.dst = pDstBody (index);
        }
        return column.parseChunk.dst;
    }

    private Result
    pDstBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1 = pOperand (index);
        e0 = r1.select (e0);
        if (r1.hasValue ())
        {
            AsmSyntax.Operand a2 = (AsmSyntax.Operand) r1.semanticValue ();
            return r1.createValue (a2, e0);
        }
        else
        {
            return e0;
        }
    }

    public Result
    pOperand (final int index)
      throws IOException
    {
        // Memoized. pSrc, pDst, idivq and callq all end up here, so an operand at a given index is
        // parsed once, however many instruction alternatives try it.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.operand)
        {
            column.parseChunk.operand = pOperandBody (index);
        }
        return column.parseChunk.operand;
    }

    private Result
    pOperandBody (final int index)
      throws IOException
    {
        // Operand forms are tried in this order: '$' immediate, offset(register), plain name,
        // register, '%' pseudo, '%param' N and '%arg' N. The order matters where forms share a
        // start: pWord would also read '$1' as a word, so the immediate must come first.
        ParseError e0 = ParseError.DUMMY;
        Result r1 = pSymbol (index);
        if (r1.hasValue ("$"))
        {
            final Result r2 = pValue (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                final String vValue = (String) r2.semanticValue ();
                // pValue yields decimal text even for hex input, so parseLong handles both;
                // '$0x20' gives Immediate(32) and '$-3' gives Immediate(-3). A decimal beyond the
                // long range makes parseLong throw NumberFormatException, which leaves the parse
                // as an exception rather than as a ParseError.
                AsmSyntax.Immediate a4 = new AsmSyntax.Immediate (Long.parseLong (vValue));
                if (a4 instanceof Object) setLocation (a4, index);
                return r2.createValue (a4, e0);
            }
        }

        // An address is a signed integer, '(', a register and ')', and spacing may follow each
        // part. For example, '-8(%rbp)' gives Address(-8, BP). Without a leading integer, '(%rbp)'
        // is not accepted by any form here.
        r1 = pOffset (index);
        // e1 collects the errors of this alternative and every later one, while e0 holds only the
        // immediate attempt.
        ParseError e1 = r1.select (e0);
        if (r1.hasValue ())
        {
            final String vValue  = (String) r1.semanticValue ();
            final int iOffset = r1.index;
            r1 = pSymbol (iOffset);
            if (r1.hasValue ("("))
            {
                r1 = pRegister (r1.index);
                e1 = r1.select (e1);
                if (r1.hasValue ())
                {
                    final AsmSyntax.Operand vReg = (AsmSyntax.Operand) r1.semanticValue ();
                    final int iReg = r1.index;
                    r1 = pSymbol (iReg);
                    if (r1.hasValue (")"))
                    {
                        AsmSyntax.Address a4 = new AsmSyntax.Address (Long.parseLong (vValue), vReg);
                        if (a4 instanceof Object) setLocation (a4, index);
                        return r1.createValue (a4, e1);
                    }
                    // These errors name the index where the missing ')' or '(' was looked for. A
                    // bare integer such as '8' used as an operand ends with "'(' expected" just
                    // after it.
                    e1 = e1.select ("')' expected", iReg);
                }
            }
            else
            {
                e1 = e1.select ("'(' expected", iOffset);
            }
        }

        // A non-mnemonic identifier followed by spacing gives a Name operand, for example 'helper'
        // in 'callq helper'.
        r1 = pIdentifier (index);
        e1 = r1.select (e1);
        if (r1.hasValue ())
        {
            final String v = (String) r1.semanticValue ();
            r1 = pSpacing (r1.index);
            e1 = r1.select (e1);
            if (r1.hasValue ())
            {
                AsmSyntax.Name a5 = new AsmSyntax.Name (v);
                if (a5 instanceof Object) setLocation (a5, index);
                return r1.createValue (a5, e1);
            }
        }

        final ParseError e2 = e1;


        // Registers are tried before pseudos, but the two never overlap. pSymbol reads a full
        // register name, and pPseudo's bare '%' test then rejects it.
        r1 = pRegister (index);
        e1 = r1.select (e2);
        if (r1.hasValue ())
        {
            final AsmSyntax.Operand v = (AsmSyntax.Operand) r1.semanticValue ();
            return r1.createValue (v, e1);
        }

        // A '%' followed by an identifier is a pseudo; '%t1' gives Pseudo("t1"). pSymbol reads the
        // longest fixed symbol first, so a name beginning with a register name, 'arg' or 'param'
        // is not a pseudo. For example, '%argc' becomes "%arg" and then fails for want of a
        // number.
        r1 = pPseudo (index);
        e1 = r1.select (e1);
        if (r1.hasValue ())
        {
            final AsmSyntax.Operand a5 = (AsmSyntax.Operand) r1.semanticValue ();
            return r1.createValue (a5, e1);
        }

        final Result r2 = pSymbol (index);
        // pSymbol skips spacing after "%param", so both '%param2' and '%param 2' give Param(2).
        if (r2.hasValue ("%param"))
        {
            r1 = pInteger (r2.index);
            e1 = r1.select (e1);
            if (r1.hasValue ())
            {
                final String v = (String) r1.semanticValue ();
                r1 = pSpacing (r1.index);
                e1 = r1.select (e1);
                if (r1.hasValue ())
                {
                    // Integer.parseInt receives pInteger's decimal text, so '%param0x3' gives
                    // Param(3). A value outside the int range makes it throw
                    // NumberFormatException.
                    AsmSyntax.Param a3 = new AsmSyntax.Param (Integer.parseInt (v));
                    if (a3 instanceof Object) setLocation (a3, index);
                    return r1.createValue (a3, e1);
                }
            }
        }

        final Result r3 = pSymbol (index);
        if (r3.hasValue ("%arg"))
        {
            r1 = pInteger (r3.index);
            e1 = r1.select (e1);
            if (r1.hasValue ())
            {
                final String v = (String) r1.semanticValue ();
                r1 = pSpacing (r1.index);
                e1 = r1.select (e1);
                if (r1.hasValue ())
                {
                    // Arg follows the same rules as Param; '%arg1' gives Arg(1).
                    AsmSyntax.Arg a3 = new AsmSyntax.Arg (Integer.parseInt (v));
                    if (a3 instanceof Object) setLocation (a3, index);
                    return r1.createValue (a3, e1);
                }
            }
        }

        // When nothing matched, "operand expected" at the start index stands, unless an error from
        // a longer attempt lies further in.
        e1 = e1.select ("operand expected", index);

        return e1;
    }

    public Result
    pPseudo (final int index)
      throws IOException
    {
        // The name is kept without its '%'. pIdentifier rejects mnemonics, so '%movq' fails here.
        ParseError e0 = ParseError.DUMMY;
        Result r1 = pSymbol (index);
        if (r1.hasValue ("%"))
        {
            r1 = pIdentifier (r1.index);
            e0 = r1.select (e0);
            if (r1.hasValue ())
            {
                final String v = (String) r1.semanticValue ();
                r1 = pSpacing (r1.index);
                e0 = r1.select (e0);
                if (r1.hasValue ())
                {
                    AsmSyntax.Pseudo v2 = new AsmSyntax.Pseudo (v);
                    if (v2 instanceof Object) setLocation (v2, index);
                    return r1.createValue (v2, e0);
                }
            }
        }
        return e0.select ("pseudo expected", index);
    }

    public Result
    pRegister (final int index)
      throws IOException
    {
        // Memoized. cmpq and addresses call it directly, and pOperandBody calls it as one of its
        // alternatives.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.register)
        {
            column.parseChunk.register = pRegisterBody (index);
        }
        return column.parseChunk.register;
    }

    private Result
    pRegisterBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        Result r2;
        Result r3;
        Result r4;
        Result r5;
        Result r6;
        Result r7;
        Result r8;
        Result r9;
        Result r10;
        Result r11;
        Result r12;
        Result r13;
        Result r14;
        Result r15;
        Result r16;
        Result r17;
        Result r18;
        Result r19;
        Result r20;
        Result r21;
        Result r22;
        Result r23;
        Result r24;
        Result r25;
        Result r26;
        Result r27;
        Result r28;
        Result r29;
        Result r30;
        Result r31;
        // Every register name is tested against the same memoized pSymbol result, so the sixteen
        // tests read the input once. Each match maps to its own node type, for example "%rbp" to
        // BP and "%r12" to R12.
        r1 = pSymbol (index);
        if (r1.hasValue ("%rax"))
        {
            // pSymbol has already skipped the trailing spacing, so this pSpacing succeeds without
            // moving, and the hasValue test that follows never fails.
            r2 = pSpacing (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                AsmSyntax.AX a5 = new AsmSyntax.AX ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r2.createValue (a5, e0);
            }
        }
        r3 = pSymbol (index);
        if (r3.hasValue ("%rbx"))
        {
            r4 = pSpacing (r3.index);
            e0 = r4.select (e0);
            if (r4.hasValue ())
            {
                AsmSyntax.BX a5 = new AsmSyntax.BX ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r4.createValue (a5, e0);
            }
        }
        r5 = pSymbol (index);
        if (r5.hasValue ("%rcx"))
        {
            r6 = pSpacing (r5.index);
            e0 = r6.select (e0);
            if (r6.hasValue ())
            {
                AsmSyntax.CX a5 = new AsmSyntax.CX ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r6.createValue (a5, e0);
            }
        }
        r7 = pSymbol (index);
        if (r7.hasValue ("%rdx"))
        {
            r8 = pSpacing (r7.index);
            e0 = r8.select (e0);
            if (r8.hasValue ())
            {
                AsmSyntax.DX a5 = new AsmSyntax.DX ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r8.createValue (a5, e0);
            }
        }
        r9 = pSymbol (index);
        if (r9.hasValue ("%rdi"))
        {
            r10 = pSpacing (r9.index);
            e0 = r10.select (e0);
            if (r10.hasValue ())
            {
                AsmSyntax.DI a5 = new AsmSyntax.DI ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r10.createValue (a5, e0);
            }
        }
        r11 = pSymbol (index);
        if (r11.hasValue ("%rsi"))
        {
            r12 = pSpacing (r11.index);
            e0 = r12.select (e0);
            if (r12.hasValue ())
            {
                AsmSyntax.SI a5 = new AsmSyntax.SI ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r12.createValue (a5, e0);
            }
        }
        r13 = pSymbol (index);
        if (r13.hasValue ("%rbp"))
        {
            r14 = pSpacing (r13.index);
            e0 = r14.select (e0);
            if (r14.hasValue ())
            {
                AsmSyntax.BP a5 = new AsmSyntax.BP ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r14.createValue (a5, e0);
            }
        }
        r15 = pSymbol (index);
        if (r15.hasValue ("%rsp"))
        {
            r16 = pSpacing (r15.index);
            e0 = r16.select (e0);
            if (r16.hasValue ())
            {
                AsmSyntax.SP a5 = new AsmSyntax.SP ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r16.createValue (a5, e0);
            }
        }
        r17 = pSymbol (index);
        if (r17.hasValue ("%r8"))
        {
            r18 = pSpacing (r17.index);
            e0 = r18.select (e0);
            if (r18.hasValue ())
            {
                AsmSyntax.R8 a5 = new AsmSyntax.R8 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r18.createValue (a5, e0);
            }
        }
        r19 = pSymbol (index);
        if (r19.hasValue ("%r9"))
        {
            r20 = pSpacing (r19.index);
            e0 = r20.select (e0);
            if (r20.hasValue ())
            {
                AsmSyntax.R9 a5 = new AsmSyntax.R9 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r20.createValue (a5, e0);
            }
        }
        r21 = pSymbol (index);
        if (r21.hasValue ("%r10"))
        {
            r22 = pSpacing (r21.index);
            e0 = r22.select (e0);
            if (r22.hasValue ())
            {
                AsmSyntax.R10 a5 = new AsmSyntax.R10 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r22.createValue (a5, e0);
            }
        }
        r23 = pSymbol (index);
        if (r23.hasValue ("%r11"))
        {
            r24 = pSpacing (r23.index);
            e0 = r24.select (e0);
            if (r24.hasValue ())
            {
                AsmSyntax.R11 a5 = new AsmSyntax.R11 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r24.createValue (a5, e0);
            }
        }
        r25 = pSymbol (index);
        if (r25.hasValue ("%r12"))
        {
            r26 = pSpacing (r25.index);
            e0 = r26.select (e0);
            if (r26.hasValue ())
            {
                AsmSyntax.R12 a5 = new AsmSyntax.R12 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r26.createValue (a5, e0);
            }
        }
        r27 = pSymbol (index);
        if (r27.hasValue ("%r13"))
        {
            r28 = pSpacing (r27.index);
            e0 = r28.select (e0);
            if (r28.hasValue ())
            {
                AsmSyntax.R13 a5 = new AsmSyntax.R13 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r28.createValue (a5, e0);
            }
        }
        r29 = pSymbol (index);
        if (r29.hasValue ("%r14"))
        {
            r30 = pSpacing (r29.index);
            e0 = r30.select (e0);
            if (r30.hasValue ())
            {
                AsmSyntax.R14 a5 = new AsmSyntax.R14 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r30.createValue (a5, e0);
            }
        }
        r31 = pSymbol (index);
        if (r31.hasValue ("%r15"))
        {
            Result r32 = pSpacing (r31.index);
            e0 = r32.select (e0);
            if (r32.hasValue ())
            {
                AsmSyntax.R15 a5 = new AsmSyntax.R15 ();
                if (a5 instanceof Object) setLocation (a5, index);
                return r32.createValue (a5, e0);
            }
        }

        // Only this final error is recorded, at the start index.
        return e0.select ("register expected", index);
    }

    public Result
    pValue (final int index)
      throws IOException
    {
        // An integer followed by spacing. The value is pInteger's text, which is already decimal;
        // pOperandBody reads it after '$'.
        ParseError e0 = ParseError.DUMMY;
        Result r2;
        Result r1 = pInteger (index);
        e0 = r1.select (e0);
        if (r1.hasValue ())
        {
            final String v = (String) r1.semanticValue ();
            r2 = pSpacing (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                return r2.createValue (v, e0);
            }
        }
        return e0;
    }

    public Result
    pOffset (final int index)
      throws IOException
    {
        // Same rule as pValue; pOperandBody uses it for the displacement before '(' in an address.
        ParseError e0 = ParseError.DUMMY;
        Result r2;
        Result r1 = pInteger (index);
        e0 = r1.select (e0);
        if (r1.hasValue ())
        {
            final String v = (String) r1.semanticValue ();
            r2 = pSpacing (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                return r2.createValue (v, e0);
            }
        }
        return e0;
    }

    public Result
    pInteger (final int index)
      throws IOException
    {
        // Memoized. pValue, pOffset and the %param and %arg forms share the cached result whenever
        // they start at the same index.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.integer)
        {
            column.parseChunk.integer = pIntegerBody (index);
        }
        return column.parseChunk.integer;
    }

    /**
     * A hex number, "0x" or "-0x" and hex digits, is tried before decimal digits, with or without
     * a leading '-'. The value is the raw source text of a decimal number, for example "-42" for
     * "-42", and the value of a hex number in decimal, for example "16" for "0x10".
     */
    private Result
    pIntegerBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        Result r2;
        Result r3;
        int ch;
        int i6;
        int i7;
        int i8;
        ch = character (index);
        if (-1 != ch)
        {
            i6 = index + 1;
            switch (ch)
            {
              // '-' first tries '-0x' with hex digits, then '-' with decimal digits. In both cases
              // the text handed on includes the '-'.
              case 45:
                i7 = i6;
                ch = character (i7);
                if (48 == ch)
                {
                    i8 = i7 + 1;
                    ch = character (i8);
                    if (120 == ch)
                    {
                        r2 = pHexDigits (i8 + 1);
                        e0 = r2.select (e0);
                        if (r2.hasValue ())
                        {
                            // Long.decode gets the whole text with its sign and prefix, so "-0x1f"
                            // gives -31, returned as the string "-31". Hex beyond the long range
                            // makes decode throw NumberFormatException.
                            return r2.createValue (Long.toString (Long.decode (difference (index, r2.index))), e0);
                        }
                    }
                }
                r1 = pDigits (i7);
                e0 = r1.select (e0);
                if (r1.hasValue ())
                {
                    // The text starts at index, so it keeps the '-' and any leading zeros.
                    return r1.createValue (difference (index, r1.index), e0);
                }
                // A '-' with no digits after it records "'0x' expected" just past the '-'. Parsing
                // then moves to the unsigned digits attempt below, which fails on the '-'.
                e0 = e0.select ("'0x' expected", i7);
                break;
              // A '0' that is not followed by 'x' and hex digits falls through to decimal digits.
              // For example, '0xg' yields "0" with the index on 'x'.
              case 48:
                i8 = i6;
                ch = character (i8);
                if (-1 != ch)
                {
                    i8 += 1;
                    if (120 == ch)
                    {
                        r3 = pHexDigits (i8);
                        e0 = r3.select (e0);
                        if (r3.hasValue ())
                        {
                            return r3.createValue (Long.toString (Long.decode (difference (index, r3.index))), e0);
                        }
                    }
                }
                break;
            }
        }
        // Decimal digits without a sign; leading zeros stay in the text.
        r1 = pDigits (index);
        e0 = r1.select (e0);
        if (r1.hasValue ())
        {
            return r1.createValue (difference (index, r1.index), e0);
        }
        return e0.select ("integer expected", index);
    }

    public Result
    pDigits (final int index)
      throws IOException
    {
        // Memoized per index, so the recursive body visits each digit only once.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.digits)
        {
            column.parseChunk.digits = pDigitsBody (index);
        }
        return column.parseChunk.digits;
    }

    private Result
    pDigitsBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        int i11;
        int ch;
        String a12;
        ch = character (index);
        if (-1 != ch)
        {
            i11 = index + 1;
            switch (ch)
            {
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
                // Right-recursive: one digit, then the longest run from the next index. The value
                // is the whole run from this index, so "123" at index i covers i to i+3. The
                // recursion depth equals the run length.
                r1 = pDigits (i11);
                e0 = r1.select (e0);
                if (r1.hasValue ())
                {
                    return r1.createValue (difference (index, r1.index), e0);
                }
                // The last digit of a run gives a one-character string.
                a12 = difference (index, i11);
                return new SemanticValue (a12, i11, e0);
            }
        }
        return e0.select ("digits expected", index);
    }

    public Result
    pHexDigits (final int index)
      throws IOException
    {
        // Memoized per index, like pDigits.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.parseChunk) column.parseChunk = new ParseChunk ();
        if (null == column.parseChunk.hexDigits)
        {
            column.parseChunk.hexDigits = pHexDigitsBody (index);
        }
        return column.parseChunk.hexDigits;
    }

    private Result
    pHexDigitsBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        int i20;
        int ch;
        String a21;
        ch = character (index);
        if (-1 != ch)
        {
            i20 = index + 1;
            switch (ch)
            {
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
                // Follows the same scheme as pDigits over 0-9, A-F and a-f. The text stays in hex,
                // and pIntegerBody decodes it.
                r1 = pHexDigits (i20);
                e0 = r1.select (e0);
                if (r1.hasValue ())
                {
                    return r1.createValue (difference (index, r1.index), e0);
                }
                a21 = difference (index, i20);
                return new SemanticValue (a21, i20, e0);
            }
        }
        return e0.select ("hex digits expected", index);
    }

    public Result
    pSpacing (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        int i2;
        int ch;
        int i3;
        int i4;
        boolean found;
        int i7;
        int ch2;
        int i8;
        int i9;
        i2 = index;
        while (true)
        {
            ch = character (i2);
            if (-1 != ch)
            {
                i3 = i2 + 1;
                switch (ch)
                {
                  case 9:
                  case 10:
                  case 12:
                  case 32:
                    i2 = i3;
                    continue;
                  case 47:
                    i4 = i3;
                    ch = character (i4);
                    if (-1 != ch)
                    {
                        i4 += 1;
                        if (47 == ch)
                        {
                            i7 = i4;
                            // Scans to the first line end or to the end of input; pEOL accepts LF,
                            // CRLF and a lone CR.
                            while (true)
                            {
                                found = false;
                                r1 = pEOL (i7);
                                if (r1.hasValue ())
                                {
                                    found = true;
                                }
                                if (found) break;
                                if (-1 == character (i7)) break;
                                i7++;
                            }
                            if (found)
                            {
                                e0 = e0.select ("spacing expected", index);
                            }
                            i4 = i7;
                            ch = character (i4);
                            if (-1 != ch)
                            {
                                i4 += 1;
                                // The line end is consumed along with the comment, whether it is
                                // LF, CR, or CR followed by LF.
                                switch (ch)
                                {
                                  case 10:
                                    i2 = i4;
                                    continue;
                                  case 13:
                                    i8 = i4;
                                    ch2 = character (i8);
                                    if (10 == ch2)
                                    {
                                        i2 = i8 + 1;
                                        continue;
                                    }
                                    else
                                    {
                                        i2 = i8;
                                        continue;
                                    }
                                }
                            }
                            // At the end of input the comment simply ends there, and the outer
                            // loop stops on its next pass.
                            found = false;
                            ch2 = character (i4);
                            if (-1 != ch2)
                            {
                                found = true;
                            }
                            if (!(found))
                            {
                                i2 = i4;
                                continue;
                            }
                            e0 = e0.select ("spacing expected", index);
                        }
                    }
                    break;
                  case 13:
                    i9 = i3;
                    ch2 = character (i9);
                    if (10 == ch2)
                    {
                        i2 = i9 + 1;
                        continue;
                    }
                    else
                    {
                        i2 = i9;
                        continue;
                    }
                }
            }
            r1 = pMLComment (i2);
            e0 = r1.select (e0, i2);
            if (r1.hasValue ())
            {
                i2 = r1.index;
                continue;
            }
            else
            {
                break;
            }
        }
        return new SemanticValue (null, i2, e0);
    }

    public Result
    pEOL (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        int i1;
        int ch;
        int i2;
        // Matches one line end: LF, CR followed by LF, or a lone CR. It fails at the end of input
        // or on any other character.
        i1 = index;
        ch = character (i1);
        if (-1 != ch)
        {
            i1 += 1;
            switch (ch)
            {
              case 10:
                return new SemanticValue (null, i1, e0);
              case 13:
                i2 = i1;
                ch = character (i2);
                if (10 == ch)
                {
                    i2 += 1;
                    return new SemanticValue (null, i2, e0);
                }
                else
                {
                    return new SemanticValue (null, i2, e0);
                }
            }
        }
        return e0.select ("EOL expected", index);
    }

    public Result
    pMLComment (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r1;
        int i3;
        boolean found;
        int ch;
        int i5;
        int ch2;
        int i6;
        i3 = index;
        ch = character (i3);
        if (47 == ch)
        {
            i3 += 1;
            ch = character (i3);
            if (42 == ch)
            {
                i3 += 1;
                while (true)
                {
                    i5 = i3;
                    r1 = pMLComment (i5);
                    e0 = r1.select (e0, i3);
                    if (r1.hasValue ())
                    {
                        i3 = r1.index;
                    }
                    else
                    {
                        found = false;
                        ch2 = character (i5);
                        if (42 == ch2)
                        {
                            ch2 = character (i5 + 1);
                            if (47 == ch2)
                            {
                                found = true;
                            }
                        }
                        if (found) break;
                        if (-1 == character (i5)) break;
                        i3 = i5 + 1;
                    }
                }
                if (found)
                {
                    e0 = e0.select ("m l comment expected", index);
                }
                i6 = i5;
                ch2 = character (i6);
                if (42 == ch2)
                {
                    i6 += 1;
                    ch2 = character (i6);
                    if (47 == ch2)
                    {
                        i6 += 1;
                        return new SemanticValue (null, i6, e0);
                    }
                    else
                    {
                        e0 = e0.select ("'*/' expected", i6 - 1);
                    }
                }
                else
                {
                    e0 = e0.select ("'*/' expected", i6);
                }
            }
        }
        return e0.select ("m l comment expected", index);
    }

    public Result
    pIdentifier (final int index)
      throws IOException
    {
        // Memoized in the word chunk.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.wordChunk) column.wordChunk = new WordChunk ();
        if (null == column.wordChunk.identifier)
        {
            column.wordChunk.identifier = pIdentifierBody (index);
        }
        return column.wordChunk.identifier;
    }

    private Result
    pIdentifierBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result vResult = pWord (index);
        e0 = vResult.select (e0);
        if (vResult.hasValue ())
        {
            final String v = (String) vResult.semanticValue ();
            // A word found in KEYWORDS fails with "identifier expected". Otherwise the value is
            // the word and the index lies past its spacing, so 'loop:' gives "loop" with the index
            // at ':'.
            if (!contains (KEYWORDS, v))
            {
                return vResult.createValue (v, e0);
            }
        }
        return e0.select ("identifier expected", index);
    }

    public Result pWord (final int index)
      throws IOException
    {
        // Memoized; pInsn asks for it at the same index once per mnemonic.
        final AsmColumn column = (AsmColumn) column (index);
        if (null == column.wordChunk) column.wordChunk = new WordChunk ();
        if (null == column.wordChunk.word)
        {
            column.wordChunk.word = pWordBody (index);
        }
        return column.wordChunk.word;
    }

    private Result
    pWordBody (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        Result r2;
        // Word characters, then spacing; the value leaves the spacing out.
        Result r1 = pWordCharacters (index);
        e0 = r1.select (e0);
        if (r1.hasValue ())
        {
            final String v = (String) r1.semanticValue ();
            r2 = pSpacing (r1.index);
            e0 = r2.select (e0);
            if (r2.hasValue ())
            {
                return r2.createValue (v, e0);
            }
        }
        return e0;
    }

    public Result
    pWordCharacters (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        int i1;
        int ch;
        int i2;

        i1 = index;
        ch = character (i1);
        if (-1 != ch)
        {
            i1 += 1;
            // Java's identifier rules decide what a word is, so '_' and '$' may start one, digits
            // may follow, and non-ASCII letters count too; '.', '%' and digits cannot start one.
            // The run is always as long as possible, so 'r12d' is read as one word.
            if (Character.isJavaIdentifierStart ((char) ch))
            {
                i2 = i1;
                while (true)
                {
                    ch = character (i2);
                    if (-1 == ch) break;
                    if (!(Character.isJavaIdentifierPart ((char) ch))) break;
                    i2 += 1;
                }
                String v1 = difference (index, i2);
                return new SemanticValue (v1, i2, e0);
            }
        }
        return e0.select ("word characters expected", index);
    }

    /**
     * Succeeds only at the end of input and consumes nothing.
     */
    public Result
    pEOF (final int index)
      throws IOException
    {
        ParseError e0 = ParseError.DUMMY;
        if (-1 == character (index))
        {
            return new SemanticValue (null, index, e0);
        }
        return e0.select ("EOF expected", index);
    }

    public String
    dropCurrentPath (final String path)
    {
        // Strips the longest common character prefix shared by path and the user.dir property,
        // then one separator right after it. For example, with user.dir '/work/proj',
        // '/work/proj/src/a.s' becomes 'src/a.s'. A path that differs from user.dir at its first
        // character is returned whole.
        int i = 0;
        final int pathLength = path.length ();

        final String s = System.getProperty ("user.dir");
        final int length = s.length ();

        while ((i < pathLength) && (i < length) && (path.charAt (i) == s.charAt (i)))
        {
            i ++;
        }

        // The separator is dropped only when some prefix matched, so a path that merely starts
        // with a separator keeps it.
        if ((0 != i) && (i < pathLength) && (path.charAt (i) == File.separatorChar))
        {
            ++ i;
        }

        return path.substring (i);
    }

    /**
     * When withFile is true, the message is prefixed with "file:line: ". It is followed by the
     * source line and a caret line.
     */
    public String
    formatParseError (final ParseError error, final Boolean withFile)
      throws IOException
    {
        final StringBuilder s = new StringBuilder ();
        // An index of -1 means the error has no place in the input, so only its message is
        // written.
        if (-1 == error.index)
        {
            s.append (error.msg);
        }
        else
        {
            // location() supplies the file, line and column for the error index.
            final Location location = location (error.index);
            if (withFile)
            {
                s.append (location.file);
                s.append (':');
                s.append (location.line);
                s.append (": ");
            }
            s.append (error.msg).append ("\n");
            // lineAt gives the text of the source line that holds the error.
            s.append (lineAt (error.index)).append ('\n');
            // The loop writes column - 1 spaces, so column 5 puts the caret after four spaces,
            // under that line's fifth character.
            for (int i = 1; i < location.column; i ++)
            {
                s.append (' ');
            }
            s.append ("^");
        }
        return s.toString ();
    }


    /**
     * Adds every element of the array to the set.
     */
    protected static
      final <T>
      void
    add (final Set<T> set, final T [] elements)
    {
        for (final T element: elements)
        {
            set.add (element);
        }
    }


    /**
     * Returns whether the set contains the given element.
     */
    protected static
      final <T>
      boolean
    contains (final Set<T> set, final T element)
    {
        return set.contains (element);
    }

}
