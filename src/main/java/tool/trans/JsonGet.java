package tool.trans;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.json.JSONArray;
import org.json.JSONObject;

// English -> Chinese through the general-translation web API; address, appid and key from the
// system properties trans.url, trans.appid and trans.key
public class JsonGet
{
	public interface Calls
	{
		void url(String url);
		void show(String msg);
		String passerr(String err);
	}

	private static volatile HttpURLConnection conn;

	// the translation, lines joined by '\n'; "" after calls.passerr on failure
	public static String Get(String text,Calls calls)
	{
		String url = System.getProperty("trans.url","https://fanyi-api.baidu.com/api/trans/vip/translate");
		// appid defaults to ""; a missing key stops before any request.
		String appid = System.getProperty("trans.appid",""),key = System.getProperty("trans.key");
		if(key == null)
			return calls.passerr("未设置翻译密钥 trans.key");
		// c stays null until the connection opens, and conn is null then too, so an earlier
		// failure still goes to passerr.
		HttpURLConnection c = null;
		try
		{
			String salt = Long.toString(System.currentTimeMillis());
			// sign is the MD5 of appid + text + salt + key. %032x keeps the leading zeros that
			// BigInteger drops: a digest starting 0x0a gives "0a…", not "a…".
			byte[] md5 = MessageDigest.getInstance("MD5").digest((appid + text + salt + key).getBytes(StandardCharsets.UTF_8));
			calls.url(url);
			c = (HttpURLConnection)new URL(url + "?q=" + URLEncoder.encode(text,"UTF-8") + "&from=en&to=zh&appid="
				+ URLEncoder.encode(appid,"UTF-8") + "&salt=" + salt + "&sign=" + String.format("%032x",new BigInteger(1,md5))).openConnection();
			// Published so stop() on another thread can disconnect it.
			conn = c;
			JSONObject o = new JSONObject(new String(c.getInputStream().readAllBytes(),StandardCharsets.UTF_8));
			if(o.has("error_code"))
				return calls.passerr(o.optString("error_code") + " " + o.optString("error_msg"));
			JSONArray a = o.getJSONArray("trans_result");
			StringBuilder b = new StringBuilder();
			for(int i = 0;i < a.length();i++)
			{
				b.append(i > 0 ? "\n" : "").append(a.getJSONObject(i).getString("dst"));
			}
			return b.toString();
		}
		catch(Exception e)
		{
			// after stop() the failure is the cancel itself
			return conn == c ? calls.passerr(e.toString()) : "";
		}
		finally
		{
			// Cleared on every exit, so stop() afterwards returns false.
			conn = null;
		}
	}
	// cancels the request under way; true when there was one
	public static boolean stop()
	{
		// Read once, so the connection disconnected is the same one that was cleared.
		HttpURLConnection c = conn;
		conn = null;
		if(c == null)
			return false;
		c.disconnect();
		return true;
	}
}
