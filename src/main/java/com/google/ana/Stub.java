/*
 * Empty final class with no members and no behaviour of its own.
 */
package com.google.ana;

public final class Stub {
}
