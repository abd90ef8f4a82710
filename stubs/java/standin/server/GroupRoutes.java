// Stand-in server for the app's REST API: groups (api.md 3g, §4 GroupDataManager); keeps Store.imGroups in step.
package standin.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class GroupRoutes implements Area {
    public void register(StandInServer s) {
        loginRoutes(s);
    }

    /** Issue 4 (login): the groups LoadUserDataUtils loads after a login; entries (GroupListModel) are kept by user id. */
    static final Map<String, List<Map<String, Object>>> groups = new HashMap<String, List<Map<String, Object>>>();

    private static void loginRoutes(StandInServer s) {
        s.api("GET", "/user/group", new Handler() {
            public Object handle(Req r) throws Fail {
                List<Map<String, Object>> l = groups.get((String) r.me().get("id"));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("server_time", Store.now());
                m.put("groups", l == null ? new ArrayList<Map<String, Object>>() : l);
                return m;
            }
        });
    }
}
