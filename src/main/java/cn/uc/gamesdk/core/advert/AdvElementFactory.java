/*
 * Turns a JSON array of advertisement item descriptions into views. createGroup walks the array
 * and adds each element that createElement returns to the given parent, or to a new vertical,
 * full-width LinearLayout when the parent is null. createElement picks the AdvElement subclass by
 * "itemType"; an empty or unknown type, or a remote notice without "remoteNoticeUrl", is logged
 * and yields null, and createGroup skips that item, so a group can have fewer children than the
 * array has entries.
 */
package cn.uc.gamesdk.core.advert;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.uc.gamesdk.core.advert.element.ButtonElement;
import cn.uc.gamesdk.core.advert.element.GroupElement;
import cn.uc.gamesdk.core.advert.element.ImageElement;
import cn.uc.gamesdk.core.advert.element.RemoteNoticeElement;
import cn.uc.gamesdk.core.advert.element.TextElement;
import cn.uc.gamesdk.lib.log.Logger;
import cn.uc.gamesdk.lib.util.text.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvElementFactory {

	private static final String TAG = "AdvElementFactory";


	/**
	 * 创建广告元素群组
	 * @param context context
	 * @param  parentGroup  可用parent
	 * @param itemArray 元素的json数组
	 * @return 包含所有元素的ViewGroup
	 */
	public static ViewGroup createGroup(Context context,ViewGroup parentGroup,JSONArray itemArray) {
		ViewGroup viewGroup = parentGroup;
		if(null == viewGroup) {//可以直接显示
			LinearLayout baseLinearLayout = new LinearLayout(context);
			viewGroup = baseLinearLayout;
			baseLinearLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			baseLinearLayout.setOrientation(LinearLayout.VERTICAL);
		}
		// itemArray must not be null. Children are added in array order rather than by their
		// "position" field, and entries that are not JSON objects come back null from
		// optJSONObject, so createElement returns null and they are skipped.
		for(int i=0;i<itemArray.length();i++) {
			JSONObject itemJson = itemArray.optJSONObject(i);
			AdvElement element = createElement(context,itemJson);
			if(null != element) {
				viewGroup.addView(element);
			}
		}
		
		return viewGroup;
	
	}
	
	/**
	 * 创建广告Item(公告使用) 
	 * @param context context
	 * @param itemJson    item的jsonObject
	 * @return 广告元素的View对象
	 */
	public static AdvElement createElement(Context context,JSONObject itemJson) {
		if(null == context || null == itemJson) {
			return null;
		}
		AdvElement element = null;
		String type = itemJson.optString("itemType");
	
		if(StringUtils.isEmpty(type)) {
			Logger.error(TAG, "create action", "type为空，是不是忘记配了");
		} else if(AdvElement.ElementType.TEXT.equals(type)) {      //创建文字
			element = new TextElement(context,itemJson);
			
		} else if(AdvElement.ElementType.IMAGE.equals(type)) { //图片
			element = new ImageElement(context,itemJson);
			
		} else if(AdvElement.ElementType.BUTTON.equals(type)) {    //按钮
			element = new ButtonElement(context,itemJson);
			
		} else if(AdvElement.ElementType.REMOTE_NOTICE.equals(type)) { //远程公告
			// A remote notice is built only when it has a non-empty "remoteNoticeUrl".
			if(StringUtils.isEmpty(itemJson.optString("remoteNoticeUrl"))) {
				Logger.error(TAG, "create", "远程公告的地址为空");
			} else {
				element = new RemoteNoticeElement(context,itemJson);
			}
			
		} else if(AdvElement.ElementType.GROUP.equals(type)) {   //群组
			element = new GroupElement(context,itemJson);
		}else {
			Logger.error(TAG,"create","未知类型");
		}
		
		return element;
	}
	
}
