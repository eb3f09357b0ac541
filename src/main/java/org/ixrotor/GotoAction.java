/*
 * Runs an incremental search bar in an action mode, with a find layout inflated as the custom
 * view. Every edit to its text box stores the query and searches from the caret position recorded
 * when the mode was set up. Pressing the box's editor action moves that start to the current caret
 * and searches again. The last query outlives the mode and refills the box the next time, and the
 * mode has no menu items.
 */
package org.ixrotor;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.ixrotor.ceditor.MainActivity;
import org.ixrotor.ceditor.R;

public class GotoAction implements ActionMode.Callback {

	MainActivity activity;

	private final TextView.OnEditorActionListener editorActionListener;

	private TextWatcher textWatcher;

	private String lastText;

	/**
	 * Start offset for searches; it is -1 until a mode has been created.
	 */
	private int fstart;

	class FindTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable text) {

			GotoAction.this.find(text.toString());
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}
	}

	class EditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {

			fstart = activity.textField.getCaretPosition();

			activity.find(fstart, lastText, false, false);

			return true;
		}
	}

	public GotoAction(MainActivity act) {

		activity = act;

		textWatcher = new FindTextWatcher();

		lastText = "";

		fstart = -1;

		editorActionListener = new EditorActionListener();
	}

	private void find(String text) {
		lastText = text;
		activity.find(fstart, lastText, false, false);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		return false;
	}

	@Override
	public boolean onCreateActionMode
			(ActionMode actionmode, Menu menu) {

		fstart = activity.textField.getCaretPosition();

		actionmode.setCustomView(View.inflate(activity, R.layout.find, null));

		View view = actionmode.getCustomView();

		if (view == null) return false;

		View filter = view.findViewById(R.id.findEditText1);

		if (filter instanceof EditText) {

			EditText editText = (EditText) filter;

			editText.addTextChangedListener(textWatcher);

			editText.setOnEditorActionListener(editorActionListener);

			// The watcher is attached first, so restoring the query fires it and runs a search at
			// once.
			if (!(lastText.isEmpty())) editText.setText(lastText);

			return true;
		}

		// Returning false here, and also when there is no custom view, keeps the action mode from
		// starting.
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		return onCreateActionMode(mode, menu);
	}
}
