/*
 * Sorts diary entries in ascending getOrder() order, comparing rather than subtracting, so equal
 * orders give 0.
 */
package com.fenrovo.android.utils;

import com.fenrovo.android.model.DiaryEntry;

import java.util.Comparator;

public class DiaryEntryOrderComparator implements Comparator<DiaryEntry>{
	@Override
	public int compare(DiaryEntry first, DiaryEntry second) {
		return first.getOrder() > second.getOrder() ? 1 : (first.getOrder() < second.getOrder() ) ? -1 : 0;
	}
}
