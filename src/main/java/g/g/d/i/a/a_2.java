package g.g.d.i.a;

/**
 * Posted on EventBus when the game's language changes (IxriZaCore.setGameLanguage)
 */
public class a_2 {
}
