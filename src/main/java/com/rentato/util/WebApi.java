/*
 * Runs HTTP requests on background AsyncTasks and hands the parsed results back through a
 * listener. A caller builds a TaskData with the URL, parameters, method and result type,
 * optionally sets a WebApiListener, then calls addTaskData, which wraps both in a WebApiTask and
 * executes it at once. In the background, doInBackground sends the request through postUrlContent
 * or postFileDownload. It parses JSON or XML text into the TaskData's arrResultData map and
 * records any failure in statusMessage and resultTxt. On the main thread, onPostExecute then calls
 * onCompleteWebApi when statusMessage is still RESULT_OK and onErrorWebApi otherwise, with the
 * same TaskData the caller built.
 */
package com.rentato.util;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.rentato.config.LibraryConfig;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WebApi {
	/**
	 * These values go into TaskData.statusMessage; RESULT_OK is the default set by initVal and the
	 * only value that leads to onCompleteWebApi, while any other string sends the task to
	 * onErrorWebApi.
	 */
	public static final String RESULT_OK							= "RESULT_OK";
	public static final String ERR_API_NOT_FOUND					= "RESULT_ERR_API_NOT_FOUND";
	public static final String ERR_API_NOT_RESPONSE					= "RESULT_ERR_API_NOT_RESPONSE";
	public static final String ERR_NETWORK_DISCONNECT				= "RESULT_ERR_NETWORK_DISCONNECT";
	public static final String ERR_USER_CANCEL						= "RESULT_ERR_USER_CANCEL";
	public static final String ERR_UNDEFINED						= "RESULT_ERR_UNDEFINED";
	public static final String ERR_PARSE_JSON						= "ERR_PARSE_JSON";
	public static final String ERR_PARSE_XML						= "ERR_PARSE_XML";

	/**
	 * The result type chooses the branch in doInBackground: BINARY keeps the raw bytes in
	 * arrByteData, while JSON and XML read the body as text and parse it into arrResultData.
	 */
	public static final String RESULT_TYPE_XML						= "XML";
	public static final String RESULT_TYPE_JSON						= "JSON";
	public static final String RESULT_TYPE_BINARY					= "BINARY";
	
	public static final String REQUEST_METHOD_GET					= "GET";
	public static final String REQUEST_METHOD_POST					= "POST";

	
	/**
	 * Every task started by addTaskData is kept here until stopTask empties the list.
	 */
	protected Vector<WebApiTask> mTask = new Vector<WebApiTask>();
	/**
	 * Each WebApiTask copies this listener when it is created, so a later setWebApiListener call
	 * only reaches tasks added after it.
	 */
	protected WebApiListener webApiListener;
	
	public static interface WebApiListener {
		public abstract void onCompleteWebApi(TaskData result);
		public abstract void onErrorWebApi(TaskData result);
	}
	
	/**
	 * Parameters are sent in list order, and a name added twice is sent twice.
	 */
	public static class NameValuePair{
		public String name;
		public String value;
		public NameValuePair(String name, String value) {
			this.name 	= name;
			this.value 	= value;
		}
	}
	
	/**
	 * Carries one request and its result: the caller fills in the URL, params, method and result
	 * type, and the background task writes statusMessage, resultTxt and the parsed arrResultData
	 * or arrByteData into the same object before passing it to the listener.
	 */
	public static class TaskData {
		public String resultType;
		public String requestMethod;
		public String resultTxt;
		public String sequenceName;
		public String webApiURL;
		public String statusMessage;
		public String resultCode; 
		/**
		 * Parsed values by key: String, Integer or Double for plain values, and
		 * ArrayList<HashMap<String, String>> for JSON arrays or for the XML list stored under
		 * arrTagName.
		 */
		public HashMap<String, Object> arrResultData;
		
		public ArrayList<NameValuePair> params;
		public ArrayList<HashMap<String, String>> items;
		
		public String rootTagName, arrTagName; //for xml
		public byte[] arrByteData;
		public ArrayList<Object> arrResultObj;
		
		public TaskData() {
			initVal();
		}
		
		/**
		 * Method and result type keep the LibraryConfig defaults; passing null params leaves
		 * params null, which addParam then ignores, and the request is sent with no parameters.
		 */
		public TaskData(String sequenceName, String webApiURL, ArrayList<NameValuePair> params) {
			initVal();
			
			this.webApiURL = webApiURL;
			this.sequenceName = sequenceName;
			this.params = params;
		}

		/**
		 * An unknown method or result type keeps the LibraryConfig default and writes a PARAMETER_
		 * message into statusMessage, the second check overwriting the first. The request still
		 * runs, but a successful run never resets statusMessage, so the listener receives
		 * onErrorWebApi.
		 */
		public TaskData(String sequenceName, String webApiURL, String requestMethod, String resultType) {
			initVal();
			
			this.webApiURL = webApiURL;
			this.sequenceName = sequenceName;
			
			if(TextUtils.equals(requestMethod, REQUEST_METHOD_GET)
					|| TextUtils.equals(requestMethod, REQUEST_METHOD_POST)) {
				
				this.requestMethod = requestMethod;
			} else {
				this.statusMessage = "PARAMETER_REQUEST_METHOD_INVAILD";
			}
			
			if(TextUtils.equals(resultType, RESULT_TYPE_JSON)
					|| TextUtils.equals(resultType, RESULT_TYPE_XML)
					|| TextUtils.equals(resultType, RESULT_TYPE_BINARY)) {
				this.resultType = resultType;
			} else {
				this.statusMessage = "PARAMETER_RESULT_TYPE_INVAILD";
			}

		}
		
		/**
		 * Every constructor starts from these defaults, so only items, arrByteData and a params list
		 * handed in as null can be null before a request completes.
		 */
		private void initVal() {
			arrResultObj = new ArrayList<Object>();
			params = new ArrayList<WebApi.NameValuePair>();
			requestMethod = LibraryConfig.REQUEST_METHOD;
			resultType = LibraryConfig.RESULT_TYPE;
			
			statusMessage = WebApi.RESULT_OK;
			sequenceName = "";
			webApiURL = "";
			resultTxt = "";
			resultCode = "";

			arrResultData = new HashMap<String, Object>(); 

			rootTagName = "";
			arrTagName = "";
			arrByteData = null;

		}
		
		/**
		 * Does nothing when params was set to null through the three-argument constructor.
		 */
		public void addParam(String name, String value) {
			if(params!=null) params.add(new NameValuePair(name, value));
		}
		
		public void setItems() {
			setItems("items");
		}
		
		/**
		 * Copies the list stored under key into items, or null when getArrayList rejects it, for
		 * example an empty JSON array.
		 */
		public void setItems(String key) {
			items = getArrayList(key);
		}
		
		public ArrayList<HashMap<String, String>> getItems() {
			return items;
		}
		
		/**
		 * Stays false until setItems has found a non-empty list.
		 */
		public boolean isExistItems() {
			if(items != null && items.size() > 0) return true;
			
			return false;
		}
		
		/**
		 * True when "code" holds anything but the string "000", including when the key is missing
		 * or holds a number, because getString returns "" for anything that is not a String.
		 */
		public boolean checkErrorByCode() {
			return !TextUtils.equals(getString("code"), "000");
		}

		/**
		 * Returns "" when the key is absent or its value is not a String; getInt and getDouble
		 * likewise return -1, so a real -1 can't be told apart from a missing value.
		 */
		public String getString(String key){
			return (!(arrResultData.get(key) instanceof String))? "":(String)(arrResultData.get(key));
		}
		
		public int getInt(String key){
			return (!(arrResultData.get(key) instanceof Integer))? -1:((Integer)arrResultData.get(key)).intValue();
		}

		public double getDouble(String key){
			return (!(arrResultData.get(key) instanceof Double))? -1:((Double)(arrResultData.get(key))).doubleValue();
		}
		
		/**
		 * Returns null unless the value is a non-empty ArrayList whose first element is a HashMap;
		 * only the first element is checked.
		 */
		@SuppressWarnings("unchecked")
		public ArrayList<HashMap<String, String>> getArrayList(String key){
			if(!(arrResultData.get(key) instanceof ArrayList)) return null;
			if( ((ArrayList<HashMap<String, String>>)(arrResultData.get(key))).size() < 1) return null;
			if( !(((ArrayList<HashMap<String, String>>)(arrResultData.get(key))).get(0) instanceof HashMap)) return null;
				
			return (ArrayList<HashMap<String, String>>)(arrResultData.get(key));
		}
		
		/**
		 * Same checks as getArrayList(String), with the number turned into its string key; for
		 * example, 2 reads the key "2".
		 */
		@SuppressWarnings("unchecked")
		public ArrayList<HashMap<String, String>> getArrayList(int key){
			if(!(arrResultData.get(String.valueOf(key)) instanceof ArrayList)) return null;
			if( ((ArrayList<HashMap<String, String>>)(arrResultData.get(String.valueOf(key)))).size() < 1) return null;
			if( !(((ArrayList<HashMap<String, String>>)(arrResultData.get(String.valueOf(key)))).get(0) instanceof HashMap)) return null;
				
			return (ArrayList<HashMap<String, String>>)(arrResultData.get(String.valueOf(key)));
		}
	}
	
	public void setWebApiListener(WebApiListener webApiListener) {
		this.webApiListener = webApiListener;
	}

	/**
	 * When there is no listener, a no-op one is installed, so onPostExecute always has one to
	 * call; the task is executed immediately and nothing is returned to the caller.
	 */
	public void addTaskData(TaskData taskData) {
		if(webApiListener==null) {
			this.webApiListener = new WebApiListener() {

				@Override public void onCompleteWebApi(TaskData result) {	}
				@Override public void onErrorWebApi(TaskData result) {	}				
			};
		}
		
		mTask.add((WebApiTask)new WebApiTask(webApiListener, taskData).execute());
	}
	

	/**
	 * Same as addTaskData(TaskData), except the task is created and executed only when
	 * NetworkUtil.NetCheck returns -1; for any other value nothing runs and no listener method is
	 * called.
	 */
	public void addTaskData(TaskData taskData, Context context) {
		if(webApiListener==null) {
			this.webApiListener = new WebApiListener() {

				@Override public void onCompleteWebApi(TaskData result) {	}
				@Override public void onErrorWebApi(TaskData result) {	}				
			};
		}
		
		//Networnk 처리
		if(NetworkUtil.NetCheck(context) == -1) {
			mTask.add((WebApiTask)new WebApiTask(webApiListener, taskData).execute());
		}
	}

	/**
	 * Only empties mTask; the tasks are not cancelled, so running ones still finish and call the
	 * listener.
	 */
	public void stopTask() {
        mTask.clear();
	}

	/**
	 * Runs one request: doInBackground runs on a worker thread, then onPostExecute runs on the
	 * main thread with the same TaskData.
	 */
	private class WebApiTask extends AsyncTask<String, Integer, TaskData> {
	    protected WebApiListener webApiListener;
	    protected TaskData taskData;
	    
		public WebApiTask(WebApiListener webApiListener, TaskData taskData) {
			this.webApiListener 	= webApiListener;
			this.taskData 			= taskData;
		}

		/**
		 * Created after the first response is read and filled from its Set-Cookie headers; each
		 * task has its own manager.
		 */
		protected CookieManager cookieManager;
		protected final String COOKIES_HEADER = "Set-Cookie";
		
	    @Override
	    protected TaskData doInBackground(String... params) {
			if(this.taskData == null) return null;
			
			// Binary results skip all parsing; on failure arrByteData stays null, and
			// statusMessage and resultTxt are set instead.
			if(TextUtils.equals(taskData.resultType, WebApi.RESULT_TYPE_BINARY)) {
				//Api 처리 
				try {
					byte[] resultData = postFileDownload(this.taskData);
					this.taskData.arrByteData = resultData;
				} catch(SocketTimeoutException e) {
					taskData.statusMessage 		= ERR_API_NOT_RESPONSE;
					taskData.resultTxt 			= e.toString();
				} catch(IOException e) {
					taskData.statusMessage 		= ERR_API_NOT_FOUND;
					taskData.resultTxt 			= e.toString();
				} catch(Exception e) {
					taskData.statusMessage 		= ERR_UNDEFINED;
					taskData.resultTxt 			= e.toString();
				}
			} else {
				//Api 처리 
				try {
					taskData.resultTxt = postUrlContent(taskData);
					
					if(LibraryConfig.IS_SHOW_RESULT_TXT) android.util.Log.i("rune", "WebApi.java | doInBackground | " + taskData.resultTxt);

					if(TextUtils.equals(taskData.resultType, WebApi.RESULT_TYPE_JSON)) {
						try {
							JSONObject jsonData;

							// A response starting with "[" is treated as an array and only its
							// first object is read; an empty response makes substring throw, which
							// is reported as ERR_PARSE_JSON.
							if(taskData.resultTxt.substring(0, 1).equals("[")) {
								JSONArray jsonArray = new JSONArray(taskData.resultTxt);
								jsonData = jsonArray.getJSONObject(0);
							} else {
								jsonData = new JSONObject(taskData.resultTxt);
							}
							
							// Only top-level keys are stored. Nested objects are dropped, arrays
							// become lists of string maps, and String, Integer and Double values
							// are kept as they are; other types, such as booleans, are not stored.
							for(Iterator<?> jsonKeys = jsonData.keys(); jsonKeys.hasNext();) {
								String jsonKey = (String)jsonKeys.next();
								if(jsonData.get(jsonKey) instanceof JSONObject) {
									//중첩 객체는 무시
								} else if(jsonData.get(jsonKey) instanceof JSONArray) {
									JSONArray items = jsonData.getJSONArray(jsonKey);
									ArrayList<HashMap<String, String>> arrItems = new ArrayList<HashMap<String, String>>();
									// Every array element has to be an object; otherwise
									// getJSONObject throws and the task ends with ERR_PARSE_JSON,
									// keeping the keys already stored.
									for (int j = 0; j < items.length(); j++) {
										JSONObject item = items.getJSONObject(j);
											
										arrItems.add(getArrJSONObj(item));
									}
									taskData.arrResultData.put(jsonKey, arrItems);
								} else if(jsonData.get(jsonKey) instanceof String) {
									taskData.arrResultData.put(jsonKey, jsonData.get(jsonKey));
								} else if(jsonData.get(jsonKey) instanceof Integer) {
									taskData.arrResultData.put(jsonKey, jsonData.get(jsonKey));
								} else if(jsonData.get(jsonKey) instanceof Double) {
									taskData.arrResultData.put(jsonKey, jsonData.get(jsonKey));
								}
							}
						} catch (Exception e) {
							// A parse failure overwrites resultTxt with the exception text, so the
							// raw response no longer reaches the listener.
							taskData.statusMessage 		= ERR_PARSE_JSON;
							taskData.resultTxt 			= e.toString();
						}
					}
					
					if(TextUtils.equals(taskData.resultType, WebApi.RESULT_TYPE_XML)) {
						try{
							Document doc = NetworkUtil.getDomElement(taskData.resultTxt);
							Element rootNode = doc.getDocumentElement();
							
							final String rootTagName = taskData.rootTagName;
							final String arrTagName = taskData.arrTagName;
							
							// Text values go into dotted keys first; then the elements named
							// arrTagName, found anywhere in the document, are collected as a list
							// of child-tag maps.
							stepThrough(taskData.arrResultData, rootNode, "", rootTagName, arrTagName);
							
							//XML Parse for arrlist
							NodeList nList = doc.getElementsByTagName(arrTagName);
							ArrayList<HashMap<String, String>> arrItems = new ArrayList<HashMap<String, String>>();
							
							for (int j = 0; j< nList.getLength(); j++) {
								Node itemNode = nList.item(j);
								
								arrItems.add(getArrXMLTag(itemNode));
							}
							
							//arrTagName 을 key 로 사용
							taskData.arrResultData.put(arrTagName, arrItems);
							
						}catch (Exception e) {
							taskData.statusMessage 		= ERR_PARSE_XML;
							taskData.resultTxt 			= e.toString();
						}      
					}
				} catch(SocketTimeoutException e) {
					// Failures rethrown by postUrlContent land here; an HTTP error status also
					// surfaces as an IOException from getInputStream and so becomes
					// ERR_API_NOT_FOUND.
					taskData.statusMessage 		= ERR_API_NOT_RESPONSE;
					taskData.resultTxt 			= e.toString();
				} catch(IOException e) {
					taskData.statusMessage 		= ERR_API_NOT_FOUND;
					taskData.resultTxt 			= e.toString();
				} catch(Exception e) {
					taskData.statusMessage 		= ERR_UNDEFINED;
					taskData.resultTxt 			= e.toString();
				}
			}
			
			return this.taskData;
		}
	    
	    /**
	     * Reads each key of a JSON object with getString, giving a flat map of strings; nested
	     * values are not expanded into further maps.
	     */
	    private HashMap<String, String> getArrJSONObj(JSONObject item) throws JSONException {
	    	HashMap<String, String> mapItems = new HashMap<String, String>();
	    	for(Iterator<?> itemKeys = item.keys(); itemKeys.hasNext();) {
				String itemKey = (String)itemKeys.next();
				
				mapItems.put(itemKey, item.getString(itemKey) );
			}
	    	return mapItems;
	    }
	    
	    /**
	     * Maps the tag of each direct child element to its full text content. Text nodes are
	     * skipped, and a repeated tag keeps the last value; for example, <i><a>1</a><a>2</a></i>
	     * gives {a=2}.
	     */
	    private HashMap<String, String> getArrXMLTag(Node itemNode) {
	    	HashMap<String, String> mapItems = new HashMap<String, String>();
	    	NodeList nList = itemNode.getChildNodes();
	    	
	    	for(int i = 0; i < nList.getLength(); i++) {
	    		Element e;
	    		if(nList.item(i) instanceof Element) {
		    		e = (Element) nList.item(i);
		    		String nodeName = e.getTagName();
		    		mapItems.put(nodeName, e.getTextContent());
	    		}
	    	}
	    	
	    	return mapItems;
	    }
	    
	    /**
	     * Flattens xml nodes into dotted keys of arrResultData
	     * @param buildedKey key built so far
	     * @param rootTagName tag name skipped in the keys
	     * @param arrTagName tag name of arrayList object, not descended into
	     */
	    private void stepThrough (HashMap<String, Object> arrResultData, Node node, String buildedKey, String rootTagName, String arrTagName) { 
	    	// Example with rootTagName "res": <res><code>000</code><u id="7"><n>x</n></u></res>
	    	// stores code=000 and u7.n=x. The root adds nothing, element names are joined with
	    	// dots, and attribute values are appended straight after the name with a trailing dot.
	    	String nodeName = node.getNodeName();

	    	//rootTagName 은 출력 이름에서 스킵
	    	if(!nodeName.equals("#text") && !nodeName.equals("#comment") && !nodeName.equals("#cdata-section") && !nodeName.equals(rootTagName)) {
	    		// A dot is added only between parts, never at the start or after a key that
	    		// already ends in one; buildedKey is a local copy, so sibling nodes each start
	    		// from their parent's key.
	    		if(buildedKey != null && buildedKey.length() > 0 && !buildedKey.substring(buildedKey.length() - 1).equals(".")) buildedKey += ".";
	    		buildedKey += nodeName;
	    	}
	    	
	    	// Text, CDATA and comment nodes carry values and are stored under their parent's key.
	    	// A value with no character from [a-zA-Z0-9_] matches this pattern and is skipped,
	    	// such as whitespace between tags, punctuation or non-Latin text. A repeated key keeps
	    	// the last value.
	    	if(node.getNodeValue()!=null && !node.getNodeValue().matches("^\\W*$")){
	    		arrResultData.put(buildedKey, node.getNodeValue());
	    	}
	    	
	    	if (node.getNodeType() == Node.ELEMENT_NODE){ 
	    		// Elements named arrTagName stop here, so their attributes and children stay out
	    		// of the dotted keys and appear only in the list built from getElementsByTagName.
	    		if(nodeName.equals(arrTagName)) return;
	    		
	    		if (node.hasAttributes()){ 
	    			NamedNodeMap startAttr = node.getAttributes();
	    			for (  int i = 0; i < startAttr.getLength();    i++ ) { 
	    				Node attr = startAttr.item( i ); 
	    				buildedKey += attr.getNodeValue() + ".";
	    			}
	    		}
	    	} 
	    	
	    	for (Node currentNode = node.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling()){
	    		stepThrough (arrResultData, currentNode, buildedKey, rootTagName, arrTagName);
	    	} 

	    	return; 
	    }
	    
		@Override
		protected void onPostExecute(TaskData result) {
			if(TextUtils.equals(result.statusMessage, WebApi.RESULT_OK) && webApiListener != null) {
				webApiListener.onCompleteWebApi(result);
			} else {
				webApiListener.onErrorWebApi(result);
			}
		}
		
		/**
		 * Sends the request and returns the whole response body as text; any exception is logged
		 * and rethrown for doInBackground to classify.
		 */
		protected String postUrlContent(TaskData taskData) throws Exception {
			try {
				// Parameters are sent as name=value pairs joined by "&", e.g. "a=1&b=2".
				String params = "";
				for (int i = 0; ((taskData.params != null)&&(i < taskData.params.size())); i++) {
					if (i!=0) 
						params += "&"; 
					params += Uri.encode(taskData.params.get(i).name, "UTF-8") + "=" + Uri.encode(taskData.params.get(i).value, "UTF-8");
				}
				
				if(LibraryConfig.IS_SHOW_REQUEST_TXT) android.util.Log.i("rune", "WebApi.java | postUrlContent | " + params);
				
				// A GET carries them in its query string, as writing a body would turn it into a POST;
				// other methods write them to the body.
				boolean isGet = TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_GET)
						|| (!TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_POST) && TextUtils.equals(LibraryConfig.REQUEST_METHOD, REQUEST_METHOD_GET));
				URL url = new URL(isGet && params.length() > 0
						? taskData.webApiURL + (taskData.webApiURL.contains("?") ? "&" : "?") + params : taskData.webApiURL);
				HttpURLConnection con;
				
				if (url.getProtocol().toLowerCase().equals("https")) {
					// This is a process-wide system property, so setting it before each https
					// connection affects every later connection too.
					System.setProperty("http.keepAlive", "false");
					con = (HttpsURLConnection) url.openConnection();
				} else {
					con = (HttpURLConnection) url.openConnection();
				}
				

				// The verb follows the same rule as isGet, so the two agree: an unknown
				// requestMethod falls back to LibraryConfig.REQUEST_METHOD.
				if(TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_GET) 
						|| TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_POST)) {
					con.setRequestMethod(taskData.requestMethod);
				} else {
					con.setRequestMethod(LibraryConfig.REQUEST_METHOD);
				}
				
				con.setDoInput(true);
				con.setDoOutput(!isGet);
				con.setDefaultUseCaches(false);

				con.setReadTimeout(LibraryConfig.CONNECTION_READ_TIMEOUT);
				con.setConnectTimeout(LibraryConfig.CONNECTION_TIMEOUT);
				
				// Only cookies already in this task's own manager are sent, joined with commas.
				if (cookieManager != null) {
					if (cookieManager.getCookieStore().getCookies().size() > 0) {
						con.setRequestProperty("Cookie", TextUtils.join(",", cookieManager.getCookieStore().getCookies()));
					}
				}
				
				// The body is written after connect and before getInputStream, which completes the
				// request and reads the response.
				con.connect();

				if (!isGet) {
					OutputStream os = con.getOutputStream();
					OutputStreamWriter wout = new OutputStreamWriter(os, "UTF-8");
					
					wout.write(params);
					wout.flush();
					wout.close();
					os.close();
				}

				InputStream inputStream = con.getInputStream();
				ByteArrayOutputStream content = new ByteArrayOutputStream();

				byte[] sBuffer = new byte[16384];
				int readBytes = 0;
				while ((readBytes = inputStream.read(sBuffer)) != -1) {
					content.write(sBuffer, 0, readBytes);
				}
				inputStream.close();
				// The bytes are decoded with the platform default charset.
				String ret = new String(content.toByteArray());
				content.close();

				if (cookieManager==null)
					cookieManager = new CookieManager();
				
				Map<String, List<String>> headerFields = con.getHeaderFields();
				List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

				// Only the first cookie parsed from each Set-Cookie header is kept.
				if(cookiesHeader != null) {
					for(String cookie : cookiesHeader) {
						cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
					}        
				}

				con.disconnect();
				return ret;
			} catch (Exception e) {
				Log.e("WebApi", "postUrlContent Exception", e);
				throw e;
			}
		}
		
		/**
		 * Sends the request and returns the response body as bytes
		 */
		protected byte[] postFileDownload(TaskData taskData) throws Exception
		{
			// Matches postUrlContent up to reading the response, which here is returned as raw
			// bytes and not decoded; cookies are handled the same way.
			try {
				// Parameters are sent as for postUrlContent.
				String params = "";
				for (int i = 0; ((taskData.params != null)&&(i < taskData.params.size())); i++) {
					if (i!=0) 
						params += "&"; 
					params += Uri.encode(taskData.params.get(i).name, "UTF-8") + "=" + Uri.encode(taskData.params.get(i).value, "UTF-8");
				}
				
				if(LibraryConfig.IS_SHOW_REQUEST_TXT) android.util.Log.i("rune", "WebApi.java | postUrlContent | " + params);
				
				boolean isGet = TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_GET)
						|| (!TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_POST) && TextUtils.equals(LibraryConfig.REQUEST_METHOD, REQUEST_METHOD_GET));
				URL url = new URL(isGet && params.length() > 0
						? taskData.webApiURL + (taskData.webApiURL.contains("?") ? "&" : "?") + params : taskData.webApiURL);
				HttpURLConnection con;
				
				if (url.getProtocol().toLowerCase().equals("https")) {
					System.setProperty("http.keepAlive", "false");
					con = (HttpsURLConnection) url.openConnection();
				} else {
					con = (HttpURLConnection) url.openConnection();
				}
				
				if(TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_GET) 
						|| TextUtils.equals(taskData.requestMethod, REQUEST_METHOD_POST)) {
					con.setRequestMethod(taskData.requestMethod);
				} else {
					con.setRequestMethod(LibraryConfig.REQUEST_METHOD);
				}
				
				con.setDoInput(true);
				con.setDoOutput(!isGet);
				con.setDefaultUseCaches(false);

				con.setReadTimeout(LibraryConfig.CONNECTION_READ_TIMEOUT);
				con.setConnectTimeout(LibraryConfig.CONNECTION_TIMEOUT);
				
				if (cookieManager != null) {
					if (cookieManager.getCookieStore().getCookies().size() > 0) {
						con.setRequestProperty("Cookie", TextUtils.join(",", cookieManager.getCookieStore().getCookies()));
					}
				}
				
				con.connect();

				if (!isGet) {
					OutputStream os = con.getOutputStream();
					OutputStreamWriter wout = new OutputStreamWriter(os, "UTF-8");
					
					wout.write(params);
					wout.flush();
					wout.close();
					os.close();
				}

				InputStream inputStream = con.getInputStream();
				ByteArrayOutputStream content = new ByteArrayOutputStream();

				// The buffer size only changes how many reads are needed, not the bytes returned.
				byte[] sBuffer = new byte[4096];
				int readBytes = 0;
				while ((readBytes = inputStream.read(sBuffer)) != -1) {
					content.write(sBuffer, 0, readBytes);
				}
				inputStream.close();
				byte[] ret = content.toByteArray();
				content.close();

				if (cookieManager==null)
					cookieManager = new CookieManager();
				
				Map<String, List<String>> headerFields = con.getHeaderFields();
				List<String> cookiesHeader = headerFields.get(COOKIES_HEADER);

				if(cookiesHeader != null) {
					for(String cookie : cookiesHeader) {
						cookieManager.getCookieStore().add(null, HttpCookie.parse(cookie).get(0));
					}        
				}

				con.disconnect();
				return ret;
			} catch (Exception e) {
				Log.e("WebApi", "postFileDownload Exception", e);
				throw e;
			}
		}
	}

}
