/*
 * Login outcome built from an HTTP response: the Set-Cookie values, a url on success, or a decoded
 * message on failure. constructLoginResult logs the body, scans the connection's header fields for
 * cookies, then reads the JSON body's status. A failed status clears the cookies it just
 * collected.
 */
package com.jalvador.kadokawa.pojo;

import android.util.Log;

import com.formssi.http.Response;
import com.formssi.jalvador.JalvadorException;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class User  implements Serializable{

	private static final long serialVersionUID = 1397700956917296228L;
	private String url;
	private String errorMsg;
	private List<String> cookies;
	
	public String getErrorMsg() {
		return errorMsg;
	}
	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
	public List<String> getCookies() {
		return cookies;
	}
	public void setCookies(List<String> cookies) {
		this.cookies = cookies;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public static User constructLoginResult(Response res) throws JalvadorException {
		Log.d("Shopexlog", "constructLoginResult Begin");
		
			Log.d("Shopexlog", res.asString());
		
		
		User u=new User();
		// Maps each header name to all of its values, so cookies sent in several Set-Cookie lines
		// arrive as one list.
		Map<String, List<String>> map=res.con.getHeaderFields();
		
		
	    for (String name : map.keySet()) {
	    	    // Header names are compared without case because HTTP treats header names as
	    	    // case-insensitive; the status line sits under a null name.
	    	    if("set-cookie".equalsIgnoreCase(name)){
	    	    	// If more than one key matches in different letter cases, the one iterated
	    	    	// last wins.
	    	    	u.setCookies(map.get(name));
	    	    }else{
	    	    	// session cookie values are kept out of the log
	    	    	Log.d("Shopexlog", name+":"+map.get(name));
	    	    }
	    }
	    JSONObject json;
		try {
			json = res.asJSONObject();
		    // A missing status or url key makes getString throw JSONException, which is rethrown
		    // wrapped. A status other than success or failed leaves url and errorMsg null but
		    // keeps the cookies.
		    if(json.getString("status").equals("success"))
			{
				u.setUrl(json.getString("url"));
			}else if(json.getString("status").equals("failed"))
			{
				// The one-argument decode uses the platform default charset and turns '+' into a
				// space, so "bad%20login+now" becomes "bad login now".
				u.setErrorMsg(URLDecoder.decode(json.getString("msg")));
				u.setCookies(null);
			}
			return u;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new JalvadorException(e);
		}
		
	}
}
