package eu.lanvalin.android.classes;

import android.content.Context;

import eu.lanvalin.android.Holiday;

import java.util.ArrayList;
import java.util.List;

public class VacationObj {
	
	private String title;
	private String state;
	private Long startdate;
	private Long enddate;
	
	
	public Long getStartdate() {
		return startdate;
	}
	public void setStartdate(Long startdate) {
		this.startdate = startdate;
	}
	public Long getEnddate() {
		return enddate;
	}
	public void setEnddate(Long enddate) {
		this.enddate = enddate;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}

	/**
	 * Parse list of states and holidays to objects (handle for overview or for state holidays)
	 */
	public static ArrayList<VacationObj> parseVacations(
			List<Holiday> hList,
			List<String> chosenStates,
			String title, boolean overview, Context ctx){
		// store holidays in arraylist of VacationObj
		ArrayList<VacationObj> list = new ArrayList<VacationObj>();

		// handle for overview
		if(overview){
			// remember whether a chosen state matched and which one
			boolean seperated = false;
			int it = 0;
			// now check for values and fill in states that has no holidays
			for (int j = 0; j < hList.size(); j++) {
				for (int i = 0; i < chosenStates.size(); i++) {
					if (chosenStates.get(i).equals(hList.get(j).getState())) {
						VacationObj vo = new VacationObj();
						vo.setState(hList.get(j).getState());
						vo.setTitle(hList.get(j).getTitle(ctx));
						vo.setStartdate(hList.get(j).getStartTime());
						vo.setEnddate(hList.get(j).getEndTime());
						list.add(vo);
						seperated = true;
						it = i;
					}
					// Stops at the first chosen state that matches this holiday.
					if(seperated) break;
				}

				if (seperated) {
					// Removing the matched state means a later holiday of the same state finds no
					// match, so each chosen state keeps only its first holiday in hList order.
					// This changes the caller's list, which must therefore be modifiable.
					chosenStates.remove(it);
					seperated = false;
				}
			}
			// The states left here had no holiday; they get 0 for both dates and no title.
			for (int i = 0; i < chosenStates.size(); i++) {
				VacationObj vo = new VacationObj();
				vo.setState(chosenStates.get(i));
				vo.setStartdate((long) 0); // set 0 dates only for overview
				vo.setEnddate((long) 0);
				list.add(vo);
			}
		} else { // handle configuration
			// Configuration mode copies every holiday; chosenStates is not read here.
			for (int i = 0; i < hList.size(); i++) {
				VacationObj vo = new VacationObj();
				vo.setTitle(hList.get(i).getTitle(ctx));
				vo.setState(hList.get(i).getState());
				vo.setStartdate(hList.get(i).getStartTime());
				vo.setEnddate(hList.get(i).getEndTime());
				list.add(vo);
			}
		}
		
		return list;
	}

	
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	
	
	

}
