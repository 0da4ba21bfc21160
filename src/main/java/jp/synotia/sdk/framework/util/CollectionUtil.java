/*
 * Filters a collection into a new ArrayList that keeps, in iteration order, each element the
 * Predicate accepts. The input is not modified, and an empty input gives an empty list.
 */
package jp.synotia.sdk.framework.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CollectionUtil {

    public static <T> Collection<T> findAll(Collection<T> list, Predicate<T> predicate) {
        if (list == null || predicate == null) {
            throw new NullPointerException("list or predicate is null");
        }

        ArrayList<T> ret = new ArrayList<T>(list.size());

        Iterator<T> it = list.iterator();
        while (it.hasNext()) {
            T obj = it.next();
            if (predicate.test(obj)) {
                ret.add(obj);
            }
        }

        return ret;
    }

    public static interface Predicate<T> {
        boolean test(T obj);
    }

}
