// Stand-in for roughike's BottomBar library (not served by any registry): told the id of the tab selected.
package com.roughike.bottombar;

public interface OnTabSelectListener {
    void onTabSelected(int tabId);
}
