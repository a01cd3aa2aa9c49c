// Stand-in for Realm Java's io.realm.RealmQuery (see Realm.java): conditions are tested on the
// stored objects' fields; or() starts a new group of conditions that all must hold.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Each condition reads its field by reflection, and or() opens a new group: an object matches when
 * all conditions of any one group hold. findAll returns a fixed list taken at query time, not live
 * results that update as Realm's do.
 */
public class RealmQuery<E extends RealmObject> {

    private interface Condition {
        boolean test(Object value);
    }

    private final Realm realm;
    private final Class<E> clazz;
    private final List<List<Object[]>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
        groups.add(new ArrayList<Object[]>());
    }

    private RealmQuery<E> add(String fieldName, Condition condition) {
        groups.get(groups.size() - 1).add(new Object[]{Realm.Store.field(clazz, fieldName), condition});
        return this;
    }

    private RealmQuery<E> equal(String fieldName, final Object value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return Realm.Store.equal(fieldValue, value);
            }
        });
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return equal(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, final Long value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return !Realm.Store.equal(fieldValue, value);
            }
        });
    }

    public RealmQuery<E> notEqualTo(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return !Realm.Store.equal(fieldValue, value);
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, final String value) {
        return add(fieldName, new Condition() {
            @Override
            public boolean test(Object fieldValue) {
                return fieldValue instanceof String && value != null && ((String) fieldValue).contains(value);
            }
        });
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<Object[]>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        Realm.Store.field(clazz, fieldName);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        // The snapshot is read once, so objects stored or deleted after this call never show in
        // the returned results.
        for (RealmObject object : realm.store.snapshot(clazz)) {
            if (matches(object)) {
                found.add((E) object);
            }
        }
        RealmResults<E> results = new RealmResults<>(realm, clazz, found);
        return sortField == null ? results : results.sort(sortField, sortOrder);
    }

    public E findFirst() {
        RealmResults<E> results = findAll();
        return results.isEmpty() ? null : results.get(0);
    }

    private boolean matches(RealmObject object) {
        for (List<Object[]> group : groups) {
            boolean all = true;
            for (Object[] condition : group) {
                if (!((Condition) condition[1]).test(Realm.Store.get((Field) condition[0], object))) {
                    all = false;
                    break;
                }
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
