package sdk.game.core.event.message;

/**
 * Posted on EventBus when the game's language changes (IxriZaCore.setGameLanguage)
 */
public class GameLanguageChangedEvent {
}
