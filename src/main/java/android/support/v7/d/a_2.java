/*
 * Pairs an attribute-id array with index constants that name each slot, so the constant, not
 * declaration order, finds a value: spanCount reads slot 2 and reverseLayout slot 3.
 */
package android.support.v7.d;

public final class a_2 {

    public static final class a_3 {
        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
        public static final int[] RecyclerView = new int[]{16842948, 2130772180, 2130772181, 2130772182, 2130772183};
    }
}
