// Stand-in for the Hyphenate IM SDK's com.hyphenate.chat.EMVoiceMessageBody.
package com.hyphenate.chat;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** A voice clip: sent as a file the stand-in server stores; a received clip is fetched to a local file. */
public class EMVoiceMessageBody extends EMMessageBody {
    private String localUrl = "";
    private String remoteUrl = "";
    private final int length;

    public EMVoiceMessageBody(File localFile, int length) {
        this.localUrl = localFile.getAbsolutePath();
        this.length = length;
    }

    EMVoiceMessageBody(String remoteUrl, int length) {
        this.remoteUrl = remoteUrl;
        this.length = length;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getLength() {
        return length;
    }

    public String getFileName() {
        return new File(localUrl.length() > 0 ? localUrl : remoteUrl).getName();
    }

    @Override
    void write(JSONObject json) throws JSONException {
        json.put("url", remoteUrl);
        json.put("length", length);
    }
}
