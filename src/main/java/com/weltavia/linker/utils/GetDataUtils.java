/*
 * Sends HTTP GET, POST, PUT, DELETE and multipart requests and returns a JSON string, or "" when
 * the request or its reading fails. Each public method builds its URL or body, adds an
 * Accept-Language header chosen from the stored "is_chinese" value and a Bearer token from
 * UserInfoUtils, then hands the connection or response to a getSelfResult overload. That overload
 * reads the status and body and wraps them as {"code":100,"result":...} on success or
 * {"code":101,"result":...} on failure, so callers check the outer code, which
 * JsonParse.getResponceCode reads. POST and PUT bodies come from getRequestJson, and query values
 * from encodeParam.
 */
package com.weltavia.linker.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.weltavia.baseui.utils.HHLog;
import com.weltavia.baseui.utils.HHStreamUtils;
import com.weltavia.linker.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class GetDataUtils {
    private static String TAG = "GetDataUtils";

    /**
     * Same as the four-argument form with haveHeader true, so the token is sent whenever one is
     * stored.
     */
    public static String getDataByGet(Context mContext, String dataUrl, Map<String, String> map) {
        return getDataByGet(mContext, dataUrl, map, true);
    }

    public static String getDataByGet(Context mContext, String dataUrl, Map<String, String> map, boolean haveHeader) {
        String result = "";
        // Only a stored "is_chinese" of "0" switches to en-US; any other value, including none,
        // keeps zh-CN. Every request method below makes the same choice.
        String language = "zh-CN";
        if ("0".equals(UserInfoUtils.getUserInfo(mContext, "is_chinese")) ) {
            language = "en-US";
            android.util.Log.i("cyb", "getDataByGet  " + language);
        } else {
            android.util.Log.i("cyb", "getDataByGet  " + language);
        }
        // Appends each entry as key=value& with only the value URL-encoded, then drops the last
        // "&"; e.g. {page=1, q="a b"} gives url?page=1&q=a+b, in the map's key-set order. A null
        // or empty map leaves the URL unchanged.
        if (map != null && map.size() != 0) {
            StringBuilder params = new StringBuilder();
            params.append(dataUrl).append("?");
            Set set = map.keySet();
            for (Object key : set) {
                params.append(key).append("=").append(encodeParam(map.get(key))).append("&");
            }
            dataUrl = params.toString().substring(0, params.toString().length() - 1);
        }

        try {
            URL http_url = new URL(dataUrl);
            Log.i(TAG, "http请求URL==" + http_url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) http_url.openConnection();
            // Only the connect timeout is set (3 s); reading the response uses the connection's
            // default read timeout.
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("GET");
            httpURLConnection.setUseCaches(false);
            // Here the Authorization header is optional: it is skipped when haveHeader is false or
            // no token is stored, while the other request methods add it every time.
            if (haveHeader && !TextUtils.isEmpty(UserInfoUtils.getUserInfo(mContext, "token"))) {
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + UserInfoUtils.getUserInfo(mContext, "token"));
            }
            httpURLConnection.setRequestProperty("Accept-Language", language);
            // getSelfResult sends the request through getResponseCode, so every header has to be
            // set before this call.
            result = getSelfResult(mContext, httpURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error==" + e.getMessage());
        }
        return result;
    }

    public static String getDataByPost(Context mContext, String dataUrl, Map<String, Object> map) {
        String result = "";
        // A null or empty map gives a zero-length body, which the data.length check below uses to
        // skip writing. Content-Length is the byte count of this array, not the character count of
        // the JSON text.
        byte[] data = getRequestJson(map).getBytes();

        try {
            URL http_url = new URL(dataUrl);
            Log.i(TAG, "http请求URL==" + http_url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) http_url.openConnection();
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            String language = "zh-CN";
            if ("0".equals(UserInfoUtils.getUserInfo(mContext, "is_chinese"))) {
                language = "en-US";
                android.util.Log.i("cyb", "getDataByGet  " + language);
            } else {
                android.util.Log.i("cyb", "getDataByGet  " + language);
            }
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + UserInfoUtils.getUserInfo(mContext, "token"));
            httpURLConnection.setRequestProperty("Accept-Language", language);
            // getOutputStream connects, so all request properties must already be set; with no
            // body nothing is written and the request goes out when getSelfResult asks for the
            // response code.
            if (data.length != 0) {
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(data);
            }
            result = getSelfResult(mContext, httpURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error==" + e.getMessage());
        }
        return result;
    }

    /**
     * Multipart upload. Each fileMap value is a file path, sent as a file part under its key. Text
     * values are sent as they are, as string parts. Both maps are iterated inside the try, so a
     * null map ends in the catch and "" is returned.
     */
    public static String getDataByPost(Context context, String dataUrl, Map<String, String> textMap, Map<String, String> fileMap) {
        String res = "";
        // Unlike the HttpURLConnection methods, this one builds a new DefaultHttpClient for each
        // call and sets no timeout on it.
        HttpClient httpclient = new DefaultHttpClient();
        HttpContext localContext = new BasicHttpContext();
        HttpPost httpPost = new HttpPost(dataUrl);
        //添加header
        String language = "zh-CN";
        if ("0".equals(UserInfoUtils.getUserInfo(context, "is_chinese"))) {
            language = "en-US";
            android.util.Log.i("cyb", "getDataByGet  " + language);
        } else {
            android.util.Log.i("cyb", "getDataByGet  " + language);
        }
        httpPost.addHeader("Authorization", "Bearer " + UserInfoUtils.getUserInfo(context, "token"));
        httpPost.addHeader("Accept-Language", language);

        try {
            //创建List<Part>用来存储表单中的数据
            List<Part> partList = new ArrayList();
            //对文件的处理

            for (Map.Entry<String, String> entry : fileMap.entrySet()) {
                // File parts are added before string parts, so they come first in the request
                // body.
                File uploadFile = new File(entry.getValue());
                Log.i("chh", "uploadFile is ==" + uploadFile);
                FilePart filePart = new FilePart(entry.getKey(), uploadFile);
                partList.add(filePart);
            }

            //对普通字符串数据的处理

            for (Map.Entry<String, String> entry : textMap.entrySet()) {
                StringPart stringPart = new StringPart(entry.getKey(), entry.getValue());
                partList.add(stringPart);
            }

            //将List<Part> 转为Part[]
            Part[] parts = new Part[partList.size()];
            partList.toArray(parts);

            //MultipartEntity多重实体
            MultipartEntity multipartEntity = new MultipartEntity(parts);
            httpPost.setEntity(multipartEntity);

            //执行post请求，获取响应实体
            HttpResponse httpResponse = httpclient.execute(httpPost, localContext);
            // Execution and response wrapping share the try, so a network failure or an unreadable
            // entity returns "".
            res = getSelfResult(context, httpResponse);
        } catch (Exception e) {
            e.printStackTrace();
            HHLog.i(TAG, "error is ==" + e.getMessage());
        }
        return res;
    }

    public static String getDataByDelete(Context mContext, String dataUrl, Map<String, String> map) {
        String result = "";
        // The query string is built exactly as in getDataByGet; the DELETE request writes no body,
        // so parameters travel only in the URL.
        if (map != null && map.size() != 0) {
            StringBuilder params = new StringBuilder();
            params.append(dataUrl).append("?");
            Set set = map.keySet();
            for (Object key : set) {
                params.append(key).append("=").append(encodeParam(map.get(key))).append("&");
            }
            dataUrl = params.toString().substring(0, params.toString().length() - 1);
        }

        try {
            URL http_url = new URL(dataUrl);
            Log.i(TAG, "http请求URL==" + http_url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) http_url.openConnection();
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("DELETE");
            httpURLConnection.setUseCaches(false);
            httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            String language = "zh-CN";
            if ("0".equals(UserInfoUtils.getUserInfo(mContext, "is_chinese"))) {
                language = "en-US";
                android.util.Log.i("cyb", "getDataByGet  " + language);
            } else {
                android.util.Log.i("cyb", "getDataByGet  " + language);
            }
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + UserInfoUtils.getUserInfo(mContext, "token"));
            httpURLConnection.setRequestProperty("Accept-Language", language);
            result = getSelfResult(mContext, httpURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error==" + e.getMessage());
        }
        return result;
    }

    public static String getDataByPut(Context mContext, String dataUrl, Map<String, Object> map) {
        String result = "";
        byte[] data = getRequestJson(map).getBytes();

        try {
            URL http_url = new URL(dataUrl);
            Log.i(TAG, "http请求URL==" + http_url);
            HttpURLConnection httpURLConnection = (HttpURLConnection) http_url.openConnection();
            httpURLConnection.setConnectTimeout(3000);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setRequestMethod("PUT");
            httpURLConnection.setUseCaches(false);
            String language = "zh-CN";
            if ("0".equals(UserInfoUtils.getUserInfo(mContext, "is_chinese"))) {
                language = "en-US";
                android.util.Log.i("cyb", "getDataByGet  " + language);
            } else {
                android.util.Log.i("cyb", "getDataByGet  " + language);
            }
            httpURLConnection.setRequestProperty("Authorization", "Bearer " + UserInfoUtils.getUserInfo(mContext, "token"));
            httpURLConnection.setRequestProperty("Accept-Language", language);
            httpURLConnection.setRequestProperty("Content-Length", String.valueOf(data.length));
            // Unlike POST, the body is written every time, even when the map is empty and the body
            // has zero bytes.
            OutputStream outputStream = httpURLConnection.getOutputStream();
            outputStream.write(data);
            // The stream is flushed and closed before reading the response, which marks the body
            // as complete.
            outputStream.flush();
            outputStream.close();
            result = getSelfResult(mContext, httpURLConnection);
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error==" + e.getMessage());
        }
        return result;
    }

    /**
     * Reads the status, picks the input or error stream, and wraps the body with code 100 or 101
     * through the two-argument getSelfResult. Statuses are classed by their first digit: 200 to
     * 399 count as success, anything else, including -1 for an unreadable status line, as failure.
     */
    private static String getSelfResult(Context context, HttpURLConnection urlConnection) {
        String result = "";
        try {
            int response = urlConnection.getResponseCode();
            String responseStr = response + "";
            Log.i(TAG, "response状态码==" + response);
            if (!responseStr.startsWith("2") && !responseStr.startsWith("3")) {
                InputStream errorInputStream = urlConnection.getErrorStream();
                // If the server sends no error body, result stays "" and is not wrapped, so the
                // caller gets an empty string rather than code 101.
                if (errorInputStream != null) {
                    result = HHStreamUtils.convertStreamToString(errorInputStream);

                    // Only 400 and 401 replace the server body with a localized message from
                    // getErrorMsg; other error codes keep the body as sent. E.g. a 401 gives
                    // {"code":101,"result":{"code":401,"message":"..."}}, the shape
                    // JsonParse.getErrorModel reads.
                    switch (response) {
                        case 400:
                            Log.i(TAG, " 400 result==" + result);
                            result = getErrorMsg(responseStr, context.getString(R.string.request_error));
                            break;
                        case 401:
                            result = getErrorMsg(responseStr, context.getString(R.string.no_login));
                            break;
                        default:
                            break;
                    }
                    result = getSelfResult("101", result);
                }

            } else {
                InputStream inputStream = urlConnection.getInputStream();
                result = HHStreamUtils.convertStreamToString(inputStream);
                // An empty success body becomes the JSON string "" so the wrapper stays valid:
                // {"code":100,"result":""}. A non-empty body is inserted as is, so the wrapper
                // parses only when the body itself is JSON.
                result = getSelfResult("100", TextUtils.isEmpty(result) ? "\"\"" : result);
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.i(TAG, "error==" + e.getMessage());
        }
        Log.i(TAG, "result==" + result);
        return result;
    }

    /**
     * Same wrapping for the HttpClient path, but the entity is read for every status and only 401
     * is replaced; a 400 body is kept as the server sent it.
     */
    private static String getSelfResult(Context context, HttpResponse httpResponse) {
        String result = "";
        int response = httpResponse.getStatusLine().getStatusCode();//判断请求是否成功
        String responseStr = response + "";
        Log.i(TAG, "response状态码==" + response);
        try {
            result = EntityUtils.toString(httpResponse.getEntity());
            if (!responseStr.startsWith("2") && !responseStr.startsWith("3")) {
                switch (response) {
                    case 401:
                        result = getErrorMsg(responseStr, context.getString(R.string.no_login));
                        break;
                    default:
                        break;
                }
                result = getSelfResult("101", result);
            } else {
                result = getSelfResult("100", TextUtils.isEmpty(result) ? "\"\"" : result);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.i(TAG, "error==" + e.getMessage());
        }
        Log.i(TAG, "result==" + result);
        return result;
    }

    /**
     * Builds the outer envelope by plain concatenation; neither argument is escaped, so result
     * must already be JSON text. E.g. ("100", "[1]") gives {"code":100,"result":[1]}.
     */
    private static String getSelfResult(String code, String result) {
        return "{\"code\":" + code + ",\"result\":" + result + "}";
    }

    /**
     * The message is escaped and quoted, so quotes or backslashes in a localized string keep the
     * JSON valid; the code goes in unquoted, as a number.
     */
    private static String getErrorMsg(String code, String msg) {
        return "{\"code\":" + code + ",\"message\":\"" + escapeExprSpecialWord(msg) + "\"}";
    }

    /**
     * Encodes with UTF-8 form rules, so a space becomes + and & becomes %26; a null value becomes
     * the text "null". The fallback returns the raw text.
     */
    private static String encodeParam(Object value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * Builds a flat JSON object by hand, one member per entry in key-set order. A String not
     * starting with { or [ is escaped and quoted; anything else, including JSON text held in a
     * String, numbers, booleans and null, goes in through its toString. E.g. {name=Tom, age=3,
     * tags="[1,2]"} gives {"name":"Tom","age":3,"tags":[1,2]}. Keys are not escaped, and a null or
     * empty map returns "".
     */
    private static String getRequestJson(Map<String, Object> map) {
        String result = "";
        if (map != null && map.size() != 0) {
            result = "{";
            Set set = map.keySet();
            for (Object key : set) {
                if (map.get(key) instanceof String && !((String) map.get(key)).startsWith("{") && !((String) map.get(key)).startsWith("[")) {
                    Log.i(TAG, "getRequestJson: String key==" + key + "valuse==" + map.get(key));
                    result += "\"" + key + "\":" + "\"" + escapeExprSpecialWord(map.get(key) + "") + "\"" + ",";
                } else {
                    Log.i(TAG, "getRequestJson: no String key==" + key + "valuse==" + map.get(key));
                    result += "\"" + key + "\":" + map.get(key) + ",";
                }
            }
            // Drops the trailing comma left by the last entry.
            result = result.substring(0, result.length() - 1);
            result += "}";
        }
        Log.i(TAG, "json字符串" + result);
        return result;
    }

    /**
     * Serves both string values and error messages; escapeJava backslash-escapes quotes,
     * backslashes, control and non-ASCII characters in forms JSON also reads.
     */
    public static String escapeExprSpecialWord(String keyword) {
        String result = StringEscapeUtils.escapeJava(keyword);
        Log.i(TAG, "json字符串 result==" + result);
        return result;
    }
}
