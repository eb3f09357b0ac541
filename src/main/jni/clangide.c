/* Native side of org.ixrotor.clangide.ClangAPI over libclang's C API. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <clang-c/Index.h>

#define FN(r,n) JNIEXPORT r JNICALL Java_org_ixrotor_clangide_ClangAPI_##n
#define LOCK pthread_mutex_lock(&mu)
#define UNLOCK pthread_mutex_unlock(&mu)

static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static CXIndex idx;
static CXTranslationUnit tu;
static CXCodeCompleteResults *cr;
static CXCursor target,def;
static char **args,*path,*code,*res;
static int nargs,pos,fresh,seen;
static size_t len,cap,clen;

/* appends n bytes of s to the result, the whole string when n < 0 */
static void add(const char *s,long n)
{
	if(n < 0)
		n = strlen(s);
	if(len + n + 1 > cap)
		res = realloc(res,cap = (len + n + 1) * 2);
	memcpy(res + len,s,n);
	res[len += n] = 0;
}

static void addc(CXString s)
{
	const char *c = clang_getCString(s);
	if(c)
		add(c,-1);
	clang_disposeString(s);
}

/* the string's UTF-8 bytes, NUL terminated */
static char *cstr(JNIEnv *env,jstring s,size_t *n)
{
	if(!s)
		return NULL;
	jbyteArray a = (*env)->CallObjectMethod(env,s,
		(*env)->GetMethodID(env,(*env)->GetObjectClass(env,s),"getBytes","(Ljava/lang/String;)[B"),
		(*env)->NewStringUTF(env,"UTF-8"));
	jsize l = (*env)->GetArrayLength(env,a);
	char *b = malloc(l + 1);
	(*env)->GetByteArrayRegion(env,a,0,l,(jbyte *)b);
	b[l] = 0;
	(*env)->DeleteLocalRef(env,a);
	if(n)
		*n = l;
	return b;
}

static jstring jstr(JNIEnv *env,const char *s)
{
	jsize l = strlen(s);
	jbyteArray a = (*env)->NewByteArray(env,l);
	(*env)->SetByteArrayRegion(env,a,0,l,(const jbyte *)s);
	jclass c = (*env)->FindClass(env,"java/lang/String");
	return (*env)->NewObject(env,c,(*env)->GetMethodID(env,c,"<init>","([BLjava/lang/String;)V"),a,
		(*env)->NewStringUTF(env,"UTF-8"));
}

static const char *label(enum CXCursorKind k)
{
	static char b[16];
	switch(k)
	{
		case CXCursor_StructDecl: case CXCursor_UnionDecl: case CXCursor_EnumDecl: case CXCursor_TypedefDecl:
		case CXCursor_ClassDecl: case CXCursor_ClassTemplate: case CXCursor_TypeAliasDecl:
			return "型";
		case CXCursor_Namespace:
			return "名";
		case CXCursor_NotImplemented:
			return "快";
		case CXCursor_FunctionDecl: case CXCursor_CXXMethod: case CXCursor_Constructor: case CXCursor_Destructor:
		case CXCursor_ConversionFunction: case CXCursor_FunctionTemplate:
		case CXCursor_ObjCInstanceMethodDecl: case CXCursor_ObjCClassMethodDecl:
			return "函";
		case CXCursor_VarDecl: case CXCursor_FieldDecl: case CXCursor_ParmDecl: case CXCursor_EnumConstantDecl:
		case CXCursor_ObjCIvarDecl: case CXCursor_ObjCPropertyDecl:
			return "变";
		case CXCursor_MacroDefinition:
			return "宏";
		default:
			sprintf(b,"未%d",k);
			return b;
	}
}

static void dropResults(void)
{
	if(cr)
		clang_disposeCodeCompleteResults(cr);
	cr = NULL;
}

static void complete(void)
{
	unsigned line = 1,col = 1;
	dropResults();
	if(!tu)
		return;
	for(size_t i = 0;i < (size_t)pos && i < clen;i++)
	{
		if(code[i] == '\n')
			line++,col = 1;
		else
			col++;
	}
	struct CXUnsavedFile u = {path,code,clen};
	cr = clang_codeCompleteAt(tu,path,line,col,&u,1,clang_defaultCodeCompleteOptions() | CXCodeComplete_IncludeCodePatterns);
	if(cr)
		clang_sortCodeCompletionResults(cr->Results,cr->NumResults);
}

