/*
 * Holds the message-notice and push-reminder flags, each 1 for on and 0 for off, as read from the
 * "result" object of a server JSON reply.
 */
package com.dornezo.setting;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetting {

    private int msg_notice; // 消息提醒（1为开启消息提醒，0为取消消息提醒）
    private int push; // 乐哥提醒

    public int getMsg_notice() {
        return msg_notice;
    }

    public void setMsg_notice(int msg_notice) {
        this.msg_notice = msg_notice;
    }

    public int getPush() {
        return push;
    }

    public void setPush(int push) {
        this.push = push;
    }

    /** 
     * @Description: 解析数据
    */
    static public UserSetting parseJson(JSONObject jb) throws JSONException {
        // optInt yields 0 for a missing key, so an absent flag is read as off.
        JSONObject result = jb.optJSONObject("result");
        UserSetting userSetting = new UserSetting();
        userSetting.setMsg_notice(result.optInt("msg_notice"));
        userSetting.setPush(result.optInt("push"));
        return userSetting;
    }
}
