package org.ixrotor.ceditor;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;
import com.myopicmobile.textwarrior.common.DocumentProvider;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils
{
	// a fix-it: <r>START:END:TEXT</r>, byte offsets into the UTF-8 text
	private static final Pattern FIX = Pattern.compile("<r>(\\d+):(\\d+):(.*?)</r>",Pattern.DOTALL);

	// runs clang-format on the text (only line format.lineNumber when it is > 0) and puts its output in
	public static void formatCode(String clangFormat,FreeScrollingTextField field)
	{
		DocumentProvider p = field.createDocumentProvider();
		String s = p.subSequence(0,p.docLength() - 1);
		// The static value last set is used. With "-lines=N:N" clang-format touches only line N.
		int n = format.lineNumber;
		try
		{
			Process pr = (n > 0 ? new ProcessBuilder(clangFormat,"-lines=" + n + ":" + n) : new ProcessBuilder(clangFormat)).start();
			OutputStream o = pr.getOutputStream();
			o.write(s.getBytes(StandardCharsets.UTF_8));
			// Closing the input gives clang-format end of input, so it can finish its output.
			o.close();
			String t = new String(pr.getInputStream().readAllBytes(),StandardCharsets.UTF_8);
			// Only a zero exit status applies the output; otherwise the text stays as it was.
			if(pr.waitFor() == 0)
				replace(field,p,s,t);
		}
		catch(IOException|InterruptedException e)
		{}
	}
	// applies the fix-its of a diagnostic entry
	public static void fixIt(String entry,FreeScrollingTextField field)
	{
		DocumentProvider p = field.createDocumentProvider();
		String s = p.subSequence(0,p.docLength() - 1);
		// Fix-it offsets count bytes; these bytes turn them into char offsets.
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		StringBuilder t = new StringBuilder(s);
		// DOTALL lets a replacement TEXT span lines. The lazy .*? ends each fix at its own </r>.
		Matcher m = FIX.matcher(entry);
		// Applying fixes from the highest start down keeps earlier offsets valid. A fix at 10 goes
		// before one at 4.
		m.results().sorted((x,y) -> Integer.parseInt(y.group(1)) - Integer.parseInt(x.group(1)))
			.forEach(r -> t.replace(chars(b,r.group(1)),chars(b,r.group(2)),r.group(3)));
		replace(field,p,s,t.toString());
	}
	private static int chars(byte[] b,String bytes)
	{
		// Counts chars in the first N bytes. Before "中" (3 bytes, 1 char), byte 3 maps to char 1.
		// Offsets past the end clamp to the text length.
		return new String(b,0,Math.min(Integer.parseInt(bytes),b.length),StandardCharsets.UTF_8).length();
	}
	// puts t in place of the text s as one undoable edit of the part that differs;
	// the caret keeps its place in the text, or, inside that part, its place after the same
	// non-blank characters and the line breaks between the last of them and the caret
	private static void replace(FreeScrollingTextField field,DocumentProvider p,String s,String t)
	{
		if(s.equals(t))
			return;
		// a is the shared prefix and e the shared suffix. e stops at k - a, so the two never
		// overlap. For s = "abc" and t = "abXc", a = 2 and e = 1, so "X" is inserted at 2.
		int a = 0,e = 0,k = Math.min(s.length(),t.length());
		while(a < k && s.charAt(a) == t.charAt(a))
			a++;
		while(e < k - a && s.charAt(s.length() - 1 - e) == t.charAt(t.length() - 1 - e))
			e++;
		int c = field.getCaretPosition();
		// Delete and insert share one timestamp inside one batch.
		long time = System.currentTimeMillis();
		p.beginBatchEdit();
		if(s.length() - e > a)
			p.delete(a,s.length() - e - a,time,true);
		if(t.length() - e > a)
			p.insert(t.substring(a,t.length() - e).toCharArray(),a,time,true);
		p.endBatchEdit();
		// A caret at or after the changed part moves by the length difference.
		if(c >= s.length() - e)
			c += t.length() - s.length();
		else if(c > a)
		{
			// n counts non-blank chars from a to the caret. l counts line breaks after the last of
			// them.
			int n = 0,l = 0;
			for(int i = a;i < c;i++)
				if(!Character.isWhitespace(s.charAt(i)))
				{
					n++;
					l = 0;
				}
				else if(s.charAt(i) == '\n')
					l++;
			// Walks t past the same number of non-blank chars.
			for(c = a;n > 0 && c < t.length();c++)
				if(!Character.isWhitespace(t.charAt(c)))
					n--;
			// Then moves over up to l line breaks, staying within whitespace.
			for(;l > 0 && c < t.length() && Character.isWhitespace(t.charAt(c));c++)
				if(t.charAt(c) == '\n')
					l--;
		}
		field.setEdited(true);
		field.respan();
		field.moveCaret(c);
		field.invalidate();
	}
}
