package org.ixrotor.ceditor;

import android.app.Activity;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.myopicmobile.textwarrior.android.FreeScrollingTextField;
import com.myopicmobile.textwarrior.android.RecentFiles.RecentFile;
import com.myopicmobile.textwarrior.common.ColorSchemeDark;
import com.myopicmobile.textwarrior.common.ColorSchemeLight;
import com.myopicmobile.textwarrior.common.ColorSchemeObsidian;
import com.myopicmobile.textwarrior.common.ColorSchemeSolarizedDark;
import com.myopicmobile.textwarrior.common.ColorSchemeSolarizedLight;
import com.myopicmobile.textwarrior.common.Document;
import com.myopicmobile.textwarrior.common.DocumentProvider;
import com.myopicmobile.textwarrior.common.FindThread;
import com.myopicmobile.textwarrior.common.LanguageC;
import com.myopicmobile.textwarrior.common.LanguageCpp;
import com.myopicmobile.textwarrior.common.LanguageJava;
import com.myopicmobile.textwarrior.common.LanguageObjectiveC;
import com.myopicmobile.textwarrior.common.Lexer;
import com.myopicmobile.textwarrior.common.ProgressObserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ixrotor.EditAction;
import org.ixrotor.GotoAction;
import org.ixrotor.PopListView;
import org.ixrotor.clangide.ClangAPI;
import org.ixrotor.crash.CrashHandler;
import org.ixrotor.iface.iMainActivity;

import tool.inc.IncludeTool;
import tool.trans.JsonGet;
import tool.trans.JsonGet.Calls;

import unnamed.LogCatBroadcaster;

public class MainActivity extends Activity implements ProgressObserver,iMainActivity
{
	// list view types of the shared list adapter
	private final static int DiagType = 0,NavType = 1,FileType = 2;
	private final static int SAVE_NEW=0;
	private final static int DL_REOPEN_FILE = 1,DL_FILE_CHANGED = 2
		,DL_GET_FILE_NAME = 3,DL_NAV_LIST = 4,DL_OPEN_FILE = 5,DL_WAIT = 6;
	private final static String tmpFile = "tmp.c";
	private static FileSystem fileSystem = null;
	private static long lastTime = 0;
	private static int loadHash = 0;
	private static String newLast = tmpFile;
	private static int oldVersion = 0;
	private String compilerPackage = "com.n0n3m4.droidc";
	private static DocumentProvider doc = null;
	private boolean saveFirst;
	private boolean startFinish;
	private boolean startOpen;
	private boolean startLoad;
	private boolean notpose = true;
	private boolean diag = true;
	private boolean nav;
	private boolean _canDiag = true;
	private boolean bUpdateOption;
	private boolean startedUpdataCode;
	private int _cmd;
	private ArrayList<String> diagnostics;
	private int needInfo;
	private int wordStartPos,wordEndPos,incNameStart,saveHash;
	private int savePose;
	private List<String> listItems,rootList;
	private List<String> navList = new ArrayList<String>();
	private ArrayList<String> infoList;
	private AlertDialog openDialog,checkDiag;
	private GotoAction gotoLine;
	private Toast toast;
	private String word;
	private Handler handler;
	private ActionMode settingmode;
	private ActionMode.Callback setting = new Setting();
	private SharedPreferences prefs;
	public FreeScrollingTextField textField;
	private AdapterView.OnItemLongClickListener inc = new OpenItemLongClickListener();
	private AdapterView.OnItemClickListener mainMenu = new MainMenuClickListener();
	private BaseAdapter menuAdapter;
	private ArrayList<String> menuStr = new ArrayList<String>();
	private DrawerLayout drawerLayout;
	private FindThread _taskFind;
	private String codeText;
	private String fileName = "";
	private String last = "";
	ArrayList<String> includeDirs = new ArrayList<String>();
	String first = "";
	int oldHash = 0;
	private long oldTime;
	private int nIncludes;
	private boolean needReDialog;
	private int loadpos;
	private int newhash;
	private String[] updateOption,fIncludes;
	private ArrayList<String> includes = new ArrayList<String>();
	private IncludeTool incTool;
	private PopListView pop;
	private EditText fileNameEdit;
	private OpenList openList = new OpenList();
	private DialogInterface.OnClickListener saveAs = new SaveConfirmListener();
	private DialogInterface.OnClickListener fileNameListener = new SaveNameListener();
	private DialogInterface.OnClickListener diagnosticListener = new DiagnosticClickListener();
	public EditAction editAction;
	public ActionMode actionMode;
	private boolean wait;

	private void LogErrText(String txt)
	{
		Log.i("CIDE",txt);
	}
	private void bringToTop(String name, String absolutePath)
	{
		int index;
		while((index = menuStr.lastIndexOf(absolutePath))> 14)
		{
			menuStr.remove(index);
			menuStr.remove(index - 1);
		}

		menuStr.set(5,absolutePath);
		if(index != 15)
		{
			menuStr.add(14,absolutePath);
			menuStr.add(14,name);
		}
		menuAdapter.notifyDataSetChanged();
		fileSystem.addRecentFile(absolutePath);
	}
	private void codeCompletion(int code)
	{
		_cmd = code;
		if(!startedUpdataCode)
		{
			startedUpdataCode = true;
			updataCodeDone();
		}
	}

	private ArrayList<String> autolist = new ArrayList<String>();
	private String fileSet = "";

	private void filefromto(InputStream is, File to) throws IOException
	{
		byte[] buffer = new byte[512];
		try(FileOutputStream _to = new FileOutputStream(to))
		{
			int numRead;
			while((numRead = is.read(buffer)) > 0)
			{
				_to.write(buffer,0,numRead);
			}
		}
		is.close();
	}
	private int curLine = 1;
	private void gotoLine()
	{
		curLine = textField.createDocumentProvider().findLineNumber(textField.getCaretPosition()) + 1;
		final GotoLineWatcher watcher = new GotoLineWatcher();
		final GotoLineClickListener gotolineListener = new GotoLineClickListener();

		View inflate = View.inflate(this,R.layout.gotoline,null);
		AlertDialog gotoLine_ = new AlertDialog.Builder(this)
			.setTitle("跳转到指定行")
			.setView(inflate)
			.setPositiveButton("转到",gotolineListener)
			.create();
		EditText editText1 = (EditText)inflate.findViewById(R.id.gotolineEditText1);
		editText1.addTextChangedListener(watcher);
		editText1.setText(Integer.toString(curLine));
		gotoLine_.show();
	}
	private void indent()
	{
		if(doc != null)
		{
			File clang_format = new File(getFilesDir(),"clang-format");
			InputStream inputStream;
			if(!clang_format.exists())
			{
				try
				{
					inputStream = getAssets().open("clang-format");
					filefromto(inputStream,clang_format);
				}
				catch(IOException e)
				{
					// fall back to a copy on the external storage
					try
					{
						String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/clang-format";
						ToastmakeText(path);
						inputStream = new FileInputStream(path);
						filefromto(inputStream,clang_format);
					}
					catch(IOException ee)
					{}
				}
			}
			if(!clang_format.exists())
			{
				ToastmakeText("clang-format未安装\nSDcard下找不到clang-format");
				return;
			}
			if(!clang_format.canExecute())
			{
				clang_format.setExecutable(true);
			}
			if(!clang_format.canExecute())
			{
				ToastmakeText("clang-format权限不足,无法运行");
				return;
			}
			Utils.formatCode(clang_format.getAbsolutePath(),textField);
		}
	}
	private void listFiles(File file,ArrayList<String> sources)
	{
		if(file.isDirectory())
		{
			sources.add(file.getAbsolutePath());
		}
	}
	private void loadFile(String file,boolean set)
	{
		if(startLoad)
			return;
		File cfile = new File(file);
		if(cfile.length() > (1 << 14))
		{
			wait = true;
			showDialog(DL_WAIT);
		}
		startLoad = true;
		new FileLoadThread(cfile,set).start();
	}
	private void makeCodeCompltionList(int byteStartPos)
	{
		if(wordStartPos != lastCompletionPos)
		{
			System.out.println(wordStartPos + ":" + byteStartPos);
			ClangAPI.updataPosition(0,byteStartPos);
			if(!autolist.isEmpty())
			{
				autolist.clear();
			}
			first = "";
			ClangAPI.updataPosition(2,0);
			int count = ClangAPI.count();
			for(int i = 0;i < count;i++)
			{
				String s = ClangAPI.get(i);
				if(s.startsWith("未1 "))
				{
					first = s;
				}
				else if(!s.isEmpty())
				{
					autolist.add(s);
				}
			}
			if(!first.isEmpty())
			{
				autolist.add(0,first);
			}
			lastCompletionPos = wordStartPos;
			ToastmakeText("wordStartPos=" + wordStartPos + "\n" + autolist.size());
		}
		listItems = autolist;
	}
	public void ToastmakeText(final String text)
	{
		if(toast == null)
		{
			toast = Toast.makeText(getApplicationContext(),text,Toast.LENGTH_SHORT);
		}
		else
		{
			toast.setText(text);
		}
		toast.show();
	}

