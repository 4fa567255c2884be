/*
 * Unboxes a list of Float into a float array of the same length and order.
 */
package tools;

import java.util.List;

public class ArrayTools {

    public static float[] floatArray(List<Float> list) {
        float[] res = new float[list.size()];
        for (int i = 0; i < res.length; i++) {
            res[i] = list.get(i);
        }
        return res;
    }
}
