/*
 * Collects one calendar's components: add turns each component's property map into an ICalEvent,
 * files it in a list chosen by the component name and attaches any alarms.
 */
package com.bellemex.internal.calendar.ICalParser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ICal { 
	private ICalProperty version = null;
	private ICalProperty prodid = null;
	private List<ICalEvent> events = new ArrayList<ICalEvent>();
	private List<ICalEvent> todos = new ArrayList<ICalEvent>();	
	private List<ICalEvent> journals = new ArrayList<ICalEvent>();	
	private List<ICalEvent> freebusys = new ArrayList<ICalEvent>();
	
	
	/**
	 * @param version the version to set
	 */
	public void setVersion(ICalProperty version) {
		this.version = version;
	}
	/**
	 * @return the events
	 */
	public List<ICalEvent> getEvents() {
		return events;
	}


	/**
	 * @param prodid the prodid to set
	 */
	public void setProdid(ICalProperty prodid) {
		this.prodid = prodid;
	}


	public void add(String name, Map<String, List<ICalProperty>> componentMap, List<ICalAlarm> alarms) {
		name = name.toLowerCase();
		try {
			ICalEvent event = new ICalEvent(componentMap);
			if(name.equals("todo")){	
				todos.add(event);
			} else if(name.equals("journal")){	
				journals.add(event);		
			} else if(name.equals("freebusy")){	
				freebusys.add(event);		
			} else if (name.equals("event")) {
				events.add(event);
			}
			
			if(alarms != null){
				// The list holds this same object, so alarms set after filing still appear on the
				// stored event.
				event.setAlarms(alarms);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}		
	}
}
