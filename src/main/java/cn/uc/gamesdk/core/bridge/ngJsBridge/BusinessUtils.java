/*
 * Converts between JSON objects and parameters stored as "name=value&..." in a URL's last path
 * segment. getLastSegment finds that segment, getParamsInUrl decodes it into a JSONObject, and
 * genParamUrlString encodes a JSONObject back into a "/name=value&..." segment. insertParamsToUrl
 * combines both to merge given parameters with those already in the URL.
 */
package cn.uc.gamesdk.core.bridge.ngJsBridge;

import android.net.Uri;
import android.text.TextUtils;

import cn.uc.gamesdk.lib.util.text.StringUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bridge 数据处理类
 */
public class BusinessUtils {
		
	/**
	 * String.split drops trailing empty parts, so "/a/b/" yields "b" while a path of just "/"
	 * yields null.
	 */
	public static String getLastSegment(String url){
		Uri uri = Uri.parse(url);
		// Still encoded: its values are decoded once, after the split on '&' and '='.
		String[] segments = uri.getEncodedPath() == null ? new String[0] : uri.getEncodedPath().split("/");
		return segments.length == 0 ? null : segments[segments.length - 1];
	}
	
	public static String getQueryStr(String url){
		if(url != null){
			int colonIndex = url.indexOf(':');
			int queryStartIndex = url.indexOf("?",colonIndex);
			if(queryStartIndex != -1){
				int anchorPosition = url.indexOf('#', colonIndex);
				if(anchorPosition < queryStartIndex){
					return url.substring(queryStartIndex+1);
				}
				return url.substring(queryStartIndex+1, anchorPosition);
			}
		}
		return null;
	}
	
	/**
	 * 把url最后一段路径中的参数封装成json格式
	 * @param url
	 * @param decodeJson 是否把json格式的参数值解析为JSONObject; 参数值都解码
	 * @return
	 */
	public static JSONObject getParamsInUrl(String url, boolean decodeJson){
		String trimmedUrl = getLastSegment(url);
		JSONObject jsonObj;
		if(trimmedUrl == null){
			jsonObj = new JSONObject();
		}else{
			jsonObj = new JSONObject();
			int stringLength = trimmedUrl.length();
			int oldPos = 0;
			do
			{
				int endParaIndex = trimmedUrl.indexOf('&', oldPos);
				if(endParaIndex == -1)
					endParaIndex = stringLength;
				int equalIdx = trimmedUrl.indexOf('=', oldPos);
				// A "=" beyond the next "&" belongs to a later pair, so this pair has no value and
				// is skipped; "a=1&flag&b=2" keeps only a and b.
				if (equalIdx > endParaIndex || equalIdx == -1) {
					equalIdx = endParaIndex;
				}
				if(equalIdx != endParaIndex){
					// Names are not decoded; values are, and a value may contain "=" since only
					// the first one splits.
					String paraName = trimmedUrl.substring(oldPos, equalIdx);
					equalIdx++;
					String paraValue = trimmedUrl.substring(equalIdx, endParaIndex);
					String decodedValue = Uri.decode(paraValue);
					try {
						if(decodeJson){
							// Only JSON objects are parsed; arrays and other text stay strings.
							if(isGoodJson(decodedValue)){
								JSONObject valueObj = new JSONObject(decodedValue);
								jsonObj.put(paraName, valueObj);
							}else{
								jsonObj.put(paraName, decodedValue);
							}
						}else{
							jsonObj.put(paraName, decodedValue);
						}
					} catch (JSONException e) {
					}
				}
				// Moves past the "&"; a repeated name overwrites the earlier entry.
				oldPos = endParaIndex+1;
			}while (oldPos < stringLength);
		}
		return jsonObj;
	}
	
	private static boolean isGoodJson(String json){
		if(!StringUtils.isEmpty(json)){
			try{
				new JSONObject(json);
				return true;
			}catch(JSONException e){
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 把参数列表和url中的参数合并后，拼接到url的路径中
	 * @param paramsJO  要插入的参数json
	 * @param fullUrl  原url
	 * @param overwrite 是否以url中原有的参数为准, 是：参数列表中和url中相同的参数,替换成fullUrl中的对应参数值 ; 否：参数列表中的参数覆盖url中相同的参数
	 * @param decodeJson 是否把url中json格式的参数值解析为JSONObject
	 * @return fullUrl
	 */
	public static String insertParamsToUrl(JSONObject paramsJO, String fullUrl, boolean overwrite, boolean decodeJson){
		if(paramsJO != null && paramsJO.length() > 0 && fullUrl != null){
			fullUrl = fullUrl.trim();
			int colonIndex = fullUrl.indexOf(':');
			int slashIndex = fullUrl.indexOf('/', colonIndex);
			int queryStartIndex = fullUrl.indexOf("?",colonIndex); 
			JSONObject args;
			String anchorPart = "";
			String queryPart = "";
			args = getParamsInUrl(fullUrl,decodeJson);
			if (queryStartIndex > 0 && slashIndex > 0 && queryStartIndex < slashIndex) {
				anchorPart = fullUrl.substring(slashIndex);
				queryPart = fullUrl.substring(0,slashIndex);
			}else{
				queryPart = fullUrl;
			}
			
			StringBuilder query;
			if(queryStartIndex > 0){
				query = new StringBuilder(queryPart.substring(0, queryStartIndex));
			}else{
				query = new StringBuilder(queryPart);
			}
			if(overwrite){
				Iterator<?> sIterator = args.keys();
				while(sIterator.hasNext()){
					String key = (String)sIterator.next();
					try {
						paramsJO.put(key, args.getString(key));
					} catch (JSONException e) {
					}
				}
			}else{
				Iterator<?> cIterator = paramsJO.keys();
				while(cIterator.hasNext()){
					String key = (String)cIterator.next();
					try {
						args.put(key, paramsJO.getString(key));
					} catch (JSONException e) {
					}
				}
				paramsJO = args;
			}
			query.append(genParamUrlString(paramsJO));
			fullUrl = query.toString()+anchorPart;
		}
		// Runs even when nothing was merged: the result is trimmed and one trailing backslash
		// removed.
		if(!TextUtils.isEmpty(fullUrl)){
			fullUrl = fullUrl.trim();
			char lastChar = fullUrl.charAt(fullUrl.length()-1);
			if(lastChar == '\\'){
				fullUrl =  fullUrl.substring(0, fullUrl.length()-1);
			}
		}
		
		return fullUrl;
	}
	
	/**
	 * Keys are written raw and values with Uri.encode; null or empty input gives "", otherwise the
	 * trailing "&" is cut, e.g. {a:"1",b:"x y"} gives "/a=1&b=x%20y".
	 */
	public static String genParamUrlString(JSONObject jsonData){
		StringBuilder qStr = null;
		if (jsonData != null && jsonData.length() > 0) {
			qStr = new StringBuilder("/");
		 	Iterator<?> sIterator = jsonData.keys();
		 	while (sIterator.hasNext()) {
				String key = (String) sIterator.next();
				try {
					qStr.append(key + "=" + Uri.encode(jsonData.getString(key)) + "&");
				} catch (JSONException e) {
				}
			}
		 	
		}
		String reStr = "";
		if (qStr != null) {
			reStr = qStr.toString();
		}
		if(!TextUtils.isEmpty(reStr) && reStr.endsWith("&")){
			reStr = reStr.substring(0, reStr.length()-1);
		}
		return reStr;
	}
}