	@Override
	public void canDiag(boolean b)
	{
		_canDiag = b;
	}
	@Override
	public void codeChange()
	{
		handler.removeMessages(HandlerCallback.codeChange);
		handler.sendEmptyMessageDelayed(HandlerCallback.codeChange,500);
	}
	public void copy(View v)
	{
		textField.copy((ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE));
	}
	public void cut(View v)
	{
		textField.cut((ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE));
	}
	public void find(int startSearchPos,String text,boolean matchCase,boolean regexEnabled)
	{
		if(text.length() > 0)
		{
			int searchPos;
			if(textField.isSelectText())
			{
				searchPos = 1 + textField.getSelectionStart();
			}
			else
			{
				searchPos = 1 + textField.getCaretPosition();
			}
			if(startSearchPos >= 0)
			{
				searchPos = startSearchPos;
			}
			_taskFind = FindThread.createFindThread(textField.createDocumentProvider(),text,searchPos,true,
				matchCase,regexEnabled);
			_taskFind.registerObserver(this);
			_taskFind.start();
		}
	}
	public void findBackwards(String text,boolean matchCase,boolean regexEnabled)
	{
		if(text.length() > 0)
		{
			int startSearchPos;
			if(textField.isSelectText())
			{
				startSearchPos = -1 + textField.getSelectionStart();
			}
			else
			{
				startSearchPos = -1 + textField.getCaretPosition();
			}
			_taskFind = FindThread.createFindThread(textField.createDocumentProvider(),text,startSearchPos,false,
				matchCase,regexEnabled);
			_taskFind.registerObserver(this);
			_taskFind.start();
		}
	}
	@Override
	public void finish()
	{
		if(drawerLayout.isDrawerOpen(Gravity.START))
		{
			drawerLayout.closeDrawers();
			return;
		}
		int hash = new String(doc.subSequence(0,doc.docLength() - 1)).hashCode();
		if(hash != loadHash)
		{
			saveFirst = false;
			startFinish = true;
			fileSet = "";
			onCodeChanged();
		}
		else
		{
			RecentFile viewportSetting = fileSystem.get(newLast);
			if(viewportSetting != null)
			{
				viewportSetting.saveViewportSettings(lastTime,textField.getScrollX(),textField
					.getScrollY(),textField.getCaretPosition());
			}
			fileSystem.save();
			super.finish();
		}
	}

