/*
 * Direct-form filter y[n] = sum b[i]x[n-i] - sum a[i]y[n-i] over ring buffers, with two shared
 * static instances set up once: a first difference with one feedback term, and a four-tap moving
 * sum. Their history is never reset, so it carries over between files.
 */
package com.tellalio.android.test.previewframe.optimization;

public class HrpFilter {
    private static final int HRP_MAX_FILTER_WIDTH = 50;

    /**
     * Coefficients and ring buffers; only the first bSize or aSize slots are used.
     */
    public static class FilterT {
        double[] b = new double[HRP_MAX_FILTER_WIDTH];
        double[] a = new double[HRP_MAX_FILTER_WIDTH];
        int bSize;
        int aSize;
        int cnt;
        double[] x = new double[HRP_MAX_FILTER_WIDTH];
        double[] y = new double[HRP_MAX_FILTER_WIDTH];

        FilterT() {

        }

    }

    public static boolean initialized = false;

    public static FilterT _dcFilter = new FilterT();
    public static FilterT _lpFilter = new FilterT();

    static {

        initFilters();
    }

    public static void initFilters() {
        if (!initialized) {

            /* dc filter initialization */
            _dcFilter.b[0] = 1.0;
            _dcFilter.b[1] = -1;
            _dcFilter.bSize = 2;
            /* feedback coefficients */
            _dcFilter.a[0] = 1;
            _dcFilter.a[1] = -0.929977907300027;
            _dcFilter.aSize = 2;

            _dcFilter.cnt = 0;

            /* lp filter initialization */
            _lpFilter.b[0] = 1;
            _lpFilter.b[1] = 1;
            _lpFilter.b[2] = 1;
            _lpFilter.b[3] = 1;

            // Sum of the last four inputs with no feedback, so a constant input settles at four
            // times its value.
            _lpFilter.bSize = 4;
            /* feedback coefficients */
            _lpFilter.a[0] = 1.0;

            _lpFilter.aSize = 1;
            _lpFilter.cnt = 0;

            initialized = true;
        }
    }

    public static double hrp_filter(FilterT filter, double x) {
        double y = 0.0;

        /* store the new input sample in the ring buffer */
        filter.x[filter.cnt % filter.bSize] = x;

        // Adding the size before taking the modulus keeps the indexes of older samples
        // non-negative; i = 0 reads the sample just stored.
        int bidx = filter.cnt + filter.bSize;
        int aidx = filter.cnt + filter.aSize;

        for (int i = 0; i < filter.bSize; i++) {
            y += filter.x[(bidx - i) % filter.bSize] * filter.b[i];
        }

        // Starts at 1 because a[0] is not applied; with aSize 2 this subtracts a[1] times the
        // previous output.
        for (int i = 1; i < filter.aSize; i++) {
            y -= filter.y[(aidx - i) % filter.aSize] * filter.a[i];
        }

        filter.y[filter.cnt % filter.aSize] = y;

        filter.cnt++;
        return y;
    }

}
