/*
 * Sends one HTTP GET or POST through java.net.HttpURLConnection and returns the response code and
 * body text in an HttpCallResult. callHttpRequestAndResponse sets the headers and replays the
 * Set-Cookie values kept from the last 200 response. It writes form data through UTFwriter, then
 * reads the body either as plain text with readTextResponse or through readZipResponse and
 * decompressGZIPContent when the server answers with gzip. The cookie list is static, so every
 * instance shares it, while the synchronized request methods lock only their own instance.
 * Failures and non-200 statuses can raise a toast built by toastErrMsg and getMsg.
 */
package com.zentavo.sdk.net;

import android.os.Build;
import android.webkit.WebSettings;

import com.zentavo.game.sdk.connect.SGConnectSDK;
import com.zentavo.mobile.SGAPI;
import com.zentavo.mobile.log.SGLog;
import com.zentavo.mobile.status.SGBaseInfo;
import com.zentavo.mobile.utils.ToastUtils;
import com.zentavo.sdk.net.cookie.CookieClient;
import com.zentavo.sdk.net.exception.NetworkException;
import com.zentavo.sdk.net.utils.RuntimeContext;
import com.zentavo.sdk.net.utils.StringHelper;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;

/**
 * HTTP请求帮助类,可能存在并发访问
 */
public class HttpUtility
{
	/**
	 * 类变量提供连接状态信息
	 */
	public static final int CALLRESULT_OK = 200;
	public static final int CALLRESULT_TIMEOUT = 408;

	/**
	 * 请求网络超时值默认20秒，单位为毫秒
	 */
	protected static final int REQUEST_HTTP_TIMEOUT = 20000;

	/**
	 * Holds the raw Set-Cookie values, attributes included; they are cut at the first ';' only
	 * when the Cookie header is built. Because the field is static, cookies from one instance's
	 * response are sent by every instance until a later 200 response replaces them.
	 */
	protected static List<String> currentCookie = null;//上次成功响应返回的Set-Cookie
	String    proxyHost;
	String    proxyPort;
	
	public String getProxyHost()
	{
		return proxyHost;
	}

	public void setProxyHost(String proxyHost)
	{
		this.proxyHost = proxyHost;
	}

	public String getProxyPort()
	{
		return proxyPort;
	}

	public void setProxyPort(String proxyPort)
	{
		this.proxyPort = proxyPort;
	}

	/**
	 * 异常管理的集合
	 * 这个字典, 字典的键为HTTP状态, 值为对应的异常类
	 */
	private TreeMap<Integer, Class<? extends Exception>> m_dicExceptionClass
			= new TreeMap<Integer, Class<? extends Exception>>();

	/**
	 * 默认构造函数
	 */
	public HttpUtility()
	{
		// registerException ignores null, so this leaves m_dicExceptionClass as the empty map from
		// its initializer.
		this.registerException(null);
	}
	
