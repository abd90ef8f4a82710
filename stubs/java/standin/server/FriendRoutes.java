// Stand-in server for the app's REST API: friends, contacts, the shield list (api.md 3c, §4 FriendsDataManager).
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FriendRoutes implements Area {
    public void register(StandInServer s) {
        loginRoutes(s);
    }

    /** Issue 4 (login): the friend and shield lists LoadUserDataUtils loads after a login; entries are kept by user id. */
    static final Map<String, List<Map<String, Object>>> friends = new HashMap<String, List<Map<String, Object>>>();
    static final Map<String, List<Map<String, Object>>> shields = new HashMap<String, List<Map<String, Object>>>();

    private static void loginRoutes(StandInServer s) {
        s.api("GET", "/user/friend", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = (String) r.me().get("id");
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("server_time", Store.now());
                m.put("friends", listOf(friends, me));
                return m;
            }
        });
        s.api("GET", "/user/shield", new Handler() {
            public Object handle(Req r) throws Fail {
                return listOf(shields, (String) r.me().get("id"));
            }
        });
    }

    static List<Map<String, Object>> listOf(Map<String, List<Map<String, Object>>> byUser, String id) {
        List<Map<String, Object>> l = byUser.get(id);
        return l == null ? new ArrayList<Map<String, Object>>() : l;
    }
}
