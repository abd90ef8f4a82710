// Stand-in server for the app's REST API: user profile, courses and money (api.md 3b, 3f).
package standin.server;

import java.util.Map;

class AccountRoutes implements Area {
    public void register(StandInServer s) {
        onlineRoute(s);
    }

    /** Issue 4 (login): StartActivity sets a logged-in teacher online, retrying until it is answered. */
    private static void onlineRoute(StandInServer s) {
        s.api("PUT", "/users/{id}/online", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                if (!me.get("id").equals(r.p("id"))) {
                    throw new Fail(403, 403, r.t("无权修改", "Not allowed"));
                }
                me.put("is_online", r.num("online", 0) == 1 ? "1" : "0");
                return null;
            }
        });
    }
}
