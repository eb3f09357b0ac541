/*
 * Draws the visible rows of a document in the lexer's colours, and edits it from touch, hardware
 * keys and the soft keyboard's input connection. Every edit goes through replace, which wraps a
 * delete and an insert in one batch so they form one undo step, then restarts lexing and moves the
 * caret. The lexer hands its spans back through a main-thread Handler, which stores them in the
 * document and redraws. Caret, anchor and sel are shared by drawing, the drag handles and key
 * handling, and moveCaret scrolls the caret into view and reports it. Scrolls end in the
 * overridden scrollTo, which clamps them, and flings run through an OverScroller that
 * computeScroll steps.
 */
package com.myopicmobile.textwarrior.android;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.OverScroller;

import com.myopicmobile.textwarrior.common.ColorScheme;
import com.myopicmobile.textwarrior.common.ColorSchemeLight;
import com.myopicmobile.textwarrior.common.Document;
import com.myopicmobile.textwarrior.common.DocumentProvider;
import com.myopicmobile.textwarrior.common.Lexer;
import com.myopicmobile.textwarrior.common.Pair;
import com.myopicmobile.textwarrior.common.TextFieldMetrics;

import java.util.Arrays;
import java.util.List;

import org.ixrotor.EditCtrl;
import org.ixrotor.iface.iMainActivity;

/**
 * The editor: draws the rows of a document with the lexer's colours, edits it by touch, keys and
 * the soft keyboard, and reports caret, selection and edits to MainActivity.
 */
