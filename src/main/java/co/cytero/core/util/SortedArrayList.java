/*
 * Keeps a list ordered by walking back from its end on each insert.
 */
package co.cytero.core.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * An ArrayList whose insertSorted keeps the order of the comparator; equal elements keep their
 * insertion order. The comparator must be Serializable for the list to serialize.
 */
public class SortedArrayList<T> extends ArrayList<T> implements Serializable {
    private final Comparator<? super T> mComparator;

    public SortedArrayList(Comparator<? super T> comparator) {
        mComparator = comparator;
    }

    public void insertSorted(T value) {
        // Steps back past every element greater than value, so equals stay in front: inserting 3
        // into [1, 3, 3, 5] stops at index 3. Only insertSorted keeps the order; the inherited add
        // places elements as given.
        int i = size();
        while (i > 0 && mComparator.compare(get(i - 1), value) > 0) i--;
        add(i, value);
    }
}
