/*
 * Request body for the log upload, holding the CustomLog entries sent in one POST.
 */
package com.solvoria.android.sdk.common.core;

import java.io.Serializable;
import java.util.List;

public class SolvoriaCustomLogData implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<CustomLog> data;
}
