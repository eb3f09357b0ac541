package org.ixrotor.clangide;

/* libclang bridge; the native side is src/main/jni/clangide.c */
public class ClangAPI
{
	static
	{
		// Runs once, when the class is first used. Every native method below needs this library
		// loaded.
		System.loadLibrary("clangide");
	}

	public static native void updataOption(String[] args);
	// (null,null) drops the parsed file
	public static native void updataFileCode(String path,String code);
	// cmd 0: set the byte offset; 2: completion; 3: diagnostics; 4: navigation; 5: symbol info
	public static native void updataPosition(int cmd,int value);
	public static native int count();
	public static native String get(int index);
	public static native String getResult();
	public static native void clearResult();
}
