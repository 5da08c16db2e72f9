/* Stand-in for the scroller date-picker library (com.scrollerpicker): the callback that receives
 * the chosen date. */
package com.scrollerpicker;

public interface Accomplish {
	/** date is the chosen date written with the picker's SimpleDateFormat. */
	public void accomplish(String date);
}
