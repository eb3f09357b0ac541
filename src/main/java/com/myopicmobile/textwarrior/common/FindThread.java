/*
 * Runs one search or replace-all on a worker thread over a copy of the document's text taken at
 * construction, without the EOF sentinel. The id chooses the mode: 4 finds the first match at or
 * after start, 8 the last match starting at or before start, and 16 replaces every match. run
 * fills a FindResults and hands it with the id to the registered observer, if any. Replace-all
 * applies its edits to the live document in one batch.
 */
package com.myopicmobile.textwarrior.common;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FindThread extends Thread
{
	private final DocumentProvider doc;
	private final String s,rep;
	private final Pattern p;
	private final int start,id;
	private ProgressObserver obs;

	public static class FindResults
	{
		/**
		 * foundOffset stays -1 when nothing matched; the last two fields are set only by
		 * replace-all.
		 */
		public int foundOffset = -1,searchTextLength,replacementCount,newStartPosition;
	}

	private FindThread(int id,DocumentProvider src,String text,String rep,int start,boolean isCaseSensitive,boolean isRegex)
	{
		this.id = id;
		doc = src;
		s = src.subSequence(0,src.docLength() - 1);
		// Without regex the search text is quoted so every char matches itself, and the
		// replacement so $ and \ are literal.
		this.rep = rep == null || isRegex ? rep : Matcher.quoteReplacement(rep);
		// Matcher.find(int) throws for a start past the text, hence the clamp.
		this.start = Math.min(start,s.length());
		// Case-insensitive search also folds non-ASCII letters.
		p = Pattern.compile(isRegex ? text : Pattern.quote(text),
			isCaseSensitive ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
	}
	public static FindThread createFindThread(DocumentProvider src,String text,int start,boolean isForwardSearch,boolean isCaseSensitive,boolean isRegex)
	{
		return new FindThread(isForwardSearch ? 4 : 8,src,text,null,start,isCaseSensitive,isRegex);
	}
	public static FindThread createReplaceAllThread(DocumentProvider src,String searchText,String replacementText,int start,boolean isCaseSensitive,boolean isRegex)
	{
		return new FindThread(16,src,searchText,replacementText,start,isCaseSensitive,isRegex);
	}
	public void registerObserver(ProgressObserver obs)
	{
		this.obs = obs;
	}
	@Override
	public void run()
	{
		FindResults r = new FindResults();
		Matcher m = p.matcher(s);
		if(id == 4 && m.find(start))
		{
			r.foundOffset = m.start();
			r.searchTextLength = m.end() - m.start();
		}
		// Walks matches from the beginning and keeps the last one starting at or before start:
		// with matches at 3, 9 and 15 and start 10 it reports 9.
		while(id == 8 && m.find() && m.start() <= start)
		{
			r.foundOffset = m.start();
			r.searchTextLength = m.end() - m.start();
		}
		if(id == 16)
			replaceAll(m,r);
		// Without an observer the result is dropped.
		if(obs != null)
			obs.onComplete(id,r);
	}
	// replaces from the end so that earlier offsets stay valid
	private void replaceAll(Matcher m,FindResults r)
	{
		List<int[]> at = new ArrayList<>();
		List<String> to = new ArrayList<>();
		StringBuilder b = new StringBuilder();
		int caret = start;
		while(m.find())
		{
			// k is where this match's replacement begins in b, as appendReplacement first copies
			// the text since the previous match's end; a first match at 4 gives k = 4.
			int k = b.length() + m.start() - (at.isEmpty() ? 0 : at.get(at.size() - 1)[1]);
			m.appendReplacement(b,rep);
			at.add(new int[]{m.start(),m.end()});
			to.add(b.substring(k));
			// A match ending at or before start moves the caret by its length change: start 20
			// with "abc" at 5 replaced by "x" gives 18.
			if(m.end() <= start)
				caret += b.length() - k - m.end() + m.start();
		}
		long time = System.currentTimeMillis();
		// One batch, so the whole replacement is a single undo step.
		doc.beginBatchEdit();
		for(int i = at.size() - 1; i >= 0; i--)
		{
			int a = at.get(i)[0],e = at.get(i)[1];
			if(e > a)
				doc.delete(a,e - a,time,true);
			if(to.get(i).length() > 0)
				doc.insert(to.get(i).toCharArray(),a,time,true);
		}
		doc.endBatchEdit();
		r.replacementCount = at.size();
		r.newStartPosition = Math.min(caret,doc.docLength() - 1);
	}
}
