// Stand-in server for the app's REST API: user profile, courses and money (api.md 3b, 3f).
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountRoutes implements Area {
    public void register(StandInServer s) {
        onlineRoute(s);
        userInfoForIssue6(s);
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

    /** Issue 6 (contacts): a user's profile as another user sees it, with the friend fields (UserInfoModel, #10). */
    private static void userInfoForIssue6(StandInServer s) {
        s.api("GET", "/users/{id}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> u = Store.user(r.p("id"));
                if (u == null) {
                    throw new Fail(404, 204, r.t("用户不存在", "No such user"));
                }
                String me = r.userId();
                Map<String, Object> p = Store.profile(u);
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                for (String k : new String[]{"id", "nickname", "avatar", "linker"}) {
                    m.put(k, u.get(k));
                }
                m.put("from", p.get("country"));
                m.put("friend_type", FriendRoutes.friendType(me, r.p("id")));
                m.put("friend_mark", FriendRoutes.mark(me, r.p("id")));
                m.put("reverse_friend_type", "1".equals(FriendRoutes.friendType(r.p("id"), me)) ? "1" : "0");
                m.put("profile", p);
                return m;
            }
        });
    }
}
