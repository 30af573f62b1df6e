/*
 * Reads one message from a JSONObject into immutable fields. The JSON is read only once, in the
 * constructor.
 */
package com.ci123.babyweekend.model;

import org.json.JSONObject;

/**
 * A community message (system notice, like or reply) of the message lists. msgType: 1 system
 * message, 2 like, 3 reply. A reply may quote the user's own text (quoteContent) and point at the
 * post it belongs to (replyPic, replyTitle); url, when not empty, is the page a tap opens.
 * optString/optInt turn missing keys into "" and 0.
 */
public class SNSMessage {

    /**
     * id is kept as text. optString also turns a numeric id into its string form.
     */
    private final String id;
    private final int msgType;
    private final String nickname;
    private final String avatar;
    private final String content;
    private final String when;
    private final String url;
    private final String quoteContent;
    private final String replyPic;
    private final String replyTitle;

    /**
     * json must not be null. A key holding a value of another type is converted to text by
     * optString, or to 0 by optInt if it is not numeric.
     */
    public SNSMessage(JSONObject json) {
        this.id = json.optString("id");
        // A missing or non-numeric msg_type gives 0, which matches none of the three listed kinds.
        this.msgType = json.optInt("msg_type");
        this.nickname = json.optString("nickname");
        this.avatar = json.optString("avatar");
        this.content = json.optString("content");
        // show_date is kept as the server's display text. It is not parsed into a time.
        this.when = json.optString("show_date");
        this.url = json.optString("url");
        // The three quote and reply fields are "" for messages that carry none, not null.
        this.quoteContent = json.optString("quote_content");
        this.replyPic = json.optString("reply_pic");
        this.replyTitle = json.optString("reply_title");
    }

    public String getId() {
        return id;
    }

    public int getMsgType() {
        return msgType;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getWhen() {
        return when;
    }

    public String getUrl() {
        return url;
    }

    public String getQuoteContent() {
        return quoteContent;
    }

    public String getReplyPic() {
        return replyPic;
    }

    public String getReplyTitle() {
        return replyTitle;
    }
}
