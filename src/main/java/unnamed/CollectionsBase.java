package unnamed;

/**
 * Superclass with no members of its own.
 */
class CollectionsBase {
}
