/*
 * Reads fields from the JSON strings GetDataUtils returns: the outer code, the error object under
 * result, or a nested value by name. Parse failures are logged and give -1, an empty ErrorModel or
 * "".
 */
package com.weltavia.linker.utils;

import android.text.TextUtils;
import android.util.Log;

import com.weltavia.linker.model.ErrorModel;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParse {

	public static int getResponceCode(String data) {
		return getResponceCode(data, "code");
	}

	/**
	 * Returns -1 for empty data or a JSON error; getString also accepts a numeric code, so
	 * {"code":100} yields 100.
	 */
	public static int getResponceCode(String data, String codeName) {
		int code = -1;
		Log.i("chh", "data is ==" + data);
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				code = Integer.valueOf(jsonObject.getString(codeName));
			} catch (JSONException e) {
				e.printStackTrace();
				Log.i("chh", "e is ==" + e.getMessage());
			}
		}
		Log.i("chh", "code is ==" + code);
		return code;
	}
	public static ErrorModel getErrorModel(String errorResult) {
		ErrorModel model=new ErrorModel();
		if(!TextUtils.isEmpty(errorResult)){
			try {
				JSONObject errorJsonObject=new JSONObject(errorResult);
				// Expects the failure envelope {"code":101,"result":{"code":...,"message":...}};
				// missing keys read as "".
				errorJsonObject=errorJsonObject.optJSONObject("result");
				String code= errorJsonObject.optString("code");
				String message= errorJsonObject.optString("message");
				model.setCode(code);
				model.setMessage(message);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return model;
	}

	/**
	 * With name empty, returns the resultName member as text; otherwise that text is parsed again
	 * and name is read from it.
	 */
	public static String getSpecifiedPara(String data, String resultName, String name) {
		String content;
		try {
			JSONObject jsonObject = new JSONObject(data);
			content = jsonObject.getString(resultName);
			if (!TextUtils.isEmpty(name)) {
				JSONObject jObject = new JSONObject(content);
				content = jObject.getString(name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			content = "";
		}
		return content;
	}


}
