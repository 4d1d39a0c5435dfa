/*
 * Stand-in for Realm (io.realm): a list of model objects held by another model object.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
