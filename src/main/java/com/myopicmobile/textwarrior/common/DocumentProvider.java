/*
 * Wraps a Document and forwards each editing, query, wrap, undo and span call to it unchanged,
 * adding only a read position for scanning chars in order. Providers made by the copy constructor
 * share one Document, so they see the same text and history while each scans with its own
 * position. seekChar sets the position, hasNext tells whether it is before the last offset, and
 * next returns the char there and advances.
 */
package com.myopicmobile.textwarrior.common;

import java.util.List;

public class DocumentProvider
{
	private final Document d;
	/**
	 * The read position of seekChar, hasNext and next; it starts at 0.
	 */
	private int p;

	public DocumentProvider(Document doc)
	{
		d = doc;
	}
	/**
	 * Shares the other's Document; the read position is not copied.
	 */
	public DocumentProvider(DocumentProvider other)
	{
		d = other.d;
	}
	public void seekChar(int offset)
	{
		p = offset;
	}
	/**
	 * The last offset holds the EOF sentinel, so a scan stops before it.
	 */
	public boolean hasNext()
	{
		return p < d.docLength() - 1;
	}
	/**
	 * No check here; reading past the text is left to charAt.
	 */
	public char next()
	{
		return d.charAt(p++);
	}
	public void setMetrics(TextFieldMetrics metrics)
	{
		d.setMetrics(metrics);
	}
	public void setWordWrap(boolean enable)
	{
		d.setWordWrap(enable);
	}
	public boolean isWordWrap()
	{
		return d.isWordWrap();
	}
	public void analyzeWordWrap()
	{
		d.analyzeWordWrap();
	}
	public void insert(char[] c,int offset,long time,boolean undoable)
	{
		d.insert(c,offset,time,undoable);
	}
	public void delete(int offset,int length,long time,boolean undoable)
	{
		d.delete(offset,length,time,undoable);
	}
	public void beginBatchEdit()
	{
		d.beginBatchEdit();
	}
	public void endBatchEdit()
	{
		d.endBatchEdit();
	}
	public String subSequence(int start,int length)
	{
		return d.subSequence(start,length);
	}
	public char charAt(int offset)
	{
		return d.charAt(offset);
	}
	public int docLength()
	{
		return d.docLength();
	}
	public int getLineCount()
	{
		return d.getLineCount();
	}
	public int findLineNumber(int offset)
	{
		return d.findLineNumber(offset);
	}
	public int getLineOffset(int line)
	{
		return d.getLineOffset(line);
	}
	public int getRowCount()
	{
		return d.getRowCount();
	}
	public int findRowNumber(int offset)
	{
		return d.findRowNumber(offset);
	}
	public int getRowOffset(int row)
	{
		return d.getRowOffset(row);
	}
	public int getRowSize(int row)
	{
		return d.getRowSize(row);
	}
	public int undo()
	{
		return d.undo();
	}
	public int redo()
	{
		return d.redo();
	}
	public boolean canUndo()
	{
		return d.canUndo();
	}
	public boolean canRedo()
	{
		return d.canRedo();
	}
	public List<Pair> getSpans()
	{
		return d.getSpans();
	}
	public void setSpans(List<Pair> spans)
	{
		d.setSpans(spans);
	}
}
