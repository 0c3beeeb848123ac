/*
 * Declares no members; all its behaviour comes from MapsBase.
 */
package unnamed;

class MapsSubKt extends MapsBase {
}
