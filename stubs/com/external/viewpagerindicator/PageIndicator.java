// Stand-in for the app's bundled ViewPagerIndicator: only the type is named.
package com.external.viewpagerindicator;

public interface PageIndicator {
}