	/**
	 * Never throws. Any exception is printed and may raise a toast, and the returned result keeps
	 * whatever state and result were set before the failure.
	 */
	public synchronized HttpCallResult callHttpRequestAndResponse(String surl,String codeset,String postData,
			HttpUtility.HttpMethod method, int timeout)
	{
		HttpCallResult httpResult = new HttpCallResult();
		URL url;
		HttpURLConnection connection = null;
		new CookieClient();
		try
		{
			url = new URL(surl);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			// The enum name, "GET" or "POST", is the method string HttpURLConnection expects.
			connection.setRequestMethod(method.toString());
			connection.setUseCaches(false);
			
			// codeset only goes into this header; both body readers always decode as UTF-8.
			connection.setRequestProperty("Accept-Charset", codeset);
			
			//支持zip
			connection.setRequestProperty("Accept-Encoding", "gzip,deflate");
			connection.setRequestProperty("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			// WebSettings.getDefaultUserAgent exists from API 17, so older devices get a fixed
			// string. When getUa returns an empty string, the header starts with the "; SHSG"
			// suffix.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				connection.setRequestProperty("User-Agent", getUa() + "; SHSG ZentaVoGame/" + SGAPI.getInstance().getVersion());
			} else {
				connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; U; Android 2.1-update1; de-de; HTC Desire 1.19.161.5 Build/ERE27) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17; SHSG ZentaVoGame/" + SGAPI.getInstance().getVersion());
			}
			connection.setRequestProperty("Cache-Control", "no-cache");
			connection.setRequestProperty("Pragma", "no-cache");
			// The same millisecond value bounds both the connect and each blocking read.
			connection.setReadTimeout(timeout);
			connection.setConnectTimeout(timeout);
			connection.setInstanceFollowRedirects(true);
			
			//set cookie
			if (currentCookie != null)
			{
				StringBuffer sb = new StringBuffer();
				// Example: ["a=1; Path=/", "b=2"] builds "a=1; b=2; ", which the trim below turns
				// into "a=1; b=2".
				for (int i=0; i<currentCookie.size(); i++)
				{
					String cookie = currentCookie.get(i);
					int semi = cookie.indexOf(';');
					sb.append(semi >= 0 ? cookie.substring(0, semi) : cookie);
					sb.append("; ");
				}
				// This removes the trailing separator. The list is never empty here, because it is
				// only stored when its size is greater than 0.
				sb.setLength(sb.length()-2);
				connection.setRequestProperty("Cookie", sb.toString());
			}
			
			// Only a non-blank postData turns on output, so the parameterless call that passes ""
			// sends no body.
			if (StringHelper.isNotBlank(postData))
			{
				connection.setDoOutput(true);
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				UTFwriter utFwriter = new UTFwriter(dos);
				// Writes modified UTF-8 bytes with no length prefix. Text that encodes to more
				// than 65535 bytes throws here, and the outer catch handles it.
				utFwriter.writeUTF(postData);

				dos.close();
			}

			// This call sends the request and blocks, bounded by the timeouts set above.
			int status = connection.getResponseCode();
			httpResult.state = status;
			if (httpResult.state == HttpURLConnection.HTTP_OK)
			{
                //获取cookie
                Map<String, List<String>> headerFields = connection.getHeaderFields();
                List<String> cookiesHeader = headerFields.get("Set-Cookie");
                // The list is replaced only when the header is present and non-empty, so a 200
                // response without cookies keeps the earlier ones.
                if (cookiesHeader != null && cookiesHeader.size() > 0) {
                    currentCookie = cookiesHeader;
                }
				
				//zip情况解码，其他压缩格式不读取内容
				if(headerFields.containsKey("Content-Encoding") || headerFields.containsKey("content-encoding")) {
					List<String> stateCode = headerFields.get("Content-Encoding");
					if(stateCode == null) {
						stateCode = headerFields.get("content-encoding");
					}
					String code = stateCode.get(0);
					if("gzip".equals(code))
						httpResult.result = readZipResponse(connection);
				}
				else {
					httpResult.result = readTextResponse(connection);
				}
			}
			else
			{
				// For 4xx and 5xx statuses HttpURLConnection.getInputStream throws, so such
				// responses usually end in the catch block, with state already set by the line
				// above.
				httpResult.result = readTextResponse(connection);
				SGLog.e(httpResult.result);
				toastErrMsg(surl, httpResult);
			}
			connection.disconnect();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A toast appears only if state is not 200, so a failure while reading a 200 body
			// shows nothing.
			toastErrMsg(surl, httpResult);
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		return httpResult;
	}

	/**
	 * Returns "" until SGBaseInfo.gAllowAgreement is true, so WebSettings is not touched before
	 * that flag is set.
	 */
	private String getUa() {
		if (!SGBaseInfo.gAllowAgreement) {
			SGLog.i("gAllowAgreement is false");
			return "";
		}
		return WebSettings.getDefaultUserAgent(SGBaseInfo.gContext);
	}

