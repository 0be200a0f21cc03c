/*
 * Counts day steps from a fixed now, by default the construction time, up to a later date.
 */
package com.lorrotor.yim.ui.rcp.internal.application;

import java.util.Calendar;
import java.util.Date;

public class DateDifference {

	private final Date now;

	public DateDifference(){
		this(new Date());
	}

	public DateDifference(final Date now){
		this.now = now;
	}

	public int getDaysTo(final Date futureDate){
		final Calendar calendar = Calendar.getInstance();
		calendar.setTime(this.now);
		int runner = 0;
		// Partial days count as full: now day 1 10:00 and target day 3 09:00 gives 2; targets not
		// after now give 0.
		while(calendar.getTime().before(futureDate)){
			runner = runner + 1;
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		return runner;
	}
}
