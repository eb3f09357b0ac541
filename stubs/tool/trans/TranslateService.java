// A stand-in for the translation service (the general-translation web API that tool.trans.JsonGet calls),
// for local runs and tests. It answers GET ?q=... with the same JSON, translating word by word
// with a small table of compiler words; it checks no appid or sign. Run: java TranslateService.java PORT
package tool.trans;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TranslateService
{
	private static final Map<String,String> WORDS = new HashMap<String,String>();
	private static HttpServer server;

	static
	{
		for(String w:("use=使用 of=的 undeclared=未声明的 identifier=标识符 expected=预期 error=错误 warning=警告 note=注意 "
			+ "function=函数 implicit=隐式 declaration=声明 variable=变量 unused=未使用的 type=类型 after=之后 "
			+ "expression=表达式 unknown=未知 incompatible=不兼容的 pointer=指针 integer=整数 conversion=转换 "
			+ "missing=缺少 argument=参数 arguments=参数 too=太 many=多 few=少 return=返回 here=这里 previous=先前的 "
			+ "definition=定义 redefinition=重定义 invalid=无效的 member=成员 in=在 is=是 not=不 a=一个 an=一个").split(" "))
		{
			String[] p = w.split("=");
			WORDS.put(p[0],p[1]);
		}
	}

	public static void main(String[] args) throws IOException
	{
		start(Integer.parseInt(args[0]));
	}
	public static void start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);
		server.createContext("/",TranslateService::answer);
		server.start();
	}
	public static void stop()
	{
		server.stop(0);
	}
	private static void answer(HttpExchange x) throws IOException
	{
		String q = null,query = x.getRequestURI().getRawQuery();
		for(String kv:query == null ? new String[0] : query.split("&"))
		{
			if(kv.startsWith("q="))
				q = URLDecoder.decode(kv.substring(2),StandardCharsets.UTF_8);
		}
		StringBuilder b = new StringBuilder();
		if(q == null || q.isEmpty())
			b.append("{\"error_code\":\"54001\",\"error_msg\":\"q is missing\"}");
		else
		{
			// from and to are fixed here; the real service follows the request's from and to.
			b.append("{\"from\":\"en\",\"to\":\"zh\",\"trans_result\":[");
			for(String src:q.split("\n"))
			{
				b.append(b.charAt(b.length() - 1) == '[' ? "" : ",").append("{\"src\":").append(quote(src))
					.append(",\"dst\":").append(quote(translate(src))).append('}');
			}
			b.append("]}");
		}
		byte[] out = b.toString().getBytes(StandardCharsets.UTF_8);
		x.getResponseHeaders().set("Content-Type","application/json; charset=utf-8");
		x.sendResponseHeaders(200,out.length);
		try(OutputStream o = x.getResponseBody())
		{
			o.write(out);
		}
	}
	// known words in Chinese, the rest kept; no space left between two Chinese words
	private static String translate(String s)
	{
		Matcher m = Pattern.compile("[A-Za-z]+").matcher(s);
		StringBuffer b = new StringBuffer();
		while(m.find())
		{
			m.appendReplacement(b,Matcher.quoteReplacement(WORDS.getOrDefault(m.group().toLowerCase(),m.group())));
		}
		m.appendTail(b);
		return b.toString().replaceAll("(?<=\\p{IsHan}) (?=\\p{IsHan})","");
	}
	private static String quote(String s)
	{
		return "\"" + s.replace("\\","\\\\").replace("\"","\\\"").replace("\n","\\n").replace("\t","\\t") + "\"";
	}
}