/* LABEL TEXT↔NAME */
static void completion(CXCompletionResult *r)
{
	CXCompletionString s = r->CompletionString;
	unsigned n = clang_getNumCompletionChunks(s),name = n;
	add(label(r->CursorKind),-1);
	add(" ",1);
	for(unsigned i = 0;i < n;i++)
	{
		enum CXCompletionChunkKind k = clang_getCompletionChunkKind(s,i);
		int ph = k == CXCompletionChunk_Placeholder || k == CXCompletionChunk_CurrentParameter;
		if(k == CXCompletionChunk_Optional || k == CXCompletionChunk_Informative)
			continue;
		if(k == CXCompletionChunk_TypedText)
			name = i;
		if(ph)
			add("'<",2);
		if(k == CXCompletionChunk_VerticalSpace)
			add("\n",1);
		else
			addc(clang_getCompletionChunkText(s,i));
		if(ph)
			add(">'",2);
		if(k == CXCompletionChunk_ResultType)
			add(" ",1);
	}
	add("↔",-1);
	if(name < n)
		addc(clang_getCompletionChunkText(s,name));
}

/* entries joined by ~~: the formatted diagnostic, then \n<r>START:END:TEXT</r> per fix-it in the main file */
static void diagnostics(void)
{
	CXFile mf = clang_getFile(tu,path),f;
	unsigned n = clang_getNumDiagnostics(tu),a,b;
	char s[48];
	for(unsigned i = 0;i < n;i++)
	{
		CXDiagnostic d = clang_getDiagnostic(tu,i);
		CXSourceRange r;
		if(i)
			add("~~",2);
		addc(clang_formatDiagnostic(d,CXDiagnostic_DisplaySourceLocation | CXDiagnostic_DisplayColumn
			| CXDiagnostic_DisplayOption));
		for(unsigned j = 0;j < clang_getDiagnosticNumFixIts(d);j++)
		{
			CXString t = clang_getDiagnosticFixIt(d,j,&r);
			clang_getFileLocation(clang_getRangeStart(r),&f,NULL,NULL,&a);
			clang_getFileLocation(clang_getRangeEnd(r),NULL,NULL,NULL,&b);
			if(clang_File_isEqual(f,mf))
			{
				sprintf(s,"\n<r>%u:%u:",a,b);
				add(s,-1);
				addc(t);
				add("</r>",4);
			}
			else
				clang_disposeString(t);
		}
		clang_disposeDiagnostic(d);
	}
}

/* LABEL[ TYPE]↔NAME\npath:line:col, entries joined by a blank line */
static void entry(CXCursor c,int typed)
{
	CXFile f;
	unsigned line,col;
	char s[32];
	if(len)
		add("\n\n",2);
	add(label(clang_getCursorKind(c)),-1);
	if(typed)
	{
		add(" ",1);
		addc(clang_getTypeSpelling(clang_getCursorType(c)));
	}
	add("↔",-1);
	addc(clang_getCursorSpelling(c));
	add("\n",1);
	clang_getExpansionLocation(clang_getCursorLocation(c),&f,&line,&col,NULL);
	addc(clang_getFileName(f));
	sprintf(s,":%u:%u",line,col);
	add(s,-1);
}

/* declarations in file order, parameters left out; enters types and namespaces, not functions,
   variables or typedefs (whose tag is visited on its own) */
static enum CXChildVisitResult visit(CXCursor c,CXCursor parent,CXClientData nav)
{
	enum CXCursorKind k = clang_getCursorKind(c);
	const char *l = label(k);
	if(!clang_isDeclaration(k) || k == CXCursor_ParmDecl
		|| (k >= CXCursor_TemplateTypeParameter && k <= CXCursor_TemplateTemplateParameter))
		return CXChildVisit_Continue;
	if(nav)
	{
		if(!clang_Location_isFromMainFile(clang_getCursorLocation(c)))
			return CXChildVisit_Continue;
		CXString s = clang_getCursorSpelling(c);
		if(*clang_getCString(s))
			entry(c,0);
		clang_disposeString(s);
	}
	else if(clang_equalCursors(clang_getCanonicalCursor(c),target))
	{
		entry(c,1);
		seen |= clang_equalCursors(c,def);
	}
	return strcmp(l,"函") && strcmp(l,"变") && k != CXCursor_TypedefDecl && k != CXCursor_TypeAliasDecl
		? CXChildVisit_Recurse : CXChildVisit_Continue;
}

