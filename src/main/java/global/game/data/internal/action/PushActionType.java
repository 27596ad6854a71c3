/*
 * Defines the string constants that identify the action type a support push carries, so code can
 * compare an incoming type against a constant instead of a literal.
 */
package global.game.data.internal.action;

/**
 * The action types a support push carries
 */
public class PushActionType {
    public static final String TYPE_CS_SESSION = "cs_session";
    public static final String TYPE_ISSUE = "issue";
    public static final String TYPE_PENDING_QUESTION = "pending_question";
    public static final String TYPE_EVENT_CENTER = "event_center";
    public static final String TYPE_GAME_MALL = "game_mall";
    public static final String TYPE_INFO_CENTER = "info_center";
    public static final String TYPE_MAIL_LIST = "mail_list";
}
