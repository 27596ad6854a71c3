/*
 * Gson model for latest messages: the JSON array "messages" fills list, and each entry holds
 * content and name strings.
 */
package com.ixriza.im.game;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LastesMessage {
  @SerializedName("messages")
  public List<LasteMessage> list = new ArrayList<>();

  public static class LasteMessage{
    @SerializedName("content")
    public String content;
    @SerializedName("name")
    public String name;
  }
}