/* the declarations and the definition of the symbol at the position */
static void info(void)
{
	CXCursor c = clang_getCursorReferenced(clang_getCursor(tu,clang_getLocationForOffset(tu,clang_getFile(tu,path),pos)));
	if(clang_Cursor_isNull(c) || clang_isInvalid(clang_getCursorKind(c)))
		return;
	target = clang_getCanonicalCursor(c);
	def = clang_getCursorDefinition(c);
	seen = 0;
	clang_visitChildren(clang_getTranslationUnitCursor(tu),visit,NULL);
	if(!len)
		entry(target,1);
	if(!seen && !clang_Cursor_isNull(def) && !clang_equalCursors(def,target))
		entry(def,1);
}

FN(void,updataOption)(JNIEnv *env,jclass cls,jobjectArray a)
{
	LOCK;
	for(int i = 0;i < nargs;i++)
		free(args[i]);
	nargs = a ? (*env)->GetArrayLength(env,a) : 0;
	args = realloc(args,(nargs + 1) * sizeof *args);
	for(int i = 0;i < nargs;i++)
		args[i] = cstr(env,(*env)->GetObjectArrayElement(env,a,i),NULL);
	fresh = 1;
	UNLOCK;
}

/* reparses when the path is the same and the options did not change */
FN(void,updataFileCode)(JNIEnv *env,jclass cls,jstring p,jstring c)
{
	LOCK;
	char *np = cstr(env,p,NULL);
	dropResults();
	free(code);
	code = cstr(env,c,&clen);
	struct CXUnsavedFile u = {np,code,clen};
	if(np && code && tu && !fresh && !strcmp(np,path))
	{
		free(np);
		u.Filename = path;
		if(clang_reparseTranslationUnit(tu,1,&u,clang_defaultReparseOptions(tu)))
		{
			clang_disposeTranslationUnit(tu);
			tu = NULL;
		}
	}
	else
	{
		if(tu)
			clang_disposeTranslationUnit(tu);
		tu = NULL;
		free(path);
		path = np;
		if(np && code)
		{
			if(!idx)
			{
				idx = clang_createIndex(0,0);
				/* libclang's crash handlers would take the signals that the JVM raises itself */
				clang_toggleCrashRecovery(0);
			}
			tu = clang_parseTranslationUnit(idx,path,(const char *const *)args,nargs,&u,1,
				clang_defaultEditingTranslationUnitOptions());
			fresh = 0;
		}
	}
	UNLOCK;
}

FN(void,updataPosition)(JNIEnv *env,jclass cls,jint cmd,jint value)
{
	LOCK;
	if(cmd == 0)
		pos = value;
	else if(cmd == 2)
		complete();
	else if(cmd > 2 && cmd < 6)
	{
		len = 0;
		if(res)
			*res = 0;
		if(tu)
		{
			if(cmd == 3)
				diagnostics();
			else if(cmd == 4)
				clang_visitChildren(clang_getTranslationUnitCursor(tu),visit,(CXClientData)1);
			else
				info();
		}
	}
	UNLOCK;
}

FN(jint,count)(JNIEnv *env,jclass cls)
{
	LOCK;
	jint n = cr ? cr->NumResults : 0;
	UNLOCK;
	return n;
}

/* formatted after the result, which is then cut back */
FN(jstring,get)(JNIEnv *env,jclass cls,jint i)
{
	LOCK;
	size_t l = len;
	if(cr && i >= 0 && (unsigned)i < cr->NumResults)
		completion(cr->Results + i);
	jstring s = jstr(env,res ? res + l : "");
	len = l;
	if(res)
		res[l] = 0;
	UNLOCK;
	return s;
}

FN(jstring,getResult)(JNIEnv *env,jclass cls)
{
	LOCK;
	jstring s = jstr(env,res ? res : "");
	UNLOCK;
	return s;
}

FN(void,clearResult)(JNIEnv *env,jclass cls)
{
	LOCK;
	len = 0;
	if(res)
		*res = 0;
	UNLOCK;
}
