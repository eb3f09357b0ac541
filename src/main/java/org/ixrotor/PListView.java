/*
 * Backs a list view with entries of the form kind↔name. Each row shows the kind under the name, an
 * icon picked by the kind's first character, and the last occurrence of the filter in the name
 * tinted green. set replaces both the entries and the filter and refreshes the rows. The filter is
 * stored in lowercase, so s must not be null.
 */
package org.ixrotor;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.ixrotor.ceditor.R;

class PListView {
	private List<String> list = new ArrayList<>();

	private String filter;

	private Context ctx;

	private final BaseAdapter adapter;

	class PListAdapter extends BaseAdapter {
		// Green shade that gets brighter the larger the matched part of the text is
		int colorFrom(int matchLength, int textLength) {
			// matchLength never exceeds textLength here, so ratio runs 0 to 160 and green runs 95
			// to 255: matching 3 of 12 characters gives 40, green 135 and colour 0xff008700.
			int ratio = (matchLength * 160) / textLength;
			return 0xff000000 | (ratio + 95) << 8;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int i) {
			// Returns the position, not the entry.
			return i;
		}

		public long getItemId(int i) {
			return i;
		}

		public View getView(int i, View view, ViewGroup viewgroup) {
			String parts[];
			ImageView typeIcon;
			if (view == null) {
				view = View.inflate(ctx, R.layout.codeitem, null);
			}
			parts = list.get(i).split("↔");
			// An entry without a separator keeps its text as the name and gets the kind Unknow.
			if (parts.length < 2) {
				parts = (new String[]{
						"Unknow", parts[0]
				});
			}

			int start = 0;
			if (!filter.isEmpty()) {
				// The filter is already lowercase and the name is lowered here, so matching
				// ignores case.
				start = parts[1].toLowerCase().lastIndexOf(filter);
			} else {
				start = -1;
			}

			if (start >= 0) {
				int end = filter.length() + start;
				SpannableString spannable = new SpannableString(parts[1]);
				spannable.setSpan(new ForegroundColorSpan(colorFrom(
						filter.length(), parts[1].length())), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				((TextView) view.findViewById(R.id.text1))
						.setText(spannable);
			} else {
				((TextView) view.findViewById(R.id.text1))
						.setText(parts[1]);
			}
			((TextView) view.findViewById(R.id.text2)).setText(parts[0]);
			typeIcon = (ImageView) view.findViewById(R.id.type);
			// An entry such as ↔foo has an empty kind and gets no icon.
			if (parts[0].length() == 0) {
				typeIcon.setImageDrawable(null);
				return view;
			}
			int first = parts[0].charAt(0);
			// Three fixed characters select the blue box, the package or no icon; a kind starting
			// with any other character gets the red box.
			if (first == '\u578b') {
				typeIcon.setImageResource(R.drawable.box_blue);
			} else if (first == '\u540d') {
				typeIcon.setImageResource(R.drawable.pakage);
			} else if (first == '\u5feb') {
				typeIcon.setImageDrawable(null);
			} else {
				typeIcon.setImageResource(R.drawable.box_red);
			}
			return view;
		}


		PListAdapter() {

		}
	}

	public PListView(Context context, ListView listview) {
		filter = "";
		ctx = context;
		if (listview == null) {
			listview = new ListView(context);
		}
		adapter = new PListAdapter();
		listview.setAdapter(adapter);
	}

	public void set(List<String> items, String s) {
		list = items;
		if (list == null) {
			list = new ArrayList<String>();
		}
		filter = s.toLowerCase();
		adapter.notifyDataSetChanged();
	}


}