	@Override
	public void formatLine(int index)
	{
		format.lineNumber = index + 1;
		indent();
		format.lineNumber = 0;
	}
	@Override
	public void hideWait()
	{
		MainActivity.this.dismissDialog(DL_WAIT);
	}
	public void loadFile(File file,boolean set)
	{
		loadFile(file.getAbsolutePath(),set);
	}
	@Override
	public void onActionModeFinished(ActionMode mode)
	{
		super.onActionModeFinished(mode);
	}
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		switch(requestCode)
		{
			case 123:
				updatePref();
			default:
				break;
		}
	}
	@Override
	public void onBackPressed()
	{
		if(pop != null && !pop.isHided())
		{
			pop.close();
			if(needReDialog)
			{
				needReDialog = false;
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
	@Override
	public void onCancel(int id)
	{
	}
	@Override
	public void onComplete(int id,Object data)
	{
		switch(id)
		{
			// find next / find previous
			case 4:
			case 8:
				int firstFoundOffset = ((FindThread.FindResults)data).foundOffset;
				int searchTextLength = ((FindThread.FindResults)data).searchTextLength;
				if(firstFoundOffset != -1)
				{
					Runnable selector = new SelectFoundRunnable(firstFoundOffset,searchTextLength);
					this.runOnUiThread(selector);
				}
				_taskFind = null;
				break;
			// replace all
			case 16:
				final int replaceCount = ((FindThread.FindResults)data).replacementCount;
				final int newStartPosition = ((FindThread.FindResults)data).newStartPosition;
				if(replaceCount > 0)
				{
					textField.setEdited(true);
					textField.selectText(false);
					textField.moveCaret(newStartPosition);
					textField.respan();
					textField.invalidate();
				}
				_taskFind = null;
				break;
			default:
				break;
		}
	}
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			case 0:
				selectall(null);
				break;
			case 1:
				cut(null);
				break;
			case 2:
				copy(null);
				break;
			case 3:
				paste(null);
				break;
			case 4:
				undo(null);
				break;
			case 5:
				redo(null);
				break;
			case 6:
				textField.SelectBlock();
				break;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}
	@Override
	public void onCreate(Bundle bundle)
	{
		LogCatBroadcaster.start(this);
		super.onCreate(bundle);
		setContentView(R.layout.main);
		CrashHandler crashHandler = CrashHandler.getInstance(); 
		crashHandler.init(this);
		if(Build.VERSION.SDK_INT > 20)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
		if(fileSystem == null)
		{
			fileSystem = new FileSystem(this);
		}
		handler = new Handler(new HandlerCallback());
		KeyboardLayoutListener keyboard = new KeyboardLayoutListener();
		findViewById(android.R.id.content).addOnLayoutChangeListener(keyboard);
		editAction = new EditAction(this);
		gotoLine = new GotoAction(this);
		if(fileNameEdit == null)
		{
			fileNameEdit = new EditText(this);
			FileNameWatcher fileNameWatcher = new FileNameWatcher();
			fileNameEdit.addTextChangedListener(fileNameWatcher);
		}
		menuStr.add("新建");
		menuStr.add("默认代码");
		menuStr.add("打开");
		menuStr.add("试试长按文件夹/文件项目");
		menuStr.add("删除(当前文件）");
		menuStr.add("最近");
		menuStr.add("保存");
		menuStr.add("直接保存不询问");
		menuStr.add("另存");
		menuStr.add("以新文件名保存");
		menuStr.add("查找");
		menuStr.add("代码内查找字符串");
		menuStr.add("转到");
		menuStr.add("转到指定行");
		if(prefs == null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		oldVersion = prefs.getInt("ver",0);
		try
		{
			int newver = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
			if(newver != oldVersion)
			{
				showWhatsNew();
			}
		}
		catch (NameNotFoundException e)
		{}
		List<RecentFile> dat = fileSystem.list();
		if(dat.size() > 0)
		{
			last = dat.get(0).getFileName();
			menuStr.set(5,last);
		}
		for(RecentFile entry:dat)
		{
			File file = new File(entry.getFileName());
			if(file.exists())
			{
				menuStr.add(file.getName());
				menuStr.add(file.getAbsolutePath());
			}
		}
		ListView menu = (ListView)findViewById(R.id.mainListView);
		if(menu != null)
		{
			menuAdapter = new MainMenuAdapter();
			menu.setAdapter(menuAdapter);
			menu.setOnItemClickListener(mainMenu);
		}
		drawerLayout = (DrawerLayout)findViewById(R.id.DrawerLayout);
		if(drawerLayout != null)
		{
			DrawerToggle drawerListener = new DrawerToggle(this,drawerLayout,R.drawable.ic_drawer
				,R.string.drawer_open,R.string.drawer_close);
			drawerLayout.setDrawerListener(drawerListener);
		}
		updateOption = new String[]{
			"-std=c99",
			"-U__clang_major__","-U__clang_minor__","-D__clang_major__=3","-D__clang_minor__=4",
			"-D__ANDROID__",
			"-D_GNU_SOURCE","-D__STDC_CONSTANT_MACROS","-D__STDC_FORMAT_MACROS","-D__STDC_LIMIT_MACROS",
			"-fspell-checking","-Wno-sentinel","-fdiagnostics-parseable-fixits"
		};
		textField = (FreeScrollingTextField)findViewById(R.id.TextField);
		textField.setActivty(this);
		textField.setScrollBarStyle(16973903);
		Lexer.setLanguage(LanguageC.getInstance());
		updatePref();
		boolean initialLoad = true;
		if(bundle != null)
		{
			last = bundle.getString("newLast");
			loadHash = bundle.getInt("loadHash");
			oldTime = lastTime;
			lastTime = bundle.getLong("lastTime");
			loadpos = bundle.getInt("pos");
			textField.post(new OpenSettingRunnable());
		}
		else
		{
			Intent intent = getIntent();
			if(intent.getAction().equals(Intent.ACTION_EDIT) || intent.getAction().equals(Intent.ACTION_VIEW))
			{
				last = intent.getData().getPath();
			}
		}
		if(doc == null)
		{
			if(bundle == null)
			{
				try
				{
					getPackageManager().getPackageInfo(compilerPackage,0);
				}
				catch(NameNotFoundException ex)
				{
					compilerPackage = null;
				}
				ToastmakeText(compilerPackage == null ? "未安装C4droid" : "点击左上角图标用C4Droid打开...");
			}
			textField.post(new InitialLoadRunnable());
		}
		else
		{
			String old = updateOption[0];
			newLast = tmpFile;
			ClangAPI.updataFileCode(null,null);
			File lastFile = new File(last);
			if(lastFile.exists())
			{
				onNameChang(lastFile);
				initialLoad = old.equals(updateOption[0]);
			}
			else
			{
				menuStr.set(5,"未命名");
			}
			textField.post(new DocLoadedRunnable());
		}
		nIncludes = updateOption.length;
		String inc = prefs.getString("inc","");
		if(!inc.isEmpty())
		{
			String[] incs = inc.split(":");
			includes.clear();
			for(String string:incs)
			{
				if(!string.isEmpty())
				{
					includes.add(string);
				}
			}
			String[] options = new String[nIncludes + 2 * includes.size()];
			System.arraycopy(updateOption,0,options,0,nIncludes);
			for(int i = 0;i < includes.size();i++)
			{
				options[i * 2 + nIncludes] = "-I";
				options[i * 2 + 1 + nIncludes] = includes.get(i);
			}
			updateOption = options;
		}
		if(initialLoad)
		{
			ClangAPI.updataOption(updateOption);
			updateIncludes();
		}
		File gcc = new File(getFilesDir(),"gcc");
		if(!gcc.isDirectory())
		{
			if(gcc.exists())
			{
				gcc.delete();
			}
			if(!new File("/data/data/com.n0n3m4.droidc/files/gcc").isDirectory())
			{
				ToastmakeText("未发现gcc安装目录,请安装gcc插件和C4droid");
				return;
			}
			try
			{
				Runtime.getRuntime().exec("ln -s /data/data/com.n0n3m4.droidc/files/gcc " + gcc.getAbsolutePath())
					.waitFor();
			}
			catch(IOException|InterruptedException e)
			{
				ToastmakeText("链接gcc目录失败");
				return;
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		AlertDialog alert;
		switch(id)
		{
			case SAVE_NEW:
				alert = new AlertDialog.Builder(this)
					.setTitle("是否保存？")
					.setAdapter(openList,null)
					.setNegativeButton("否",null)
					.setPositiveButton("是",new SaveThenNameListener())
					.create();
				alert.getListView().setOnItemClickListener(save);
				return alert;
			case DL_REOPEN_FILE:
				return new AlertDialog.Builder(this)
					.setTitle("内容已修改")
					.setMessage("重新打开？")
					.setNeutralButton("另存...",saveAs)
					.setNegativeButton("是",saveAs)
					.create();
			case DL_FILE_CHANGED:
				return new AlertDialog.Builder(this)
					.setTitle("内容已修改")
					.setMessage("是否保存？")
					.setNeutralButton("另存...",saveAs)
					.setPositiveButton("保存",saveAs)
					.setNegativeButton("不保存",saveAs)
					.create();
			case DL_GET_FILE_NAME:
				return new AlertDialog.Builder(this)
					.setTitle("输入文件名")
					.setView(fileNameEdit)
					.setPositiveButton("确定",fileNameListener)
					.create();
			case DL_NAV_LIST:
				return new AlertDialog.Builder(this)
					.setTitle("导航信息")
					.setAdapter(openList,diagnosticListener)
					.setPositiveButton("关闭",null)
					.create();
			case DL_OPEN_FILE:
				openDialog = new AlertDialog.Builder(this)
					.setTitle("打开文件")
					.setAdapter(openList,null)
					.setNegativeButton("取消",null)
					.create();
				openDialog.getListView().setOnItemLongClickListener(inc);
				openDialog.getListView().setOnItemClickListener(open);
				return openDialog;
			case DL_WAIT:
				return new AlertDialog.Builder(this)
					.setTitle("处理中...")
					.setMessage("稍等片刻")
					.setPositiveButton("不显示",null)
					.create();
		}
		return super.onCreateDialog(id);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main,menu);
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public void onError(int id,int errorId,final String data)
	{
		ToastmakeText("发生错误");
	}
	@Override
	public void onLexDone()
	{
		needReDialog = true;
	}
	@Override
	public boolean onMenuOpened(int featureId,Menu menu)
	{
		ToastmakeText(menu.toString());
		return super.onMenuOpened(featureId,menu);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		if(intent.getAction().equals(Intent.ACTION_EDIT) || intent.getAction().equals(Intent.ACTION_VIEW))
		{
			String file = intent.getData().getPath();
			ToastmakeText("onNewIntent");
			openFile(file);
		}
		super.onNewIntent(intent);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		canDiag(true);
		switch(item.getItemId())
		{
			case android.R.id.home:
				if(newLast.equals(tmpFile))
				{
					ToastmakeText("先保存");
					saveFile(false);
				}
				else
				{
					int h = new String(doc.subSequence(0,doc.docLength() - 1)).hashCode();
					if(h != loadHash)
					{
						saveFile(false);
					}
					if(compilerPackage == null)
					{
						ToastmakeText("先安装C4droid");
						break;
					}
					Intent intent = new Intent(Intent.ACTION_VIEW).setClassName(compilerPackage,"com.n0n3m4.droidc.CCompilerMain")
						.setDataAndType(Uri.parse("file://" + newLast),"text/plain");
					startActivityForResult(intent,0,ActivityOptions.makeScaleUpAnimation(textField,0,0,
						textField.getWidth(),textField.getHeight()).toBundle());
				}
				break;
			case R.id.check:
				codeCompletion(3);
				break;
			case R.id.info:
				codeCompletion(5);
				break;
			case R.id.nav:
				codeCompletion(4);
				break;
			case R.id.indent:
				indent();
				break;
			case R.id.errmenu:
				throw new NullPointerException("我故意的");
			default:
				ToastmakeText("" + item.getItemId());
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	protected void onResume()
	{
		if(!newLast.equals(tmpFile))
		{
			if(lastTime != new File(newLast).lastModified())
			{
				saveFirst = true;
				startOpen = true;
				startFinish = false;
				fileSet = newLast;
				showDialog(DL_REOPEN_FILE);
			}
		}
		super.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("newLast",newLast);
		outState.putInt("loadHash",loadHash);
		outState.putLong("lastTime",lastTime);
		outState.putInt("pos",textField.getCaretPosition());
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStop()
	{
		RecentFile recentFile = fileSystem.get(newLast);
		if(recentFile != null)
		{
			recentFile.saveViewportSettings(lastTime,textField.getScrollX(),textField.getScrollY(),
				textField.getCaretPosition());
		}
		fileSystem.save();
		super.onStop();
	}
	@Override
	public void onUpdataCart()
	{
		if(pop != null && !pop.isHided())
		{
			int startPos = this.wordStartPos;
			if(pop.codeMode)
			{
				word = takeWordRange();
			}
			else
			{
				word = takeIncludeRange();
				int lastOf = word.lastIndexOf(File.separatorChar);
				if(lastOf >= 0)
				{
					word = word.substring(lastOf + 1);
				}
				if(lastOf + 1 != incTool.left.length())
				{
					updataCodeComp();
				}
			}
			if(this.wordStartPos == startPos)
			{
				pop.pop(word);
			}
			else
			{
				pop.close();
				if(needReDialog)
				{
					needReDialog = false;
				}
			}
		}
	}
	public void paste(View v)
	{
		ClipboardManager manager = (ClipboardManager)getSystemService(Activity.CLIPBOARD_SERVICE);
		ClipData data = manager.getPrimaryClip();
		if(data != null && data.getItemCount() >= 1)
		{
			CharSequence temp = data.getItemAt(0).getText();
			if(temp != null && temp.length() > 0)
			{
				textField.paste(temp.toString());
			}
		}
	}
	@Override
	public void paste(String item,Object seder,int caret)
	{
		if(seder == textField)
		{
			textField.selectText(true);
			int caret0 = wordStartPos;
			if(pop.codeMode)
			{
				textField.moveCaret(wordStartPos);
			}
			else
			{
				textField.moveCaret(wordStartPos + incNameStart);
			}
			textField.paste(item);
			if(caret > 0)
			{
				textField.moveCaret(caret0 + caret);
			}
			if(pop.codeMode)
			{
				codeCompletion(-1);
			}
		}
	}

	@Override
	public void popCodeCompiltion()
	{
		if(pop == null || pop.isHided())
		{
			if(notpose)
			{
				notpose = false;
				takeWordRange();
				savePose = wordStartPos;
				textField.postDelayed(new PopCompletionRunnable(),200);
			}
		}
	}
	public void redo(View v)
	{
		int fCaretPosition = doc.redo();
		if(fCaretPosition >= 0)
		{
			textField.setEdited(true);
			textField.respan();
			textField.selectText(false);
			textField.moveCaret(fCaretPosition);
			textField.invalidate();
		}
	}
	public void replaceAll(String pattern,String replacement,boolean matchCase,boolean regexEnabled)
	{
		if(pattern.length() > 0)
		{
			int startPos = textField.getCaretPosition();
			_taskFind = FindThread.createReplaceAllThread(textField.createDocumentProvider()
				,pattern,replacement,startPos,matchCase,regexEnabled);
			_taskFind.registerObserver(this);
			_taskFind.start();
		}
	}
	public void replaceSelection(final String replacementText) 
	{
		if (textField.isSelectText()) 
		{
			textField.paste(replacementText);
		} 
		else 
		{
			ToastmakeText("dialog_replace_no_selection");
		}
	}
	public void selectall(View v)
	{
		textField.selectAll();
	}
	public void send()
	{
		String text = "source";
		if(!newLast.equals(tmpFile))
			text = new File(newLast).getName();
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT,doc.subSequence(0,doc.docLength() - 1));
		intent.putExtra(Intent.EXTRA_SUBJECT,text);
		intent.setType("text/plain");
		startActivity(intent);
	}
	@Override
	public boolean showEditActiton()
	{
		if(actionMode == null)
		{
			if(pop == null || pop.isHided())
			{
				actionMode = textField.startActionMode(editAction);
			}
			return true;
		}
		else
		{
			return false;
		}
	}
	@Override
	public void showWait()
	{
		MainActivity.this.showDialog(DL_WAIT);
	}
	@Override
	public void updataActionMode()
	{
		textField.postDelayed(new InvalidateActionModeRunnable(),100);
	}
	@Override
	public void updataCodeComp()
	{
		codeCompletion(2);
	}
	class SaveNameListener implements OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialogInterface,int which)
		{
			ToastmakeText("filename = " + fileNameEdit.getText());
			save(doc,new File(openList.curdir,fileNameEdit.getText().toString()));
		}
	}
	class SaveAsListener implements OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialogInterface,int which)
		{
			if(!newLast.equals(tmpFile))
				fileNameEdit.setText(new File(newLast).getName());
			showDialog(DL_GET_FILE_NAME);
		}
	}
	class SaveThenNameListener implements OnClickListener
	{
		@Override
		public void onClick(DialogInterface dialog,int which)
		{
			if(!newLast.equals(tmpFile))
				fileNameEdit.setText(new File(newLast).getName());
			showDialog(DL_GET_FILE_NAME);
		}
	}
	// length of the icon prefix in front of every file list entry
	private static final int sLENGTH = "{📄} ".length();

	private void newCode(boolean fail)
	{
		String desc = null;
		if(fail)
		{
			desc = ", 当载人失败之后";
		}
		else
		{
			try
			{
				desc = " v" + getPackageManager().getPackageInfo(getPackageName(),0).versionName;
			}
			catch(NameNotFoundException ex)
			{}
		}
		String newStr = "#include<stdio.h>\n"
			+ "/*int printf(const char*,...);*/\n"
			+ "int main(){\n"
			+ "  printf(\"Hello CIDE" + desc + "\\n\");\n"
			+ "  return 0;\n"
			+ "}";
		int hash = newStr.hashCode();
		if(hash != loadHash)
		{
			loadHash = hash;
			Document newDoc = new Document(textField);
			newDoc.insert(newStr.toCharArray(),0,0,false);
			doc = new DocumentProvider(newDoc);
			textField.setDocumentProvider(doc);
			updatePref();
			if(!fail)
				ToastmakeText("已新建");
		}
		if(!newLast.equals(tmpFile))
		{
			updateOption[0] = "-std=c99";
			Lexer.setLanguage(LanguageC.getInstance());
			ClangAPI.updataOption(updateOption);
			ClangAPI.updataFileCode(null,null);
			newLast = tmpFile;
			updateIncludes();
			saveHash = 0;
			textField.respan();
			menuStr.set(5,"未命名");
			menuAdapter.notifyDataSetChanged();
		}
	}

	private void newFile()
	{
		if(doc != null)
		{
			newhash = new String(doc.subSequence(0,doc.docLength() - 1)).hashCode();
			if(newhash != loadHash)
			{
				saveFirst = true;
				startOpen = false;
				onCodeChanged();
				return;
			}
		}
		newCode(false);
	}
	private void onCodeChanged()
	{
		if(!fileSet.isEmpty()&&new File(fileSet).equals(new File(newLast)))
		{
			showDialog(DL_REOPEN_FILE);
		}
		else
		{
			showDialog(DL_FILE_CHANGED);
		}
	}
	private void onNameChang(File lastFile)
	{
		LogErrText("onNameChang(" + lastFile + "," + newLast + ")");
		String newFileName = lastFile.getAbsolutePath();
		if(newFileName.equals(newLast))
		{
			return;
		}
		String oldNameSuffix = null;
		int oldSuffixStart = newLast.lastIndexOf('.');
		if(oldSuffixStart >= 0)
		{
			oldNameSuffix = newLast.substring(oldSuffixStart);
		}
		newLast = newFileName;
		int newSuffixStart = newLast.lastIndexOf('.');
		if(oldNameSuffix != null && newSuffixStart >= 0)
		{
			String newNameSuffix = newLast.substring(newSuffixStart);
			if(!oldNameSuffix.equals(newNameSuffix))
			{
				String old = updateOption[0];
				if(newNameSuffix.equals(".c"))
				{
					Lexer.setLanguage(LanguageC.getInstance());
					updateOption[0] = "-std=c99";
				}
				else if(newNameSuffix.equals(".cpp") || newNameSuffix.equals(".cxx") || newNameSuffix.equals(".cc"))
				{
					Lexer.setLanguage(LanguageCpp.getInstance());
					updateOption[0] = "-std=c++11";
				}
				else if(newNameSuffix.equals(".m") || newNameSuffix.equals(".mm"))
				{
					Lexer.setLanguage(LanguageObjectiveC.getInstance());
				}
				else if(newNameSuffix.equals(".java"))
				{
					Lexer.setLanguage(LanguageJava.getInstance());
				}
				if(!old.equals(updateOption[0]))
				{
					ClangAPI.updataOption(updateOption);
					updateIncludes();
				}
			}
		}
		ClangAPI.updataFileCode(null,null);
		saveHash = 0;
		bringToTop(lastFile.getName(),newLast);
	}
	private void openFile()
	{
		if(doc != null)
		{
			int hash = new String(doc.subSequence(0,doc.docLength() - 1)).hashCode();
			if(hash != loadHash)
			{
				saveFirst = true;
				startOpen = true;
				fileSet = "";
				onCodeChanged();
				return;
			}
		}
		openOpenDialog();
	}
	private void openFile(String file)
	{
		if(doc != null)
		{
			int h = new String(doc.subSequence(0,doc.docLength() - 1)).hashCode();
			if(h != loadHash)
			{
				saveFirst = true;
				startOpen = true;
				fileSet = file;
				onCodeChanged();
			}
			else if(!file.isEmpty())
			{
				if(file.equals(newLast))
				{
					ToastmakeText("文件已打开");
					bringToTop(new File(file).getName(),file);
				}
				else
				{
					loadFile(file,true);
				}
			}
		}
		else if(!file.isEmpty())
		{
			loadFile(file,true);
		}
	}
	private void openOpenDialog()
	{
		listItems = null;
		if(!newLast.equals(tmpFile))
		{
			openList.curdir = new File(newLast).getParentFile();
		}
		openList.notifyDataSetChanged();
		showDialog(DL_OPEN_FILE);
	}
	private boolean pushToIncludeList(File file)
	{
		return pushToIncludeList(file.getAbsolutePath());
	}
	private boolean pushToIncludeList(String name)
	{
		if(nIncludes == 0)
		{
			nIncludes = updateOption.length;
		}
		boolean add;
		if(add = !includes.remove(name))
		{
			includes.add(name);
		}
		String[] options = new String[nIncludes + 2 * includes.size()];
		System.arraycopy(updateOption,0,options,0,nIncludes);
		String save = "";
		for(int i = 0;i < includes.size();i++)
		{
			options[i * 2 + nIncludes] = "-I";
			options[i * 2 + 1 + nIncludes] = includes.get(i);
			save = save + includes.get(i) + ":";
		}
		prefs.edit().putString("inc",save).apply();
		updateOption = options;
		ClangAPI.updataOption(updateOption);
		updateIncludes();
		bUpdateOption = true;
		return add;
	}
	private void save(DocumentProvider doc,File newFile)
	{
		String text = doc.subSequence(0,doc.docLength() - 1).toString();
		int h = text.hashCode();
		String old = "";
		if(newFile.exists())
		{
			if(newLast.equals(newFile.getAbsolutePath()))
			{
				if(h == loadHash)
				{
					ToastmakeText("无需保存");
					if(saveFirst)
					{
						saveFirst = false;
						if(startOpen)
						{
							if(fileSet.isEmpty())
							{
								openOpenDialog();
							}
							else
							{
								loadFile(fileSet,true);
							}
						}
						else
						{
							newCode(false);
						}
						return;
					}
					else
						return;
				}
			}
			old = "覆盖";
		}
		else
		{
			try
			{
				newFile.createNewFile();
			}
			catch(IOException e)
			{
				ToastmakeText("创建失败" + newFile.getAbsolutePath());
				return;
			}
		}
		try
		{
			try(FileOutputStream stream = new FileOutputStream(newFile))
			{
				stream.write(text.getBytes());
			}
			ToastmakeText(old + "保存成功");
			onNameChang(newFile);
			loadHash = h;
			lastTime = new File(newLast).lastModified();
		}
		catch(Exception e)
		{
			ToastmakeText(old + "保存失败");
			return;
		}
		if(saveFirst)
		{
			saveFirst = false;
			if(startOpen)
			{
				if(fileSet.isEmpty())
				{
					openOpenDialog();
				}
				else
				{
					loadFile(fileSet,true);
				}
			}
			else
			{
				newCode(false);
			}
		}
		else if(startFinish)
		{
			startFinish = false;
			super.finish();
		}
	}

	private void saveFile(boolean isNew)
	{
		if(doc != null)
		{
			if(newLast.equals(tmpFile) || isNew)
			{
				listItems = null;
				showDialog(SAVE_NEW);
			}
			else
			{
				save(doc,new File(newLast));
			}
		}
	}

	private void showWhatsNew()
	{
		try
		{
			prefs.edit().putInt("ver",getPackageManager().getPackageInfo(getPackageName(),0).versionCode).apply();
		}
		catch(NameNotFoundException e)
		{}
		new AlertDialog.Builder(this)
			.setTitle("新版本")
			.setMessage(R.string.whats_new)
			.setPositiveButton("关闭",null)
			.create()
			.show();
	}
	private String stringFromFile(File file)
	{
		String from = FileSystem.StringFromFile(file);
		if(from == null)
		{
			runOnUiThread(new LoadFailedRunnable());
			from = "";
		}
		return from;
	}
	private String takeIncludeRange()
	{
		if(textField.isSelectText())
		{
			wordStartPos = textField.getSelectionStart();
			wordEndPos = textField.getSelectionEnd();
		}
		else
		{
			wordEndPos = wordStartPos = textField.getCaretPosition();
		}
		// extend to the enclosing quotes or angle brackets
		while(wordStartPos > 0)
		{
			char charAt = doc.charAt(wordStartPos - 1);
			if(charAt != '"' && charAt != '<')
			{
				wordStartPos--;
			}
			else
			{
				break;
			}
		}

		while(wordEndPos < doc.docLength() - 1)
		{
			char charAt = doc.charAt(wordEndPos);
			if(charAt != '"' && charAt != '>')
				wordEndPos++;
			else
			{
				break;
			}
		}
		return doc.subSequence(wordStartPos,wordEndPos - wordStartPos).toString();
	}
	private String takeWordRange()
	{
		LogErrText("wordStartPos=" + wordStartPos + ",wordEndPos=" + wordEndPos);
		LogErrText("doc.length=" + doc.docLength());

		if(textField.isSelectText())
		{
			wordStartPos = textField.getSelectionStart();
			wordEndPos = textField.getSelectionEnd();
		}
		else
		{
			wordEndPos = wordStartPos = textField.getCaretPosition();
		}
		// if is a word,move to start
		while(wordStartPos > 0)
		{
			char charAt = doc.charAt(wordStartPos - 1);
			if(Character.isJavaIdentifierPart(charAt))
				wordStartPos--;
			else
				break;
		}
		while(wordEndPos < doc.docLength() - 1)
		{
			char charAt = doc.charAt(wordEndPos);
			if(Character.isJavaIdentifierPart(charAt))
				wordEndPos++;
			else break;
		}
		return doc.subSequence(wordStartPos,wordEndPos - wordStartPos).toString();
	}		
	private boolean updataCode()
	{
		if(_canDiag)
		{
			codeText = new String(doc.subSequence(0,doc.docLength() - 1));
			int _h = codeText.hashCode();
			if(_h != oldHash || bUpdateOption)
			{
				oldHash = _h;
				bUpdateOption = false;
				new UpdateCodeThread().start();
				return true;
			}
		}
		return false;
	}
	private void updataCodeDone()
	{
		if(!updataCode())
		{
			startedUpdataCode = false;
			switch(_cmd)
			{
				// diagnostics only
				case -1:
					if(diag)
					{
						takeDiagnostic();
						diag = false;
					}
					break;
				// code completion
				case 2:
				{
					word = takeWordRange();
					savePose = wordStartPos;
					int caretLine = doc.findLineNumber(wordStartPos);
					int lineOffset = doc.getLineOffset(caretLine);
					char charAt = doc.charAt(lineOffset);
					boolean isFileInclude = 
						Lexer.getLanguage().isLineAStart(charAt) && wordStartPos - lineOffset > 8 
						&& new String(doc.subSequence(lineOffset,Math.min(8,doc.docLength() - 1 - lineOffset))).equals("#include");
					if(isFileInclude)
					{
						word = takeIncludeRange();
						savePose = wordStartPos;
						incTool.setText(word);
						incTool.inc();
						incNameStart = incTool.left.length();
						word = word.substring(incNameStart);
						autolist.clear();
						for(int i = 0;i < incTool.getSize();i++)
						{
							autolist.add(incTool.getElementPath(i) + "↔" + incTool.getElementName(i));
						}
						listItems = autolist;
					}
					else
					{
						if(codeText == null || codeText.length() < wordStartPos)
						{
							_canDiag = true;
							return;
						}
						if(diag)
						{
							takeDiagnostic();
							diag = false;
						}
						int byteStartPos = codeText.substring(0,wordStartPos).getBytes().length;
						makeCodeCompltionList(byteStartPos);
						word = takeWordRange();
					}
					if(wordStartPos == savePose)
					{
						if(pop == null)
						{
							pop = new PopListView(textField);
						}
						pop.codeMode = !isFileInclude;
						pop.list(listItems);
						pop.pop(word);
						canDiag(false);
						textField.selectText(false);
					}
					break;
				}
				// diagnostics list
				case 3:
				{
					if(diag)
					{
						takeDiagnostic();
						diag = false;
					}
					listItems = diagnostics;
					if(diagnostics.isEmpty())
					{
						ToastmakeText("没有问题");
						break;
					}
					listViewType = DiagType;
					openList.notifyDataSetChanged();
					String title = "诊断信息(" + diagnostics.size() + ")";
					if(checkDiag == null)
					{
						checkDiag = new AlertDialog.Builder(this)
							.setTitle(title)
							.setAdapter(openList,diagnosticListener)
							.setPositiveButton("关闭",null)
							.create();
						checkDiag.getListView().setOnItemLongClickListener(translate);
					}
					else
					{
						checkDiag.setTitle(title);
					}
					checkDiag.show();
					ToastmakeText("长按进行翻译...");
					break;
				}
				// navigation
				case 4:
				{
					if(nav)
					{
						ClangAPI.updataPosition(4,0);
						nav = false;
						String result = ClangAPI.getResult();
						if(!newLast.equals(fileName))
						{
							result = result.replace(newLast,fileName);
						}
						ClangAPI.clearResult();
						if(!result.isEmpty())
						{
							navList = Arrays.asList(result.split("\n\n"));
						}
						else if(navList.size() > 0)
							navList = new ArrayList<String>();
					}
					listItems = navList;
					if(navList.isEmpty())
					{
						ToastmakeText("没有导航信息");
					}
					else
					{
						listViewType = NavType;
						openList.notifyDataSetChanged();
						showDialog(DL_NAV_LIST);
					}
					break;
				}
				// symbol info
				case 5:
				{
					takeWordRange();
					int byteStartPos = codeText.substring(0,wordStartPos).getBytes().length;
					if(needInfo != byteStartPos)
					{
						needInfo = byteStartPos;
						ClangAPI.updataPosition(0,byteStartPos);
						ClangAPI.updataPosition(5,0);
						String result = ClangAPI.getResult();
						if(!newLast.equals(fileName))
						{
							result = result.replace(newLast,fileName);
						}
						ClangAPI.clearResult();
						infoList = new ArrayList<String>();
						if(!result.isEmpty())
						{
							// drop consecutive duplicates
							String lastString = "",curString;
							String[] lists = result.split("\n\n");
							for(int i = 0;i < lists.length;i++)
							{
								if(!lastString.equals(curString = lists[i]))
								{
									infoList.add(lastString = curString);
								}
							}
						}
					}
					listItems = infoList;
					if(infoList.isEmpty())
					{
						ToastmakeText("没有导航信息");
					}
					else
					{
						listViewType = NavType;
						openList.notifyDataSetChanged();
						showDialog(DL_NAV_LIST);
					}
					break;
				}
				default:
					break;
			}
		}
	}

	private void updataDoc(boolean fromLib,File file)
	{
		RecentFile viewportSetting = fileSystem.get(newLast);
		if(viewportSetting != null)
		{
			viewportSetting.saveViewportSettings(oldTime,textField.getScrollX(),textField.getScrollY(),
				textField.getCaretPosition());
		}
		if(fromLib)
		{
			onNameChang(file);
		}
		textField.setDocumentProvider(doc);
		updatePref();
		viewportSetting = fileSystem.get(newLast);
		if(viewportSetting != null)
		{
			int pos = viewportSetting.getCaretPosition();
			textField.moveCaret(pos);
			textField.setScrollX(viewportSetting.getScrollX());
			textField.setScrollY(viewportSetting.getScrollY());
		}
		codeChange();
	}
	private void updateIncludes()
	{
		String cPath = null;
		if(newLast.endsWith(".c"))
		{
			cPath = System.getenv("CPATH");
		}
		else if(newLast.endsWith(".cpp"))
		{
			cPath = System.getenv("CPATH") + File.pathSeparator + System.getenv("CPLUS_INCLUDE_PATH");
		}
		includeDirs.clear();
		if(cPath != null)
		{
			fIncludes = cPath.split(File.pathSeparator);
			for(String p:fIncludes)
			{
				listFiles(new File(p),includeDirs);
			}
		}
		for(int i = 0;i < includes.size();i++)
		{
			listFiles(new File(includes.get(i)),includeDirs);
		}
		if(incTool == null)
		{
			incTool = new IncludeTool();
		}
		incTool.updataIncludeDirs(includeDirs);
	}
	private void updatePref()
	{
		if(prefs == null)
		{
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
		}
		textField.setWordWrap(prefs.getBoolean("wordwrap",false));
		textField.setZoom(Float.parseFloat(prefs.getString("fontsize","18")));
		switch(Integer.valueOf(prefs.getString("theme","0")))
		{
			case 0:
				textField.setColorScheme(new ColorSchemeLight());
				break;
			case 1:
				textField.setColorScheme(new ColorSchemeDark());
				break;
			case 3:
				textField.setColorScheme(new ColorSchemeSolarizedLight());
				break;
			case 4:
				textField.setColorScheme(new ColorSchemeSolarizedDark());
				break;
			default:
				textField.setColorScheme(new ColorSchemeObsidian());
				break;
		}
	}
	public interface take
	{
		void accept(String reflect_old);
	}

	void takeDiagnostic()
	{
		List<Integer> tempPosition = new ArrayList<Integer>();
		List<String> tempMessage = new ArrayList<String>();
		ClangAPI.updataPosition(3,0);
		diagnostics = new ArrayList<String>();
		fileName = new File(newLast).getName();
		String[] result = ClangAPI.getResult().split("~~");
		ClangAPI.clearResult();
		int lastLine = 0;
		for(String s:result)
		{
			if(s.startsWith(newLast))
			{
				s = s.replace(newLast,fileName);
				String[] fields = s.split(":");
				try
				{
					int lineNumber = Integer.parseInt(fields[1]),
						line_marker_end = s.indexOf('\n'),
						start = s.indexOf(": ") + 2;
					if(lastLine == lineNumber)
					{
						if(line_marker_end > 0)
						{
							tempMessage.set(tempMessage.size() - 1,s.substring(start,line_marker_end));
						}
						else
						{
							tempMessage.set(tempMessage.size() - 1,s.substring(start));
						}
					}
					else
					{
						tempPosition.add(lineNumber);
						if(line_marker_end > 0)
						{
							tempMessage.add(s.substring(start,line_marker_end));
						}
						else
						{
							tempMessage.add(s.substring(start));
						}

					}
					lastLine = lineNumber;
				}
				catch(Exception e)
				{}
			}
			if(!s.isEmpty())
			{
				diagnostics.add(s);
			}
		}
		textField.setErrLines(tempPosition,tempMessage);
	}
	class SaveConfirmListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog,int which)
		{
			switch(which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					saveFile(false);
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					if(saveFirst)
					{
						if(startOpen)
						{
							if(fileSet.isEmpty())
							{
								openOpenDialog();
							}
							else
							{
								loadFile(fileSet,true);
							}
						}
						else
						{
							loadHash = newhash;
							newCode(false);
						}
					}
					else if(startFinish)
					{
						MainActivity.super.finish();
					}
					break;
				case DialogInterface.BUTTON_NEUTRAL:
					saveFile(true);
					break;
			}
		}
	}
	class FileNameWatcher implements TextWatcher
	{
		public void afterTextChanged(Editable s)
		{
			File file = new File(openList.curdir,s.toString());
			if(file.exists())
			{
				ToastmakeText("文件存在");
			}
		}
		public void beforeTextChanged(CharSequence s,int start,int count,int after)
		{}
		public void onTextChanged(CharSequence s,int start,int before,int count)
		{}
	}

	public void undo(View v)
	{
		int fCaretPosition = doc.undo();
		if(fCaretPosition >= 0)
		{
			textField.setEdited(true);
			textField.respan();
			textField.selectText(false);
			textField.moveCaret(fCaretPosition);
			textField.invalidate();
		}
	}
	public class MainMenuAdapter extends BaseAdapter
	{
		public int getCount()
		{
			return menuStr.size() >> 1;
		}

		public Object getItem(int position)
		{
			return new Integer(position);
		}
		public long getItemId(int position)
		{
			return position;
		}
		public View getView(int position,View convertView,ViewGroup parent)
		{
			View inflate = convertView == null ? View.inflate(MainActivity.this,android.R.layout.simple_list_item_2,null) : convertView;

			TextView t1 = (TextView)inflate.findViewById(android.R.id.text1);
			t1.setText(menuStr.get(position << 1));
			TextView t2 = (TextView)inflate.findViewById(android.R.id.text2);
			t2.setText(menuStr.get((position << 1) + 1));
			return inflate;
		}

	}

	class DrawerToggle extends ActionBarDrawerToggle
	{

		public DrawerToggle(Activity activity,DrawerLayout drawerLayout,int drawerImageRes,int openDrawerContentDescRes,int closeDrawerContentDescRes)
		{
			super(activity,drawerLayout,drawerImageRes,openDrawerContentDescRes,closeDrawerContentDescRes);
		}


		public void onDrawerClosed(View view)
		{
			invalidateOptionsMenu();	
			if(settingmode != null)
			{
				settingmode.finish();
				settingmode = null;
			}
		}

		public void onDrawerOpened(View view)
		{
			settingmode = startActionMode(setting);
			invalidateOptionsMenu();
		}
	}
	class Setting implements ActionMode.Callback
	{
		public Setting()
		{
		}

		public boolean onActionItemClicked(ActionMode actionMode,MenuItem menuItem)
		{
			if(menuItem.getItemId() == R.id.setting)
			{
				Intent intent = new Intent(MainActivity.this,Settings.class);
				startActivityForResult(intent,123);
				return true;
			}
			else
			{
				return false;
			}
		}

		public boolean onCreateActionMode(ActionMode mode,Menu menu)
		{
			MainActivity.this.getMenuInflater().inflate(R.menu.setting,menu);
			return true;
		}
		public void onDestroyActionMode(ActionMode mode)
		{
			if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
			{
				drawerLayout.closeDrawers();
			}
		}
		public boolean onPrepareActionMode(ActionMode mode,Menu menu)
		{
			return false;
		}
	}
	private class OpenList extends BaseAdapter
	{
		private File curdir;
		public OpenList()
		{}
		public int getCount()
		{
			if(listItems == null)
			{
				listViewType = FileType;
				listItems = new ArrayList<String>();
				rootList = listItems;
				if(curdir == null)
				{
					curdir = new File("/sdcard/_ws");
					if(!curdir.exists())
					{
						curdir = curdir.getParentFile();
					}
				}
				File[] files = curdir.listFiles();
				if(curdir.getParentFile() != null)
				{
					listItems.add("\u0001\uD83D\uDCC2} ..");
					listItems.add(curdir.getAbsolutePath());
				}
				String curdirAbsolutePath = curdir.getAbsolutePath();
				if(curdirAbsolutePath.equals("/data"))
				{
					listItems.add("\u0003\uD83D\uDCC1} data");
					listItems.add("###");
				}
				else if(curdirAbsolutePath.equals("/data/data"))
				{
					listItems.add("\u0003\uD83D\uDCC1} org.free.ceditor");
					listItems.add("###");
					listItems.add("\u0003\uD83D\uDCC1} com.n0n3m4.droidc");
					listItems.add("###");
				}
				if(files != null)
				{
					ArrayList<String>       sources    = new ArrayList<String>();
					ArrayList<String>       others     = new ArrayList<String>();
					Arrays.sort(files);
					for(File file:files)
					{
						String name;
						if((name = file.getName()).startsWith(".") || file.isHidden())
						{
							continue;
						}
						String item = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.SHORT)
							.format(new Long(file.lastModified()));
						if(name.endsWith(".cpp") || name.endsWith(".c") || name.endsWith("cxx") || name.endsWith(
							".cc"))
						{
							sources.add("\u0003\uD83D\uDCDD} " + name);
							sources.add(item);
						}
						else if(file.isDirectory())
						{
							listItems.add("\u0003\uD83D\uDCC1} " + name);
							listItems.add(item);
						}
						else
						{
							others.add(" \uD83D\uDCC4} " + name);
							others.add(item);
						}

					}
					if(!sources.isEmpty())
					{
						listItems.addAll(sources);
					}
					if(!others.isEmpty())
					{
						listItems.addAll(others);
					}
				}
			}
			if(listViewType == FileType)
			{
				return listItems.size() >> 1;
			}
			else
				return listItems.size();

		}

		@Override
		public Object getItem(int position)
		{
			return new Integer(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent)
		{
			View inflate = convertView == null ? View.inflate(getApplicationContext()
				,android.R.layout.simple_list_item_2,null) : convertView;
			if(listViewType == NavType)
			{
				String s = listItems.get(position);
				String[] ss = s.split("↔");
				if(ss.length == 2)
				{
					String[] ss1 = ss[1].split("\n");
					((TextView)inflate.findViewById(android.R.id.text1)).setText(ss1[0]);
					if(ss1.length == 2)
					{
						((TextView)inflate.findViewById(android.R.id.text2)).setText(ss[0] + "\n" + ss1[1]);
					}
					else
					{
						((TextView)inflate.findViewById(android.R.id.text2)).setText(
							ss[0] + "\nerror");
					}
				}
				else
				{
					((TextView)inflate.findViewById(android.R.id.text1)).setText(s);
					((TextView)inflate.findViewById(android.R.id.text2)).setText("error");
				}
			}
			else if(listViewType == DiagType)
			{
				String[] ss = listItems.get(position).split("\n",2);
				((TextView)inflate.findViewById(android.R.id.text1)).setText(ss[0]);
				((TextView)inflate.findViewById(android.R.id.text2)).setText(ss.length == 1 ? "" : ss[1]);
			}
			else
			{
				((TextView)inflate.findViewById(android.R.id.text1)).setText(listItems.get(position << 1));
				((TextView)inflate.findViewById(android.R.id.text2)).setText(listItems.get((position << 1) + 1));
				((TextView)inflate.findViewById(android.R.id.text2)).setGravity(Gravity.RIGHT);
			}
			return inflate;
		}
	}
	private int listViewType;
	private final AdapterView.OnItemLongClickListener translate = new TranslateListener();

	class InitialLoadRunnable implements Runnable
	{
		public void run()
		{
			if(last.isEmpty())
			{
				newFile();
			}
			else
			{
				loadFile(last,true);
			}
		}
	}
	class OpenSettingRunnable implements Runnable
	{
		public void run()
		{
			if(drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START))
			{
				settingmode = startActionMode(setting);
			}
		}
	}
	class KeyboardLayoutListener implements View.OnLayoutChangeListener
	{
		@Override
		public void onLayoutChange(View v,int left,int top,int right,int bottom,int oldLeft,int oldTop,int oldRight,int oldBottom)
		{
			Rect rect = new Rect();
			View rootView = v.getRootView();
			rootView.getWindowVisibleDisplayFrame(rect);
			// the keyboard is hidden when the visible frame reaches the bottom of the root view
			FreeScrollingTextField.KeyboardHided = rect.bottom == rootView.getHeight();
			if(pop != null)
			{
				pop.needResize();
			}
		}
	}
	class GotoLineClickListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog,int which)
		{
			try
			{
				curLine = Integer.parseInt(newStrLine);
			}
			catch(Exception e)
			{}
			if(curLine > 0)
			{
				textField.selectText(false);
				textField.moveCaret(doc.getLineOffset(curLine - 1));
			}
		}
	}

	class GotoLineWatcher implements TextWatcher
	{
		public void afterTextChanged(Editable s)
		{
			newStrLine = s.toString();
		}

		public void beforeTextChanged(CharSequence s,int start,int count,int after)
		{}

		@Override
		public void onTextChanged(CharSequence s,int start,int before,int count)
		{
		}
	}	private String newStrLine = "1";
	private class TranslateListener implements AdapterView.OnItemLongClickListener
	{
		private String translation;
		private String msg;
		private Thread Trans;
		private boolean showerr;
		private Calls calls;
		private Runnable display;
		private OnDismissListener dismissListener;
		private AlertDialog translatingDialog;
		Pattern pattern;

		public TranslateListener()
		{
			display = new ShowResultRunnable();
			calls = new TransCallbacks();
			// quoted names, [-W...] flags, <...> and \"...\" are kept out of the translation
			pattern = Pattern
				.compile("((?<![a-z])|^)('(?!\\s)('t|[^'\\n])+')|(\\[[^\\[\\]]*\\])|(<[^<>]*>)|\\\\\\\"[^\\\"]+\\\\\\\"");
			initDismissListener();
		}
		private void initDismissListener()
		{
			dismissListener = new TranslateDismissListener();
		}
		public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id)
		{
			if(translatingDialog == null)
			{
				translatingDialog = new AlertDialog.Builder(MainActivity.this).setTitle("翻译中...")
					.setMessage(msg)
					.setNegativeButton("取消",null)
					.create();
				translatingDialog.setOnDismissListener(dismissListener);
			}
			calls.url("local");
			if(JsonGet.stop())
			{
				calls.show("用户取消");
			}
			if(Trans != null)
			{
				try
				{
					Trans.interrupt();
					Trans = null;
				}
				catch(Exception e)
				{}
			}
			msg = listItems.get(position);
			new TranslateThread().start();
			return true;
		}
		class TransCallbacks implements Calls
		{
			StringBuilder msg = new StringBuilder();

			@Override
			public void url(String url)
			{
				msg.setLength(0);
			}
			@Override
			public void show(String text)
			{
				msg.append(text);
				runOnUiThread(new ShowMessageRunnable());
				msg.append('\n');
			}

			@Override
			public String passerr(String err)
			{
				show(err);
				return "";
			}
			class ShowMessageRunnable implements Runnable
			{
				String msgshow;
				public ShowMessageRunnable()
				{
					msgshow = msg.toString();
				}

				@Override
				public void run()
				{
					ToastmakeText(msgshow);
				}
			}
		}
		class ShowResultRunnable implements Runnable
		{
			public void run()
			{
				if(translatingDialog.isShowing())
				{
					translatingDialog.dismiss();
				}
				new AlertDialog.Builder(MainActivity.this)
					.setMessage(showerr ? "已取消" : translation)
					.setTitle("翻译结果")
					.setNegativeButton("关闭",null)
					.create()
					.show();
			}
		}
		class TranslateDismissListener implements OnDismissListener
		{

			@Override
			public void onDismiss(DialogInterface dialog)
			{
				showerr = true;
				if(JsonGet.stop())
				{
					calls.show("用户取消");
				}
				if(Trans != null)
				{
					try
					{
						Trans.interrupt();
						Trans = null;
					}
					catch(Exception e)
					{}
				}
			}
		}
		class TranslateThread extends Thread
		{
			@Override
			public void run()
			{
				showerr = false;
				String[] lines = msg.split("\n",2);
				msg = lines[0];
				String[] split = msg.split(" ",2);
				msg = split[1];
				Matcher matcher = pattern.matcher(msg);
				List<String> protectedParts = new ArrayList<String>();
				int placeholder = 0;
				while(matcher.find())
				{
					protectedParts.add(msg.substring(matcher.start(),matcher.end()));
				}
				// replace protected parts by numbered placeholders
				for(String t:protectedParts)
				{
					if(t.startsWith("[-W"))
					{
						msg = msg.replace(t,". 0_" + placeholder + "_");
					}
					else
					{
						msg = msg.replace(t,"0_" + placeholder + "_");
					}
					placeholder++;
				}
				File cacheFile = new File(getFilesDir(),"fy" + msg.hashCode() + ".txt");
				translation = stringFromFile(cacheFile);
				if(translation.isEmpty())
				{
					if(Trans == null)
					{

						MainActivity.this.runOnUiThread(new ShowDialogRunnable());
						Trans = this;
						translation = JsonGet.Get(msg,calls).trim();
						Trans = null;
						if(translation.isEmpty())
						{
							MainActivity.this.runOnUiThread(new DismissDialogRunnable());
							showerr = true;
						}
						else
						{
							FileSystem.stringToFile(translation,cacheFile);
						}
					}
					else
						showerr = true;
				}
				else
				{
					calls.show("缓存的翻译结果");
				}
				if(!showerr)
				{
					placeholder = 0;
					for(String t:protectedParts)
					{
						translation = translation.replace("0_" + placeholder + "_",t);
						placeholder++;
					}
					translation = split[0] + " " + translation.replace("，",",").replace("（","(").replace("）",")").replace("。",".")
						.replace("；",";").replace("？","?").replace("：",":");
					if(2 == lines.length)
						translation = translation + "\n" + lines[1];
					translation = translation + "\n(百度翻译)";
					MainActivity.this.runOnUiThread(display);
				}
			}
			class ShowDialogRunnable implements Runnable
			{

				@Override
				public void run()
				{
					translatingDialog.show();
				}
			}

			class DismissDialogRunnable implements Runnable
			{
				@Override
				public void run()
				{
					if(translatingDialog.isShowing())
					{
						translatingDialog.dismiss();
					}
				}
			}
		}
	}
	class PopCompletionRunnable implements Runnable
	{
		@Override
		public void run()
		{
			takeWordRange();
			if(savePose == wordStartPos)
			{
				codeCompletion(2);
			}
			notpose = true;
		}
	}
	class DeleteListener implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface dialog,int which)
		{
			if(which == DialogInterface.BUTTON_POSITIVE)
			{
				File newFile = new File(newLast);
				newFile.delete();
				int index;
				while((index = menuStr.lastIndexOf(newLast))> 6)
				{
					menuStr.remove(index);
					menuStr.remove(index - 1);
				}
				fileSystem.removeFromRecents(newLast);
				newLast = tmpFile;
				loadHash = 0;
				menuStr.set(5,"未命名");
				menuAdapter.notifyDataSetChanged();
			}
		}
	}    

	class DocLoadedRunnable implements Runnable
	{
		@Override
		public void run()
		{
			doc.setMetrics(textField);
			List spans = doc.getSpans();
			textField.setDocumentProvider(doc);
			doc.setSpans(spans);
			codeChange();
			RecentFile dat = fileSystem.get(newLast);

			if(dat != null)
			{
				int pos = dat.getCaretPosition();
				textField.moveCaret(pos);
				textField.setScrollX(dat.getScrollX());
				textField.setScrollY(dat.getScrollY());
			}
		}
	}
	class MainMenuClickListener implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			switch(position)
			{
				case 0:
					newFile();
					break;
				case 1:
					openFile();
					break;
				case 2://delete currentFile
					deletefile();
					break;
				case 3:
					startFinish = false;
					saveFirst = false;
					saveFile(false);
					break;
				case 4:
					startFinish = false;
					saveFirst = false;
					saveFile(true);
					break;
				case 5:
					textField.startActionMode(gotoLine);
					break;
				case 6:
					gotoLine();
					break;
				default:
					openFile(menuStr.get((position << 1) + 1));
					break;
			}
			drawerLayout.closeDrawers();
		}

		private void deletefile()
		{
			if(newLast.equals(tmpFile))
			{
				return;
			}
			if(new File(newLast).exists())
			{
				DeleteListener listener = new DeleteListener();
				new AlertDialog.Builder(MainActivity.this)
					.setMessage("删除文件?")
					.setPositiveButton("是",listener)
					.create()
					.show();
			}
			else
				ToastmakeText("不存在:" + newLast);
		}

	}
	class OpenItemLongClickListener implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent,View view,int position,long id)
		{
			if(listItems == null)
			{
				return false;
			}
			String name = listItems.get(position << 1);
			name = name.substring(sLENGTH);
			if(!name.equals(".."))
			{
				File cfile = new File(openList.curdir,name);
				if(cfile.isDirectory())
				{
					String msg=pushToIncludeList(cfile)?"已加入Includes列表":"已从Includes列表移除";
					for(String s:includes)
					{
						msg = msg + "\n" + s;
					}
					ToastmakeText(msg);
				}
				else if(cfile.isFile())
				{
					String load = FileSystem.LiteloadFile(cfile);
					ToastmakeText(load);
				}
			}
			return true;
		}
	}
	class OpenItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			if(listItems == null)
			{
				return;
			}
			String name = listItems.get(position << 1);
			name = name.substring(sLENGTH);
			if(name.equals(".."))
			{
				openList.curdir = openList.curdir.getParentFile();
				listItems = null;
				openList.notifyDataSetChanged();
				return;
			}
			File file = new File(openList.curdir,name);
			if(file.isDirectory())
			{
				openList.curdir = file;
				listItems = null;
				openList.notifyDataSetChanged();
			}
			else if(file.isFile())
			{
				loadFile(file,true);
				openDialog.dismiss();
				ToastmakeText("Load "+name);
			}
		}
	}
	class DiagnosticClickListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog,int which)
		{
			String s = listItems.get(which);
			int indexOf = s.indexOf(fileName);
			if(indexOf < 0)
				return;
			String[] fields = s.substring(indexOf).split(":");
			int line = Integer.parseInt(fields[1]);
			int caret = 0,end = 0;
			DocumentProvider documentProvider = textField.createDocumentProvider();
			caret = documentProvider.getLineOffset(line - 1);
			if(fields.length > 2)
			{
				// the column is a byte offset within the line
				int offset = Integer.parseInt(fields[2]);
				end = documentProvider.getLineOffset(line);
				end = end > offset ? end : (documentProvider.docLength() - 1);
				end = new String(new String(documentProvider.subSequence(caret,end - caret)).getBytes(),0,
					offset - 1).length();
				caret += end;
			}
			documentProvider.seekChar(caret);
			if(documentProvider.hasNext() && Character.isJavaIdentifierStart(documentProvider.next()))
			{
				caret++;
				while(documentProvider.hasNext() && Character.isJavaIdentifierPart(documentProvider.next()))
				{
					caret++;
				}
			}
			textField.selectText(false);
			textField.moveCaret(caret);
			if(s.endsWith("</r>"))
			{
				Utils.fixIt(s,textField);
			}
		}
	}

	class SaveItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent,View view,int position,long id)
		{
			if(listItems == null)
			{
				return;
			}
			String name = listItems.get(position << 1);
			name = name.substring(sLENGTH);
			if(name.equals(".."))
			{
				openList.curdir = openList.curdir.getParentFile();
				listItems = null;
				openList.notifyDataSetChanged();
				return;
			}
			File file = new File(openList.curdir,name);
			if(file.isDirectory())
			{
				openList.curdir = file;
				listItems = null;
				openList.notifyDataSetChanged();
			}
			else if(file.isFile())
			{
				save(doc,file);
				dismissDialog(SAVE_NEW);
			}
		}
	}
	class FileLoadThread extends Thread
	{
		private final File cfile;
		Document loadedDoc;
		private final boolean set;

		public FileLoadThread(File cfile, boolean set) 
		{
			this.cfile = cfile;
			this.set = set;
		}

		public void run()
		{
			loadedDoc = new Document(textField);
			boolean opened = fileSystem.open(loadedDoc,cfile);
			if(!opened)
			{
				loadedDoc = null;
			}
			MainActivity.this.runOnUiThread(new FileLoadedRunnable(cfile,set));
		}

		class FileLoadedRunnable implements Runnable
		{
			private final File cfile;
			private final boolean set;

			FileLoadedRunnable(File cfile,boolean set)
			{
				this.cfile = cfile;
				this.set = set;
			}

			public void run()
			{
				if(loadedDoc == null)
				{
					ToastmakeText("载入失败");
					newLast = cfile.getAbsolutePath();
					newCode(true);
				}
				else
				{
					doc = new DocumentProvider(loadedDoc);
					loadHash = new String(doc.subSequence(0,doc.docLength() - 1)).hashCode();
					oldTime = lastTime;
					lastTime = cfile.lastModified();
					updataDoc(set,cfile);
				}
				startLoad = false;
				if(wait)
				{
					wait = false;
					MainActivity.this.dismissDialog(DL_WAIT);
				}
			}
		}
	}
	class HandlerCallback implements Handler.Callback
	{
		public static final int codeChange = 1;

		public HandlerCallback()
		{
		}
		public static int diagDone;

		public boolean handleMessage(Message msg)
		{
			switch(msg.what)
			{
				// diagDone
				case 0:
					updataCodeDone();
					break;
				case codeChange:
					codeCompletion(-1);
					break;
			}
			return false;
		}
	}
	class LoadFailedRunnable implements Runnable
	{
		@Override
		public void run()
		{
			MainActivity.this.ToastmakeText("载入失败");
		}
	}
	class InvalidateActionModeRunnable implements Runnable
	{
		@Override
		public void run()
		{
			if(MainActivity.this.actionMode != null)
				MainActivity.this.actionMode.invalidate();
		}
	}
	class SelectFoundRunnable implements Runnable
	{
		private final int foundIndex;
		private final int length;

		SelectFoundRunnable(int index,int length)
		{
			foundIndex = index;
			this.length = length;
		}

		public void run()
		{
			textField.setSelectionRange(foundIndex,length);
		}
	}
	class UpdateCodeThread extends Thread
	{
		@Override
		public void run()
		{
			ClangAPI.updataFileCode(newLast,codeText);
			nav = true;
			diag = true;
			needInfo = -1;
			lastCompletionPos = -1;
			handler.sendEmptyMessage(HandlerCallback.diagDone);
		}
	}
	private OpenItemClickListener open = new OpenItemClickListener();
	private int lastCompletionPos = -1;
	private AdapterView.OnItemClickListener save = new SaveItemClickListener();
}
