// Stand-in for Realm Java's io.realm.RealmList (see Realm.java): here only used unmanaged, as a list
// of objects handed to copyToRealm.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class RealmList<E extends RealmObject> extends AbstractList<E> {

    private final List<E> objects = new ArrayList<>();

    @Override
    public E get(int location) {
        return objects.get(location);
    }

    @Override
    public int size() {
        return objects.size();
    }

    @Override
    public void add(int location, E object) {
        objects.add(location, object);
    }
}
