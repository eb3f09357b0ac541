/*
 * Shows a completion popup under the editor's caret and inserts the chosen entry. Each pop call
 * shows the popup if it is hidden, scrolling the field when the caret is in its lower half, then
 * keeps the candidates whose name part contains the typed text and passes them to PListView. A
 * click pastes the name, or in code mode a snippet built from the kind part, through the text
 * field's activity, then dismisses the popup and notifies the activity. textField is set only for
 * a FreeScrollingTextField view.
 */
package org.ixrotor;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;
import com.myopicmobile.textwarrior.common.DocumentProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixrotor.ceditor.R;

public class PopListView {

	private PListView pListView;

	private FreeScrollingTextField textField;

	private String filter;

	private List<String> list;

	/**
	 * When false, entries are inserted as shown, and one ending in File.separator keeps the popup
	 * open.
	 */
	public boolean codeMode = true;

	public boolean needResize;

	PopupWindow pop;

	private ListView clist;

	class ItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick
				(AdapterView<?> parent, View itemView, int position, long id) {

			String text1 = ((TextView) (itemView.findViewById(R.id.text1)))
					.getText().toString();

			String text2 = ((TextView) (itemView.findViewById(R.id.text2)))
					.getText().toString();

			String code = text1;

			int pos = -1;

			// A snippet is used only in code mode, when the kind text is non-empty and does not
			// end with the name; it starts where the name first appears.
			if (!(text2.isEmpty())
					&& !(text2.endsWith(text1))
					&& codeMode) {

				int i = text2.indexOf(text1);

				if (i < 0) return;

				DocumentProvider documentProvider
						= textField.createDocumentProvider();

				documentProvider.seekChar(textField.getCaretPosition());

				char next = 0;

				// Find the first non-blank character after the caret; a line end counts as '}'
				while (documentProvider.hasNext()) {

					next = documentProvider.next();

					if (Character.isWhitespace(next)) {

						if (next == '\n') {

							next = '}';

							break;
						}
					} else break;
				}

				// If a '(' follows, only the name is inserted, so the existing call is kept. For
				// example, kind print('<msg>') at a line end gets ';', and stripping leaves
				// print(); with pos 6, between the parentheses.
				if (next != '(') {

					if (next == '}' && (text2.endsWith(")") || text2
							.endsWith("'"))) {
						text2 = text2 + ";";
					}
					code = text2.substring(i);

					// Remove the '<...>' placeholders; the caret goes to where the first one was
					Pattern pattern
							= Pattern
							.compile("'<[^']+>'");
					Matcher matcher = pattern.matcher(code);
					String stripped = code;
					while (matcher.find()) {
						if (pos < 0) pos = matcher.start();
						// Each match removes every copy of its text. pos comes from the unstripped
						// code, but since it is the earliest match, nothing before it moves.
						stripped = stripped.replace(
								code.subSequence(matcher.start(), matcher.end()), "");
					}
					code = stripped
							.replace("\n", "");
				}
			}

			// Nothing is pasted when the result equals the typed text.
			if (!( code.equals
					(
							filter
					) ))
				textField.activity.paste(code, textField, pos);

			if (!codeMode && code.endsWith(File.separator)) return;

			pop.dismiss();

			textField.activity.canDiag(true);

			textField.activity.codeChange();
		}

	}

	public PopListView(View view) {

		View popViewContent = View.inflate
				(view.getContext(), R.layout.pop, null);

		// Ten pixels narrower than the view; pop sets the height later.
		pop = new PopupWindow(popViewContent, -10 + view.getMeasuredWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT);

		clist = (ListView) (pop.getContentView()
				.findViewById(R.id.popListView));

		pListView = new PListView(view.getContext(), clist);

		if (view instanceof FreeScrollingTextField) {

			textField = (FreeScrollingTextField) view;

			clist.setOnItemClickListener(new ItemClickListener());
		}

		// Keeps the popup able to interact with the soft keyboard.
		pop.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);

		pop.setOutsideTouchable(true);

		pop.setTouchable(true);
	}

	private boolean contains(String str, String str2) {

		int i = 0;
		int j = 0;
		char ch1 = 0;
		char ch2 = 0;
		while (true) {
			ch1 = str.charAt(i);
			if (ch1 == 0)
				break;
			ch2 = str2.charAt(j);
			if (ch2 == 0)
				break;
			if (ch1 == ch2) {
				i++;
				j++;
			} else {
				i++;
			}
		}
		if (ch2 != 0)
			return false;
		return true;
	}

	/**
	 * Same dismissal and notifications as after a click.
	 */
	public void close() {
		pop.dismiss();
		textField.activity.canDiag(true);
		textField.activity.codeChange();
	}

	public boolean isHided() {
		return !pop.isShowing();
	}

	public void list(List<String> list1) {
		list = list1;
	}

	public void needResize() {
		int location[] = new int[2];
		textField.getLocationOnScreen(location);
		int halfHeight = textField.getHeight() >> 1;
		// caretBottom is the caret row's bottom edge in view coordinates. If it lies below half the
		// view height, the field scrolls so the popup fits underneath.
		int caretBottom = (textField.row_Height() * (1 + textField.getCaretRow())) -
				textField.getScrollY();
		// After that scroll the caret row's bottom edge lies at half the view height.
		int popupY = location[1] + Math.min(halfHeight, caretBottom);
		int overflow = caretBottom - halfHeight;
		if (overflow > 0)
			textField.scrollBy(0, overflow);
		// x stays 5 and the width is kept, while the height becomes half the field's height.
		pop.update(5, popupY, pop.getWidth(), halfHeight);
	}

	public void pop(String str) {

		if (!(pop.isShowing())) {

			int location[] = new int[2];

			textField.getLocationOnScreen(location);

			int halfHeight = textField.getHeight() >> 1;

			pop.setHeight(halfHeight);

			// Row height 40, caret row 14 and scrollY 100 give 500; with an 800 px field, half is
			// 400, so the field scrolls 100 and the popup top lands 400 px below the field's top.
			int caretBottom = (textField.row_Height() * (1 + textField.getCaretRow()))
					- textField.getScrollY();

			int popupY = location[1] + Math.min(halfHeight, caretBottom);

			int overflow = caretBottom - halfHeight;
			if (overflow > 0) {
				textField.scrollBy(0, overflow);
			}

			pop.showAtLocation(textField, Gravity.NO_GRAVITY, 5, popupY);
		} else if (needResize) {
		}
		// A null str only shows the popup and leaves its contents unchanged.
		if (str != null) {
			filter = str;
			str = str.toLowerCase();
			int list_index = -1;
			List<String> newlist;
			if (filter.isEmpty()) {
				// With an empty candidate list a fresh list is used, so the placeholder added
				// below never goes into the caller's list.
				newlist = list.isEmpty() ? new ArrayList<String>() : list;
			} else {
				// Keep the entries whose name contains the filter; select the shortest one
				int shortest = 100;
				newlist = new ArrayList<String>();
				String entry;
				for (Iterator<String> iterator = list.iterator();
					 iterator.hasNext(); ) {
					entry = iterator.next();
					// The name is the text after the first separator, or the whole entry when
					// there is none.
					String name = entry.substring(entry.indexOf('↔') + 1).toLowerCase();
					if (name.contains(str)) {
						int length = name.length();
						if (shortest > length) {
							shortest = length;
							list_index = newlist.size();
						}
						newlist.add(entry);
					}
				}
			}
			if (newlist.isEmpty()) {
				// list_index stays -1 in this case, so no scrolling follows.
				newlist.add("没有匹配的项目↔匹配失败");
			}
			pListView.set(newlist, str);
			if (list_index >= 0) {
				int firstVisible = clist.getFirstVisiblePosition();
				int lastVisible = clist.getLastVisiblePosition();
				// Jumping first to within 10 rows keeps the smooth scroll short: with first
				// visible 50 and index 20, row 30 is selected, then the list scrolls to 20.
				if (firstVisible - list_index > 10)
					clist.setSelection(list_index + 10);
				if (list_index - lastVisible > 10)
					clist.setSelection(list_index - 10);
				clist.smoothScrollToPosition(list_index);
			}
		}
	}
}