	private void toastErrMsg(String surl, HttpCallResult httpResult) {
		// Only results other than CALLRESULT_OK produce a toast, and never for the Log_Data/info
		// address. getMsg replaces the server's response text with a fixed message before it is
		// shown.
		if (httpResult.state != CALLRESULT_OK && !surl.contains("Log_Data/info") && SGConnectSDK.getInstance().getMainActivity() != null) {
			getMsg(httpResult);
			ToastUtils.toastShow(SGConnectSDK.getInstance().getMainActivity(), httpResult.result);
			// This runs after getMsg, so the log shows the replacement message and not the
			// server's body.
			SGLog.e(("服务器异常:" + httpResult.state + "|url:" + surl + "|result:" + httpResult.result));
		}
	}

	/**
	 * Known 4xx and 5xx codes map to fixed text. Any other state, for example 401 or 0, falls to
	 * default, which blocks for up to three seconds in ping to report whether the network is
	 * reachable.
	 */
	private void getMsg(HttpCallResult httpResult) {
		switch (httpResult.state) {
			case 400:
				httpResult.result = "Bad Request";
				break;
			case 402:
				httpResult.result = "Payment Required";
				break;
			case 403:
				httpResult.result = "Forbidden";
				break;
			case 404:
				httpResult.result = "not found";
				break;
			case 405:
				httpResult.result = "Method Not Allowed";
				break;
			case 500:
				httpResult.result = "Server error";
				break;
			case 502:
				httpResult.result = "Bad Gateway";
				break;
			case 503:
				httpResult.result = "Service Unavailable";
				break;
			case 504:
				httpResult.result = "Time out";
				break;
			case 505:
				httpResult.result = "HTTP Version not supported";
				break;
			default:
				boolean ping = ping("ping.host.example");
				if (ping) {
					httpResult.result = "网络异常，请检查您的网络后重试！"  + " status:" + httpResult.state + "ping 网络 正常";
				} else {
					httpResult.result = "网络异常，请检查您的网络后重试！"  + " status:" + httpResult.state + "ping 网络 失败";
				}
				break;
		}
	}

