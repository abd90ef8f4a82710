// Stand-in server for the app's REST API: user profile, courses and money (api.md 3b, 3f).
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

class AccountRoutes implements Area {
    public void register(StandInServer s) {
        userInfoForIssue6(s);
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
