/*
 * Holds the text in a StringBuilder that starts as only the EOF sentinel, plus sorted lists of the
 * start offsets of lines and of rows; rows is the same list as lines unless wrapping is on. Each
 * insert, delete, undo and redo ends in edit, which rescans only the lines the change touches and
 * shifts later starts by the change in length. Undoable edits are recorded as steps of a history:
 * edits within one begin/end batch share a step, and opening a step drops any steps that could
 * still be redone. Spans are only stored here and handed back.
 */
package com.myopicmobile.textwarrior.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Document
{
	/**
	 * Appended when the builder is created; callers treat offset docLength - 1 as the end of the
	 * text.
	 */
	public static final char EOF = '\uFFFF';
	private final StringBuilder s = new StringBuilder().append(EOF);
	private TextFieldMetrics m;
	private boolean wrap;
	/**
	 * split(0,1,false) gives [0]; rows starts as the very same list, so edit updates rows
	 * separately only when they differ.
	 */
	private List<Integer> lines = split(0,1,false),rows = lines;
	/**
	 * Arrays.asList is fixed-size; setSpans replaces the list as a whole.
	 */
	private List<Pair> spans = Arrays.asList(new Pair(0,Lexer.NORMAL));
	// undo history: steps of edits, pos = count of applied steps
	private final List<List<Edit>> steps = new ArrayList<>();
	/**
	 * The step that further recorded edits join; null makes the next record open a new one.
	 */
	private List<Edit> cur;
	/**
	 * batch counts beginBatchEdit calls not yet ended.
	 */
	private int pos,batch;

	/**
	 * ins is true for an insertion of t at off and false for a removal of t from off, so either
	 * can be reversed from the edit alone.
	 */
	private static class Edit
	{
		final boolean ins;
		final int off;
		final String t;

		Edit(boolean ins,int off,String t)
		{
			this.ins = ins;
			this.off = off;
			this.t = t;
		}
	}

	public Document(TextFieldMetrics metrics)
	{
		m = metrics;
	}
	public void setMetrics(TextFieldMetrics metrics)
	{
		m = metrics;
		analyzeWordWrap();
	}
	public void setWordWrap(boolean enable)
	{
		wrap = enable;
		analyzeWordWrap();
	}
	public boolean isWordWrap()
	{
		return wrap;
	}
	public void analyzeWordWrap()
	{
		// With wrapping off rows becomes the lines list itself.
		rows = wrap ? split(0,s.length(),true) : lines;
	}
	public void insert(char[] c,int offset,long time,boolean undoable)
	{
		String t = new String(c);
		if(undoable)
			record(new Edit(true,offset,t));
		edit(offset,0,t);
	}
	public void delete(int offset,int length,long time,boolean undoable)
	{
		// The removed text is kept so undo can insert it back.
		if(undoable)
			record(new Edit(false,offset,s.substring(offset,offset + length)));
		edit(offset,length,"");
	}
	public void beginBatchEdit()
	{
		// Only the outermost begin clears cur, so nested batches join the outer step.
		if(batch++ == 0)
			cur = null;
	}
	public void endBatchEdit()
	{
		batch--;
	}
	public String subSequence(int start,int length)
	{
		return s.substring(start,start + length);
	}
	public char charAt(int offset)
	{
		return s.charAt(offset);
	}
	public int docLength()
	{
		return s.length();
	}
	public int getLineCount()
	{
		return lines.size();
	}
	public int findLineNumber(int offset)
	{
		return find(lines,offset);
	}
	public int getLineOffset(int line)
	{
		// -1 past the last line, as getRowOffset gives past the last row.
		return line < lines.size() ? lines.get(line) : -1;
	}
	public int getRowCount()
	{
		return rows.size();
	}
	public int findRowNumber(int offset)
	{
		return find(rows,offset);
	}
	public int getRowOffset(int row)
	{
		return row < rows.size() ? rows.get(row) : -1;
	}
	public int getRowSize(int row)
	{
		// The last row runs to the builder's end, so its size includes the EOF sentinel.
		return (row + 1 < rows.size() ? rows.get(row + 1) : s.length()) - rows.get(row);
	}
	/**
	 * Reverses a step's edits last to first and returns the caret after the final one, or -1:
	 * undoing [delete "ab" at 5, insert "xyz" at 5] removes xyz (caret 5), then restores ab,
	 * returning 7.
	 */
	public int undo()
	{
		if(pos == 0)
			return -1;
		List<Edit> l = steps.get(--pos);
		int c = -1;
		for(int i = l.size() - 1; i >= 0; i--)
			c = apply(l.get(i),false);
		cur = null;
		return c;
	}
	/**
	 * Replays the next step in recorded order; -1 when no undone step remains.
	 */
	public int redo()
	{
		if(pos == steps.size())
			return -1;
		int c = -1;
		for(Edit e : steps.get(pos++))
			c = apply(e,true);
		cur = null;
		return c;
	}
	public boolean canUndo()
	{
		return pos > 0;
	}
	public boolean canRedo()
	{
		return pos < steps.size();
	}
	public List<Pair> getSpans()
	{
		return spans;
	}
	public void setSpans(List<Pair> spans)
	{
		this.spans = spans;
	}

	private void record(Edit e)
	{
		// A new step opens outside a batch or on a batch's first edit; steps from pos on are
		// dropped first, so 3 steps with pos 1 become 2 with pos 2.
		if(batch == 0 || cur == null)
		{
			steps.subList(pos,steps.size()).clear();
			steps.add(cur = new ArrayList<>());
			pos++;
		}
		cur.add(e);
	}
	// redoes (forward) or undoes e, returns the caret after it
	private int apply(Edit e,boolean forward)
	{
		// An insertion redone or a removal undone inserts t; the other two cases remove it.
		if(e.ins == forward)
		{
			edit(e.off,0,e.t);
			return e.off + e.t.length();
		}
		edit(e.off,e.t.length(),"");
		return e.off;
	}
	// replaces del chars at off by t and updates the lines and rows of the lines touched
	private void edit(int off,int del,String t)
	{
		// a starts the line holding off and b the line after the one holding off + del, or the
		// text's end, so [a, b) covers every old line touched and [a, b + d) their new text.
		int a = lines.get(find(lines,off)),l = find(lines,off + del) + 1;
		int b = l < lines.size() ? lines.get(l) : s.length(),d = t.length() - del;
		s.replace(off,off + del,t);
		update(lines,a,b,d,false);
		if(rows != lines)
			update(rows,a,b,d,true);
	}
	private void update(List<Integer> list,int a,int b,int d,boolean w)
	{
		// Entries from the one holding a to the one holding b - 1 are removed, later ones shifted
		// by d, and [a, b + d) rescanned into the gap.
		int i = find(list,a);
		list.subList(i,find(list,b - 1) + 1).clear();
		for(int k = i; k < list.size(); k++)
			list.set(k,list.get(k) + d);
		list.addAll(i,split(a,b + d,w));
	}
	/**
	 * Index of the last entry at or before offset: on a miss binarySearch gives -(insertion point)
	 * - 1, so in [0, 10, 25] offset 12 yields -3, then 1.
	 */
	private static int find(List<Integer> list,int offset)
	{
		int i = Collections.binarySearch(list,offset);
		return i < 0 ? -i - 2 : i;
	}
	// starts of the lines (and rows when w) of s from a up to to
	private List<Integer> split(int a,int to,boolean w)
	{
		List<Integer> r = new ArrayList<>();
		// With w off or no metrics max is 0 and only newlines start entries.
		int max = w && m != null ? m.getRowWidth() : 0,x = 0,sp = -1,st = a;
		r.add(a);
		for(int i = a; i < to; i++)
		{
			char c = s.charAt(i);
			if(c == '\n')
			{
				// A newline at the range's end adds no start, since what follows lies outside.
				if(i + 1 < to)
					r.add(st = i + 1);
				x = 0;
				sp = -1;
				continue;
			}
			if(max <= 0)
				continue;
			x += m.getAdvance(c);
			// sp remembers the row's last space, after which a break can fall.
			if(c == ' ')
				sp = i;
			else if(x > max && i > st)
			{
				// Past the limit and not on the row's first char, the row breaks after the last
				// space or else here, and x is remeasured over the moved chars: with limit 50,
				// advances of 10 and "aaaa bbbb", the 'b' at 5 overflows and row 2 starts at 5.
				r.add(st = sp >= 0 ? sp + 1 : i);
				sp = -1;
				x = 0;
				for(int k = st; k <= i; k++)
					x += m.getAdvance(s.charAt(k));
			}
		}
		return r;
	}
}
