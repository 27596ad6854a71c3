package sdk.game.core.event.message;

/**
 * Posted on EventBus when the player comes online in the game (IxriZaCore.gameOnline / gameReline)
 */
public class GameOnlineEvent {
}
