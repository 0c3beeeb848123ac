/*
 * NullPointerException subtype with only a no-message constructor.
 */
package unnamed;

public class NonNullViolation extends NullPointerException {}
