package com.elmelin.anastasiadate.data.chat;

/**
 * How a chat with a lady is held: text only, or beside her cam-share stream.
 */
public enum ChatType {
    /**
     * LIVE_CHAT is text only; CAM_SHARE adds the lady's stream.
     */
    LIVE_CHAT, CAM_SHARE
}
