/*
 * Turns document text into colour spans on a background thread. tokenize copies the text and the
 * current language, then starts a thread that runs lex. lex yields (start offset, token type)
 * pairs. The callback gets them only if no later tokenize or cancelTokenize has replaced that
 * thread. The language is a static setting shared by every Lexer.
 */
package com.myopicmobile.textwarrior.common;

import java.util.ArrayList;
import java.util.List;

public class Lexer
{
	public static final int NORMAL = 0,KEYWORD = 1,COMMENT = 2,STRING = 3,PREPROCESSOR = 4,NUMBER = 5;
	/**
	 * Read once per tokenize call, so a setLanguage made during a run changes only the next run.
	 */
	private static Language lang = LanguageC.getInstance();
	private final LexCallback cb;
	/**
	 * The most recent worker; a finished thread reports only while it is still this one, which is
	 * how both cancelling and superseding work.
	 */
	private volatile Thread job;

	public interface LexCallback
	{
		void lexDone(List<Pair> results);
	}

	public static void setLanguage(Language l)
	{
		lang = l;
	}
	public static Language getLanguage()
	{
		return lang;
	}
	public Lexer(LexCallback callback)
	{
		cb = callback;
	}
	public void tokenize(DocumentProvider doc)
	{
		// The text and the language are captured on the calling thread, so the worker never reads
		// the document while it is being edited.
		final String s = doc.subSequence(0,doc.docLength() - 1);
		final Language l = lang;
		job = new Thread()
		{
			@Override
			public void run()
			{
				List<Pair> r = lex(s,l);
				// A stale thread, replaced by a newer tokenize or cleared by cancelTokenize, drops
				// its result.
				if(job == this)
					cb.lexDone(r);
			}
		};
		job.start();
	}
	public void cancelTokenize()
	{
		job = null;
	}

	/**
	 * Whitespace never opens a span, and a token of the same type as the previous span extends
	 * that span. For example, "int x=1" gives (0,KEYWORD),(4,NORMAL),(6,NUMBER).
	 */
	static List<Pair> lex(String s,Language l)
	{
		List<Pair> r = new ArrayList<>();
		// At the start of a line: true at offset 0 and after any newline, until a token is read.
		boolean bol = true;
		int n = s.length(),j;
		for(int i = 0; i < n; i = j)
		{
			char c = s.charAt(i),d = i + 1 < n ? s.charAt(i + 1) : 0;
			int t = NORMAL;
			j = i + 1;
			if(Character.isWhitespace(c))
			{
				// Only a newline sets the flag, and spaces leave it as it was, so an indented
				// first character still counts as a line start.
				bol |= c == '\n';
				continue;
			}
			// && binds tighter than ||. On the last line indexOf gives -1, which the clamp below
			// turns into the text's end.
			if(bol && l.isLineAStart(c) || c == '/' && d == '/')
			{
				j = s.indexOf('\n',i);
				t = c == '/' ? COMMENT : PREPROCESSOR;
			}
			else if(c == '/' && d == '*')
			{
				j = s.indexOf("*/",i + 2);
				// An unclosed block comment keeps -1 and so runs to the end of the text.
				j = j < 0 ? j : j + 2;
				t = COMMENT;
			}
			else if(c == '"' || c == '\'')
			{
				// A backslash skips the next character, so an escaped quote doesn't end the
				// literal. A newline ends an unclosed literal without being consumed.
				while(j < n && s.charAt(j) != c && s.charAt(j) != '\n')
					j += s.charAt(j) == '\\' ? 2 : 1;
				if(j < n && s.charAt(j) == c)
					j++;
				t = STRING;
			}
			else if(Character.isDigit(c))
			{
				// Letters and dots are taken in, so 0x1F, 1.5f and 10UL stay one NUMBER token. In
				// 1e-3 the '-' breaks the token.
				while(j < n && (Character.isLetterOrDigit(s.charAt(j)) || s.charAt(j) == '.'))
					j++;
				t = NUMBER;
			}
			else if(Character.isJavaIdentifierStart(c))
			{
				while(j < n && Character.isJavaIdentifierPart(s.charAt(j)))
					j++;
				t = l.isKeyword(s.substring(i,j)) ? KEYWORD : NORMAL;
			}
			// Catches -1 from a missing terminator and n+1 from a backslash at the very end.
			if(j < 0 || j > n)
				j = n;
			bol = false;
			Pair p = r.isEmpty() ? null : r.get(r.size() - 1);
			if(p == null || p.getSecond() != t)
				r.add(new Pair(i,t));
		}
		// Ensures a span at offset 0. Text that starts with blanks, or empty text, gets a leading
		// (0,NORMAL).
		if(r.isEmpty() || r.get(0).getFirst() > 0)
			r.add(0,new Pair(0,NORMAL));
		return r;
	}
}
