/*
 * Stand-in for Realm (io.realm): the objects of one class that a query found, in the order
 * they were stored.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmResults<E> extends ArrayList<E> {
    RealmResults(Collection<E> objects) {
        // A copy taken at findAll; real RealmResults update live.
        super(objects);
    }
}
