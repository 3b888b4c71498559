/*
 * A single no-argument callback for implementers to supply.
 */
package com.ellaza.wzmd.app.widget;

public interface OnImageTouchedListener {
    void onImageTouched();
}
