/*
 * Declares no members; all its behaviour comes from CollectionsBase.
 */
package unnamed;

class CollectionsSubKt extends CollectionsBase {
}
