/*
 * Builds "pseudo-static" URLs in which parameters become path segments instead of a query string
 * or body, which is why obtainPostData returns an empty map. obtainUrlAddr appends a sign from
 * getSign. It then walks collations in order, reads the field of the same name on this class or
 * its grandparent, URL-encodes each non-empty value, appends it after "_", and ends with extName.
 * obtainUrlAddr4Cache builds the same string without the sign and without t, so requests that
 * differ only in those map to one cache address.
 */
package com.soldaren.commons.data;

import android.text.TextUtils;

import com.EncryptUtils;
import com.google.gson.annotations.SerializedName;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 假静态请求基类，主要用于请求假静态链接中的数据，该类的请求参数只能以put方式添加至静态链接
 * 如果链接有后缀，请在子类中给出且extName延用父类的命名，例如 http://data.example/data_[controller].html extName为.html
 * 如： goods/1111222_[shopId]_[userId]_[productId]_v4.5.3_[method]_[t].html 
 * 参数顺序collations可在子类中复写  默认为： {"v", "t", "method","shopId","userId","productId","skuId"}
 */
public class StaticURLRequest extends BasicRequest{
	private String url;

	private String extName = ".html";//默认为.html
	private String flag = "_";
	/**
	 * This order sets the segment order. Example: base "goods/" with only shopId=12 and userId=7
	 * set gives "goods/" + sign + "_12_7.html". Names with no matching field, or with null or
	 * empty values, are skipped.
	 */
	private String[] collations = {"v", "t", "method","shopId","userId","productId","skuId"};
	
	public StaticURLRequest(String url) {
		super(url);
		this.url = url;
	}

	@Override
	public HashMap<String, String> obtainPostData() {
		return new HashMap<String, String>();
	}

	@Override
	public String obtainUrlAddr() {
		if (url == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder(url);
		// The sign follows the base URL directly, with no "_" in front of it.
		builder.append(getSign());

		for (String collaction : collations) {
			Field f = null;
			try {
				// The lookup tries the runtime class and then its grandparent, never the direct
				// superclass. A field that exists but cannot be read is dropped through the
				// IllegalAccessException branch.
				f = getClass().getDeclaredField(collaction);
			} catch (NoSuchFieldException e) {
				// 查找父类父类
				try {
					f = getClass().getSuperclass().getSuperclass()
							.getDeclaredField(collaction);
				} catch (NoSuchFieldException e1) {
					continue;
				}
			}
			if (f == null) {
				continue;
			}

			Object value = null;
			try {
				value = f.get(this);
			} catch (IllegalAccessException e) {
				continue;
			}
			// 链接中必须有该参数且不能为空字符串
			if (value != null && !TextUtils.isEmpty(value.toString())) {
				// 进行URL编码
				String param = null;
				try {
					//对于某些不能识别的字符需要额外处理 如' '对应+ 但是服务端不能识别，但是在data中要保持不变
					String temp = URLEncoder.encode(value.toString(), "UTF-8");
					// Example: "a b:c" is encoded as "a+b%3Ac" and rewritten to "a%20b:c".
					param = temp.replace("+", "%20").replace("%3A", ":");
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				if (param != null) {
					builder.append(flag).append(param);
				}
			}
		}
		builder.append(extName);

		return builder.toString();
	}

	/**
	 * Replaces the segment order for both URL builders; the array is kept as passed.
	 */
	public void setCollations(String[] collations) {
		this.collations = collations;
	}

	public void setExtName(String extName) {
		this.extName = extName;
	}

	/**
	 * 获取sign参数
	 * @return sign参数
	 */
	public String getSign(){
		// Collects every public field, inherited ones included. The key comes from @SerializedName
		// when it is non-empty, otherwise from the field name, and null values are left out. The
		// map and the "method" value go to EncryptUtils.generateSign. If reading a field throws,
		// the loop stops and the sign covers only what was gathered so far.
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			Field[] fields = getClass().getFields();
			for (int i = 0; i < fields.length; i++){
				Field field = fields[i];
				SerializedName serializedName = field.getAnnotation(SerializedName.class);
				String key = null;
				if (serializedName != null) {
					key = serializedName.value();
				}
				if (key == null || key.equals("")) {
					key = field.getName();
				}
				Object value = field.get(this);
				if (value != null){
					params.put(key, value.toString());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return EncryptUtils.generateSign(params, params.get("method"));
	}
	
	/**
	 * 用于缓存cache的url，忽略时间字段t
	 * @return
	 */
	public String obtainUrlAddr4Cache() {
		if (url == null) {
			return null;
		}

		StringBuilder builder = new StringBuilder(url);

		for (String collaction : collations) {
			// t is left out so the cache address stays the same across requests that differ only
			// in that field.
			if(collaction.equals("t")){
				continue;
			}
			Field f = null;
			try {
				f = getClass().getDeclaredField(collaction);
			} catch (NoSuchFieldException e) {
				// 查找父类父类
				try {
					f = getClass().getSuperclass().getSuperclass()
							.getDeclaredField(collaction);
				} catch (NoSuchFieldException e1) {
					continue;
				}
			}
			if (f == null) {
				continue;
			}

			Object value = null;
			try {
				value = f.get(this);
			} catch (IllegalAccessException e) {
				continue;
			}
			// 链接中必须有该参数且不能为空字符串
			if (value != null && !TextUtils.isEmpty(value.toString())) {
				// 进行URL编码
				String param = null;
				try {
					//对于某些不能识别的字符需要额外处理 如' '对应+ 但是服务端不能识别，但是在data中要保持不变
					String temp = URLEncoder.encode(value.toString(), "UTF-8");
					param = temp.replace("+", "%20").replace("%3A", ":");
				} catch (UnsupportedEncodingException e) {
					continue;
				}
				if (param != null) {
					builder.append(flag).append(param);
				}
			}
		}
		builder.append(extName);

		return builder.toString();
	}
}
