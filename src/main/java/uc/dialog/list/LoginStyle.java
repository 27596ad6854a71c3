/*
 * Integer codes for LoginTypeAdapter's mode; any other value falls through to register texts.
 */
package uc.dialog.list;

public final class LoginStyle {
   public static final int LOGIN = 1;
   public static final int BIND = 2;
   public static final int REGISTER = 3;
}
