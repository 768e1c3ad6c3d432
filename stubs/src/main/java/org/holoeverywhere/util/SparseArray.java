// Stand-in for HoloEverywhere's SparseArray, which can't be had: the framework
// android.util.SparseArray.
package org.holoeverywhere.util;

public class SparseArray<E> extends android.util.SparseArray<E> {
}
