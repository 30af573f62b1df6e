/*
 * Callback with hooks to show or dismiss a dot by position and to report a city change.
 */
package com.ci123.babyweekend.interfaces;

public interface ShowRedDotListener {
    void showDot(int position, int GroupPosition);

    void dismissDot(int position);

    void cityChanged();
}
