package standin.backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in backend routes of station comments (the Volley form family, *.do): a station's comments
 * and my own, paged, newest first; writing, deleting (only one's own), praising and unpraising a
 * comment; its replies, paged; replying and deleting a reply (only one's own). All on
 * State.comments, in the shapes of bean/JsonCommentList, JsonCommentResult, JsonReplysList and
 * JsonReplyResult (fields beside code and msg), dates as "yyyy-MM-dd HH:mm:ss".
 */
class CommentApi {

    /** replies shown inside a comment before "加载更多" (the app's JsonComment.PAGE_SIZE_REPLYS). */
    static final int REPLY_PAGE = 10;

    private final StandInBackend backend;
    private final State state;

    CommentApi(StandInBackend backend) {
        this.backend = backend;
        this.state = backend.data();
    }

    void register() {
        backend.route("/station/comment!get.do", this::stationComments);
        backend.route("/station/comment!own.do", this::myComments);
        backend.route("/station/comment!add.do", this::add);
        backend.route("/station/comment!delete.do", this::delete);
        backend.route("/user/praise!comment.do", this::praise);
        backend.route("/user/praise!undoComment.do", this::unpraise);
        backend.route("/station/comment!getReplys.do", this::replies);
        backend.route("/station/comment!toReply.do", this::reply);
        backend.route("/station/comment!deleteReply.do", this::deleteReply);
    }

    /** APIForPoint.getPointComments: {model.pointId, model.pageIndex, model.pageSize}, token if logged in. */
    private Reply stationComments(Request r) {
        State.Station s = station(r.param("model.pointId"));
        return page(r, state.commentsOf(s.id));
    }

    /** ChargeStationAPI.getMyPointComments: {model.pageIndex, model.pageSize, token}. */
    private Reply myComments(Request r) {
        State.User u = r.requireUser();
        List<State.Comment> mine = new ArrayList<State.Comment>();
        for (State.Comment c : state.comments) {
            if (c.userId == u.id) mine.add(c);
        }
        return page(r, mine);
    }

    /**
     * {total, commentItems}: a page of the comments, newest first. An empty page has no
     * commentItems, which the app reads as "nothing (more) to show".
     */
    private Reply page(Request r, List<State.Comment> comments) {
        int index = r.positive("model.pageIndex");
        int size = r.positive("model.pageSize");
        List<State.Comment> sorted = new ArrayList<State.Comment>(comments);
        Collections.sort(sorted, new Comparator<State.Comment>() {
            @Override
            public int compare(State.Comment a, State.Comment b) {
                int byTime = b.time.compareTo(a.time);
                return byTime != 0 ? byTime : b.id - a.id;
            }
        });
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (int i = (index - 1) * size; i < sorted.size() && items.size() < size; i++) {
            items.add(comment(sorted.get(i), r.user));
        }
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("total", sorted.size());
        map.put("commentItems", items.isEmpty() ? null : items);
        r.note = items.size() + " of " + sorted.size() + " comments";
        return Reply.json(map);
    }

    /** ChargeStationAPI.submitPointComment: {model.pointId, model.comment, model.mark, token}. */
    private Reply add(Request r) {
        State.User u = r.requireUser();
        State.Station s = station(r.param("model.pointId"));
        String text = r.param("model.comment");
        if (text == null || text.trim().length() < 10 || text.length() > 300) {
            return Reply.fail(40003, "评论内容须为10-300字");
        }
        int mark = r.positive("model.mark");
        if (mark > 5) return Reply.fail(40003, "不合法的参数mark");
        State.Comment c = new State.Comment();
        c.id = nextCommentId();
        c.stationId = s.id;
        c.userId = u.id;
        c.mark = mark;
        c.time = state.time();
        c.text = text;
        state.comments.add(c);
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("commentItem", comment(c, u));
        r.note = u.phone + " comment " + c.id + " on " + s.id;
        return Reply.json(map);
    }

    /** APIForPoint.deleteComment / ChargeStationAPI.deleteComment: {model.chargePointCommentId, token}. */
    private Reply delete(Request r) {
        State.User u = r.requireUser();
        State.Comment c = comment(r.param("model.chargePointCommentId"));
        if (c.userId != u.id) return Reply.fail(40003, "只能删除自己的评论");
        state.comments.remove(c);
        r.note = u.phone + " deleted comment " + c.id;
        return Reply.ok(null);
    }

    /** APIForPoint.doPointCommentPraise: {model.chargePointCommentId, token}; 32231 when praised already. */
    private Reply praise(Request r) {
        State.User u = r.requireUser();
        State.Comment c = comment(r.param("model.chargePointCommentId"));
        if (c.praisedBy.contains(u.id)) return Reply.fail(32231, "该评论已点赞");
        c.praisedBy.add(u.id);
        r.note = "comment " + c.id + " praised by " + c.praisedBy;
        return Reply.ok(null);
    }

    /** APIForPoint.undoPointCommentPraise: {model.chargePointCommentId, token}. */
    private Reply unpraise(Request r) {
        State.User u = r.requireUser();
        State.Comment c = comment(r.param("model.chargePointCommentId"));
        if (!c.praisedBy.remove(Integer.valueOf(u.id))) return Reply.fail(44002, "未点赞该评论");
        r.note = "comment " + c.id + " praised by " + c.praisedBy;
        return Reply.ok(null);
    }

    /** APIForPoint.getPointCommentReplys: {model.chargePointCommentId, model.pageIndex, model.pageSize}. */
    private Reply replies(Request r) {
        State.Comment c = comment(r.param("model.chargePointCommentId"));
        int index = r.positive("model.pageIndex");
        int size = r.positive("model.pageSize");
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("total", c.replies.size());
        map.put("pageIndex", index);
        map.put("pageSize", size);
        map.put("replyItems", replyPage(c, index, size));
        return Reply.json(map);
    }

    /**
     * ChargeStationAPI.replyComment: {model.toClientId, model.comment, model.chargePointCommentId,
     * model.specialFlag, token}; JsonReplyResult reads "replyItem".
     */
    private Reply reply(Request r) {
        State.User u = r.requireUser();
        State.Comment c = comment(r.param("model.chargePointCommentId"));
        State.User to = user(r.param("model.toClientId"));
        String text = r.param("model.comment");
        if (text == null || text.trim().isEmpty() || text.length() > 300) {
            return Reply.fail(40003, "回复内容须为1-300字");
        }
        State.Reply rep = new State.Reply();
        rep.id = nextReplyId();
        rep.userId = u.id;
        rep.text = text;
        rep.time = state.time();
        rep.toUserId = to.id;
        rep.special = "true".equals(r.param("model.specialFlag"));
        c.replies.add(rep);
        Map<String, Object> map = Reply.base(0, "ok");
        map.put("replyItem", reply(c, rep));
        r.note = u.phone + " reply " + rep.id + " to comment " + c.id;
        return Reply.json(map);
    }

    /** APIForPoint.deleteReply: {model.replyId, token}. */
    private Reply deleteReply(Request r) {
        State.User u = r.requireUser();
        int id = r.positive("model.replyId");
        for (State.Comment c : state.comments) {
            for (State.Reply rep : c.replies) {
                if (rep.id == id) {
                    if (rep.userId != u.id) return Reply.fail(40003, "只能删除自己的回复");
                    c.replies.remove(rep);
                    r.note = u.phone + " deleted reply " + id;
                    return Reply.ok(null);
                }
            }
        }
        return Reply.fail(44001, "回复不存在");
    }

    // ---- shapes ----

    /** A comment as JsonComment reads it; viewer (may be null) decides praiseFlag. */
    private Map<String, Object> comment(State.Comment c, State.User viewer) {
        State.User author = state.userById(c.userId);
        State.Station s = state.station(c.stationId);
        List<Map<String, Object>> praises = new ArrayList<Map<String, Object>>();
        for (int id : c.praisedBy) {
            State.User p = state.userById(id);
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("id", id);
            m.put("userName", p != null ? p.realName : "");
            praises.add(m);
        }
        List<String> images = new ArrayList<String>();
        for (String img : c.images) {
            images.add("/" + img); // the app prepends the root URL
        }
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", c.id);
        m.put("userId", c.userId);
        m.put("pointId", c.stationId);
        m.put("name", author != null ? author.realName : "");
        m.put("imageURL", author != null ? "/" + author.headImg : "");
        m.put("ownerImageURLs", new ArrayList<String>());
        m.put("pointName", s != null ? s.name : "");
        m.put("pointAddress", s != null ? s.address : "");
        m.put("comment", c.text);
        m.put("commentImageURLs", images);
        m.put("commentDate", c.time);
        m.put("replyCount", c.replies.size());
        m.put("praiseFlag", viewer != null && c.praisedBy.contains(viewer.id));
        m.put("praiseInfos", praises);
        m.put("mark", c.mark);
        m.put("replys", replyPage(c, 1, REPLY_PAGE));
        return m;
    }

    private List<Map<String, Object>> replyPage(State.Comment c, int index, int size) {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (int i = (index - 1) * size; i < c.replies.size() && list.size() < size; i++) {
            list.add(reply(c, c.replies.get(i)));
        }
        return list;
    }

    /** A reply as JsonReply reads it; a reply to the comment itself answers the comment's author. */
    private Map<String, Object> reply(State.Comment c, State.Reply rep) {
        State.User from = state.userById(rep.userId);
        State.User to = state.userById(rep.toUserId == 0 ? c.userId : rep.toUserId);
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        m.put("id", rep.id);
        m.put("commentDate", rep.time);
        m.put("fromUserId", rep.userId);
        m.put("fromUserImage", from != null ? "/" + from.headImg : "");
        m.put("fromUserName", from != null ? from.realName : "");
        m.put("reply", rep.text);
        m.put("specialFlag", rep.toUserId == 0 || rep.special);
        m.put("toUserId", to != null ? to.id : 0);
        m.put("toUserImage", to != null ? "/" + to.headImg : "");
        m.put("toUserName", to != null ? to.realName : "");
        return m;
    }

    // ---- look-ups ----

    private State.Station station(String id) {
        State.Station s = state.station(id(id));
        if (s == null) throw new Request.Refusal(44001, "充电点不存在");
        return s;
    }

    private State.Comment comment(String id) {
        int n = id(id);
        for (State.Comment c : state.comments) {
            if (c.id == n) return c;
        }
        throw new Request.Refusal(44001, "评论不存在");
    }

    private State.User user(String id) {
        State.User u = state.userById(id(id));
        if (u == null) throw new Request.Refusal(44001, "用户不存在");
        return u;
    }

    private int nextCommentId() {
        int max = 0;
        for (State.Comment c : state.comments) {
            max = Math.max(max, c.id);
        }
        return max + 1;
    }

    private int nextReplyId() {
        int max = 0;
        for (State.Comment c : state.comments) {
            for (State.Reply rep : c.replies) {
                max = Math.max(max, rep.id);
            }
        }
        return max + 1;
    }

    /** a number, or -1 (found by no look-up) when there is none. */
    private static int id(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NullPointerException | NumberFormatException e) {
            return -1;
        }
    }
}
