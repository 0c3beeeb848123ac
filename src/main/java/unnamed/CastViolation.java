/*
 * ClassCastException subtype with an optional message and no added behaviour.
 */
package unnamed;

public class CastViolation extends ClassCastException {
    public CastViolation() {  super();  } public CastViolation(String s) {  super(s);  }
}
