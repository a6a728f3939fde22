// Stand-in for the youth Banner click listener: receives the one-based (raw pager) position of the clicked page.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
