package com.branelor;

import android.os.Bundle;

/**
 * A fragment to show: its class name and its arguments.
 */
public class FragmentInfo {
    final String className;
    final Bundle arguments;

    public FragmentInfo(String className, Bundle arguments) {
        this.className = className;
        this.arguments = arguments;
    }
}
