// Stand-in for Umeng push's message (com.umeng.umsdk:push), see PushAgent: the custom payload of a
// notification.
package com.umeng.message.entity;

public class UMessage {
    public String custom = "";
}
