/*
 * Declares an empty final class with no fields or methods.
 */
package savedstate.ext;

public final class SavedStateExtKt {}
