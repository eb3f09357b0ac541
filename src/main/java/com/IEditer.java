/*
 * Paints a test overlay on the text field: for each visible row it writes a blue "Line (x,y)"
 * label, then green "Hello" and red " World", with the shared curX carrying the x position from
 * one segment to the next. The overridden row height and the baseline offset both come from the
 * overlay paint's font metrics. The inherited drawing runs after the overlay, so the field's own
 * content appears on top of it.
 */
package com;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetricsInt;
import android.util.AttributeSet;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;

public class IEditer extends FreeScrollingTextField {

	private Paint paint;
	private float curX;

	private void initPaint() {
		// The size is 18 scaled by screen density, so it is 36 px at density 2.
		float density = getContext().getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setColor(Color.GREEN);
		paint.setTextSize(18 * density);
	}

	public IEditer(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

		initPaint();
	}

	public IEditer(Context context, AttributeSet attrs) {

		super(context, attrs);

		initPaint();
	}

	// Draws a text segment at the current x position and advances it by the text width
	private void drawSegment(int color, Canvas canvas, String string, float y) {

		paint.setColor(color);

		canvas.drawText(string, curX, y, paint);

		float width = paint.measureText(string);

		curX += width;
	}

	private void realDraw(Canvas canvas) {

		int rh = rowHeight();

		// Integer division picks the first row touched by the scroll offset: scrollY 250 with rh
		// 40 gives row 6.
		int firstRow = getScrollY() / rh;

		int lastRow = (getScrollY() + getHeight()) / rh;

		// rowStart is minus the ascent, so each baseline sits one ascent below the top edge of its
		// row.
		float baseLine = rowStart() + firstRow * rh;

		for (int i = firstRow; i < lastRow; ++i, baseLine += rh) {

			curX = getPaddingLeft();

			drawSegment(Color.BLUE, canvas,

					"Line (" + curX + "," + baseLine + ")",

					baseLine
			);

			drawSegment(Color.GREEN, canvas, "Hello", baseLine);

			drawSegment(Color.RED, canvas, " World", baseLine);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

		// The save/restore pair limits the clip to the overlay, so super.onDraw draws unclipped.
		canvas.save();

		canvas.clipRect(
				getScrollX(),
				getScrollY() + getPaddingTop(),

				getScrollX() + getWidth() - getPaddingRight(),
				getScrollY() + getHeight() - getPaddingBottom()
		);

		realDraw(canvas);

		canvas.restore();

		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int iHorz, int iVert) {

		super.onMeasure(iHorz, iVert);
	}

	@Override
	protected int rowHeight() {

		FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

		// Ascent is negative, so ascent -30 and descent 8 give a 38 px row.
		return fontMetricsInt.descent - fontMetricsInt.ascent;
	}

	protected int rowStart() {

		FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();

		return -fontMetricsInt.ascent;
	}
}