public class FreeScrollingTextField extends View implements TextFieldMetrics
{
	/**
	 * Static, so every instance shares it; a tap asks for the soft keyboard only while it is true,
	 * and nothing in this class changes it.
	 */
	public static boolean KeyboardHided = true;
	/**
	 * Set by setActivty; every call into it is guarded by a null check.
	 */
	public iMainActivity activity;
	/**
	 * Replaced as a whole by setDocumentProvider; the constructor starts it on an empty document
	 * that measures rows with this view.
	 */
	private DocumentProvider hDoc;
	private final Lexer lexer;
	/**
	 * Lexer results are posted through this main-looper handler, so spans are stored and the view
	 * redrawn on the UI thread.
	 */
	private final Handler ui = new Handler(Looper.getMainLooper());
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG),fill = new Paint();
	/**
	 * Widths of chars below 128, filled lazily by adv; 0 means not yet measured, and setZoom
	 * clears the array.
	 */
	private final float[] adv = new float[128];
	/**
	 * Supplies the caret handle and the two selection handle bitmaps; a null bitmap is not drawn.
	 */
	private final EditCtrl ctrl = new EditCtrl();
	private final OverScroller scroller;
	private final GestureDetector detector;
	private ColorScheme scheme = new ColorSchemeLight();
	/**
	 * One-based error line numbers (onDraw looks up line + 1), matched by index with errMsgs.
	 */
	private List<Integer> errLines;
	private List<String> errMsgs;
	// the selection runs from anchor to caret while sel is set
	private int caret,anchor,maxW = -1,drag = -1,dx,dy;
	/**
	 * waiting is true from lex showing the wait indicator until the lexer result hides it. On the
	 * line above, maxW -1 means recompute, drag is -1 for none, 0 for the caret handle, 1 for the
	 * selection start and 2 for the end, and dx, dy are the finger's offset from the dragged
	 * handle.
	 */
	private boolean sel,waiting;

	public FreeScrollingTextField(Context context,AttributeSet attrs)
	{
		this(context,attrs,0);
	}
	public FreeScrollingTextField(Context context,AttributeSet attrs,int defStyle)
	{
		super(context,attrs,defStyle);
		paint.setTypeface(Typeface.MONOSPACE);
		// 18 dp converted to pixels by the screen density, the same conversion setZoom uses.
		paint.setTextSize(18 * getResources().getDisplayMetrics().density);
		hDoc = new DocumentProvider(new Document(this));
		// All work of the callback is posted to the UI thread; the wait indicator is hidden only
		// if lex showed it.
		lexer = new Lexer(results -> ui.post(() ->
		{
			hDoc.setSpans(results);
			invalidate();
			if(activity == null)
				return;
			if(waiting)
			{
				waiting = false;
				activity.hideWait();
			}
			activity.onLexDone();
		}));
		scroller = new OverScroller(context);
		detector = new GestureDetector(context,new Gestures());
		setFocusable(true);
		setFocusableInTouchMode(true);
		setBackgroundColor(scheme.getBackground());
	}

	/**
	 * Descent minus ascent, so every row has one height and row r spans r * rowHeight to (r + 1) *
	 * rowHeight in content coordinates.
	 */
	protected int rowHeight()
	{
		Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		return fm.descent - fm.ascent;
	}
	public int row_Height()
	{
		return rowHeight();
	}
	/**
	 * Width between the paddings, which Document.split uses as its wrap limit.
	 */
	@Override
	public int getRowWidth()
	{
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		// no wrap before the first layout
		return w > 0 ? w : 1 << 20;
	}
	/**
	 * Rounded up because the document sums integer advances when wrapping; a width of 10.2 counts
	 * as 11.
	 */
	@Override
	public int getAdvance(char c)
	{
		return (int)Math.ceil(adv(c));
	}
	/**
	 * A tab is four space widths, matching onDraw, which draws it as four spaces; chars from 128
	 * up are measured on every call.
	 */
	private float adv(char c)
	{
		if(c == '\t')
			return 4 * adv(' ');
		if(c >= adv.length)
			return paint.measureText(String.valueOf(c));
		if(adv[c] == 0)
			adv[c] = paint.measureText(String.valueOf(c));
		return adv[c];
	}

	/**
	 * The cast throws ClassCastException if the activity does not implement iMainActivity.
	 */
	public void setActivty(Activity act)
	{
		activity = (iMainActivity)act;
		EditCtrl.readyEditCtrl(act);
	}
	/**
	 * Old offsets mean nothing in a new document, so caret, selection and scroll are reset before
	 * lexing.
	 */
	public void setDocumentProvider(DocumentProvider p)
	{
		hDoc = p;
		caret = anchor = 0;
		sel = false;
		scrollTo(0,0);
		lex(true);
		invalidate();
	}
	/**
	 * The copy shares this view's Document, so text and undo history are common, but its read
	 * position starts at 0.
	 */
	public DocumentProvider createDocumentProvider()
	{
		return new DocumentProvider(hDoc);
	}
	// an edit made past the field's own typing (undo, redo, replace all, format, fix-it)
	public void setEdited(boolean b)
	{
		if(b && activity != null)
			activity.codeChange();
	}
	public void respan()
	{
		lex(true);
	}
	private void lex(boolean wait)
	{
		// The last valid offset, docLength - 1, holds the EOF sentinel; caret and anchor are
		// pulled back when the text shrank.
		int n = hDoc.docLength() - 1;
		caret = Math.min(caret,n);
		anchor = Math.min(anchor,n);
		maxW = -1;
		// A tokenize still running on older text is cancelled before the new one starts.
		lexer.cancelTokenize();
		// The indicator appears only when asked for, with an activity, and when the text without
		// its sentinel exceeds 16384 chars (1 << 14).
		if(wait && n > 1 << 14 && activity != null)
		{
			waiting = true;
			activity.showWait();
		}
		lexer.tokenize(hDoc);
	}
	public void setWordWrap(boolean b)
	{
		hDoc.setWordWrap(b);
		hDoc.analyzeWordWrap();
		maxW = -1;
		// Reapplying the current scroll clamps it to the new limits; with wrap on scrollX drops to
		// 0.
		scrollTo(getScrollX(),getScrollY());
		invalidate();
	}
	public void setZoom(float size)
	{
		paint.setTextSize(size * getResources().getDisplayMetrics().density);
		// Cached advances belong to the old size, and wrapped rows must be rebuilt with the new
		// widths.
		Arrays.fill(adv,0);
		if(hDoc.isWordWrap())
			hDoc.analyzeWordWrap();
		maxW = -1;
		invalidate();
	}
	public void setColorScheme(ColorScheme cs)
	{
		scheme = cs;
		setBackgroundColor(cs.getBackground());
	}
	public void setErrLines(List<Integer> lines,List<String> messages)
	{
		errLines = lines;
		errMsgs = messages;
		invalidate();
	}

	public int getCaretPosition()
	{
		return caret;
	}
	public int getCaretRow()
	{
		return hDoc.findRowNumber(caret);
	}
	public void moveCaret(int i)
	{
		// Clamped to 0 .. docLength - 1, so the caret may sit on the EOF sentinel after the final
		// char; moveCaret(-3) gives 0.
		caret = Math.max(0,Math.min(i,hDoc.docLength() - 1));
		showCaret();
		invalidate();
		if(activity == null)
			return;
		if(sel)
			activity.updataActionMode();
		activity.onUpdataCart();
	}
	public void selectText(boolean b)
	{
		sel = b;
		// The anchor follows the caret when starting and ending, so a new selection starts empty
		// and grows as the caret moves.
		anchor = caret;
		invalidate();
		if(activity != null)
			activity.updataActionMode();
	}
	public boolean isSelectText()
	{
		return sel;
	}
	/**
	 * Without selection mode both ends equal the caret, so callers replacing start .. end insert
	 * at the caret.
	 */
	public int getSelectionStart()
	{
		return sel ? Math.min(anchor,caret) : caret;
	}
	public int getSelectionEnd()
	{
		return sel ? Math.max(anchor,caret) : caret;
	}
	/**
	 * The anchor is clamped here and the caret by moveCaret; selectAll's length of docLength - 1
	 * puts the caret on the sentinel, selecting the whole text.
	 */
	public void setSelectionRange(int start,int length)
	{
		sel = true;
		anchor = Math.max(0,Math.min(start,hDoc.docLength() - 1));
		moveCaret(start + length);
	}
	public void selectAll()
	{
		setSelectionRange(0,hDoc.docLength() - 1);
	}
	// selects the {...} block around the selection, the next one out on each call
	public void SelectBlock()
	{
		// Scans back from one char before the selection start, counting each '}' as a nested block
		// to skip; a '{' met at count 0 opens the block, and starting one char early lets a
		// selection that begins with '{' move outward. With "{ x { y } z" and the caret after z,
		// the '}' raises the count to 1, the inner '{' lowers it, and the first '{' is taken.
		int o = getSelectionStart() - 1,d = 0;
		for(; o >= 0; o--)
		{
			char c = hDoc.charAt(o);
			if(c == '}')
				d++;
			else if(c == '{' && d-- == 0)
				break;
		}
		// No unmatched '{' before the selection, so nothing changes.
		if(o < 0)
			return;
		int n = hDoc.docLength() - 1,e = o + 1;
		// The forward scan mirrors it and stops before the EOF offset; the selection covers both
		// braces.
		for(d = 0; e < n; e++)
		{
			char c = hDoc.charAt(e);
			if(c == '{')
				d++;
			else if(c == '}' && d-- == 0)
				break;
		}
		if(e < n)
			setSelectionRange(o,e + 1 - o);
	}

	/**
	 * Replaces the selection, or inserts at the caret when there is none; an empty string only
	 * deletes the selection.
	 */
	public void paste(String s)
	{
		int st = getSelectionStart();
		replace(st,getSelectionEnd() - st,s);
	}
	public void copy(ClipboardManager cm)
	{
		int st = getSelectionStart(),e = getSelectionEnd();
		// The clipboard is left alone when the selection is empty.
		if(e > st)
			cm.setPrimaryClip(ClipData.newPlainText("text",hDoc.subSequence(st,e - st)));
	}
	public void cut(ClipboardManager cm)
	{
		copy(cm);
		paste("");
	}
	// replaces len chars at st by s as one undo step, the caret after it
	private void replace(int st,int len,String s)
	{
		// With no other batch open, the document starts a new step here, so the delete and insert
		// below form one undo step; each is skipped when it would be empty.
		hDoc.beginBatchEdit();
		if(len > 0)
			hDoc.delete(st,len,System.currentTimeMillis(),true);
		if(s.length() > 0)
			hDoc.insert(s.toCharArray(),st,System.currentTimeMillis(),true);
		hDoc.endBatchEdit();
		// Selection mode ends first, so the later moveCaret skips its own action-mode refresh and
		// the explicit call below does it.
		sel = false;
		// Lexing after an edit never shows the wait indicator.
		lex(false);
		if(activity != null)
		{
			activity.codeChange();
			// the edit action mode's undo and redo follow the history
			activity.updataActionMode();
		}
		moveCaret(st + s.length());
	}
	// typed text: replaces the selection, then drives formatting and completion
	private void type(String s)
	{
		// The line is read before the edit, so formatLine gets the line where Enter was pressed.
		int st = getSelectionStart(),line = hDoc.findLineNumber(st);
		replace(st,getSelectionEnd() - st,s);
		if(activity == null || s.isEmpty())
			return;
		// Only the last typed char decides what follows: a lone newline formats its line, an
		// identifier char opens completion, and '.' or a '>' right after '-' refreshes it. After
		// replace caret - 1 holds the '>', so caret - 2 is the char before it.
		char c = s.charAt(s.length() - 1);
		if(s.equals("\n"))
			activity.formatLine(line);
		else if(Character.isJavaIdentifierPart(c))
			activity.popCodeCompiltion();
		else if(c == '.' || c == '>' && caret > 1 && hDoc.charAt(caret - 2) == '-')
			activity.updataCodeComp();
	}
	/**
	 * A selection is removed whatever before and after say; otherwise the range around the caret
	 * is clamped to 0 and to the EOF offset, so Backspace at offset 0 removes nothing and the
	 * sentinel is never deleted.
	 */
	private void delete(int before,int after)
	{
		int st = getSelectionStart(),e = getSelectionEnd();
		if(st == e)
		{
			st = Math.max(0,st - before);
			e = Math.min(hDoc.docLength() - 1,e + after);
		}
		if(e > st)
			replace(st,e - st,"");
	}

	// x of offset o within its row, in content coordinates
	private float xOf(int o)
	{
		// Sums advances from the start of o's row, so the cost grows with the column.
		float x = getPaddingLeft();
		for(int i = hDoc.getRowOffset(hDoc.findRowNumber(o)); i < o; i++)
			x += adv(hDoc.charAt(i));
		return x;
	}
	// offset of the char at content coordinates x,y
	private int offsetAt(int x,int y)
	{
		// The row is y / rowHeight clamped to existing rows, so a touch below the text picks the
		// last row.
		int r = Math.max(0,Math.min(y / rowHeight(),hDoc.getRowCount() - 1));
		// n is the row's last offset, where a touch past the row's end lands.
		int o = hDoc.getRowOffset(r),n = o + hDoc.getRowSize(r) - 1;
		float px = getPaddingLeft();
		for(; o < n; o++)
		{
			float w = adv(hDoc.charAt(o));
			// A touch goes to the nearer edge of a char: with widths of 10 and padding 0, x = 14
			// is left of 15, the second char's middle, giving row start + 1.
			if(x < px + w / 2)
				break;
			px += w;
		}
		return o;
	}
	private int contentWidth()
	{
		// The longest row in chars times the width of 'm' plus the paddings, one advance for every
		// char since the typeface is monospace; cached in maxW until it is reset to -1.
		if(maxW < 0)
		{
			int m = 0;
			for(int r = hDoc.getRowCount() - 1; r >= 0; r--)
				m = Math.max(m,hDoc.getRowSize(r));
			maxW = m * getAdvance('m') + getPaddingLeft() + getPaddingRight();
		}
		return maxW;
	}
	/**
	 * Under word wrap there is no horizontal scrolling.
	 */
	private int maxX()
	{
		return hDoc.isWordWrap() ? 0 : Math.max(0,contentWidth() - getWidth());
	}
	private int maxY()
	{
		// The content may scroll until its bottom reaches the view's middle: 100 rows of 20 px in
		// an 800 px view give 2000 - 400 = 1600.
		return Math.max(0,hDoc.getRowCount() * rowHeight() - getHeight() / 2);
	}
	/**
	 * View.scrollBy, flings via computeScroll and showCaret all end here, so every scroll is
	 * clamped to 0 .. maxX and 0 .. maxY.
	 */
	@Override
	public void scrollTo(int x,int y)
	{
		super.scrollTo(Math.max(0,Math.min(x,maxX())),Math.max(0,Math.min(y,maxY())));
	}
	private void showCaret()
	{
		int w = getWidth(),h = getHeight(),rh = rowHeight();
		// Before the first layout the size is 0 and nothing scrolls.
		if(w == 0 || h == 0)
			return;
		int top = getCaretRow() * rh,x = (int)xOf(caret),sx = getScrollX(),sy = getScrollY();
		// Scrolls only as far as needed to show the caret's whole row, or to keep the caret
		// between the left padding and one row height inside the right padding.
		if(top < sy)
			sy = top;
		else if(top + rh > sy + h)
			sy = top + rh - h;
		if(x < sx + getPaddingLeft())
			sx = x - getPaddingLeft();
		else if(x > sx + w - getPaddingRight() - rh)
			sx = x - w + getPaddingRight() + rh;
		scrollTo(sx,sy);
	}
	/**
	 * Steps a running fling and requests frames until the scroller finishes.
	 */
	@Override
	public void computeScroll()
	{
		if(scroller.computeScrollOffset())
		{
			scrollTo(scroller.getCurrX(),scroller.getCurrY());
			postInvalidateOnAnimation();
		}
	}
	@Override
	protected void onSizeChanged(int w,int h,int oldw,int oldh)
	{
		super.onSizeChanged(w,h,oldw,oldh);
		// A new width moves the wrap points and the scroll limits, so rows are rebuilt and the
		// width cache dropped.
		if(hDoc.isWordWrap())
			hDoc.analyzeWordWrap();
		maxW = -1;
	}

	/**
	 * Selection mode with an empty range shows the caret handle instead of the two selection
	 * handles.
	 */
	private boolean hasSelection()
	{
		return sel && anchor != caret;
	}
	// rect of a handle in content coordinates: 0 under the caret, 1 at the selection start, 2 at its end
	private Rect handle(int h)
	{
		// Without a bitmap the rect is a row-height square; its top is the bottom of o's row, so
		// handles hang under the text.
		Bitmap b = h == 0 ? ctrl.getmid() : h == 1 ? ctrl.getleft() : ctrl.getright();
		int o = h == 1 ? getSelectionStart() : h == 2 ? getSelectionEnd() : caret;
		int rh = rowHeight(),w = b == null ? rh : b.getWidth(),x = (int)xOf(o);
		int y = (hDoc.findRowNumber(o) + 1) * rh;
		// The caret handle is centred on its offset, the start handle ends at the selection start
		// and the end handle begins at its end, so both sit outside the selected text.
		x = h == 0 ? x - w / 2 : h == 1 ? x - w : x;
		return new Rect(x,y,x + w,y + (b == null ? rh : b.getHeight()));
	}
	private void drawHandle(Canvas c,int h,Bitmap b)
	{
		if(b != null)
		{
			Rect r = handle(h);
			c.drawBitmap(b,r.left,r.top,null);
		}
	}
	@Override
	protected void onDraw(Canvas c)
	{
		// Only rows meeting the view are drawn, each as error band, selection band, coloured text
		// and error message, then the caret and handles.
		int rh = rowHeight(),pl = getPaddingLeft(),sx = getScrollX(),sy = getScrollY(),right = sx + getWidth();
		int last = Math.min(hDoc.getRowCount() - 1,(sy + getHeight()) / rh),s = getSelectionStart(),e = getSelectionEnd();
		int base = rh - paint.getFontMetricsInt().descent;
		List<Pair> spans = hDoc.getSpans();
		StringBuilder run = new StringBuilder();
		for(int r = sy / rh; r <= last; r++)
		{
			int off = hDoc.getRowOffset(r),n = hDoc.getRowSize(r),top = r * rh,line = hDoc.findLineNumber(off);
			// errLines is one-based, so the row's zero-based line is looked up as line + 1; k also
			// indexes the message.
			int k = errLines == null ? -1 : errLines.indexOf(line + 1);
			if(k >= 0)
			{
				fill.setColor(scheme.getErrorLine());
				c.drawRect(sx,top,right,top + rh,fill);
			}
			// When the selection passes the row's end, the band stops one space width after the x
			// of the row's last offset.
			if(s < e && s < off + n && e > off)
			{
				fill.setColor(scheme.getSelection());
				c.drawRect(xOf(Math.max(s,off)),top,e < off + n ? xOf(e) : xOf(off + n - 1) + adv(' '),top + rh,fill);
			}
			// the span at off, then runs of one colour
			int j = 0,t = -1;
			// Binary search for the last span starting at or before off, with the middle rounded
			// up so that lo = m always shrinks the range; if none starts that early j stays 0.
			for(int lo = 0,hi = spans.size() - 1; lo < hi; )
			{
				int m = (lo + hi + 1) >>> 1;
				if(spans.get(m).getFirst() <= off)
					j = lo = m;
				else
					hi = m - 1;
			}
			float x = pl,rx = pl;
			// Chars of one span type are collected into a run and drawn with one drawText call;
			// chars past the view's right edge are skipped.
			for(int i = off; i < off + n && x < right; i++)
			{
				while(j + 1 < spans.size() && spans.get(j + 1).getFirst() <= i)
					j++;
				int tt = spans.isEmpty() ? Lexer.NORMAL : spans.get(j).getSecond();
				if(tt != t)
				{
					// t starts at -1, so the first change flushes an empty run, which drawRun
					// ignores.
					drawRun(c,run,t,rx,top + base);
					t = tt;
					rx = x;
				}
				char ch = hDoc.charAt(i);
				// A newline and the EOF sentinel advance x but are not drawn.
				if(ch == '\t')
					run.append("    ");
				else if(ch != '\n' && ch != Document.EOF)
					run.append(ch);
				x += adv(ch);
			}
			drawRun(c,run,t,rx,top + base);
			// The message follows only the first row of an erroneous line, two space widths after
			// its last offset, in the comment colour.
			if(k >= 0 && k < errMsgs.size() && hDoc.getLineOffset(line) == off)
			{
				paint.setColor(scheme.getColor(Lexer.COMMENT));
				c.drawText(errMsgs.get(k),xOf(off + n - 1) + 2 * adv(' '),top + base,paint);
			}
		}
		// The caret bar spans from 1 px left of its x to 1 px plus a sixteenth of the row height
		// right of it, one row high.
		float cx = xOf(caret);
		int ct = getCaretRow() * rh;
		fill.setColor(scheme.getCaret());
		c.drawRect(cx - 1,ct,cx + 1 + rh / 16,ct + rh,fill);
		if(hasSelection())
		{
			drawHandle(c,1,ctrl.getleft());
			drawHandle(c,2,ctrl.getright());
		}
		else
			drawHandle(c,0,ctrl.getmid());
	}
	private void drawRun(Canvas c,StringBuilder run,int t,float x,float y)
	{
		if(run.length() > 0)
		{
			paint.setColor(scheme.getColor(t));
			c.drawText(run.toString(),x,y,paint);
			run.setLength(0);
		}
	}

	// a touch that starts on a handle drags the place it marks, which keeps its offset from the finger;
	// the gestures see every touch
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		// Touch points become content coordinates by adding the scroll.
		int x = (int)e.getX() + getScrollX(),y = (int)e.getY() + getScrollY(),act = e.getActionMasked();
		if(act == MotionEvent.ACTION_DOWN)
		{
			drag = -1;
			if(hasSelection())
			{
				// The end handle is tested first; grabbing the start handle puts the anchor at the
				// end and the caret at the start, so moving the caret moves the grabbed edge.
				drag = handle(2).contains(x,y) ? 2 : handle(1).contains(x,y) ? 1 : -1;
				if(drag > 0)
				{
					int st = getSelectionStart(),en = getSelectionEnd();
					anchor = drag == 1 ? en : st;
					caret = drag == 1 ? st : en;
				}
			}
			else if(handle(0).contains(x,y))
				drag = 0;
			// dx, dy are the finger's offset from the handle's attach point, with half a row added
			// to dy, so y - dy lands mid-row, since the handle's top is its row's bottom.
			if(drag >= 0)
			{
				Rect r = handle(drag);
				dx = x - (drag == 0 ? r.centerX() : drag == 1 ? r.right : r.left);
				dy = y - r.top + rowHeight() / 2;
			}
		}
		else if(act == MotionEvent.ACTION_MOVE && drag >= 0)
			moveCaret(offsetAt(x - dx,y - dy));
		detector.onTouchEvent(e);
		// The detector sees every event; drag is cleared only after it ran, so the tap on lifting
		// a handle is ignored.
		if(act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL)
			drag = -1;
		return true;
	}

	/**
	 * Taps, long presses, scrolls and flings, each of which except onDown leaves caret and scroll
	 * alone while a handle is dragged.
	 */
	class Gestures extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// A new touch stops any running fling.
			scroller.forceFinished(true);
			return true;
		}
		@Override
		public boolean onSingleTapUp(MotionEvent e)
		{
			if(drag >= 0)
				return true;
			if(sel)
				selectText(false);
			moveCaret(offsetAt((int)e.getX() + getScrollX(),(int)e.getY() + getScrollY()));
			requestFocus();
			// The keyboard is requested only while the static KeyboardHided is true.
			if(KeyboardHided)
				((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
					.showSoftInput(FreeScrollingTextField.this,0);
			return true;
		}
		@Override
		public void onLongPress(MotionEvent e)
		{
			if(drag >= 0)
				return;
			// Grows both ways from the pressed offset over Java identifier chars: pressing the "b"
			// of "foo.bar" selects "bar", as the '.' stops the backward scan.
			int o = offsetAt((int)e.getX() + getScrollX(),(int)e.getY() + getScrollY()),st = o,en = o;
			int n = hDoc.docLength() - 1;
			while(st > 0 && Character.isJavaIdentifierPart(hDoc.charAt(st - 1)))
				st--;
			while(en < n && Character.isJavaIdentifierPart(hDoc.charAt(en)))
				en++;
			// Between non-identifier chars only the caret moves; the edit actions are shown either
			// way.
			if(en > st)
				setSelectionRange(st,en - st);
			else
			{
				selectText(false);
				moveCaret(o);
			}
			if(activity != null)
				activity.showEditActiton();
		}
		@Override
		public boolean onScroll(MotionEvent e1,MotionEvent e2,float dx,float dy)
		{
			// scrollBy ends in the clamping scrollTo.
			if(drag < 0)
				scrollBy((int)dx,(int)dy);
			return true;
		}
		@Override
		public boolean onFling(MotionEvent e1,MotionEvent e2,float vx,float vy)
		{
			// Velocities are negated because content moves against the finger; the bounds are
			// those scrollTo enforces.
			if(drag < 0)
				scroller.fling(getScrollX(),getScrollY(),(int)-vx,(int)-vy,0,maxX(),0,maxY());
			postInvalidateOnAnimation();
			return true;
		}
	}

	@Override
	public boolean onCheckIsTextEditor()
	{
		return true;
	}
	@Override
	public InputConnection onCreateInputConnection(EditorInfo out)
	{
		// Multi-line plain text without suggestions or the full-screen extract UI; committed text
		// goes to type, deletions to delete, key events to onKeyDown.
		out.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE
			| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS;
		out.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI;
		return new BaseInputConnection(this,false)
		{
			@Override
			public boolean commitText(CharSequence text,int pos)
			{
				type(text.toString());
				return true;
			}
			@Override
			public boolean deleteSurroundingText(int before,int after)
			{
				delete(before,after);
				return true;
			}
			@Override
			public boolean sendKeyEvent(KeyEvent e)
			{
				// Only key-down events act; key-up is swallowed.
				if(e.getAction() == KeyEvent.ACTION_DOWN)
					onKeyDown(e.getKeyCode(),e);
				return true;
			}
		};
	}
	@Override
	public boolean onKeyDown(int code,KeyEvent e)
	{
		// Read before any change, for the up and down keys.
		int r = getCaretRow();
		switch(code)
		{
			case KeyEvent.KEYCODE_DEL:
				delete(1,0);
				return true;
			case KeyEvent.KEYCODE_FORWARD_DEL:
				delete(0,1);
				return true;
			case KeyEvent.KEYCODE_ENTER:
				type("\n");
				return true;
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				// Arrows end selection mode first; moveCaret clamps at both document ends.
				if(sel)
					selectText(false);
				moveCaret(caret + (code == KeyEvent.KEYCODE_DPAD_LEFT ? -1 : 1));
				return true;
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(sel)
					selectText(false);
				// Up and down keep the column in chars, capped at the target row's last offset:
				// from column 7 onto a row of size 4 the caret goes to its start + 3; on the first
				// or last row nothing moves.
				int to = r + (code == KeyEvent.KEYCODE_DPAD_UP ? -1 : 1);
				if(to >= 0 && to < hDoc.getRowCount())
					moveCaret(hDoc.getRowOffset(to) + Math.min(caret - hDoc.getRowOffset(r),hDoc.getRowSize(to) - 1));
				return true;
		}
		// getUnicodeChar returns 0 for keys with no printable char, which go to the default
		// handling.
		int u = e.getUnicodeChar(e.getMetaState());
		if(u != 0)
		{
			type(String.valueOf((char)u));
			return true;
		}
		return super.onKeyDown(code,e);
	}
	/**
	 * Characters carried by a multiple-action event are typed as one edit; without them the
	 * default handling runs.
	 */
	@Override
	public boolean onKeyMultiple(int code,int count,KeyEvent e)
	{
		if(e.getCharacters() == null)
			return super.onKeyMultiple(code,count,e);
		type(e.getCharacters());
		return true;
	}
}
