// Stand-in server for the app's REST API: homework, answers, comments, stars and their notices; teacher profiles, collected teachers, teacher ratings; lessons: course history and paying for a lesson (3f).
package standin.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Answers (level 1, parent = homework id) and comments (level 2, parent = answer id) are "posts"
 * sharing one id space, so DELETE /comment/{id} works on both. A post holds the ids of the users
 * who starred it. A comment notice goes to an answer's author when someone else comments on it,
 * a star notice when someone else stars it.
 */
class HomeworkRoutes implements Area {
    static final Map<String, Map<String, Object>> homework = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, Map<String, Object>> posts = new LinkedHashMap<String, Map<String, Object>>();
    static final Map<String, Map<String, Object>> notices = new LinkedHashMap<String, Map<String, Object>>();
    /** Rows {user_id, teacher_id, favorite "0"/"1", is_notice "0"/"1"}. */
    static final List<Map<String, Object>> follows = new ArrayList<Map<String, Object>>();
    /** Ratings {teacher_id, user_id, network_score, teacher_score, comment, create_at}. */
    static final List<Map<String, Object>> ratings = new ArrayList<Map<String, Object>>();
    /** Lessons {student, teacher, teaching_time (seconds), total_fee, create_at, end_at}. */
    static final List<Map<String, Object>> courses = new ArrayList<Map<String, Object>>();

