/*
 * Runs one HTTP exchange on its own thread, in one of two modes chosen by the constructor. With an
 * APHttpOperation it POSTs form-encoded parameters and reports either the whole response text or
 * an error code. With an APHttpAgency it GETs a file, optionally resuming at a byte offset, and
 * buffers the bytes in memory while reporting each stage to the agency. The static CONNECTING flag
 * is shared with APHttpTimeOut.
 */
package com.vallaBex.network;

import com.vallaBex.tool.APLog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class APHttpService extends Thread {

	/**
	 * Shared by all instances; it is set before a POST connects and cleared only once a 200
	 * response arrives.
	 */
	public static boolean CONNECTING = false;
	
	private long totalSize;
	static public int URL_ERROR = 1;
	static public int TRANS_ERROR = 2;
	static public int RECEIVE_NULL = 3;
	
	String surl;
	
	static public String T = "4";
	static public String SRC = "5";
	
	private URL url;
	HttpURLConnection conn;
	private byte[] sendData;
	private APHttpOperation operation;
	
	ByteArrayOutputStream outputStream;
	
	byte[] content;

	private APHttpAgency agency = null;
	private long downloadSize;
	boolean isstop;
	/**
	 * Builds the body, e.g. {a="x y"} becomes "a=x+y". Keys are written unencoded, a null value is
	 * written as the text null, and pairs follow the map's iteration order.
	 */
	public APHttpService(APHttpOperation op, String sUrl, Map<String, String> param) throws UnsupportedEncodingException {
		Map<String,String> tmp = param;
		if(tmp == null){
			tmp = new HashMap<String, String>();
		}
		operation = op;
		try {
			url = new URL(sUrl);
			APLog.d("网络传输层APapHttpResultInfo-url", url.toString());
		} catch (MalformedURLException e) {
			// url stays null, so a later run reports URL_ERROR again without connecting.
			operation.receiveFailure(URL_ERROR);
		}

		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : tmp.entrySet()) {
			sb.append(entry.getKey()).append("=");
			String tmpStr = entry.getValue();
			
			if(tmpStr != null) 
			{
			    tmpStr = URLEncoder.encode(entry.getValue(), "UTF-8");
			}
			sb.append(tmpStr).append("&");
		}
		
		if (sb.length() > 0){
		    sb.deleteCharAt(sb.length() - 1);
		}
		
		sendData = sb.toString().getBytes();
		APLog.d("Http-cgi", url + "?" + sb);
	}
	
	/**
	 * downloadSize is the starting byte offset: zero downloads from the beginning, and any other
	 * value resumes there.
	 */
	public APHttpService(APHttpAgency agency,String sUrl, long downloadSize){
		this.agency = agency;
		this.downloadSize = downloadSize;
		surl = sUrl;
	}
	
	public void run() {
		if(agency == null) {
			String resultData = "";
			DataOutputStream outStream = null;	
			InputStreamReader inStream = null;
			if (url != null) {
				try {
					CONNECTING = true;
					conn = (HttpURLConnection) url.openConnection();
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Charset", "UTF-8");
					conn.setRequestProperty("Content-Length",String.valueOf(sendData.length));
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
	
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					
					conn.connect();
	
					outStream = new DataOutputStream(conn.getOutputStream());
					outStream.write(sendData);
					outStream.flush();
					outStream.close();
					int responseCode = conn.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						CONNECTING = false;
						// readLine strips line terminators, so a multi-line body arrives as one
						// joined string decoded with the platform charset.
						inStream = new InputStreamReader(conn.getInputStream());
						BufferedReader buffer = new BufferedReader(inStream);
						String inputLine = "";
						while ((inputLine = buffer.readLine()) != null) {
							resultData += inputLine;
						}
						APLog.d("返回JSON", resultData);
						inStream.close();
						conn.disconnect();
						if (!resultData.isEmpty()) {
							operation.receiveSuccess(resultData);
						} else {
							operation.receiveFailure(RECEIVE_NULL);
						}
					} else {
						conn.disconnect();
						operation.receiveFailure(TRANS_ERROR);
					}
					
				} catch (Exception e) {
					// Because receiveSuccess runs inside this try, an exception it throws also
					// lands here and is reported as TRANS_ERROR.
					try {
						if (inStream != null) inStream.close();
					} catch (IOException e1) {
						e1.printStackTrace();
						APLog.d("网络传输层APapHttpResultInfo-e1", e1.toString());
					}
					e.printStackTrace();
					if (conn != null) conn.disconnect();
					operation.receiveFailure(TRANS_ERROR);
					APLog.d("网络传输层APapHttpResultInfo-e", e.toString());
				}
			} else {
				operation.receiveFailure(URL_ERROR);
			}
		}
		else {
			downloadApk(surl);
		}
	}
	
	private void downloadApk(String surl) {
		InputStream inputStream = null;
		outputStream = new ByteArrayOutputStream();
		try {
			init(surl);
			inputStream = conn.getInputStream();
			byte[] buf = new byte[1024];
			int len = 0;
			// buf is reused for every read, so onDownLoading receivers must copy the bytes if they
			// keep them past the call.
			while ((len = inputStream.read(buf)) > 0) {
				// A stop request is only seen after the next read completes; that chunk is
				// discarded, and closeStream runs again from finally, which swallows any error.
				if (isstop) {
					closeStream(inputStream, outputStream);
					agency.onStop(this);
					Thread.currentThread().interrupt();
					return;
				}
				outputStream.write(buf, 0, len);
				// downloadSize includes the resume offset, so it is the absolute position, while
				// outputStream and content hold only this session's bytes.
				downloadSize += len;
				
				
				agency.onDownLoading(buf, len, downloadSize,this);
			}
			content = outputStream.toByteArray();
			agency.onFinish(this);
		} catch (Exception e) {
			agency.onError(this);
			e.printStackTrace();
		} finally {
			closeStream(inputStream, outputStream);
		}
	}
	
	private void init(String surl) throws Exception {
		
		// onReady fires before the address is parsed, so a bad address yields onReady followed by
		// onError.
		agency.onReady(this);
		url = new URL(surl);
		conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(8000);
		conn.setUseCaches(false);
		conn.setRequestProperty("User-Agent", "Internet Explorer");
		conn.setRequestMethod("GET");
		conn.setRequestProperty("Connection", "close");             
		// This is a process-wide system property, so keep-alive is also off for later
		// HttpURLConnection use.
		System.setProperty("http.keepAlive", "false");
			
		// Resume from the bytes already downloaded
		if(downloadSize!=0){
			// Example: downloadSize 4096 sends bytes=4096-, asking for the file from offset 4096
			// onward.
			String sProperty = "bytes="+downloadSize+"-";
			conn.setRequestProperty("RANGE", sProperty);
		}
		
		getFileSize();
		
		agency.onStart(this);
	}
	
	/**
	 * Reading header keys makes the connection send the request. The scan starts at index 1 and
	 * stops at the first null key. On a resumed request Content-Length counts only the remaining
	 * bytes: a 10000-byte file resumed at 4096 gives totalSize 5904. If the header is absent,
	 * totalSize keeps its old value; if its value is not numeric, the exception reaches
	 * downloadApk's onError path.
	 */
	private void getFileSize(){
		
		for(int i=1;;i++){
			String sHeader = conn.getHeaderFieldKey(i);
			
			if(sHeader == null){
				return;
			}
			if(sHeader.equalsIgnoreCase("Content-Length")){
				totalSize = Long.parseLong(conn.getHeaderField(sHeader));
				return;
			}
			
		}
	}
	
	private void closeStream(InputStream inputStream,OutputStream outputStream){
		try {
			if(inputStream != null){
				inputStream.close();
			}
			if(outputStream != null){
				outputStream.close();
			}
			conn.disconnect();
		} catch (Exception e) {
			
		}
	}
	public ByteArrayOutputStream getOutputStream() {
		return outputStream;
	}
	public void setOutputStream(ByteArrayOutputStream outputStream) {
		this.outputStream = outputStream;
	}
	
	public long getTotalSize(){
		return totalSize;
	}
	public void setTotalSize(long totalSize){
		this.totalSize = totalSize;
	}
	public byte[] getContent(){
		return content;
	}
	public void setContent(byte[] content){
		this.content = content;
	}
	
	public boolean isIsstop(){
		return isstop;
	}
	public void setIsstop(boolean isstop) {
		this.isstop = isstop;
	}
}
