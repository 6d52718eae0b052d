/*
 * Holds one user message and implements Java Serializable, with a fixed serialVersionUID so
 * serialized forms stay readable while the fields remain compatible. The no-argument constructor
 * leaves every field at its Java default, while the two-argument one builds an unread message for
 * a user and stamps it with the current time as text.
 */
package com.lanmevia.chargestation.bean;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class JsonMyMessage implements Serializable{
    public final static int MESSAGE_SYSTEM = 0;
    public final static int MESSAGE_TIP = 1;
    public final static int MESSAGE_WARN = 2;

    private static final long serialVersionUID = 4996003678476646623L;

    //消息id
    public int id;
    //是否已读
    public boolean isRead;
    //消息类型
    public int messageType;
    //消息内容
    public String content;
    //根据消息类型不同，具有不同标记
    public String tag;

    //发送时间
    public String date;
    //用户名(消息所属用户名)
    public String username;



    public JsonMyMessage() {
    }

    public JsonMyMessage(String username, String msg) {
        this.username = username;
        this.content = msg;
        this.isRead = false;
        // 1 is the value of MESSAGE_TIP.
        this.messageType = 1;
        // The date is stored as text in the device's default time zone, so callers compare or sort
        // it as a string, not as a Date.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());//设置日期格式
        date = df.format(new Date());// new Date()为获取当前系统时间
    }
}
