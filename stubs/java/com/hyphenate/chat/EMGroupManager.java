// Stand-in for the Hyphenate IM SDK's group manager: the groups (and members) the stand-in server holds.
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();

    EMGroupManager() {
    }

    /** Loads the signed-in user's groups from the server into memory (blocking). */
    public void loadAllGroups() {
        try {
            // Unlike the SDK, which loads groups from its local database, this stub asks the
            // server, and a failed request leaves the old list with no error reported.
            JSONArray list = ImLink.array("GET", "/im/groups");
            synchronized (groups) {
                groups.clear();
                for (int i = 0; i < list.length(); i++) {
                    EMGroup g = group(list.getJSONObject(i));
                    groups.put(g.getGroupId(), g);
                }
            }
        } catch (Exception ignored) {
        }
    }

    public List<EMGroup> getAllGroups() {
        synchronized (groups) {
            return new ArrayList<EMGroup>(groups.values());
        }
    }

    public EMGroup getGroup(String groupId) {
        synchronized (groups) {
            return groups.get(groupId);
        }
    }

    /** Blocking: the group as the server holds it now. */
    public EMGroup getGroupFromServer(String groupId) throws HyphenateException {
        EMGroup g = group(ImLink.object("GET", "/im/groups/" + groupId, null));
        synchronized (groups) {
            groups.put(g.getGroupId(), g);
        }
        return g;
    }

    private static EMGroup group(JSONObject json) {
        List<String> members = new ArrayList<String>();
        JSONArray arr = json.optJSONArray("members");
        for (int i = 0; arr != null && i < arr.length(); i++) {
            members.add(arr.optString(i));
        }
        return new EMGroup(json.optString("id"), json.optString("name"), json.optString("owner"), members);
    }
}
