/*
 * Stand-in for Realm (io.realm), which needs its bytecode transformer and Android native
 * libraries: a model class extends this to be kept by the Realm stand-in. Serializable so that
 * Realm can write it to its file.
 */
package io.realm;

import java.io.Serializable;

public abstract class RealmObject implements Serializable {
}
