package org.ixrotor.iface;

/**
 * What the editor field calls back into MainActivity.
 */
public interface iMainActivity
{
	void canDiag(boolean b);
	void codeChange();
	void formatLine(int index);
	void hideWait();
	void onLexDone();
	void onUpdataCart();
	void paste(String item,Object seder,int caret);
	void popCodeCompiltion();
	boolean showEditActiton();
	void showWait();
	void updataActionMode();
	void updataCodeComp();
}
