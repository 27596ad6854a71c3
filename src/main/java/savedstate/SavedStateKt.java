/*
 * Declares an empty final class with no fields or methods.
 */
package savedstate;

public final class SavedStateKt {}