    public void register(StandInServer s) {
        s.api("GET", "/homework", new Handler() {
            public Object handle(Req r) throws Fail {
                List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(homework.values());
                sort(all, "hot".equals(r.query("sort")));
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> h : Store.page(all, r)) {
                    Map<String, Object> m = homeworkRow(h);
                    m.put("from", teacherFrom(r, Store.userOrBare(s(h, "user_id")), r.userId()));
                    out.add(m);
                }
                return out;
            }
        });
        s.api("POST", "/homework", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                if (!"1".equals(me.get("is_teacher"))) {
                    throw new Fail(403, 403, r.t("只有老师可以布置作业", "Only teachers can publish homework"));
                }
                Map<String, Object> h = record("homework", me);
                h.put("title", r.str("title"));
                h.put("type", "1");
                audio(r, h);
                homework.put(s(h, "id"), h);
                return homeworkRow(h);
            }
        });
        s.api("DELETE", "/homework/{id}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> h = own(r, homework.get(r.segment("id")));
                homework.remove(s(h, "id"));
                for (Map<String, Object> a : children(s(h, "id"), "1")) {
                    removePost(a);
                }
                return null;
            }
        });
        s.api("GET", "/teacher/{id}/homework", new Handler() {
            public Object handle(Req r) {
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> h : homework.values()) {
                    if (r.segment("id").equals(h.get("user_id"))) {
                        mine.add(h);
                    }
                }
                sort(mine, false);
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> h : Store.page(mine, r)) {
                    out.add(homeworkRow(h));
                }
                return out;
            }
        });
        s.api("GET", "/homework/{id}/answer", new Handler() {
            public Object handle(Req r) throws Fail {
                found(r, homework.get(r.segment("id")));
                List<Map<String, Object>> list = children(r.segment("id"), "1");
                sort(list, "hot".equals(r.query("sort")));
                return postRows(Store.page(list, r), r.userId());
            }
        });
        s.api("POST", "/answer", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                found(r, homework.get(r.str("parent_id")));
                return postRow(newPost(r, me, "1"), s(me, "id"));
            }
        });
        Handler delete = new Handler() {
            public Object handle(Req r) throws Fail {
                removePost(own(r, posts.get(r.segment("id"))));
                return null;
            }
        };
        s.api("DELETE", "/answer/{id}", delete);
        s.api("DELETE", "/comment/{id}", delete);
        s.api("GET", "/answer/{id}/comment", new Handler() {
            public Object handle(Req r) throws Fail {
                found(r, posts.get(r.segment("id")));
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> c : children(r.segment("id"), "2")) {
                    if ("1".equals(r.query("is_teacher")) == "1".equals(c.get("is_teacher"))) {
                        list.add(c);
                    }
                }
                sort(list, "hot".equals(r.query("sort")));
                return postRows(Store.page(list, r), r.userId());
            }
        });
        s.api("POST", "/comment", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                Map<String, Object> answer = found(r, posts.get(r.str("parent_id")));
                Map<String, Object> c = newPost(r, me, "2");
                notice("comment", answer, s(me, "id"), s(c, "id"));
                return postRow(c, s(me, "id"));
            }
        });
        s.api("POST", "/answer/{id}/star", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = s(r.me(), "id");
                Map<String, Object> p = found(r, posts.get(r.segment("id")));
                if (!stars(p).contains(me)) {
                    stars(p).add(me);
                    notice("star", p, me, "");
                }
                return null;
            }
        });
        s.api("DELETE", "/answer/{id}/star", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = s(r.me(), "id");
                Map<String, Object> p = found(r, posts.get(r.segment("id")));
                stars(p).remove(me);
                for (Map<String, Object> n : new ArrayList<Map<String, Object>>(notices.values())) {
                    if ("star".equals(n.get("kind")) && me.equals(n.get("from")) && p.get("id").equals(n.get("answer_id"))) {
                        notices.remove(s(n, "id"));
                    }
                }
                return null;
            }
        });
        s.api("GET", "/answer/{id}/star", new Handler() {
            public Object handle(Req r) throws Fail {
                List<Object> out = new ArrayList<Object>();
                for (String uid : Store.page(stars(found(r, posts.get(r.segment("id")))), r)) {
                    Map<String, Object> m = brief(uid);
                    m.put("id", m.remove("user_id"));
                    out.add(m);
                }
                return out;
            }
        });
        s.api("GET", "/user/{id}/answer", new Handler() {
            public Object handle(Req r) {
                List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> p : posts.values()) {
                    if ("1".equals(p.get("level")) && r.segment("id").equals(p.get("user_id"))) {
                        list.add(p);
                    }
                }
                sort(list, false);
                return postRows(Store.page(list, r), r.userId());
            }
        });
        s.api("GET", "/teacher/homework/{id}/answer", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = s(r.me(), "id");
                return teacherAnswers(r, me, own(r, homework.get(r.segment("id"))));
            }
        });
        s.api("GET", "/teacher/answer", new Handler() {
            public Object handle(Req r) throws Fail {
                return teacherAnswers(r, s(r.me(), "id"), null);
            }
        });
        s.api("GET", "/homework/comment/notice", new Handler() {
            public Object handle(Req r) throws Fail {
                return noticeRows(r, "comment");
            }
        });
        s.api("GET", "/homework/star/notice", new Handler() {
            public Object handle(Req r) throws Fail {
                return noticeRows(r, "star");
            }
        });
        s.api("GET", "/homework/notice", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = s(r.me(), "id");
                double since = num(r.query("last_pull"));
                int count = 0;
                for (Map<String, Object> n : notices.values()) {
                    count += me.equals(n.get("user_id")) && num(s(n, "create_at")) > since ? 1 : 0;
                }
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("count", String.valueOf(count));
                return m;
            }
        });
        s.api("PUT", "/homework/notice/{id}", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> n = found(r, notices.get(r.segment("id")));
                if (!n.get("user_id").equals(r.me().get("id"))) {
                    throw new Fail(403, 403, r.t("无权操作", "Not allowed"));
                }
                n.put("is_read", "1");
                return null;
            }
        });
        s.api("GET", "/teacher/{id}/profile", new Handler() {
            public Object handle(Req r) throws Fail {
                return teacherProfile(r);
            }
        });
        s.api("POST", "/favorite-teacher", new Handler() {
            public Object handle(Req r) throws Fail {
                follow(r, r.str("teacher_id")).put("favorite", "1");
                return null;
            }
        });
        s.api("DELETE", "/favorite-teacher/{id}", new Handler() {
            public Object handle(Req r) throws Fail {
                follow(r, r.segment("id")).put("favorite", "0");
                return null;
            }
        });
        s.api("PUT", "/favorite-teacher", new Handler() {
            public Object handle(Req r) throws Fail {
                follow(r, r.str("teacher_id")).put("is_notice", "1".equals(r.str("is_notice")) ? "1" : "0");
                return null;
            }
        });
        s.api("GET", "/favorite-teacher", new Handler() {
            public Object handle(Req r) throws Fail {
                String me = s(r.me(), "id");
                List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
                for (Map<String, Object> f : follows) {
                    if (me.equals(f.get("user_id")) && "1".equals(f.get("favorite"))) {
                        mine.add(0, f);
                    }
                }
                List<Object> out = new ArrayList<Object>();
                for (Map<String, Object> f : Store.page(mine, r)) {
                    Map<String, Object> t = Store.userOrBare(s(f, "teacher_id"));
                    Map<String, Object> m = new LinkedHashMap<String, Object>();
                    m.put("teacher_id", t.get("id"));
                    m.put("avatar", t.get("avatar"));
                    m.put("nickname", t.get("nickname"));
                    m.put("score", t.get("score"));
                    m.put("country", prof(t, "country"));
                    m.put("is_notice", f.get("is_notice"));
                    out.add(m);
                }
                return out;
            }
        });
        s.api("POST", "/comment-teacher", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                Map<String, Object> t = teacher(r, r.str("teacher_id"));
                Map<String, Object> m = new LinkedHashMap<String, Object>();
                m.put("teacher_id", t.get("id"));
                m.put("user_id", me.get("id"));
                m.put("network_score", r.str("network_score"));
                m.put("teacher_score", r.str("teacher_score"));
                m.put("comment", r.str("comment"));
                m.put("create_at", Store.now());
                ratings.add(m);
                double sum = 0;
                int n = 0;
                for (Map<String, Object> c : ratings) {
                    if (t.get("id").equals(c.get("teacher_id"))) {
                        sum += num(s(c, "teacher_score"));
                        n++;
                    }
                }
                t.put("score", String.format(Locale.US, "%.1f", sum / n));
                return null;
            }
        });
        s.api("GET", "/user/course/history", new Handler() {
            public Object handle(Req r) throws Fail {
                return courseRows(r, "student");
            }
        });
        s.api("GET", "/teacher/course/history", new Handler() {
            public Object handle(Req r) throws Fail {
                return courseRows(r, "teacher");
            }
        });
        s.api("POST", "/payment/course/cost", new Handler() {
            public Object handle(Req r) throws Fail {
                Map<String, Object> me = r.me();
                Map<String, Object> t = teacher(r, r.str("teacher_id"));
                double fee = Math.round(Double.parseDouble("0" + r.str("total_fee").replaceAll("[^0-9.]", "")) * 100) / 100.0;
                long seconds = (long) num(r.str("teaching_time"));
                if (num(s(me, "account")) < fee) {
                    throw new Fail(403, 301, r.t("余额不足", "Your balance is too low"));
                }
                me.put("account", Store.money(num(s(me, "account")) - fee));
                t.put("account", Store.money(num(s(t, "account")) + fee));
                long end = (long) num(Store.now());
                Map<String, Object> c = new LinkedHashMap<String, Object>();
                c.put("student", me.get("id"));
                c.put("teacher", t.get("id"));
                c.put("teaching_time", String.valueOf(seconds));
                c.put("total_fee", Store.money(fee));
                c.put("create_at", String.valueOf(end - seconds));
                c.put("end_at", String.valueOf(end));
                courses.add(c);
                long minutes = (seconds + 59) / 60;
                me.put("learning_time", String.valueOf((long) num(s(me, "learning_time")) + minutes));
                t.put("teaching_time", String.valueOf((long) num(s(t, "teaching_time")) + minutes));
                Set<Object> teachers = new LinkedHashSet<Object>();
                for (Map<String, Object> k : courses) {
                    if (me.get("id").equals(k.get("student"))) {
                        teachers.add(k.get("teacher"));
                    }
                }
                me.put("teacher_num", String.valueOf(teachers.size()));
                payment(me, r.t("课程费用", "Lesson fee"), "-" + Store.money(fee));
                payment(t, r.t("授课收入", "Lesson income"), "+" + Store.money(fee));
                return null;
            }
        });
    }

    /** A row of the user's payment history (AccountRoutes.payments, which GET /payment/history lists). */
    static void payment(Map<String, Object> u, String subject, String fee) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("user_id", u.get("id"));
        m.put("trade_no", "");
        m.put("subject", subject);
        m.put("create_at", Store.now());
        m.put("total_fee", fee);
        m.put("status", "1");
        AccountRoutes.payments.add(m);
    }

    private static Map<String, Object> teacherProfile(Req r) throws Fail {
        Map<String, Object> t = teacher(r, r.segment("id"));
        String me = r.userId();
        Map<String, Object> viewer = Store.user(me);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"id", "nickname", "avatar", "score", "teaching_time"}) {
            m.put(k, t.get(k));
        }
        m.put("online", t.get("is_online"));
        for (String k : new String[]{"gender", "birthday_year", "country", "pronunciation", "introduce", "video_introduce"}) {
            m.put(k, prof(t, k));
        }
        m.put("price", price(r, t));
        m.put("num_price", Store.money(num(prof(t, "price"))));
        m.put("type", "");
        m.put("tags", "");
        m.put("account", viewer == null ? "0" : viewer.get("account"));
        m.put("is_favorite", flag(me, s(t, "id"), "favorite"));
        m.put("is_notice", flag(me, s(t, "id"), "is_notice"));
        m.put("friend_type", FriendRoutes.friendType(me, s(t, "id")));
        List<Object> comments = new ArrayList<Object>();
        for (Map<String, Object> c : ratings) {
            if (t.get("id").equals(c.get("teacher_id"))) {
                Map<String, Object> row = brief(s(c, "user_id"));
                row.put("comment", c.get("comment"));
                row.put("teacher_score", c.get("teacher_score"));
                row.put("create_at", c.get("create_at"));
                comments.add(0, row);
            }
        }
        m.put("comment_num", String.valueOf(comments.size()));
        m.put("comment", comments);
        return m;
    }

    private static List<Object> courseRows(Req r, String side) throws Fail {
        String me = s(r.me(), "id");
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> c : courses) {
            if (me.equals(c.get(side))) {
                mine.add(0, c);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : Store.page(mine, r)) {
            boolean student = "student".equals(side);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("avatar", Store.userOrBare(s(c, student ? "teacher" : "student")).get("avatar"));
            m.put("create_at", c.get("create_at"));
            m.put("end_at", c.get("end_at"));
            long sec = (long) num(s(c, "teaching_time"));
            m.put("teaching_time", String.format("%02d:%02d", sec / 60, sec % 60));
            m.put("teacher_id", student ? c.get("teacher") : "");
            m.put("user_id", c.get("student"));
            out.add(m);
        }
        return out;
    }

    /** The answers to one homework (or to all of my homework) that I have (is_comment=1) or have not commented on. */
    private static List<Object> teacherAnswers(Req r, String me, Map<String, Object> onlyHomework) {
        boolean commented = "1".equals(r.query("is_comment"));
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> a : posts.values()) {
            Map<String, Object> h = homework.get(s(a, "parent_id"));
            if ("1".equals(a.get("level")) && h != null && me.equals(h.get("user_id"))
                    && (onlyHomework == null || onlyHomework == h) && (reply(a, me) != null) == commented) {
                list.add(a);
            }
        }
        sort(list, false);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : Store.page(list, r)) {
            Map<String, Object> m = postRow(a, me);
            Map<String, Object> c = reply(a, me);
            m.put("type", "1");
            m.put("replay", c == null ? "" : c.get("audio"));
            m.put("replay_audio_time", c == null ? "" : c.get("audio_time"));
            m.put("replay_id", c == null ? "" : c.get("id"));
            out.add(m);
        }
        return out;
    }

    /** The latest comment the user made on an answer, or null. */
    private static Map<String, Object> reply(Map<String, Object> answer, String user) {
        Map<String, Object> last = null;
        for (Map<String, Object> c : children(s(answer, "id"), "2")) {
            last = user.equals(c.get("user_id")) ? c : last;
        }
        return last;
    }

    private static List<Object> noticeRows(Req r, String kind) throws Fail {
        String me = s(r.me(), "id");
        List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> n : notices.values()) {
            if (me.equals(n.get("user_id")) && kind.equals(n.get("kind"))) {
                mine.add(0, n);
            }
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> n : Store.page(mine, r)) {
            Map<String, Object> a = posts.get(s(n, "answer_id"));
            Map<String, Object> c = posts.get(s(n, "comment_id"));
            Map<String, Object> m = postRow(a, me);
            m.put("id", n.get("id"));
            m.put("comment_id", a.get("id"));
            m.put("replay", c == null ? "" : c.get("audio"));
            m.put("replay_audio_time", c == null ? "" : c.get("audio_time"));
            m.put("replay_create_at", n.get("create_at"));
            m.put("is_read", n.get("is_read"));
            List<Object> star = new ArrayList<Object>();
            for (String uid : stars(a)) {
                Map<String, Object> u = brief(uid);
                u.put("id", u.remove("user_id"));
                star.add(u);
            }
            m.put("star", star);
            m.put("reply_user_info", brief(s(n, "from")));
            m.remove("from");
            out.add(m);
        }
        return out;
    }

    private static void notice(String kind, Map<String, Object> answer, String from, String commentId) {
        if (from.equals(answer.get("user_id"))) {
            return;
        }
        Map<String, Object> n = new LinkedHashMap<String, Object>();
        n.put("id", Store.nextId("notice"));
        n.put("kind", kind);
        n.put("user_id", answer.get("user_id"));
        n.put("from", from);
        n.put("answer_id", answer.get("id"));
        n.put("comment_id", commentId);
        n.put("is_read", "0");
        n.put("create_at", Store.now());
        notices.put(s(n, "id"), n);
    }

    private static Map<String, Object> newPost(Req r, Map<String, Object> me, String level) throws Fail {
        Map<String, Object> p = record("post", me);
        p.put("level", level);
        p.put("parent_id", r.str("parent_id"));
        p.put("is_teacher", "1".equals(me.get("is_teacher")) ? "1" : "0");
        p.put("stars", new ArrayList<String>());
        audio(r, p);
        posts.put(s(p, "id"), p);
        return p;
    }

    /** Removes a post with its comments, stars and the notices about it. */
    private static void removePost(Map<String, Object> p) {
        for (Map<String, Object> c : children(s(p, "id"), "2")) {
            removePost(c);
        }
        posts.remove(s(p, "id"));
        for (Map<String, Object> n : new ArrayList<Map<String, Object>>(notices.values())) {
            if (p.get("id").equals(n.get("answer_id")) || p.get("id").equals(n.get("comment_id"))) {
                notices.remove(s(n, "id"));
            }
        }
    }

    private static List<Map<String, Object>> children(String parent, String level) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> p : posts.values()) {
            if (level.equals(p.get("level")) && parent.equals(p.get("parent_id"))) {
                list.add(p);
            }
        }
        return list;
    }

    /** An answer or comment as WjhAnswerModel (and the fields the other answer models share). */
    private static Map<String, Object> postRow(Map<String, Object> p, String viewer) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"id", "audio", "audio_time", "create_at", "is_teacher"}) {
            m.put(k, p.get(k));
        }
        int teacher = 0;
        List<Map<String, Object>> comments = children(s(p, "id"), "2");
        for (Map<String, Object> c : comments) {
            teacher += "1".equals(c.get("is_teacher")) ? 1 : 0;
        }
        m.put("comment_num", String.valueOf(comments.size()));
        m.put("teacher_comment_num", String.valueOf(teacher));
        m.put("student_comment_num", String.valueOf(comments.size() - teacher));
        m.put("star_num", String.valueOf(stars(p).size()));
        m.put("is_star", stars(p).contains(viewer) ? "1" : "0");
        m.put("from", brief(s(p, "user_id")));
        return m;
    }

    private static List<Object> postRows(List<Map<String, Object>> list, String viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : list) {
            out.add(postRow(p, viewer));
        }
        return out;
    }

    private static Map<String, Object> homeworkRow(Map<String, Object> h) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (String k : new String[]{"id", "title", "audio", "audio_time", "type", "create_at"}) {
            m.put(k, h.get(k));
        }
        m.put("comment_num", String.valueOf(children(s(h, "id"), "1").size()));
        return m;
    }

    /** The teacher as WjhFromModel, is_favorite for the viewer. */
    private static Map<String, Object> teacherFrom(Req r, Map<String, Object> t, String viewer) {
        Map<String, Object> m = brief(s(t, "id"));
        m.put("country", prof(t, "country"));
        m.put("pronunciation", prof(t, "pronunciation"));
        m.put("teaching_time", t.get("teaching_time"));
        m.put("type", "");
        m.put("online", t.get("is_online"));
        m.put("price", price(r, t));
        m.put("score", t.get("score"));
        m.put("tags", "");
        m.put("is_favorite", flag(viewer, s(t, "id"), "favorite"));
        return m;
    }

    private static Map<String, Object> brief(String userId) {
        Map<String, Object> u = Store.userOrBare(userId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("user_id", u.get("id"));
        m.put("nickname", u.get("nickname"));
        m.put("avatar", u.get("avatar"));
        return m;
    }

    private static Map<String, Object> record(String kind, Map<String, Object> me) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", Store.nextId(kind));
        m.put("user_id", me.get("id"));
        m.put("create_at", Store.now());
        return m;
    }

    private static void audio(Req r, Map<String, Object> m) throws Fail {
        if (r.upload("audio").length() == 0) {
            throw new Fail(422, 422, r.t("请先录音", "Please record first"));
        }
        m.put("audio", r.upload("audio"));
        m.put("audio_time", String.valueOf((long) num(r.str("audio_time"))));
    }

    private static Map<String, Object> follow(Req r, String teacherId) throws Fail {
        String me = s(r.me(), "id");
        teacher(r, teacherId);
        for (Map<String, Object> f : follows) {
            if (me.equals(f.get("user_id")) && teacherId.equals(f.get("teacher_id"))) {
                return f;
            }
        }
        Map<String, Object> f = new LinkedHashMap<String, Object>();
        f.put("user_id", me);
        f.put("teacher_id", teacherId);
        f.put("favorite", "0");
        f.put("is_notice", "0");
        follows.add(f);
        return f;
    }

    private static String flag(String user, String teacherId, String key) {
        for (Map<String, Object> f : follows) {
            if (user.equals(f.get("user_id")) && teacherId.equals(f.get("teacher_id"))) {
                return s(f, key);
            }
        }
        return "0";
    }

    private static Map<String, Object> teacher(Req r, String id) throws Fail {
        Map<String, Object> t = Store.user(id);
        if (t == null || !"1".equals(t.get("is_teacher"))) {
            throw new Fail(404, 404, r.t("老师不存在", "No such teacher"));
        }
        return t;
    }

    private static <T> T found(Req r, T thing) throws Fail {
        if (thing == null) {
            throw new Fail(404, 404, r.t("内容不存在或已删除", "It does not exist or was deleted"));
        }
        return thing;
    }

    private static Map<String, Object> own(Req r, Map<String, Object> thing) throws Fail {
        if (!found(r, thing).get("user_id").equals(r.me().get("id"))) {
            throw new Fail(403, 403, r.t("无权操作", "Not allowed"));
        }
        return thing;
    }

    @SuppressWarnings("unchecked")
    private static List<String> stars(Map<String, Object> p) {
        return (List<String>) p.get("stars");
    }

    /** Newest first, or hot first: most stars (answers, comments) or answers (homework), then newest. */
    private static void sort(List<Map<String, Object>> list, final boolean hot) {
        Collections.sort(list, new Comparator<Map<String, Object>>() {
            public int compare(Map<String, Object> a, Map<String, Object> b) {
                int d = hot ? weight(b) - weight(a) : 0;
                return d != 0 ? d : Double.compare(num(s(b, "id")), num(s(a, "id")));
            }
        });
    }

    private static int weight(Map<String, Object> m) {
        return m.containsKey("stars") ? stars(m).size() : children(s(m, "id"), "1").size();
    }

    /** A profile field (ProfileModel kept under user.profile), "" when unset. */
    @SuppressWarnings("unchecked")
    static String prof(Map<String, Object> u, String key) {
        Object p = u.get("profile");
        Object v = p instanceof Map ? ((Map<String, Object>) p).get(key) : null;
        return v == null ? "" : v.toString();
    }

    /** The teacher's per-minute price as shown. */
    private static String price(Req r, Map<String, Object> t) {
        String p = Store.money(num(prof(t, "price")));
        return r.t(p + "元/分钟", p + " per minute");
    }

    private static String s(Map<String, Object> m, String key) {
        Object v = m.get(key);
        return v == null ? "" : v.toString();
    }

    private static double num(String v) {
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
