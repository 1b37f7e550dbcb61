package com.fenmemex.dmnet;

/**
 * A file time in UTC, month 1-12, day_of_week 0 (Sunday) to 6. All zero when unset.
 */
class RFFileTime {
	short year;
	short month;
	short day_of_week;
	short day_of_month;
	short hour;
	short minute;
	short second;
	short millisecond;
}
