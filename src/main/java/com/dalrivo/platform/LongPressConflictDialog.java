/*
 * Dialog whose creation just defers to AbstractDialog's onCreate.
 */
package com.dalrivo.platform;

import android.os.Bundle;

public class LongPressConflictDialog extends AbstractDialog {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
}
