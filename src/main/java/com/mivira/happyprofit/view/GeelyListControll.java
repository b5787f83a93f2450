/*
 * Callback a list view implements so that its data source can ask it to redraw.
 */
package com.mivira.happyprofit.view;

public interface GeelyListControll {
	public void NotifyDataChanged(  );
}
