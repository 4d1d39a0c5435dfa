/*
 * Exposes one static Realm handle that other classes, such as ResultsAnswersFragment, query
 * directly.
 */
package com.ixrorix.db;

import io.realm.Realm;

public class LocalDb {
    public static Realm realm;
}
