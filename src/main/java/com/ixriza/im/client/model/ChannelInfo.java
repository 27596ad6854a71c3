package com.ixriza.im.client.model;

/** a channel; the IM's language channels come over HTTP, none over the long link */
public class ChannelInfo {
}
