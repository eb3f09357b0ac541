/*
 * Drives the editing action bar. It builds seven icon items once, forwards each click to the
 * activity's context menu handler and then asks the activity to refresh the mode. Because prepare
 * reruns the create logic, every refresh recomputes which items are enabled or shown from the
 * clipboard, the document's undo and redo state and the current selection. Destroying the mode
 * clears the activity's reference to it.
 */
package org.ixrotor;

import android.content.Context;
import android.text.ClipboardManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;

import org.ixrotor.ceditor.MainActivity;

public class EditAction implements ActionMode.Callback {

	MainActivity activity;

	public EditAction(MainActivity act) {
		activity = act;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

		boolean r = activity.onContextItemSelected(item);

		activity.updataActionMode();

		return r;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {

		// Items are added only while fewer than seven exist, so repeated prepare calls reuse the
		// menu instead of adding duplicates.
		if (menu.size() < 7) {

			menu.clear();

			menu.add(0, 0, 0, "全选")
					.setIcon(
							ActionBarIcon.resolveIcon(
									activity, 0)
					)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			// Item ids and positions differ: paste has id 3 at position 1, cut has id 1 at
			// position 2 and copy has id 2 at position 3. The getItem calls below go by position.
			menu.add(0, 3, 0, "粘贴")
					.setIcon(
							ActionBarIcon.resolveIcon(
									activity, 3)
					)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add(0, 1, 0, "剪切")
					.setIcon(
							ActionBarIcon.resolveIcon(
									activity, 2)
					)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add(0, 2, 0, "复制")
					.setIcon(
							ActionBarIcon.resolveIcon(
									activity, 1)
					)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add(0, 4, 0, "撤销")
					.setIcon(
							ActionBarIcon.resolveIcon(
									activity, 4)
					)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add(0, 5, 0, "重做")
					.setIcon(
							ActionBarIcon.resolveIcon(
									activity, 5)
					)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			menu.add(0, 6, 0, "加选")
					.setIcon(
							ActionBarIcon.resolveIcon(
									activity, 6)
					)
					.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}

		ClipboardManager clipboard
				= (ClipboardManager)
				activity.getSystemService(Context.CLIPBOARD_SERVICE);

		CharSequence clipString = clipboard.getText();

		// A null or empty clipboard text disables paste.
		boolean b = !(clipString == null || clipString.equals(""));

		menu.getItem(1).setEnabled(b);

		b = activity.textField.createDocumentProvider().canUndo();

		menu.getItem(4).setEnabled(b);

		b = activity.textField.createDocumentProvider().canRedo();

		menu.getItem(5).setEnabled(b);

		b = activity.textField.isSelectText()
				&&
				activity.textField.getSelectionStart() !=
						activity.textField.getSelectionEnd();

		menu.getItem(2).setEnabled(b);

		menu.getItem(3).setEnabled(b);

		menu.getItem(2).setVisible(b);

		menu.getItem(3).setVisible(b);

		// Undo and redo are hidden exactly while cut and copy are shown, that is, while a
		// non-empty selection exists.
		menu.getItem(4).setVisible(!b);

		menu.getItem(5).setVisible(!b);

		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {

		activity.actionMode = null;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {

		return onCreateActionMode(mode, menu);
	}

}