	/**
	 * Returns false when the host cannot be resolved, because UnknownHostException is an
	 * IOException, and also when no reply arrives within 3000 ms.
	 */
	public static boolean ping(String url) {
		boolean value = false;
		try {
			value = InetAddress.getByName(url).isReachable(3000);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}
	/**
	 * 不需要参数  请求并且获取响应数据(所有的请求方式)
	 *
	 * @param surl     地址
	 * @param codeset  字符集，如UTF-8
	 * @param timeout  超时时间
	 * @param method  {@link HttpMethod}  请求方式
	 * @return {@link HttpCallResult}
	 */
	public HttpCallResult callHttpRequestAndResponseWithoutParameter(String surl, String codeset, int timeout, HttpMethod method) {
		// The empty string keeps callHttpRequestAndResponse from opening an output stream.
		return this.callHttpRequestAndResponse(surl, codeset, "", method, timeout);
	}


	/**
	 * 默认超时20s  请求并且获取响应数据(所有的请求方式)
	 *
	 * @param surl        地址
	 * @param codeset     字符集，如UTF-8
	 * @param parameter   POST时存在不然为""
	 * @param method   {@link HttpMethod}
	 * @return {@link HttpCallResult}
	 */
	public synchronized HttpCallResult callHttpRequestAndResponse(String surl, String codeset, String parameter, HttpMethod method) {
		// The URL and parameter are logged joined with '?' even for POST, where the parameter is
		// sent as the body.
		SGLog.i("request：" + surl + "?" +  parameter);
		return this.callHttpRequestAndResponse(surl, codeset, parameter, method, REQUEST_HTTP_TIMEOUT);
	}
	
	
	/**
	 * 读取网络数据流
	 * @param connection
	 * @return
	 * @throws IOException
	 * @throws UnsupportedEncodingException
	 * @throws NetworkException
	 */

	public static String readTextResponse(HttpURLConnection connection)
			throws IOException, UnsupportedEncodingException, NetworkException
	{
		// getContentLength returns -1 when the server sends no Content-Length.
		int length = connection.getContentLength();

		RuntimeContext.writeDebugMsg("HttpUtility", String.format("readResponse http length %s", String.valueOf(length)));

		InputStream inputStream = connection.getInputStream();
		// A known Content-Length is read into a buffer of exactly that size. An unknown length
		// (-1) or a zero length goes to the else branch, which returns the whole body, or null if
		// the body is empty.
		if (length > 0)
		{
			int readcount = 0;
			int total = 0;
			byte[] resault = null;
			// Example: with length 10, reads of 6 and then 4 bytes work like this. The first
			// buffer becomes resault, a fresh temp takes the next 4 bytes, and those are copied
			// into resault[6..9], ending the loop at total 10.
			byte[] temp = new byte[length];
			do
			{
				readcount = inputStream.read(temp, 0, length);
				RuntimeContext.writeDebugMsg("HttpUtility", String.format("InputStream read length %s", String.valueOf(readcount)));

				if(readcount > 0)
				{
					if (readcount > (length - total))
					{
						throw new NetworkException("读取网络数据时出现数据逻辑错误");
					}
					if (null == resault)
					{
						// 第一次读取的缓冲区直接作为结果
						resault = temp;
						temp = new byte[length];
					}
					else
					{
						for (int i = 0; i < readcount; i++)
						{
							resault[total + i] = temp[i];
							temp[i] = 0;
						}
					}
					total += readcount;
				}
			} while (total < length && readcount != -1);
			inputStream.close();

			if(resault == null) {
				resault = temp;
			}
			if(total != length)
			{
				throw new NetworkException("读取网络数据时出现数据不一致的缺陷");
			}

			return new String(resault, "utf-8");
		}
		else
		{
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
			StringBuilder data = new StringBuilder();
			char[] buf = new char[1024];
			int n;
			// Reads 1024-char chunks until the end of the stream, so the body size need not be
			// known.
			while ((n = reader.read(buf)) != -1)
			{
				data.append(buf, 0, n);
			}
			inputStream.close();
			return data.length() == 0 ? null : data.toString();
		}
	}


	/**
	 * Buffers the whole compressed body in memory before decompressing. Each 128-byte chunk
	 * reallocates and copies the array, so the copying cost grows quadratically with body size.
	 */
	public static String readZipResponse(HttpURLConnection connection) throws IOException
	{
		InputStream inputStream = connection.getInputStream();

		//读取zip数据
		byte[] temp = new byte[128];
		byte[] zip = new byte[0];
		int count;
		while((count = inputStream.read(temp, 0, temp.length)) != -1){
			int len = zip.length;
			byte[] tmpB = new byte[zip.length + count];
			System.arraycopy(zip, 0, tmpB, 0, zip.length);
			System.arraycopy(temp, 0, tmpB, len, count);
			zip = tmpB;
		}
		inputStream.close();

		return decompressGZIPContent(zip);
	}


	/**
	 * 注册异常映射集合
	 */
	public void registerException(TreeMap<Integer, Class<? extends Exception>> res)
	{
		// A non-null map replaces the field after the old map is cleared. From then on
		// registerExceptionEntry writes into the caller's map.
		if (res != null)
		{
			m_dicExceptionClass.clear();
			m_dicExceptionClass = res;
		}
	}

	/**
	 * 注册一个HTTP状态所对应的异常
	 *
	 * @param con
	 *            HTTP状态
	 * @param exp
	 *            异常类
	 */
	protected void registerExceptionEntry(int con, Class<? extends Exception> exp)
	{
		// A second entry for the same status replaces the earlier class.
		m_dicExceptionClass.put(con, exp);
	}

	
	/**
	 * 解压GZIP数据
	 */
	private static String decompressGZIPContent(byte[] content) throws IOException {
		//读取gzip数据
		GZIPInputStream gunzip = null;
		try {
            // The GZIPInputStream constructor reads the gzip header at once and throws an
            // IOException when the bytes are not gzip.
            gunzip = new GZIPInputStream(new ByteArrayInputStream(content));
			byte[] bytes = new byte[0];
			byte[] myByte = new byte[128];
			int count = 0;

			while ((count = gunzip.read(myByte)) != -1) {
				int len = bytes.length;
				byte[] tmpB = new byte[bytes.length + count];
				System.arraycopy(bytes, 0, tmpB, 0, bytes.length);
				System.arraycopy(myByte, 0, tmpB, len, count);
				bytes = tmpB;
			}
			// 解压后数据
			return new String(bytes, "utf8");
		} catch (IOException e) {
			throw e;
		} finally {
			if (gunzip != null) {
				gunzip.close();
			}
		}
	}


	/**
	 * Inner class that encodes the POST body byte by byte instead of using
	 * DataOutputStream.writeUTF, which would add a two-byte length prefix.
	 */
	private class UTFwriter {
		public DataOutputStream dataOutputStream;

		public UTFwriter(DataOutputStream dataOutputStream) {
			this.dataOutputStream = dataOutputStream;
		}

		/**
		 * Counts the bytes writeUTFBytes will produce. Char 0 counts 2, 1 to 127 count 1, up to
		 * 2047 count 2, and the rest count 3; for example, "aé中" gives 1+2+3=6.
		 */
		private long countUTFBytes(String str) {
			long utfCount = 0;
			int length = str.length();
			for (int i = 0; i < length; i++) {
				char charValue = str.charAt(i);
				if (charValue > 0 && charValue <= 127) {
					utfCount++;
				} else if (charValue <= 2047) {
					utfCount = utfCount + 2;
				} else {
					utfCount = utfCount + 3;
				}
			}
			return utfCount;
		}

		public final void writeUTF(String str) throws UTFDataFormatException {
			long strLenth = countUTFBytes(str);
			// 65535 is the largest length an unsigned 16-bit prefix can hold, the same limit
			// DataOutputStream.writeUTF applies.
			if (strLenth > 65535) {
				throw new UTFDataFormatException("UTFwrite");
			}
			writeUTFBytes(str, strLenth);
		}

		void writeUTFBytes(String str, long count) {
			int length = str.length();
			// The array is sized with the same branch rules as countUTFBytes, so index ends
			// exactly at count.
			byte[] bytes = new byte[(int) count];
			int index = 0;
			for (int i = 0; i < length; i++) {
				char charValue = str.charAt(i);
				if (charValue > 0 && (charValue <= 127)) {
					bytes[index++] = (byte) charValue;
				} else if (charValue <= 2047) {
					// Example: 'é' (0xE9) gives 0xC0|0x03 = 0xC3, then 0x80|0x29 = 0xA9.
					bytes[index++] = (byte) (0xc0 | ((charValue >> 6) & 0x1f));
					bytes[index++] = (byte) (0x80 | (charValue & 0x3f));
				} else {
					// Example: '中' (0x4E2D) gives 0xE4, 0xB8 and 0xAD.
					bytes[index++] = (byte) (0xe0 | ((charValue >> 12) & 0xf));
					bytes[index++] = (byte) (0x80 | ((charValue >> 6) & 0x3f));
					bytes[index++] = (byte) (0x80 | (charValue & 0x3f));
				}
			}
			try {
				this.dataOutputStream.write(bytes, 0, index);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * http请求方法
	 */
	public enum HttpMethod {
		/**
		 * 获取数据
		 */
		GET,
		/**
		 * 发送数据
		 */
		POST
	}
}
